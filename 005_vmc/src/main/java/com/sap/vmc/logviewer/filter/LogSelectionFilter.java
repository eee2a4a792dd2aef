/*
 * Decides whether a log record belongs to the chosen logs by matching its log name against a
 * sorted list of selected and deselected name prefixes. The constructor merges and sorts both
 * lists into parallel arrays of names and flags, and accept reads them. The remaining interface
 * methods do nothing.
 */
package com.sap.vmc.logviewer.filter;

import com.sap.vmc.logging.LogReaderFilter;
import com.sap.vmc.logging.LogRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class LogSelectionFilter implements LogReaderFilter
{
	/**
	 * Parallel arrays: isSelected[i] tells whether logNames[i] came from the selected list.
	 */
	String[] logNames;
    boolean[] isSelected;
	
	public LogSelectionFilter(String[] selectedLogs, String[] deselectedLogs) {
		int numSelected = selectedLogs.length;
		// selectedLogs must not be null, while a null deselectedLogs counts as empty.
		int numDeselected = (deselectedLogs == null) ? 0 : deselectedLogs.length;
		
		ArrayList selected = new ArrayList(selectedLogs.length);
		for (int i=0; i< numSelected; i++) {
			selected.add(selectedLogs[i]);
		}
		
		ArrayList deselected = new ArrayList();
		for (int i=0; i< numDeselected; i++) {
			deselected.add(deselectedLogs[i]);
		}		
		int numLogs = numSelected + numDeselected;
		logNames = new String[numLogs];
		isSelected = new boolean[numLogs];
		
		System.arraycopy(selectedLogs, 0, logNames, 0, selectedLogs.length);
		if (numDeselected > 0)
			System.arraycopy(deselectedLogs, 0, logNames, selectedLogs.length, numDeselected);
		
		Arrays.sort(logNames);
		
		for (int i=0; i < numLogs; i++) {
			String name = logNames[i];
			// A name present in both lists counts as selected.
			if (selected.contains(name) == true) {
				isSelected[i] = true;
			}
			else {
				isSelected[i] = false;
			}
		}
	}




	public boolean accept(LogRecord r) { 
		String logName = (String) r.getField(6);
		if(logName == null) {
			return false;
		}
		
		// Names are sorted, so scanning backwards hits the longest matching prefix first.
		for (int i = logNames.length -1; i>= 0; i--) {
			// With "a" deselected and "a.b" selected, a record from "a.b.c" is accepted and one
			// from "a.c" rejected; a name matching no prefix is rejected.
			if (logName.startsWith(logNames[i])) {
				return isSelected[i];
			}
		}
				
		return false;
	}

	
	public void setField(int field) {}
	public void setSortOperation(boolean ascending) {}
	public void setSelectionOperation(int comOperation, Number numValue) {}
	public void setSelectionOperation(int comOperation, String value) {}
	public Comparator getComparator() { return null; }
	
	
}
