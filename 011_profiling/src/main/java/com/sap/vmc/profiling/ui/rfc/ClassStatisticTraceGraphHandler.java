package com.sap.vmc.profiling.ui.rfc;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.profiling.memory.AgeRange;
import com.sap.vmc.profiling.store.ClassStatisticTraceEvaluation;
import com.sap.vmc.profiling.store.ProfilingSession;
import com.sap.vmc.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.vmc.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.vmc.profiling.ui.graph.renderer.Color;
import com.sap.vmc.profiling.ui.graph.renderer.awt.LineGraphRenderer;

import java.io.IOException;

/**
 * A <code>Handler</code> for RFCs which generate a graph with one graph for each set of age ranges.
 * 
 */
public class ClassStatisticTraceGraphHandler implements Handler {

	/**
	 * Image width and height are in pixels. At most MAX_RANGES lines are drawn; any further age
	 * ranges are merged into them.
	 */
	public static final int GRAPH_XSIZE = 600;
	public static final int GRAPH_YSIZE = 450;
	public static final int MAX_RANGES = 3;

	private static final String IMP_PROF_SESSION_DIR = "SESSION_DIR";
	private static final String IMP_PROF_VM_ID = "VM_INDEX";
	private static final String IMP_CLASS_NAME = "CLASS_NAME";

	private static final String EXP_IMAGE_DATA = "IMAGE_DATA";

	private Location loc = Location.getLocation(this);
	
	
	public void init(HandlerContext context) {
	}

	public void destroy() {
	}

	public void handleRequest(Call functionCall)	throws AbapException {
		boolean path = loc.bePath();
		boolean debug = (path && loc.beDebug());
		if (path) loc.entering("handleRequest");
		JCoParameterList imports = functionCall.getCallDescription().getImportParameterList();
		JCoParameterList exports = functionCall.getCallDescription().getExportParameterList();

		// A missing session directory fails the call before anything is read.
		String sessionDir = imports.getString(IMP_PROF_SESSION_DIR);
		if (sessionDir == null) {
			throw new NullPointerException("SESSION_DIR=null");
		}

		if (debug) loc.debugT("evaluating profiling session in dir \"" + sessionDir + "\"");
		
		ProfilingSession pSession = new ProfilingSession(sessionDir);

		// get import parameter (vm index, if any)
		int vmId = imports.getInt(IMP_PROF_VM_ID);

		// get import Parameter class name
		String className = imports.getString(IMP_CLASS_NAME);

		try {
			// query profiling session for number of instances of a class for each gc

			ClassStatisticTraceEvaluation.Population population = ClassStatisticTraceEvaluation.getClassPopulation(pSession, vmId, className);

			// With no population, IMAGE_DATA is left unset and the call still returns normally.
			if (population != null) {
				if (path) {
					loc.entering("renderGraph");
					loc.pathT("Rendering graph for class {0} in VM {1}", Args.set(className, vmId));
				}
				// render the image with the number of instances of this class for each gc and give back the byte array
				byte[] data = renderGraph(population);
				// set exporting parameter
				exports.setValue(EXP_IMAGE_DATA, data);
			}

		} catch (IOException e) {
			// An IOException is only logged, so the caller gets no image and no error.
			loc.catching(e);
			loc.errorT("Could not evaluate ClassStatisticsTrace of profiling session " + pSession.getDirectory());
		}
		
		if (path) loc.exiting("handleRequest");

	}

	/**
	 * Renders the number of instances of a class on the heap after each garbage collection
	 * as a BMP image and returns its bytes.
	 * The population has to be previously determined by <code>ClassStatisticTraceEvaluation.getClassPopulation</code>.
	 */
	private byte[] renderGraph(ClassStatisticTraceEvaluation.Population population) throws IOException {
		boolean path = loc.bePath();
		boolean debug = (path && loc.beDebug());
		LineGraphRenderer graph = new LineGraphRenderer(GRAPH_XSIZE, GRAPH_YSIZE, true);
		graph.addYAxisCaptionProvider(new LineGraphAxisCaptionProvider() {
			public String provideScaleUnitCaption(double value, double range) {
				// Only whole-number scale values get a caption; fractional values are left blank.
				if (value != Math.floor(value))
					return "";
				return String.valueOf((int) value);
			}
		});
		graph.addXAxisCaptionProvider(new LineGraphAxisCaptionProvider() {
			public String provideScaleUnitCaption(double value, double range) {
				if (value != Math.floor(value))
					return "";
				int gcID = (int) value;
				return "GC " + gcID;
			}
		});

		AgeRange[] rangeArr = new AgeRange[population.ages.length];
		AgeRange maxAgeRange = population.maxAgeRange;
		int usedAgeRangesCount = 0;
		long[][] countsArr = new long[population.ages.length][];
		int gcCount = population.gcs.length;

		// copies references to age ranges and counts,
		// determines number of elements (age ranges) where age range limit is reached 
		for (int i = 0; i < population.ages.length; i++) {
			rangeArr[i] = population.ages[i].ageRange;
			countsArr[i] = population.ages[i].counts;
			if (rangeArr[i].equals(maxAgeRange)) {
				usedAgeRangesCount = i + 1;
				break;
			}
		}

		
		if (debug) {
			StringBuffer rangesMsg = new StringBuffer("Used age ranges:");
			for (int i = 0; i < usedAgeRangesCount; i++) {
				rangesMsg.append(" [").append(rangeArr[i].getLowerLimit());
				rangesMsg.append("-").append(rangeArr[i].getUpperLimit());
				if (i == rangeArr.length - 1) {
					rangesMsg.append("]");
				} else {
					rangesMsg.append("],");
				}
			}
			loc.debugT(rangesMsg.toString());
		}

		// only if there are more age ranges than MAX_RANGES, they get merged
		if (usedAgeRangesCount > MAX_RANGES) {
			int[] finalRangeIndex = new int[usedAgeRangesCount];
			
			// calculate the base "b" used to determine age ranges to merge
			// which is the largest base so that
			//		(b^0 + b^1 + ... + b^(MAX_RANGES-1)) <= usedAgeRangesCount
			// found iteratively
			int base = 1;
			int totalRanges = 0;

			do {
				// increment base
				base++;
				totalRanges = 0;
				int step = 1;
				for (int i = 0; i < MAX_RANGES; i++) {
					totalRanges += step;
					step *= base;
				}
			} while (totalRanges <= usedAgeRangesCount);

			// The loop stops at the first base whose total exceeds the count, so stepping back one
			// gives the largest base that fits. Base 1 always totals MAX_RANGES, which is below
			// usedAgeRangesCount here, so the filling below never overruns finalRangeIndex.
			base--;

			int index = 0;
			int step = 1;
			for (int i = 0; i < MAX_RANGES; i++) {
				for (int ii = 0; ii < step; ii++) {
					finalRangeIndex[index] = i;
					index++;
				}
				step *= base;
			}
			// any remaining indexes are merged into the last age range
			for (int i = index; i < usedAgeRangesCount; i++) {
				finalRangeIndex[i] = MAX_RANGES - 1;
			}

			// merge regions
			AgeRange[] rangeArrMrgd = new AgeRange[MAX_RANGES];
			// Merged counts are summed per GC, one slot for each GC.
			long[][] countsArrMrgd = new long[MAX_RANGES][gcCount];
			for (int i = 0; i < usedAgeRangesCount; i++) {
				// merging age ranges and counts
				int fi = finalRangeIndex[i];
				long[] counts = countsArr[i];
				long[] mergeTo = countsArrMrgd[fi];
				for (int ii = 0; ii < counts.length; ii++) {
					mergeTo[ii] += counts[ii];
				}
				AgeRange r1 = rangeArr[i];
				AgeRange r2 = rangeArrMrgd[fi];
				// The first range in a slot is kept as it is. Later ones widen it to the smallest
				// lower and largest upper limit, so any gap between the merged ranges is covered
				// too.
				if (r2 == null) {
					rangeArrMrgd[fi] = r1;
				} else {
					int rangeMin = Math.min(r1.getLowerLimit(), r2.getLowerLimit());
					int rangeMax = Math.max(r1.getUpperLimit(), r2.getUpperLimit());
					rangeArrMrgd[fi] = new AgeRange(rangeMin, rangeMax);
				}
			}

			// overwrite the all-ranges arrays
			rangeArr = rangeArrMrgd;
			countsArr = countsArrMrgd;
			// From here on there are exactly MAX_RANGES series.
			usedAgeRangesCount = rangeArr.length;
			if (debug) {
				StringBuffer rangesMsg = new StringBuffer("Merged age ranges:");
				for (int i = 0; i < rangeArr.length; i++) {
					rangesMsg.append(" [").append(rangeArr[i].getLowerLimit());
					rangesMsg.append("-").append(rangeArr[i].getUpperLimit());
					if (i == rangeArr.length - 1) {
						rangesMsg.append("]");
					} else {
						rangesMsg.append("],");
					}
				}
				loc.debugT(rangesMsg.toString());
			}

		} //End merging
		

		// now create the data sets
		int numSeries = usedAgeRangesCount;
		LineGraphDataSet[] dataSets = new LineGraphDataSet[numSeries];

		for (int i = 0; i < numSeries; i++) {
			String arName = "[" + rangeArr[i].getLowerLimit() + "-" + rangeArr[i].getUpperLimit() + "]";
			dataSets[i] = new LineGraphDataSet(arName);
			long gcNum = 0;
			for (int gcID = 0; gcID < countsArr[i].length; gcID++) {
				// The x value is the GC's own number, not its position in the array.
				gcNum = population.gcs[gcID].number;
				dataSets[i].addValue(gcNum, countsArr[i][gcID], true);
			}
			if (countsArr[i].length == 1) {
				// only one gc: add a second point half a gc later with the same value
				// so that a line gets drawn
				dataSets[i].addValue(gcNum + 0.5d, countsArr[i][0], true);
			}
		}

		// colors: 
		// first will have blue frame, last will have red frame, others something between
		Color[] cols = new Color[numSeries];
		// Colour runs from blue to red with the index. With 3 series the colours are (0,0,255),
		// (128,0,127) and (255,0,0). With one series, 0/0 gives NaN, Math.round(NaN) is 0, and the
		// line is blue.
		double colMax = numSeries - 1d; // maximum index value
		for (int i = 0; i < numSeries; i++) {
			double fract = i / colMax;
			int r = (int) Math.round(fract * 255);
			int g = 0;
			int b = 255 - (int) Math.round(fract * 255);
			cols[i] = new Color(r, g, b);
		}

		// now render using the colors
		for (int i = 0; i < numSeries; i++) {
			LineGraphDataSet set = dataSets[i];
			set.setGraphColor(cols[i]);
			set.setValueColor(cols[i]);
			graph.appendGraph(set);
		}

		// return the image as byte-array
		byte[] data = graph.renderToBMPImage();
		if (path) loc.exiting("renderGraph");
		return data;
	}

}
