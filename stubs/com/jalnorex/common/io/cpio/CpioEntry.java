/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here:
 * an entry of a cpio archive, over commons-compress's CpioArchiveEntry.
 */
package com.jalnorex.common.io.cpio;

import org.apache.commons.compress.archivers.cpio.CpioArchiveEntry;

public class CpioEntry {

    private CpioArchiveEntry _entry;

    CpioEntry(CpioArchiveEntry entry) {
        _entry = entry;
    }

    public boolean isDirectory() {
        return _entry.isDirectory();
    }

    public String getName() {
        return _entry.getName();
    }
}
