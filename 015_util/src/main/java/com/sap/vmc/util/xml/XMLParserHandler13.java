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
	private StringBuffer cdataBuffer = new StringBuffer();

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
		flushCData();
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
		flushCData();
		thisNode = (XMLNode) thisNode.getParent();
	}

	private void flushCData() {
		String cdata = cdataBuffer.toString().trim();
		cdataBuffer.setLength(0);
		if (cdata.length() > 0) {
			thisNode.addCData(cdata);
		}
	}

	public void characters(char[] ch, int start, int length) {
		if (length > 0) {
			// Character data is collected until the next element boundary, then trimmed as a
			// whole, so whitespace-only text is dropped and chunks keep their inner spaces.
			cdataBuffer.append(ch, start, length);
		}
	}

	public XMLNode getRootNode() {
		return rootNode;
	}
}
