/*
 * Packages a list and a listener as a Couchbase Lite transactional task; running it passes both to
 * Model.runSaveAll and returns that boolean as the transaction's result.
 */
package com.tornetor.library;

import com.couchbase.lite.TransactionalTask;

import java.util.List;

final class SaveAllTask implements TransactionalTask {

  private final List list;

  private final TransactionListener listener;

  private SaveAllTask(List list, TransactionListener listener) {
    this.list = list;
    this.listener = listener;
  }

  private static TransactionalTask get(List list, TransactionListener listener) {
    return new SaveAllTask(list, listener);
  }

  @Override
  public boolean run() {
    return Model.runSaveAll(list, listener);
  }

  /**
   * The way to get an instance from outside this class, since the constructor is private.
   */
  public static TransactionalTask create(List list, TransactionListener listener) {
    return new SaveAllTask(list, listener);
  }
}
