package com.sap.vmc.remserver.builtin.mdgui;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Indents serialized XML, one element a line, for the answers of the mini
 * debugger.
 */
public class XMLFormatter {

    /**
     * Returns the given XML indented; text that cannot be parsed is returned as it is.
     */
    public static String format(String xml) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // The declaration is left out so the answer holds only the indented elements.
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            // INDENT alone gives line breaks, and this property sets the width; transformers that
            // do not know it ignore it.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter out = new StringWriter();
            t.transform(new StreamSource(new StringReader(xml)), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            MDLog.l(XMLFormatter.class, "format", "XML not formatted: " + e);
            return xml;
        }
    }
}
