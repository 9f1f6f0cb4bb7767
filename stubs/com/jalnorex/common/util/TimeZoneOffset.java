/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here:
 * moves a wall-clock time from one time zone to another with java.util.TimeZone.
 */
package com.jalnorex.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeZoneOffset implements ITimeZoneOffset {

    private TimeZone _from;

    private TimeZone _to;

    public void setFromTZ(String timeZone) {
        _from = TimeZone.getTimeZone(timeZone);
    }

    public void setToTZ(String timeZone) {
        _to = TimeZone.getTimeZone(timeZone);
    }

    /**
     * @return the wall-clock time of the to-zone at the moment the date shows in the from-zone;
     *         the date itself while either zone is unset
     */
    public Date shiftDate(Date date) {
        if (_from == null || _to == null) {
            return date;
        }
        Calendar wall = Calendar.getInstance();
        wall.setTime(date);
        Calendar moved = Calendar.getInstance(_to);
        moved.setTimeInMillis(copyFields(wall, Calendar.getInstance(_from)).getTimeInMillis());
        return copyFields(moved, Calendar.getInstance()).getTime();
    }

    private static Calendar copyFields(Calendar source, Calendar target) {
        target.clear();
        target.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH),
                source.get(Calendar.HOUR_OF_DAY), source.get(Calendar.MINUTE), source.get(Calendar.SECOND));
        return target;
    }
}
