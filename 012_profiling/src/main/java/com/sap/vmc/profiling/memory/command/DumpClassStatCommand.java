/*
 * Class statistic command with type code 37 that takes its age-range record layout and printing
 * from ClassStatCommand. Its reader turns a zero range count into the constructor without ranges
 * and otherwise passes on the ranges it read.
 */
package com.sap.vmc.profiling.memory.command;

import com.sap.vmc.profiling.memory.AgeRange;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class DumpClassStatCommand extends ClassStatCommand {

    public DumpClassStatCommand() {
        super();
    }


    /**
     * A null range is not treated as no ranges here; it fails the base constructor's element
     * check.
     */
    public DumpClassStatCommand(AgeRange ageRange) {
        this(new AgeRange[]{ ageRange });
    }


    public DumpClassStatCommand(AgeRange[] ageRanges) {
        super(ageRanges);
    }


    public int getType() {
        return 37;
    }


    public void print(PrintStream out) {
        // Prints its own heading first, then the base class prints the ranges or "no age ranges".
        out.println("Dump class statistic ");
        super.print(out);
    }

    public static DumpClassStatCommand readFromStream(DataInputStream in) throws IOException {
        AgeRange[] ageRanges = ClassStatCommand.readFromStreamHelper(in);
        // a command without age ranges was written
        if (ageRanges == null) {
            return new DumpClassStatCommand();
        }
        return new DumpClassStatCommand(ageRanges);
    }
}
