/*
 * Carries a value-filtered live query, its subscriber and the element class to Model.
 * Model.subscribeByValue registers an instance on a query that has no keys set, because
 * MapperByValue does the filtering. Each event then reaches Model.changedByValue, which ends in
 * the same shared handling as the other listeners.
 */
package com.tornetor.library;

import com.couchbase.lite.LiveQuery;

import rx.Subscriber;

/**
 * Live-query listener tied to one query, subscriber and class. Every change event is passed to
 * Model with those three, query first and event last.
 */
final class ChangeListenerByValue implements LiveQuery.ChangeListener {

  private final LiveQuery query;

  private final Subscriber subscriber;

  private final Class clazz;

  private ChangeListenerByValue(LiveQuery query, Subscriber subscriber, Class clazz) {
    this.query = query;
    this.subscriber = subscriber;
    this.clazz = clazz;
  }

  private static LiveQuery.ChangeListener get(LiveQuery query, Subscriber subscriber,
      Class clazz) {
    return new ChangeListenerByValue(query, subscriber, clazz);
  }

  @Override
  public void changed(LiveQuery.ChangeEvent event) {
    Model.changedByValue(query, subscriber, clazz, event);
  }

  /**
   * A new listener is built for each subscription, so two subscribers never share a query or
   * listener.
   */
  public static LiveQuery.ChangeListener create(LiveQuery query, Subscriber subscriber,
      Class clazz) {
    return new ChangeListenerByValue(query, subscriber, clazz);
  }
}
