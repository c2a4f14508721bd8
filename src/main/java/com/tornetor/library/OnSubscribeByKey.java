/*
 * Subscription hook for Model.observeChanges with a non-String value. Each subscribe runs call,
 * which makes Model.subscribeByKey start a fresh live query limited to rows keyed by value and
 * feed every result list to that subscriber.
 */
package com.tornetor.library;

import rx.Observable;
import rx.Subscriber;

final class OnSubscribeByKey implements Observable.OnSubscribe {

  private final Class clazz;

  private final String key;

  /**
   * Kept as Object so numbers stay numbers when setKeys compares them with the emitted keys.
   */
  private final Object value;

  private OnSubscribeByKey(Class clazz, String key, Object value) {
    this.clazz = clazz;
    this.key = key;
    this.value = value;
  }

  private static Observable.OnSubscribe get(Class clazz, String key, Object value) {
    return new OnSubscribeByKey(clazz, key, value);
  }

  /**
   * The subscriber arrives as Object. The cast to an rx Subscriber throws ClassCastException for
   * anything else, before Model sees the call.
   */
  @Override
  public void call(Object subscriber) {
    Model.subscribeByKey(clazz, key, value, (Subscriber) subscriber);
  }

  public static Observable.OnSubscribe create(Class clazz, String key, Object value) {
    return new OnSubscribeByKey(clazz, key, value);
  }
}
