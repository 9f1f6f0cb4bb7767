package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

//======================================================================
/**
 * DistinguishedName is an implementation of IDistinguishedName supporting
 * construction via parent/child pattern with a root parent being null.
 */

public class DistinguishedName
    implements IDistinguishedName
{

  private String _type;
  private String _name;
  private IDistinguishedName _parentDN;
  /**
   * Cached, and recomputed by rehash after every change to the parent chain; a change made to a
   * shared parent object directly leaves this node's cached value out of date.
   */
  private int _hashCode;

  //======================================================================
  /**
   * Constructor.  Create a root distinguished name object having null parent.
   */
  public DistinguishedName(String type, String name)
  {
    _type = type;

    _name = name;

    rehash();
  }
  //======================================================================
  /**
   * Constructor.
   *
   * @param type the type of this distinguished name node
   * @param name the name of this distinguished name node
   * @param parentDN the next distinguished name in the hierarchy above this node.
   */
  public DistinguishedName(String type, String name, IDistinguishedName parentDN)
  {
    _type = type;

    _name = name;

    _parentDN = parentDN;

    rehash();
  }
  //======================================================================
  /* Getter for the distinguished name type.
   * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName#getType()
   */
  public String getType()
  {
    return _type;
  }
  //======================================================================
  /* Getter for the distinguished name name.
   * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName#getName()
   */
  public String getName()
  {
    return _name;
  }
  //======================================================================
  /**
   * Parent DN getter
   */
  public IDistinguishedName getParentDN()
  {
    return _parentDN;
  }
  //======================================================================
  /**
   * Get the Fully Distinguished Name.
   */
  public String getFDN()
  {
    String fdn;

    if (_parentDN == null)
    {
      fdn = _type + "=" + _name;
    }
    else
    {
      // Built from the root down. For example, root a=1 with child b=2 gives "a=1,b=2".
      fdn = _parentDN.getFDN () + "," + _type + "=" + _name;
    }
    return (fdn);
  }

  //======================================================================
  /**
   * Get an iterator over the DistinguishedName objects.
   *
   * @return Iterator iterator yielding IDistinguishedName objects from
   * top to bottom in the hierarchy.
   */
  public Iterator getDNIterator ()
  {
    List list = new ArrayList();
    addToList(list);
    return list.iterator ();
  }
  //======================================================================
  /**
   * self-addition to a parameterized list.  The current
   * (lower) node of the hierarchy is appended.
   *
   * @param list a list of IDistinguishedName objects
   */
  public void addToList (List list)
  {
    if (_parentDN != null)
    {
      // The parent goes first, so the list runs from the root at index 0 to this node last.
      _parentDN.addToList(list);
    }
    list.add(this);
  }
  //======================================================================
  /* Print the distinguished name.
   * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName#print(com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter)
   */
  public void print (IDistinguishedNamePrinter printer)
  {
    if (_parentDN != null)
    {
      _parentDN.print(printer);
    }
    printer.print(_type, _name);
  }
  //======================================================================
  /**
   * Overrides hashCode()
   *
   * @return int hash code
   */
  public int hashCode()
  {
    return _hashCode;
  }
  //======================================================================
  /**
   * Overrides equals()
   *
   * @param obj the object to be compared
   * @return boolean true if the parameterized objects are equal
   */
  public boolean equals (Object obj)
  {
    if (obj == null || ! (obj instanceof IDistinguishedName))
      return false;

    IDistinguishedName other = (IDistinguishedName) obj;
    // A node without a parent equals only another node without one, so chains of different
    // lengths are never equal.
    return _type.equals (other.getType()) &&
      _name.equals (other.getName()) &&
      (_parentDN == null ? other.getParentDN() == null : _parentDN.equals (other.getParentDN()));
  }
  /* (non-Javadoc)
   * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName#getName(int)
   */
  public String getName(int i)
  {
    List arr = new ArrayList ();
    addToList(arr);
    IDistinguishedName ret = (IDistinguishedName) arr.get(i);
    return ret.getName();
  }
  /* (non-Javadoc)
   * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName#getType(int)
   */
  public String getType(int i)
  {
    List arr = new ArrayList ();
    addToList(arr);
    IDistinguishedName ret = (IDistinguishedName) arr.get(i);
    return ret.getType();
  }
  /* (non-Javadoc)
   * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName#depth()
   */
  public int depth ()
  {
    // Counts this node plus its ancestors, so a root has depth 1.
    return _parentDN == null ? 1 : 1 + _parentDN.depth ();
  }
  /* (non-Javadoc)
   * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName#subset(int[])
   */
  public IDistinguishedName subset(int [] pickList)
  {
    List arr = new ArrayList ();
    DistinguishedName prev = null;
    addToList(arr);
    // Each picked node becomes the child of the one picked before it, so pickList order runs from
    // root to leaf. For example, {0,2} on a=1,b=2,c=3 gives a=1,c=3. An empty pickList returns
    // null.
    for (int i = 0; i < pickList.length; i++)
    {
      int index = pickList[i];
      if (index < 0 || index >= arr.size())
      {
        throw new IllegalArgumentException ("pickList item " + i + " index value " + index + " out of bounds");
      }
      IDistinguishedName next = (IDistinguishedName) arr.get(index);
     	// New nodes are built, so the result shares no objects with this chain.
     	prev = new DistinguishedName(next.getType (), next.getName (), prev);
    }
    return prev;
  }
  /* (non-Javadoc)
   * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName#deleteType(java.lang.String)
   */
  public void deleteType(String type)
  {
    if (_parentDN != null)
    {
      if (_parentDN.getType ().equals (type))
      {
        // The matching parent is spliced out, and the check repeats against the new parent in case
        // it matches as well.
        _parentDN = _parentDN.getParentDN ();
        deleteType (type);
      }
      else
      {
        _parentDN.deleteType (type);
      }
      // Hashes are recomputed at each level on the way back, so the changed parent's hash gets
      // into this node's hash.
      rehash ();
    }
  }
  /**
   * Same as deleteType(String) but drops every type in the set; the node this is called on is
   * never removed, even when its own type is in the set.
   */
  public void deleteType(Set types)
  {
    if (_parentDN != null)
    {
      if (types.contains (_parentDN.getType ()))
      {
        _parentDN = _parentDN.getParentDN ();
        deleteType (types);
      }
      else
      {
        _parentDN.deleteType(types);
      }
      rehash ();
    }	
  }
  /* (non-Javadoc)
   * @see com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName#prepend(com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedName)
   */
  public void prepend(IDistinguishedName child)
  {
    // The given DN is attached above the current root, so it becomes the new top of the hierarchy.
    if (_parentDN == null)
      _parentDN = child;
    else
      _parentDN.prepend (child);	
    rehash ();
  }
  
  /**
   * Removes the topmost ancestor; a root node cannot remove itself and throws instead.
   */
  public void prune ()
  {
    if (_parentDN == null)
    	throw new IllegalStateException ("Cannot prune self!");
    if (_parentDN.getParentDN () == null)
    	_parentDN = null;
    else
    	_parentDN.prune ();
    rehash ();
  }
  
  public IDistinguishedName cloneDN ()
  {
    IDistinguishedName parentDN = null;
    if (_parentDN != null)
      parentDN = _parentDN.cloneDN ();
    // Deep copy of the whole parent chain, so later deleteType, prepend or prune on the copy
    // leaves this node unchanged.
    return new DistinguishedName (_type, _name, parentDN);
  }
  
  private void rehash()
  {
    // Uses the parent's cached hash, which is correct only when the parent has been rehashed
    // first.
    if (_parentDN == null)
      _hashCode = _type.hashCode() + 37 * _name.hashCode();
    else
      _hashCode = _type.hashCode() +
        37 * (_name.hashCode() +
        37 * _parentDN.hashCode());
  }
}
