package com.jalnorex.jloader.reader.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.StreamProcessorFactory;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStreamProvider;
import com.jalnorex.jloader.processor.core.api.StreamProcessor;
import com.jalnorex.jloader.reader.framework.ArchiveReaderFactory;
import com.jalnorex.jloader.reader.model.ReaderConfig;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * Skeleton implementation which provides the base functionality for an <code>ArchiveReader</code> 
 * so that it can process streams and manage the <code>StreamProcessor</code> 
 * implementations.
 * 
 *
 */
public class BaseArchiveReader implements ArchiveReader, ProcessorOutputStreamProvider {
    
    /** Config to be associated with this instance. */
    private ReaderConfig _readerConfig = null;
    
    /** Logger for this class. */
    private static final Logger _logger = Logger.getLogger(BaseArchiveReader.class); 
    
    /** Counter to maintain the number of archives processed by this class. */
    private int _archiveCount = 0;
    
    /** Current OutputStream assigned. */
    private ProcessorOutputStream _processorOutputStream;
    
    /** The input stream opened for processing. */
    private InputStream _inputStream;

    /**
     * @return the number of archives this reader has processed
     * @see com.jalnorex.jloader.reader.api.ArchiveReader#getArchiveCount()
     */
    public int getArchiveCount() {
        return _archiveCount;
    }

    /**
     * @see com.jalnorex.jloader.reader.api.ArchiveReader#setReaderConfig(com.jalnorex.jloader.reader.model.ReaderConfig)
     */
    public void setReaderConfig(ReaderConfig readerConfig) {
        _readerConfig = readerConfig;
    }
    
    /**
     * @see com.jalnorex.jloader.reader.api.ArchiveReader#getReaderConfig()
     */
    public ReaderConfig getReaderConfig() {
        return _readerConfig;
    }
    
    /**
     * Find an archive reader matching types describe in fileName
     * attempt to run processing using that.
     * 
     * @param fileName is the name of the file been processed 
     * @return Number of files processed
     * @throws ArchiveReaderException
     * @see com.jalnorex.jloader.reader.api.ArchiveReader#processFile(java.lang.String)
     */
    public int processFile(String fileName) throws ArchiveReaderException, JLoaderException {
        
        // Try to find another ArchiveReader to handle the file
        ArchiveReader ar = ArchiveReaderFactory.getArchiveReader(fileName);
        
        // Try to find a default Reader
        if (ar == null) {
            // Files with no known suffix fall back to the reader configured without a suffix.
            ar = ArchiveReaderFactory.getDefaultArchiveReader();
        }
        
        // report error if still no Reader
        if (ar == null) {
            String s = "Unable to find archive reader using extension of file: " + fileName;
            _logger.error("processFile: " + s);
            throw new ArchiveReaderException(s);
        }
        
        if (_logger.isDebugEnabled()) {
            _logger.debug("Matched entry for reader to class " + ar.getClass().getName());
        }
        
        int ec = 0;
        // The chosen reader is always finished with archiveComplete after processing, also when
        // processing fails, so its output and input streams are closed.
        try {
            ec += ar.processFile(fileName);
        } finally {
            ec += ar.archiveComplete();
        }
        
        // Archive counts of delegate readers are added into this reader's count.
        _archiveCount += ar.getArchiveCount();
        return ec;
    }
    
    /**    
     * 
     * Find an archive reader matching types describe in fileName
     * attempt to run processing using that.
     * 
     * If no reader is found attempt to match a <code>StreamProcessor</code> via
     * the <code>StreamProcessorFactory</code>.
     * 
     * @param is is the stream to process
     * @param archiveFileName is the parent archive name
     * @param entryName is the entryName
     * @return Number of files processed
     * @throws ArchiveReaderException if a problem occurs
     * @see com.jalnorex.jloader.reader.api.ArchiveReader#processFileEntry(java.io.InputStream, java.lang.String, java.lang.String)
     */
    public int processFileEntry(InputStream is, String archiveFileName, String entryName)
                throws ArchiveReaderException, JLoaderException {
        _logger.info("processEntry: " + entryName);
        
        ArchiveReader ar = ArchiveReaderFactory.getArchiveReader(entryName);
                
        // A reader of the same class as this one would handle the entry again, so the entry goes
        // straight to stream processing instead of recursing.
        if (ar == null || ar.getClass().equals(this.getClass())) {
            // Each entry handled directly as a stream counts as one archive.
            _archiveCount++;
            // there is no alternative Archive Reader - see if there is a stream processor
            if (_logger.isDebugEnabled()) {
                _logger.debug("no matching archive reader found for " + entryName + "- checking for matching processor ");
            }
            return processStream(is, archiveFileName, entryName);
        }
        
        if (_logger.isDebugEnabled()) {
            _logger.debug("Matched entry for reader to class " + ar.getClass().getName());
        }
        
        int ec = 0;
        // Nested archive entries are passed to a new reader for their suffix, which is then
        // completed here, also when processing fails.
        try {
            ec += ar.processFileEntry(is, archiveFileName, entryName);
        } finally {
            ec += ar.archiveComplete();
        }
        _archiveCount += ar.getArchiveCount();
        return ec;
    }
    
    /**
     * @see com.jalnorex.jloader.reader.api.ArchiveReader#processFileEntry(java.io.InputStream, java.lang.String, java.lang.String)
     * @param is 
     * @param archiveFileName 
     * @param entryName
     * @return number of errors detected
     */
    private int processStream(InputStream is, String archiveFileName, String entryName) throws JLoaderException {
        // Subclasses may return a reused processor, so completion goes through
        // completeStreamProcessor rather than calling complete directly.
        StreamProcessor sp = getStreamProcessor(archiveFileName, entryName);
        if (sp != null) {
            _logger.info("Matched to StreamProcessor " + sp);
            // The stream is read with the platform default charset.
            sp.process(new InputStreamReader(is));
            return completeStreamProcessor(sp);
        } else {
            _logger.warn("Entry didn't match a ArchiveReader or StreamProcessor - file " + entryName + " ignored");
        }
        // There was no matching Archive Reader or Stream Processor - assume no errors
        return 0;
    }
    
    /**
     * Return a new StreamProcessor for the stream which is to be read. If no
     * StreamProcessor is available return <code>null</code>
     * 
     * @param archiveFileName 
     * @param entryName of the stream which is to be processed.
     * @return a StreamProcessor capable of processing the stream.
     */
    protected StreamProcessor getStreamProcessor(String archiveFileName, String entryName) throws JLoaderException {
        // This reader is registered as the output provider before lookup so the processor writes
        // through the output stream held here.
        StreamProcessorFactory.setProcessorOutputStreamProvider(this);
        return StreamProcessorFactory.getStreamProcessor(archiveFileName, entryName);
    }
          
    /**
     * Complete processing of any current StreamProcessor.
     * 
     * @param p is the StreamProcessor to complete
     */
    protected int completeStreamProcessor(StreamProcessor p) throws JLoaderException {
        // Here each processor is completed right after its entry; subclasses may defer this.
        return p.complete();
    }
    
    /**
     * 
     * @see com.jalnorex.jloader.processor.core.api.ProcessorOutputStreamProvider#setProcessorOutputStream(com.jalnorex.jloader.processor.core.api.ProcessorOutputStream)
     */
    public void setProcessorOutputStream(ProcessorOutputStream pos) {
        _processorOutputStream = pos;
    }

    /**
     * 
     * @see com.jalnorex.jloader.processor.core.api.ProcessorOutputStreamProvider#getProcessorOutputStream()
     */
    public ProcessorOutputStream getProcessorOutputStream() {
        return _processorOutputStream;
    }

    /**
     * Close the current OutputStream
     * @return 0 - to indicate no errors
     */
    public int archiveComplete() throws JLoaderException {
        try {
            if (_processorOutputStream != null) {
                _processorOutputStream.close();
            }
        } finally {
            // Cleared and the input closed even if closing the output throws.
            _processorOutputStream = null;
            closeInputStream();
        }
        return 0;
    }
    
    /**
     * Open a FileInputStream to be read.
     * 
     * @param fileName of stream being processed
     * @return a new FileInputStream associated with the fileName
     * @throws ArchiveReaderException if stream cannot be found
     */
    protected InputStream openInputStream(String fileName) throws ArchiveReaderException {
        
        // Null or empty names are rejected before any file is opened.
        Validate.notEmpty(fileName, "fileName is null");
        
        try {
            // Only the most recently opened stream is kept, so a stream opened before it is no
            // longer closed by closeInputStream.
            _inputStream = new BufferedInputStream(new FileInputStream(fileName));
        }
        catch (FileNotFoundException fnfe) {
            String s = "Unable to open file: " + fileName;
            _logger.error("openInputStream: " + s);
            throw new ArchiveReaderException(s, fnfe);
        }
        
        return _inputStream;
    }
    
    /**
     * Close any open InputStream
     * @throws ArchiveReaderException
     */
    protected void closeInputStream() throws ArchiveReaderException {
        try {
            if (_inputStream != null) {
                // The field is not cleared after closing, so a later call closes the same stream
                // again.
                _inputStream.close();
            }
        } catch (IOException e) {
            throw new ArchiveReaderException("Unable to close input stream", e);
        }
    }
}
