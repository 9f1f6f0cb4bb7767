package com.jalnorex.jloader.processor.core.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Represents a processor configuration: its name, class, config file,
 * input patterns and properties.
 */
public class ProcessorConfiguration
{
	/**
	 * Shared by all instances and used to log each pattern comparison at debug level.
	 */
	private static Logger logger =
	    Logger.getLogger(ProcessorConfiguration.class);

	private String           name = null;
	private List             patternList;
	private String           className;
	private String           configFile;
	private Map              attributeMap = null;
	private Properties       properties = null;
	private DataHandlerConfiguration _dataHandlerConfiguration;

	public ProcessorConfiguration()
	{
	  // The pattern list and properties are created in the chained constructor, so neither is ever
	  // null unless a null list is set.
	  this(null);
	}
	
	public ProcessorConfiguration(String name)
	{
		this.name = name;
		patternList = new ArrayList();
		properties    = new Properties();
	}

	public void setName(String name) { this.name = name; }
	public String getName()          { return name; }

	public String getClassName()             { return className; }
	public void setClassName(String className) { this.className = className; }

	public String getConfigFile()         { return configFile; }
	public void setConfigFile(String configFile) { this.configFile = configFile; }

	public void setProcessorPatternList(List patternList)
	{
	    // The caller's list is stored directly, and a null list makes addProcessorPattern and
	    // matches throw.
	    this.patternList = patternList;
	}

	public void addProcessorPattern(ProcessorPattern pattern)
	{
	    patternList.add(pattern);
	}

	public List getProcessorPatternList()
	{
	  return patternList;
	}

	/**
	 * This stays null until a call to matches succeeds, and it is changed by later successful
	 * matches.
	 */
	public Map getAttributeMap()             { return attributeMap; }
	public void setAttributeMap(Map map)        { this.attributeMap = map; }

	public Properties getProperties() { return properties; }
	public String getProperty(String key) { return properties.getProperty(key);}
	public void addProperty(String key, String value)
	{
		// put lets a null key or value throw, as Hashtable does.
		properties.put(key,value);
	}

	/**
	 * Check to see if the given String matches one of the patterns associated
	 * to this ProcessorConfiguration.
	 * @param inputString String to compare against patterns
	 *
	 * @return true if the inputString matches otherwise false
	 */
	public boolean matches(String inputString)
	{
	    boolean      match          = false;
	    ProcessorPattern procPattern = null;
	    // The loop stops at the first matching pattern, so the order of the list decides which
	    // pattern's attributes are kept.
	    for (Iterator i = patternList.iterator(); i.hasNext() && !match; )
	    {
	        procPattern = (ProcessorPattern)i.next();
	        logger.debug("Comparing entry " + inputString
	                        + " to pattern " + procPattern);
	        match = procPattern.matches(inputString);
	    }

	    // A failed match leaves the attribute map from the last success in place. The map is taken
	    // from the pattern object, so a later match on that pattern replaces it.
	    if (match == true)
	    {
	        // store off information about this match that we can hand to the
	        // processor for its own usage later
	        attributeMap = procPattern.getAttributeMap(); // the matched one only
	                                                      // should be passed
	    }
	    return match;
	}

	public String toString()
	{
	    return "name " + name +
	           " class " + className +
	           " configFile " + configFile +
	           " pattern size " + patternList.size();
	}
	
	public void setDataHandlerConfig(DataHandlerConfiguration dhConfig)
	{
		_dataHandlerConfiguration = dhConfig;
	}
	
	public DataHandlerConfiguration getDataHandlerConfiguration()
	{
		return _dataHandlerConfiguration;
	}
}
