/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here:
 * log4j helpers.
 */
package com.jalnorex.common.logging;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

public class LogHelper {

    /**
     * Set the context of this thread's log lines, printed by %X{context} in a layout.
     */
    public static void setContext(String context) {
        MDC.put("context", context);
    }

    public static Logger getLogger(Class c) {
        return Logger.getLogger(c);
    }
}
