package com.sap.vmc.core.monitor.vm;

/**
 * This class represents a port range for the java debugger.
 */
public class PortRange {
    /**
     * Lower bound of the range, always at least 1 once constructed.
     */
    private final int fromPort;

    /**
     * Inclusive upper bound of the range, always at least fromPort once constructed.
     */
    private final int toPort;

    /**
     * @param fromPort The lower border of the port range.
     * @param toPort The inclusive upper border of the port range.
     * @throws IllegalArgumentException Thrown if the range contains ports <= 0 or toPort < fromPort.
     */
    public PortRange( int fromPort, int toPort ) {
        // Because toPort must be at least fromPort, checking only fromPort is enough to keep every
        // port in the range positive.
        if( fromPort <= 0 ) {
            throw
                new IllegalArgumentException( "The port range ["
                    + fromPort + ":" + toPort + "] includes values <= 0." );
        }

        // An equal pair is allowed. For example, (50000, 50000) is a range of one port.
        if( toPort < fromPort ) {
            throw
                new IllegalArgumentException(
                    "The upper bound of the port range ["
                        + fromPort + ":" + toPort + "] is lower than the "
                        + "lower bound." );
        }

        this.fromPort = fromPort;
        this.toPort = toPort;
    }

    /**
     * Creates a one element port range.
     * @param port This port is used as from and to port.
     * @throws IllegalArgumentException Thrown if the port <= 0.
     */
    public PortRange( int port ) {
        if( port <= 0 ) {
            throw
                new IllegalArgumentException( "The port "
                    + port + " is <= 0." );
        }
        this.fromPort = port;
        this.toPort = port;
    }

    /**
     * @return The lower border of the port range.
     */
    public int getFromPort() {
        return fromPort;
    }

    /**
     * @return  The inclusive upper border of the port range.
     */
    public int getToPort() {
        return toPort;
    }
}
