/*
 * Builds a multi-line trace text for a JCo function call or its result and writes it to every
 * given Location at the caller's severity. trace and traceException first store the severity.
 * generateOutputLines then walks the parameter lists into a flat list of Entry objects, each
 * holding a message and a nesting depth, and appendField recurses into structures and tables by
 * raising the depth. format joins the entries with newlines and indents them by depth. appendTable
 * reads the stored severity to decide whether table rows are capped, so it must be set before the
 * lines are generated.
 */
package com.sap.vmc.remserver;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFieldIterator;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecord;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.logging.Location;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Writes the parameters and results of RFC function calls to the trace.
 */
public class RFCFunctionTracer implements DefinedSystemProperties {
	
	private static final int MAX_TABLE_LINES;
	
	static {
		// If the property is unset, its own default of 10 applies; 25 is kept only when the
		// property value is not a valid integer.
		int maxTableLinesVal = 25;
		try {
			maxTableLinesVal = Integer.parseInt(
				System.getProperty(
					"vmc.rfccontainer.trace.maxTableEntries", "10"));
		} catch (NumberFormatException nfex) {
			// use default
		} finally {
			MAX_TABLE_LINES = maxTableLinesVal;
		}
	}
	
	protected static class Entry {
		String message;
		int    depth;
		Entry(int depth, String message) {
			this.depth   = depth;
			this.message = message;
		}
	}
	
	private int           traceSeverity = 701;
	private Location[] locs;
	
	public RFCFunctionTracer(Location[] locs) {
		if (locs == null)
			throw new NullPointerException("locs");
		this.locs = locs;
	}
	
	public RFCFunctionTracer(Location loc) {
		this(new Location[] {loc}); 
	}
	
	public void trace(int severity, JCoFunction fct, boolean isCall) {
		traceSeverity = severity;
		String m = format(generateOutputLines(fct, isCall, null));
		for (int i = 0; i < locs.length; i++)
			locs[i].logT(severity, m);
	}
	
	public void traceException(int severity, JCoFunction fct, Throwable ex) {
		traceSeverity = severity;
		String m = format(generateOutputLines(fct, false, ex));
		for (int i = 0; i < locs.length; i++)
			locs[i].logT(severity, m);
	}
	
	protected String format(List l) {
		StringBuffer b = new StringBuffer();
		Iterator it = l.iterator();
		while (it.hasNext()) {
			Entry e = (Entry)it.next();
			if (b.length() > 0)
				b.append("\n");
			// Depth 1 gets no indent and each further level adds two spaces, so a depth 3 entry
			// starts with four spaces.
			for (int i = e.depth-1; i > 0; i--)
				b.append("  ");
			b.append(e.message);
		}
		return b.toString();
	}


	/**
	 * @return a list of entries
	 */
	private List generateOutputLines(JCoFunction fct, boolean isCall, Throwable ex) {
		List l = new LinkedList();
		// A call trace lists import parameters and declared exceptions; a result trace lists
		// export parameters and, when one is passed, the raised exception's message.
		l.add(new Entry(1, (isCall ? "Calling function module:" : "Result of call to function module:")
			+fct.getName()));
		if (isCall) {
			l.add(new Entry(2, "Import parameters"));
			appendParameterList(3, l, fct.getImportParameterList());
		}
		else {
			l.add(new Entry(2, "Export parameters"));
			appendParameterList(3, l, fct.getExportParameterList());
		}
		l.add(new Entry(2, "Table parameters"));
		appendParameterList(3, l, fct.getTableParameterList());
		if (isCall) {
			AbapException[] exceptions = fct.getExceptionList();
			l.add(new Entry(2, "Exceptions defined"));
			if (exceptions != null && exceptions.length > 0) {
				for (int i = 0; i < exceptions.length; i++) {
					l.add(new Entry(3,exceptions[i].getKey()));
				}	
			}
			else
				l.add(new Entry(3,"None"));					
		}
		else if (ex != null) {
			l.add(new Entry(2, "Exception raised"));
			l.add(new Entry(3, ex.getMessage()));			
		}
		return l;
	}

	private void appendParameterList(int d, List l, JCoParameterList pl) {
		// A missing list yields a single None line at the same depth.
		if (pl != null) {
			JCoFieldIterator i = pl.getFieldIterator();
			while (i.hasNextField()) 
		 		appendField(d, "", l, i.nextField());
		}
		else
			l.add(new Entry(d, "None"));
	}

	private void appendTable(int d, List l, JCoTable t) {
		int numRows = t.getNumRows();
		if (numRows > 0) {
			t.firstRow();
			int i = 1;
			// rows beyond MAX_TABLE_LINES are only traced with severity 0
			do {
				// Each row's field names are prefixed with the 1-based row number, such as [3]-.
				appendStructureData(d, "[" + i + "]-", l, t);
				i++;
			} while (t.nextRow()
			&& (i <= MAX_TABLE_LINES || traceSeverity == 0));
			// After an early stop, i is the number of the first row not written. For 15 rows and a
			// cap of 10 the loop ends with i = 11, so 5 are reported as skipped; when every row is
			// written, i is numRows + 1 and no line is added.
			if (i <= numRows) {
				l.add(new Entry(d, "Skipped " + (numRows - i + 1) + " row(s)"));
			}
		}
	}
	
	private void appendStructureData(int d, String prefix, List l, JCoRecord r) {
		JCoFieldIterator i = r.getFieldIterator();
		while (i.hasNextField()) 
			appendField(d, prefix, l, i.nextField());
	}

	private void appendField(int d, String prefix, List l, JCoField f) {
		String typeDescr = prefix + f.getName() + ":";
		int type         = f.getType();
		
		// Structures and tables show their metadata name instead of the type string; the switch
		// below adds that name.
		if (type != 99 && type != 17 /* structure */)
			typeDescr += f.getTypeAsString();

		switch (type) {

			case 0 : 	// char
			case 4 : 	// byte
			case 6 : 	// num
			case 29 : 	// string
			case 30 : 	// xstring
				typeDescr += "(" + f.getByteLength() + ")=<" + f.getString() + ">";
				l.add(new Entry(d, typeDescr));
				break;


			case 2 : 	// bcd
				typeDescr += "(" + f.getByteLength() + "," + f.getDecimals() + ")=<"
					+ f.getString() + ">";
				l.add(new Entry(d, typeDescr));
				break;
				
			case 17 : 	// structure
				JCoStructure s = f.getStructure();
				typeDescr += s.getMetaData().getName();
				l.add(new Entry(d, typeDescr));
				// Nested fields go one level deeper, so a structure inside a table row is indented
				// again.
				appendStructureData(d+1, "", l, s);
				break;
				
			case 99 : 	// table
				JCoTable t = f.getTable();
				typeDescr += t.getMetaData().getName() + "[" + t.getNumRows() + "]";
				l.add(new Entry(d, typeDescr));
				appendTable(d+1, l, t);
				break;

			default :
				typeDescr += "=<" + f.getString() + ">";
				l.add(new Entry(d, typeDescr));
				break;
		}
	}
}
