package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;

public interface IVersionNameDetector
{
   /**
    * @return the string (version name) to add to the data scope definition for the supplied
    * counter group.
    */
   String getVersionName(ICounterGroup counterGroup) throws JLoaderException;

   /**
    * Lets a detector add vendor specific attributes to the environment for a counter group;
    * implementations may do nothing.
    */
   void addVendorAttributes(ICounterGroup counterGroup, IDataHandlerEnv env) throws JLoaderException;
}
