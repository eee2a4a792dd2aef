package com.sap.vmc.sat.cpt.correlators.impl;

import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTException;
import com.sap.engine.lib.cpt.impl.CPTCorrelatorProvider;
import com.sap.vmc.cpt.correlators.SharedCorrelatorData;
import com.sap.vmc.sat.admin.SatController;
import com.sap.vmc.sat.admin.SatControllerFactory;
import com.sap.vmc.sat.cpt.admin.CPTConstants;

/**
 * Provides the correlator of the processing layer the SAT controller is in: system, application
 * or database layer. Each layer's correlator is built once from its shared correlator data, so
 * all VMs mark a layer alike.
 */
public class LayerCorrelatorProvider extends CPTCorrelatorProvider implements CPTConstants {

    /**
     * The SatController is looked up once and shared by all providers.
     */
    private static final SatController controller = SatControllerFactory.getInstance();

    /**
     * Indexed by processing layer - 1 (1 system, 2 application, 3 database).
     */
    private final CPTCorrelator[] correlators;

    public LayerCorrelatorProvider() throws CPTException {
        // The provider is registered under the system-layer type, though it serves all three
        // layers.
        super(SYSLAYER_CORRELATOR_TYPE);
        // The order must stay system, application, database, since currentCorrelator indexes by
        // processing layer - 1.
        correlators = new CPTCorrelator[] {
            new CPTCorrelator(getCorrelatorDefinition(SYSLAYER_CORRELATOR_TYPE), 255,
                              SharedCorrelatorData.getSysLayerCorrData()),
            new CPTCorrelator(getCorrelatorDefinition(APPLAYER_CORRELATOR_TYPE), 255,
                              SharedCorrelatorData.getAppLayerCorrData()),
            new CPTCorrelator(getCorrelatorDefinition(DBLAYER_CORRELATOR_TYPE), 255,
                              SharedCorrelatorData.getDBLayerCorrData()) };
    }

    /*
     * @see com.sap.engine.lib.cpt.impl.CPTCorrelatorProvider#currentCorrelator()
     */
    public CPTCorrelator currentCorrelator() {
        // The layer is read on every call, so a change of layer applies at once. A layer outside
        // 1..3 throws ArrayIndexOutOfBoundsException.
        return correlators[controller.getProcessingLayer() - 1];
    }
}
