// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): the properties of a status line attribute.
package com.sap.mona.api;

/**
 * A status line: the colour and text that are reported.
 */
public class StatusProperties extends AttributeNodeProperties {

    public StatusProperties(String mteClass) {
        super(mteClass);
    }
}
