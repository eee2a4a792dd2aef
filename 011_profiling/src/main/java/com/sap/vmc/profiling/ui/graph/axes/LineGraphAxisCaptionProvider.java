package com.sap.vmc.profiling.ui.graph.axes;

/**
 * Supplies label text for main ticks; without one, the value itself is printed.
 */
public interface LineGraphAxisCaptionProvider {

    /**
     * Allows to get an caption for a scale unit. If the scale unit belongs to a
     * main (big) scale unit also the raster size of the value is provided via
     * the raster_step_value parameter.
     * 
     * @param scale_unit
     * @param raster_step_value
     * @return the caption of the scale unit
     */
    public String provideScaleUnitCaption(double scale_unit, double raster_step_value);

}
