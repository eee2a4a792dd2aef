/*
 * Decodes commands from a binary stream. readCommand() reads a two-byte big-endian type code and
 * dispatches on it to the static reader of the matching command class, which reads that command's
 * remaining bytes from the shared stream. A composite is given this object instead of the raw
 * stream, so its reader can call back into readCommand(int) for each nested command until it meets
 * its end marker. No length prefix is read, so commands must be read strictly one after another,
 * each fully consumed before the next type code. End of stream before a type code yields null,
 * while unknown codes and class filter parse failures surface as IOException.
 */
package com.sap.vmc.profiling;

import com.sap.vmc.profiling.core.command.DisableProfilingCommand;
import com.sap.vmc.profiling.core.command.EnableProfilingCommand;
import com.sap.vmc.profiling.core.command.FlushCommand;
import com.sap.vmc.profiling.core.command.IsSuspendingVmCommand;
import com.sap.vmc.profiling.core.command.ResumeVmCommand;
import com.sap.vmc.profiling.core.command.SetCompressionLevelCommand;
import com.sap.vmc.profiling.core.command.SetEventBufferSizeCommand;
import com.sap.vmc.profiling.core.command.SetMappingBufferSizeCommand;
import com.sap.vmc.profiling.core.command.SetStackTraceMappingSizeCommand;
import com.sap.vmc.profiling.core.command.StopProfilingCommand;
import com.sap.vmc.profiling.core.command.SuspendVmCommand;
import com.sap.vmc.profiling.exception.ClassFilterParseException;
import com.sap.vmc.profiling.memory.command.DisableAllocTraceCommand;
import com.sap.vmc.profiling.memory.command.DisableClassStatCommand;
import com.sap.vmc.profiling.memory.command.DisableGcStatisticCommand;
import com.sap.vmc.profiling.memory.command.DisableObjectDeathTraceCommand;
import com.sap.vmc.profiling.memory.command.DisableObjectMovementTraceCommand;
import com.sap.vmc.profiling.memory.command.DisableRefTraceCommand;
import com.sap.vmc.profiling.memory.command.DisableSharedClosureTraceCommand;
import com.sap.vmc.profiling.memory.command.DisableSharedGcStatisticCommand;
import com.sap.vmc.profiling.memory.command.DumpClassStatCommand;
import com.sap.vmc.profiling.memory.command.EnableAllocTraceCommand;
import com.sap.vmc.profiling.memory.command.EnableClassStatCommand;
import com.sap.vmc.profiling.memory.command.EnableGcStatisticCommand;
import com.sap.vmc.profiling.memory.command.EnableObjectDeathTraceCommand;
import com.sap.vmc.profiling.memory.command.EnableObjectMovementTraceCommand;
import com.sap.vmc.profiling.memory.command.EnableRefTraceCommand;
import com.sap.vmc.profiling.memory.command.EnableSharedClosureTraceCommand;
import com.sap.vmc.profiling.memory.command.EnableSharedGcStatisticCommand;
import com.sap.vmc.profiling.method.command.DisableExceptionTraceCommand;
import com.sap.vmc.profiling.method.command.DisableMethodStatCommand;
import com.sap.vmc.profiling.method.command.DisableMethodTraceCommand;
import com.sap.vmc.profiling.method.command.DisableTimeSamplingCommand;
import com.sap.vmc.profiling.method.command.DumpMethodStatisticCommand;
import com.sap.vmc.profiling.method.command.EnableExceptionTraceCommand;
import com.sap.vmc.profiling.method.command.EnableMethodStatCommand;
import com.sap.vmc.profiling.method.command.EnableMethodTraceCommand;
import com.sap.vmc.profiling.method.command.EnableTimeSamplingCommand;
import com.sap.vmc.profiling.synchronization.command.DisableMonitorContentionTraceCommand;
import com.sap.vmc.profiling.synchronization.command.DisableSharedLockTraceCommand;
import com.sap.vmc.profiling.synchronization.command.DisableWaitNotifyTraceCommand;
import com.sap.vmc.profiling.synchronization.command.EnableMonitorContentionTraceCommand;
import com.sap.vmc.profiling.synchronization.command.EnableSharedLockTraceCommand;
import com.sap.vmc.profiling.synchronization.command.EnableWaitNotifyTraceCommand;
import com.sap.vmc.profiling.system.command.DisableRollTraceCommand;
import com.sap.vmc.profiling.system.command.EnableRollTraceCommand;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Implementing Closeable lets callers release the underlying stream with try-with-resources or a
 * finally block.
 */
public class CommandInputStream implements Closeable {
    /**
     * Package-private so that CompositeCommand.readFromStream can read its marker values directly
     * from the same stream position that readCommand uses.
     */
    final DataInputStream stream;

    /**
     * The stream is held, not copied, and close() closes it, so the caller hands over
     * responsibility for closing it.
     */
    public CommandInputStream(DataInputStream stream) {
        this.stream = stream;
    }

    /**
     * Returns null when the stream ends before a complete type code. readUint16 signals this with
     * -1, and a real code is never negative because it is built from two unsigned bytes (0 to
     * 65535).
     */
    public Command readCommand() throws IOException {
        // High byte first: the bytes 0x00 0x0B decode to 11, which dispatches to FlushCommand.
        int type = Command.readUint16(stream);
        if (type < 0)
            return null;
        return readCommand(type);
    }

    /**
     * Package-private entry used by readCommand() and also by CompositeCommand.readFromStream,
     * which has already consumed the type code itself. Each matching case returns the command
     * built by that type's static reader. Any type code without a returning case reaches the
     * IOException after the switch.
     */
    Command readCommand(int type) throws IOException {
        try {
            switch (type) {
            case Command.STOP_PROFILING:
                return StopProfilingCommand.readFromStream(stream);
            // CompositeCommand.writeToStream writes 3 (START_COMPOSITE_COMMAND) as its leading
            // code, not its getType() value 2. This case is therefore where a composite is
            // recognised on input.
            case Command.START_COMPOSITE_COMMAND:
                // Passing this instead of the raw stream lets the composite reader recurse through
                // readCommand(int) for each nested command. It reads type codes until it meets
                // END_COMPOSITE_COMMAND (4), so nested composites are read depth-first.
                return CompositeCommand.readFromStream(this);
            case Command.ENABLE_CLASS_STAT_TRACE:
                return EnableClassStatCommand.readFromStream(stream);
            case Command.DISABLE_CLASS_STAT_TRACE:
                return DisableClassStatCommand.readFromStream(stream);
            case Command.ENABLE_REF_TRACE:
                return EnableRefTraceCommand.readFromStream(stream);
            case Command.DISABLE_REF_TRACE:
                return DisableRefTraceCommand.readFromStream(stream);
            case Command.ENABLE_TIME_SAMPLING:
                return EnableTimeSamplingCommand.readFromStream(stream);
            case Command.DISABLE_TIME_SAMPLING:
                return DisableTimeSamplingCommand.readFromStream(stream);
            case Command.FLUSH:
                return FlushCommand.readFromStream(stream);
            case Command.SET_COMPRESSION_LEVEL:
                return SetCompressionLevelCommand.readFromStream(stream);
            case Command.SET_EVENT_BUFFER_SIZE:
                return SetEventBufferSizeCommand.readFromStream(stream);
            case Command.SET_MAPPING_BUFFER_SIZE:
                return SetMappingBufferSizeCommand.readFromStream(stream);
            case Command.SET_STACK_TRACE_MAPPING_SIZE:
                return SetStackTraceMappingSizeCommand.readFromStream(stream);
            case Command.ENABLE_GC_STATISTIC_TRACE:
                return EnableGcStatisticCommand.readFromStream(stream);
            case Command.DISABLE_GC_STATISTIC_TRACE:
                return DisableGcStatisticCommand.readFromStream(stream);
            case Command.ENABLE_ALLOC_TRACE:
                return EnableAllocTraceCommand.readFromStream(stream);
            case Command.DISABLE_ALLOC_TRACE:
                return DisableAllocTraceCommand.readFromStream(stream);
            case Command.ENABLE_OBJECT_DEATH_TRACE:
                return EnableObjectDeathTraceCommand.readFromStream(stream);
            case Command.DISABLE_OBJECT_DEATH_TRACE:
                return DisableObjectDeathTraceCommand.readFromStream(stream);
            case Command.ENABLE_METHOD_STAT_TRACE:
                return EnableMethodStatCommand.readFromStream(stream);
            case Command.DISABLE_METHOD_STAT_TRACE:
                return DisableMethodStatCommand.readFromStream(stream);
            case Command.ENABLE_METHOD_TRACE:
                return EnableMethodTraceCommand.readFromStream(stream);
            case Command.DISABLE_METHOD_TRACE:
                return DisableMethodTraceCommand.readFromStream(stream);
            case Command.ENABLE_SHARED_LOCK_TRACE:
                return EnableSharedLockTraceCommand.readFromStream(stream);
            case Command.DISABLE_SHARED_LOCK_TRACE:
                return DisableSharedLockTraceCommand.readFromStream(stream);
            case Command.ENABLE_ROLL_TRACE:
                return EnableRollTraceCommand.readFromStream(stream);
            case Command.DISABLE_ROLL_TRACE:
                return DisableRollTraceCommand.readFromStream(stream);
            case Command.ENABLE_WAIT_NOTIFY_TRACE:
                return EnableWaitNotifyTraceCommand.readFromStream(stream);
            case Command.DISABLE_WAIT_NOTIFY_TRACE:
                return DisableWaitNotifyTraceCommand.readFromStream(stream);
            case Command.ENABLE_MON_CONTENTION_TRACE:
                return EnableMonitorContentionTraceCommand.readFromStream(stream);
            case Command.DISABLE_MON_CONTENTION_TRACE:
                return DisableMonitorContentionTraceCommand.readFromStream(stream);
            case Command.SUSPEND_VM_COMMAND:
                return SuspendVmCommand.readFromStream(stream);
            case Command.RESUME_VM_COMMAND:
                return ResumeVmCommand.readFromStream(stream);
            case Command.IS_SUSPENDING_VM_COMMAND:
                return IsSuspendingVmCommand.readFromStream(stream);
            case Command.FORCE_CLASS_STATISTIC_DUMP:
                return DumpClassStatCommand.readFromStream(stream);
            case Command.FORCE_GC_STATISTIC_DUMP:
                break;
            case Command.FORCE_METHOD_STATISTIC_DUMP:
                return DumpMethodStatisticCommand.readFromStream(stream);
            case Command.ENABLE_PROFILING:
                return EnableProfilingCommand.readFromStream(stream);
            case Command.DISABLE_PROFILING:
                return DisableProfilingCommand.readFromStream(stream);
            case Command.ENABLE_OBJECT_MOVEMENT_TRACE:
                return EnableObjectMovementTraceCommand.readFromStream(stream);
            case Command.DISABLE_OBJECT_MOVEMENT_TRACE:
                return DisableObjectMovementTraceCommand.readFromStream(stream);
            case Command.ENABLE_SHARED_GC_STATISTIC_TRACE:
                return EnableSharedGcStatisticCommand.readFromStream(stream);
            case Command.DISABLE_SHARED_GC_STATISTIC_TRACE:
                return DisableSharedGcStatisticCommand.readFromStream(stream);
            case Command.FORCE_SHARED_GC_STATISTIC_DUMP:
                break;
            case Command.ENABLE_EXCEPTION_TRACE:
                return EnableExceptionTraceCommand.readFromStream(stream);
            case Command.DISABLE_EXCEPTION_TRACE:
                return DisableExceptionTraceCommand.readFromStream(stream);
            case Command.ENABLE_SHARED_CLOSURE_TRACE:
                return EnableSharedClosureTraceCommand.readFromStream(stream);
            case Command.DISABLE_SHARED_CLOSURE_TRACE:
                DisableSharedClosureTraceCommand cmd = DisableSharedClosureTraceCommand.readFromStream(stream);
                return cmd;
            }
        } catch (ClassFilterParseException exc) {
            // A ClassFilterParseException from any reader is turned into an IOException, so
            // callers deal with a single exception type. initCause keeps the parse error as the
            // cause for diagnosis.
            IOException ioexc = new IOException("invalid command stream data");
            ioexc.initCause(exc);
            throw ioexc;
        }
        // Reached for type codes no case handles. For example, a type code of 51, or 2
        // (COMPOSITE_COMMAND) read at top level, ends here rather than returning a command.
        throw new IOException("invalid command stream data");
    }

    /**
     * Closing the wrapped DataInputStream also closes the stream it wraps, so nothing can be read
     * afterwards.
     */
    public void close() throws IOException {
        stream.close();
    }
}
