package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupKey;

//======================================================================
/**
 * CounterGroupKey is a unique identifier for a KPI collection group.
 * CounterGroupKey is made unique via a combination of version name and
 * counter group name.
 */

public class CounterGroupKey
  implements ICounterGroupKey
{

  private String _versionName;

  private String _counterGroupName;

  //======================================================================
  /**
   * Constructor.
   *
   * @param versionName the version name
   * @param counterGroupName the counter group name
   */
  public CounterGroupKey(String versionName, String counterGroupName)
  {
    _versionName = versionName;

    _counterGroupName = counterGroupName;
  }

  //======================================================================
  /**
   * Overrides equals(Object)
   */
  public boolean equals(Object that)
  {
    // Both names must be non-null, or equals throws NullPointerException.
    return ! (that instanceof CounterGroupKey) ? false :
        this._versionName.equals(((CounterGroupKey)that)._versionName) &&
        this._counterGroupName.equals(((CounterGroupKey)that)._counterGroupName);

  }
  //======================================================================
  /**
   * Overrides hashCode()
   */
  public int hashCode()
  {
    // Derived from the same two fields as equals, so equal keys hash the same; a null name throws
    // here.
    return _versionName.hashCode() + 37 * _counterGroupName.hashCode();
  }

}
