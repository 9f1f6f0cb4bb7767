package com.jalnorex.jloader.processor.core.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.JLoaderExceptionHelper;
import com.jalnorex.jloader.common.logger.LogUtil;
import com.jalnorex.jloader.main.JLoader;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Skeleton implementation of a <code>StreamProcessor</code>, holding its configuration, the
 * entry's names and the provider of the archive's output stream.
 */
public abstract class BaseStreamProcessor implements StreamProcessor {

    /** Configuration the processor was created from. */
    protected ProcessorConfiguration processorConfiguration;

    /** Name of the entry being processed. */
    protected String entryName;

    /** Name of the entry without its folder. */
    protected String baseEntryName;

    /** Holder of the output stream shared by the entries of an archive. */
    private ProcessorOutputStreamProvider _processorOutputStreamProvider;

    /**
     * Set up the processor for an entry, then configure it from its configuration file, or
     * without one when none is given.
     * 
     * @param config the matched configuration
     * @param entry name of the entry
     * @param provider holder of the archive's output stream
     */
    public void initialize(ProcessorConfiguration config, String entry, ProcessorOutputStreamProvider provider)
            throws JLoaderException {
        // Fields are set before configure runs, so an overriding configure can use them.
        processorConfiguration = config;
        entryName = entry;
        // The folder is dropped by the platform's separator: "d/one.txt" gives "one.txt".
        baseEntryName = new File(entry).getName();
        _processorOutputStreamProvider = provider;

        // Exactly one configure overload is called. A subclass overrides the one that fits its
        // configuration.
        if (config.getConfigFile() != null) {
            configure(config.getConfigFile());
        } else {
            configure();
        }
    }

    public ProcessorConfiguration getProcessorConfiguration() {
        return processorConfiguration;
    }

    /**
     * Send this processor's log to a file of its own.
     */
    protected void prepareLogging(String archive, String entry) throws JLoaderException {
        try {
            // An IOException becomes a JLoaderException that names the entry.
            LogUtil.initializeStreamProcessorLog(archive, entry);
        } catch (IOException ioe) {
            throw JLoaderExceptionHelper.create(ioe, "Unable to create log for " + entry);
        }
    }

    /**
     * @return the value of a command line switch, or null when it is not set
     */
    protected String getCLIProperty(String name) {
        return JLoader.getCLIProperty(name);
    }

    protected ProcessorOutputStream getProcessorOutputStream() {
        // The output lives in the provider, not the processor, so the next processor of the
        // archive sees an output set by an earlier one.
        return _processorOutputStreamProvider.getProcessorOutputStream();
    }

    protected void setProcessorOutputStream(ProcessorOutputStream pos) {
        _processorOutputStreamProvider.setProcessorOutputStream(pos);
    }

    /**
     * Configure from the processor's configuration file.
     */
    protected void configure(String configFile) throws JLoaderException {
    }

    /**
     * Configure a processor that has no configuration file.
     */
    protected void configure() throws JLoaderException {
    }

    /**
     * These defaults report no errors and refuse reuse, so each entry gets its own processor.
     */
    public int endCurrentEntry() throws JLoaderException {
        return 0;
    }

    public boolean reusable() {
        return false;
    }

    public void setWriter(PrintWriter writer) {
    }

    public void setNameMap(Map nameMap) {
    }

    /**
     * The default ignores byte content, so processors that read bytes override this.
     */
    public void process(InputStream is, String entryName) throws IOException {
    }
}
