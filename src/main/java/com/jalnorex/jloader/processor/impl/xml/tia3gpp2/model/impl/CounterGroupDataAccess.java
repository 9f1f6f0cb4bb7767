package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupData;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

//======================================================================
/**
 * CounterGroupDataAccess is a wrapper for an ICounterGroupData object
 * such that counter Index values are visible in a sequential sequence.
 * The collection of counters present are only those counters that
 * are represented by the parameterized set of CounterInfo objects.
 *
 */
public class CounterGroupDataAccess
  implements ICounterGroupData
{
  /**
   * the data object reference
   */
  private ICounterGroupData _counterGroupData;

  /**
   * The list of wrapped CounterDataAccess objects.  These are built as
   * wrappers for the underlying ICounterData objects.
   */
  private List _wrapped;

  /**
   * The counter group used as the basis for building the CounterDataAccess
   * wrappers.
   */
  private ICounterGroup _counterGroup;

  //======================================================================
  /**
   * Constructor.
   *
   * @param counterGroupData The counter group data to be accessed
   * @param names a list of counter names indicating the subset of the parameterized
   * ICounterGroupData that should be accessed.  This list may be empty.
   */
  public CounterGroupDataAccess(ICounterGroupData counterGroupData, List names)
  {
    _counterGroupData = counterGroupData;

    // The wrapper gets its own counter group copied from the delegate's, so adding the subset's
    // CounterInfo entries leaves the shared original unchanged.
    ICounterGroup counterGroupOld = _counterGroupData.getCounterGroup();

    _counterGroup = new CounterGroup(counterGroupOld.getElement());
    _counterGroup.setCounterGroupName(counterGroupOld.getCounterGroupName());
    _counterGroup.setVersionName(counterGroupOld.getVersionName());



    // Build a new Counter group using the subset information.
    for (int i = 0;
         i < names.size();
         i++)
    {
      String name = (String)names.get(i);

      // Position i in the names list maps to the delegate's index for that name. For example,
      // names ["b","a"] against delegate indexes a=0, b=1 give wrapper index 0 -> 1 and 1 -> 0.
      int index = counterGroupOld.getCounterIndex(name);

      // The index is stored as returned, so a name unknown to the delegate carries whatever value
      // getCounterIndex gives for it.
      CounterInfo info = new CounterInfo(name, index);

      _counterGroup.addCounterInfo(info);
    }
  }

  //======================================================================
  /**
   * Add all of the data entries in the data parameter to this data object.
   *
   * @param data The data to be wrapped and added to the delegate data object.
   */
  public void addAll(ICounterGroupData data)
  {
    // The cached wrappers are dropped so the next iterator call rebuilds them with the newly added
    // data.
    _counterGroupData.addAll(data);

    _wrapped = null;
  }

  //======================================================================
  /**
   * Determine if the collection contains the named counter data.
   *
   * @param key the name of the ICounterData object.
   * @return true if the group contains the named ICounterData object.
   */
  public boolean containsCounterData(ICounterDataKey key)
  {
    return _counterGroupData.containsCounterData(key);
  }

  //======================================================================
  /**
   * Given a key, get the data values.  This creates a wrapper object
   * that re-maps the internal index access system to the system implied by
   * this object's counter group's CounterInfoList.  If unable to find
   * the named data object, return null.
   *
   * @param key a name for the data.  This is
   *  just the external tag, not other information (version, group name).
   * @return ICounterData
   * @pre key is not null
   */
  public ICounterData getCounterData(ICounterDataKey key)
  {
    ICounterData data = null;

    // Get the counter data.
    ICounterData counterData = _counterGroupData.getCounterData(key);

    // if counter data was found, wrap it.
    if (counterData != null)
    {
      // create a data wrapper that allows access to underlying data
      // through swizzled indexes.
      data = new CounterDataAccess(counterData, this);
    }

    return data;
  }

  //======================================================================
  /**
   * Get an iterator over all counter data sets.
   * This iterator yields CounterDataAccess objects wrapping the
   * data objects of the underlying object.  These wrappers are created
   * and saved the first time the iterator is invoked.
   *
   * @return an iterator yielding ICounterData objects
   */
  public Iterator getCounterDataIterator()
  {
    // Build the wrapper first time this method is invoked.
    if (_wrapped == null)
    {
      // Built once and cached; addAll and putCounterData clear the cache, so added data appears
      // on the next call.
      _wrapped = new ArrayList();

      Iterator it = _counterGroupData.getCounterDataIterator();

      // create a data wrapper that allows access to underlying data
      // through swizzled indexes.
      while(it.hasNext())
      {
        _wrapped.add(new CounterDataAccess((ICounterData)it.next(), this));
      }
    }

    return _wrapped.iterator();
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
   * Add a new counter value to the collection.
   *
   * @param key the key of the ICounterData object.
   * @param counterData the counters associated with the forementioned key.
   * @pre key != null
   * @pre counterData != null
   */
  public void putCounterData(ICounterDataKey key, ICounterData counterData)
  {
    // The cached wrappers are dropped, as in addAll, so the next iterator call includes this entry.
    _counterGroupData.putCounterData(key, counterData);

    _wrapped = null;
  }

  //======================================================================
  /**
   * Re-map the counter group data index parameter to the index
   * used by the underlying counter group data object.
   *
   * @param index index within this object's counter info list
   * @return int underlying index that can be used with the original data object, or -1.
   */
  public int swizzle(int index)
  {
    int swizzled = -1;

    List list = _counterGroup.getCounterInfoList();

    // An index at or past the end of the subset gives -1, and a negative index makes list.get
    // throw.
    if (index < list.size())
    {
      CounterInfo info = (CounterInfo)list.get(index);

      if (info != null)
        swizzled = info.getIndex();
    }

    return swizzled;
  }

  public void setTstamp(Date date)
  {
    _counterGroupData.setTstamp(date);
  }

  public Date getTstamp()
  {
    return _counterGroupData.getTstamp();
  }

  public void setGranularityPeriod(int granularityPeriod)
  {
    _counterGroupData.setGranularityPeriod(granularityPeriod);
  }

  public int getGranularityPeriod()
  {
    return _counterGroupData.getGranularityPeriod();
  }

}
