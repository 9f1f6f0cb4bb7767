package com.jalnorex.jloader.processor.core.keymap;

import java.sql.Connection;

/**
 * An IElementVisitor meant to walk an Element map and persist the elements
 * found on it.  Saving and visiting currently perform no work.
 *
 */
public class ElementWriter extends UniqueElementVisitor
{
	Connection _connection;
	ElementMapDAO _dao;

	/**
	 * The connection is kept but never closed here, so the caller stays responsible for it.
	 */
	public ElementWriter(Connection jdbcConnection)
  {
		_connection = jdbcConnection;
		_dao = new ElementMapDAO();
	}

  public void save(Element root)
  {
  }

  /**
   * Runs once for each element object, because UniqueElementVisitor filters repeat visits first.
   */
  public void uniqueVisit(Element element)
  {

  }
}
