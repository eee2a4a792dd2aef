// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): a message of a message class by number.
package com.sap.mona.api;

/**
 * A message: message class and number.
 */
public class T100Message extends XMIMessage {

    private final String messageClass;
    private final int number;

    public T100Message(String messageClass, int number) {
        this.messageClass = messageClass;
        this.number = number;
    }

    public String toString() {
        return messageClass + "/" + number;
    }
}
