/*
 * Why the completed amount changed; CompliteOrderData records one.
 */
package sedi.android.net.transfer_object;

public enum ReasonChangeCost {
    None,
    Driver,
    Taximeter,
    AdditionalPaidServices
}
