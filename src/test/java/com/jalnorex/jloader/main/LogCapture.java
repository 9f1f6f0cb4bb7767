/*
 * A log4j appender that, from construction until close, keeps each event reaching the
 * "com.jalnorex.jloader" logger as a "LEVEL message" line. Tests then ask contains whether a text
 * appeared in any kept line.
 */
package com.jalnorex.jloader.main;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Keeps the loader's log lines ("LEVEL message") while attached.
 */
public class LogCapture extends AppenderSkeleton {

    private static final Logger LOADER = Logger.getLogger("com.jalnorex.jloader");

    /**
     * One string per event, in arrival order. Kept until the object is dropped, since close only
     * detaches the appender.
     */
    private List lines = new ArrayList();

    public LogCapture() {
        // The constructor attaches the appender, so events are kept from the moment of creation
        // and the caller must call close to stop.
        LOADER.addAppender(this);
    }

    protected void append(LoggingEvent event) {
        lines.add(event.getLevel() + " " + event.getRenderedMessage());
    }

    public boolean contains(String text) {
        for (int i = 0; i < lines.size(); i++) {
            // Substring match, so a test can check part of a line without the level or the rest of
            // the message.
            if (((String) lines.get(i)).indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }

    public void close() {
        LOADER.removeAppender(this);
    }

    /**
     * No layout is needed, since append builds each line from the level and rendered message
     * itself.
     */
    public boolean requiresLayout() {
        return false;
    }
}
