package com.jalnorex.jloader.processor.impl.fileshift.moto.cdma;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.api.BaseStreamProcessor;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * base class for shifting of file data; some common methods are grouped
 * here to make development and maintainence easier
 * 
 */
public abstract class BaseShiftProcessor extends BaseStreamProcessor {

    /**
     * Class comment: the SimpleDateFormat constants are shared static instances and are not
     * thread-safe, so processors using them concurrently can corrupt parses.
     */
    private static final Logger _logger = Logger.getLogger(BaseShiftProcessor.class);

    public static final char PIPE_SEPARATOR = '|';
    public static final SimpleDateFormat FILE_DATE_FORMAT = 
        new SimpleDateFormat("yyyyMMddHHmm");
    public static final SimpleDateFormat ISO_DATE_FORMAT = 
        new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static final SimpleDateFormat RECORD_DATE_FORMAT = 
        new SimpleDateFormat("MM/dd/yyyy");

    //all the date-shift info for each resource en-route
    protected int _recordField = 0;
    /**
     * All field positions are 1-based. A value of 0 means not configured and never matches a
     * field.
     */
    protected int _dateField = 0;
    protected int _startTimeField = 0;
    protected int _endTimeField = 0;
    protected Date _epoch;
    protected int _outputDateShift;
    protected Date _outputFixedDate;
    protected Date _outputDateBase;
    
    /* 
     * use this to cache date strings - it can vastly impact performance
     * since many records may contain the same exact date-string e.g. AEMS
     * files where the hour remains contant for an entire file and only the
     * period differs then it is obvious that we waist a lot of time with the
     * lots of SimpleDateFormat parsing
     */ 
    Map _dateShiftCache = new HashMap();
    
    
    /** 
     * reads the field positions configured under the attribute base name
     */
    protected void getFieldAttributes(Properties props) throws JLoaderException {
        // Keys are looked up as the base name plus the attribute, for example
        // "moto.cdma.AEMS.date_field". A non-numeric value throws NumberFormatException.
        String base = getAttributeBaseName();
        
        String attribute = "record_field";
        String v = (String) props.get(base + attribute);
        if (v != null && v.length() > 0) {
            //this is actually NOT used - but may come in handy for the future
            _recordField  = Integer.parseInt(v);
        }
        
        // get the required date field information..
        attribute = "date_field";
        v = (String) props.get(base + attribute);
        if (v != null && v.length() > 0) {
            _dateField  = Integer.parseInt(v);
        }
        
        attribute = "start_time_field";
        v = (String) props.get(base + attribute);
        if (v != null && v.length() > 0) {
            _startTimeField  = Integer.parseInt(v);
        }
        
        attribute = "end_time_field";
        v = (String) props.get(base + attribute);
        if (v != null && v.length() > 0) {
            _endTimeField  = Integer.parseInt(v);
        }
    }
    
   
    /*
     * reads the command line settings and the configured properties file
     */
    protected Properties readProperties() throws JLoaderException {
        // processCLI() must run first so that the date-shift fields are set whether or not a
        // properties file exists.
        this.processCLI();
        Properties props = new Properties();
        // we know that this attribute is properties_file - this is a convention
        // that must be followed
        String filename = processorConfiguration.getProperty("properties_file");
        if (filename != null && filename.length() > 0) {
            try {
                FileInputStream in = new FileInputStream(filename);
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // we continue with empty map here
                _logger.warn("Problem reading properties file '" + filename + "' " + e.getMessage());
            }
        } else {
            _logger.warn("No properties_file attribute defined. Skipping read.");
        }
        return props;
    }
    
    
    /**
     * reads the date-shift settings from the command line switches
     */
    protected void processCLI() throws JLoaderException {
        _epoch = getDateProperty("epoch");
        _outputDateShift = getIntProperty("output.date.shift");
        _outputDateBase = getDateProperty("output.date.base");
        _outputFixedDate = getDateProperty("output.fixed.date");
    }

    /**
     * 
     * @param name
     * @return the int value of the switch, 0 if not set
     */
    private int getIntProperty(String name) {
        // An unset or empty switch yields 0, which means no extra shift.
        int val = 0;
        String s = getCLIProperty(name);
        if (s != null && s.length() > 0) {
            val = Integer.parseInt(s);
        }
        return val;
    }
    
    
    /**
     * 
     * @param name
     * @return the date value of the switch, null if not set
     */
    private Date getDateProperty(String name) throws JLoaderException {
        Date d = null;
        String s = getCLIProperty(name);
        if (s != null) {
            try {
                // a simple test for now - may need more specific pattern matching in the future
                if (s.indexOf('-') >= 0) { 
                    d = ISO_DATE_FORMAT.parse(s);
                } else {
                    d = FILE_DATE_FORMAT.parse(s);               
                }
            } catch (ParseException e) {
                String msg = "Unrecognized date format: " + s + " for attribute " + name +
                    ". Should use " + FILE_DATE_FORMAT.toPattern();
                _logger.error(msg);
                throw new JLoaderException(msg, e);
            }            
        }
        return d;
    }
    
    
    /** 
     * {@inheritDoc}
     */
    public abstract String getAttributeBaseName();
    
    
    /** 
     * {@inheritDoc}
     */
    public int complete() throws JLoaderException {
        
        // ready to return
        if (_logger.isDebugEnabled()) {
            _logger.debug("complete processing of entry " + entryName);
        }
        return 0;
    } 

        
    /**
     * translate the date-string to the new pre-defined difference by subtracting
     * from the epoch point in time and by adding to the base to shift 
     * 
     * @param original
     * @param dfmt
     * @return
     */
    public String translateDateString(String original, SimpleDateFormat dfmt) {   
        // The cache key ignores dfmt, so the same string translated with two formats returns the
        // first result.
        String translated = (String) _dateShiftCache.get(original);
        if (translated != null) {
            return translated;
        }

        // A fixed output date overrides all shifting; every input maps to the same formatted
        // value.
        if (_outputFixedDate != null) {
            translated = dfmt.format(_outputFixedDate);
            _dateShiftCache.put(original, translated);
        } else {
            long oval, dval;
            try {
                oval = dfmt.parse(original).getTime();
                // Inputs before the epoch are clamped to a difference of 0, so they all map to the
                // base date plus the shift.
                dval = oval - _epoch.getTime();
                if (dval < 0) {
                    dval = 0;
                }
                // split the difference into whole days and the remaining milliseconds
                long days = dval/86400000;
                long remainingMSecs = dval % 86400000;
                
                // The shift switch is added as seconds. _epoch and _outputDateBase must be set
                // unless a fixed date is used.
                translated = 
                    dfmt.format(new Date(_outputDateBase.getTime() + days*86400000 + _outputDateShift * 1000L + remainingMSecs));
                
                _dateShiftCache.put(original, translated);
            } catch (ParseException e) {
                _logger.warn("Date format '" + dfmt.toPattern() + "' does not match date: '" + original + "'");
                // Bad dates are not cached, so each occurrence is parsed and logged again.
                translated  = "##BAD_DATE_FORMAT##";
            }
        }
        return translated;
    }
    
    
    /**
     * i.e. PATTERN = "(\\w+)\\.(\\d+)\\.(\\d{12})\\.(\\w+)\\.tar";
     * and keys = {"ne_name", "omc_id", "tstamp", "file_type"};
     * and so the string: pcs2000e.00400.200906100915.CDLpm.tar
     * would match and corresponding key/value pairs would be returned
     * 
     * @param original
     * @return map
     */
    public static Map getAttributeMapFromPattern(
            String PATTERN, String original, String keys[]) {
        Map result = new HashMap();
        // The pattern must match the whole string, because matches() is used rather than find().
        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcher = pattern.matcher(original);
        
        // we return a map of name/value pairs based on the order that java
        // processes the group-entries defined in the parenthesis of the pattern
        String name, value;
        if (matcher.matches()) {
            int count = matcher.groupCount();
            // Groups beyond keys.length are dropped, and an empty key skips its group. No match
            // gives an empty map, never null.
            for (int i = 1; i <= count; i++) {
                if (i <= keys.length) {
                    name = keys[i-1];
                    value = matcher.group(i);
                    if (name.length() > 0) {
                        result.put(name, value);
                    }
                }
            }
        }
        return result;
    }
}
