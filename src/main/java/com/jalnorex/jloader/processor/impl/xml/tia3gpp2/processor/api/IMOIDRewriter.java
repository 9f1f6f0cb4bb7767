package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;

/**
 * Translates counter groups to new MOIDs.
 */
public interface IMOIDRewriter
{
   /**
    * Translates the supplied distinguished name of a counter group.
    *
    * @return the MOID for the supplied counter group
    */
   String rewrite(ICounterGroup counterGroup, IDistinguishedName dn) throws JLoaderException;
}
