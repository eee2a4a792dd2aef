/*
 * Supplies tracers for a named component through a delegate, building a new tracer on each call.
 * Each tracer reads its level from a system property every time it is asked and writes its
 * messages to the VM console.
 */
package com.sap.vmc.core.impl.cvm.trace;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.impl.cvm.VM;

public class TracerFactory extends com.sap.vmc.core.TracerFactory
{
	public final static class TracerFactoryDelegateImpl
	implements TracerFactoryDelegate
	{
		public Tracer getTracer(String pComponent)
		{
			// A null component is rejected before any tracer is built.
			if (pComponent == null) throw new NullPointerException("The parameter \"component\" is null");
			
			return new TracerImpl(pComponent);
		}
	}
	private static final class TracerImpl
	extends AbstractTracer
	{
		private final static int TRACE_LEVEL = 1;
		
		public TracerImpl(String pComponent)
		{
			component = pComponent;
		}
		protected int getTraceLevel()
		{
			int tTraceLevel;
			// The property is read on every call, so a change takes effect without a new tracer.
			// When it is unset the level is 1, and a non-numeric value makes Integer.parseInt
			// throw NumberFormatException.
			String tProperty = System.getProperty("JKERNEL_TRACE_LEVEL");
			tTraceLevel = TRACE_LEVEL;
			
			if (tProperty != null) tTraceLevel = Integer.parseInt(tProperty);
			
			return tTraceLevel;
		}
		protected void print(String pMessage)
		{
			VM.consolePrintf(pMessage);
		}
	}
}
