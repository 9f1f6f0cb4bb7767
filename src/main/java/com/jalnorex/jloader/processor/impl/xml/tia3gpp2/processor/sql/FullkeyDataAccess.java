/*
 * Binds an entity's distinguished name, rendered as text by a printer, to one key column.
 */
package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.processor.sql;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.ICounterData;
import com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api.IDistinguishedNamePrinter;

import java.sql.PreparedStatement;

/**
 A Data access class for managing entity keys
 */
public class FullkeyDataAccess extends SqlCounterDataAccess
{

  IDistinguishedNamePrinter _dnPrinter;

  public FullkeyDataAccess(int colIndex, int colType, IDistinguishedNamePrinter dnPrinter)
  {
    super(colIndex, colType);
    _dnPrinter = dnPrinter;
  }

  public boolean setValue(PreparedStatement stmt, ICounterData counterData) throws JLoaderException
  {

    // The same printer is used for every row, so it is reset before the name prints into it and
    // its toString is bound.
    _dnPrinter.reset();
    counterData.getDistinguishedName().print(_dnPrinter);

    return super.setColumnValue(stmt, _dnPrinter.toString());
  }

  public boolean isKey()
  {
    // Marks this column as part of the row key, unlike the base class default of false.
    return true;
  }
}
