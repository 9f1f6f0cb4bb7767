/*
 * Base checked exception of the loader. It carries a message and, optionally, an underlying cause
 * for chained stack traces.
 */
package com.jalnorex.jloader.common;

public class JLoaderException extends Exception
{
    static final long serialVersionUID = -2079404418339965658L;

    public JLoaderException(String sMsg)
    {
    	super(sMsg);
    }

    public JLoaderException(String sMsg, Throwable cause)
    {
        super(sMsg, cause);
    }
}
