/*
 * Plain holder for one row of the element list: ElementList.processLine creates an empty entry,
 * fills it through the setters in field order, and then rejects the row if the element name,
 * system or type is empty. Element id, release and technology are stored without any check.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IElementListEntry;

public class ElementListEntry 
	implements IElementListEntry {

	private String _elementName;
	private String _system;
	private String _elementId;
	private String _release;
	private String _type;
	private String _technology;
	
	/**
	 * Every field starts null and stays so until its setter runs; ElementList.getElement calls
	 * equals on the name and type, so those two must be set before an entry is searched.
	 */
	public ElementListEntry() {
		super();
	}

	public String getElementId() {
		return _elementId;
	}

	public String getElementName() {
		return _elementName;
	}

	public String getRelease() {
		return _release;
	}

	public String getSystem() {
		return _system;
	}

	public String getTechnology() {
		return _technology;
	}

	public String getType() {
		return _type;
	}

	public void setElementName(String string) {
		_elementName = string;
	}

	public void setRelease(String string) {
		_release = string;
	}

	public void setSystem(String string) {
		_system = string;
	}

	public void setType(String string) {
		_type = string;
	}

	public void setElementId(String string) {
		_elementId = string;
	}

	public void setTechnology(String string) {
		_technology = string;
	}

}
