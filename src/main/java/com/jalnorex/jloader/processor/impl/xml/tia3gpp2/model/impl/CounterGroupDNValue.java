/*
 * Pairs a counter group with a distinguished name so the pair can serve as a hash key. Equality
 * and hashing use only the group's name and the DN, so two different group objects that share a
 * name give equal keys.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

public class CounterGroupDNValue
{
   private ICounterGroup _counterGroup;
   private IDistinguishedName _dn;
   
   public CounterGroupDNValue(ICounterGroup cg, IDistinguishedName dn)
   {
      _counterGroup = cg;
      _dn = dn;
   }
   
   public int hashCode()
   {
      // Needs a non-null group name and DN, since both are dereferenced here and in equals.
      return _counterGroup.getCounterGroupName().hashCode() + 37 * _dn.hashCode();
   }
   
   public boolean equals(Object obj)
   {
      boolean equals = false;
      
      if (obj instanceof CounterGroupDNValue)
      {
         CounterGroupDNValue testItem = (CounterGroupDNValue) obj;
         equals
         =  _counterGroup.getCounterGroupName().equals(testItem._counterGroup.getCounterGroupName())
         && _dn.equals(testItem._dn);
      }
      
      return equals;
   }
}
