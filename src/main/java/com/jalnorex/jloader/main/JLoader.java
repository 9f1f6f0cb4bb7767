package com.jalnorex.jloader.main;

import com.jalnorex.jloader.common.logger.LogUtil;
import com.jalnorex.jloader.processor.core.StreamProcessorFactory;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;
import com.jalnorex.jloader.reader.framework.ArchiveReaderFactory;
import com.jalnorex.jloader.reader.xml.JLoaderConfigDOM;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Command line start of the loader:
 * <pre>
 * JLoader -config {jloader-config.xml} -log {log4j.xml} [-{switch} {value}]... {file|-}...
 * </pre>
 * Each file is handed to the archive reader of its suffix; "-" is standard input. The switches
 * are kept for the processors (BaseStreamProcessor.getCLIProperty).
 */
public class JLoader {

    /** Logger for this class. */
    private static final Logger _logger = Logger.getLogger(JLoader.class);

    /** Command line switches by name, without the leading "-". */
    private static Properties _cliProperties = new Properties();

    /**
     * @return the value of a command line switch, or null when it is not set
     */
    public static String getCLIProperty(String name) {
        return _cliProperties.getProperty(name);
    }

    /**
     * Run the loader over the files of the command line.
     * 
     * @return the number of errors, or -1 when the run failed
     */
    public static int run(String[] args) {
        // Fresh switches on every call, so a later run in the same JVM never sees switches of an
        // earlier one.
        _cliProperties = new Properties();
        List files = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            // A switch takes the next argument as its value only when there is one. A lone "-" or
            // a trailing "-x" is a file. A value that starts with "-" is still taken as a value,
            // and a repeated switch keeps its last value.
            if (args[i].length() > 1 && args[i].charAt(0) == '-' && i + 1 < args.length) {
                _cliProperties.setProperty(args[i].substring(1), args[++i]);
            } else {
                files.add(args[i]);
            }
        }
        String config = getCLIProperty("config");
        String log = getCLIProperty("log");
        if (config == null || log == null || files.isEmpty()) {
            System.err.println("Usage: JLoader -config {jloader-config.xml} -log {log4j.xml}"
                    + " [-{switch} {value}]... {file|-}...");
            return -1;
        }

        // Logging comes first so that failures while reading the configuration reach the
        // configured log.
        LogUtil.initialize(log);
        int errors = 0;
        try {
            JLoaderConfigDOM dom = new JLoaderConfigDOM(config);
            ArchiveReaderFactory.setReaderConfig(dom.getReaderList());
            StreamProcessorFactory.setProcessorList(dom.getProcessorList());

            for (Iterator i = files.iterator(); i.hasNext();) {
                String file = (String) i.next();
                _logger.info("Processing " + file);
                // Errors add up over the files. An exception in any file ends the run with -1, and
                // later files are not read.
                errors += ArchiveReaderFactory.getBaseArchiveReader().processFile(file);
            }
        } catch (Exception e) {
            _logger.error("JLoader failed: " + e.getMessage(), e);
            errors = -1;
        } finally {
            // Connections are closed on every path, including after an exception.
            DBConnectionFactory.getInstance().close();
        }
        _logger.info("JLoader complete, errors: " + errors);
        return errors;
    }

    public static void main(String[] args) {
        // Any result but 0, including -1, exits with status 1.
        System.exit(run(args) == 0 ? 0 : 1);
    }
}
