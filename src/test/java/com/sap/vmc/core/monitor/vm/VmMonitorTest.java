package com.sap.vmc.core.monitor.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTrace;
import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** The VM facades on a stock Java VM, where the generic variant answers. */
public class VmMonitorTest {

    @Test
    public void theVmTimesDoNotGoBackWhenABusyThreadEnds() throws Exception {
        // the monitoring job's counters (SharedContextVm) refuse a time that goes back
        Thread busy = new Thread() {
            public void run() {
                // Spins for 200 ms of CPU time.
                long end = System.nanoTime() + 200000000L;
                while (System.nanoTime() < end)
                    ;
            }
        };
        busy.start();
        // The first sample is taken while the busy thread still runs and the second after it has
        // ended. The CPU it used must not drop out of the VM's times.
        busy.join(100);
        VmTimeInfo before = VmInfo.getTimeInfo();
        busy.join();
        VmTimeInfo after = VmInfo.getTimeInfo();
        assertTrue(after.getCpuTime() >= before.getCpuTime());
        assertTrue(after.getUserTime() >= before.getUserTime());
        assertTrue(after.getSystemTime() >= before.getSystemTime());
    }

    @Test
    public void traceFlagsReachTheVmAndUnusedFlagNumbersAreRefused() throws Exception {
        VmTraceFlagsSet flags = new VmTraceFlagsSet();
        flags.setFlag(VmTraceFlagsSet.TRACE_METHODS);
        flags.setFlag(VmTraceFlagsSet.TRACE_CONTROLS);
        flags.setFlag(VmTraceFlagsSet.TRACE_DETAILED_CLASS_STATISTIC);
        // copies all flags, passing the unused numbers (26-31, ...) between them
        VmTrace.setTraceFlags(flags);

        // The first VM that is listed.
        Vm vm = VmFactory.getAllVms()[0];
        vm.setTraceFlags(flags);
        VmTraceFlagsSet inForce = vm.getStateInfo().getTraceFlags();
        assertTrue(inForce.isSet(VmTraceFlagsSet.TRACE_METHODS));
        // TRACE_OPCODE was never set, so it must stay off.
        assertFalse(inForce.isSet(VmTraceFlagsSet.TRACE_OPCODE));

        // 26 is an unused number, while 32 is TRACE_CONTROLS. setFlag refuses unused numbers with
        // IllegalArgumentException.
        assertFalse(VmTraceFlagsSet.isValidFlag(26));
        assertEquals("TRACE_CONTROLS", VmTraceFlagsSet.getFlagName(32));
        try {
            flags.setFlag(26);
            fail("flag 26 is not defined");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void anExtendedStackTraceOfAStockVmHoldsTheThrowableAndNoFrames() throws Exception {
        IllegalStateException thrown = new IllegalStateException("thrown");
        // On a stock VM the trace holds the throwable's type but no frames.
        ExtendedStackTrace trace = ExtendedStackTraceHandler.getExtendedStackTrace(thrown, 10, 10, 10);
        assertEquals(IllegalStateException.class.getName(), trace.getThrowable().getType().getName());
        assertEquals(0, trace.getNrOfStackTraceElements());

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Written to bytes and read back; the throwable's type survives the round trip.
        ExtendedStackTraceHandler.writeExtendedStackTrace(written, thrown, 10, 10, 10);
        ExtendedStackTrace read = ExtendedStackTraceHandler.readExtendedStackTrace(new ByteArrayInputStream(written.toByteArray()));
        assertEquals(IllegalStateException.class.getName(), read.getThrowable().getType().getName());
        // On a stock VM the added configuration is not accepted and false comes back.
        assertFalse(ExtendedStackTraceHandler.addExtendedStackTraceConfig(
            new com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceConfig(IllegalStateException.class.getName(), 1, 0, 4)));
    }
}
