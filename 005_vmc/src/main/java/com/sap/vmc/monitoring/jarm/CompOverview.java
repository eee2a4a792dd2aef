/*
 * Answers an RFC call from ABAP with per-component monitoring figures fetched from
 * OverviewMonitor. handleRequest reads CRITERION, MAX_RESULTS and PATTERN, then fills whichever of
 * the TOPCOMPS and COMPS export tables the caller activated. Each table row gets a name plus two
 * nested tables, built by fillCompOverview and fillSecificProps. Only when neither table is active
 * does it instead write the components as tab-separated text through ExportPrintStream and return
 * the file name in FILENAME. The file's header row uses numbered texts in the user's language, and
 * the same text numbers appear as DESCR values in the nested overview rows.
 */
package com.sap.vmc.monitoring.jarm;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRuntimeException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerAbortException;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.internationalization.impl.AbapConnector;
import com.sap.vmc.logging.Location;
import com.sap.vmc.monitor.jarm.ComponentOverview;
import com.sap.vmc.monitor.jarm.OverviewMonitor;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.runtime.info.LocaleSettings;
import com.sap.vmc.util.rfc.Formatter;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * Class to send (requested) components overview information to ABAP
 */
public class CompOverview implements Handler {

	/**
	 * Function module name taken from the context in init; used only in the log lines of init and
	 * destroy.
	 */
	private String fctModuleName;

	private static final Location LOC = Location.getLocation(CompOverview.class);

	/**
	 * The two table branches are independent, so a caller that activates both TOPCOMPS and COMPS
	 * gets both filled, from separate monitor queries with the same pattern and limit. The file
	 * export runs only when neither table is active, so activating either table suppresses the
	 * file and leaves FILENAME untouched.
	 */
	public void handleRequest(final Call functionCall) throws AbapException, HandlerAbortException {
		JCoFunction function = functionCall.getCallDescription();

		JCoParameterList exports = function.getExportParameterList();
		JCoParameterList imports = function.getImportParameterList();
		
		// fill parameters
		
		int criterion   = imports.getInt("CRITERION");

		int max = imports.getInt("MAX_RESULTS");

		String pattern = imports.getString("PATTERN");
		
		// isActive reflects what the ABAP caller requested, so an inactive table is neither
		// queried nor filled.
		if (exports.isActive("TOPCOMPS")) {
			JCoTable topcomps = exports.getTable("TOPCOMPS");
			fillTopCompTable(topcomps, criterion, pattern, max);
		}
		
		if (exports.isActive("COMPS")) {
			JCoTable comps = exports.getTable("COMPS");
			fillCompTable(comps, pattern, max);
		}
			
		if (!exports.isActive("TOPCOMPS") && !exports.isActive("COMPS")) {

			String fullFileName = writeComponentsToFile(pattern, max);

			// A null name means no components matched or no print stream could be opened; FILENAME
			// is then left as it was.
			if (fullFileName != null) {
				// in case the file name can't be returned simply fall through
				try {
					if (exports.isActive("FILENAME")) {
						exports.setValue("FILENAME", fullFileName);
					}
				// swallow the exception
				} catch (JCoRuntimeException e) {
				}
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#init(com.sap.vmc.RFCContainer.HandlerContext)
	 */
	public void init(final HandlerContext context) throws HandlerAbortException {
		this.fctModuleName = context.getFunctionModuleName();
		// The message string is only concatenated when the location accepts this level, so a
		// disabled level costs no string building.
		if (LOC.beLogged(300)) {
			LOC.infoT("Initialized FM <" + this.fctModuleName + '>');
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.RFCContainer.Handler#destroy()
	 */
	public void destroy() {
		if (LOC.beLogged(300)) {
			LOC.infoT("Handler for FM <" + this.fctModuleName + "> destroyed!");
		}
	}

	/**
	 * Clears the table first so rows from an earlier fill of the same table object do not remain;
	 * if the monitor returns null, the table is left empty. Each row's SORT_VALUE echoes the
	 * component's figure that corresponds to the criterion passed to the monitor, formatted as a
	 * time or a size where that applies.
	 */
	private void fillTopCompTable(final JCoTable table, final int criterion, final String pattern, final int max_result) {

		table.clear();

			ComponentOverview[] comps = com.sap.vmc.monitor.jarm.OverviewMonitor.getTopComponents(criterion,
															   			   1,
															   			   pattern,
															   			   max_result);
		if (comps == null)
			return;

		int i = 0;

		for (i=0; i < comps.length; i++){
			// appendRow moves the table cursor to the new row, so the setValue and getTable calls
			// below address that row. The nested OVERVIEW and SPEC_PROPS tables are filled and
			// then written back to it.
			table.appendRow();
			table.setValue("NAME", comps[i].compName);

			JCoTable overview = table.getTable("OVERVIEW");
			fillCompOverview(overview, comps[i]);
			table.setValue("OVERVIEW", overview);

			JCoTable spec_props  = table.getTable("SPEC_PROPS");
			fillSecificProps(spec_props, comps[i]);
			table.setValue("SPEC_PROPS", spec_props);

			// The criterion selects the figure. For example, criterion 2 puts
			// formatMem(compAvgOutData) into SORT_VALUE, while criterion 3 puts the raw call count
			// compAccNr in unformatted. A criterion outside 0 to 18 matches no case, so SORT_VALUE
			// stays unset while the rest of the row is still filled.
			switch (criterion) {
			case 0 : {
				table.setValue("SORT_VALUE", Formatter.formatTime(comps[i].compAvgGrossTime));
				break;  
			}
			case 1 : {
				table.setValue("SORT_VALUE", Formatter.formatTime(comps[i].compAvgNetTime));
				break;          
			}
			case 2 : {
				table.setValue("SORT_VALUE", Formatter.formatMem(comps[i].compAvgOutData));
				break;          
			}
			case 3 : {
				table.setValue("SORT_VALUE", comps[i].compAccNr);
				break;          
			}
			case 4 : {
				table.setValue("SORT_VALUE", Formatter.formatTime(comps[i].compAccGrossTime));
				break;          
			}
			case 5 : {
				table.setValue("SORT_VALUE", Formatter.formatTime(comps[i].compAvgGrossCpuTime));
				break;          
			}
			case 6 : {
				table.setValue("SORT_VALUE", Formatter.formatTime(comps[i].compAvgNetCpuTime));
				break;          
			}
			case 7 : {
				table.setValue("SORT_VALUE", Formatter.formatMem(comps[i].compAvgGrossAllocMem));
				break;          
			}
			case 8 : {
				table.setValue("SORT_VALUE", Formatter.formatMem(comps[i].compAvgNetAllocMem));
				break;          
			}
			case 9 : {
				table.setValue("SORT_VALUE", Formatter.formatMem(comps[i].compAvgGrossTransferBytes));
				break;          
			}
			case 10 : {
				table.setValue("SORT_VALUE", Formatter.formatMem(comps[i].compAvgNetTransferBytes));
				break;          
			}
			case 11 : {
				table.setValue("SORT_VALUE", Formatter.formatTime(comps[i].compAccNetTime));
				break;          
			}
			case 12 : {
				table.setValue("SORT_VALUE", Formatter.formatTime(comps[i].compAccGrossCpuTime));
				break;          
			}
			case 13 : {
				table.setValue("SORT_VALUE", Formatter.formatTime(comps[i].compAccNetCpuTime));
				break;          
			}
			case 14 : {
				table.setValue("SORT_VALUE", Formatter.formatMem(comps[i].compAccOutData));
				break;          
			}
			case 15 : {
				table.setValue("SORT_VALUE", Formatter.formatMem(comps[i].compAccGrossAllocMem));
				break;          
			}
			case 16 : {
				table.setValue("SORT_VALUE", Formatter.formatMem(comps[i].compAccNetAllocMem));
				break;          
			}
			case 17 : {
				table.setValue("SORT_VALUE", Formatter.formatMem(comps[i].compAccGrossTransferBytes));
				break;          
			}
			case 18 : {
				table.setValue("SORT_VALUE", Formatter.formatMem(comps[i].compAccNetTransferBytes));
				break;          
			}
		}
	 }
	}

	/**
	 * Same row layout as fillTopCompTable, but without SORT_VALUE and using the unranked component
	 * list. Unlike the file export, a negative max_result is passed to the monitor unchanged.
	 */
	private void fillCompTable(final JCoTable table, final String pattern, final int max_result) {

		table.clear();

			ComponentOverview[] comps = com.sap.vmc.monitor.jarm.OverviewMonitor.getComponents(1,
											  				   pattern,
											  				   max_result);
		if (comps == null)
			return;

		int i = 0;

		for (i=0; i <comps.length; i++){
			table.appendRow();
			table.setValue("NAME", comps[i].compName);

			JCoTable overview = table.getTable("OVERVIEW");
			fillCompOverview(overview, comps[i]);
			table.setValue("OVERVIEW", overview);

			JCoTable spec_props  = table.getTable("SPEC_PROPS");
			fillSecificProps(spec_props, comps[i]);
			table.setValue("SPEC_PROPS", spec_props);
		}
	}

	/**
	 * Builds one DESCR/VALUE/ICON row per figure, where DESCR is the text number that
	 * getComponentsHeadline uses for the same column. Rows 502 to 524 are always present. The
	 * description row appears only for a non-null, non-empty description, and rows 513, 515, 514
	 * and 516 appear only when their values are above zero. Counts are written raw; times go
	 * through formatTime and sizes through formatMem.
	 */
	private void fillCompOverview(final JCoTable table, final ComponentOverview comp) {

		table.clear();

		// Both checks are needed: the null test keeps length() from throwing, and the length test
		// drops an empty description row.
		if (comp.compDescr != null && comp.compDescr.length() > 0) {
			table.appendRow();
			table.setValue("DESCR", 501);
			table.setValue("VALUE", comp.compDescr);
			table.setValue("ICON", "@6Y@");
		}

		table.appendRow();
		table.setValue("DESCR", 502);
		table.setValue("VALUE", comp.compAccNr);
		table.setValue("ICON", "@GV@");

		table.appendRow();
		table.setValue("DESCR", 503);
		table.setValue("VALUE", comp.compAccGrossTimeFilled);
		table.setValue("ICON", "@GV@");

		table.appendRow();
		table.setValue("DESCR", 504);
		table.setValue("VALUE", comp.compAccNetTimeFilled);
		table.setValue("ICON", "@GV@");

		table.appendRow();
		table.setValue("DESCR", 507);
		table.setValue("VALUE", Formatter.formatTime(comp.compAvgGrossTime));
		table.setValue("ICON", "@1T@");

		table.appendRow();
		table.setValue("DESCR", 508);
		table.setValue("VALUE", Formatter.formatTime(comp.compAvgNetTime));
		table.setValue("ICON", "@1T@");

		table.appendRow();
		table.setValue("DESCR", 505);
		table.setValue("VALUE", Formatter.formatTime(comp.compAccGrossTime));
		table.setValue("ICON", "@1T@");

		table.appendRow();
		table.setValue("DESCR", 506);
		table.setValue("VALUE", Formatter.formatTime(comp.compAccNetTime));
		table.setValue("ICON", "@1T@");

		table.appendRow();
		table.setValue("DESCR", 511);
		table.setValue("VALUE", Formatter.formatTime(comp.compAvgGrossCpuTime));
		table.setValue("ICON", "@1T@");

		table.appendRow();
		table.setValue("DESCR", 512);
		table.setValue("VALUE", Formatter.formatTime(comp.compAvgNetCpuTime));
		table.setValue("ICON", "@1T@");

		table.appendRow();
		table.setValue("DESCR", 509);
		table.setValue("VALUE", Formatter.formatTime(comp.compAccGrossCpuTime));
		table.setValue("ICON", "@1T@");

		table.appendRow();
		table.setValue("DESCR", 510);
		table.setValue("VALUE", Formatter.formatTime(comp.compAccNetCpuTime));
		table.setValue("ICON", "@1T@");

		table.appendRow();
		table.setValue("DESCR", 519);
		table.setValue("VALUE", Formatter.formatMem(comp.compAvgGrossAllocMem));
		table.setValue("ICON", "@GV@");

		table.appendRow();
		table.setValue("DESCR", 520);
		table.setValue("VALUE", Formatter.formatMem(comp.compAvgNetAllocMem));
		table.setValue("ICON", "@GV@");

		table.appendRow();
		table.setValue("DESCR", 517);
		table.setValue("VALUE", Formatter.formatMem(comp.compAccGrossAllocMem));
		table.setValue("ICON", "@GV@");

		table.appendRow();
		table.setValue("DESCR", 518);
		table.setValue("VALUE", Formatter.formatMem(comp.compAccNetAllocMem));
		table.setValue("ICON", "@GV@");

		table.appendRow();
		table.setValue("DESCR", 523);
		table.setValue("VALUE", Formatter.formatMem(comp.compAvgGrossTransferBytes));
		table.setValue("ICON", "@GV@");

		table.appendRow();
		table.setValue("DESCR", 524);
		table.setValue("VALUE", Formatter.formatMem(comp.compAvgNetTransferBytes));
		table.setValue("ICON", "@GV@");

		table.appendRow();
		table.setValue("DESCR", 521);
		table.setValue("VALUE", Formatter.formatMem(comp.compAccGrossTransferBytes));
		table.setValue("ICON", "@GV@");

		table.appendRow();
		table.setValue("DESCR", 522);
		table.setValue("VALUE", Formatter.formatMem(comp.compAccNetTransferBytes));
		table.setValue("ICON", "@GV@");

		// With no out-data or property values recorded, these four rows are simply absent, so the
		// nested table can be shorter than the file's fixed 25 columns.
		if (comp.compAccOutDataFilled > 0) {
			table.appendRow();
			table.setValue("DESCR", 513);
			table.setValue("VALUE", comp.compAccOutDataFilled);
			table.setValue("ICON", "@GV@");
		}

		if (comp.compAvgOutData > 0) {
			table.appendRow();
			table.setValue("DESCR", 515);
			table.setValue("VALUE", Formatter.formatMem(comp.compAvgOutData));
			table.setValue("ICON", "@GV@");
		}

		if (comp.compAccOutData > 0) {
			table.appendRow();
			table.setValue("DESCR", 514);
			table.setValue("VALUE", Formatter.formatMem(comp.compAccOutData));
			table.setValue("ICON", "@GV@");
		}

		if (comp.compAccPropsNr > 0) {
			table.appendRow();
			table.setValue("DESCR", 516);
			table.setValue("VALUE", comp.compAccPropsNr);
			table.setValue("ICON", "@GV@");
		}
	}

	/**
	 * Unlike the overview rows, DESCR here holds the property key itself rather than a text
	 * number.
	 */
	private void fillSecificProps(final JCoTable table, final ComponentOverview comp) {

		table.clear();

		// Null or empty properties leave the table cleared with no rows.
		if ( comp.compAccProps == null || comp.compAccProps.size() == 0)
			return;

		Enumeration e;
		for (e = comp.compAccProps.keys(); e.hasMoreElements();) {

			// Each key is cast to String, so a key of any other type raises ClassCastException
			// here.
			String key = (String) e.nextElement();

			table.appendRow();
			table.setValue("DESCR", key);
			table.setValue("VALUE", comp.compAccProps.getProperty(key));
			table.setValue("ICON", "@NK@");

		}
	}

	/**
	 * This method returns the full file name of the exported file (for example 
	 * for local testing) or null which means the data isn't exported into a file.
	 */

	private String writeComponentsToFile(final String pattern, int maxResults) {

		// Only this export path reads a negative limit as unlimited; for example, MAX_RESULTS -1
		// becomes Integer.MAX_VALUE.
		if (maxResults < 0)
			 maxResults = Integer.MAX_VALUE;

		com.sap.vmc.monitor.jarm.ComponentOverview[] comps = OverviewMonitor.getComponents(1,
																				   pattern,
																				   maxResults);	
	
		// Returning null keeps FILENAME untouched in handleRequest, and no file is created when
		// nothing matches.
		if (comps == null || comps.length == 0)
			return null;

		ExportPrintStream eps = new ExportPrintStream("JARMComps");

		PrintStream ps = eps == null ? null : eps.getPrintStream();

		if (ps == null)
			return null;

		// The header is written first. Its 25 tab-separated columns line up with the 25 values
		// appended per component below, so changing the order in one place requires the same
		// change in the other.
		String header = this.getComponentsHeadline();

		ps.println(header);

		final String tab = "\t";

			// Values are written raw, not through Formatter as in the RFC tables. A null
			// description becomes an empty field so the column count stays fixed.
			for (int i=0; i<comps.length; i++) {

			StringBuffer buff = new StringBuffer(240);
					
			buff.append(comps[i].compName);
						
			buff.append(tab).append(comps[i].compDescr == null? "" : comps[i].compDescr);
			buff.append(tab).append(comps[i].compAccNr);
			buff.append(tab).append(comps[i].compAccGrossTimeFilled);		
			buff.append(tab).append(comps[i].compAccNetTimeFilled);
			buff.append(tab).append(comps[i].compAvgGrossTime);
			buff.append(tab).append(comps[i].compAvgNetTime);
			buff.append(tab).append(comps[i].compAccGrossTime);
			buff.append(tab).append(comps[i].compAccNetTime);
			buff.append(tab).append(comps[i].compAvgGrossCpuTime);
			buff.append(tab).append(comps[i].compAvgNetCpuTime);
			buff.append(tab).append(comps[i].compAccGrossCpuTime);
			buff.append(tab).append(comps[i].compAccNetCpuTime);
			buff.append(tab).append(comps[i].compAvgGrossAllocMem);		
			buff.append(tab).append(comps[i].compAvgNetAllocMem);
			buff.append(tab).append(comps[i].compAccGrossAllocMem);
			buff.append(tab).append(comps[i].compAccNetAllocMem);
			buff.append(tab).append(comps[i].compAvgGrossTransferBytes);
			buff.append(tab).append(comps[i].compAvgNetTransferBytes);
			buff.append(tab).append(comps[i].compAccGrossTransferBytes);
			buff.append(tab).append(comps[i].compAccNetTransferBytes);
			buff.append(tab).append(comps[i].compAccOutDataFilled);
			buff.append(tab).append(comps[i].compAvgOutData);		
			buff.append(tab).append(comps[i].compAccOutData);
			buff.append(tab).append(comps[i].compAccPropsNr);
 		
			ps.println(buff);
		}

		// Closing the stream flushes it, so the file contents are complete before its name is
		// returned to the caller.
		ps.close();

		return eps.getFullFileName();
	}

	/**
	 * Looks up texts for CL_VMC_JARM_OVERVIEW in the current user's language through
	 * AbapConnector. If connect returns null, the map stays null and every column falls back to
	 * its built-in label.
	 */
	private String getComponentsHeadline(){

		HashMap datatxts = null;

		AbapConnector ac = AbapConnector.connect();

		if (ac != null) {

			RuntimeInformation  ri = RuntimeInformation.getInstance();

			LocaleSettings ls =	ri.getUserInfo().getLocaleSettings();

			String language = ls.getLanguage();

			datatxts = ac.getAllNumberedTexts("CL_VMC_JARM_OVERVIEW", language);
		}
		
		final String tab = "\t";
			   
		StringBuffer buff = new StringBuffer(576);
		
		buff.append(getFieldHeader(datatxts, "500", "Name"));
		buff.append(tab).append(getFieldHeader(datatxts, "501", "Description"));
		buff.append(tab).append(getFieldHeader(datatxts, "502", "NrCalls"));
		buff.append(tab).append(getFieldHeader(datatxts, "503", "NrCallsForGrossTime"));
		buff.append(tab).append(getFieldHeader(datatxts, "504", "NrCallsForNetTime"));
		buff.append(tab).append(getFieldHeader(datatxts, "507", "AvgTimeGross"));
		buff.append(tab).append(getFieldHeader(datatxts, "508", "AvgTimeNet"));
		buff.append(tab).append(getFieldHeader(datatxts, "505", "TotalTimeGross"));
		buff.append(tab).append(getFieldHeader(datatxts, "506", "TotalTimeNet"));
		buff.append(tab).append(getFieldHeader(datatxts, "511", "AvgCPUTimeGross"));
		buff.append(tab).append(getFieldHeader(datatxts, "512", "AvgCPUTimeNet"));
		buff.append(tab).append(getFieldHeader(datatxts, "509", "TotalCPUTimeGross"));
		buff.append(tab).append(getFieldHeader(datatxts, "510", "TotalCPUTimeNet"));
		buff.append(tab).append(getFieldHeader(datatxts, "519", "AvgAllocMemGross"));
		buff.append(tab).append(getFieldHeader(datatxts, "520", "AvgAllocMemNet"));
		buff.append(tab).append(getFieldHeader(datatxts, "517", "TotalAllocMemGross"));
		buff.append(tab).append(getFieldHeader(datatxts, "518", "TotalAllocMemNet"));
		buff.append(tab).append(getFieldHeader(datatxts, "523", "AvgTransBytesGross"));
		buff.append(tab).append(getFieldHeader(datatxts, "524", "AvgTransBytesNet"));
		buff.append(tab).append(getFieldHeader(datatxts, "521", "TotalTransBytesGross"));
		buff.append(tab).append(getFieldHeader(datatxts, "522", "TotalTransBytesNet"));
		buff.append(tab).append(getFieldHeader(datatxts, "513", "NrCallsWithOutData"));
		buff.append(tab).append(getFieldHeader(datatxts, "515", "AvgOutData"));
		buff.append(tab).append(getFieldHeader(datatxts, "514", "TotalOutData"));
		buff.append(tab).append(getFieldHeader(datatxts, "516", "NrCallsWithProps"));

 		return buff.toString();
	}

	/**
	 * Returns the looked-up text for msgNr, or the fallback label followed by the number in
	 * parentheses when there is no map or no entry. For example, with no map, msgNr "500" and
	 * label "Name" give "Name(500)".
	 */
	private String getFieldHeader(final HashMap data, final String msgNr, final String alternative) {

		String txt = data == null ? (alternative + "(" + msgNr + ")") : (String)data.get(msgNr);

		return txt == null ? (alternative + "(" + msgNr + ")") : txt;
	}
}
