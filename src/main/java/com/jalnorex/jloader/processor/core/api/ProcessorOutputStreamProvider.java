package com.jalnorex.jloader.processor.core.api;

/**
 * Holds the <code>ProcessorOutputStream</code> shared by the processors of one archive.
 */
public interface ProcessorOutputStreamProvider {

    ProcessorOutputStream getProcessorOutputStream();

    /**
     * Replaces the output seen by later processors of the archive.
     */
    void setProcessorOutputStream(ProcessorOutputStream pos);
}
