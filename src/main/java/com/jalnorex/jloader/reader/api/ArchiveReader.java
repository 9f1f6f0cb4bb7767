package com.jalnorex.jloader.reader.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.reader.model.ReaderConfig;

import java.io.InputStream;

/**
 * Interface definition for ArchiveReader
 * implementations.
 * 
 * 
 */
public interface ArchiveReader {
    
    /**
     * 
     * @param fileName name of the file passed as a command line argument
     * @return the number of counter documents processed
     * @throws ArchiveReaderException if a problem occurs during reading the archive
     * @throws JLoaderException for any other JLoaderException
     */
    int processFile(String fileName) throws ArchiveReaderException, JLoaderException;
    
    /**
     * Process an entry in a stream. 
     * @param is a handle to the stream to process
     * @param fileType name of the parent archive
     * @param entryName is the name of the entry being processed
     * 
     * @return the number of counter documents processed
     * @throws ArchiveReaderException if a problem occurs during reading the archive
     * @throws JLoaderException  For any other JLoaderException
     */
    int processFileEntry(InputStream is, String fileType, String entryName) throws ArchiveReaderException, JLoaderException;
    
    /**
     * Complete processing of an InputStream.
     * 
     * @return the number of counter documents processed
     * @throws JLoaderException
     */
    int archiveComplete() throws JLoaderException;
    
    /**
     * Set the configuration of the archive reader. This will have been created by the 
     * <code>ArchiveReaderFactory</code> and includes information about the archive reader 
     * it has been created for.
     * 
     * @param readerConfig
     */
    void setReaderConfig(ReaderConfig readerConfig);
    
    /**
     * @return the configuration of the archive reader.
     */
    ReaderConfig getReaderConfig();

    /**
     * @return the archiveCount
     */
    int getArchiveCount();
}
