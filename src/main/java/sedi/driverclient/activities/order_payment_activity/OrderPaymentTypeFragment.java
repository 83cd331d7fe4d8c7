/*
 * Lets the driver choose how the order is paid, showing the amount and only the card and terminal
 * buttons allowed by the arguments from newInstance. Each button opens OrderCostFragment in place
 * of the screen content with the matching PaymentManner, the same cost and the bonus from the host
 * activity's intent. The transaction goes on the back stack, so Back returns to this choice.
 */
package sedi.driverclient.activities.order_payment_activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import ru.sedi.driver.bonus.R;

import sedi.android.Application;
import sedi.android.fabrics.BuildTypes;
import sedi.android.net.transfer_object.PaymentManner;
import sedi.android.taximeter.v2.TaximeterService2;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;

public class OrderPaymentTypeFragment extends Fragment {

    public static final String COST = "COST";
    public static final String IS_CARD = "IS_CARD";
    public static final String IS_TERMINAL = "IS_TERMINAL";

    /**
     * Kept from the ButterKnife bind in onCreateView and released in onDestroyView.
     */
    private Unbinder mUnbinder;

    @BindView(R.id.tvCostInfo)
    TextView tvCostInfo;
    @BindView(R.id.btnCard)
    View btnCard;
    @BindView(R.id.btnTerminal)
    View btnTerminal;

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
            // Without arguments the cost stays 0 and the card and terminal buttons stay hidden.
            mCost = getArguments().getDouble(COST, 0);
            isCardPay = getArguments().getBoolean(IS_CARD, false);
            isTerminalPay = getArguments().getBoolean(IS_TERMINAL, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_payment_type, container, false);
        // The bind must come before the lines below, which use the bound views.
        mUnbinder = ButterKnife.bind(this, view);
        tvCostInfo.setText(getCostInfo());
        // Only card and terminal are toggled here; the cash button keeps its layout visibility.
        btnCard.setVisibility(isCardPay ? View.VISIBLE : View.GONE);
        btnTerminal.setVisibility(isTerminalPay ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar supportActionBar = ((OrderCompleteActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null)
            supportActionBar.setTitle(R.string.OrderCost);
    }

    @Override
    public void onDestroyView() {
        mUnbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.btnCard)
    public void onCardButtonClick() {
        // Card maps to InternalCash, cash to Cash and terminal to Cashless.
        showCostFragment(PaymentManner.InternalCash);
    }

    @OnClick(R.id.btnCash)
    public void onCashButtonClick() {
        showCostFragment(PaymentManner.Cash);
    }

    @OnClick(R.id.btnTerminal)
    public void onTerminalButtonClick() {
        showCostFragment(PaymentManner.Cashless);
    }

    private void showCostFragment(PaymentManner paymentManner) {
        // The bonus comes from the host activity's intent, 0 when it is absent.
        double bonus = getActivity().getIntent().getDoubleExtra(OrderCompleteActivity.BONUS, 0);
        // Replaces the whole content area, not a container inside this fragment's layout.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, OrderCostFragment.newInstance(mCost, bonus, paymentManner))
                .addToBackStack(null)
                .commit();
    }

    public String getCostInfo() {
        double cost = mCost;

        if (Application.isBuildType(BuildTypes.LiveTaxi)) {
            // In LiveTaxi the amount is derived the same way as OrderCostFragment.setData derives
            // its starting value.
            cost = TaximeterService2.getDifferenceLastSum(mCost);
        }

        // The currency is appended with no space in between.
        return getString(R.string.Payment_) + " " + Utils.toStringWithFormat(cost) + Prefs.getString("CURRENCY");
    }
}
