/*
 * Order data in public fields, which callers and tests set directly; some fields have getters.
 * CostChangePermission decides how the driver may change the cost: in the tests, Deny locks the
 * cost field and AllowToIncrease refuses a lower cost.
 */
package sedi.android.net.transfer_object;

import sedi.android.orders.CostChangePermission;

/**
 * An order as the app holds it.
 */
public class MobileOrderInfo {
    public int OrderId;
    public double OrderCost;
    public double CalculatedCost;
    public boolean IsCashlessOrder;
    public CostChangePermission CostChangePermission;
    public double CashlessSurcharge;
    public double AvailableBonus;
    public double BonusToBalance;
    public int CouponDiscount;

    public double getCost() {
        return OrderCost;
    }

    public boolean isCashlessOrder() {
        return IsCashlessOrder;
    }

    public double getCashlessSurcharge() {
        return CashlessSurcharge;
    }

    public double getAvailableBonus() {
        return AvailableBonus;
    }

    public double getBonusToBalance() {
        return BonusToBalance;
    }

    public int getCouponDiscount() {
        return CouponDiscount;
    }
}
