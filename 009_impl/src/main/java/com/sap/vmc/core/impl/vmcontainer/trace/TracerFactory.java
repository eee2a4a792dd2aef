/*
 * Builds tracers that read their level from Trace and print through the VM console; the delegate
 * makes a new TracerImpl for each component name.
 */
package com.sap.vmc.core.impl.vmcontainer.trace;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.impl.cvm.VM;
import com.sap.vmc.krn.trace.Trace;

public class TracerFactory extends com.sap.vmc.core.TracerFactory {

	public static final class TracerFactoryDelegateImpl implements TracerFactoryDelegate {

		@Override
		public Tracer getTracer(String component) {
			// A null component is rejected here, so every tracer carries a name.
			if (component == null) {
				throw new NullPointerException("The parameter \"component\" is null");
			}
			return new TracerImpl(component);
		}
	}

	private static final class TracerImpl extends AbstractTracer {

		public TracerImpl(String component) {
			this.component = component;
		}

		@Override
		protected int getTraceLevel() {
			// The level is not cached, so a change shows on the next call.
			return Trace.getTraceLevel();
		}

		@Override
		protected void print(String message) {
			VM.consolePrintf(message);
		}
	}
}
