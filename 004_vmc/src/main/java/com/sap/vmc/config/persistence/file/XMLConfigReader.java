/*
 * Parses an XML file with a SAX parser into a ConfigNode tree that mirrors the elements: element
 * names become node names, attributes become node properties, and trimmed text becomes the string
 * value. SimpleHandler builds the tree during the parse by keeping a current node and stepping
 * back to the parent at each end tag. Afterwards, options can use Converter to turn attributes
 * into child nodes or selected tags into properties.
 */
package com.sap.vmc.config.persistence.file;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.impl.ConfigNodeImpl;
import com.sap.vmc.config.impl.Converter;
import com.sap.vmc.config.persistence.ConfigStorageException;
import com.sap.vmc.config.persistence.ParsingException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML files.
 */
public class XMLConfigReader extends FileConfigReader {
  
  /**
   * Holds per-parse state: rootNode is set only by the first element, so each parse gets its own
   * handler.
   */
  private static class SimpleHandler extends DefaultHandler {
    
    protected ConfigNode rootNode;
    /**
     * Cursor for the element currently open; text and new child elements attach to it.
     */
    protected ConfigNode thisNode;
    
    public SimpleHandler() {}
    
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
      ConfigNode node = new ConfigNodeImpl(qName);
      // The first element becomes the root; every later element is added as a child of the open
      // element.
      if (rootNode==null) {
        rootNode = node;
        thisNode = node;
      } else {
        thisNode.addConfig(node);
      }
      
      int length = attributes.getLength();
      if (length>0) {
        Properties props = new Properties();
        for (int i=0; i<length; i++) {
          // Attributes are keyed by qualified name, so a prefixed attribute keeps its prefix in
          // the key.
          props.setProperty(attributes.getQName(i), attributes.getValue(i));
        }
        node.setProperties(props);
      }
      // Moving the cursor to the new node makes the element's text and children attach to it.
      thisNode = node;
    }
    
    public void endElement(String uri, String localName, String qName) {
      // Steps back to the enclosing element so the next sibling is added to the right parent.
      thisNode = (ConfigNodeImpl)thisNode.getParentNode();
    }

    /**
     * SAX may deliver one element's text in several chunks; each chunk is trimmed before
     * appending, so text delivered as "a " and "b" is stored as "ab", and whitespace-only text
     * between elements is dropped.
     */
    public void characters(char[] ch, int start, int length) {
      if (length>0) {
        String cdata = new String(ch, start, length);
        cdata = cdata.trim();
        if (cdata.length()>0) {
          String nodeData = thisNode.getString();
          // The first text of a node starts from an empty string, not null.
          if (nodeData==null) {
            nodeData = "";
          }
          thisNode.setString(nodeData+cdata);
        }
      }
    }
    
    /**
     * Returns null when no element was parsed.
     */
    public ConfigNode getNode() {
      return rootNode;
    }
          
  }
  
  public XMLConfigReader() {}
  
  public ConfigNode readConfig(File file, Properties props) throws ConfigStorageException {
    try {
      // A missing file raises FileNotFoundException, an IOException, which becomes
      // ConfigStorageException.
      InputStream is = new FileInputStream(file);
      return readConfig(is, props);
    } catch (IOException e) {
      throw new ConfigStorageException(e.getMessage());
    }
  }
  
  /** 
   * Reads an XML configuration from the given stream.
   * I: attributesToNodes - if "true", the attributes of the nodes are
   *    converted to nodes
   * I: propertyTagName, propertyNameName, propertyValueName - if all are
   *    set, tags with these names are converted to properties
   */
  public static ConfigNode readConfig(InputStream is, Properties props)
      throws ConfigStorageException {
    // Null options are treated as empty, so every conversion below stays off.
    if (props == null) {
      props = new Properties();
    }
    // Boolean.valueOf enables the conversion only for "true", in any letter case; any other value
    // leaves it off.
    boolean attributesToNodes = Boolean.valueOf(
        props.getProperty("attributesToNodes", "false")).booleanValue();
    String propertyTagName = props.getProperty("propertyTagName");
    String propertyNameName = props.getProperty("propertyNameName");
    String propertyValueName = props.getProperty("propertyValueName");
    // Property-tag handling needs all three names; if any one is missing, tags are left as nodes.
    boolean handlePropertyTags = ((propertyTagName != null)
        && (propertyNameName != null) && (propertyValueName != null));

    try {
      ConfigNode tree = readXML(is, new SimpleHandler());
      // Attribute conversion runs first, so the property-tag step sees the tree as changed by it.
      if (attributesToNodes) {
        Converter.propsToNodes(tree);
      } 
      if (handlePropertyTags) {
        Converter.nodesToProps(tree, propertyTagName,
                               propertyNameName,
                               propertyValueName);
      }
      return tree;
    } catch (IOException e) {
      // Read errors and parse errors both reach the caller as ConfigStorageException, carrying
      // only the message.
      throw new ConfigStorageException(e.getMessage());
    } catch (ParsingException e) {
      throw new ConfigStorageException(e.getMessage());
    }
  }
  
  private static ConfigNode readXML(InputStream is, SimpleHandler handler) throws ParsingException, IOException {
    ConfigNode rootNode = null;
    try {
      // A new factory is created for each call, so no parser state is shared between reads.
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // do not resolve external entities or load external DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // A parser that does not support one of these features throws here, so the read fails with a
      // ParsingException instead of parsing with defaults.
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      SAXParser  parser = factory.newSAXParser();
      // the handler builds the node tree from the parser's callbacks
      parser.parse(is,handler);
      // After a parse that completes, the handler's root is the tree for the whole document.
      rootNode = handler.getNode();
      return rootNode;
    } catch (SAXException e) {
      // Malformed XML ends up here; the stack trace is printed and the message is passed on as
      // ParsingException.
      e.printStackTrace();
      throw new ParsingException(e.getMessage());
    } catch (ParserConfigurationException e) {
      throw new ParsingException(e.getMessage());
    }
  }
  
}
