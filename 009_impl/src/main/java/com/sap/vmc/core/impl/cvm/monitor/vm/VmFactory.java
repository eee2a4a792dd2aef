package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.impl.cvm.monitor.vm.natives.VmNatives;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.krn.sysinfo.SapSys;

import java.util.ArrayList;

/**
 * The VMs of the work process: the slots 0 .. (maximum + dynamic VM count of the kernel) - 1
 * that the VM reports a UUID for.
 */
public class VmFactory extends com.sap.vmc.core.monitor.vm.VmFactory {

    /**
     * Returns the VM this code runs in, as the variant in use sees it (the handle of
     * {@link VmInfo#encode()} decoded).
     */
    public static Vm getCurrentVm() {
        return decode(VmInfo.encode());
    }

    public static class VmFactoryDelegateImpl implements VmFactoryDelegate {

        /** Creates the handle of the VM with the given index and UUID. */
        protected Vm getVm(int vmIndex, byte[] vmUuid) {
            return new VmImpl(vmIndex, vmUuid);
        }

        public Vm[] getAllVms() {
            // Slots run from 0 to max + dynamic count - 1, so 4 + 2 gives slots 0 to 5. A slot
            // without a UUID (null) holds no VM and is skipped, so the indices in the result may
            // have gaps.
            int slots = SapSys.getMaxVmCount() + SapSys.getDynVmCount();
            ArrayList<Vm> vms = new ArrayList<Vm>(slots);
            for (int i = 0; i < slots; i++) {
                byte[] vmUuid = VmNatives.getVmUuid0(i);
                if (vmUuid != null) {
                    vms.add(getVm(i, vmUuid));
                }
            }
            return vms.toArray(new Vm[vms.size()]);
        }

        /**
         * Decodes "<index as 8 hex digits>-<UUID as hex digits>" (see Util.encode); null if the
         * handle has another form.
         */
        public Vm decode(String encodedVmHandle) {
            // A valid handle is 8 hex digits, a '-', then an even number of hex digits, so its
            // length is odd and at least 9. A 16-byte UUID gives 8 + 1 + 32 = 41 characters.
            if (encodedVmHandle == null || encodedVmHandle.length() < 9
                || encodedVmHandle.charAt(8) != '-' || encodedVmHandle.length() % 2 != 1) {
                return null;
            }
            try {
                // An index above 7fffffff does not fit an int, so parseInt throws and the handle
                // decodes to null.
                int vmIndex = Integer.parseInt(encodedVmHandle.substring(0, 8), 16);
                byte[] vmUuid = new byte[(encodedVmHandle.length() - 9) / 2];
                for (int i = 0; i < vmUuid.length; i++) {
                    // Byte i is the two hex digits at offsets 9+2i and 10+2i. The cast wraps
                    // values above 7f, so 'ff' gives -1.
                    vmUuid[i] = (byte) Integer.parseInt(encodedVmHandle.substring(9 + 2 * i, 11 + 2 * i), 16);
                }
                return getVm(vmIndex, vmUuid);
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
