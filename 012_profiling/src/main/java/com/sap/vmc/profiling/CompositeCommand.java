package com.sap.vmc.profiling;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * A composite command that combines several other commands.
 */
public final class CompositeCommand extends Command {
    // The recording commands that make up this composite command.
    public final Command[] commands;

    /**
     * A composite command contains a list of recording commands.
     * 
     * @param commands
     *            The recording commands
     */
    public CompositeCommand(Command[] commands) {
        // A null array or a null element is rejected here, so print, toString and writeToStream
        // can call every element without null checks. An empty array is allowed.
        if (commands == null) {
            throw new IllegalArgumentException("The parameter \"commands\" is null.");
        }

        // Check if all recording commands are not null.
        for (int i = 0; i < commands.length; i++) {
            if (commands[i] == null) {
                throw new IllegalArgumentException("One of the elements of the parameter \"commands\" is null.");
            }
        }

        // The array is kept as given, not copied, and the field is public, so changes made to it
        // later show up in this command.
        this.commands = commands;
    }

    public int getType() {
        return Command.COMPOSITE_COMMAND;
    }

    public void print(PrintStream stream) {
        stream.println("CompositeCommand");
        for (int i = 0; i < commands.length; i++) {
            stream.print("\t");
            stream.println(commands[i].toString());
        }
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer("CompositeCommand(");
        for (int i = 0; i < commands.length; i++) {
            if (i > 0) {
                buffer.append(",");
            }

            buffer.append(commands[i].toString());
        }
        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Layout: 3, 4, subcommands, 4, 4. The reader ends the list at the first subcommand type equal
     * to 4, so no subcommand may begin with 4.
     */
    public void writeToStream(DataOutputStream stream) throws IOException {
        // Write the start marker followed by a 4.
        writeUint16(stream, Command.START_COMPOSITE_COMMAND);
        writeUint16(stream, Command.END_COMPOSITE_COMMAND);

        // Write all subcommands.
        for (int i = 0; i < commands.length; i++) {
            commands[i].writeToStream(stream);
        }

        // Write the end marker followed by a 4.
        writeUint16(stream, Command.END_COMPOSITE_COMMAND);
        writeUint16(stream, Command.END_COMPOSITE_COMMAND);
    }

    /**
     * The type code 3 has already been read by CommandInputStream; this reads from the following 4
     * onward.
     */
    public static CompositeCommand readFromStream(CommandInputStream cis) throws IOException {
        // Read the value that follows the start marker.
        int four = readUint16(cis.stream);
        // Checked only when assertions are enabled; otherwise any value is skipped here.
        assert four == Command.END_COMPOSITE_COMMAND;

        // Read all recording commands.
        ArrayList<Command> commands = new ArrayList<Command>();
        for (;;) {
            // At end of stream this gives -1, which readCommand rejects with an IOException, so a
            // truncated composite does not loop forever.
            int type = readUint16(cis.stream);
            if (type == Command.END_COMPOSITE_COMMAND) {
                break;
            }
            commands.add(cis.readCommand(type));
        }

        // Read the value that follows the end marker.
        four = readUint16(cis.stream);
        // Like the first marker, this trailing 4 is checked only when assertions are on.
        assert four == Command.END_COMPOSITE_COMMAND;

        return new CompositeCommand(commands.toArray(new Command[commands.size()]));
    }

}
