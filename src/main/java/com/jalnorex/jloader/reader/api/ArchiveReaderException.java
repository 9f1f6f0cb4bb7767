package com.jalnorex.jloader.reader.api;

import com.jalnorex.jloader.common.JLoaderException;

/**
 * General ArchiveReaderException. Wrapper exception so
 * JLoaderManager can distinguish any exception created
 * by the ArchiveReader structure and report as appropriate.
 * 
 *
 */
public class ArchiveReaderException extends JLoaderException {

    
    /** Default serial version UID */
    static final long serialVersionUID = 4656895164038754288L;

    /**
     * Create new Exception
     * @param message
     */
    public ArchiveReaderException(String message) {
        // Used for failures inside the archive reading structure so callers can tell them apart
        // from other JLoaderExceptions.
        super(message);
    }
    
    /**
     * Create new Exception wrapper
     * @param message for the exception
     * @param wrapped Exception
     */
    public ArchiveReaderException(String message, Throwable wrapped) {
        super(message, wrapped);
    }
}
