package sedi.driverclient.activities.order_payment_activity;

import android.app.ActionBar;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.Unbinder;

import ru.sedi.driver.bonus.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.transfer_object.PaymentManner;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;

/**
 * Lets the driver pick how the order is paid before moving to the cost step.
 */
public class OrderPaymentTypeFragment extends Fragment {

    public static final String COST = "COST";
    public static final String IS_CARD = "IS_CARD";
    public static final String IS_TERMINAL = "IS_TERMINAL";

    private Unbinder mUnbinder;

    private double mCost = 0;

    private boolean isCardPay;
    private boolean isTerminalPay;

    public OrderPaymentTypeFragment() {
    }

    public static OrderPaymentTypeFragment newInstance(double cost, boolean isCard, boolean isTerminal) {
        OrderPaymentTypeFragment fragment = new OrderPaymentTypeFragment();
        Bundle args = new Bundle();
        args.putDouble(COST, cost);
        args.putBoolean(IS_CARD, isCard);
        args.putBoolean(IS_TERMINAL, isTerminal);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCost = getArguments().getDouble(COST, 0);
            isCardPay = getArguments().getBoolean(IS_CARD, false);
            isTerminalPay = getArguments().getBoolean(IS_TERMINAL, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the platform action bar, so the title is set only when getActionBar returns one.
        ActionBar supportActionBar = getActivity().getActionBar();
        if (supportActionBar != null)
            supportActionBar.setTitle(R.string.OrderCost);
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Card maps to InternalCash, and terminal maps to Cashless below.
     */
    public void onCardButtonClick() {
        showCostFragment(PaymentManner.InternalCash);
    }

    public void onCashButtonClick() {
        showCostFragment(PaymentManner.Cash);
    }

    public void onTerminalButtonClick() {
        showCostFragment(PaymentManner.Cashless);
    }

    private void showCostFragment(PaymentManner paymentManner) {

    }

    public String getCostInfo() {
        double cost = mCost;

        // LiveTaxi builds show the taximeter's value derived from the cost, as OrderCostFragment
        // does.
        if (Application.isBuildType(BuildTypes.LiveTaxi)) {
            cost = TaximeterService2.getDifferenceLastSum(mCost);
        }

        // The currency follows the number with no separator.
        return getString(R.string.Payment_) + " " + Utils.toStringWithFormat(cost) + Prefs.getString("CURRENCY");
    }
}
