/*
 * Drives OrderCompleteActivity under Robolectric through its two steps: picking a payment type,
 * then entering and paying the cost. Each test sets static state (build type, taximeter figures,
 * the executing order, the currency preference) and makes an order current through OrderManager.
 * It then starts the activity from an Intent, clicks views and idles the main looper before
 * reading the views, the latest dialog or toast, and the completion OrderManager kept. setUp
 * resets most of that static state before every test, because static fields outlive a single test.
 */
package sedi.driverclient.activities.order_payment_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.sedi.driver.bonus.R;
import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.android.net.transfer_object.PaymentManner;
import sedi.android.net.transfer_object.ReasonChangeCost;
import sedi.android.orders.CostChangePermission;
import sedi.android.orders.OrderManager;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.timer_tasks.ExecutingOrder;

@RunWith(RobolectricTestRunner.class)
public class OrderCompleteActivityTest {
    /**
     * Each start call replaces this activity, so a test that opens the screen twice, like the
     * bonus test, reads only the newest one.
     */
    private OrderCompleteActivity activity;
    /**
     * Counts "DISMISS_TAXIMETER_FORM" local broadcasts through the receiver registered in start; a
     * successful payment is expected to send exactly one.
     */
    private int dismissBroadcasts;

    @Before
    public void setUp() {
        // Bonus is also the field's declared value; tests that switch to LiveTaxi rely on this
        // line to undo it.
        Application.BuildType = BuildTypes.Bonus;
        TaximeterService2.Worked = false;
        TaximeterService2.StartTime = null;
        TaximeterService2.Cost = TaximeterService2.AdvancePaymentSum = 0;
        ExecutingOrder.Instance = null;
        // Every expected money text ends in this currency code, e.g. "500RUB". commit writes
        // synchronously, so the value is stored before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("CURRENCY", "RUB").commit();
    }

    @Test
    public void paymentChoiceOpensTheCostStepAndBackReturnsToIt() {
        // Card is offered and terminal is not, so only btnCard should show on the first step.
        start(order(500, CostChangePermission.Allow), true, false);
        assertEquals("Payment: 500RUB", text(R.id.tvCostInfo));
        assertEquals("Order cost", activity.getSupportActionBar().getTitle());
        assertTrue(activity.findViewById(R.id.btnCard).isShown());
        assertFalse(activity.findViewById(R.id.btnTerminal).isShown());

        click(R.id.btnCard);
        // The card button leads to a cost step whose PAYMENT_MANNER argument is the constant name
        // "InternalCash".
        assertEquals("InternalCash", content().getArguments().getString("PAYMENT_MANNER"));
        assertEquals("Complete order", activity.getSupportActionBar().getTitle());

        activity.onBackPressed();
        // The back-stack pop is posted, so the looper must run before content() shows the first
        // fragment again.
        idle();
        assertTrue(content() instanceof OrderPaymentTypeFragment);
        assertEquals("Order cost", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void costShowsWaitingAndCashlessSurchargeAndIsLockedOnDeny() {
        MobileOrderInfo order = order(200, CostChangePermission.Deny);
        order.CashlessSurcharge = 50;
        order.CouponDiscount = 20;
        // Adding a 45 waiting makes the prefilled cost 200 + 45 = 245. The message line then
        // spells out that sum instead of the coupon line seen in the next test.
        waiting(45);
        openCostStep(order);
        assertEquals("245", text(R.id.etCost));
        assertFalse(activity.findViewById(R.id.etCost).isEnabled());
        assertEquals("150RUB", text(R.id.tv_cashless_take_from_client));
        assertEquals("50RUB", text(R.id.tv_cashless_from_company));
        assertEquals("Cost 200.00 RUB + waiting 45.00 RUB = 245.00 RUB", text(R.id.tvMessage));
        // btnDetail stays hidden while StartTime is null; detailsShowTheTrip sets StartTime and
        // can click the button.
        assertFalse(activity.findViewById(R.id.btnDetail).isShown());
        assertFalse(activity.findViewById(R.id.etCurrency).isShown());
        assertFalse(activity.findViewById(R.id.view_group_bonus_information).isShown());
    }

    @Test
    public void payCompletesTheOrderButNotWithAnEmptyCost() {
        MobileOrderInfo order = order(200, CostChangePermission.Allow);
        order.CouponDiscount = 20;
        openCostStep(order);
        // 200.00 less the 20 coupon gives the 180 to pay.
        assertEquals("Cost 200.00, coupon discount 20, to pay 180", text(R.id.tvMessage));

        // An empty cost shows a toast and keeps the order current; nothing is completed.
        pay("");
        assertEquals("Wrong order cost", ShadowToast.getTextOfLatestToast());
        assertNotNull(OrderManager.getInstance().getCurrentOrder());

        // A comma is accepted as the decimal mark, so "210,5" is stored as 210.5. A cost that
        // differs from 200 with no meter cost gives the reason Driver.
        pay("210,5");
        CompliteOrderData data = completed(order);
        assertEquals(210.5, data.Amount, 0);
        assertEquals(PaymentManner.Cash, data.PaymentManner);
        assertEquals(ReasonChangeCost.Driver, data.ReasonChangeCost);
        assertNull(OrderManager.getInstance().getCurrentOrder());
        assertTrue(activity.isFinishing());
        assertEquals(1, dismissBroadcasts);
    }

    @Test
    public void largeOrLowerCostsAreConfirmedOrRefused() {
        Application.BuildType = BuildTypes.LiveTaxi; // its maximum cost is 250
        MobileOrderInfo order = order(100, CostChangePermission.AllowToIncrease);
        openCostStep(order);
        // AllowToIncrease refuses 99 against an order of 100 with a message and completes nothing.
        pay("99");
        assertEquals("The cost can only be raised", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // 250 reaches the LiveTaxi maximum and asks for confirmation, and the negative button
        // leaves the order current; 249, below the maximum, completes at once.
        pay("250");
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(OrderManager.getInstance().getCurrentOrder());
        pay("249");
        assertEquals(249, completed(order).Amount, 0);

        order = order(60, CostChangePermission.Allow);
        openCostStep(order);
        // 181 is under 250 but still asks for confirmation on an order of 60; nothing completes
        // until the positive button is pressed.
        pay("181");
        assertEquals("The cost is very large. Complete the order anyway?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNotNull(OrderManager.getInstance().getCurrentOrder());
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(181, completed(order).Amount, 0);
    }

    @Test
    public void reasonIsTheLastThatApplies() {
        // A meter cost equal to the paid 210 makes Taximeter the reason.
        TaximeterService2.Cost = 210;
        MobileOrderInfo order = order(200, CostChangePermission.Allow);
        openCostStep(order);
        pay("210");
        assertEquals(ReasonChangeCost.Taximeter, completed(order).ReasonChangeCost);

        // setUp runs only before each test, so the meter cost from the first half is cleared here
        // by hand.
        TaximeterService2.Cost = 0;
        order = order(200, CostChangePermission.Allow);
        order.IsCashlessOrder = true;
        order.CalculatedCost = 220;
        waiting(30);
        openCostStep(order);
        // For a cashless order with a calculated cost and a 30 waiting, the expected reason is
        // AdditionalPaidServices, and the recorded amount is 250 rather than the 230 typed.
        pay("230");
        CompliteOrderData data = completed(order);
        assertEquals(ReasonChangeCost.AdditionalPaidServices, data.ReasonChangeCost);
        assertEquals(250, data.Amount, 0);
        // The waiting line comes from ExecutingOrder.GetWaitingDetails, and the trailing newline
        // means more details follow it. The details are passed as the assertion message so they
        // show on failure.
        assertTrue(data.TravelDetails, data.TravelDetails.contains("Waiting 5 min: 30.00\n"));
    }

    @Test
    public void advancePaymentsAreDeductedAndSentOnLiveTaxi() {
        Application.BuildType = BuildTypes.LiveTaxi;
        TaximeterService2.Worked = true;
        TaximeterService2.AdvancePaymentSum = 100;
        MobileOrderInfo order = order(300, CostChangePermission.Allow);
        openCostStep(order);
        // With the meter worked and 100 paid in advance, the prefilled cost is 300 - 100 = 200.
        assertEquals("200", text(R.id.etCost));
        assertTrue(activity.findViewById(R.id.etCurrency).isShown());
        pay("200");
        // Paying the remaining 200 records the full 300, with the advance added back.
        assertEquals(300, completed(order).Amount, 0);
    }

    @Test
    public void detailsShowTheTrip() {
        TaximeterService2.StartTime = DateTime.now();
        TaximeterService2.TotalDistance = 12.5;
        openCostStep(order(200, CostChangePermission.Allow));
        click(R.id.btnDetail);
        assertEquals(TaximeterService2.GetTravelDetails(activity), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Utils.numberFormat prints 12.5 with two decimals, hence "12.50".
        assertTrue(TaximeterService2.GetTravelDetails(activity).startsWith("Distance: 12.50 km"));
    }

    @Test
    public void bonusChoiceIsStoredAtOnceAndCheckedNextTime() {
        Application.BuildType = BuildTypes.LiveTaxi;
        MobileOrderInfo order = order(200, CostChangePermission.Allow);
        order.AvailableBonus = 30;
        openCostStep(order);
        // The intent's BONUS of 100 less the order's AvailableBonus of 30 leaves 70.00.
        assertEquals("Bonuses left: 70.00", text(R.id.tv_result_info));
        assertTrue(((RadioButton) activity.findViewById(R.id.rbIncreaseSeDiBalance)).isChecked());
        // The choice is written to the "KEY_BONUS_USER_CHOISED" preference as soon as it is
        // clicked, before any payment.
        click(R.id.rbIncreaseBankAcount);
        assertTrue(activity.getSharedPreferences("KEY_BONUS_USER_CHOISED", Context.MODE_PRIVATE)
                .getBoolean("KEY_BONUS_USER_CHOISED", false));

        // A new activity reads the stored choice back, and completeOrder copies the same
        // preference into BonusToBalance.
        openCostStep(order);
        assertTrue(((RadioButton) activity.findViewById(R.id.rbIncreaseBankAcount)).isChecked());
        pay("200");
        assertTrue(OrderManager.getInstance().getLastCompletion().BonusToBalance);
    }

    private static MobileOrderInfo order(double cost, CostChangePermission permission) {
        MobileOrderInfo order = new MobileOrderInfo();
        // The id is the cost truncated, e.g. 200 for a cost of 200, so completed() can tell this
        // order from another in the same test, such as 100 and 60.
        order.OrderId = (int) cost;
        order.OrderCost = cost;
        order.CostChangePermission = permission;
        return order;
    }

    /**
     * Replaces any executing order with one that holds a single 5-minute waiting of the given
     * cost.
     */
    private static void waiting(double cost) {
        ExecutingOrder.Instance = new ExecutingOrder();
        ExecutingOrder.Instance.Waitings.add(new ExecutingOrder.Waiting(5, cost));
    }

    /** Starts the activity from its Intent as Android does, with the order made current. */
    private void start(MobileOrderInfo order, boolean isCard, boolean isTerminal) {
        // The order is made current first, because completeOrder acts on OrderManager's current
        // order and clears it.
        OrderManager.getInstance().setCurrentOrder(order);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCompleteActivity.class)
                .putExtra(OrderPaymentTypeFragment.COST, order.OrderCost)
                .putExtra(OrderPaymentTypeFragment.IS_CARD, isCard)
                .putExtra(OrderPaymentTypeFragment.IS_TERMINAL, isTerminal)
                .putExtra(OrderCompleteActivity.BONUS, 100.0);
        // setup() creates, starts and resumes the activity, so its first fragment is on screen.
        // The receiver is registered afterwards on that activity's LocalBroadcastManager.
        activity = Robolectric.buildActivity(OrderCompleteActivity.class, intent).setup().get();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismissBroadcasts++;
            }
        }, new IntentFilter("DISMISS_TAXIMETER_FORM"));
    }

    private void openCostStep(MobileOrderInfo order) {
        start(order, false, false);
        // btnCash picks cash, which completions record as PaymentManner.Cash.
        click(R.id.btnCash);
    }

    private void pay(String cost) {
        ((TextView) activity.findViewById(R.id.etCost)).setText(cost);
        click(R.id.btnPay);
    }

    private CompliteOrderData completed(MobileOrderInfo order) {
        // Requires that the order is no longer current and that the last completion's OrderId
        // matches, so a completion left from an earlier payment is not mistaken for this one.
        assertNull(OrderManager.getInstance().getCurrentOrder());
        CompliteOrderData data = OrderManager.getInstance().getLastCompletion().Data;
        assertEquals(order.OrderId, data.OrderId);
        return data;
    }

    private void dialogButton(int which) {
        // Acts on the newest dialog only, and idles the looper so the button's handler has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private androidx.fragment.app.Fragment content() {
        // OrderCompleteActivity places each step's fragment in android.R.id.content.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // Idling after each click lets posted fragment transactions and dialogs settle before the
        // next assertion.
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
