/*
 * Counts calendar-day boundaries between two instants after shifting each by the default time
 * zone's offset.
 */
package app.appnext.ads;

import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Whole calendar days from d1 to d2 in local time; negative when d2 is earlier.
     */
    public static int daysBetween(Date d1, Date d2) {
        return (int) (localDay(d2) - localDay(d1));
    }

    private static long localDay(Date date) {
        long local = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
        // floorDiv keeps instants before the epoch on the correct day. For example, 23:00 and
        // 01:00 on the next local day give a difference of 1.
        return Math.floorDiv(local, 24L * 60 * 60 * 1000);
    }
}
