package sedi.android.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {

    /** At most two decimals, '.' as the mark, no grouping, no trailing zeros: 345, 12.5. */
    public static String toStringWithFormat(double value) {
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
    }

    public static String numberFormat(double value) {
        return String.format("%.2f", value);
    }

    /** H:MM:SS */
    public static String convertSeconds(long seconds) {
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
