package com.sap.vmc.config.impl;

import com.sap.vmc.config.ConfigNode;

import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Conversions of configuration trees: node properties (the attributes of an XML element) to child
 * nodes and back, and a tree to an XML document.
 */
public class Converter {

  /**
   * Turns the properties of each node of the tree into child nodes holding the values as strings.
   */
  public static void propsToNodes(ConfigNode node)
  {
    // Children are taken before the property children are added, so the recursion does not visit
    // the new ones.
    ConfigNode[] children = node.getChildNodes();
    // Only nodes of type 4 are converted; setString(null) replaces their data after the properties
    // are taken.
    if (node.getType() == 4) {
      Properties props = node.getProperties();
      node.setString(null);
      // Properties enumerate in hash order, so the new children come in no defined order.
      for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
        String name = (String) e.nextElement();
        ConfigNode child = new ConfigNodeImpl(name);
        child.setString(props.getProperty(name));
        node.addConfig(child);
      }
    }
    for (int i = 0; i < children.length; i++) {
      propsToNodes(children[i]);
    }
  }

  /**
   * Turns the nodes named <code>tag</code> into properties of their parent: the property's name and
   * value are taken from the children (or properties) named <code>nameAttr</code> and
   * <code>valueAttr</code> of such a node, which is removed.
   */
  public static void nodesToProps(ConfigNode node, String tag, String nameAttr, String valueAttr)
  {
    // The snapshot lets children be removed inside the loop. Matching nodes are not searched
    // further.
    ConfigNode[] children = node.getChildNodes();
    for (int i = 0; i < children.length; i++) {
      ConfigNode child = children[i];
      if (tag.equals(child.getName())) {
        String name = getValue(child, nameAttr);
        if (name != null) {
          String value = getValue(child, valueAttr);
          // A missing value gives an empty string; a later node with the same name overwrites the
          // property.
          node.setProperty(name, value == null ? "" : value);
        }
        ((ConfigNodeImpl) node).removeChild((ConfigNodeImpl) child);
      } else {
        nodesToProps(child, tag, nameAttr, valueAttr);
      }
    }
  }

  /**
   * @return an XML document of the tree: a node is an element, its properties attributes, its
   *         other data the element's text
   */
  public static Document toDocument(ConfigNode node)
  {
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      doc.appendChild(toElement(doc, node));
      return doc;
    } catch (ParserConfigurationException e) {
      // Thrown only if the default parser cannot be configured; turned into an unchecked error.
      throw new IllegalStateException(e.toString());
    }
  }

  private static Element toElement(Document doc, ConfigNode node)
  {
    // createElement throws a DOMException if the node's name is not a valid XML name.
    Element element = doc.createElement(node.getName());
    if (node.getType() == 4) {
      Properties props = node.getProperties();
      for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
        String name = (String) e.nextElement();
        element.setAttribute(name, props.getProperty(name));
      }
    } else if (node.getString() != null) {
      element.appendChild(doc.createTextNode(node.getString()));
    }
    ConfigNode[] children = node.getChildNodes();
    for (int i = 0; i < children.length; i++) {
      element.appendChild(toElement(doc, children[i]));
    }
    return element;
  }

  private static String getValue(ConfigNode node, String name)
  {
    ConfigNode child = node.getChildNode(name);
    // A child node of that name wins over a property of the same name.
    return (child != null) ? child.getString() : node.getProperty(name);
  }
}
