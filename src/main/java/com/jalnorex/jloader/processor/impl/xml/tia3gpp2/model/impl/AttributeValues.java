/*
 * Contract for a named scope of string attributes that can inherit from a parent scope, with
 * local-only lookups, scope-targeted lookups and a bulk copy from another scope.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import java.util.Date;
import java.util.Map;

public interface AttributeValues {
	public void addAttribute(String attrName, String value);
	public void addAttribute(String attrName, Date value);
	public String getAttribute(String attrName);
        public String getLocalAttribute(String attrName);
        public Map getLocalAttributeMap();
	public String getAttribute(String scopeName, String attrName);
	public String getScopeName();
	public AttributeValues getParent();
	public void addAllAttributes(AttributeValues otherVals);
}
