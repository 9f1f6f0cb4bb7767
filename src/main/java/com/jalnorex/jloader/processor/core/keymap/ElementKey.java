package com.jalnorex.jloader.processor.core.keymap;

/**
 * Key for an element in a map, based on the element type and name.
 *
 */
public class ElementKey
{
  String _type;
  String _name;
  
  public ElementKey(String type, String name)
  {
    _type = type;
    _name = name;
  }
  
  public int hashCode()
  {
    // A null type or name throws NullPointerException here. Type "a" with name "b" hashes as
    // "a".hashCode() + 37 * "b".hashCode(), so swapping the two fields usually gives a different
    // hash.
    return _type.hashCode() + 37 * _name.hashCode(); 
  }
  
  public boolean equals(Object o)
  {
    if (o instanceof ElementKey == false)
      return false;
    
    ElementKey ek = (ElementKey) o;
    // Nulls are not allowed, and this must agree with hashCode for map lookups to work.
    return (_name.equals(ek._name) && _type.equals(ek._type));
  }
}
