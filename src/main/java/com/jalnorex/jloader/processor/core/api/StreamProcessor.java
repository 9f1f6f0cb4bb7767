package com.jalnorex.jloader.processor.core.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Map;

/**
 * A processor of one kind of entry. The <code>StreamProcessorFactory</code> creates one for each
 * entry whose name matches the processor's configuration, then calls prepare, process and
 * complete (or endCurrentEntry, when the reader reuses it).
 */
public interface StreamProcessor {

    /**
     * @return the configuration this processor was created from
     */
    ProcessorConfiguration getProcessorConfiguration();

    /**
     * Prepare for an entry.
     * 
     * @param archiveName name of the archive holding the entry
     * @param entryName name of the entry
     */
    void prepare(String archiveName, String entryName) throws JLoaderException;

    /**
     * Process the entry's content.
     * 
     * @param reader the entry's content
     */
    void process(Reader reader) throws JLoaderException;

    /**
     * Process the entry's content as bytes.
     */
    void process(InputStream is, String entryName) throws IOException;

    /**
     * End the current entry of a reused processor.
     * 
     * @return the number of errors of the entry
     */
    int endCurrentEntry() throws JLoaderException;

    /**
     * Complete processing.
     * 
     * @return the number of errors
     */
    int complete() throws JLoaderException;

    /**
     * @return true when the processor may go on with further entries of the same archive
     */
    boolean reusable();

    /**
     * BaseStreamProcessor ignores this setter, so only a processor that overrides it uses a
     * writer.
     */
    void setWriter(PrintWriter writer);

    /**
     * BaseStreamProcessor ignores this setter too, so a name map has effect only where it is
     * overridden.
     */
    void setNameMap(Map nameMap);
}
