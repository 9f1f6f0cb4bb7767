package com.jalnorex.jloader.reader.framework;

import com.jalnorex.jloader.reader.api.ArchiveReader;
import com.jalnorex.jloader.reader.api.ArchiveReaderException;
import com.jalnorex.jloader.reader.api.BaseArchiveReader;
import com.jalnorex.jloader.reader.model.ReaderConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Static <code>ArchiveReader</code> factory implementation.
 * 
 * 
 */
public class ArchiveReaderFactory {
    
    /** Logger for this class. */
    private static final Logger _logger = Logger.getLogger(ArchiveReaderFactory.class); 
    
    /** Map key is suffix, value is the ReaderConfig. */
    private static HashMap _archiveReaderMap = new HashMap();
    
    /** Default reader config */
    private static ReaderConfig _defaultReaderConfig = null;
    
    
    /**
     * Configure the <code>ArchiveReaderFactory</code> by setting the ReaderConfig list.
     * A config without a suffix becomes the default reader config.
     * 
     * @param readerConfig
     */
    public static void setReaderConfig(List readerConfig) {
        // Configs are added to static maps shared by all callers; later entries for the same
        // suffix replace earlier ones.
        Iterator i = readerConfig.iterator();
        
        while (i.hasNext()) {
            ReaderConfig c = (ReaderConfig) i.next();
            
            if (_logger.isDebugEnabled()) {
                _logger.debug("Adding config for reader " + c);
            }
            
            // A null or empty suffix marks the default config; only the last such config is kept.
            if (c.getSuffix() == null || c.getSuffix().length() <= 0){
                if (_defaultReaderConfig != null) {
                    _logger.warn("Multiple default readers configured. Using last definition: " + c);
                }
                _defaultReaderConfig = c;
            } else {
                _archiveReaderMap.put(c.getSuffix(), c);
            }
        }
    }
    
    /**
     * Return the default archive reader or <code>null</code> if
     * none has been defined
     * @throws ArchiveReaderException if problem occurs creating reader
     * 
     * @return the default ArchiveReader defined
     */
    public static ArchiveReader getDefaultArchiveReader() throws ArchiveReaderException {
        if (_defaultReaderConfig == null) {
            return null;
        }
        // A new reader instance is created on every call, never shared.
        ArchiveReader ar = createInstance(_defaultReaderConfig.getClassName(), "<default>");
        ar.setReaderConfig(_defaultReaderConfig);
        return ar;
    }
    
    /**
     * Get a new BaseArchiveReader.
     *
     * @return a new BaseArchiveReader
     */
    public static ArchiveReader getBaseArchiveReader() {
        return new BaseArchiveReader();
    }
        
    /**
     * Find <code>ArchiveReader</code> with a suffix matching the specified file extension. 
     * 
     * @param fileName whose suffix, starting at the last ".", is matched
     * @return ArchiveReader if found or null
     * @throws ArchiveReaderException if reader for file suffix cannot be loaded
     */
    public static ArchiveReader getArchiveReader(String fileName) throws ArchiveReaderException {
        
        if (_logger.isDebugEnabled()) {
            _logger.debug("getArchiveReader:  attempting to map file: " + fileName);
        }
        
        // Check valid extension
        int l = fileName.lastIndexOf('.');
        if (l == -1) {
            // No extension
            if (_logger.isDebugEnabled()) {
                _logger.debug("No suffix on file " +  fileName + " archive reader cannot match");
            }
            return null;
        }
        // Matching is exact and case sensitive against the configured suffix strings.
        String suffix = fileName.substring(l, fileName.length());
        
        // Get + validate instance
        if (_logger.isDebugEnabled()) {
            _logger.debug("getArchiveReader:  attempting to find Archive reader for suffix: " + suffix);
        }
        
        ReaderConfig rc =
            (ReaderConfig) _archiveReaderMap.get(suffix);
        // An unmatched suffix returns null instead of throwing so callers can fall back to a
        // default or a stream processor.
        if (rc == null) {
            _logger.info("getArchiveReader:  no match for archive: " + fileName);
            return null;
        }
        
        // Create new reader
        ArchiveReader ar = createInstance(rc.getClassName(), suffix);
        ar.setReaderConfig(rc);
        return ar;
    }
    
    /**
     * Create an archive reader
     * @param className used to create the reader by convert the name to a Class definition
     * @param suffix is for logging only - has no impact on functionality
     * @return a new archive reader created using the className and suffix.
     * @throws ArchiveReaderException
     */
    private static ArchiveReader createInstance(String className, String suffix) throws ArchiveReaderException {
        ArchiveReader ar = null;
        try {
            // The class needs an accessible no-argument constructor, and a class that does not
            // implement ArchiveReader fails on the cast with a ClassCastException.
            Class c = Class.forName(className);
            ar = (ArchiveReader) c.newInstance();
        }
        catch (ClassNotFoundException cnfe) {
            String s = "Unable to find class " + className + " associated with file type " + suffix;
            _logger.error("createInstance: " + s);
            throw new ArchiveReaderException(s, cnfe);
        }
        catch (IllegalAccessException iae) {
            String s = "Unable to load class " + className + " associated with file type " + suffix;
            _logger.error("createInstance: " + s);
            throw new ArchiveReaderException(s, iae);
        }
        catch (InstantiationException ie) {
            String s = "Unable to create class " + className + " associated with file type " + suffix;
            _logger.error("createInstance: " + s);
            throw new ArchiveReaderException(s, ie);
        }       
        return ar;
    }
}
