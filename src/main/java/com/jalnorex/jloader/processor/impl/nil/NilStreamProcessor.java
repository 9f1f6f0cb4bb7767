/*
 * Reads a whole input stream and only logs it, producing no output. prepare logs each configured
 * attribute mapping. process adds the entry name to a static list shared by all instances, then
 * counts the lines and logs each one at debug level.
 */
package com.jalnorex.jloader.processor.impl.nil;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.BaseStreamProcessor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class NilStreamProcessor extends BaseStreamProcessor {

  private static Logger logger = Logger.getLogger(NilStreamProcessor.class);
  
  /**
   * Static, so names from every instance and every processed entry collect in this one list.
   */
  public static ArrayList fileList = new ArrayList();
  
  public void prepare(String jobName, String entry) throws JLoaderException {
    prepareLogging(jobName,entry);
    logger.info("prepare() for " + entry);
    
    Map m = processorConfiguration.getAttributeMap();
    Iterator it = m.entrySet().iterator();
    while(it.hasNext()) {
      logger.info("Passed attribute mapping " + it.next());
    }
  }
  
  public void configure(String cfgName) {
    logger.debug("configure() " + cfgName);
  }
  public void configure() {
    logger.debug("configure()");
  }
  
  public int complete() throws JLoaderException {
    logger.info("complete processing of entry " + entryName);
    return 0;
  }
  
  public void process(Reader rdr) throws JLoaderException {
    logger.info("process() processing entry " + entryName);
    
    // The name is added before reading, so it is listed even when reading then fails.
    fileList.add(entryName);
    
    BufferedReader reader = new BufferedReader(rdr);
    String line;
    int lineCnt = 0;
    
    try {
      while ( (line=reader.readLine()) != null ) {
        lineCnt++;
        // Lines are numbered from 1.
        if ( logger.isDebugEnabled() ) logger.debug("" + lineCnt + ": " + line);
      }
    }
    catch(IOException ioe) {
      throw new JLoaderException("IOException while reading stream");
    }
    
    logger.info("process() - file processed line count: " + lineCnt);
  }
  
  
  @Override
  public String toString() {
    return "NilStreamProcessor - does nothing except read the file";
  }
}
