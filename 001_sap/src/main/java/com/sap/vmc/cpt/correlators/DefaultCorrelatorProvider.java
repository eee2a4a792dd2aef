package com.sap.vmc.cpt.correlators;

import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTException;
import com.sap.engine.lib.cpt.impl.CPTCorrelatorProvider;

/**
 * A special implementation of the CPTCorrelatorProvider which provides a single correlator. The correlator is
 * initialized from a correlator data shared closure located in /vmc/cpt/correlators. 
 */
public class DefaultCorrelatorProvider extends CPTCorrelatorProvider {

	/*
	 * Correlator type handled by this provider.
	 */
	public static final int TYPE_MEASUREMENT_CORRELATOR = 0xB0;
	
	private CPTCorrelator correlator;

	/**
	 * Creates a provider for correlators assigned with type TYPE_MEASUREMENT_CORRELATOR and
	 * initializes it with a default correlator data object from a shared closure.
	 * @throws CPTException if the provider cannot be created
	 */
	public DefaultCorrelatorProvider() throws CPTException {
		// The type is fixed at 0xB0 for this provider.
		super(TYPE_MEASUREMENT_CORRELATOR);
    	// The correlator is built once here from the shared default data, so every later
    	// currentCorrelator call returns this same instance.
    	correlator = new CPTCorrelator(this.getCorrelatorDefinition(), 255, SharedCorrelatorData.getDefaultCorrData()); 
	}
	
    @Override
    public CPTCorrelator currentCorrelator() {
    	return correlator;
    }	
	
}
