/*
 * Factory that Observable.defer calls once per subscription in Model.observeChanges(Class). It
 * returns Model.createObservable for the captured class, whose OnSubscribeObservar starts a
 * whole-table live query.
 */
package com.tornetor.library;

import rx.functions.Func0;

final class ObserveChangesFunc implements Func0 {

  private final Class clazz;

  private ObserveChangesFunc(Class clazz) {
    this.clazz = clazz;
  }

  private static Func0 get(Class clazz) {
    return new ObserveChangesFunc(clazz);
  }

  /**
   * Every call goes to Model again with the captured class. Nothing is cached by this class.
   */
  @Override
  public Object call() {
    return Model.createObservable(clazz);
  }

  public static Func0 create(Class clazz) {
    return new ObserveChangesFunc(clazz);
  }
}
