package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class CounterFileModelFactory extends BaseModelFactory {

	private static Logger _logger = Logger.getLogger(CounterFileModelFactory.class);
    private String _counterGroupConfigDir;
    private boolean _ignoreCase;
    
    
	/**
	 * Must run before initCounterGroup: it requires the counter-group-config-dir property to name
	 * a readable directory, and fails otherwise.
	 */
	public void configure(ProcessorConfiguration config)
	throws JLoaderException
	{
		 String propName = "counter-group-config-dir";
	    _counterGroupConfigDir = config.getProperty(propName);
	    if (_counterGroupConfigDir == null || _counterGroupConfigDir.length() == 0)
	       throw new JLoaderException("No " + propName + " property for class " + this.getClass().getName());
	    
	    File configDirFile = new File(_counterGroupConfigDir);
	    if (!configDirFile.exists() || !configDirFile.isDirectory() || !configDirFile.canRead())
	       throw new JLoaderException("Cannot access counter group config directory: " + _counterGroupConfigDir);
	    
	    /* by default - i.e. if there's no ignore-case property specified - we don't ignore the case */
	    String s = config.getProperty("ignore-case");
	    // Any non-empty ignore-case value, even "false", turns case folding on; leaving the
	    // property out keeps names as written.
	    if ((s != null) && (s.length() > 0))
	    	_ignoreCase = true; 
	}
	
	/*
	 * Reads the counter names of the current counter group from the file
	 * named after the group in the counter group config directory.
	 */
	public void initCounterGroup()
	      throws JLoaderException
	{
	   // Relies on state shared with the base factory, so the order must be createCounterGroup,
	   // then initCounterGroup, then createCounterData.
	   if (_currentCounterGroup == null)
	      throw new JLoaderException("Called initCounterGroup before createCounterGroup!");
	   if (_currentCounterData != null)
	      throw new JLoaderException("Cannot call initCounterGroup after createCounterData!");
	   String counterGroupName = _currentCounterGroup.getCounterGroupName();
	   if (counterGroupName == null || counterGroupName.length() == 0)
	      throw new JLoaderException("Cannot initialize a counter group with no name");

	   // The group name is used directly as the file name inside the config directory.
	   String cgPath = _counterGroupConfigDir + File.separator + counterGroupName;
	   _logger.info("Reading counter group configuration file: " + cgPath);
	   int numAdded = 0;
	   BufferedReader fin = null;

	   try
	   {
	      fin = new BufferedReader(new FileReader(cgPath));
	      numAdded = this.read(fin);
	      if (_logger.isDebugEnabled())
	         _logger.debug("Added " + numAdded + " counters from " + cgPath);
	   }
	   catch (IOException e)
	   {
	      // Catches a missing file as well as any read error raised inside read.
	      throw new JLoaderException("Unable to open counter group config file for reading: " + cgPath, e);
	   }
	   finally
	   {
		   // A failure while closing is swallowed so it does not replace the outcome of the read.
		   try
		   {
			   if (fin != null)
				   fin.close();
		   }
		   catch (IOException e)
		   {
			   // ignore
		   }
	   }
	}

    /**
     * Fills the current group from one counter name per line, in file order, and returns the
     * count, which includes TSTAMP.
     */
    public int read(BufferedReader fin)
    throws IOException
    {
    	int numAdded = 0;
    	Set nameSet = new HashSet();
    	
    	/* always add TSTAMP counter attribute */
    	_currentCounterGroup.addCounterInfo("TSTAMP", numAdded++);

    	String line;
    	while ((line = fin.readLine()) != null)
    	{
    		if (line.length() > 0)
    		{
    			// Upper-casing happens before the duplicate check, so "abc" and "ABC" count as the
    			// same name; lines are not trimmed, so " A" and "A" stay distinct.
    			if (_ignoreCase)
    				line = line.toUpperCase();

    			if (!nameSet.contains(line))
    			{
    				_currentCounterGroup.addCounterInfo(line, numAdded++);
    				nameSet.add(line);
    			}
    			else
    				_logger.warn("Duplicate counter name in group "
    	           + _currentCounterGroup.getCounterGroupName() + ": " + line);
    		}
    	}
    	
    	return numAdded;
    }
}
