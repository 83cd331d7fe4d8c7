/*
 * Starts OrderCompleteActivity under Robolectric with an order built from system properties and
 * prints what the first screen shows. The order is made current and the currency stored before the
 * Intent is built. The title and the class of the fragment in android.R.id.content are printed
 * first, then the text of each visible TextView, found depth-first by print.
 */
package sedi.driverclient.activities.order_payment_activity;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.orders.OrderManager;

/**
 * Starts OrderCompleteActivity under Robolectric as the app does once an order is current, and
 * prints the screen. Run by the README's start command; -Dcost, -Dcard, -Dterminal, -Dbonus and
 * -Dcurrency set the order.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MobileOrderInfo order = new MobileOrderInfo();
        order.OrderId = 1;
        // Unset properties fall back to defaults: cost 500, currency RUB, card and terminal true,
        // bonus 0. A non-numeric cost or bonus throws NumberFormatException.
        order.OrderCost = Double.parseDouble(System.getProperty("cost", "500"));
        OrderManager.getInstance().setCurrentOrder(order);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CURRENCY", System.getProperty("currency", "RUB")).commit();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCompleteActivity.class)
                .putExtra(OrderPaymentTypeFragment.COST, order.OrderCost)
                .putExtra(OrderPaymentTypeFragment.IS_CARD, Boolean.parseBoolean(System.getProperty("card", "true")))
                .putExtra(OrderPaymentTypeFragment.IS_TERMINAL, Boolean.parseBoolean(System.getProperty("terminal", "true")))
                .putExtra(OrderCompleteActivity.BONUS, Double.parseDouble(System.getProperty("bonus", "0")));
        OrderCompleteActivity activity = Robolectric.buildActivity(OrderCompleteActivity.class, intent).setup().get();

        System.out.println("[" + activity.getSupportActionBar().getTitle() + "] "
                + activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass().getSimpleName());
        print(activity.findViewById(android.R.id.content));
    }

    /**
     * A hidden view ends the walk for its whole subtree. Buttons and EditTexts are TextViews, so
     * their labels and contents print too, in child order.
     */
    private static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
