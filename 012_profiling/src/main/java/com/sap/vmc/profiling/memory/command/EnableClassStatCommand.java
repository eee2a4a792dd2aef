/*
 * Class statistic command with type code 5 that starts collection for the age ranges it carries,
 * or with no ranges at all. Its layout, printing and parsing come from ClassStatCommand, and a
 * zero range count read back picks the constructor without ranges.
 */
package com.sap.vmc.profiling.memory.command;

import com.sap.vmc.profiling.memory.AgeRange;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class EnableClassStatCommand extends ClassStatCommand {

    public EnableClassStatCommand() {
        super();
    }


    /**
     * A null range is not treated as no ranges; it fails the base constructor's element check.
     */
    public EnableClassStatCommand(AgeRange ageRange) {
        this(new AgeRange[]{ ageRange });
    }


    public EnableClassStatCommand(AgeRange[] ageRanges) {
        super(ageRanges);
    }


    public int getType() {
        return 5;
    }

    public void print(PrintStream out) {
        out.println("Enable class statistic ");
        super.print(out);
    }


    public static EnableClassStatCommand readFromStream(DataInputStream in) throws IOException {
        // The helper returns null for a zero count, so a command written with an empty array also
        // comes back without ranges.
        AgeRange[] ageRanges = ClassStatCommand.readFromStreamHelper(in);
        // a command without age ranges was written
        if (ageRanges == null) {
            return new EnableClassStatCommand();
        }
        return new EnableClassStatCommand(ageRanges);
    }

}
