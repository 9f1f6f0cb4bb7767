package com.jalnorex.jloader.processor.core.api;

import com.jalnorex.jloader.common.JLoaderException;

import java.io.OutputStream;

/**
 * An output that processors write their entries to; it lives across the entries of an archive.
 */
public interface ProcessorOutputStream {

    /**
     * Start a new entry of the output.
     * 
     * @param entryName name of the entry
     */
    void startNewEntry(String entryName) throws JLoaderException;

    /**
     * @return the stream of the current entry
     */
    OutputStream getCurrentStream() throws JLoaderException;

    /**
     * Closes the whole output, not just the current entry, since it spans the archive's entries.
     */
    void close() throws JLoaderException;
}
