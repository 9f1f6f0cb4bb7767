/*
 * Bundles the results of one parsed input: the counter group data map, the counter group list, the
 * root element name and a timestamp. The constructor stores the given references as they are, and
 * the getters return them without copying.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataPacket;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class CounterDataPacket implements ICounterDataPacket
{
   String _rootElementName;
   Map _counterGroupDataMap;
   List _counterGroupList;
   Date _tstamp;
   
   public CounterDataPacket(Map counterGroupDataMap, List counterGroupList, String rootElementName, Date tstamp)
   {
      _counterGroupDataMap = counterGroupDataMap;
      _counterGroupList = counterGroupList;
      _rootElementName = rootElementName;
      _tstamp = tstamp;
   }

   public List getCounterGroupList()
   {
      return _counterGroupList;
   }
   
   public Map getCounterGroupDataMap()
   {
      return _counterGroupDataMap;
   }
   
   public String getRootElementName()
   {
      return _rootElementName;
   }
   
   public Date getTstamp()
   {
      return _tstamp;
   }
}
