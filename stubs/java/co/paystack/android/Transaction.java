/*
 * Stand-in for Paystack's Transaction (co.paystack.android; payment, so a plain stand-in): the transaction a charge
 * made. The stand-in never makes one, so it has no reference.
 */
package co.paystack.android;

public class Transaction {

    private final String reference;

    Transaction(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }
}
