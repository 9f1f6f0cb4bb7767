/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here:
 * a BufferedReader whose close leaves the wrapped reader open.
 */
package com.jalnorex.common.util;

import java.io.BufferedReader;
import java.io.Reader;

public class NoCloseBufferedReader extends BufferedReader {

    public NoCloseBufferedReader(Reader in) {
        super(in);
    }

    public void close() {
    }
}
