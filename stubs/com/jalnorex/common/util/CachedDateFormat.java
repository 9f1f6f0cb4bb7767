/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here:
 * a DateFormat handing on to another and caching the dates it parses.
 */
package com.jalnorex.common.util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CachedDateFormat extends DateFormat {

    private DateFormat _format;

    private Map _parsed = new HashMap();

    public CachedDateFormat(DateFormat format) {
        _format = format;
        calendar = format.getCalendar();
        numberFormat = format.getNumberFormat();
    }

    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        return _format.format(date, toAppendTo, fieldPosition);
    }

    public Date parse(String source, ParsePosition pos) {
        if (pos.getIndex() != 0) {
            return _format.parse(source, pos);
        }
        Date date = (Date) _parsed.get(source);
        if (date != null) {
            pos.setIndex(source.length());
            return (Date) date.clone();
        }
        date = _format.parse(source, pos);
        if (date != null && pos.getIndex() == source.length()) {
            _parsed.put(source, date.clone());
        }
        return date;
    }
}
