package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataArray;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one row of counter values, stored by position in the order defined by its counter group.
 * Values may be String, Number, Date, ICounterDataArray or null.
 */
public class CounterData implements ICounterData
{
   public static final String SCOPE_NAME = "CounterData";
   
   private ICounterGroup _counterGroup;
   private ICounterDataKey _key;
   /**
    * Sized once from the counter group at construction; counters added to the group afterwards
    * have no slot here, and the setters silently drop writes to them.
    */
   private Object[] _counters;
   private IDistinguishedName _distinguishedName;
   private boolean _clobberFlag = false;

   /**
    * This constructor creates a new CounterData object, populated with empty
    * values for each counter specified in the given ICounterGroup object.
    * 
    * <P>
    * The given counter group is not permitted to be null; a runtime exception 
    * will be thrown.
    * 
    * @param counterGroup Counter group to associate with this counter data
    * 
    */
   public CounterData(ICounterGroup counterGroup)
   {
      _counterGroup = counterGroup;
      // Throws NullPointerException when counterGroup is null, which is the runtime exception the
      // constructor doc refers to.
      int numCounters = counterGroup.getCounterListSize();
      
      /* if there are no counters, create an array of size 1 */
      if (numCounters == 0)
         numCounters = 1;
      // An empty group still gets one slot, so getSize() returns 1 rather than 0 and position 0 is
      // always addressable.
      _counters = new Object[numCounters];
   }
   
   /**
    * This method returns the ICounterGroup associated with the counters in 
    * this ICounterData object.
    * 
    * @return ICounterGroup object
    * 
    */
   public ICounterGroup getCounterGroup()
   {
      return _counterGroup;
   }

   /**
    * This method returns the counter value at the given position.
    * 
    * @param counterPos Index in counter array (zero-based)
    * 
    * @return Counter value in the form of a Java Object, or null if the value could
    *         not be retrieved. 
    */
   public Object getValue(int counterPos)
   {
      Object value = null;
      // Unlike the typed getters, an out-of-range position returns null here instead of throwing.
      if ((counterPos >= 0) && (counterPos < _counters.length))
         value = _counters[counterPos];
      return value;
   }

   /**
    * This method returns the counter as an int value at the given counter 
    * position.  Use of this method assumes that the counter value is in the 
    * form of either a Number or String.
    * 
    * @param counterPos Index in counter array (zero-based)
    * 
    * @return Integer counter value
    * 
    * @exception IllegalArgumentException The value of counterPos is invalid.
    * 
    */
   public int getIntValue(int counterPos)
   {      
      int value = 0;
      
      if ((counterPos >= 0) && (counterPos < _counters.length))
      {
         Object rawValue = _counters[counterPos];
         // A null slot is neither Number nor String, so it falls through to the
         // IllegalArgumentException below rather than returning 0.
         if (rawValue instanceof Number)
            value = ((Number) rawValue).intValue();
         else if (rawValue instanceof String)
         {
            // An empty string reads as 0; any other non-numeric text makes Integer.parseInt throw
            // NumberFormatException.
            if (((String) rawValue).length() > 0)
               value = Integer.parseInt((String) rawValue);
         }
         else 
            throw new IllegalArgumentException("Unexpected data type for getIntValue:" + rawValue);
      }
      
      else
         throw new IllegalArgumentException("Counter index out of range:" + counterPos + " >= " + _counters.length);
      
      return value;
   }
   
   /**
    * This method returns the counter as a String value at the given counter
    * position.
    * 
    * @param counterPos Index in counter array (zero-based)
    * 
    * @return String counter value or empty string if the value could not be 
    *         retrieved or if the value at the given position is null.
    * 
    * @exception IllegalArgumentException The counter position value is invalid.
    * 
    */
   public String getStringValue(int counterPos)
   {
      String value = "";
      if ((counterPos >= 0) && (counterPos < _counters.length))
      {
         Object rawValue = _counters[counterPos];
         // Null slots and values of other types, such as Date, come back as the empty string
         // rather than null.
         if (rawValue instanceof String)
            value = (String) rawValue;
         else if (rawValue instanceof Number)
            value = ((Number) rawValue).toString();
      }
      else
         throw new IllegalArgumentException("Counter index out of range:" + counterPos + " >= " + _counters.length);

      return value;
   }
   
   /**
    * This method returns the counter as a float value at the given counter
    * position.  Use of this method assumes that the counter value is in the 
    * form of either a Number or String.
    * 
    * @param counterPos Index in counter array (zero-based)
    * 
    * @return Float counter value
    * 
    * @exception IllegalArgumentException The counter position value is invalid.
    * 
    */
   public float getFloatValue(int counterPos)
   {
      float value = 0.0f;
      if ((counterPos >= 0) && (counterPos < _counters.length))
      {
         Object rawValue = _counters[counterPos];
         // Null or non-numeric types return 0.0f; a non-empty unparsable string throws
         // NumberFormatException.
         if (rawValue instanceof String)
         {
            String strValue = (String) rawValue;
            if (strValue.length() > 0)
               value = Float.parseFloat(strValue);
         }
         else if (rawValue instanceof Number)
            value = ((Number) _counters[counterPos]).floatValue();
      }
      else
         throw new IllegalArgumentException("Counter index out of range:" + counterPos + " >= " + _counters.length);

      return value;
   }

   /**
    * This method returns the counter as a double value at the given counter
    * position.  Use of this method assumes that the counter value is in the 
    * form of either a Number or String.
    * 
    * @param counterPos Counter array position (zero-based)
    * 
    * @return Double counter value
    * 
    * @exception IllegalArgumentException The counter position value is invalid.
    * 
    */
   public double getDoubleValue(int counterPos)
   {
      double value = 0;
      if ((counterPos >= 0) && (counterPos < _counters.length))
      {
         Object rawValue = _counters[counterPos];
         // Null slots, empty strings and other types all read as 0.
         if (rawValue != null)
         {
            if (rawValue instanceof String)
            {
               String strValue = (String) rawValue;
               if (strValue.length() > 0)
                  value = Double.parseDouble(strValue);
            }
            else if (rawValue instanceof Number)
               value = ((Number) rawValue).doubleValue();
         }
      }
      else
         throw new IllegalArgumentException("Counter index out of range:" + counterPos + " >= " + _counters.length);

      return value;
   }

   /**
    * This method returns the counter as a Date object at the given counter
    * position.
    * 
    * @param counterPos Index in counter array (zero-based)
    * 
    * @return Date object reference or null if the value is unavailable
    * 
    */
   public Date getDateValue(int counterPos)
   {
      Date date = null;
      
      // Throws ClassCastException if the slot holds anything other than a Date, such as a string
      // set through addAttribute.
      if ((counterPos >= 0) && (counterPos < _counters.length)) 
         date = (Date) _counters[counterPos];
      
      return date;
   }

   /**
    * This method returns the number of counters in this counter data object.
    * 
    * <P>
    * Note that this value is based on the size of the ICounterGroup list; it 
    * does not take into account null counter values.
    * 
    * @return Number of counters
    * 
    */
   public int getSize()
   {
      return _counters.length;
   }
   
   /**
    * This method returns the counter value for the given counter name.  The
    * counter name is translated into a position number using the ICounterGroup 
    * object that is associated with the counter data object.  If the counter 
    * name is not found, this method returns null.  If the counter position is 
    * found, this method basically calls the getStringValue() method.
    * 
    * @param counterName Name of counter to retrieve
    * 
    * @return Counter value as a string, or null if the counter name is invalid.
    * 
    */
   public String getValue(String counterName)
   {
      String value = null;
      // A name that is not a counter in the group returns null, while a known counter with a null
      // value returns "" through getStringValue.
      int counterPos = _counterGroup.getCounterIndex(counterName);
      if (counterPos >= 0)
         value = getStringValue(counterPos);
      return value;
   }   
   
   /**
    * This method returns true if the counter at the given position is null, 
    * false otherwise.
    * 
    * @param counterPos Index in counter array (zero-based)
    * 
    * @return True if counter value is null, false otherwise 
    * 
    * @exception IllegalArgumentException The counter position value is invalid.
    * 
    */
   public boolean isNull(int counterPos)
   {
      boolean isNull = true;
      if ((counterPos >= 0) && (counterPos < _counters.length))
         isNull = _counters[counterPos] == null; 
      else
         throw new IllegalArgumentException("Counter index out of range:" + counterPos + " >= " + _counters.length); 
      return isNull;
   }

   /**
    * This method returns the scope name for this object: CounterData.
    * 
    * @return Scope name
    * 
    */
   public String getScopeName()
   {
      return SCOPE_NAME;
   }

   /**
    * This method does exactly the same thing as getValue.
    * 
    * @param name Attribute name
    * 
    * @return Attribute value or null if the value is not found
    * 
    */
   public String getLocalAttribute(String name)
   {
      return getValue(name);
   }

   /**
    * This method attempts to look up an attribute value for an attribute. If not
    * found and a parent exists, then a recursive search up the hierarchy is
    * performed.
    * 
    * @param name Attribute name
    * 
    * @return Attribute value or null if the value is not found
    * 
    */
   public String getAttribute(String name)
   {
      // A known counter whose value is null yields "", not null, so the parent is searched only
      // for names the group does not define as counters.
      String value = getValue(name);
      if (value == null)
      {
         AttributeValues parent = getParent();
         if (parent != null)
            value = parent.getAttribute(name);
      }
      return value;
   }

   /**
    * If the given scopeName is the scope of this object, the attribute value
    * is looked up here by attribute name; otherwise the attribute is looked
    * up through the parent.
    * 
    * @param scopeName Scope name of object to check for attribute values
    * @param attributeName Name of desired attribute value
    * 
    * @return Attribute value or null if the value is not found.
    *
    */
   public String getAttribute(String scopeName, String attributeName)
   {
      String value = null;
      
      // On a scope mismatch, the scope and the attribute name are both passed up, so the
      // parent looks in the requested scope.
      if (scopeName.equals(getScopeName()))
         value = getValue(attributeName);
      else
      {
         AttributeValues parent = getParent();
         if (parent != null)
            value = parent.getAttribute(scopeName, attributeName);
      }
      
      return value;
   }

   /**
    * This method returns the "parent" object in the hierarchy, which, for this
    * object, would be the ICounterGroup object.
    * 
    * @return Parent of this object
    * 
    */
   public AttributeValues getParent()
   {
      return _counterGroup;
   }

   /**
    * This method stores the given value in this counter data object,
    * provided that a counter with the given name exists in the ICounterGroup.
    * If the attribute is not a counter and/or does not already exist in the counter
    * for the given group, the counter data object does not attempt to create
    * the attribute.
    * 
    * @param varname Variable name
    * @param varvalue Variable value
    * 
    */
   public void addAttribute(String varname, String varvalue)
   {
      int counterPos = _counterGroup.getCounterIndex(varname);
      // A position beyond the array, for a counter the group gained after this object was built,
      // is dropped like an unknown name.
      if ((counterPos >= 0) && (counterPos < _counters.length))
         _counters[counterPos] = varvalue;
   }

   /**
    * This method stores the given date in this counter data object,
    * provided that a counter with the given name exists in the ICounterGroup.
    * If the attribute is not a counter and/or does 
    * not already exist in the counter for the given group, the counter data 
    * object does not attempt to create the attribute.
    * 
    * @param varname Variable name
    * @param date Counter value
    * 
    */
   public void addAttribute(String varname, Date date)
   {
      int counterPos = _counterGroup.getCounterIndex(varname);
      if ((counterPos >= 0) && (counterPos < _counters.length))
         _counters[counterPos] = date;
   }
   
   /**
    * This method sets the value of the counter at the given position as a 
    * String.  An invalid position is ignored.
    * 
    * @param counterPos Counter position (zero-based)
    * @param value String counter value
    * 
    */
   public void setAttribute(int counterPos, String value)
   {
      // Silently ignores positions outside the array, so a lost write is not reported to the
      // caller.
      if ((counterPos >= 0) && (counterPos < _counters.length))
         _counters[counterPos] = value;
   }

   /**
    * This method sets the value of the counter at the given position as an
    * integer.  An invalid position is ignored.
    * 
    * @param counterPos Counter position (zero-based)
    * @param value Integer counter value
    * 
    */
   public void setAttribute(int counterPos, int value)
   {
      if ((counterPos >= 0) && (counterPos < _counters.length))
         _counters[counterPos] = new Integer(value);
   }

   /**
    * This method sets the value of a counter at the given position as a float.
    * An invalid position is ignored.
    * 
    * @param counterPos Counter position (zero-based)
    * @param value Float counter value
    * 
    */
   public void setAttribute(int counterPos, float value)
   {
      if ((counterPos >= 0) && (counterPos < _counters.length))
         _counters[counterPos] = new Float(value);
   }

   /**
    * This method sets the value of a counter at the given position as a 
    * double.  An invalid position is ignored.
    * 
    * @param counterPos Counter position (zero-based)
    * @param value Double counter value
    * 
    */
   public void setAttribute(int counterPos, double value)
   {
      if ((counterPos >= 0) && (counterPos < _counters.length))
         _counters[counterPos] = new Double(value);
   }

   /**
    * This method sets the value of a counter at the given position as a date.
    * An invalid position is ignored.
    * 
    * @param counterPos Counter position (zero-based)
    * @param value Date counter value
    * 
    */
   public void setAttribute(int counterPos, Date value)
   {
      if ((counterPos >= 0) && (counterPos < _counters.length))
         _counters[counterPos] = value;
   }

   /**
    * This method sets the value of a counter at the given position as an
    * ICounterDataArray object.  An invalid position is ignored.
    * 
    * @param counterPos Counter position (zero-based)
    * @param value Counter data array counter value
    * 
    */
   public void setAttribute(int counterPos, ICounterDataArray value)
   {
      if ((counterPos >= 0) && (counterPos < _counters.length))
         _counters[counterPos] = value;
   }
   
   /**
    * This method sets the distinguished name associated with this CounterData.
    * 
    * @param dn Distinguished name
    * 
    */
   public void setDistinguishedName(IDistinguishedName dn)
   {
      _distinguishedName = dn;
   }
   
   /**
    * This method gets the distinguished name associated with this CounterData.
    * 
    * @return Distinguished name
    * 
    */
   public IDistinguishedName getDistinguishedName()
   {
      return _distinguishedName;
   }
   
   /**
    * This method sets a key value that can be used for creating a sorted / 
    * hashed collection of CounterData objects. 
    * 
    * @param key Counter data key object
    * 
    */
   public void setKey(ICounterDataKey key)
   {
      _key = key;
   }
   
   /**
    * This method returns a key value that is used for creating a sorted / 
    * hashed collection of CounterData objects.
    * 
    * @return Counter data key object
    * 
    */
   public ICounterDataKey getKey()
   {
      return _key;
   }

   /**
    * Does nothing; counter values are set only by name or position, never copied in from another
    * attribute holder.
    */
   public void addAllAttributes(AttributeValues avh) {
   }

   public Map getLocalAttributeMap() {
      // Returns a new empty map on every call; counter values are not exposed as local attributes.
      return new HashMap();
   }

   public void setClobberFlag()
   {
      _clobberFlag = true;
   }

   public boolean getClobberFlag()
   {
      return _clobberFlag;
   }

}
