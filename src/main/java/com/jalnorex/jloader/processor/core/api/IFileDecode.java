/*
 * Declares a load-event recorder that is set up from processor settings and handed a JDBC
 * connection on each call.
 */
package com.jalnorex.jloader.processor.core.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

import java.sql.Connection;
import java.util.Date;

/**
 * Records the load of a file, configured by the processor property file-decode-class.
 */
public interface IFileDecode {

    void configure(ProcessorConfiguration config) throws JLoaderException;

    /**
     * Each call reports one file, named by folder, name and distinguished name, with its status,
     * timestamp and record count.
     */
    void registerFileLoadEvent(Connection conn, String directoryName, String fileName,
            IDistinguishedName fileDN, String status, Date fileTstamp, int recordCount)
            throws JLoaderException;
}
