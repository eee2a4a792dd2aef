package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.FactoryBase;

/**
 * This class gives access to the handles of the monitored VMs.
 */
public class VmFactory {
    /**
     * The delegate is resolved once, at class load, and stays null if no implementation exists.
     * Both methods below then throw NullPointerException.
     */
    private static VmFactoryDelegate delegate = Factory.getInstance();

    public static Vm[] getAllVms() {
        // The result covers all monitored VMs, not only the current one.
        return delegate.getAllVms();
    }

    /**
     * Decodes a Vm handle from a string with valid Vm info.
     * @param encodedVmHandle The encoded string which contains the phycical Vm information.
     * @return A valid Vm handle or null if decoding failed.
     */
    public static Vm decode( String encodedVmHandle ) {
        // This is the inverse of Vm.encode and VmInfo.encode. A failed decode returns null rather
        // than throwing.
        return delegate.decode( encodedVmHandle );
    }

    static class Factory extends FactoryBase {
        static VmFactoryDelegate getInstance() {
            VmFactoryDelegate control = null;

            try {
                // The implementation class is looked up by FactoryBase using the delegate
                // interface.
                control = (VmFactoryDelegate) createImplementation( VmFactoryDelegate.class );
            } catch( ClassNotFoundException e ) {

            }

            // This returns null when no implementation class is found, and the exception is not
            // logged.
            return control;
        }
    }

    protected static interface VmFactoryDelegate {
        public Vm[] getAllVms();

        public Vm decode( String encodedVmHandle );
    }
}
