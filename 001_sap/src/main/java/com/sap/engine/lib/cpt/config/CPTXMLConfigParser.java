package com.sap.engine.lib.cpt.config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a CPT configuration from XML:
 * <pre>
 * &lt;cpt-configuration&gt;
 *   &lt;layer name="application" description="..."/&gt;
 *   &lt;metric-definition name="elapsed-time" type="long|double|string" collection="false" semantics="0" description="..."/&gt;
 *   &lt;correlator-definition type="176" name="..." description="..." provider="class name (optional)"/&gt;
 *   &lt;module name="..." description="..."&gt; &lt;action name="..." description="..."/&gt; &lt;/module&gt;
 * &lt;/cpt-configuration&gt;
 * </pre>
 * Stores and the provider are given by the program, not by the file.
 */
public class CPTXMLConfigParser {

    public CPTConfig parse(InputStream in) throws Exception {
        // getElementsByTagName below finds elements at any depth and in document order, so each
        // array follows the order of the file.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        Element root = doc.getDocumentElement();

        List layers = new ArrayList();
        NodeList nodes = root.getElementsByTagName("layer");
        for (int i = 0; i < nodes.getLength(); i++) {
            layers.add(new CPTLayerConfig());
        }
        List metrics = new ArrayList();
        nodes = root.getElementsByTagName("metric-definition");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            // A missing attribute reads as an empty string. Boolean.valueOf gives true only for
            // "true" in any case, so a missing or misspelt collection flag is false.
            metrics.add(new CPTMetricDefinitionConfig(e.getAttribute("name"), dataType(e.getAttribute("type")),
                Boolean.valueOf(e.getAttribute("collection")).booleanValue(),
                intAttribute(e, "semantics"), e.getAttribute("description")));
        }
        List correlators = new ArrayList();
        nodes = root.getElementsByTagName("correlator-definition");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            String provider = e.getAttribute("provider");
            // An empty or missing provider attribute becomes null.
            correlators.add(new CPTCorrelatorDefinitionConfig(intAttribute(e, "type"), e.getAttribute("name"),
                e.getAttribute("description"), provider.length() == 0 ? null : provider));
        }
        List modules = new ArrayList();
        nodes = root.getElementsByTagName("module");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            // Actions are searched at any depth below the module. An action nested in a further
            // module element also counts for this module.
            NodeList actionNodes = e.getElementsByTagName("action");
            CPTActionConfig[] actions = new CPTActionConfig[actionNodes.getLength()];
            for (int k = 0; k < actions.length; k++) {
                Element a = (Element) actionNodes.item(k);
                actions[k] = new CPTActionConfig(a.getAttribute("name"), a.getAttribute("description"));
            }
            modules.add(new CPTModuleConfig(e.getAttribute("name"), e.getAttribute("description"), actions));
        }
        return new CPTConfig(
            (CPTLayerConfig[]) layers.toArray(new CPTLayerConfig[layers.size()]),
            (CPTMetricDefinitionConfig[]) metrics.toArray(new CPTMetricDefinitionConfig[metrics.size()]),
            new CPTStorageConfig[0],
            (CPTCorrelatorDefinitionConfig[]) correlators.toArray(new CPTCorrelatorDefinitionConfig[correlators.size()]),
            (CPTModuleConfig[]) modules.toArray(new CPTModuleConfig[modules.size()]),
            null);
    }

    /**
     * Only these three names map to the codes 0, 1 and 2. Any other value, a missing attribute
     * included, fails the whole parse.
     */
    private static int dataType(String type) throws Exception {
        if ("long".equals(type)) {
            return 0;
        } else if ("double".equals(type)) {
            return 1;
        } else if ("string".equals(type)) {
            return 2;
        }
        throw new Exception("Unknown metric type \"" + type + "\"");
    }

    /**
     * A missing attribute gives 0. Integer.decode also takes hex and octal, so "0x10" gives 16 and
     * "010" gives 8. Any other text throws NumberFormatException.
     */
    private static int intAttribute(Element e, String name) {
        String value = e.getAttribute(name);
        return value.length() == 0 ? 0 : Integer.decode(value).intValue();
    }
}
