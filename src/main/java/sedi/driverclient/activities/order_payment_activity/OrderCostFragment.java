/*
 * Shows the driver the final cost of the current order, lets them change it within the order's
 * cost-change permission, and sends the order completion. onCreate reads the arguments written by
 * newInstance. onViewCreated then calls init, setData and updateMessage in that order, because
 * setData uses btnDetail and etCost bound by init. A Pay click checks the typed amount, may ask
 * for confirmation, and calls completeOrder. completeOrder chooses a change reason, builds the
 * travel details and hands everything to OrderManager; its callback finishes the activity and
 * broadcasts that the taximeter form should close. The bonus choice is kept in one
 * shared-preferences flag, read in init and written on every radio click and again at completion.
 */
package sedi.driverclient.activities.order_payment_activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.joda.time.DateTime;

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
import sedi.android.ui.AlertMessage;
import sedi.android.ui.MessageBox;
import sedi.android.ui.ToastHelper;
import sedi.android.ui.UserChoiseListener;
import sedi.android.utils.LogUtil;
import sedi.android.utils.Utils;
import sedi.configuration.Prefs;

public class OrderCostFragment extends Fragment {
  // the fragment initialization parameters
  private static final String COST = "COST";
  /**
   * Argument key for the client's whole bonus amount; the value ends up in mAllClientBonus and is
   * used only to work out the remaining bonus shown in init.
   */
  private static final String ALL_CLIENT_BONUS = "BONUS";
  /**
   * The payment manner is passed as its enum name and turned back into the enum in onCreate with
   * valueOf.
   */
  private static final String PAYMENT_MANNER = "PAYMENT_MANNER";

  LinearLayout llCashlessInformationForm;
  LinearLayout llBonusInformationForm;

  RadioGroup mRadioGroup;

  RadioButton mRadioButtonIncreaseBankValue;
  RadioButton mRadioButtonIncreaseSeDiValue;

  private TextView etCurrency;

  /**
   * Set to true when the bank-account radio button is clicked and false for the balance one; the
   * same value is restored from and saved to shared preferences.
   */
  public boolean bonusToBalance = false;

  private PaymentManner mPaymentManner;
  private String mCurrency;
  private double mAllClientBonus;
  private double mOriginalCost;
  /**
   * Static, so the value is shared by every instance; an entered cost at or above it asks for
   * confirmation before completing.
   */
  private static int maxCost = 30000;
  private MobileOrderInfo mOrder;
  private EditText etCost;
  private Button btnDetail;
  private TextView tvMessage;
  private final EventHandler eventHandler = new EventHandler();
  private View mView;
  private TextView tvWillTaken;
  private TextView tvResultInfo;
  private LinearLayout llResultInfo;

  public OrderCostFragment() {}

  public static Fragment newInstance(double cost, double bonus, PaymentManner paymentManer) {
    OrderCostFragment fragment = new OrderCostFragment();
    Bundle args = new Bundle();
    args.putDouble(COST, cost);
    args.putDouble(ALL_CLIENT_BONUS, bonus);
    args.putString(PAYMENT_MANNER, paymentManer.name());

    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      mAllClientBonus = getArguments().getDouble(ALL_CLIENT_BONUS, 0.0);
      // The cost is formatted with the same helper used for display and parsed back, so
      // mOriginalCost holds the formatted value rather than the raw double it was given.
      mOriginalCost = Double.parseDouble(Utils.toStringWithFormat(getArguments().getDouble(COST, 0.0)));
      // Falls back to Cash when no payment manner was stored.
      mPaymentManner =
          PaymentManner.valueOf(getArguments().getString(PAYMENT_MANNER, PaymentManner.Cash.name()));
    }

    // The LiveTaxi build lowers the threshold to 250; other builds keep the current value, 30000
    // at first.
    maxCost = Application.isBuildType(BuildTypes.LiveTaxi) ? 250 : maxCost;
    // Later methods use mOrder without a null check, so an order has to be current when this
    // fragment is created.
    mOrder = OrderManager.getInstance().getCurrentOrder();
    mCurrency = Prefs.getString("CURRENCY");
  }

  @Override
  public void onResume() {
    super.onResume();
    // The cast requires the host activity to be an OrderCompleteActivity.
    ActionBar supportActionBar =
        ((OrderCompleteActivity) getActivity()).getSupportActionBar();
    if (supportActionBar != null) supportActionBar.setTitle(R.string.CompleteOrder);
  }
  @Override
  public void onPause() {
    super.onPause();
  }
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Keeps this instance across configuration changes, so the fields read in onCreate survive.
    setRetainInstance(true);
    return inflater.inflate(R.layout.fragment_order_cost, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mView = view;
    init();
    setData();
    updateMessage();
  }

  /** Binds the views and sets up the cashless and bonus information forms */
  private void init() {
    etCost = mView.findViewById(R.id.etCost);
    tvMessage = mView.findViewById(R.id.tvMessage);
    etCurrency = mView.findViewById(R.id.etCurrency);

    if (Application.isBuildType(BuildTypes.LiveTaxi)) etCurrency.setVisibility(View.VISIBLE);
    else etCurrency.setVisibility(View.GONE);

    // Restores the last bonus choice, false when nothing has been saved yet.
    bonusToBalance = getActivity().getSharedPreferences("KEY_BONUS_USER_CHOISED",
    Context.MODE_PRIVATE).getBoolean("KEY_BONUS_USER_CHOISED", false);

    // If order cashless to cash
    if (mOrder.getCashlessSurcharge() > 0 && !mOrder.isCashlessOrder()) {
      // Shown only when a cashless surcharge exists on an order that is not cashless; for example,
      // cost 500 and surcharge 100 show 400 to take from the client and 100 from the company.
      llCashlessInformationForm = mView.findViewById(R.id.ll_view_cashless_info);
      llCashlessInformationForm.setVisibility(View.VISIBLE);

      String currency = Prefs.getString("CURRENCY");

      double takeFromClient = mOrder.getCost() - mOrder.getCashlessSurcharge();
      double fromCompany = mOrder.getCashlessSurcharge();

      TextView textView = llCashlessInformationForm.findViewById(R.id.tv_cashless_take_from_client);
      textView.setText(Utils.toStringWithFormat(takeFromClient) + currency);

      textView = llCashlessInformationForm.findViewById(R.id.tv_cashless_from_company);
      textView.setText(Utils.toStringWithFormat(fromCompany) + currency);
    } else {
      llCashlessInformationForm = mView.findViewById(R.id.ll_view_cashless_info);
      llCashlessInformationForm.setVisibility(View.GONE);
    }

    // If bonus use enable
    if(mOrder.getAvailableBonus() > 0 && Application.isBuildType(BuildTypes.LiveTaxi)) {
      // The bonus panel appears only in the LiveTaxi build and only when the order has some
      // available bonus.
      llBonusInformationForm = mView.findViewById(R.id.view_group_bonus_information);
      llBonusInformationForm.setVisibility(View.VISIBLE);

      mRadioGroup = mView.findViewById(R.id.radioGroup);
      mRadioButtonIncreaseBankValue = mView.findViewById(R.id.rbIncreaseBankAcount);
      mRadioButtonIncreaseSeDiValue = mView.findViewById(R.id.rbIncreaseSeDiBalance);

      // Checks the radio button that matches the saved flag, so the panel reopens with the
      // previous choice.
      if (bonusToBalance) mRadioButtonIncreaseBankValue.setChecked(true);
      else mRadioButtonIncreaseSeDiValue.setChecked(true);

      mRadioButtonIncreaseBankValue.setText(String
              .format(getContext().getString(R.string.increase_my_bank_account),
                      mOrder.getAvailableBonus()));

      mRadioButtonIncreaseSeDiValue.setText(String
              .format(getContext().getString(R.string.increase_my_balance),
                      mOrder.getBonusToBalance()));

      // Each click updates the flag and saves it at once, so the choice survives even if the order
      // is never completed here.
      mRadioButtonIncreaseBankValue.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          bonusToBalance = true;
          saveChangeResult();
        }
      });

      mRadioButtonIncreaseSeDiValue.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          bonusToBalance = false;
          saveChangeResult();
        }
      });

      llResultInfo = mView.findViewById(R.id.ll_result_info);
      llResultInfo.setVisibility(View.VISIBLE);
      tvWillTaken = mView.findViewById(R.id.tv_will_taken);
      tvWillTaken.setText(String.format(getContext().getString(R.string.will_taken_by_bonuses),
              mOrder.getAvailableBonus()));

      tvResultInfo = mView.findViewById(R.id.tv_result_info);
      // Remaining bonus after this order; a negative difference is shown as 0, for example 50
      // total minus 80 available shows 0 rather than -30.
      double result = mAllClientBonus - mOrder.getAvailableBonus();

      if ((mAllClientBonus - mOrder.getAvailableBonus()) < 0) {
        tvResultInfo.setText(String
                .format(getContext().getString(R.string.Result_text),
                        (float) 0));
      }
      else {
        tvResultInfo.setText(String
                .format(getContext().getString(R.string.Result_text), result));
      }
    }

    // One handler serves both buttons and tells them apart by view id.
    mView.findViewById(R.id.btnPay).setOnClickListener(eventHandler);
    btnDetail = mView.findViewById(R.id.btnDetail);
    btnDetail.setOnClickListener(eventHandler);
  }

  /* Save the user result when tab */
  private void saveChangeResult() {
    // apply writes in the background; completeOrder writes the same key with commit instead.
    SharedPreferences sharedPref = getActivity().getSharedPreferences(
            "KEY_BONUS_USER_CHOISED", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();

    editor.putBoolean("KEY_BONUS_USER_CHOISED", bonusToBalance);
    editor.apply();
  }

  /** Заполнение поля стоимости */
  private void setData() {
    // Prefills the cost field; for example, outside LiveTaxi an original 300 plus waiting charges
    // of 50 shows 350.
    double cost = mOriginalCost;

    if (isTaxiLiveApp()) {
      // In the LiveTaxi build the starting value is whatever
      // TaximeterService2.getDifferenceLastSum returns for the original cost, not the original
      // cost itself.
      cost = TaximeterService2.getDifferenceLastSum(mOriginalCost);
    }

    if (ExecutingOrder.Instance != null) {
      cost += ExecutingOrder.Instance.GetWaitingTotalCost();
    }
    etCost.setText(Utils.toStringWithFormat(cost));
    // Deny and AllowAutomatically both lock the field; any other permission leaves it editable and
    // selects the whole text on focus.
    if (mOrder.CostChangePermission == CostChangePermission.Deny
        || mOrder.CostChangePermission == CostChangePermission.AllowAutomatically) {
      etCost.setEnabled(false);
    } else etCost.setSelectAllOnFocus(true);

    // The details button is hidden when the taximeter has no travel details to show.
    btnDetail.setVisibility(
        TextUtils.isEmpty(TaximeterService2.GetTravelDetails(getActivity())) ? View.GONE : View.VISIBLE);
  }

  /**
   * Both messages write to the same view, so when a coupon and waiting charges both apply the
   * waiting text replaces the coupon text, while the red background set by the coupon branch
   * stays.
   */
  private void updateMessage() {
    if (mOrder.getCouponDiscount() > 0) {
      // Сумма после учета скидки
      int amount = (int) mOriginalCost - mOrder.getCouponDiscount();
      String message =
          String.format(
              Application.getInstance().getString(R.string.OrderCostFormat),
              mOriginalCost,
              mOrder.getCouponDiscount(),
              Math.max(amount, 0));
      tvMessage.setText(message);
      tvMessage.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red));
      tvMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.WhiteColor));
      tvMessage.setVisibility(View.VISIBLE);
    }

    if (ExecutingOrder.Instance != null && ExecutingOrder.Instance.GetWaitingTotalCost() > 0) {
      // Original cost plus waiting charges, shown together with its two parts.
      double calculated = mOriginalCost + ExecutingOrder.Instance.GetWaitingTotalCost();

      String message = String.format(Application.getInstance().getString(
          R.string.OrderCostWithWaitingFormat),
          Utils.numberFormat(mOriginalCost),
          mCurrency,
          Utils.numberFormat(ExecutingOrder.Instance.GetWaitingTotalCost()),
          mCurrency,
          Utils.numberFormat(calculated),
          mCurrency);

      tvMessage.setText(message);
      tvMessage.setVisibility(View.VISIBLE);
    }
  }

  public boolean isTaxiLiveApp() {
    return Application.isBuildType(BuildTypes.LiveTaxi);
  }

  /** Обработчик нажатий на кнопки */
  private class EventHandler implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    if (v.getId() == R.id.btnPay) {
      try {
        String sValue = etCost.getText().toString();
        // Empty input becomes "0", which the check below rejects. A comma is accepted as the
        // decimal mark. Non-numeric text is rejected with the same message.
        sValue = TextUtils.isEmpty(sValue) ? "0" : sValue;
        // Example: "250,5" becomes 250.5.
        double cost = Double.parseDouble(sValue.replace(",", "."));
        if (cost <= 0) {
          showErrorToast(getString(R.string.msg_WrongOrderCost));
          return;
        }
        // AllowToIncrease rejects any amount below the original; an original of 300 with 250
        // entered shows RateOnlyMore.
        if (mOrder.CostChangePermission == CostChangePermission.AllowToIncrease
            && mOriginalCost > cost) {
          MessageBox.show(getString(R.string.RateOnlyMore), null);
          return;
        }
        /** Если исходная стоимость больше 0, а введенная сумма не меньше максимальной
         * или более чем в 3 раза выше исходной, то показываем окошко для подтверждения,
         * а иначе оформляем без спрашивания */
        if (mOriginalCost > 0
                && (cost >= maxCost || (cost / 3) > mOriginalCost)) {
          // With an original of 100 and the default 30000 limit, entering 301 asks first because
          // 301/3 is above 100, while 300 completes at once because 100 is not above 100.
          MessageBox.show(
              getString(R.string.large_order_cost_message),
              null,
              new UserChoiseListener() {
                @Override
                public void OnOkClick() {
                  completeOrder(mPaymentManner, cost);
                }
              },
              true,
              new int[]{R.string.Ok, R.string.Cancel});
        } else completeOrder(mPaymentManner, cost);
      } catch (NumberFormatException e) {
        showErrorToast(getString(R.string.msg_WrongOrderCost));
      } catch (Exception e) {
        // Other errors are only logged and the user sees nothing.
        LogUtil.log(e);
      }
    }

      // The Pay branch above does not return on success, so this second id check is what keeps the
      // two buttons apart.
      if (v.getId() == R.id.btnDetail) {
        AlertMessage.show(
            getActivity(),
            TaximeterService2.GetTravelDetails(getActivity()));
        return;
      }
    }
  }

  /** Обработчик вызова метода оформления заказа */
  private void completeOrder(PaymentManner paymentManner, double amount) {
    // Writes the bonus flag synchronously with commit before the completion request is sent.
    SharedPreferences sharedPref = getActivity().getSharedPreferences(
            "KEY_BONUS_USER_CHOISED", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPref.edit();

    editor.putBoolean("KEY_BONUS_USER_CHOISED", bonusToBalance).commit();

    try {
      // With a running taximeter in LiveTaxi, the entered amount is added as an advance payment
      // and the amount sent becomes the total advance sum returned afterwards.
      if (isTaxiLiveApp() && TaximeterService2.IsWorked()) {
        TaximeterService2.addAdvancePayment(amount);
        amount = TaximeterService2.getAdvancePaymentSum();
      }

      // Later checks override earlier ones: original 300 and entered 350 give Driver, which
      // becomes Taximeter if the taximeter cost is also 350, and a taximeter cost of 0 with
      // waiting charges gives AdditionalPaidServices regardless.
      ReasonChangeCost reasonChange = ReasonChangeCost.None;
      if (mOriginalCost != amount) {
        reasonChange = ReasonChangeCost.Driver;
      }

      // Exact double comparison, so only an identical value counts as the taximeter's cost.
      if (amount == TaximeterService2.GetCost()) {
        reasonChange = ReasonChangeCost.Taximeter;
      }

      if (TaximeterService2.GetCost() == 0 && ExecutingOrder.Instance != null
          && ExecutingOrder.Instance.GetWaitingTotalCost() > 0) {
        reasonChange = ReasonChangeCost.AdditionalPaidServices;
      }

      String sTravelingDetails = TaximeterService2.GetTravelDetails(getActivity());
      // Start and stop times are added only when the taximeter has a start time; the stop time is
      // the moment of submission.
      if (TaximeterService2.getStartTime() != null) {
        sTravelingDetails += " Start time:" +
            TaximeterService2.getStartTime().toString("dd.MM.yyyy HH:mm:ss") + "\n";
        sTravelingDetails += " Stop time:" +
            DateTime.now().toString("dd.MM.yyyy HH:mm:ss") + "\n";
      }

      // Minutes and distance below fall back to ExecutingOrder only when the taximeter reports
      // exactly 0.
      double totalMinutes = TaximeterService2.getTotalMinutes();
      if (ExecutingOrder.Instance != null && totalMinutes == 0) {
        totalMinutes = ExecutingOrder.Instance.GetTotalMinutes();
      }

      double total_distance = TaximeterService2.getTotalDistance();
      if (ExecutingOrder.Instance != null && total_distance == 0) {
        total_distance = ExecutingOrder.Instance.GetTotalDistance();
      }

      // Проверка в конце заказа, если сумма к оплате больше чем сумма
      // мобильного приложения (включая платные услуги) то сумма проезда учтенная мобильным
      // принимает значение рассчитанной стоимости с учетом проезда и платных услуг (если есть).
      if (mOrder.IsCashlessOrder) {
        // This also overwrites the mOriginalCost field; for example, OrderCost 300, CalculatedCost
        // 400 and waiting charges of 50 make the amount 450.
        if (mOrder.OrderCost < mOrder.CalculatedCost
            && reasonChange == ReasonChangeCost.AdditionalPaidServices) {
          if (ExecutingOrder.Instance != null) {
            mOriginalCost = mOrder.CalculatedCost;
            amount = mOriginalCost + ExecutingOrder.Instance.GetWaitingTotalCost();
          }
        }
      }

      // The waiting breakdown is added only when waiting charges exist, and it uses mOriginalCost
      // and amount after the cashless adjustment above.
      if (ExecutingOrder.Instance != null && ExecutingOrder.Instance.GetWaitingTotalCost() > 0) {
        String waitingDetails =
            String.format(
                "Общее расстояние: %s %s.\n",
                Utils.numberFormat(total_distance),
                getString(R.string.Km));
        waitingDetails +=
            String.format(
                "Общее время: %s.\n",
                Utils.convertSeconds(ExecutingOrder.Instance.GetTotalSeconds()));
        waitingDetails +=
            String.format("Расчетная стоимость: %s %s.\n", Utils.numberFormat(mOriginalCost), mCurrency);
        waitingDetails += "Дополнительно:\n" + ExecutingOrder.Instance.GetWaitingDetails(getActivity()) + "\n";
        waitingDetails += String.format("Итого: %s %s", Utils.numberFormat(amount), mCurrency);
        sTravelingDetails += waitingDetails;
      }

      // Bundles the order id, final amount, payment manner, reason and details into one object for
      // OrderManager.
      CompliteOrderData data =
          new CompliteOrderData(
              mOrder.OrderId, amount, paymentManner, reasonChange, sTravelingDetails);

      // Total minutes are cut to an int when passed on.
      OrderManager.getInstance()
          .completeOrder(
              getActivity(),
              data,
              result -> {
                // The activity may already be gone when the result arrives. The broadcast is still
                // sent, through the application, as the fragment may be detached by then.
                if(getActivity() != null)
                    getActivity().finish();

                // Send broadcast after firing handler
                sendDismissTaximeterFormBroadcast();
              }, total_distance, (int) totalMinutes);
    } catch (Exception e) {
      // An exception anywhere in the steps above is only logged, with no message to the driver.
      LogUtil.log(e);
    }
  }
  /* Local broadcast that dismisses the taximeter form */
  private void sendDismissTaximeterFormBroadcast() {
    // Sent through the application context, so it does not depend on this fragment still being
    // attached.
    Intent broadcastIntent = new Intent("DISMISS_TAXIMETER_FORM");
    LocalBroadcastManager.getInstance(Application.getInstance()).sendBroadcast(broadcastIntent);
  }

  private void showErrorToast(final String errMsg) {
    ToastHelper.showShort(errMsg);
  }
}
