/*
 * Wraps another ICounterData and translates every positional counter offset through the swizzle
 * method of a CounterGroupDataAccess before handing it to the wrapped object. Name-based lookups,
 * attribute scope calls, key, distinguished name and clobber flag pass straight through without
 * translation. Readers and writers treat a negative swizzle result differently: the typed getters
 * forward it unchecked, getValue and isNull turn it into null, and the setters reject it with an
 * IllegalArgumentException.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

import java.util.Date;
import java.util.Map;

public class CounterDataAccess implements ICounterData
{
   /**
    * Wrapped counter data that receives every call; it owns the stored values, and this wrapper
    * holds none of its own.
    */
   private ICounterData _counterData;
   /**
    * Source of the swizzle mapping from the offset a caller uses to a position in the wrapped
    * object's counter array.
    */
   private CounterGroupDataAccess _counterGroupDataAccess;
   
   public CounterDataAccess(ICounterData counterData, CounterGroupDataAccess counterGroupDataAccess)
   {
      _counterData = counterData;
      _counterGroupDataAccess = counterGroupDataAccess;
   }
   
   public ICounterGroup getCounterGroup()
   {
      return _counterData.getCounterGroup();
   }

   public Date getDateValue(int counterOffset)
   {
      // The translated index is forwarded without a check, so a negative result of swizzle is left
      // to the wrapped object's own range handling, which may return null or throw.
      return _counterData.getDateValue(_counterGroupDataAccess.swizzle(counterOffset));
   }

   public IDistinguishedName getDistinguishedName()
   {
      return _counterData.getDistinguishedName();
   }

   public double getDoubleValue(int counterOffset)
   {
      return _counterData.getDoubleValue(_counterGroupDataAccess.swizzle(counterOffset));
   }

   public float getFloatValue(int counterOffset)
   {
      return _counterData.getFloatValue(_counterGroupDataAccess.swizzle(counterOffset));
   }
   
   public int getIntValue(int counterOffset)
   {
      return _counterData.getIntValue(_counterGroupDataAccess.swizzle(counterOffset));
   }

   public ICounterDataKey getKey()
   {
      return _counterData.getKey();
   }

   public int getSize()
   {
      // Reports the wrapped object's array size, not how many offsets swizzle can map.
      return _counterData.getSize();
   }

   public String getStringValue(int counterOffset)
   {
      return _counterData.getStringValue(_counterGroupDataAccess.swizzle(counterOffset));
   }

   public Object getValue(int counterOffset)
   {
      Object object = null;
      int index = _counterGroupDataAccess.swizzle(counterOffset);
      // A negative index means the offset is not mapped, and null is returned without calling the
      // wrapped object.
      if (index >= 0)
         object = _counterData.getValue(index);
      return object;
   }

   /**
    * Names are resolved by the wrapped object's counter group, so no offset translation applies
    * here.
    */
   public String getValue(String counterName)
   {
      return _counterData.getValue(counterName);
   }

   public boolean isNull(int counterOffset)
   {
      // Goes through getValue(int) instead of the wrapped isNull, so an unmapped offset counts as
      // null rather than raising an exception.
      return getValue(counterOffset) == null;
   }

   public void setAttribute(int counterOffset, int value)
   {
      int index = _counterGroupDataAccess.swizzle(counterOffset);
      // Unlike the position setters of CounterData, which silently ignore a bad position, an
      // unmapped offset here is reported to the caller.
      if (index < 0) throw new IllegalArgumentException("Index value not mapped:" + counterOffset);
      _counterData.setAttribute(index, value);
   }

   public void setAttribute(int counterOffset, String value)
   {
      int index = _counterGroupDataAccess.swizzle(counterOffset);
      if (index < 0) throw new IllegalArgumentException("Index value not mapped:" + counterOffset);
      _counterData.setAttribute(index, value);      
   }

   public void setAttribute(int counterOffset, float value)
   {
      int index = _counterGroupDataAccess.swizzle(counterOffset);
      if (index < 0) throw new IllegalArgumentException("Index value not mapped:" + counterOffset);
      _counterData.setAttribute(index, value);      
   }

   public void setAttribute(int counterOffset, double value)
   {
      int index = _counterGroupDataAccess.swizzle(counterOffset);
      if (index < 0) throw new IllegalArgumentException("Index value not mapped:" + counterOffset);
      _counterData.setAttribute(index, value);      
   }

   public void setAttribute(int counterOffset, Date value)
   {
      int index = _counterGroupDataAccess.swizzle(counterOffset);
      if (index < 0) throw new IllegalArgumentException("Index value not mapped:" + counterOffset);
      _counterData.setAttribute(index, value);      
   }

   public void setAttribute(int counterOffset, ICounterDataArray value)
   {
      int index = _counterGroupDataAccess.swizzle(counterOffset);
      if (index < 0) throw new IllegalArgumentException("Index value not mapped:" + counterOffset);
      _counterData.setAttribute(index, value);      
   }

   public void setDistinguishedName(IDistinguishedName dn)
   {
      _counterData.setDistinguishedName(dn);
   }

   public void setKey(ICounterDataKey key)
   {
      _counterData.setKey(key);
   }

   public void addAttribute(String varname, String varvalue)
   {
      _counterData.addAttribute(varname, varvalue);
   }

   public void addAttribute(String varname, Date date)
   {
      _counterData.addAttribute(varname, date);
   }

   public String getAttribute(String name)
   {
      return _counterData.getAttribute(name);
   }

   public String getAttribute(String scopeName, String name)
   {
      return _counterData.getAttribute(scopeName, name);
   }

   public String getLocalAttribute(String name)
   {
      return _counterData.getLocalAttribute(name);
   }

   /**
    * The parent comes from the wrapped object, so attribute lookups that climb the hierarchy never
    * pass back through this wrapper.
    */
   public AttributeValues getParent()
   {
      return _counterData.getParent();
   }

   public String getScopeName()
   {
      return _counterData.getScopeName();
   }

   public void addAllAttributes(AttributeValues avh)
   {
      _counterData.addAllAttributes(avh);
   }

   public Map getLocalAttributeMap()
   {
      return _counterData.getLocalAttributeMap();
   }

   public void setClobberFlag()
   {
      _counterData.setClobberFlag();
   }

   public boolean getClobberFlag()
   {
      return _counterData.getClobberFlag();
   }

}
