package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.impl.util.sql.DBConnectionFactory;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupDictionary;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IVersionNameDetector;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMapping;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupMappingDAO;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql.CounterGroupVersion;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

//===================================================================
/**
 * CounterGroupDictionary is used to identify a CounterGroupMapping given a version
 * name and a counter group name.  If there is no counter group name given,
 * it attempts to find a matching name given a set of counter names to match.
 *
 * This class uses a configuration item "ignore-case" to determine Y or N whether
 * to ignore case.  Defaults to N.
 */

public class CounterGroupDictionary
    implements ICounterGroupDictionary
{
  ///////////////////////////////////////////////////////////////////
  // Static Constants and Variables

  private static final Logger _logger = Logger.getLogger(CounterGroupDictionary.class);

  ///////////////////////////////////////////////////////////////////
  // Private Attributes

  /**
   * A map of version names to CounterGroupVersions.
   */
  private HashMap _versionMap = new HashMap();

  /**
   * A class responsible for identifying the counter version name.
   */
  private IVersionNameDetector _versionNameDetector = null;

  /**
   * A boolean indicating whether case should be ignored for purposes
   * of counter name matching.
   */
  private boolean _ignoreCase = false;

  ///////////////////////////////////////////////////////////////////
  // Public Methods
  /**
   * Given a counter group, find the counter group mapping matching the counter group.
   *
   * @param counterGroup
   * @return CounterGroupMapping the matching mapping, or null
   * @throws JLoaderException
   */
  public CounterGroupMapping findCounterGroupMapping(ICounterGroup counterGroup)
      throws JLoaderException
  {
    // Without a counter group name, the mapping is inferred from the counter names.
    CounterGroupMapping retMapping = null;

    CounterGroupVersion counterGroupVersion = getCounterGroupVersion(counterGroup);

    if (counterGroupVersion != null)
    {
      // The detected version name is written back onto the caller's counter group.
      counterGroup.setVersionName(counterGroupVersion.getVersionName());
    }
    else
    {
      // no version, no mapping
      return null;
    }

    String counterGroupName = counterGroup.getCounterGroupName();

    if (counterGroupName != null)
    {
      if (_ignoreCase)
      {
        // Upper-cased to match keys that were loaded in upper case when ignore-case is on.
        counterGroupName = counterGroupName.toUpperCase();
      }

      // return the matching mapping, which could be null.
      return counterGroupVersion.getMappingForCounterGroupName(counterGroupName);
    }

    // This map is keyed by column name; each value maps record type name to CounterGroupMapping.
    // It is used when the group has no name.
    Map recordTypeColumnMap = counterGroupVersion.getRecordColumnMap();

    // set up host of record type candidates that contain all of the parameterized counters.
    Map recordTypeMap = new HashMap();

    // for each counter in the counter group
    for (Iterator counterIt = counterGroup.getIterator();
        retMapping == null && counterIt.hasNext();)
    {
      CounterInfo info = (CounterInfo)counterIt.next();

      // find column name matches
      Map counterMap = (Map)recordTypeColumnMap.get(info.getName());

      // if the column name has no record type match, next!
      if (retMapping != null || counterMap == null)
        continue;

      // A column belonging to only one record type settles the match right away.
      if (counterMap.size() == 1)
      {
        // if column matches a single record type then we've confirmed identified record type
        retMapping = getFirstValue(counterMap);
      }
      else
      {
        // if this is the first encounter with multiple values, fill the record types map
        if (recordTypeMap.isEmpty())
        {
          // The first ambiguous column seeds the candidates; each later ambiguous column
          // intersects them.
          recordTypeMap.putAll(counterMap);
        }
        else
        {
          // drop candidate record types that do not contain this column.
          for (Iterator removalIt = recordTypeMap.keySet().iterator();
               removalIt.hasNext();)
          {
            Object recordTypeName = removalIt.next();

            if (!counterMap.containsKey(recordTypeName))
              removalIt.remove();
          }

          // Stops once only one candidate is left. For example, candidates {A,B,C} followed by a
          // column in {A,C} and then one in {A} leaves A.
          if (recordTypeMap.size() == 1)
          {	// reduced to single record type
            retMapping = getFirstValue(recordTypeMap);
          }
        }
      }
    }

    if (retMapping != null)
    {
      // On success the inferred group name is written back onto the caller's counter group.
      counterGroup.setCounterGroupName(retMapping.getCounterGroupName());
    }
    else if (recordTypeMap.size() > 0)
    {
      StringBuffer buf = new StringBuffer();

      for (Iterator recordTypeIt = recordTypeMap.values().iterator();
           recordTypeIt.hasNext();)
      {
        String recordName = ((CounterGroupMapping)recordTypeIt.next()).getCounterGroupName();
        // Every name gets a leading comma, and substring(1) below strips the first one.
        buf.append("," + recordName);
      }
      _logger.error("Configuration problem. Given column names match multiple record types: {" +
          buf.toString().substring(1) + "}");
    }
    else
    {
      _logger.warn("Configuration problem. No counter group found to match counter list: '" +
          counterGroup.getCounterNames() + "'");
    }

    return retMapping;
  }

  /**
   * Get the CounterGroupVersion object for the version string in the counter group.
   *
   * @param counterGroup
   * @return CounterGroupVersion the group version object.
   * @throws JLoaderException
   */
  public CounterGroupVersion getCounterGroupVersion(ICounterGroup counterGroup)
      throws JLoaderException
  {
    String versionName = getVersionName(counterGroup);

    CounterGroupVersion counterGroupVersion = (CounterGroupVersion) _versionMap.get(versionName);

    Connection cnx = null;

    // Mappings for each version are loaded from the database once and cached; later calls with the
    // same version name reuse them.
    if (counterGroupVersion == null)
    {
      try
      {
        cnx = DBConnectionFactory.getInstance().getSharedConnection();

        CounterGroupMappingDAO dao = new CounterGroupMappingDAO(cnx, _ignoreCase);

        // Load the record and column info
        counterGroupVersion = dao.fetchCounterGroupsForVersion(versionName);

        // The result is cached as returned; a null result is looked up again on every call,
        // because a null get counts as a miss.
        _versionMap.put(versionName, counterGroupVersion);
      }
      catch (JLoaderException e)
      {
        _logger.error("SQL DataHandler: error connecting to database ");

        throw e;
      } finally {

        if (cnx != null)
        {
          // The shared connection is released on both success and failure.
          DBConnectionFactory.getInstance().releaseShared(cnx);
        }
      }
    }
    return counterGroupVersion;
  }


  //===================================================================
  /**
   * Get the version name from the counter group.
   *
   * @param counterGroup
   * @return String the version name.
   */
  private String getVersionName(ICounterGroup counterGroup)
      throws JLoaderException
  {
    return _versionNameDetector.getVersionName(counterGroup);
  }

  /**
   * Initialize this object.
   *
   * @param configuration
   * @throws JLoaderException
   * @implNote the configuration file contains property settings for 'version-detector-class'
   * and 'ignore-case.'
   */
  public void configure(ProcessorConfiguration configuration, String handlerID)
    throws JLoaderException
  {
    configureVersionNameDetector(configuration);

    configureCaseHandling(configuration);
  }

  /**
   * Instantiate the version name detector class.
   */
  private void configureVersionNameDetector(ProcessorConfiguration configuration)
      throws JLoaderException
  {
    final String VERSION_DETECTOR_CLASS = "version-detector-class";

    String className = configuration.getProperty(VERSION_DETECTOR_CLASS);

    // Required: a missing or empty value stops configuration.
    if (className == null || className.length() == 0)
    {
      throw new JLoaderException(
          "Bad configuration: no version-detector-class property for processor for " +
              getClass().getName());
    }
    try
    {
      _logger.info("Loading version-detector-class: " + className);
      // The class needs an accessible no-argument constructor.
      _versionNameDetector = (IVersionNameDetector)Class.forName(className).newInstance();
    }
    catch (ClassNotFoundException e)
    {
      throw new JLoaderException(
          "Cannot find version name detector class: " + className,
          e);
    }
    catch (IllegalAccessException e)
    {
      throw new JLoaderException(
          "Error loading version name detector class: " + className,
          e);
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
      throw new JLoaderException(
              "Error instantiating version name detector class: " + className,
          e);
    }
  }


  public void close()
  {

  }
  ///////////////////////////////////////////////////////////////////
  // Private Methods

  /**
   * Return the first Object value in the map.
   *
   * @param map
   * @return CounterGroupMapping the first value object in the map, or null
   */
  private CounterGroupMapping getFirstValue(Map map)
  {
    // Which value comes first depends on the HashMap iteration order, so this is meaningful only
    // when the map holds one entry.
    return (map == null || map.size() == 0) ? null : (CounterGroupMapping)map.values().iterator().next();
  }

  private void configureCaseHandling(ProcessorConfiguration configuration)
  {
    final String IGNORE_CASE = "ignore-case";

    String ignoreCaseVal = configuration.getProperty(IGNORE_CASE);

    if (ignoreCaseVal != null && ignoreCaseVal.length() > 0)
    {
      // Only "Y" in either case turns it on; any other value leaves the default false.
      if ("Y".equalsIgnoreCase(ignoreCaseVal))
        _ignoreCase = true;
    }
  }
  // ignoreCase getter
  public boolean isIgnoreCase() { return _ignoreCase; }

  public void addVendorAttributes(ICounterGroup counterGroup, IDataHandlerEnv dataHandlerContext)
      throws JLoaderException
  {
    _versionNameDetector.addVendorAttributes(counterGroup, dataHandlerContext);
  }
}
