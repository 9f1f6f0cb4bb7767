package com.jalnorex.jloader.processor.impl.xml.tia3gpp2.model.api;

/**
 * An array of counter data objects.
 */
public interface ICounterDataArray
{
	/**
	 * Add an item to the array.
	 *
	 * @param newItem Item to add.
	 * @return True if the item was added successfully.
	 */
	public boolean add( Object newItem );
	/**
	 * Items come back as Object, so callers must cast to the type they added.
	 */
	public Object get( int index );
	public int size( );
}
