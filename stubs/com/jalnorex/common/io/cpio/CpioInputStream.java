/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here:
 * a cpio reader handing on to commons-compress's CpioArchiveInputStream.
 */
package com.jalnorex.common.io.cpio;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.cpio.CpioArchiveEntry;
import org.apache.commons.compress.archivers.cpio.CpioArchiveInputStream;

public class CpioInputStream extends InputStream {

    private CpioArchiveInputStream _cpio;

    public CpioInputStream(InputStream in) {
        _cpio = new CpioArchiveInputStream(in);
    }

    /**
     * @return the next entry, or null at the end of the archive
     */
    public CpioEntry getNextEntry() throws IOException {
        CpioArchiveEntry entry = _cpio.getNextCPIOEntry();
        return entry == null ? null : new CpioEntry(entry);
    }

    public int read() throws IOException {
        return _cpio.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return _cpio.read(b, off, len);
    }

    public void close() throws IOException {
        _cpio.close();
    }
}
