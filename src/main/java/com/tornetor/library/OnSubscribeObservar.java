/*
 * Subscription hook built by Model.createObservable. Each subscribe calls Model.subscribeObservar,
 * which starts a new live query over the class's whole table and sends every full list to that
 * subscriber until it unsubscribes.
 */
package com.tornetor.library;

import rx.Observable;
import rx.Subscriber;

final class OnSubscribeObservar implements Observable.OnSubscribe {

  private final Class clazz;

  private OnSubscribeObservar(Class clazz) {
    this.clazz = clazz;
  }

  private static Observable.OnSubscribe get(Class clazz) {
    return new OnSubscribeObservar(clazz);
  }

  @Override
  public void call(Object subscriber) {
    // The cast throws ClassCastException unless the argument is an rx Subscriber. Only then is
    // Model called.
    Model.subscribeObservar(clazz, (Subscriber) subscriber);
  }

  public static Observable.OnSubscribe create(Class clazz) {
    return new OnSubscribeObservar(clazz);
  }
}
