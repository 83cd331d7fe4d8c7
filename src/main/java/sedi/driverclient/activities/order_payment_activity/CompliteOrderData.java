/*
 * Immutable values the driver confirms on completion, handed to OrderManager.completeOrder and
 * kept in its Completion.
 */
package sedi.driverclient.activities.order_payment_activity;

import sedi.android.net.transfer_object.PaymentManner;
import sedi.android.net.transfer_object.ReasonChangeCost;

/**
 * What the driver confirms when completing an order.
 */
public class CompliteOrderData {
    public final int OrderId;
    /**
     * The amount recorded for the order, which can differ from the cost typed: 300 is recorded for
     * 200 typed after a 100 advance.
     */
    public final double Amount;
    public final PaymentManner PaymentManner;
    public final ReasonChangeCost ReasonChangeCost;
    public final String TravelDetails;

    public CompliteOrderData(int orderId, double amount, PaymentManner paymentManner,
                             ReasonChangeCost reasonChangeCost, String travelDetails) {
        OrderId = orderId;
        Amount = amount;
        PaymentManner = paymentManner;
        ReasonChangeCost = reasonChangeCost;
        TravelDetails = travelDetails;
    }
}
