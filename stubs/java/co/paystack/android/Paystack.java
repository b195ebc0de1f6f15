/*
 * Stand-in for Paystack (co.paystack.android; payment, so a plain stand-in): the callback of a card charge.
 */
package co.paystack.android;

public class Paystack {

    private Paystack() {
    }

    public interface TransactionCallback {
        void onSuccess(Transaction transaction);

        void beforeValidate(Transaction transaction);

        void onError(Throwable error, Transaction transaction);
    }
}
