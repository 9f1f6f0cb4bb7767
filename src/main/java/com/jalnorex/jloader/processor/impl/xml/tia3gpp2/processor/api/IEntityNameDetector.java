package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;

/**
 * Supplies the entity name placed in the data scope definition for each counter group.
 */
public interface IEntityNameDetector
{
   /**
    * @return the string (entity name) to add to the data scope definition for the supplied
    * counter group.
    */
   String getEntityName(ICounterGroup counterGroup) throws JLoaderException;
}
