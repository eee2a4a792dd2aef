package com.sap.vmc.util.xml;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Handles SAX xml parser events and builds the XML tree.
 */
public class XMLParserHandler13 extends HandlerBase {

	private XMLNode rootNode;
	private XMLNode thisNode;
	private Locator locator;

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void setDocumentLocator(org.xml.sax.Locator locator) {
		this.locator = locator;
	}

	public void processingInstruction(String target, String data)
		throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int length)
		throws SAXException {
	}

	public void startElement(String name, AttributeList attributes) {
		XMLNode node = new XMLNode(name);

		// The first element becomes the root; later elements are attached under the current node.
		if (rootNode == null) {
			rootNode = node;
			thisNode = node;

		} else {
			thisNode.addChild(node);
		}

		/*
		 * add all attributes
		 */
		int length = attributes.getLength();
		for (int i = 0; i < length; i++) {
			node.addAttribute(
				attributes.getName(i),
				attributes.getType(i),
				attributes.getValue(i));
		}

		// The new element becomes current so nested elements and character data go to it;
		// endElement moves back to its parent.
		thisNode = node;
	}

	public void endElement(String name) {
		thisNode = (XMLNode) thisNode.getParent();
	}

	public void characters(char[] ch, int start, int length) {
		if (length > 0) {
			String cdata = new String(ch, start, length);
			// Character data is trimmed, so whitespace-only chunks are dropped, and the pieces of
			// one text split across several callbacks are joined without the spaces at the split
			// points.
			cdata = cdata.trim();
	
			if (cdata.length() > 0) {
				thisNode.addCData(cdata);
			}
		}
	}

	public XMLNode getRootNode() {
		return rootNode;
	}
}
