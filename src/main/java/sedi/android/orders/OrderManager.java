package sedi.android.orders;

import android.content.Context;

import sedi.android.async.IAction;
import sedi.android.net.transfer_object.MobileOrderInfo;
import sedi.driverclient.activities.order_payment_activity.CompliteOrderData;

/**
 * Holds the driver's current order and completes it. Sending the completion to the dispatch
 * server lies outside this part of the app: the completion is kept here as it would be sent.
 */
public class OrderManager {
    private static final OrderManager sInstance = new OrderManager();

    private MobileOrderInfo mCurrentOrder;
    private Completion mLastCompletion;

    public static OrderManager getInstance() {
        return sInstance;
    }

    public MobileOrderInfo getCurrentOrder() {
        return mCurrentOrder;
    }

    /** Called by the part of the app that takes orders. */
    public void setCurrentOrder(MobileOrderInfo order) {
        mCurrentOrder = order;
    }

    public Completion getLastCompletion() {
        return mLastCompletion;
    }

    public void completeOrder(Context context, CompliteOrderData data, IAction<Completion> callback,
                              double distance, int minutes) {
        boolean bonusToBalance = context.getSharedPreferences("KEY_BONUS_USER_CHOISED", Context.MODE_PRIVATE)
                .getBoolean("KEY_BONUS_USER_CHOISED", false);
        mLastCompletion = new Completion(data, distance, minutes, bonusToBalance);
        mCurrentOrder = null;
        callback.action(mLastCompletion);
    }

    /** A completed order: what the driver confirmed, the trip and the bonus choice. */
    public static class Completion {
        public final CompliteOrderData Data;
        public final double Distance;
        public final int Minutes;
        public final boolean BonusToBalance;

        Completion(CompliteOrderData data, double distance, int minutes, boolean bonusToBalance) {
            Data = data;
            Distance = distance;
            Minutes = minutes;
            BonusToBalance = bonusToBalance;
        }
    }
}
