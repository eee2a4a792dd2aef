package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.MDLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the results of a JavaMD-Command
 *
 */
public class MDResult {
	/* The String-representation of a result */
	private List<String> _resultValue = new ArrayList<String>();
	
	/* In CommandType, if the results are returned as a list */
	private boolean _isResultAsList = false;
	
	/* In the CommandType, if the MD-VM-Status should be add to the result */
	private boolean _doReturnVMStatus = false;
	
	/**
	 * Each type carries a fixed numeric code returned by getRCasINT, so the numbers must not be
	 * reordered or reused.
	 */
	public enum MDResultType {
		OK(0), ERROR(1), FINISHED(2), ABORTED(3), NOTINSCOPE(4);
		private final int _val;
		MDResultType(int val) {
			this._val = val;
		}
		public int getValue() {
			return _val;
		}
	};
	
	private MDResultType _resultType = MDResultType.OK;

	/**
	 * Sets the result-type
	 * @param resultType The result type
	 */
	public void setRC(MDResultType resultType) {
		_resultType = resultType;
	}
	
	/**
	 * The RC as MDResultType
	 * @return The ResultType
	 */
	public MDResultType getRC() {
		return _resultType;
	}
	
	/**
	 * Sets the result-value
	 * @param val The result-value
	 */
	public void setValue(List<String> val) {
		// Replaces the list itself, so later addValue calls change the list passed in.
		_resultValue = val;
	}
	
	public void addValue(String val) {
		_resultValue.add(val);
	}
	
	/**
	 * The result values
	 * @return The result
	 */
	public List<String> getValue() {
		return _resultValue;
	}

	/**
	 * Logs the message, marks the result as ERROR and adds the message to the values; repeated
	 * calls add every message.
	 */
	public void setError(Object obj, String meth, String message) {
		MDLog.e(obj, meth, message);
		_resultType = MDResultType.ERROR;
		addValue(message);
	}
	
	/**
	 * The result-type as an int
	 * @return The numeric result code
	 */
	public int getRCasINT() {
		return _resultType.getValue();
	}

	public void setResultAsList(boolean _isResultAsList) {
		this._isResultAsList = _isResultAsList;
	}

	public boolean isResultAsList() {
		return _isResultAsList;
	}

	public void setReturnVMStatus(boolean _doReturnVMStatus) {
		this._doReturnVMStatus = _doReturnVMStatus;
	}

	public boolean isReturnVMStatus() {
		return _doReturnVMStatus;
	}
}
