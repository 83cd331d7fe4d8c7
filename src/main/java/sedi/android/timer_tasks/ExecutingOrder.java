/*
 * Holds the running order's elapsed time, distance and paid waitings in one static instance, which
 * is null when no order runs. The totals and the waiting text are worked out from the Waitings
 * list on each call.
 */
package sedi.android.timer_tasks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.sedi.driver.bonus.R;
import sedi.android.utils.Utils;

/**
 * The order under way, counted by the order's timer.
 */
public class ExecutingOrder {
    /** Null when no order is under way. */
    public static ExecutingOrder Instance;

    public long TotalSeconds;
    public double TotalDistance;
    public final List<Waiting> Waitings = new ArrayList<>();

    public long GetTotalSeconds() {
        return TotalSeconds;
    }

    public long GetTotalMinutes() {
        // Integer division drops the partial minute, so 119 seconds give 1.
        return TotalSeconds / 60;
    }

    public double GetTotalDistance() {
        return TotalDistance;
    }

    public double GetWaitingTotalCost() {
        double sum = 0;
        for (Waiting waiting : Waitings)
            sum += waiting.Cost;
        return sum;
    }

    /**
     * Builds one WaitingFormat line per waiting, with newlines between lines and none at the end,
     * and returns an empty string when there are no waitings. Waiting(5, 30) fills in 5 and the
     * cost with two decimals.
     */
    public String GetWaitingDetails(Context context) {
        StringBuilder details = new StringBuilder();
        for (Waiting waiting : Waitings) {
            if (details.length() > 0)
                details.append('\n');
            details.append(context.getString(R.string.WaitingFormat, waiting.Minutes, Utils.numberFormat(waiting.Cost)));
        }
        return details.toString();
    }

    /** A paid waiting. */
    public static class Waiting {
        public final int Minutes;
        public final double Cost;

        public Waiting(int minutes, double cost) {
            Minutes = minutes;
            Cost = cost;
        }
    }
}
