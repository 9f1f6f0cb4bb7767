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

/**
 * this class shifts the dates and prefixes the OMC/CBSC/MSC fields of pipe
 * separated CDLpm files, including the FILETMSTAMP header line
 * 
 */
public class CDLpmShiftProcessor extends BaseShiftProcessor {

    private static final Logger _logger = Logger.getLogger(CDLpmShiftProcessor.class);
    
    private int _minutes = 0;
    private int _omcrField = 0;
    private int _cbscField = 0;
    private String _filenameNE;
    private String _filenameCBSC;
    private String _filenameOMC;
    private String _filenameTSTAMP;
    private String _cbscPrefix;
    private String _omcPrefix;
    private String _mscPrefix;
    private ProcessorOutputStream _outputStream;

    
    /**
     * Each call opens a new output file named from the attribute map, so these attributes must be
     * present in the configuration.
     */
    public void prepare(String source, String entry) throws JLoaderException {
        
        // now is a good time to prepare the proper logger
        prepareLogging(source, entry);
        
        if (_logger.isDebugEnabled()) {
            _logger.debug("prepare() for " + source + ":" + entry);
        }
        Properties props = readProperties();    
        super.getFieldAttributes(props);

        // this attribute is the minutes period for which data was aggregated
        String base = getAttributeBaseName();
        String attribute = "minutes";
        String v = (String) props.get(base + attribute);
        if (v != null && v.length() > 0) {
            //this is actually NOT used - but may come in handy for the future
            _minutes  = Integer.parseInt(v);
        }
        if (_logger.isDebugEnabled()) {
            _logger.debug("Processing period: " + _minutes);
        }

        attribute = "omcr_field";
        v = (String) props.get(base + attribute);
        if (v != null && v.length() > 0) {
            _omcrField  = Integer.parseInt(v);
        }
        
        attribute = "cbsc_field";
        v = (String) props.get(base + attribute);
        if (v != null && v.length() > 0) {
            _cbscField = Integer.parseInt(v);
        }

        // all this data is sent to us in the map because it is all
        // derivable from the file-name attributes      
        Map attr = processorConfiguration.getAttributeMap();
        _filenameNE = (String) attr.get("ne_name");
        _filenameOMC = (String) attr.get("omc_id");
        _filenameCBSC = (String) attr.get("bsc_id");
        _filenameTSTAMP = (String) attr.get("timestamp");
        
        _cbscPrefix = getCLIProperty("cbsc.prefix");
        if (_cbscPrefix == null) {
            _cbscPrefix = "";
        }
        _omcPrefix = getCLIProperty("omc.prefix");
        if (_omcPrefix == null) {
            _omcPrefix = "";
        }
        _mscPrefix = getCLIProperty("msc.prefix");
        if (_mscPrefix == null) {
            _mscPrefix = "";
        }
            
        openOutputStream(source, entry);
    } 

    
    public void process(Reader reader) throws JLoaderException {
        _logger.info("process() processing entry " + entryName);
        
        // setup to read the file as text
        BufferedReader br = new BufferedReader(reader);
        
        // create a print-stream for easy writes
        PrintStream w = new PrintStream(_outputStream.getCurrentStream());
     
        String line;
        try {
            // create a new CSV parser for pipe seperated lines
            CSVParser parser = new CSVParser(PIPE_SEPARATOR);
            Iterator li;
            
            // this is the RECORD count - e.g. on which record we are right now
            int rc = 1;
            while ((line = br.readLine()) != null) {
                li = parser.parse(line);
                
                String part;
                int i = 1;
                while (li.hasNext()) {
                    if (i > 1) {
                        w.print(PIPE_SEPARATOR); 
                    }
                    part = (String) li.next();
                    // The header must have at least 7 fields after FILETMSTAMP; otherwise
                    // li.next() throws NoSuchElementException. Field 1 is shifted, field 3 gets
                    // the CBSC prefix and field 7 gets the MSC prefix.
                    if (rc == 1 && part.equals("FILETMSTAMP")) {
                        // filetmstamp ne_id code ne_location cbsc_id omc_id omc_label
                        // FILETMSTAMP 31649 25 7515 5750 Dallas
                        w.print(part); //field 0-FILETMSTAMP
                        part = (String) li.next();
                        w.print(PIPE_SEPARATOR + translateDateString(part, BaseShiftProcessor.FILE_DATE_FORMAT)); //field 1-v1
                        w.print(PIPE_SEPARATOR + (String) li.next()); //field 2-v2 (remains the same)
                        w.print(PIPE_SEPARATOR + _cbscPrefix + (String) li.next()); //field 3-v3*
                        w.print(PIPE_SEPARATOR + (String) li.next()); //field 4-v4 (remains the same)
                        w.print(PIPE_SEPARATOR + (String) li.next()); //field 5-v5
                        w.print(PIPE_SEPARATOR + (String) li.next()); //field 6-v6
                        w.print(PIPE_SEPARATOR + _mscPrefix + (String) li.next()); //field 7-v7*
                        // Setting i to 8, then incrementing it, leaves later header fields at 9
                        // and beyond, so they can still match the configured positions.
                        i = 8; //jump to 8 processed fields
                    } else if (i == _dateField) {
                        // find the date offset and subtract from the new base
                        w.print(translateDateString(part, BaseShiftProcessor.RECORD_DATE_FORMAT));
                    } else if (i == _omcrField) {
                        w.print(_omcPrefix + part);
                    } else if (i == _cbscField) {
                        w.print(_cbscPrefix + part);
                    } else {
                        w.print(part);
                    }
                    i++;
                }
                if (rc == 1) {
                    // no PIPE at the end of the first (header) line
                    w.println();
                } else {
                    // write the final PIPE
                    w.println(PIPE_SEPARATOR);    
                }
                rc++;
            }
            // the print stream keeps a write failure to itself, and closing writes the gzip
            // trailer, so both are reported here rather than only logged in the finally
            if (w.checkError()) {
                throw new JLoaderException("error writing output stream");
            }
            _outputStream.close();
        } catch (IOException e) {
            throw new JLoaderException("IOException while reading stream");
        } finally {
            closeOutputStream();
        }

        _logger.info("process() - file processed line count: ");
    } 

    
    /** 
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "PMShiftProcessor - does nothing except read the file";
    } 
 
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public String getAttributeBaseName() {
        return "moto.cdma.CDLpm.";
    }
 
    
    /**
     * opens the output file in the configured output directory
     * 
     * @param source
     * @param entry
     * @throws JLoaderException
     */
    public void openOutputStream(String source, String entry) throws JLoaderException {

        // all of our output files will go into the same directory
        String outputDir = getCLIProperty("output.dir");
        
        // print out the attributes for a sanity check
        if (_logger.isDebugEnabled()) {
            _logger.debug("    filename-ne: " + _filenameNE);
            _logger.debug("   filename-omc: " + _filenameOMC);
            _logger.debug("  filename-cbsc: " + _filenameCBSC);
            _logger.debug("filename-tstamp: " + _filenameTSTAMP);
        }
        
        if (outputDir == null || outputDir.length() == 0) {
            outputDir = ".";
        }
        File outputDirF = new File(outputDir);
        // The output directory must already exist, as for the AEMS processor.
        if (outputDirF.exists() && outputDirF.isDirectory()) {

            String outputFilename = 
                outputDirF.getPath() + File.separator + 
                _mscPrefix + _filenameNE + "." +
                _omcPrefix + _filenameOMC + "." +
                _cbscPrefix + _filenameCBSC + "." +
                translateDateString(_filenameTSTAMP, BaseShiftProcessor.FILE_DATE_FORMAT) + ".CDLpm.gz";

            _logger.info("output-filename: " + outputFilename);
            if (new File(outputFilename).exists()) {
                throw new JLoaderException("output-file exists: " + outputFilename);
            }
            
            // with the proper output filename create the file if the logic
            // above doesn't blow us out!
            _outputStream = new FileProcessorOutputStream(outputFilename);
        } else {
            throw new JLoaderException("bad output directory: " + outputDirF.getPath());
        }
    }
    
    /**
     * closes the output file, logging any failure
     */
    public void closeOutputStream() {
        if (_outputStream != null) {
            try {
                _outputStream.close();
            } catch (JLoaderException e) {
                _logger.warn(e.getMessage());
            }
        }
    }
}
