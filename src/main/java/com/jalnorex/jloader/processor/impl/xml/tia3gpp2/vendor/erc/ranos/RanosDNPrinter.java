package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.vendor.erc.ranos;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

/**
 * RANOS supports flattening MOIDs so that they can be more compact. The hierarchy levels
 * are separated with <code>-</code>. In order to achieve this an <code>IDistinguishedNamePrinter</code>
 * has been implemented which manages the buffer and the dash.
 * 
 * 
 * 
 */
public class RanosDNPrinter implements IDistinguishedNamePrinter {
    
    
    /** Boolean to identify first element. */
    boolean _first = true;
    
    /** buffer used to print to. Reset between usage. */
    StringBuffer _buffer = new StringBuffer();
    

    /** 
     * The key is ignored in this instance and the value is printed separated 
     * with <code>-</code> from the previous value.
     * 
     * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter#print(java.lang.String, java.lang.String)
     */
    public void print(String key, String value) {
        // No dash before the first value, so the values a, b, c print as a-b-c.
        if (_first) {
            _first = false;
        } else {
            _buffer.append("-");
        }
        _buffer.append(value);
    }
    
    /** 
     * Return the non-reset StringBuffer representation
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return _buffer.toString();
    }
    
    /**
     * Reset the buffer for use again.
     */
    public void reset() {
        // A fresh buffer is made only when something was printed; an unused printer needs no
        // reset.
        if (!_first) {    
           _buffer = new StringBuffer();
           _first = true;
        }
    } 
}
