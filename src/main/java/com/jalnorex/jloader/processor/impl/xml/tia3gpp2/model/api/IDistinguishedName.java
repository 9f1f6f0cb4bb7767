package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Distinguished name is a hierarchical reference to the
 * element represented by the counter group.
 */
public interface IDistinguishedName
{
	/**
	 * Without an index these return values for this DN level; with an index, for that depth.
	 */
	public String getType( );
	public String getName( );
	public IDistinguishedName getParentDN( );
	public String getFDN( );
	public Iterator getDNIterator( );
	public void print( IDistinguishedNamePrinter printer );
	public void addToList( List list );
	public String getName( int index );
	public String getType( int index );
	public int depth( );
	/**
	 * Builds a new DN from the levels whose depths are listed.
	 */
	public IDistinguishedName subset( int [] depthArray );
	/**
	 * Changes this DN in place.
	 */
	public void deleteType( String typeName );

	/**
	 * Delete the set of types from the DN.
	 * @param typeSet A Set<String>
	 */
	public void deleteType( Set typeSet );

	/**
	 * Adds the specified DN structure to the beginning of the DN.
	 */
	public void prepend( IDistinguishedName other );

	/**
	 * Removes any records with null values.
	 */
	public void prune( );

	/**
	 * Clones the contents of the DN.
	 */
	public IDistinguishedName cloneDN( );
}
