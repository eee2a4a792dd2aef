// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): a message of a message class by number.
package com.sap.mona.api;

/**
 * A message: message class and number (shown by the central monitor, which is not here).
 */
public class T100Message extends XMIMessage {

    public T100Message(String messageClass, int number) {
    }
}
