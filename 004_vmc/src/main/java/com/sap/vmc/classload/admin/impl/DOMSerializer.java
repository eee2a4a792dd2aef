package com.sap.vmc.classload.admin.impl;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes a DOM document as XML text in UTF-8, indented by the given indent per level.
 */
public class DOMSerializer {

	/**
	 * The empty default turns indentation off.
	 */
	private String mIndent = "";

	public void setIndent(String indent) {
		mIndent = indent;
	}

	public void serialize(Document doc, OutputStream os) throws IOException {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			if (mIndent.length() > 0) {
				t.setOutputProperty(OutputKeys.INDENT, "yes");
				// Only the indent's length is used, as a count of spaces: an indent of one tab
				// indents by one space per level.
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", Integer.toString(mIndent.length()));
			}
			t.transform(new DOMSource(doc), new StreamResult(os));
		} catch (TransformerException exc) {
			// Callers see only IOException, and the cause keeps the transformer's error.
			IOException ioExc = new IOException(exc.getMessage());
			ioExc.initCause(exc);
			throw ioExc;
		}
	}
}
