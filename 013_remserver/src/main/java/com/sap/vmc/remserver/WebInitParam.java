package com.sap.vmc.remserver;

import com.sap.vmc.logging.Location;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Fills the passed Map with the init parameters read from the web.xml file. 
 * All parameters are returned as strings.
 */
public class WebInitParam extends HandlerBase {

    private final static Location LOC = Location.getLocation(WebInitParam.class);

    /**
     * Instances exist only inside fillInitParams, which sets initParams before parsing starts.
     */
    private WebInitParam() {}
    
    private Map initParams = null;

    /**
     * Reads the init parameters defined in the file web.xml, which
     * must be located below WEB-INF and therefor below the current context path.
     * Parsing errors are traced, not thrown.
     *
     * @param _initParams the map receiving the servlet init parameters as strings.
     */
    public static void fillInitParams(Map _initParams) {
        try {
            // web.xml is resolved relative to the thread's context class loader; with no loader or
            // no such resource the map is left unchanged.
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            if (cl == null) {
                return;
            }
            InputStream in = cl.getResourceAsStream("WEB-INF/web.xml");
            if (in == null) {
                return;
            }
            // Non-validating and namespace-unaware, so element names reach startElement and
            // endElement as written, e.g. "init-param".
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(false);
            factory.setValidating(false);
            SAXParser parser = factory.newSAXParser();
            WebInitParam handler = new WebInitParam();
            handler.initParams = _initParams;
            parser.parse(in, handler);
        } catch (Exception e) {
            // Every failure, including fatal errors rethrown by fatalError, ends here; parameters
            // stored before the failure stay in the map.
            LOC.traceThrowableT(500,"parsing web.xml failed:",e);
        }
    }

    // the current init param
    private StringBuffer bodyText = new StringBuffer();
    /**
     * Parse state: 0 outside init-param, 1 inside awaiting param-name, 2 after param-name, 3 after
     * param-value.
     */
    private int startInitParam = 0;
    private String paramName = null;
    private String paramValue = null;

    /**
     * The characters() method is called with nested characters.
     * Set the character data in bodyText.
     *
     * @param buffer Array of characters
     * @param start Starting offset
     * @param length Number of characters
     * @exception SAXException if a parsing error occured
     */
    public void characters(char buffer[], int start, int length)
    throws SAXException {
        // SAX may deliver one text node in several chunks, so the text is appended; startElement
        // resets the buffer.
        bodyText.append(buffer, start, length);
    }

    private void dumpInitParams() {
        Iterator names = initParams.keySet().iterator();
        while (names.hasNext()) {
            String name = (String)names.next();
            initParams.get(name).toString();
        }
    }

    /**
     * The startElement method is called when a start tag is found.
     *
     * @param name Name of the element.
     * @param atts The attributes defined for this element.
     */
    public void startElement(String name, AttributeList atts) {
        // start of a new tag element. Reset bodyText for tagBody.
        bodyText.setLength(0);
        // A start tag of init-param while one is already open does not reset the collected name
        // and value.
        if ((startInitParam == 0) && name.equals("init-param")) {
            startInitParam = 1;
            paramName = null;
            paramValue = null;
        }
    }

    /**
     * The endElement method is called when an end tag is found.
     *
     * @param name       Name of the element.
     * @exception SAXException if a parsing error occured
     */
    public void endElement(String name)
    throws SAXException {
        if (startInitParam <= 0) {
            return; // not inside <init-param>
        }

        // Any param-name, param-value or init-param ending out of this order drops the parameter:
        // a param-value before param-name resets the state to 0. Other nested elements such as
        // description are ignored.
        if (name.equals("param-name") && startInitParam == 1) {
            paramName = bodyText.toString().trim();
            startInitParam = 2; 
        } else if (name.equals("param-value") && startInitParam == 2) {
            paramValue = bodyText.toString().trim();
            startInitParam = 3; 
        } else if (name.equals("init-param") && startInitParam == 3) {
            // Values are trimmed, so an empty or blank param-value is stored as "". A repeated
            // name overwrites the earlier value.
            if (paramName != null && paramValue != null) {
                // store the init param
                initParams.put(paramName, paramValue);
            }
            startInitParam = 0; 
        } else if (name.equals("param-name") || name.equals("param-value")
                || name.equals("init-param")) {
            // init parameter found not well-formed ->
            // ignore all parameters inside this invalid init-param.
            startInitParam = 0; 
        }
    }

    /**
     * Help SAX to find the correct DTD.
     */
    public InputSource resolveEntity(String publicId, String path)
    throws SAXException {
        if (publicId == null) {
            return(null);
        }
        String res = null;
        // The two web-app DTD public ids are mapped to DTD resources on the class path; other ids
        // are left to the parser.
        if (publicId.equals("-//Sun Microsystems, Inc.//DTD Web Application 2.2//EN")) {
            res = "com/sap/vmc/remserver/web-app_2_2.dtd";
        } else if (publicId.equals("-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN")) {
            res = "com/sap/vmc/remserver/web-app_2_3.dtd";
        }
        if (res == null) {
            // let the parser resolve the entity itself
            return(null);
        }
        try {
            return(new InputSource(
                getClass().getClassLoader().getResourceAsStream(res)
                ));
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }
    
    /**
     * Warning event invoked by SAX.
     */
    public void warning(SAXParseException exception) {
        LOC.traceThrowableT(400,"parsing web.xml failed at "
            + exception.getLineNumber() + ": " + exception.getMessage(),exception);
    }

    /**
     * Error event invoked by SAX.
     */
    public void error(SAXParseException exception) {
        LOC.traceThrowableT(500,"parsing web.xml failed at "
            + exception.getLineNumber() + ": " + exception.getMessage(),exception);
    }

    /**
     * Fatal error event invoked by SAX.
     */
    public void fatalError(SAXParseException exception)
        throws SAXException {
        LOC.traceThrowableT(500,"parsing web.xml failed at "
            + exception.getLineNumber() + ": " + exception.getMessage(),exception);
        // Rethrowing stops the parse; fillInitParams catches and traces it.
        throw exception;
    }
}
