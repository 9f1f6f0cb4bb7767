package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.vendor.erc.ranos;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElement;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IVersionNameDetector;

/**
 * Identifies the version of RANOS the data of an ICounterGroup was collected from.
 * 
 * It must implement <code>IVersionNameDetector</code>.
 * <hr />
 * A single fixed value <code>ERC.RANOS.P5MD</code> is returned when the element
 * of the ICounterGroup has a <code>nesw</code> attribute.
 *
 * 
 */
public class RanosVersionDetector implements IVersionNameDetector {
    
    /** 
     * Find the version
     * 
     * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IVersionNameDetector#getVersionName(com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup)
     */
    public String getVersionName(ICounterGroup g) throws JLoaderException {
        
        // The same version is returned for every group that has the attribute; its value is never
        // inspected.
        String v = "ERC.RANOS.P5MD";
        
        IElement e = g.getElement();
        String nesw = e.getAttribute("nesw");
        // An empty attribute still counts as present; only a missing one fails.
        if (nesw != null) {
            return v;
        } else {
            // A group without the attribute stops with an exception rather than getting a default
            // version.
            throw new JLoaderException("No <" + "nesw" + "> value found for element: " + e.getElementName());
        }
    }
    
    /*
     * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IVersionNameDetector#addVendorAttributes(com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup, com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDataHandlerEnv)
     */
    public void addVendorAttributes(ICounterGroup g, IDataHandlerEnv e) throws JLoaderException {
    }
}
