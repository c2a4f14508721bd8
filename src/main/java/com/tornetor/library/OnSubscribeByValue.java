/*
 * Subscription hook for Model.observeChanges with a String value. Each subscribe makes
 * Model.subscribeByValue build a view that keeps only documents whose key field equals value, then
 * start a live query on it for that subscriber.
 */
package com.tornetor.library;

import rx.Observable;
import rx.Subscriber;

final class OnSubscribeByValue implements Observable.OnSubscribe {

  private final Class clazz;

  private final String key;

  private final String value;

  private OnSubscribeByValue(Class clazz, String key, String value) {
    this.clazz = clazz;
    this.key = key;
    this.value = value;
  }

  @Override
  public void call(Object subscriber) {
    Model.subscribeByValue(clazz, key, value, (Subscriber) subscriber);
  }

  public static Observable.OnSubscribe create(Class clazz, String key, String value) {
    return new OnSubscribeByValue(clazz, key, value);
  }
}
