/*
 * Supplies display helpers for measurement values: DecimalFormat instances whose decimal places
 * depend on the unit and range, a mapping from peak-mode labels to small numeric codes, and
 * today's date at local midnight.
 */
package eu.pelnerix.smartloadcell.utils;

import eu.pelnerix.smartloadcell.R;
import eu.pelnerix.smartloadcell.activities.MainActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * mV/V cells use calNominal as the range and all other cell types use natRange; both pass the
     * channel's dispConv and dispUnit.
     */
    public static DecimalFormat displayFormat(Channel channel) {
        if (channel.cellType.equals("mV/V")) {
            return Utils.displayFormat(channel.calNominal, channel.dispConv, channel.dispUnit);
        } else {
            return Utils.displayFormat(channel.natRange, channel.dispConv, channel.dispUnit);
        }
    }

    /**
     * Get display format for channel
     *
     * @param range
     * @param conv
     * @param unit
     * @return
     */
    public static DecimalFormat displayFormat(Float range, Float conv, String unit) {
        DecimalFormat forme;
        DecimalFormatSymbols symbols;
        int noDecimalZeros;
        // The US locale fixes '.' as the decimal point; with the space separator set below,
        // 1234567.5 at one decimal prints as "1 234 567.5".
        forme = (DecimalFormat) DecimalFormat.getInstance(Locale.US);
        forme.setGroupingSize(3);
        forme.setGroupingUsed(true);
        symbols = DecimalFormatSymbols.getInstance(Locale.US);
        symbols.setGroupingSeparator(' ');
        // The unit to compare against is read from MainActivity.Instance resources, so that
        // instance must exist before this is called.
        if (unit.equals(MainActivity.Instance.getResources().getString(R.string.calib_voltage_unit))) {
            forme.setMinimumFractionDigits(4);
            forme.setMaximumFractionDigits(4);
        } else {
            if (unit.equals("%") || unit.equals("mm")) {
                forme.setMinimumFractionDigits(2);
                forme.setMaximumFractionDigits(2);
            } else {
                // Decimals are added until range times conv over 5000 reaches 1, capped at 4:
                // range 10 with conv 1 gives 0.002, 0.02, 0.2, 2.0, so three decimals, while range
                // 5000 gives 1.0 and none. A zero or negative product never reaches 1 and gets
                // four.
                float scaled = (range * conv) / 5000.0f;
                noDecimalZeros = 0;
                if (scaled < 1.0f) {
                    while (scaled < 1.0f && noDecimalZeros < 4) {
                        scaled = scaled * 10.0f;
                        noDecimalZeros = noDecimalZeros + 1;
                    }
                } else {
                    forme.setMinimumFractionDigits(0);
                    forme.setMaximumFractionDigits(0);
                }
                forme.setMinimumFractionDigits(noDecimalZeros);
                forme.setMaximumFractionDigits(noDecimalZeros);
            }
        }
        // Symbols are applied last so the space grouping separator takes effect on the returned
        // format.
        forme.setDecimalFormatSymbols(symbols);
        return forme;
    }

    /**
     * Map display mode string to short
     *
     * @param mode
     * @return
     */
    public static short mapModeToNumber(String mode) {
        // Matches are exact and case-sensitive; any other label maps to 0, and a null label throws
        // NullPointerException.
        switch (mode) {
            case "Single Peak":
                return 1;
            case "Double Peaks":
                return 2;
            case "Multiple Peaks":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Get only date from current date without time
     *
     * @return date
     */
    public static Date getDateWithoutTimeUsingCalendar() {
        // Calendar uses the default time zone, so the result is today's local midnight.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
