/*
 * Configures log4j from an XML file, then gives each stream processor its own timestamped log
 * file. initialize must run first, because it keeps the layout that every processor FileAppender
 * reuses. The directory comes from the log.dir system property unless setLogDir replaces it.
 */
package com.jalnorex.jloader.common.logger;

import com.jalnorex.common.logging.LogHelper;
import com.jalnorex.jloader.main.JLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

public class LogUtil {
	
	//--------------------------------------------------------------------------------------------------------------------------
	// Member Variables
	//--------------------------------------------------------------------------------------------------------------------------
	
	/** Date format used for generating processor log file names */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
	
	/** layout of the root log */
	private static Layout logLayout = null;
	
	/** Path for log directory */
	private static String LOG_DIR = System.getProperty("log.dir");
	
	//--------------------------------------------------------------------------------------------------------------------------
	// Static Methods
	//--------------------------------------------------------------------------------------------------------------------------
	
	public static void setLogDir(String dir){
		// Only affects files named by later initializeStreamProcessorLog calls.
		LOG_DIR = dir;
	}

	/**
	 * Initializes the logging system using the specified log configuration file.
	 *
	 * @param sLoggerXMLFilename
	 */
	public static void initialize(String sLoggerXMLFilename) {
		DOMConfigurator.configure(sLoggerXMLFilename);
		// Requires the XML configuration to give the root logger at least one appender. The first
		// appender's layout is kept for processor logs.
		logLayout = ((Appender) Logger.getRootLogger().getAllAppenders().nextElement()).getLayout();
	}

	/**
	 * Initializes a logger for a stream processor.
	 * 
	 * @param sourceFile
	 * @param processorName
	 * @throws IOException
	 */
	public static void initializeStreamProcessorLog(String sourceFile, String processorName) throws IOException {
		// String.valueOf turns an unset directory into the text "null" rather than failing.
		StringBuffer log = new StringBuffer(String.valueOf(LOG_DIR));
		log.append(File.separatorChar);
		if (sourceFile != null) {
			String sourceBaseFileName = new File(sourceFile).getName();
			// The source name is left out when it equals the processor name, which avoids a
			// doubled prefix.
			if (!sourceBaseFileName.equals(processorName)) log.append(sourceBaseFileName + "_");
		}
		// Slashes become underscores, so the name adds no directory levels. For example, directory
		// /logs, source /in/a.xml and processor x/y give /logs/a.xml_x_y_<yyyyMMdd_HHmm>.log.
		String processorBaseFileName = processorName.replace('/', '_');
		log.append(processorBaseFileName + "_");
		log.append(dateFormat.format(new Date()));
		log.append(".log");
		// Each call attaches another appender, and earlier ones stay attached.
		Logger.getLogger("com.jalnorex.jloader.processor").addAppender(new FileAppender(logLayout, log.toString()));
		LogHelper.setContext("PROCESSOR");
		Logger.getLogger(JLoader.class).info("Log file for " + processorBaseFileName + " called: " + log.toString());
	}
	
}
