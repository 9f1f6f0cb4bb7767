package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;
import com.jalnorex.jloader.processor.impl.output.FileProcessorOutputStream;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * this class rewrites the ExternalID and OmcNumber lines of CDF files with
 * the configured prefixes and copies all other lines unchanged
 * 
 */
public class CDFShiftProcessor extends BaseShiftProcessor {

    /**
     * Class comment: log output from this class is recorded under the NECFShiftProcessor category.
     */
    private static Logger _logger = Logger.getLogger(NECFShiftProcessor.class);
    public static final char PIPE_SEPARATOR = '|';
 
    private String _externalIdPattern = "ExternalID";
    private String _omcNumberPattern = "OmcNumber";
    String _filenameMSC;
    String _filenameOMC;
    String _filenameCBSC;
    String _filenameTSTAMP;
    String _cbscPrefix;
    String _omcPrefix;
    String _mscPrefix;
    ProcessorOutputStream _outputStream;

    
    public CDFShiftProcessor() {
    }

    /**
     * Uses attribute names msc_name and omc_label, unlike the other processors, which use ne_name
     * and omc_id.
     */
    public void prepare(String source, String entry) throws JLoaderException {
        
        // now is a good time to prepare the proper logger
        prepareLogging(source, entry);
        _logger.debug("prepare() for " + entry);
        
        Properties props = readProperties();
        // initialize the date-field information
        super.getFieldAttributes(props);

        String base = getAttributeBaseName();
        // Both match strings can be overridden per property. They are matched as substrings and
        // also inserted unescaped into a regex below.
        String pattern = (String) props.get(base + "externalID");
        if (pattern != null && pattern.length() > 0) {
            _externalIdPattern  = pattern;
        }
        pattern = (String) props.get(base + "omcNumber");
        if (pattern != null && pattern.length() > 0) {
            _omcNumberPattern  = pattern;
        }
        // all this data is sent to us in the map because it is all
        // derivable from the file-name attributes      
        Map attr = processorConfiguration.getAttributeMap();
        _filenameMSC = (String) attr.get("msc_name");
        _filenameOMC = (String) attr.get("omc_label");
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
        // open this file
        openOutputStream(source, entry);
    }

    public void configure(String props) {
        _logger.debug("configure() " + props);
    }

    public void configure() {
        _logger.debug("configure()");
    }

    @Override
    public int complete() throws JLoaderException {
        // ready to return
        _logger.debug("complete processing of entry " + entryName);
        return 0;
    }     

    /**
     * Each line is copied unchanged unless it contains one of the two match strings. The
     * ExternalID check comes first, so a line containing both is treated as ExternalID.
     */
    public void process(Reader reader) throws JLoaderException {
        _logger.info("process() processing entry " + entryName);
        
        // setup to read the file as text
        BufferedReader br = new BufferedReader(reader);
        
        // create a print-stream for easy writes
        PrintStream w = new PrintStream(_outputStream.getCurrentStream());
        
        String originalLine;
        try {
            String omcNumber;
            
            while ((originalLine = br.readLine()) != null) {
                
                // The original ExternalID value is discarded; the id taken from the file name
                // replaces it.
                if (originalLine.indexOf(_externalIdPattern) >= 0) {
                    // found TOP portion of file - replace it with the prefixed CBSC id
                    w.println("ExternalID = " + 
                            _cbscPrefix + _filenameCBSC + ",");
                    
                } else if (originalLine.indexOf(_omcNumberPattern) >= 0) {

                    // found bottom portion
                    // lets grab the old value and replace it
                    omcNumber = (String) BaseShiftProcessor.getAttributeMapFromPattern(
                        _omcNumberPattern + " = (\\d+).+", originalLine, new String[] {"omcNumber"}).
                        get("omcNumber");
                    if (omcNumber != null) {
                        // write it in the appropriate location
                        w.println("OmcNumber = " + 
                                _omcPrefix + omcNumber + ",");
                    } else {
                        w.println("OmcNumber = ##NOT_FOUND##");
                    }
                } else {
                    // normal line - write as is to output
                    w.println(originalLine);
                }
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
            // The output is closed even when reading fails, so each prepare/process pair writes
            // exactly one file.
            closeOutputStream();
        }
        _logger.info("process() - file processed line count: ");
    }

    @Override
    public String toString() {
        return "NECFShiftProcessor - does nothing except read the file";
    }  
    
    @Override
    public String getAttributeBaseName() {
        return "moto.cdma.CDF.";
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
        _logger.debug("    filename-msc: " + _filenameMSC);
        _logger.debug("    filename-omc: " + _filenameOMC);
        _logger.debug("   filename-cbsc: " + _filenameCBSC);
        _logger.debug(" filename-tstamp: " + _filenameTSTAMP);
        
        if (outputDir == null || outputDir.length() == 0) {
            outputDir = ".";
        }
        File outputDirF = new File(outputDir);
        // The output directory must already exist, as for the AEMS processor.
        if (outputDirF.exists() && outputDirF.isDirectory()) {

            String outputFilename = 
                outputDirF.getPath() + File.separator + 
                _mscPrefix + _filenameMSC + "." +
                _omcPrefix + _filenameOMC + "." +
                _cbscPrefix + _filenameCBSC + "." +
                translateDateString(_filenameTSTAMP, BaseShiftProcessor.FILE_DATE_FORMAT) + ".CDF.gz";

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
        // Close errors are only logged; process() has already closed the stream when it succeeds.
        if (_outputStream != null) {
            try {
                _outputStream.close();
            } catch (JLoaderException e) {
                _logger.warn(e.getMessage());
            }
        }
    }

}
