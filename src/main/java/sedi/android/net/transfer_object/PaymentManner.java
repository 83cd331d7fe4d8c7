/*
 * How the client pays; CompliteOrderData records one per completion.
 */
package sedi.android.net.transfer_object;

public enum PaymentManner {
    Cash,
    InternalCash,
    Cashless
}
