/*
 * Returns the rewritten distinguished name for a counter group, given its old DN. It is configured
 * from a ProcessorConfiguration and may throw JLoaderException while doing so. It can be given an
 * element manager and a counter group dictionary. Close may also throw JLoaderException, and
 * getErrorCount reports a count of errors.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.core.keymap.IElementManager;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;

/**
 * Rewrites DNs according to configured rules.
 */
public interface IDistinguishedNameRewriter
{
	public void configure( ProcessorConfiguration config )
		throws JLoaderException;
	public void setElementManager( IElementManager elementManager );
	public IDistinguishedName rewrite(
		ICounterGroup counterGroup, IDistinguishedName oldDN );
	public void setCounterGroupDictionary( ICounterGroupDictionary dict );
	public void close( ) throws JLoaderException;
	public int getErrorCount( );
}
