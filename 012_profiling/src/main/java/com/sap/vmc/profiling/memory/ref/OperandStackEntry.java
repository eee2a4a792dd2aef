/*
 * Represents a reference-chain origin held in an operand stack slot of a thread. The constructor
 * decodes the slot number, the thread and the method from the byte stream when readChainEntry
 * meets tag 7. print and toStringBuilder render this as a sentence fragment, printing a
 * placeholder when the method is null.
 */
package com.sap.vmc.profiling.memory.ref;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.MethodObject;
import com.sap.vmc.profiling.ThreadInfo;

import java.io.PrintStream;

/**
 * Root entry for a reference stored on an operand stack.
 */
public class OperandStackEntry extends RootEntry
{
    private static final long serialVersionUID = 1427616292738455765L;
    
    private final int slotNr;
    
    private final ThreadInfo threadInfo;
    
    private final MethodObject method;

    /**
     * Fields are read in stream order: a 16-bit unsigned slot number (0 to 65535), then the
     * thread, then the method. Reordering these reads would misalign every later entry of the
     * chain.
     */
    OperandStackEntry(ByteConverter byteConverter)
    {
        this.slotNr = byteConverter.readUint16();
        this.threadInfo = byteConverter.readThreadInfo();
        this.method = byteConverter.readMethodObject();
    }

    /**
     * Returns root kind 5 from RootEntry's numbering, which differs from the stream tag 7 that
     * selected this class.
     */
    @Override
    public int getType()
    {
        return ROOT_TYPE_OPERAND_STACK;
    }
    
    /**
     * @return number of slot.
     */
    public int getSlotNr()
    {
        return slotNr;
    }
    
    public ThreadInfo getThreadInfo()
    {
        return threadInfo;
    }
    
    /**
     * @return the method whose operand stack holds the reference. May be null.
     */
    public MethodObject getMethod()
    {
        return method;
    }

    @Override
    public void print(PrintStream stream)
    {
        stream.print("stored on the operand stack of thread '");
        threadInfo.print(stream);
        stream.print( "', method '");
        // The method may be null, so a placeholder keeps the printed sentence complete.
        if (method == null)
        {
            stream.print("<unknown method>");
        }
        else
        {
            method.print(stream);
        }
        stream.println("'");
    }

    @Override
    public void toStringBuilder(StringBuilder sb)
    {
        sb.append("stored on the operand stack of ");
        threadInfo.toStringBuilder(sb);
        sb.append(", ");
        
        if (method == null)
        {
            sb.append("unknown method");
        }
        else
        {
            sb.append("method ");
            method.toStringBuilder(sb);
        }
    }
}
