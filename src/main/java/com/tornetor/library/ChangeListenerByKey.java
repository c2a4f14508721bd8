/*
 * Holds a key-filtered live query, its subscriber and the element class, and passes them to Model.
 * Model.subscribeByKey builds the query and registers an instance made by create. Each change
 * event then comes back through changed to Model.changedByKey, which stops the query, reports an
 * error or emits the converted rows.
 */
package com.tornetor.library;

import com.couchbase.lite.LiveQuery;

import rx.Subscriber;

/**
 * Listener bound to one query, subscriber and class. Fields are final, so every change event
 * reaches Model with the same three captured values.
 */
final class ChangeListenerByKey implements LiveQuery.ChangeListener {

  private final LiveQuery query;

  private final Subscriber subscriber;

  private final Class clazz;

  private ChangeListenerByKey(LiveQuery query, Subscriber subscriber, Class clazz) {
    this.query = query;
    this.subscriber = subscriber;
    this.clazz = clazz;
  }

  private static LiveQuery.ChangeListener get(LiveQuery query, Subscriber subscriber,
      Class clazz) {
    return new ChangeListenerByKey(query, subscriber, clazz);
  }

  @Override
  public void changed(LiveQuery.ChangeEvent event) {
    Model.changedByKey(query, subscriber, clazz, event);
  }

  /**
   * Every subscription gets its own listener, so no state is shared between subscribers.
   */
  public static LiveQuery.ChangeListener create(LiveQuery query, Subscriber subscriber,
      Class clazz) {
    return new ChangeListenerByKey(query, subscriber, clazz);
  }
}
