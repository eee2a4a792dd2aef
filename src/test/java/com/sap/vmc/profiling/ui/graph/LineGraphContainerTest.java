/*
 * Checks that a line graph container draws no polyline when all its graphs are removed while one
 * of them is selected to be shown alone. It counts draw calls through a proxy renderer.
 */
package com.sap.vmc.profiling.ui.graph;

import static org.junit.Assert.assertEquals;

import com.sap.vmc.profiling.ui.graph.axes.LineGraphAxesModel;
import com.sap.vmc.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.vmc.profiling.ui.graph.renderer.Renderer;

import java.lang.reflect.Proxy;

import org.junit.Test;

public class LineGraphContainerTest {

  /**
   * Counts the drawPolyline calls made through the proxy renderer; the handler and the assertion
   * share it.
   */
  private int lines;

  /** Removing all graphs while one is shown alone repaints an empty area. */
  @Test
  public void removeAllGraphsInSingleViewDrawsNoGraph() {
    Renderer renderer = (Renderer) Proxy.newProxyInstance(Renderer.class.getClassLoader(),
        new Class<?>[] {Renderer.class}, (proxy, method, args) -> {
          if (method.getName().equals("drawPolyline")) {
            lines++;
          }
          // Every int-returning renderer method answers 100, so any size-like query gets a
          // non-zero value; all other calls return null.
          return method.getReturnType() == int.class ? 100 : null;
        });
    LineGraphContainer<LineGraphDataSet> container =
        new LineGraphContainer<LineGraphDataSet>(renderer, new LineGraphAxesModel());
    LineGraphDataSet data = new LineGraphDataSet("heap");
    data.addValue(1, 2);
    data.addValue(2, 3);
    container.appendGraph(data);
    container.itemSelected(container.getAllGraphs().get(0));
    // Reset here so that only polylines drawn because of removeAllGraphs are counted, not those
    // drawn while appending and selecting.
    lines = 0;
    container.removeAllGraphs();
    assertEquals(0, lines);
  }
}
