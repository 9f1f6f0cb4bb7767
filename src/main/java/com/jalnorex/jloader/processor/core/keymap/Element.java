package com.jalnorex.jloader.processor.core.keymap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A mapping of one element to any other element.
 *  
 */
public class Element implements Serializable, IElement
{
  // Version this class as required by Serializable
  static final long serialVersionUID = 1L;
  
  // The id associated to this element in the database (if any)
  private int _id = -1;  
  // The 'type' of this element
  private String _type;
  // The name of this element
  private String _name;
  // The last time this element was updated in the database
  private long _lastUpdateTime = 0;  

  // child elements, keyed by ElementKey (type and name).
  private Map _children = new HashMap();
  // keep track of parent elements for convenience, again keyed by ElementKey.
  private Map _parents = new HashMap();

  /**
   * Get the id associated to this element in the database.
   * @return  The id associated to this element in the database.
   */
  public int getId()
  {
    // Stays -1 until an id is set, so -1 marks an element with no database row.
    return _id;
  }
  /**
   * Set the id associated to this element in the database.
   * @param id The id associated to this element in the database.
   */
  public void setId(int id)
  {
    this._id = id;
  }
  public String getType()
  {
    return _type;
  }
  public void setType(String type)
  {
    this._type = type;
  }
  public String getName()
  {
    return _name;
  }
  public void setName(String name)
  {
    this._name = name;
  }
  
  /**
   * Get all the parents of this element.
   *
   * @return A Map keyed on {@link ElementKey} with values of type {@link Element}.
   */
  public Map getParents()
  {
    // The live map is returned, so changes by the caller change this element's links.
    return _parents;
  }
    
  /**
   * Get all 'child' elements of this element.
   *
   * @return  A map of all 'child' elements for this element.  Map is keyed
   *          on {@link ElementKey} with values of type {@link Element}
   */  
  public Map getChildren()
  {
    // The live map is returned, and visit walks whatever it holds at the time of the call.
    return _children;
  }
  
  /**
   * Get the time this element was last updated in the database.
   *
   * @return Returns the last update time in milliseconds.
   */
  public long getLastUpdateTime()
  {
    return _lastUpdateTime;
  }
  /**
   * Set the time this element was last updated in the database.
   * @param lastUpdateTime time this element was last updated in the database.
   */
  public void setLastUpdateTime(long lastUpdateTime)
  {
    this._lastUpdateTime = lastUpdateTime;
  }
  
  /**
   * A child with the same type and name as an existing child replaces it in the map, since the key
   * is built from type and name.
   */
  public void addChild(Element e)
  {
    // The key is taken from the child's current type and name, so renaming it later leaves it
    // under the old key.
    _children.put(e.createElementKey(), e);
    
    // also maintain same link on parent-side
    e.addParent(this);
  }
  
  /**
   * Only the parent-side link is recorded, with nothing added to e's children. Use addChild to
   * keep both sides in step.
   */
  public void addParent(Element e)
  {
    _parents.put(e.createElementKey(), e);
  }
  
  public ElementKey createElementKey()
  {
    // A null type or name gives a key whose hashCode throws NullPointerException once it is put in
    // a map.
    return new ElementKey(_type, _name);
  }

  /**
   * This is a depth-first walk: the element first, then each child in HashMap order. Nothing here
   * stops a cycle. UniqueElementVisitor skips repeat visits, but the walk still goes down a
   * child's subtree again.
   */
  public void visit(IElementVisitor v)
  {
    v.visit(this);
    
    Iterator itr = _children.values().iterator();
    while (itr.hasNext())
    {
      Element child = (Element) itr.next();
      child.visit(v);
    }
  }
}
