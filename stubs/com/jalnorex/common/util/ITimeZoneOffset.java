/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here:
 * moves times from one time zone to another.
 */
package com.jalnorex.common.util;

import java.util.Date;

public interface ITimeZoneOffset {

    Date shiftDate(Date date);

    void setFromTZ(String timeZone);

    void setToTZ(String timeZone);
}
