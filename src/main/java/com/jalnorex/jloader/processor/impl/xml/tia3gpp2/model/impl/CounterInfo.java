package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.impl;

import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterInfo;

//======================================================================
/**
 * CounterInfo wraps a single counter name and is used in the CounterGroup
 * class to facilitate index-based lookup represented by the index attribute.
 */

public class CounterInfo
  implements ICounterInfo
{
  private String name;

  private int index;

  private boolean _accumulator;

  private boolean _resetTest;

  private int _bitSize;

  //======================================================================
  /**
   * Constructor.
   *
   * @param name the name of the counter
   * @param index the counter index of this counter
   */
  public CounterInfo(String name, int index)
  {
    this.name = name;

    this.index = index;
  }

  /**
   * This constructor leaves the index at 0 until setIndex is called.
   */
  public CounterInfo(String name, boolean accumulator, boolean resetTest, int bitSize)
  {
    this.name = name;

    _accumulator = accumulator;

    _resetTest = resetTest;

    _bitSize = bitSize;
  }


  //======================================================================
  /**
   * Counter index getter
   *
   * @return int the counter index of this CounterInfo
   */
  public int getIndex()
  {
    return index;
  }
  /**
   * Counter index setter
   *
   * @param newIndex the counter index of this CounterInfo
   */
  public void setIndex(int newIndex)
  {
    index = newIndex;
  }
  /**
   * Counter name getter
   *
   * @return String the name of the counter for which this CounterInfo holds index information
   */
  public String getName()
  {
    return name;
  }
  /**
   * Counter name setter.
   *
   * @param newName the name of the counter for which this CounterInfo holds index information
   */
  public void setName(String newName)
  {
    name = newName;
  }


  public boolean getAccumulator()  { return _accumulator; }

  public boolean getResetTest()    { return _resetTest; }

  public int getBitSize()          { return _bitSize; }

  public boolean isSpecialField()
  {
    // A name starting with ':' or '%' counts as special; an empty name does not, and a null name
    // throws.
    return name.length() > 0 && (name.charAt(0) == ':' || name.charAt(0) == '%');
  }
}
