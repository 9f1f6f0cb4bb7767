/*
 * Parses an XML configuration source with Xerces into a PDOConfiguration that callers read through
 * getPDOConfiguration. The constructor disables external entities, parses the source and takes the
 * first pdo-record-list element. Each element child of that list becomes one
 * PDORecordConfiguration, keyed by its record type. Any exception in these steps is logged and
 * rethrown as a JLoaderException that names the source, so the caller gets no half-filled object.
 */
package com.jalnorex.jloader.processor.impl.pdo.xml;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.processor.impl.pdo.model.PDOConfiguration;
import com.jalnorex.jloader.processor.impl.pdo.model.PDORecordConfiguration;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * DOM parser for the configuration file used by the
 * PDOProcessor implementation. The data is marshalled
 * into a PDOConfiguration instance among other
 * helper classes.
 * 
 */
public class PDOProcessorConfigDOM
	extends com.jalnorex.jloader.processor.impl.pdo.xml.XMLEnum
{
	private static Logger logger = Logger.getLogger( PDOProcessorConfigDOM.class );
	private PDOConfiguration pdoConfiguration;
	
	public PDOProcessorConfigDOM(
		String configurationSource )
		throws JLoaderException
	{
		DOMParser parse = new DOMParser();
		
		try
		{
			pdoConfiguration = new PDOConfiguration();
			
			// Stops the parser from loading the external general and parameter entities the file
			// refers to.
			parse.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			parse.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			parse.parse( configurationSource );
			
			// the record list node:
			// <pdo-record-list>
			Node pdoConfigNode =
				parse.getDocument().getElementsByTagName(
					PDO_RECORD_LIST_TAG ).item( 0 );
			
			// If the file has no pdo-record-list element, item(0) is null and this call throws a
			// NullPointerException, which the catch below turns into a JLoaderException.
			processPDORecordTypeList( pdoConfigNode );	
		}
		catch ( Exception e )
		{
			String s = "JLoaderConfigDOM exception config file: " +
				configurationSource + " exception: " + e.getMessage();
			logger.error( s, e );
			throw new JLoaderException( s, e );
		}
	}
	
	/**
	 * Provides the extracted configuration data
	 * from the underlying source of PDOProcessor
	 * configuration data.
	 * @return the parsed PDO configuration
	 */
	public PDOConfiguration getPDOConfiguration()
	{
		return pdoConfiguration;
	}

	private void processPDORecordTypeList( Node recordListNode )
	{
		NodeList nodeList = recordListNode.getChildNodes();
		
		logger.debug( "Processing list " + nodeList.getLength() );
		// Every element child is read as a record whatever its tag, while text such as whitespace
		// between elements is skipped; a later record with the same record type replaces an
		// earlier one.
		for ( int n = 0; n < nodeList.getLength(); n++ )
		{
			Node node = nodeList.item( n );
			
			if ( node.getNodeType() == Node.ELEMENT_NODE )
			{
				logger.debug( "processProcessorList() processing node: " + node.getLocalName() );
				PDORecordConfiguration recordEntry =
					processRecordTypeNode( node );
				
				logger.debug( "Adding config entry " + recordEntry );
				pdoConfiguration.addPDOEntry( recordEntry );
			}
		}
	}
	
	private PDORecordConfiguration processRecordTypeNode( Node recordTypeNode )
	{
		NodeList nodeList = recordTypeNode.getChildNodes();
		logger.debug( "processRecordTypeNode() size: " + nodeList.getLength() );
		
		PDORecordConfiguration recordType =
			new PDORecordConfiguration();
		
		// Only the five known tags are read and any other is ignored; a repeated tag keeps its
		// last value, and key columns and tracing are never set here.
		for ( int i = 0; i < nodeList.getLength(); i++ )
		{
			Node node = nodeList.item( i );
			
			if ( node.getNodeType() == Node.ELEMENT_NODE )
			{
				String name = node.getNodeName();
				String value = getNodeText( node );
				
				logger.debug( "processRecordTypeNode() " + name + ", value " + value );
				if ( name.equals( RECORD_TYPE_TAG ) )
				{
					recordType.setRecordType( value );
				}
				else if ( name.equals( TABLE_NAME_TAG ) )
				{
					recordType.setTableName( value );
				}
				else if ( name.equals( POST_LOAD_PROCEDURE_TAG ) )
				{
					recordType.setPostLoadProcedure( value );
				}
				else if ( name.equals( DATE_FORMAT_TAG ) )
				{
					recordType.setDateFormatString( value );
				}
				else if ( name.equals( MAX_BATCH_COUNT_TAG ) )
				{
					// Empty or non-numeric text makes parseInt throw, which ends parsing with a
					// JLoaderException.
					recordType.setMaxBatchCount( value );
				}
			}
		}
		
		logger.debug("processRecordType() " + recordType );
		
		return recordType;
	}
	
	private String getNodeText( Node node )
	{
		String text = null;
		// Only the first child counts, and a first child that is a comment or CDATA section gives
		// an empty string; the text is trimmed, so "  yyyyMMdd " gives "yyyyMMdd".
		Node firstChild = node.getFirstChild();
		
		if ( firstChild != null &&
			firstChild.getNodeType() == Node.TEXT_NODE )
		{
			text = firstChild.getNodeValue();
		}
		else
		{
			text = "";
		}
		
		return text.trim();
	}	
}
