package ir.pridarex.listener;

import java.util.ArrayList;

/**
 * Callback delivering an untyped list with its title and a message id.
 */
public interface TransactionsListener {
    void onTransactions(ArrayList transactions, String userCredit, int retryCount);
}
