/*
 * Single-method callback; the credit arrives as a String rather than a number, so implementers
 * must parse it before doing arithmetic.
 */
package ir.pridarex.listener;

import java.util.ArrayList;

/**
 * Callback delivering an untyped list with the user's credit and the retry count.
 */
public interface TransactionsListener {
    void onTransactions(ArrayList transactions, String userCredit, int retryCount);
}
