package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.vendor.erc.ranos;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IEntityNameDetector;

/**
 * Entity name detector for RANOS XML documents.
 *
 * 
 */
public class RanosEntityNameDetector implements IEntityNameDetector {

    /** 
     * No entity name is provided for RANOS, so <code>null</code> is returned.
     * 
     * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IEntityNameDetector#getEntityName(com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup)
     */
    public String getEntityName(ICounterGroup g) throws JLoaderException {
        // Callers receive null for every counter group.
        return null;
    }
}
