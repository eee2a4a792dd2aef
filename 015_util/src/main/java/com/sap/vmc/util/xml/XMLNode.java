package com.sap.vmc.util.xml;

import com.sap.vmc.util.collection.Node;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;

/**
 * An XML Node is a Node with additional elements.
 * <br>
 * This class does <em>not</em> disable any access methods of
 * its superclass. See Node for a complete documentation.
 */
public class XMLNode extends Node implements Serializable {

	protected String cdata = "";
	protected String uri;
	protected String localName;
	protected XMLAttributes attributes = new XMLAttributes();

	/**
	 * Creates a new node with the given name.
	 *
	 * @param	name	The node's name.
	 */
	public XMLNode(String name) {
		super(name);
		uri = "";
		localName = "";
	}

	/**
	 * Creates a new node with the given name, namespace URI
	 * and local name.
	 *
	 * @param	name	The node's name.
	 */
	public XMLNode(String name, String uri, String localName) {
		super(name);
		this.localName = localName;
		this.uri = uri;
	}

	/**
	 * Adds the attribute with the given name, uri, local name, type
	 * and value to this element
	 */
	public void addAttribute(
		String qName,
		String uri,
		String localName,
		String type,
		String value) {

		attributes.addAttribute(qName, uri, localName, type, value);
	}

	/**
	 * Adds the attribute with the given name, type and value
	 * to this element
	 */
	public void addAttribute(
		String qName,
		String type,
		String value) {

		attributes.addAttribute(qName, type, value);
	}

	/**
	 * Fills the properties object with this object's attribute
	 * keys and values, creating it if needed
	 */
	public Properties getProperties() {
		// The properties field comes from Node; it is created lazily and refilled from the
		// attributes on every call.
		if (properties == null) {
			properties = new Properties();
		}

		return attributes.toProperties(properties);
	}

	/**
	 * Returns the value for an attribute.
	 */
	public String getProperty(String name) {
		/*
		 * this is an ugly hack for retrieving the associated
		 * properties object if it has not been retrieved yet
		 */
		getProperties();
		// Node's lookup reads the properties field, which getProperties has just refreshed, so
		// attributes added since the last call are visible.
		return super.getProperty(name);
	}

	/**
	 * Appends chardata to this element
	 */
	public void addCData(String data) {
		// Repeated calls concatenate with no separator, e.g. "ab" then "cd" gives "abcd".
		cdata = cdata + data;
	}

	/**
	 * Returns the chardata of this element
	 */
	public String getCData() {
		return cdata.toString();
	}

	/**
	 * Returns the localName (without a namespace prefix) for this node
	 */
	public String getLocalName() {
		return localName;
	}

	/**
	 * Returns the namespace URI of this node
	 */
	public String getURI() {
		return uri;
	}

	/**
	 * Returns all attributes associated with this node
	 */
	public XMLAttributes getAttributes() {
		return attributes;
	}

	/**
	 * Retrieves the child node with a given index.
	 *
	 * @param	index	Index of the child to retrieve.
	 * @return			The child node.
	 */
	public XMLNode getXMLChild(int index) {
		return (XMLNode) children.get(index);
	}

	/**
	 * Retrieves the child node with a given name.
	 *
	 * @param	name	Name of the child to retrieve.
	 * @return			The child node.
	 */
	public XMLNode getXMLChild(String name) {
		return (XMLNode) children.get(name);
	}

	/**
	 * Adds the given node as child of this node.
	 * <br>
	 * An IllegalArgumentException is thrown on an attempt to
	 * add a child which is not an XMLNode, including null.
	 *
	 * @param	child	The XML child to add.
	 * @exception	IllegalArgumentException
	 *					if <code>child</code> is not an XMLNode.
	 */
	public void addChild(Node child) {
		// instanceof is false for null, so null is rejected with this exception too.
		if (!(child instanceof XMLNode)) {
			throw new IllegalArgumentException("child must be XMLNode");
		}
		super.addChild(child);
	}

	/**
	 * Adds all nodes from the given nodelist as children of this
	 * node. This operation is <emph>not</emph> synchronized.
	 * Ensure external synchronization if required (from call site).
	 * <br>
	 * A NullPointerException is thrown if you try to add a nodelist
	 * reference that is <code>null</code>. 
	 * An IllegalArgumentException is thrown if the nodelist object contains
	 * any null elements.
	 * If you call this method with an empty nodelist, nothing will
	 * happen.
	 *
	 * @param	children	The child nodes to add.
	 * @exception	NullPointerException
	 *					if <code>children</code> is null.
	 * @exception	IllegalArgumentException
	 *					if <code>children</code> contains null elements.
	 */
	public void addChildren(XMLNodeList children) {
		int size = children.size();
		for (int i = 0; i < size; i++) {
			addChild(children.get(i));
		}
	}

	/**
	 * Adds all nodes from the given array as children of this
	 * node. This operation is <emph>not</emph> synchronized.
	 * Ensure external synchronization if required (from call site).
	 * <br>
	 * An IllegalArgumentException is thrown if the array is
	 * <code>null</code>, is not an XMLNode array, or contains
	 * any null elements.
	 * If you call this method with an empty array, nothing will
	 * happen.
	 *
	 * @param	children	The child nodes to add.
	 * @exception	IllegalArgumentException
	 *					if <code>children</code> is not an XMLNode array
	 *					or contains null elements.
	 */
	public void addChildren(Node[] children) {
		// Checks the array's runtime type: a Node[] holding only XMLNodes is still rejected, and a
		// null array fails the check as well.
		if (!(children instanceof XMLNode[])) {
			throw new IllegalArgumentException("child must be XMLNode");
		}
		int size = children.length;
		for (int i = 0; i < size; i++) {
			addChild(children[i]);
		}
	}

	/**
	 * Performs additional operations when merging nodes.
	 */
	protected void mergeNode(Node otherNode) {
		super.mergeNode(otherNode);

		if (otherNode instanceof XMLNode) {
			XMLNode xmlNode = (XMLNode) otherNode;
			// The other node's cdata replaces this one's rather than being appended; attributes
			// are merged with the other's values winning.
			cdata = xmlNode.cdata;
			attributes.addAttributes(xmlNode.attributes);
		}
	}

	/**
	 * Returns this node as XML string. All children are included.
	 */
	public String toString() {

		StringBuffer retVal = new StringBuffer();
		retVal.append('<').append(name);

		Properties props = getProperties();
		// Properties is hash-based, so attributes come out in no set order, not the order they
		// were added.
		if (props.size() > 0) {
			Enumeration e = props.keys();
			while (e.hasMoreElements()) {
				String name = (String) e.nextElement();
				retVal
					.append(' ')
					.append(name)
					.append("=\"")
					.append(escape(props.getProperty(name)))
					.append('"');
			}
		}

		// An element without children is written with its cdata on one line; one with children has
		// its cdata, if any, before them.
		if (cdata.length() > 0 && children.size() == 0) {
			/*
			 * write cdata
			 */
			retVal
				.append('>')
				.append(escape(cdata))
				.append("</")
				.append(name)
				.append('>');

		} else if (children.size() > 0) {
			/*
			 * write children
			 */

			retVal.append('>').append(escape(cdata)).append('\n');
			for (int i = 0; i < children.size(); i++) {
				retVal
					.append(((XMLNode) children.get(i)).toString())
					.append('\n');
			}

			retVal
				.append("</")
				.append(name)
				.append('>')
				.append('\n');

		} else {
			retVal.append("/>");
		}

		return retVal.toString();
	}

	/**
	 * Replaces the XML special characters in the given string by entities.
	 */
	private static String escape(String s) {
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
