package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds the (type, name) pairs of a distinguished name.
 * The entry at position [0] is the top level name, the last
 * entry is the most local name.
 */
public class DistinguishedNameList 
	implements IDistinguishedName, IDistinguishedNamePrinter {

	/**
	 * Order matters: index 0 is the top level name and the last index is the most local one, so
	 * getType() and getName() read the end of the list.
	 */
	private List 		_dnList = new ArrayList();

	public DistinguishedNameList() {
		super();
	}
	
	public DistinguishedNameList(String type, String name) {
		super();
		print(type, name);
	}
	
	public DistinguishedNameList(String type, String name, IDistinguishedName parent) {
		if (parent != null) {
			// The parent prints its pairs into this list first, so the parent's names land at the
			// front, top level first, before the new local pair.
			parent.print(this);
		}
		print(type, name);
	}
	
	/**
	 * add a dn pair to the current list
	 */
	public void print(String type, String name) {
		DistinguishedName e = new DistinguishedName(type, name);
		_dnList.add(e);
	}
	
	public void reset() {
		_dnList.clear();
	}
	
	public String getType() {
		// On an empty list this asks for index -1, and the list's get throws
		// IndexOutOfBoundsException.
		return getType(_dnList.size()-1);
	}
	
	public String getName() {
		return getName(_dnList.size()-1);
	}
	
	
	/**
	 * no fdn is built for this dn.
	 * @return always null.
	 */
	public String getFDN() {
		return null;
	}
	
	/**
	 * returns an iterator over the elements of the
	 * distinguished name.
	 * the iteration order takes the first element
	 * of this distinuished name as the first returned
	 * element. Each iterated element is an IDistinguishedName
	 * object, with getType() and getName() methods returning
	 * the type and name of the object.
	 */
	public Iterator getDNIterator() {
		return _dnList.iterator();
	}
	
	/**
	 * print the elements of the dn in the order of the
	 * iterator. The printer will be set up with the elements
	 * as printed from top to bottom.
	 */
	public void print(IDistinguishedNamePrinter dnprinter) {
		Iterator i = getDNIterator();
		while (i.hasNext()) {
			IDistinguishedName dnel = (IDistinguishedName) i.next();
			dnprinter.print(dnel.getType(), dnel.getName());
		}
	}

	/**
	 * add the contents of the list to the existing list
	 */
	public void addToList(List list) {
		list.addAll(_dnList);
	}

	public String getName(int i) {
		IDistinguishedName el = (IDistinguishedName) _dnList.get(i);
		return el.getName();
	}

	public String getType(int i) {
		IDistinguishedName el = (IDistinguishedName) _dnList.get(i);
		return el.getType();
	}
	
	
	
	
	public int depth() {
		return _dnList.size();
	}

	/**
	 * Shares the given list without copying it, so subset and getParentDN rely on this for their
	 * results.
	 */
	private DistinguishedNameList(List list) {
		_dnList = list;
	}


	public IDistinguishedName subset(int[] subset) {
		List list = new ArrayList(subset.length);
		for (int i=0; i<subset.length; i++) {
			// Indices may come in any order and may repeat; each one must be between 0 and
			// depth()-1. The entries are shared with this list, not copied.
			list.add(_dnList.get(subset[i]));
		}
		
		return new DistinguishedNameList(list);
	}

	/**
	 * remove all entries of the type specified
	 */
	public void deleteType(String type) {
		Iterator i = _dnList.iterator();
		while (i.hasNext()) {
			IDistinguishedName dnel = (IDistinguishedName) i.next();
			// A null type in a stored entry throws NullPointerException here.
			if (dnel.getType().equals(type)) {
				i.remove();
			}
		}
	}
	

	/**
	 * remove all entries of the types specified.
	 * @param deleteTypes a set containing the types of the entries to be deleted
	 */
	public void deleteType(Set deleteTypes) {
		Iterator i = _dnList.iterator(); 
		while (i.hasNext()) {
			IDistinguishedName dnel = (IDistinguishedName) i.next();
			if (deleteTypes.contains(dnel.getType())) {
				i.remove();
			}
		}
	}
	

	/**
	 * insert the given dn and each of its ancestors at the front of this list.
	 * @param dn - the parent distinguished name
	 */
	public void prepend(IDistinguishedName dn) {
		do {
			// Each ancestor is inserted at index 0 after the one before it, so it ends up in front
			// of it. With dn = C whose parent is B, the front becomes B, C.
			_dnList.add(0, dn);
		} while ((dn = dn.getParentDN()) != null);
	}
	
	/**
	 * remove the top level name from this dn.
	 * this method will not prune anything if the dn only contains one name
	 */
	public void prune() {
		if (_dnList.size() > 1) {
			// After this, _dnList is a subList view on the old list, so later adds and removes go
			// through that view.
			_dnList = _dnList.subList(1, _dnList.size());
		}
	}
	
	public IDistinguishedName cloneDN() {
		List dnList = new ArrayList(_dnList.size());
		Iterator i = _dnList.iterator();
		while (i.hasNext()) {
			IDistinguishedName parentDN = (IDistinguishedName) i.next();
			// New pair objects are made, so later deletes or prunes on this list do not change the
			// clone.
			DistinguishedName dn = new DistinguishedName(parentDN.getType(), parentDN.getName());
			dnList.add(dn);
		}
		return new DistinguishedNameList(dnList);
	}
	
	
	/**
	 * Returns the parentDN, or null if this dn only contains one name.
	 * The returned dn is a view over this list without its last entry.
	 * @return IDistinguishedName
	 */
	public IDistinguishedName getParentDN() {
		if (_dnList.size() > 1) {
			// Being a view, the parent changes when this list changes; a structural change made
			// outside the view makes it throw ConcurrentModificationException.
			return new DistinguishedNameList(_dnList.subList(0, _dnList.size()-1));
		}
		else {
			return null;
		}
	}


}
