package com.sap.vmc.sat.cpt.correlators.impl;

import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTException;
import com.sap.engine.lib.cpt.impl.CPTCorrelatorProvider;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.cpt.correlators.SharedCorrelatorData;

/**
 * Provides the correlator of this VM, built once from the VM's shared correlator data, so that
 * the records of one VM can be told from those of the others.
 */
public class VmCorrelatorProvider extends CPTCorrelatorProvider {

    /**
     * Correlator type of the VM correlators.
     */
    public static final int VM_CORRELATOR_TYPE = 100;

    private final CPTCorrelator correlator;

    public VmCorrelatorProvider() throws CPTException {
        super(VM_CORRELATOR_TYPE);
        // The VM index is read once here. Every later call returns this same correlator.
        correlator = new CPTCorrelator(getCorrelatorDefinition(), 255,
                                       SharedCorrelatorData.getVMCorrData(VmInfo.getStateInfo().getVmIndex()));
    }

    /*
     * @see com.sap.engine.lib.cpt.impl.CPTCorrelatorProvider#currentCorrelator()
     */
    public CPTCorrelator currentCorrelator() {
        return correlator;
    }
}
