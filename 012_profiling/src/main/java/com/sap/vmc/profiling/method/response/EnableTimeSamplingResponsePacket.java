package com.sap.vmc.profiling.method.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

/**
 * This packate is a Response which is send to the frontend whenever
 * EnableTimeSamplingPacket has been processed.
 */
public class EnableTimeSamplingResponsePacket extends ResponsePacket
{
    public EnableTimeSamplingResponsePacket(ByteConverter bc)
    {
        super(bc);
        // The maximum stack trace size follows the common response header as a 32-bit value.
        this.maxStackSize = bc.readInt32();
    }

    public int getType()
    {
        return 0x3f9;
    }

    /**
     * @return Returns the maxStackSize.
     */
    public int getMaxStackSize()
    {
        return maxStackSize;
    }
    
    public void print(PrintStream o)
    {
        // The maximum stack size is not printed, only whether enabling succeeded.
        o.print("Enabled time sampling ");
        if (!isSuccess()) {
            o.print(": ERROR: ");
            o.print(getErrorMessage());
        }
    }

    /**
     * The max size of stack traces
     */
    private final int maxStackSize;

    private static final long serialVersionUID = 173841767439045639L;
}
