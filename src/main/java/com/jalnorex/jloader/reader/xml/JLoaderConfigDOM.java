package com.jalnorex.jloader.reader.xml;

import com.jalnorex.jloader.common.JLoaderException;
import com.jalnorex.jloader.common.util.PropertyResolverUtil;
import com.jalnorex.jloader.processor.core.model.DataHandlerConfiguration;
import com.jalnorex.jloader.processor.core.model.ProcessorConfiguration;
import com.jalnorex.jloader.processor.core.model.ProcessorPattern;
import com.jalnorex.jloader.reader.model.ReaderConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Read a jloader config file and return lists of the configured readers and processors.
 */
public class JLoaderConfigDOM
	extends XMLEnum
{
	// local instance of logger
	private static final Logger _logger = Logger.getLogger( JLoaderConfigDOM.class );

	/**
	 * These lists are filled in document order. The getters return these same lists, not copies.
	 */
	private ArrayList _readerList = null;
	private ArrayList _processorList = null;
	
	/**
	 * Construct object with the name of a jloader config file.
	 */
	public JLoaderConfigDOM(String inConfigFile)
		throws JLoaderException
	{
		_readerList = new ArrayList();
		_processorList = new ArrayList();

		// create a reader to use for parsing
		DOMParser parser = new DOMParser();

		// Any failure, including a missing list element that leads to a NullPointerException, is
		// logged and rethrown as JLoaderException.
		try
		{
			// do not resolve external entities or load external DTDs
			parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			// Turning off external entities and DTD loading stops the parser from fetching outside
			// resources named in the config file.
			parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );

			// parse the xml file
			parser.parse( inConfigFile );

			// get the document object.
			Document dom = parser.getDocument();

			// get a nodelist of all reader elements
			NodeList readerNL = dom.getElementsByTagName( READER_LIST_TAG );

			// process the readers
			processReaderList( readerNL.item(0) );

			// get a nodelist of all processor list elements
			NodeList processorNL = dom.getElementsByTagName( PROCESSOR_LIST_TAG );
			// process the processors
			processProcessorList( processorNL.item(0) );
		}
		catch (Exception ex)
		{
			// log info about the file and the exception being thrown
			String message = "JLoaderConfigDOM exception config file: " + inConfigFile
						+ " exception: " + ex.getMessage();
			_logger.error( message, ex );

			// re-throw the exception
			throw new JLoaderException(message, ex);
		}
	}
		/**
		 * Return an list of ReaderConfig objects representing the configured archive readers.
		 *
		 * @return    List of ReaderConfig objects
		 */
		public List getReaderList()
		{
			return _readerList;
		}

		/**
		 * Return a list of ProcessorConfiguration configuration objects.
		 *
		 * @return    List of ProcessorConfiguration objects
		 */
		public List getProcessorList()
		{
			return _processorList;
		}

		// process a processor list node
		private void processProcessorList(Node processorNode)
		{
			// get a list of all the processor nodes within the processor list node.
			NodeList processorList = processorNode.getChildNodes();

			if ( _logger.isDebugEnabled() )
				_logger.debug( "Processing list " + processorList.getLength() );

			// for each processor node process all the processor attributes
			for ( int i = 0; i < processorList.getLength(); i++ )
			{
				Node node = processorList.item(i);

				// process all element nodes
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					if ( _logger.isDebugEnabled() )
						_logger.debug( "processProcessorList() processing node: " + node.getLocalName() );

					// process nested parts of the processor element and store the result
					// in a ProcessorConfiguration object and add that object to the processor list.
					ProcessorConfiguration config = processProcessorNode( node );
					_processorList.add( config );
				}
			}
		} // end of processProcessorList

		/**
		 * Unknown child elements are ignored. If a child element is repeated, the last
		 * single-valued one wins, while pattern and property lists accumulate.
		 */
		private ProcessorConfiguration processProcessorNode(Node processorNode)
		{
			// get a list of all the processor child nodes
			NodeList processorList = processorNode.getChildNodes();

			if ( _logger.isDebugEnabled() )
				_logger.debug( "processProcessorNode() size: " + processorList.getLength() );

			// create new ProcessorConfiguration instance to store the processor node data.
			ProcessorConfiguration config = new ProcessorConfiguration();
			
			// for each child node, store the child node data in the config object
			for ( int i = 0; i < processorList.getLength(); i++ )
			{
				Node node = processorList.item(i);

				// process all element nodes
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					// get name of this node
					String nodeName = node.getNodeName();

					if ( _logger.isDebugEnabled() )
						_logger.debug( "processProcessorNode() " + nodeName );

					// check for name tag node
					if ( nodeName.equals( NAME_TAG ) ) {
						config.setName( getNodeText( node ) );
					}
					// check for pattern list node - children are processed internally to this method.
					else if ( nodeName.equals( PATTERN_LIST_TAG ) ) {
						// process the list of pattern nodes for this processor.
						processPatternList( node.getChildNodes(), config );
                    }
					// class node
					else if ( nodeName.equals( CLASS_TAG ) ) {
						// set class name in the config object
						config.setClassName( getNodeText( node ) );
					}
					// config file node
					else if ( nodeName.equals( CONFIGURATION_FILE_TAG ) ) {
						// set config file in the config object
						config.setConfigFile( getNodeText( node ) );
					}
					// process property list node and child nodes
					else if ( nodeName.equals( PROPERTY_LIST_TAG ) ) {
						// process the list of property nodes for this processor.
						processPropertyList( node.getChildNodes(), config );
                    }
					// data-handler node
					else if ( nodeName.equals( DATA_HANDLER_TAG ) ) {
						// process the data handler configuration for this processor.
						DataHandlerConfiguration dataHandlerConfig =
							processDataHandlerConfiguration( node, null );
						// set processorConfig on the DataHandlerConfiguration object
						dataHandlerConfig.setProcessorConfig( config );
						// The handler keeps a reference back to its processor, so the two refer to
						// each other.
						config.setDataHandlerConfig( dataHandlerConfig );
                    }
				}
			} // end of for loop

			if ( _logger.isDebugEnabled() )
				_logger.debug( "processProcessorNode() config " + config );

			return config;
		}

		/**
		 * Recursive method to extract data handler configuration data from the XML file.
		 * @param dataHandlerNode
		 * @param parentConfig config object with the parent data available.
		 * @return DataHandlerConfiguration object
		 */
		private DataHandlerConfiguration processDataHandlerConfiguration
												(Node dataHandlerNode, DataHandlerConfiguration parentConfig)
		{
			// create a new data handler configuration with the given parent
			DataHandlerConfiguration dataHandlerConfig = new DataHandlerConfiguration( parentConfig );

			// get a list of all the data handler child nodes
			NodeList dataHandlerNL = dataHandlerNode.getChildNodes();
			// for each child node, store the child node data in the config object
			for ( int i = 0; i < dataHandlerNL.getLength(); i++ )
			{
				Node node = dataHandlerNL.item(i);

				// process all element nodes
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					// get name of this node
					String nodeName = node.getNodeName();

					if ( _logger.isDebugEnabled() )
						_logger.debug( "processProcessorNode() " + nodeName );

					// recursively load all child data handler configurations.
					if ( nodeName.equals( DATA_HANDLER_TAG ) ) {
						// Each nested data-handler is built with this handler as its parent and
						// added as a child, so the configured tree has no set depth limit.
						DataHandlerConfiguration childConfig =
							processDataHandlerConfiguration( node, dataHandlerConfig );
						
						dataHandlerConfig.addChildConfig( childConfig );						
					}
					// class node
					else if ( nodeName.equals( CLASS_TAG ) ) {
						// set class name in the config object
						dataHandlerConfig.setClassName( getNodeText( node ) );
					}
					// process property list node and child nodes
					else if ( nodeName.equals( PROPERTY_LIST_TAG ) ) {
						// process the list of property nodes for this data handler.
						processPropertyList( node.getChildNodes(), dataHandlerConfig );
                    }
				}
			} // end of for loop

			return dataHandlerConfig;
		}
		
		/**
		 * Every element child is treated as a pattern, whatever its tag name.
		 */
		private void processPatternList(NodeList patternNL, ProcessorConfiguration processorConfig)
		{
			if ( _logger.isDebugEnabled() )
				_logger.debug( "processPatternList node length " + patternNL.getLength() );
			
			// for each pattern node in the list process all the attributes
			for ( int i = 0; i < patternNL.getLength(); i++ )
			{
				Node node = patternNL.item(i);

				// process all element nodes
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					if ( _logger.isDebugEnabled() )
						_logger.debug( "process node: " + node.getNodeName() );

					// process nested parts of the pattern element and store the result
					processorConfig.addProcessorPattern( processPatternNode( node ) );
				}
			}
		}

		private ProcessorPattern processPatternNode(Node patternNode)
		{
			// create a new processor pattern instance to return.
			ProcessorPattern procPatternInstance = new ProcessorPattern();

			// get a list of all the pattern child nodes
			NodeList patternNL = patternNode.getChildNodes();
			// for each child node, store the child node data in the pattern
			for ( int i = 0; i < patternNL.getLength(); i++ )
			{
				Node node = patternNL.item(i);

				// process all element nodes
				if ( node.getNodeType() == Node.ELEMENT_NODE )
				{
					// get name of this node
					String nodeName = node.getNodeName();

					// check for match tag node
					if ( nodeName.equals( MATCH_TAG ) ) {
						procPatternInstance.setPattern( getNodeText( node ) );
					}
					// check for attribute list node
					else if ( nodeName.equals( ATTRIBUTE_LIST_TAG ) ) {
						procPatternInstance.setAttributeList( processAttributeListNode( node ) );
					}
				}
			} // end of for loop processing pattern child nodes

			if ( _logger.isDebugEnabled() )
				_logger.debug( "processPatternNode parsed pattern: " + procPatternInstance );

			return procPatternInstance;
		}

		/**
		 * Every element child is treated as a property, whatever its tag name. A property that has
		 * no name or value passes null for it.
		 */
		private void processPropertyList(NodeList propertyListNL, ProcessorConfiguration processorConfig)
		{
			if ( _logger.isDebugEnabled() )
				_logger.debug( "processPropertyList node length " + propertyListNL.getLength() );

			// for each property node in the list process all the attributes
			for ( int i = 0; i < propertyListNL.getLength(); i++ )
			{
				Node node = propertyListNL.item(i);

				// process all element nodes
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					if ( _logger.isDebugEnabled() )
						_logger.debug( "process node: " + node.getNodeName() );

					// process nested parts of the property element and store the result
					Property property = processPropertyNode( node );
					// Property configuration stores a string value.
					processorConfig.addProperty( property.key, property.value );
				}
			}
		} // end of processPropertyList  (ProcessorConfiguration)

		private void processPropertyList(NodeList propertyListNL, DataHandlerConfiguration dataHandlerConfig)
		{
			if ( _logger.isDebugEnabled() )
				_logger.debug( "processPropertyList node length " + propertyListNL.getLength() );

			// for each property node in the list process all the attributes
			for ( int i = 0; i < propertyListNL.getLength(); i++ )
			{
				Node node = propertyListNL.item(i);

				// process all element nodes
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					if ( _logger.isDebugEnabled() )
						_logger.debug( "process node: " + node.getNodeName() );

					// process nested parts of the property element and store the result
					Property property = processPropertyNode( node );
					// Property configuration stores a string value.
					dataHandlerConfig.setProperty( property.key, property.value );
				}
			}
		} // end of processPropertyList for DataHandlerConfiguration
		
		private Property processPropertyNode(Node propertyNode)
		{
			// create a new property instance to return.
			Property propertyInstance = new Property();

			// get a list of all the property child nodes
			NodeList propertyNL = propertyNode.getChildNodes();
			// for each child node, store the child node data in the property
			for ( int i = 0; i < propertyNL.getLength(); i++ )
			{
				Node node = propertyNL.item(i);

				// process all element nodes
				if ( node.getNodeType() == Node.ELEMENT_NODE )
				{
					// get name of this node
					String nodeName = node.getNodeName();

					// check for name tag node
					if ( nodeName.equals( NAME_TAG ) ) {
						propertyInstance.key = getNodeText( node );
					}
					// check for property value
					else if ( nodeName.equals( VALUE_TAG ) ) {
						// Only values go through PropertyResolverUtil; names are stored as they
						// are written.
						String unresolvedText = getNodeText( node );
						// resolve any system property references
						String resolvedText = PropertyResolverUtil.resolve( unresolvedText );

						if ( _logger.isDebugEnabled() )
							_logger.debug( "Resolved property value " + unresolvedText 
											+ " to " + resolvedText );
						
						propertyInstance.value = resolvedText;
					}
				}
			} // end of for loop processing property child nodes

			if ( _logger.isDebugEnabled() )
				_logger.debug( "processPropertyNode parsed property: " + propertyInstance );

			return propertyInstance;
		}

		/**
		 * Only attribute elements are kept; other child elements are ignored.
		 */
		private List processAttributeListNode(Node attributeListNode)
		{
			// make array list for return value
			List attributeList = new ArrayList();

			// get list of all the child attribute nodes for this attribute list.
			NodeList attributeListNL = attributeListNode.getChildNodes();
			// for each child node, store the attribute text in the list
			for ( int i = 0; i < attributeListNL.getLength(); i++ )
			{
				Node node = attributeListNL.item(i);

				// process all element nodes
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					// get name of this node
					String nodeName = node.getNodeName();

					if ( nodeName.equals( ATTRIBUTE_TAG ) ) {
						// get the attribute value and store in the list
						attributeList.add( getNodeText( node ) );
					}
				}
			}

			return attributeList;
		}

		// process a reader list node
		private void processReaderList(Node readerListNode)
		{
			// get a list of all the reader nodes within the reader list node.
			NodeList readerNL = readerListNode.getChildNodes();

			// for each node process all the reader attributes
			for ( int i = 0; i < readerNL.getLength(); i++ )
			{
				Node node = readerNL.item(i);

				// process all element nodes
				if ( node.getNodeType() == Node.ELEMENT_NODE ) {
					// process nested parts of the reader element and store the result
					// in a ReaderConfig object and add that object to the reader list.
					ReaderConfig config = processReaderNode( node );
					_readerList.add( config );
				}
			}
		} // end of processReaderList

		// process a single reader node
		private ReaderConfig processReaderNode(Node readerNode)
		{
			// get a list of all the reader child nodes
			NodeList readerNL = readerNode.getChildNodes();
			// create new ReaderConfig instance to store the reader node data.
			ReaderConfig readerConfig = new ReaderConfig();

			// for each child node, store the child node data in the reader config
			String nodeValue;
			for ( int i = 0; i < readerNL.getLength(); i++ )
			{
				Node node = readerNL.item(i);

				// process all element nodes
				if ( node.getNodeType() == Node.ELEMENT_NODE )
				{
					// get name of this node
					String nodeName = node.getNodeName();
					// get value of the node from its child text node.
					nodeValue = getNodeText( node );

					// If a tag is repeated, the later value replaces the earlier one. The value is
					// read before the tag is checked, so even an unknown tag must have text.
					if ( nodeName.equals( NAME_TAG ) ) {
						readerConfig.setName( nodeValue );
					}
					else if ( nodeName.equals( SUFFIX_TAG ) ) {
						readerConfig.setSuffix( nodeValue );
					}
					else if ( nodeName.equals( APPEND_SUFFIX_TAG ) ) {
						readerConfig.setAppendSuffix( nodeValue );
					}
					else if ( nodeName.equals( CLASS_TAG ) ) {
						readerConfig.setClassName( nodeValue );
					}
				}
			}

			if ( _logger.isDebugEnabled() )
				_logger.debug( "processReaderNode() ReaderConfig " + readerConfig );

			return readerConfig;
		}

		/**
		 * Take an xml node and return the text of that node as a string.
		 */
		private String getNodeText(Node node)
		{
			// An empty element has no first child, and an element whose first child is not text
			// leaves textVal null. Both cases throw NullPointerException, which the constructor
			// wraps in JLoaderException.
			String textVal = null;
			
			// get the first child node
			Node firstChildNode = node.getFirstChild();
			// check to make sure that the node is a text node
			if ( firstChildNode.getNodeType() == Node.TEXT_NODE ) {
				// extract the value of the text node
				textVal = firstChildNode.getNodeValue();
			}

			// trim values and return
			return textVal.trim();
		}

	/** private inner class for local storage of properties. */
	private class Property
	{
		/**
		 * Both fields stay null unless the matching child tag is present.
		 */
		protected String value = null;
		protected String key = null;

		// override of toString method
		public String toString()
		{
			return key + " => " + value;
		}
	}

}
