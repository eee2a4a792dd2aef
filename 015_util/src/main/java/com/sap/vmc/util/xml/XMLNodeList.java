/*
 * Keeps XMLNode objects in insertion order. getElementsWithName copies the nodes whose getName()
 * equals the argument into a new list, and appendList adds another list's nodes to the end of this
 * one.
 */
package com.sap.vmc.util.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XMLNodeList implements Serializable {

	List elements = new ArrayList();

	public void add(XMLNode node) {
		elements.add(node);
	}

	public XMLNode get(int index) {
		return (XMLNode) elements.get(index);
	}

	public XMLNodeList getElementsWithName(String name) {
		int size = elements.size();
		XMLNodeList result = new XMLNodeList();

		for (int i = 0; i < size; i++) {
			XMLNode actualNode = (XMLNode) elements.get(i);

			if (actualNode.getName().equals(name)) {
				result.add(actualNode);
			}
		}

		return result;
	}

	public int size() {
		return elements.size();
	}

	public void appendList(XMLNodeList list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			elements.add(list.get(i));
		}
	}
}
