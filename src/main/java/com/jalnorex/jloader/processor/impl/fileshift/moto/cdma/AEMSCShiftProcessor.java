package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import com.jalnorex.common.util.CSVParser;
import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.ProcessorOutputStream;
import com.jalnorex.jloader.processor.impl.output.TarProcessorOutputStream;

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
 * this class shifts the dates and prefixes the OMC/CBSC fields of pipe
 * separated AEMS records and writes them into a tar archive
 * 
 */
public class AEMSCShiftProcessor extends BaseShiftProcessor {

    /**
     * Class comment: the _dateShiftCache in the base class is keyed on the raw string only, so one
     * instance must keep using a single date format for a given input string.
     */
    private static final Logger _logger = Logger.getLogger(AEMSCShiftProcessor.class);
    
    private int _minutes = 0;
    private int _omcrField = 0;
    private int _cbscField = 0;
    private String _cbscPrefix;
    private String _mscPrefix;
    private String _omcPrefix;

    
    /**
     * Reads the field positions and prefixes, then opens the tar archive on first use and starts a
     * new entry for this record. So it must run before process().
     */
    public void prepare(String source, String entry) throws JLoaderException {
        if (_logger.isDebugEnabled()) {
            _logger.debug("prepare() for " + source + ":" + entry);
        }
        // readProperties() also runs processCLI(), so the epoch, shift and base dates are set here
        // before any date is translated.
        Properties props = readProperties();    
        super.getFieldAttributes(props);

        // The record name becomes part of the property key base, for example "moto.cdma.AEMS." +
        // name + ".minutes". So a missing name would leave nothing to look up, and the method
        // fails early.
        String name = (String) processorConfiguration.getAttributeMap().get("record_name");
        if (name == null || name.length() <= 0) {
            throw new JLoaderException("Attribute 'record_name' not found for entry: " + entry);
        }
        if (_logger.isDebugEnabled()) {
            _logger.debug("Processing record_name: " + name);
        }

        // this attribute is the minutes period for which data was aggregated
        String base = getAttributeBaseName() + name + ".";
        String attribute = "minutes";
        String v = (String) props.get(base + attribute);
        if (v != null && v.length() > 0) {
            //this is actually NOT used - but may come in handy for the future
            _minutes  = Integer.parseInt(v);
        }
        if (_logger.isDebugEnabled()) {
            _logger.debug("Processing period: " + _minutes);
        }

        // A field position stays 0 when it is not configured. Fields are counted from 1, so 0
        // never matches and the column is copied unchanged.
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
        
        // A missing prefix becomes the empty string, so later concatenation never prints "null".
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
            
        setupOutputStream(source, entry);
    } 

    
    /**
     * Writes each parsed field back with a pipe between fields and a trailing pipe on every line.
     * Only the configured date, OMC and CBSC columns are changed.
     */
    public void process(Reader reader) throws JLoaderException {
        _logger.info("process() processing entry " + entryName);
        
        // setup to read the file as text
        BufferedReader br = new BufferedReader(reader);
        
        // create a print-stream for easy writes
        PrintStream w = new PrintStream(getProcessorOutputStream().getCurrentStream());
     
        String line;
        try {
            // create a new CSV parser for pipe seperated lines
            CSVParser parser = new CSVParser(PIPE_SEPARATOR);
            Iterator li;
            while ((line = br.readLine()) != null) {
                li = parser.parse(line);
                
                String part;
                // Field positions are 1-based to match the configured date_field, omcr_field and
                // cbsc_field values.
                int i = 1;
                while (li.hasNext()) {
                    if (i > 1) {
                        w.print(PIPE_SEPARATOR); 
                    }
                    part = (String) li.next();
                    // The date column is checked first, so if the date column and a prefix column
                    // share a position, the date translation is applied and the prefix is not.
                    if (i == _dateField) {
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
                // write the final PIPE
                w.println(PIPE_SEPARATOR);
            }
        } catch (IOException e) {
            // Only the message is kept here; the IOException is not attached to the thrown
            // exception.
            throw new JLoaderException("IOException while reading stream");
        }

        _logger.info("process() - file processed line count: ");
    } 

    
    /** 
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "AEMSShiftProcessor - does nothing except read the file";
    } 
 
    
    /** 
     * {@inheritDoc}
     */
    @Override
    public String getAttributeBaseName() {
        return "moto.cdma.AEMS.";
    }
    
    /**
     * opens the archive on first use and starts a new entry for the record
     * 
     * @param source
     * @param entry
     * @throws JLoaderException
     */
    private void setupOutputStream(String source, String entry) throws JLoaderException {
        // The archive is created only once; later entries are appended to the same output stream
        // as new tar entries.
        ProcessorOutputStream out = getProcessorOutputStream();
        if (out == null) {
            String name = getArchiveFilename(source);
            out = new TarProcessorOutputStream(name);
            setProcessorOutputStream(out);
        }
            
        /* examples of BAD entries; Request - Performance Counter Data Format in
         * .bad Files
         * aemssciif_rev00.1_n001_o8411_c1_010113_000254.bad-AEMSC2_E128_1_flush2000
         * 1130153009.dat,133624,0,0,0,N/A
         */

        Map attr = processorConfiguration.getAttributeMap();
        // cbsc must be present in the attribute map; a null here fails at the equals() call below.
        String ne = (String) attr.get("record_name");
        String omc = (String) attr.get("omc_id");
        String cbsc = (String) attr.get("bsc_id");
        String tstamp = (String) attr.get("timestamp");
        
        // we DO NOT prefix the BSCs without numbers
        if (cbsc.equals("00000")) {
            cbsc = cbsc;
        } else {
            cbsc = _cbscPrefix + cbsc;
        }
        // Example entry name: "aems" + ne + ".", then the prefixed OMC id, then the CBSC id with a
        // prefix unless it is "00000", then the shifted timestamp in yyyyMMddHHmm.
        String entryFname = 
            "aems" + ne + "." +
            _omcPrefix + omc + "." +
            cbsc + "." +
            translateDateString(tstamp, BaseShiftProcessor.FILE_DATE_FORMAT);

        out.startNewEntry(entryFname);       
    }
    
    /**
     * builds the output archive name from a source name like
     * 'ne.omc.yyyyMMddHHmm.type.tar'
     * 
     * @param source 
     * @return the output archive filename
     * @throws JLoaderException
     */
    private String getArchiveFilename(String source) throws JLoaderException {
        // Builds the output path from the source name. For "pcs2000e.00400.200906100915.CDLpm.tar"
        // the result is <dir>/<msc>pcs2000e.<omc>00400.<shifted>.CDLpm.tar.gz.
        String filename = "";

        // all of our output files will go into the same directory
        String outputDir = getCLIProperty("output.dir");

        String PATTERN = "(\\w+)\\.(\\d+)\\.(\\d{12})\\.(\\w+)\\.tar";
        String keys[] = {"ne_name", "omc_id", "tstamp", "file_type"};
        // If the source does not match the pattern, the map is empty and every part below is null,
        // so the name would contain "null".
        Map attr = getAttributeMapFromPattern(PATTERN, source, keys);

        String ne = (String) attr.get("ne_name");
        String omc = (String) attr.get("omc_id");
        String tstamp = (String) attr.get("tstamp");
        String ftype = (String) attr.get("file_type");

        if (_logger.isDebugEnabled()) {
            _logger.debug("    filename-ne: " + ne);
            _logger.debug("  filename-cbsc: " + omc);
            _logger.debug("filename-tstamp: " + tstamp);
            _logger.debug("  filename-type: " + ftype);
        }

        // check the output path
        if (outputDir == null || outputDir.length() == 0) {
            outputDir = ".";
        }
        File outputDirF = new File(outputDir);
        // The output directory must already exist; it is never created here.
        if (!(outputDirF.exists() && outputDirF.isDirectory())) {
            throw new JLoaderException("bad output directory: " + outputDirF.getPath());
        }

        // now create the proper output filename
        filename = outputDirF.getPath() + File.separator + 
            _mscPrefix + ne + "." +
            _omcPrefix + omc + "." +
            translateDateString(tstamp, BaseShiftProcessor.FILE_DATE_FORMAT) + "." +
            ftype + ".tar.gz";
        _logger.info("output-filename: " + filename);

        // check for output file existence
        if (new File(filename).exists()) {
            throw new JLoaderException("output-file exists: " + filename);
        }
        
        return filename;
    }    
}
