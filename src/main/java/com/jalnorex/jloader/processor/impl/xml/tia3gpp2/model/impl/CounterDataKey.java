/*
 * Identifies one set of counter data by its timestamp together with either an element id or a
 * distinguished name, for use as a map or set key. Each constructor fills only one of the two
 * identifiers.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterDataKey;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

import java.util.Date;

public class CounterDataKey implements ICounterDataKey
{
   private String _elementId;
   private Date _tstamp;
   private IDistinguishedName _dn;
   
   public CounterDataKey(String elementId, Date tstamp)
   {
      _elementId = elementId;
      _tstamp = tstamp;
   }

   public CounterDataKey(IDistinguishedName dn, Date tstamp)
   {
      _dn = dn;
      _tstamp = tstamp;
   }

   public String getElementId()
   {
      return _elementId;
   }

   public Date getTstamp()
   {
      return _tstamp;
   }
   
   public IDistinguishedName getDistinguishedName()
   {
      return _dn;
   }
   
   public int hashCode()
   {
      // Needs a non-null timestamp and at least one identifier, because both are dereferenced; the
      // element id wins over the distinguished name when both exist.
      return _tstamp.hashCode() + 37 * (_elementId != null ? _elementId.hashCode() : _dn.hashCode());
   }
   
   public boolean equals(Object obj)
   {
      boolean equals = false;
      
      // A key lacking a timestamp, or lacking both identifiers, equals nothing, not even itself.
      if ((_tstamp != null) && (_elementId != null || _dn != null))
      {
         if (obj instanceof CounterDataKey)
         {
            CounterDataKey key = (CounterDataKey) obj;
            // Either identifier may match; for example two keys built from element id "A" and the
            // same timestamp are equal.
            equals
            =  (
                  (_elementId != null && _elementId.equals(key.getElementId()))
                  || 
                  (_dn != null && _dn.equals(key.getDistinguishedName()))
               )
               && _tstamp.equals(key.getTstamp());
         }
      }
      
      return equals;
   }
}
