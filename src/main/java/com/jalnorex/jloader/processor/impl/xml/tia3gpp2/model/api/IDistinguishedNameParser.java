/*
 * Builds a distinguished name from an iterator of element names under a given parent DN, and may
 * throw JLoaderException.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import com.jalnorex.jloader.common.JLoaderException;

import java.util.Iterator;

public interface IDistinguishedNameParser
{
	public IDistinguishedName parse(
		Iterator elementNameIterator,
		IDistinguishedName parentDN ) throws JLoaderException;
}
