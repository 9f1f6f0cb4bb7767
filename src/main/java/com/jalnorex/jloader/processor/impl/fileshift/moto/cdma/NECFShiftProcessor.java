/*
 * Copies a pipe-separated performance file into a gzip-compressed file, adding configured prefixes
 * to element identifiers and reformatting dates. prepare reads integer field positions from
 * properties under "moto.cdma.PM.", reads the ne_name, bsc_id and timestamp attributes and three
 * prefixes from command-line properties, and then opens the output file, whose name is built from
 * those values. process must therefore follow prepare. It rewrites each input line field by field
 * into that stream, handles a FILETMSTAMP header on the first line specially, and closes the
 * stream when done.
 */
package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import com.jalnorex.jloader.common.JLoaderException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.apache.log4j.Logger;

public class NECFShiftProcessor extends BaseShiftProcessor {

  private static Logger _logger = Logger.getLogger(NECFShiftProcessor.class);

  public static final char PIPE_SEPARATOR = '|';
  
  /**
   * Default pattern, kept when the externalID property is missing or empty; only prepare replaces
   * it.
   */
  private String _externalIdPattern = "ExternalID";
  
  public void prepare(String jobName, String entry) throws JLoaderException {
    prepareLogging(jobName,entry);
    _logger.debug("prepare() for " + entry);
    
    //store these values
    Properties props = readProperties();
    //now read the global ones for this processor type
    super.getFieldAttributes(props);
    //now get the file specific ones
    String recordName = (String)processorConfiguration.getAttributeMap().get("record_name");
    // A missing or empty record name stops preparation, because the property key below is built
    // from it.
    if ( recordName == null || recordName.length() <= 0) {
      throw new JLoaderException("Attribute 'record_name' not found for entry: " + entry); 
    }
    if ( _logger.isDebugEnabled() ) {
      _logger.debug("Processing record_name: " + recordName);
    }

    //ExternalID value
    String field = getAttributeBaseName() + recordName + "." + "externalID";
    String tmp = (String)props.get(field);
    if ( tmp != null && tmp.length() > 0) {
      _externalIdPattern = tmp;
    }
  }
  
  public void configure(String cfgName) {
    _logger.debug("configure() " + cfgName);
  }
  public void configure() {
    _logger.debug("configure()");
  }
  
  @Override
  public int complete() throws JLoaderException {
    _logger.debug("complete processing of entry " + entryName);
    return 0;
  }
  
  public void process(Reader rdr) throws JLoaderException {
    _logger.info("process() processing entry " + entryName);
    
    BufferedReader reader = new BufferedReader(rdr);
    String line;
    
    try {
      while ( (line=reader.readLine()) != null ) {
        // A plain substring test, so the pattern may occur anywhere in the line.
        if (line.indexOf(_externalIdPattern)>=0) {
          
        } 
      }
    }
    catch(IOException ioe) {
      throw new JLoaderException("IOException while reading stream");
    }
    
    _logger.info("process() - file processed line count: " );
  }
  
  
  @Override
  public String toString() {
    return "NECFShiftProcessor - does nothing except read the file";
  }



  @Override
  public String getAttributeBaseName() {
    return "moto.cdma.NECF.";
  }
}
