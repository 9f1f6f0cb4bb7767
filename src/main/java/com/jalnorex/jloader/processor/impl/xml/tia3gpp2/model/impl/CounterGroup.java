package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupAttributePrinter;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterInfo;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Counter definitions are held twice: by position in a list, where gaps may be null, and by name
 * in a map. getCounterIndex reads the map and CounterData sizes itself from the list.
 */
public class CounterGroup extends AttributeValuesMap
                          implements ICounterGroup
{
   /** Attribute scope name */
   public static final String SCOPE_NAME = "CounterGroup";
   
   /** IElement object that is the parent scope of this object */
   private IElement _element;
   
   /** Name of the counter group */
   private String _counterGroupName;
   
   /** Map to store mapping of counter name => CounterInfo */
   private Map _counterInfoMap = new HashMap();
   
   /** Counter info list (populate by addCounterInfo) */
   private ArrayList _counterInfoList = new ArrayList();
   
   /** Flag to indicate whether or not to ignore case for counter names */
   private boolean _ignoreCase;
   
   /** Version name, part of the key */
   private String _versionName;
   
   /** Key value for storing in a Map */
   private ICounterGroupKey _key;
   
   /** Creates a counter group whose parent is the given element */
   public CounterGroup(IElement element)
   {
      _element = element;
   }
   
   /**
    * This method updates the counter group name and resets the key that can
    * be used for sorted/hashed collections of this object type.
    * 
    * @param counterGroupName Counter group name
    * 
    */
   public void setCounterGroupName(String counterGroupName)
   {
      _counterGroupName = counterGroupName;
      // The key is rebuilt whenever the name or version changes, so a group already stored under
      // its old key must be removed and reinserted.
      _key = new CounterGroupKey(_versionName, _counterGroupName);
   }
   
   /**
    * Returns the name of the counter group
    */
   public String getCounterGroupName()
   {
      return _counterGroupName;
   }
   
   /**
    * This method returns a reference to the IElement object that this
    * CounterGroup logically includes as a parent object.
    * 
    * @return Parent IElement object
    */
   public IElement getElement()
   {
      return _element;
   }
   
   /**
    * This setter allows you to switch the original IElement object to another
    * IElement object.
    * 
    * @param element New IElement object
    */
   public void setElement(IElement element)
   {
      _element = element;
   }

   /**
    * Returns "CounterGroup"
    */
   public String getScopeName()
   {
      return SCOPE_NAME;
   }

   /**
    * Returns reference to IElement object
    */
   public AttributeValues getParent()
   {
      return _element;
   }

   /**
    * Adds a counter to the CounterGroup,
    * if index isn't provided it adds it to the end of the list.
    * If index is provided, and there is an entry at index, it replaces it.
    * If index is beyond the end of the list, the list is expanded.
    * @param counterName Counter name
    * @param index Counter position, or negative to append
    */
   public void addCounterInfo(String counterName, int index)
   {
      // Only names added after setIgnoreCase(true) are folded; getCounterIndex does not fold the
      // names it looks up.
      if (_ignoreCase)
         counterName = counterName.toUpperCase();
    
      // if not set, set index to the end of the list
      if (index < 0)
         index = _counterInfoList.size();
      
      CounterInfo counterInfo = new CounterInfo(counterName, index);
      
      if (index == _counterInfoList.size())
      {
         _counterInfoList.add(counterInfo);
      }
      else
      {
         // Replacing an entry drops the old name from the map when it still points to this slot.
         if (index < _counterInfoList.size())
         {
            // override existing entry
            CounterInfo oldInfo = (CounterInfo) _counterInfoList.set(index, counterInfo);
            if (oldInfo != null && _counterInfoMap.get(oldInfo.getName()) == oldInfo)
               _counterInfoMap.remove(oldInfo.getName());
         }
         else
         {
            // must expand the _counterInfoList out so that the index is 
            // represented
            int j = _counterInfoList.size();
            // Filling the gap with nulls keeps list position equal to counter index. For example,
            // adding at 5 to a list of size 3 stores null at 3 and 4.
            while (j < index)
            {
                _counterInfoList.add(null);
                j++;
            }
            _counterInfoList.add(counterInfo);
         }
      }
      
      /*
       * hashMap always replaces any previous value with the new one
       */
      _counterInfoMap.put(counterName, counterInfo);
   }

   public void addCounterInfo(ICounterInfo counterInfo)
   {
      // Appends without checking the info's own index, or applying ignore-case, so the list and
      // map can disagree.
      _counterInfoList.add(counterInfo);
      _counterInfoMap.put(counterInfo.getName(), counterInfo);
   }
   
   /**
    * Returns the size of the index-based counter info list.
    * 
    * @return Size of internal array list.
    * 
    */
   public int getCounterListSize()
   {
      return _counterInfoList.size();
   }
   
   /**
    * Gets the counter name at the index given within the array list
    */
   public String getCounterName(int counterPos)
   {
      String counterName = null;
      
      if (counterPos >= 0 && counterPos < _counterInfoList.size())
      {
         CounterInfo counterInfo = (CounterInfo) _counterInfoList.get(counterPos);
         if (counterInfo != null)
            counterName = counterInfo.getName();
      }

      return counterName;
   }
   
   /**
    * Returns the index for the counter with the given name
    * 
    * @param counterName Counter name
    * 
    * @return Index value or -1 if not found
    * 
    */
   public int getCounterIndex(String counterName)
   {
      int index = -1;
      CounterInfo counterInfo = (CounterInfo) _counterInfoMap.get(counterName);
      if (counterInfo != null)
         index = counterInfo.getIndex();
      return index;
   }
   
   /**
    * This method returns an iterator for iterating through the CounterInfo 
    * objects that define the counters in this counter group.
    * 
    * @return Iterator for the counter info objects in this group
    * 
    */
   public Iterator getIterator()
   {
      return _counterInfoList.iterator();
   }
   
   /**
    * Returns a comma-separated list of the counter names
    */
   public String getCounterNames()
   {
      boolean firstTime = true;
      StringBuffer sb = new StringBuffer();
      
      Iterator iter = this.getIterator();
      while (iter.hasNext())
      {
         if (firstTime)
            firstTime = false;
         else
            sb.append(", ");
         // Null gap entries left by addCounterInfo leave an empty name.
         CounterInfo counterInfo = (CounterInfo) iter.next();
         if (counterInfo != null)
            sb.append(counterInfo.getName());
      }
      
      return sb.toString();
   }
   
   /** For debugging */
   public String toString()
   {
      return "version=" + _versionName + ",counterGroup=" + _counterGroupName;
   }
   
   /**
    * This method sets whether counter names added later are upper-cased
    * (false by default).
    * 
    * @param ignoreCase Ignore-case setting
    * 
    */
   public void setIgnoreCase(boolean ignoreCase)
   {
       _ignoreCase = ignoreCase;
   }
   
   /**
    * This method returns the ignore-case setting (false by default)
    * 
    * @return Ignore-case setting
    * 
    */
   public boolean getIgnoreCase()
   {
      return _ignoreCase;
   }
   
   /**
    * This method saves the version name of the TIA3GPP2 XML version that
    * provided this counter group.  The version name is used as part of the
    * key for sorting/hashing this object.
    * 
    * @param versionName Version name
    * 
    */
   public void setVersionName(String versionName)
   {
      _versionName = versionName;
      _key = new CounterGroupKey(_versionName, _counterGroupName);
   }
   
   /**
    * This method returns the version name of the TIA3GPP2 XML version that 
    * provided this counter group object.
    * 
    * @return Version name
    * 
    */
   public String getVersionName()
   {
      return _versionName;
   }
   
   /**
    * This method returns a key object that can be used for sorted/hashed
    * collections of this object.
    * 
    * @return CounterGroup key object
    * 
    */
   public ICounterGroupKey getKey()
   {
      return _key;
   }
   
   /**
    * This method is a getter for the counter info list.
    * 
    * @return List of objects of class implementing ICounterInfo
    * 
    */
   public List getCounterInfoList()
   {
      // Returns the live list; changes through it bypass the name map.
      return _counterInfoList;
   }

   /**
    * This method implements the ICounterGroup version of the printAttributes 
    * method, to make sure that the ICounterGroupAttributePrinter is called
    * back correctly.  The method itself simply passes through to the 
    * AttributeValues version of printAttributes.
    * 
    * @param printer ICounterGroupAttributePrinter object
    * 
    */
   public void printAttributes(ICounterGroupAttributePrinter printer)
   {
      super.printAttributes(printer);
   }
}
