package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//======================================================================
/**
 * CounterGroupData represents a set of counter data values for a single
 * unique combination of KPI identifiers.
 *
 */

public class CounterGroupData
  implements ICounterGroupData
{
  /**
   * The counter group.
   */
  private ICounterGroup _counterGroup;

  /**
   * The counter data collection.  Counter data is indexed by an ICounterDataKey
   * object.
   */
  private Map _counterDataMap = new HashMap();

  /**
   * The timestamp of the counter data.
   */
  private Date _tstamp;

  /**
   * The granularity period of the counter data.
   */
  private int _granularityPeriod = 0;

  //======================================================================
  /**
   * Constructor.
   *
   * @param counterGroup This object is typically shared across all collections of counter
   * data belonging to the same counter group.
   */
  public CounterGroupData(ICounterGroup counterGroup)
  {
    _counterGroup = counterGroup;
  }

  //======================================================================
  /**
   * Get the counter group object that is used to interpret the counter data.
   *
   * @return ICounterGroup
   */
  public ICounterGroup getCounterGroup()
  {
    return _counterGroup;
  }

  //======================================================================
  /**
   * Get a data value describing an instantiation of the counter data itself.  This may be
   * a single raw numeric value or a more complex data value.
   *
   * @param key the data object key
   * @return ICounterData
   * @see #putCounterData
   */
  public ICounterData getCounterData(ICounterDataKey key)
  {
    // Returns null both when the key is absent and when it was stored with a null value; use
    // containsCounterData to tell the two apart.
    return (ICounterData) _counterDataMap.get(key);
  }

  //======================================================================
  /**
   * Add a new counter value to the collection.
   *
   * @param key The data object key.  Should be immutable and support equals and hashCode.
   * @param counterData The data object describing a collection of KPI values.
   * @see #getCounterData
   */
  public void putCounterData(ICounterDataKey key, ICounterData counterData)
  {
    // An existing entry under an equal key is replaced, so the last value put for a key wins.
    _counterDataMap.put(key, counterData);
  }

  //======================================================================
  /**
   * Determine if this group contains the named counter object.
   *
   * @param key the data object key
   * @return true if the list contains a counter object with the specified name
   */
  public boolean containsCounterData(ICounterDataKey key)
  {
    return _counterDataMap.containsKey(key);
  }

  //======================================================================
  /**
   * Get an iterator over the data objects.
   *
   * @return Iterator iterator yielding ICounterData objects.
   */
  public Iterator getCounterDataIterator()
  {
    // The iterator is backed by the live map, so putting data while it is in use makes it fail on
    // the next step; the order of values follows the HashMap, not insertion.
    return _counterDataMap.values().iterator();
  }

  //======================================================================
  /**
   * Add all of the data entries in the data parameter to this data object.
   *
   * @param data The data to be added.
   */
  public void addAll(ICounterGroupData data)
  {
    // Merging a group into itself would add nothing, so it returns at once.
    if (data == this)
     return;

    // Same class: copy the map directly and keep the original keys.
    if (data instanceof CounterGroupData)
    {
      _counterDataMap.putAll(((CounterGroupData)data)._counterDataMap);
    }
    else
    {
      // slow default
      Iterator it = data.getCounterDataIterator();
      while(it.hasNext())
      {
        ICounterData counterData = (ICounterData) it.next();
        // Other implementations only expose values, so each entry is re-keyed by its own getKey();
        // two values with equal keys collapse into one, the later winning.
        _counterDataMap.put(counterData.getKey(), counterData);
      }
    }
  }

  public void setTstamp(Date date)
  {
    _tstamp = date;
  }

  public Date getTstamp()
  {
    return _tstamp;
  }

  //======================================================================
  /**
   * Set the granularity period for this counter set.
   * This is the length of time over which counter values
   * have been collected.
   *
   * @param granularityPeriod  int [Optional]
   * @see #getGranularityPeriod
   */
  public void setGranularityPeriod (int granularityPeriod)
  {
    // Starts at 0 when never set.
    _granularityPeriod = granularityPeriod;
  }

  //======================================================================
  /**
   * Get the granularity period for this counter set.
   * This is the length of time over which counter values
   * have been collected.
   *
   * @return int the granularity period for this counter set
   * @see #setGranularityPeriod
   */
  public int getGranularityPeriod ()
  {
    return _granularityPeriod;
  }

}
