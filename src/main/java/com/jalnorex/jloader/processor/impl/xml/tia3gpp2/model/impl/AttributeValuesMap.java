/*
 * Stores a scope's attributes in a map and resolves missing names by walking up getParent, which
 * subclasses supply along with getScopeName. Date values are stored as strings using one shared
 * pattern, and the static toDate reads them back. For example, an entry that lacks a name returns
 * its archive's value, or null if the archive lacks it too.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterGroupAttributePrinter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AttributeValuesMap implements AttributeValues {
	/**
	 * Both directions use this pattern, so a stored Date read back through toDate keeps its
	 * seconds but loses its milliseconds.
	 */
	private static final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Map _attributeMap = new HashMap();

	public void addAttribute(String attrName, String value) {
		_attributeMap.put(attrName, value);
	}

	public void addAttribute(String attrName, Date value) {
		_attributeMap.put(attrName, toString(value));
	}

	/**
	 * Looks in the local map first, then asks the parent, which repeats the same step, so the
	 * nearest scope holding a non-null value wins; the result is null if no scope has one.
	 */
	public String getAttribute(String attrName) {
		String attrVal = (String)_attributeMap.get(attrName);
		if (attrVal == null) {
			AttributeValues parent = getParent();
			if (parent != null) {
				attrVal = parent.getAttribute(attrName);
			}
		}
		return attrVal;
	}

        public String getLocalAttribute(String attrName) {
		return (String)_attributeMap.get(attrName);
	}
        
        /**
         * Returns the live map rather than a copy, so the caller's changes alter this scope;
         * addAllAttributes copies from this map.
         */
        public Map getLocalAttributeMap() {
            return _attributeMap;
        }
        
	public String getAttribute(String scopeName, String attrName) {
		String attrVal = null;
		if (scopeName.equals(getScopeName())) {
			attrVal = (String)_attributeMap.get(attrName);
		} else {
			AttributeValues parent = getParent();
			if (parent != null) {
				attrVal = parent.getAttribute(attrName);
			}
		}
		return attrVal;
	}

	public static Date toDate(String dateStr) throws JLoaderException {
		try {
			return _dateFormat.parse(dateStr);
		} catch (ParseException e) {
			throw new JLoaderException("toDate: " + e.getMessage(), e);
		}
	}

	public static String toString(Date date) {
		return _dateFormat.format(date);
	}

	public void printAttributes(ICounterGroupAttributePrinter printer) {
		Iterator entryIter = _attributeMap.entrySet().iterator();
		while (entryIter.hasNext()) {
			Map.Entry entry = (Map.Entry)entryIter.next();
			String name = (String)entry.getKey();
			Object valueObj = entry.getValue();
			if (valueObj == null) {
				printer.print(name, (String)null);
			} else if (valueObj instanceof String) {
				printer.print(name, (String)valueObj);
			} else if (valueObj instanceof Integer) {
				printer.print(name, (Integer)valueObj);
			} else if (valueObj instanceof Double) {
				printer.print(name, (Double)valueObj);
			} else if (valueObj instanceof Date) {
				printer.print(name, ((Date)valueObj));
			}
		}
	}

	/**
	 * Copies only the other scope's local entries and overwrites same-named ones here; passing
	 * this object itself changes nothing.
	 */
	public void addAllAttributes(AttributeValues otherVals) {
		if (otherVals != this) {
                    _attributeMap.putAll(otherVals.getLocalAttributeMap());
		}
	}
}
