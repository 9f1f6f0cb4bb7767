/*
 * Stand-in for the maker's separate library (com.jalnorex.common), which cannot be had here:
 * a tar reader handing on to javatar's com.ice.tar.TarInputStream.
 */
package com.jalnorex.common.io.suntar;

import com.ice.tar.TarEntry;

import java.io.IOException;
import java.io.InputStream;

public class TarInputStream extends InputStream {

    private com.ice.tar.TarInputStream _tar;

    public TarInputStream(InputStream in) {
        _tar = new com.ice.tar.TarInputStream(in);
    }

    /**
     * @return the next entry, or null at the end of the archive
     */
    public TarEntry getNextEntry() throws IOException {
        return _tar.getNextEntry();
    }

    /**
     * javatar's single byte read gives a signed byte, so it goes through the array read.
     */
    public int read() throws IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return _tar.read(b, off, len);
    }

    public void close() throws IOException {
        _tar.close();
    }
}
