package com.jalnorex.jloader.reader.xml;

/**
 * Enum type class used to keep track of all the element/attribute tag names.
 */
public class XMLEnum
{
	// reader node enum types
	public static String READER_LIST_TAG = "reader-list";
	/**
	 * These tag names are public, non-final and static, so any code can change them and the change
	 * affects all parsing.
	 */
	public static String READER_TAG = "reader";
	public static String NAME_TAG = "name";
	public static String SUFFIX_TAG = "suffix";
	public static String CLASS_TAG = "class";
	public static String APPEND_SUFFIX_TAG = "append-suffix";

	// processor node enum types
	public static String PROCESSOR_LIST_TAG = "processor-list";
	/**
	 * The processor, pattern and property tag names are never compared against, because every
	 * element child is processed whatever its name.
	 */
	public static String PROCESSOR_TAG = "processor";
	public static String PATTERN_LIST_TAG = "pattern-list";
	public static String PATTERN_TAG = "pattern";
	public static String MATCH_TAG = "match";
	public static String ATTRIBUTE_LIST_TAG = "attribute-list";
	public static String ATTRIBUTE_TAG = "attribute";
	public static String CONFIGURATION_FILE_TAG = "configuration-file";
	public static String DATA_HANDLER_TAG = "data-handler";
	// property configuration tags
	public static String PROPERTY_LIST_TAG = "property-list";
	public static String PROPERTY_TAG = "property";
	public static String VALUE_TAG = "value";

}
