/*
 * Identifies a counter group by its version name and group name together, for use as a map or set
 * key.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

/**
 * Unique id consisting of the version name and counter group name
 */
public class CounterGroupId
{
  private String _versionName;
  private String _counterGroupName;

  public CounterGroupId(String versionName, String groupName)
  {
    _versionName = versionName;
    _counterGroupName = groupName;
  }

  public int hashCode()
  {
    // Both fields feed hashCode and equals, so ids that are equal by value hash alike; the same
    // group name under two versions gives two different ids.
    return _versionName.hashCode() + (_counterGroupName.hashCode() * 37);
  }

  public boolean equals(Object obj)
  {
    if (obj == null)
    {
      return false;
    }
    else if (obj == this)
    {
      return true;
    }
    else if (!(obj instanceof CounterGroupId))
    {
      return false;
    }
    CounterGroupId oid = (CounterGroupId)obj;
    return (_counterGroupName.equals(oid._counterGroupName) && _versionName.equals(oid._versionName));
  }

  public String getVersionName()
  {
    return _versionName;
  }

  public String getCounterGroupName()
  {
    return _counterGroupName;
  }
}
