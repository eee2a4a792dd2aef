package com.sap.vmc.core.monitor.vm;

/**
 * This class is required because a lot of methods of classes
 * implementing the tag interface {@link com.sap.vmc.core.monitor.vm.Vm Vm} cannot be executed in case
 * that the {@link com.sap.vmc.core.monitor.vm.Vm Vm} has become invalid, for example by the termination of the cluster node.
 * These methods do not return care about if any errors or according
 * states but directly throw an InvalidVmException.
 */
public class InvalidVmException extends Exception {
    /**
     * This may be null when the one-argument constructor was passed null; the message then reads
     * "Invalid VM handle: null".
     */
    private Vm vm;

    /**
     * Creates an InvalidVmException with a default error message.
     * @param vm The VM handle which caused this exception.
     */
    public InvalidVmException( Vm vm ) {
        // String concatenation calls the handle's toString, or prints "null" for a null handle.
        this( vm, "Invalid VM handle: " + vm );
    }

    /**
     * Creates an InvalidVmException with an arbitrary error message.
     * @param vm The VM handle which caused this exception.
     * @param msg The message associated with the exception.
     */
    public InvalidVmException( Vm vm, String msg ) {
        super( msg );
        this.vm = vm;
    }

    /**
     * Returns the VM handle which is invalid.
     * @return An invalid VM handle.
     */
    public Vm getVmHandle() {
        // This can return null when the exception was built with a null handle.
        return vm;
    }
}
