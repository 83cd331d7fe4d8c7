package sedi.android.taximeter.v2;

import android.content.Context;

import org.joda.time.DateTime;

import ru.sedi.driver.bonus.R;
import sedi.android.utils.Utils;

/**
 * The taximeter's figures, as the meter (another part of the app) leaves them.
 */
public class TaximeterService2 {
    public static boolean Worked;
    /** Null until the meter runs. */
    public static DateTime StartTime;
    public static double TotalDistance;
    public static double TotalMinutes;
    public static double Cost;
    /** The advance payments taken on this trip. */
    public static double AdvancePaymentSum;

    public static boolean IsWorked() {
        return Worked;
    }

    public static DateTime getStartTime() {
        return StartTime;
    }

    public static double getTotalDistance() {
        return TotalDistance;
    }

    public static double getTotalMinutes() {
        return TotalMinutes;
    }

    public static double GetCost() {
        return Cost;
    }

    public static void addAdvancePayment(double amount) {
        AdvancePaymentSum += amount;
    }

    public static double getAdvancePaymentSum() {
        return AdvancePaymentSum;
    }

    /** What is still due of the sum after the advance payments. */
    public static double getDifferenceLastSum(double sum) {
        return Math.max(sum - AdvancePaymentSum, 0);
    }

    /** The trip as text, empty when the meter never ran. */
    public static String GetTravelDetails(Context context) {
        if (StartTime == null)
            return "";
        return context.getString(R.string.TravelDetailsFormat, Utils.numberFormat(TotalDistance),
                Utils.numberFormat(TotalMinutes), Utils.numberFormat(Cost));
    }
}
