/*
 * Finds one element entry by name and type, or lists the elements of a type within a system.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.List;

public interface IElementList
{
	public List getElementsInSystem(
		String system,
		String type );

	public IElementListEntry getElement(
		String elementName,
		String type );

}
