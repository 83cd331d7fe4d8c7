/*
 * How far the driver may change an order's cost when completing it.
 */
package sedi.android.orders;

public enum CostChangePermission {
    Deny,
    AllowAutomatically,
    AllowToIncrease,
    Allow
}
