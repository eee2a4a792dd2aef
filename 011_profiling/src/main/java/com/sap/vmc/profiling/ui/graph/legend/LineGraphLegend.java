package com.sap.vmc.profiling.ui.graph.legend;

import com.sap.vmc.profiling.ui.graph.LineGraph;
import com.sap.vmc.profiling.ui.graph.LineGraphContainerListener;
import com.sap.vmc.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;

/**
 * <p/>
 * A LineGraphLegend adds to a given renderer a legend that correspondents to
 * several graphs added to an GraphContainer. The Legend is adapted when, for
 * example, graphs are removed / added to the GraphContainer.
 * </p>
 */
public class LineGraphLegend extends Legend implements LineGraphContainerListener {

    public LineGraphLegend(Renderer renderer) {
        super(renderer);
    }

    public void appendedGraph(LineGraph graph) {
        // The LineGraph is added directly as a legend item. The legend is not repainted here, so
        // the change shows only on the next repaint event.
        appendItem(graph);
    }

    public void removedAllGraphs(ArrayList graphs) {
        // The graphs list is ignored, and every item is cleared, including items that were not
        // added as graphs.
        removeAllItems();
    }

    public void removedGraph(LineGraph graph) {
        removeItem(graph);
    }
}
