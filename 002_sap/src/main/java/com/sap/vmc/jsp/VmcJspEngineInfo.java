/*
 * Reports JSP specification version 1.2 to the container through JspEngineInfo.
 */
package com.sap.vmc.jsp;

import javax.servlet.jsp.JspEngineInfo;

/**
 * Very simple JspEngineInfo implementation
 */
public class VmcJspEngineInfo extends JspEngineInfo {
	protected VmcJspEngineInfo() {
	}
	public String getSpecificationVersion(){
		return "1.2";
	}
}
