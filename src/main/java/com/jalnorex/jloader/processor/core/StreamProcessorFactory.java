package com.jalnorex.jloader.processor.core;

import com.jalnorex.jloader.common.JLoaderConfigException;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.BaseStreamProcessor;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStreamProvider;
import com.jalnorex.jloader.processor.core.api.StreamProcessor;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Static <code>StreamProcessor</code> factory: the first configured processor whose patterns
 * match an entry's name processes it.
 */
public class StreamProcessorFactory {

    /** Logger for this class. */
    private static final Logger _logger = Logger.getLogger(StreamProcessorFactory.class);

    /** List of ProcessorConfiguration, in configured order. */
    private static List _processorList = new ArrayList();

    /** Holder of the output stream handed to new processors. */
    private static ProcessorOutputStreamProvider _processorOutputStreamProvider = null;

    /**
     * The list is kept as given, not copied, and it replaces any earlier one.
     */
    public static void setProcessorList(List processorList) {
        _processorList = processorList;
    }

    public static void setProcessorOutputStreamProvider(ProcessorOutputStreamProvider provider) {
        _processorOutputStreamProvider = provider;
    }

    /**
     * Create and prepare a new processor for an entry.
     * 
     * @param archiveFileName name of the archive holding the entry
     * @param entryName name of the entry
     * @return the prepared processor, or null when no configuration matches the entry
     */
    public static StreamProcessor getStreamProcessor(String archiveFileName, String entryName)
            throws JLoaderException {
        // Configured order decides. The first matching configuration wins, so a broad pattern
        // listed early hides the later ones.
        Iterator i = _processorList.iterator();
        while (i.hasNext()) {
            ProcessorConfiguration config = (ProcessorConfiguration) i.next();
            if (config.matches(entryName)) {
                if (_logger.isDebugEnabled()) {
                    _logger.debug("Entry " + entryName + " matched processor " + config);
                }
                // Every matched entry gets a new instance. The class needs an accessible
                // no-argument constructor and must extend BaseStreamProcessor.
                BaseStreamProcessor sp = createInstance(config.getClassName());
                // Processors get whatever provider is set at this moment; it stays null until
                // setProcessorOutputStreamProvider is called. Initialize, which runs configure,
                // comes before prepare.
                sp.initialize(config, entryName, _processorOutputStreamProvider);
                sp.prepare(archiveFileName, entryName);
                return sp;
            }
        }
        // An unmatched entry gets no processor, and the caller decides what to do with it.
        return null;
    }

    private static BaseStreamProcessor createInstance(String className) throws JLoaderException {
        try {
            return (BaseStreamProcessor) Class.forName(className).newInstance();
        }
        catch (ClassNotFoundException cnfe) {
            throw new JLoaderConfigException("Unable to find processor class " + className, cnfe);
        }
        catch (IllegalAccessException iae) {
            throw new JLoaderConfigException("Unable to load processor class " + className, iae);
        }
        catch (InstantiationException ie) {
            throw new JLoaderConfigException("Unable to create processor class " + className, ie);
        }
    }
}
