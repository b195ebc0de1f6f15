/*
 * Stand-in for PaystackSdk (co.paystack.android; payment, so a plain stand-in). A charge is never paid: chargeCard
 * reports, on the main thread, the failure path with a transaction that has no reference.
 */
package co.paystack.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.paystack.android.model.Charge;

public class PaystackSdk {

    private PaystackSdk() {
    }

    /**
     * Empty here, unlike the real SDK, which sets itself up from the context.
     */
    public static void initialize(Context context) {
    }

    public static void chargeCard(Activity activity, Charge charge, Paystack.TransactionCallback transactionCallback) {
        Transaction transaction = new Transaction(null);
        Exception error = new Exception("Card payment is not available: the card was not charged");
        new Handler(Looper.getMainLooper()).post(() -> transactionCallback.onError(error, transaction));
    }
}
