/*
 * Callbacks that LineGraphAxesModel fires after changing the X bounds, the Y bounds, or both.
 */
package com.sap.vmc.profiling.ui.graph.axes;

public interface LineGraphAxisModelListener {
    
    public void adjustedXAxis(LineGraphAxesModel model);
    
    public void adjustedYAxis(LineGraphAxesModel model);
    
    public void adjustedBothAxis(LineGraphAxesModel model);
    
}
