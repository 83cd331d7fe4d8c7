/*
 * Activity that opens the payment-type step as a fragment filling the content view, taking the
 * cost and the card and terminal flags from its Intent.
 */
package sedi.driverclient.activities.order_payment_activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Completes the driver's current order: the payment type first, then the cost.
 */
public class OrderCompleteActivity extends AppCompatActivity {

    /** The client's whole bonus. */
    public static final String BONUS = "BONUS";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, and adding another would stack a second one.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            // Missing extras give a cost of 0 and neither card nor terminal.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, OrderPaymentTypeFragment.newInstance(
                            intent.getDoubleExtra(OrderPaymentTypeFragment.COST, 0),
                            intent.getBooleanExtra(OrderPaymentTypeFragment.IS_CARD, false),
                            intent.getBooleanExtra(OrderPaymentTypeFragment.IS_TERMINAL, false)))
                    .commit();
        }
    }
}
