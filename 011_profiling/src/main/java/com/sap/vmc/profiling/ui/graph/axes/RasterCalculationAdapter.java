/*
 * Hook that lets the axes model replace each computed raster size and caption rounding digit count
 * before storing them.
 */
package com.sap.vmc.profiling.ui.graph.axes;

public interface RasterCalculationAdapter {

    public double adaptXRasterSize(double calculatedValue, double min, double max);

    public int adaptXRoundValue(int calculatedValue);

    public double adaptYRasterSize(double calculatedValue, double min, double max);

    public int adaptYRoundValue(int calculatedValue);
    

}
