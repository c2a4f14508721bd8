/*
 * Links a whole-table live query to one subscriber. Model.observar builds the query over every
 * document of the class's table and registers an instance made by create. Each change event then
 * goes to Model.changedObservar, which hands the full converted list to the subscriber, reports
 * the event's error, or stops the query once the subscriber is gone.
 */
package com.tornetor.library;

import com.couchbase.lite.LiveQuery;

import rx.Subscriber;

/**
 * Change listener holding a live query, its subscriber and a class. These stay fixed for the
 * listener's life and are passed to Model on every event.
 */
final class ChangeListenerObservar implements LiveQuery.ChangeListener {

  private final LiveQuery query;

  private final Subscriber subscriber;

  private final Class clazz;

  private ChangeListenerObservar(LiveQuery query, Subscriber subscriber, Class clazz) {
    this.query = query;
    this.subscriber = subscriber;
    this.clazz = clazz;
  }

  private static LiveQuery.ChangeListener get(LiveQuery query, Subscriber subscriber,
      Class clazz) {
    return new ChangeListenerObservar(query, subscriber, clazz);
  }

  @Override
  public void changed(LiveQuery.ChangeEvent event) {
    Model.changedObservar(query, subscriber, clazz, event);
  }

  /**
   * Each subscription gets a fresh listener bound to its own query.
   */
  public static LiveQuery.ChangeListener create(LiveQuery query, Subscriber subscriber,
      Class clazz) {
    return new ChangeListenerObservar(query, subscriber, clazz);
  }
}
