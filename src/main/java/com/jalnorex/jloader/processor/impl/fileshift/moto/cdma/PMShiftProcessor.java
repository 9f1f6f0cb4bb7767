package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import com.jalnorex.common.util.CSVParser;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;
import com.jalnorex.jloader.processor.impl.output.FileProcessorOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PMShiftProcessor extends BaseShiftProcessor {

  private static final Logger _logger = Logger.getLogger(PMShiftProcessor.class);
  /**
   * Period in minutes, 0 when the property is absent; in the code shown it is only logged.
   */
  private int        _minutes = 0;
  /**
   * One-based field positions that get the OMC and CBSC prefixes; the default 0 never matches,
   * because field counting starts at 1.
   */
  private int        _omcrField = 0;
  private int        _cbscField = 0;
  /**
   * Filename parts taken from the entry attributes and joined into the output filename by
   * openOutputStream.
   */
  String _filenameNE;
  String _filenameCBSC;
  String _filenameTSTAMP;
  /**
   * Each prefix falls back to an empty string, so prepending it leaves values unchanged.
   */
  String _cbscPrefix;
  String _omcPrefix;
  String _mscPrefix;
  ProcessorOutputStream _outputStream;
  
  public void prepare(String jobName, String entry) throws JLoaderException {
    prepareLogging(jobName, entry);
    if ( _logger.isDebugEnabled() ) _logger.debug("prepare() for " + jobName + ":" + entry);
    
    //store these values
    Properties props = readProperties();
    //now read the global ones for this processor type
    super.getFieldAttributes(props);
    //now get the file specific ones
    String prefix = getAttributeBaseName();
    
    String tmp = (String)props.get(prefix + "minutes");
    if ( tmp != null && tmp.length() > 0) {
      // Integer.parseInt throws the unchecked NumberFormatException for non-numeric text, and it
      // escapes prepare.
      _minutes = Integer.parseInt(tmp);
    }
    if ( _logger.isDebugEnabled() ) _logger.debug("Processing period: " + _minutes);

    tmp = (String)props.get(prefix + "omcr_field");
    if ( tmp != null && tmp.length() > 0) {
      _omcrField = Integer.parseInt(tmp);
    }

    tmp = (String)props.get(prefix + "cbsc_field");
    if ( tmp != null && tmp.length() > 0) {
      _cbscField = Integer.parseInt(tmp);
    }

    //filename support
    Map m = processorConfiguration.getAttributeMap();
    _filenameNE         = (String)m.get("ne_name");
    _filenameCBSC       = (String)m.get("bsc_id");
    _filenameTSTAMP     = (String)m.get("timestamp");

    //now a couple of prefixes
    _cbscPrefix = getCLIProperty("cbsc.prefix");
    if ( _cbscPrefix == null ) _cbscPrefix = "";
    _omcPrefix = getCLIProperty("omc.prefix");
    if ( _omcPrefix == null ) _omcPrefix = "";
    _mscPrefix = getCLIProperty("msc.prefix");
    if ( _mscPrefix == null ) _mscPrefix = "";
    
    // Opening here means an existing output file fails prepare before any input is read.
    openOutputStream(jobName, entry);
  }
  
  public void process(Reader rdr) throws JLoaderException {
    _logger.info("process() processing entry " + entryName);
    
    BufferedReader reader = new BufferedReader(rdr);
    // Every rewritten line goes through this PrintStream, which wraps the output's current stream.
    PrintStream pstream = new PrintStream(_outputStream.getCurrentStream());
    try {
      CSVParser parser = new CSVParser(PIPE_SEPARATOR);

      String line;
      Iterator it;
      int fldCnt = 1;
      int lineCnt = 1;
      String currVal;
      while ( (line=reader.readLine()) != null ) {
        it = parser.parse(line);
        
        fldCnt = 1;
        while(it.hasNext()) {
          // A separator is written before every field except the first, so the line has no leading
          // pipe.
          if ( fldCnt > 1 ) pstream.print(PIPE_SEPARATOR);
          
          currVal = (String)it.next();
          // On the first line, a FILETMSTAMP field consumes seven more values in one step: a date
          // reformatted with FILE_DATE_FORMAT, one value copied as is, one with the CBSC prefix,
          // three copied, and one with the MSC prefix.
          if ( lineCnt==1 && currVal.equals("FILETMSTAMP") ) {
            String val = (String)it.next();
            pstream.print(currVal);
            pstream.print(PIPE_SEPARATOR + translateDateString(val, FILE_DATE_FORMAT));
            pstream.print(PIPE_SEPARATOR + (String)it.next());
            
            pstream.print(PIPE_SEPARATOR + _cbscPrefix+(String)it.next());
            
            pstream.print(PIPE_SEPARATOR + (String)it.next());
            pstream.print(PIPE_SEPARATOR + (String)it.next());
            pstream.print(PIPE_SEPARATOR + (String)it.next());
            
            pstream.print(PIPE_SEPARATOR + _mscPrefix+(String)it.next());
            
            //continue field count after the header fields
            fldCnt = 8;
          }
          else {
            // The checks run in order, so if two configured positions coincide the date field
            // wins, then OMC, then CBSC. For example, with _omcrField 3, a third field "12" is
            // written as the OMC prefix followed by "12".
            if ( fldCnt == _dateField ) {
              pstream.print(translateDateString(currVal, RECORD_DATE_FORMAT));
            }
            else if ( fldCnt == _omcrField ) {
              pstream.print(_omcPrefix+currVal);
            }
            else if ( fldCnt == _cbscField ) {
              pstream.print(_cbscPrefix+currVal);
            }
            else {
              pstream.print(currVal);
            }
          }
          
          fldCnt++;
        }//end while(it.hasNext()) {
        
        // The header line ends with a bare newline, while each data line ends with a pipe before
        // its newline.
        if ( lineCnt==1 ) {
          pstream.println();
        }
        else {
          pstream.println(PIPE_SEPARATOR);
        }
        lineCnt++;
      }//end while ( (line=reader.readLine()) != null ) {
      // the print stream keeps a write failure to itself, and closing writes the gzip trailer,
      // so both are reported here rather than only logged in the finally
      if ( pstream.checkError() ) {
        throw new JLoaderException("error writing output stream");
      }
      _outputStream.close();
    }
    catch(IOException ioe) {
      throw new JLoaderException("IOException while reading stream");
    }
    finally {
      // Runs on every path, so the file is closed even when reading fails; failures here are
      // logged as warnings, not thrown.
      closeOutputStream();
    }
    
    _logger.info("process() - file processed line count: ");
  }
  
  
  @Override
  public String toString() {
    return "PMShiftProcessor - does nothing except read the file";
  }



  @Override
  public String getAttributeBaseName() {
    return "moto.cdma.PM.";
  }

  /**
   * The path is the output.dir directory ("." when unset or empty), then MSC prefix plus NE name,
   * ".", CBSC prefix plus BSC id, ".", the reformatted timestamp, and ".PM.gz". For example,
   * prefixes "M" and "C", NE "ne1" and BSC "7" give "./Mne1.C7.<time>.PM.gz".
   */
  public void openOutputStream(String jobName, String entryName) throws JLoaderException {
    
    //get output dir
    String dirname = getCLIProperty("output.dir");
    
    //first let's do diagnostic stuff
    _logger.debug("    filename-ne: " + _filenameNE);
    _logger.debug("  filename-cbsc: " + _filenameCBSC);
    _logger.debug("filename-tstamp: " + _filenameTSTAMP);

    if ( dirname == null || dirname.length() == 0) {
      dirname = ".";
    }
    
    File dir = new File(dirname);
    // The output directory must already exist, as for the AEMS processor.
    if ( dir.exists() && dir.isDirectory() ) {
      //ok output directory spec is okay
      String outputFilename = dir.getPath() + 
                              File.separator + 
                              _mscPrefix + _filenameNE + 
                              "." + _cbscPrefix + _filenameCBSC + 
                              "." + translateDateString(_filenameTSTAMP, FILE_DATE_FORMAT) + 
                              ".PM.gz";
      _logger.info("output-filename: " + outputFilename);
      
      //create the output stream
      File f = new File(outputFilename);
      // An existing file stops the run instead of being overwritten.
      if ( f.exists() ) {
        throw new JLoaderException("output-file exists: " + outputFilename);
      }
      // The ".gz" suffix makes FileProcessorOutputStream compress the file with gzip.
      _outputStream = new FileProcessorOutputStream(outputFilename);
    }
    else {
      throw new JLoaderException("bad output directory: " + dir.getPath());
    }
  }
  
  /**
   * Does nothing when no stream was opened.
   */
  public void closeOutputStream() {
    if ( _outputStream != null ) {
      try {
        _outputStream.close();
      }
      catch(JLoaderException je) {
        //something went wrong during close
        _logger.warn(je.getMessage());
      }
    }
  }
}
