/*
 * Builds a compact MOID from a counter group's distinguished name by printing it through a
 * RanosDNPrinter, which drops keys and joins values with dashes; the counter group argument is not
 * used.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.vendor.erc.ranos;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IMOIDRewriter;

public class RanosMOIDRewriter implements IMOIDRewriter {

    
    /** 
     * RANOS MOIDs are rewritten as the distinguished name values joined with the <code>-</code> character.
     * 
     * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.api.IMOIDRewriter#rewrite(com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroup,
     *      com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName)
     */
    public String rewrite(ICounterGroup g, IDistinguishedName dn) throws JLoaderException {
        // A fresh printer per call keeps earlier results out of this one, since the printer's
        // buffer keeps growing until reset.
        RanosDNPrinter printer = new RanosDNPrinter();
        // If the name prints values "1" then "2", the printer holds "1-2".
        dn.print(printer);
        // A name that prints nothing gives an empty string.
        return printer.toString();
    } 
}
