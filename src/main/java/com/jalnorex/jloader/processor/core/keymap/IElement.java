package com.jalnorex.jloader.processor.core.keymap;

import java.util.Map;

/**
 * Basic structure for an element object.  An element represents a single entity
 * which may be part of a map structure.
 */
public interface IElement
{

  public int getId();
  public void setId(int id);
  
  public String getType();
  public void setType(String type);
  public String getName();
  public void setName(String name);

  public Map getParents();
  public Map getChildren();
  
  /**
   * Get the time this element was last updated in the database.
   * 
   * @return the last update time in milliseconds
   */
  public long getLastUpdateTime();
  public void setLastUpdateTime(long lastUpdateTime);

  /**
   * This takes the concrete Element type rather than IElement, so every child must be an Element.
   */
  public void addChild(Element e);
  public void addParent(Element e);

  /**
   * The key is built from type and name alone, so it should be rebuilt after either one changes.
   */
  public ElementKey createElementKey();

  /**
   * Visits this element and then, through it, its children.
   */
  public void visit(IElementVisitor v);
}
