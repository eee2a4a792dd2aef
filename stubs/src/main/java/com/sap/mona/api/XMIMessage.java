// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): a message text reference.
package com.sap.mona.api;

/**
 * A text of the monitoring infrastructure, given by reference.
 */
public class XMIMessage {
}
