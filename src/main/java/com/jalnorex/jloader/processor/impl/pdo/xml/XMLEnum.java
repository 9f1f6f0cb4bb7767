/*
 * Holds the tag names that the configuration parser compares element names against. The parser
 * inherits them by extending this class, so changing a value changes which tags a configuration
 * file must use.
 */
package com.jalnorex.jloader.processor.impl.pdo.xml;

public class XMLEnum
{
	// pdo configuration tags
	protected static String PDO_PROCESSOR_CONFIG_TAG = "pdo-processor-config";
	protected static String IGNORE_FIRST_LINE_TAG = "ignore-first-line";
	protected static String PDO_RECORD_LIST_TAG = "pdo-record-list";
	protected static String PDO_RECORD_TAG = "pdo-record";
	protected static String RECORD_TYPE_TAG = "record-type";
	protected static String TABLE_NAME_TAG = "table-name";
	protected static String POST_LOAD_PROCEDURE_TAG = "post-load-procedure";
	protected static String DATE_FORMAT_TAG = "date-format";
	protected static String MAX_BATCH_COUNT_TAG = "max-batch-count";
}
