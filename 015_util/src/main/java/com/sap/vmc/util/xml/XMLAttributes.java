/*
 * Holds an element's attributes behind both the SAX 1 AttributeList and SAX 2 Attributes
 * interfaces. Each added attribute is stored twice: in a list, in insertion order, for index
 * lookups and scans, and in a map keyed by qualified name for name lookups. Index getters read the
 * list and return null for an index at or past the count. addAttributes merges another instance so
 * that its entries replace same-named ones. Equality, hash code and text form depend on the list
 * alone.
 */
package com.sap.vmc.util.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;

public class XMLAttributes implements AttributeList, Attributes, Serializable {

/********************************************************************
 * AttributeValue class 
 ********************************************************************/

	private static class AttributeValue implements Serializable {

		/**
		 * An attribute's five parts; equals, hashCode and toString use all five, so two entries
		 * are equal only when name, namespace, local name, type and value all match.
		 */
		protected String qName;
		protected String localName;
		protected String uri;
		protected String type;
		protected String value;

		public AttributeValue(
			String qName,
			String uri,
			String localName,
			String type,
			String value) {

			this.qName = qName;
			this.localName = localName;
			this.uri = uri;
			this.type = type;
			this.value = value;
		}

		/**
		 * Fills uri and localName with empty strings, so equals and hashCode, which call methods
		 * on all five fields, can read them.
		 */
		public AttributeValue(
			String qName,
			String type,
			String value) {

			this.qName = qName;
			this.localName = "";
			this.uri = "";
			this.type = type;
			this.value = value;
		}

		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (o == this) {
				return true;
			}

			if (o instanceof AttributeValue) {
				AttributeValue other = (AttributeValue) o;
				return
					other.qName.equals(qName)
						&& other.localName.equals(localName)
						&& other.uri.equals(uri)
						&& other.type.equals(type)
						&& other.value.equals(value);
			}
	
			return false;
		}

		public int hashCode() {
			// Combines the same five fields that equals compares, using XOR.
			return qName.hashCode()
			^	localName.hashCode()
			^	uri.hashCode()
			^	type.hashCode()
			^	value.hashCode();
		}

		public String toString() {

			StringBuffer result = new StringBuffer(50);
			result
				.append("[qName=<")
				.append(qName)
				.append(">, uri=<")
				.append(uri)
				.append(">, localName=<")
				.append(localName)
				.append(">, type=<")
				.append(type)
				.append(">, value=<")
				.append(value)
				.append(">]");

			return result.toString();
		}
	} // end-class: AttributeValue

/********************************************************************
 * XMLAttributes methods
 ********************************************************************/

	protected List list = new ArrayList();
	/**
	 * Maps each qName to the most recently added entry with that name, while the list keeps every
	 * entry, so a repeated qName appears twice in the list but once here.
	 */
	protected Map map = new HashMap();
	/**
	 * Count of list entries: each add increments it next to list.add, addAttributes resets it from
	 * list.size(), and the index getters test against it.
	 */
	protected int size;

/********************************************************************
 * add an AttributeValue with all data
 ********************************************************************/

	public void addAttribute(
		String qName,
		String uri,
		String localName,
		String type,
		String value) {

		AttributeValue attValue =
			new AttributeValue(qName, uri, localName, type, value);

		// With a repeated qName, getIndex(qName) still finds the first entry while getValue(qName)
		// reads the newer one through the map.
		list.add(attValue);
		map.put(qName, attValue);
		size++;

	}

/********************************************************************
 * add an AttributeValue with qName, type and value only
 ********************************************************************/

	public void addAttribute(String qName,
		String type,
		String value) {

		AttributeValue attValue =
			new AttributeValue(qName, type, value);

		list.add(attValue);
		map.put(qName, attValue);
		size++;
	}

/********************************************************************
 * addAttributes
 ********************************************************************/

	/**
	 * Add all AttributeValues of another XMLAttributes object
	 * to this object. AttributeValues of this object with the same
	 * qName as an AttributeValue of the other object are removed
	 * from the list and replaced by the other object's ones.
	 */
	public void addAttributes(XMLAttributes attributes) {

		/*
		 * remove name-equal AttributeValues
		 */
		Set qNames = attributes.map.keySet();
		// Drops each entry whose qName is a key in the other object's map, so for this {a=1, b=2}
		// and other {b=3, c=4} only a=1 survives here.
		Iterator it = list.iterator();

		while (it.hasNext()) {
			AttributeValue value = (AttributeValue) it.next();
			String qName = value.qName;
			if (qNames.contains(qName)) {
				it.remove();
			}
		}

		list.removeAll(attributes.list);

		/*
		 * add AttributeValues
		 */
		list.addAll(attributes.list);
		// The list becomes this object's survivors followed by the other's entries in their order,
		// a=1, b=3, c=4, and putAll lets the other's entries win for shared names.
		map.putAll(attributes.map);
		// Recounted from the list because removals are not tallied.
		size = list.size();
	}

/********************************************************************
 * methods required by interface 'Attributes'
 ********************************************************************/

	public int getLength() {
		return list.size();
	}

	public String getName(int i) {
		// Only the upper bound is checked: an index at or past the count yields null, while a
		// negative index reaches list.get, which throws IndexOutOfBoundsException.
		if (i >= size) {
			return null;
		} else {
			AttributeValue attribute =
				(AttributeValue) list.get(i);

			return attribute.qName;
		}
	}

	public String getType(int i) {
		if (i >= size) {
			return null;
		} else {
			AttributeValue attribute =
				(AttributeValue) list.get(i);

			return attribute.type;
		}
	}

	/**
	 * Goes through the map, so for a repeated name it reports the last added entry, and null when
	 * no entry has this name.
	 */
	public String getType(String name) {
		AttributeValue attribute =
			(AttributeValue) map.get(name);

		return ((attribute != null) ? attribute.type : null);
	}

	public String getValue(int i) {
		if (i >= size) {
			return null;
		} else {
			AttributeValue attribute =
				(AttributeValue) list.get(i);

			return attribute.value;
		}
	}

	public String getValue(String name) {
		AttributeValue attribute =
			(AttributeValue) map.get(name);

		return ((attribute != null) ? attribute.value : null);
	}

	public String getURI(int i) {
		if (i >= size) {
			return null;
		} else {
			AttributeValue attribute =
				(AttributeValue) list.get(i);

			return attribute.uri;
		}
	}

/********************************************************************
 * other get-methods from interface 'Attributes'
 ********************************************************************/

	public int getIndex(String qName) {
		// The local size shadows the field. Scans in insertion order and returns the first match,
		// or -1.
		int size = list.size();

		for (int i = 0; i < size; i++) {
			AttributeValue attribute =
				(AttributeValue) list.get(i);

			if (attribute.qName.equals(qName)) {
				return i;
			}
		}

		return -1;
	}

	public int getIndex(String uri, String localName) {
		int size = list.size();

		// Entries added through the three-argument addAttribute carry empty uri and localName, so
		// getIndex("", "") returns the first of them.
		for (int i = 0; i < size; i++) {
			AttributeValue attribute =
				(AttributeValue) list.get(i);

			if (attribute.localName.equals(localName)
				&& attribute.uri.equals(uri)) {

				return i;
			}
		}
		return -1;
	}

	public String getQName(int i) {
		return getName(i);
	}

	public String getLocalName(int i) {
		if (i >= size) {
			return null;
		} else {
			AttributeValue attribute =
				(AttributeValue) list.get(i);

			return attribute.localName;
		}
	}

	public String getType(String uri, String localName) {
		// Resolves the pair to its first matching index, then reuses the index getter, and -1
		// becomes null.
		int i = getIndex(uri, localName);
		if (i == -1) {
			return null;
		} else {
			return getType(i);
		}
	}

	public String getValue(String uri, String localName) {

		int i = getIndex(uri, localName);
		if (i == -1) {
			return null;
		} else {
			return getValue(i);
		}
	}

/********************************************************************
 * toProperties
 ********************************************************************/

	public Properties toProperties() {
		Properties props = new Properties();
		return toProperties(props);
	}

	/**
	 * Writes into the given object and returns it, leaving keys that no attribute names untouched.
	 * Entries go in list order, so for a repeated qName the last value wins.
	 */
	public Properties toProperties(Properties properties) {
		for (int i = 0; i < size; i++) {
			AttributeValue attribute =
				(AttributeValue) list.get(i);

			properties.setProperty(attribute.qName, attribute.value);
		}

		return properties;
	}

/********************************************************************
 * object methods
 ********************************************************************/

	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (o == this) {
			return true;
		}

		if (o instanceof XMLAttributes) {
			XMLAttributes other = (XMLAttributes) o;
			// Compares the lists element by element and in order, so the same attributes added in
			// another order are unequal; the map is not compared.
			return other.list.equals(list);
		}

		return false;
	}

	public int hashCode() {
		// Taken from the list like equals, so equal objects share a hash code.
		return list.hashCode();
	}

	public String toString() {
		return list.toString();
	}
}
