package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl.CounterInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contains a list of the counters and tables for this specific counter group.
 * This does not include the columns mapping.
 */
public class CounterGroupMapping
{
  private String _counterGroupName;
  /**
   * Taken from the first row that creates the group; rows after it do not change it.
   */
  private String _dnRewriteFunc;
  private List _tables = new ArrayList();
  private List _counters = new ArrayList();

  public CounterGroupMapping(String groupName, String dnRewriteFunc)
  {
    _counterGroupName = groupName;
    _dnRewriteFunc = dnRewriteFunc;
  }

  public void addTable(CounterGroupTable sqlTable)
  {
    _tables.add(sqlTable);
  }

  public CounterGroupTable getTable(String tableName)
  {
    // A null table name matches nothing rather than throwing.
    if (tableName == null) return null;
    for(Iterator iter = getTableIterator(); iter.hasNext(); )
    {
      CounterGroupTable tab = (CounterGroupTable)iter.next();
      // The first table with that name wins, and the match is case-sensitive.
      if(tableName.equals(tab.getTableName()))
      {
        return tab;
      }
    }
    return null;
  }


  public Iterator getTableIterator()
  {
    return _tables.iterator();
  }

  public String getCounterGroupName()
  {
    return _counterGroupName;
  }

  public String getDNRewriteFunc()
  {
    return _dnRewriteFunc;
  }

  /**
   * Gets a list of all CounterInfo's in this group, whether they are mapped in a table or not.
   * So this could be a superset of counters the list of columns in tables.
   * @return
   */
  public List getCounters()
  {
    // Returns the live list, so changes the caller makes show up in this mapping.
    return _counters;
  }

  public void addCounterInfo(CounterInfo counterInfo)
  {
    _counters.add(counterInfo);
  }

}
