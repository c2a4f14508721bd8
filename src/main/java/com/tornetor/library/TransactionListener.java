/*
 * Callback told when a transaction ends, and whether it committed.
 */
package com.tornetor.library;

/**
 * 事务监听器
 */
public interface TransactionListener {

    void onTransactionEnd(boolean commited);
}
