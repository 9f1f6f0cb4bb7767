package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.reader;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.StreamProcessor;
import com.jalnorex.jloader.reader.impl.TarArchiveReader;

/**
 * Extension to <code>TarArchiveReader</code> which reuses StreamProcessor
 * between file entries.
 * 
 * 
 */
public class PersistentProcessorReader extends TarArchiveReader {
    
    
    /**
     * Shared across consecutive entries whose names match its configuration; null means no
     * processor is open.
     */
    protected StreamProcessor _currentStreamProcessor = null;
    /**
     * Error counts collected across all entries and completions, returned by archiveComplete.
     */
    int _totalErrorCount = 0;
    
    
    /**
	 * If the StreamProcessor matched for the current entry can be reused 
	 * from the last processor return the last processor.
	 * 
	 * @see com.jalnorex.jloader.reader.api.BaseArchiveReader#getStreamProcessor(java.lang.String, java.lang.String)
     */
	protected StreamProcessor getStreamProcessor(String archiveFileName, String entryName) throws JLoaderException {
        if (_currentStreamProcessor != null) {
            boolean match = _currentStreamProcessor.getProcessorConfiguration().matches(entryName);
            if (match) {     
                // Reused processors are prepared for the new entry instead of being created again.
                _currentStreamProcessor.prepare(archiveFileName, entryName);
                return _currentStreamProcessor;
            } else {
                try {
                    // The open processor does not accept this entry, so it is completed before a
                    // new one is looked up; completeStreamProcessor has already ended its entry.
                    _totalErrorCount += _currentStreamProcessor.complete();
                } finally {
                   // Cleared even if ending or completing throws, so a failed processor is never
                   // reused.
                   _currentStreamProcessor = null;
                }
            }
        }
                
        // May store null when no processor matches, which leaves nothing to reuse for the next
        // entry.
        _currentStreamProcessor = super.getStreamProcessor(archiveFileName, entryName);
        return _currentStreamProcessor;
    }
	
	protected int completeStreamProcessor(StreamProcessor p) throws JLoaderException {
	   // Only the processor handed out by getStreamProcessor may be completed here, since its
	   // state is held in the field.
	   if (p != _currentStreamProcessor) {
	       throw new IllegalArgumentException("PROGRAM ERROR! currentStreamProcessor and argument <p> must match.");
	   }
	   
	   // A reusable processor only ends its entry and stays open; its errors are kept and reported
	   // at archive completion, so zero is returned now.
	   if (_currentStreamProcessor.reusable()) {
           _totalErrorCount += _currentStreamProcessor.endCurrentEntry();
           return 0;
       } else {
           try {
               _totalErrorCount += _currentStreamProcessor.endCurrentEntry();
               _totalErrorCount += _currentStreamProcessor.complete();
               // Returns the running total, not just this processor's errors.
               return _totalErrorCount;
           } finally {
              _currentStreamProcessor = null;
           }
       }
	}
	
	/**
     * Complete any in flight File and set the last processor to null.
     * 
     * @see com.jalnorex.jloader.reader.api.BaseArchiveReader#archiveComplete()
     */
    public int archiveComplete() throws JLoaderException {
         
        if (_currentStreamProcessor != null) {
            try {
                // The in-flight processor is completed here without endCurrentEntry, because
                // completeStreamProcessor has already ended its last entry.
                _totalErrorCount += _currentStreamProcessor.complete();
            } finally {
                _currentStreamProcessor = null;
            }
        }
        
        // The base call closes the output and input streams after the processor has been
        // completed.
        _totalErrorCount += super.archiveComplete();
        return _totalErrorCount;
    } 
    
    
}
