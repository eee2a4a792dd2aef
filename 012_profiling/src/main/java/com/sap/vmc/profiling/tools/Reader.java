/*
 * Command-line tool that opens one profiling file and prints its packets. main checks up to five
 * leading flags and builds a ProfilingReader in one of two ways. It either goes through
 * ProfilingStorage and takes the first session's first reader, or creates a new ProfilingSession
 * whose configuration carries the line-number setting. It then pulls packets with nextPacket until
 * that returns null. Errors while opening or reading are printed as stack traces and end the run.
 */
package com.sap.vmc.profiling.tools;

import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.SessionConfiguration;
import com.sap.vmc.profiling.store.ProfilingSession;
import com.sap.vmc.profiling.store.ProfilingStorage;
import com.sap.vmc.profiling.util.IndentationPrintStream;

import java.io.IOException;
import java.io.PrintStream;

public class Reader {
  public static void main(String[] args) {
    int offset = 0;
    boolean skipEvents = false;
    boolean ignoreLineNrs = false;
    boolean useStorage = false;
    boolean indent = false;

    if(args.length < 1) {
      System.out.println("Syntax: Reader [-silent-events] [-ignore-line-nrs] [-skip-events] [-use-storage] [-indent] <prof-file>");
      return;
    }
    boolean printEventPackets = true;
    // Flags are matched only in this fixed order, and each only once. For 'Reader -indent
    // -skip-events f.prof', only -indent matches, offset becomes 1, and '-skip-events' is then
    // opened as the file.
    if(args[offset].equals("-silent-events")) {
      printEventPackets = false;
      offset++;
    }
    if(args[offset].equals("-ignore-line-nrs")) {
      ignoreLineNrs = true;
      offset++;
    }
    if(args[offset].equals("-skip-events")) {
      skipEvents = true;
      offset++;
    }
    if(args[offset].equals("-use-storage")) {
      useStorage = true;
      offset++;
    }
    if(args[offset].equals("-indent")) {
      indent = true;
      offset++;
    }
    ProfilingReader reader = null;
    try {
      if(useStorage) {
        ProfilingStorage storage = ProfilingStorage.create(args[offset]);
        // A null storage ends the run without printing any message.
        if(storage == null) 
          return;
        // The line-number setting is applied to the storage's configuration before the session and
        // reader are taken from it.
        storage.getSessionConfiguration().setIgnoringLineNrs(ignoreLineNrs);
        ProfilingSession session = storage.getSessions()[0];
        reader = session.getReaders()[0];
      }else {
        SessionConfiguration config = new SessionConfiguration();
        config.setIgnoringLineNrs(ignoreLineNrs);
        com.sap.vmc.profiling.ProfilingSession session = new com.sap.vmc.profiling.ProfilingSession(config);
        reader = session.add(args[offset]);

      }
    }catch (IOException ex) {
      ex.printStackTrace();
      return;
    }
    try {
      if(skipEvents) {
        // With -skip-events, only the first packet is read and nothing is printed.
        reader.nextPacket(); // peek for first event
        return;
      }

      PrintStream ps = System.out;
      if(indent)
        ps = new IndentationPrintStream(ps, 2);
      ProfilingPacket packet = null;
      // All packets are read even with -silent-events; that flag only suppresses printing.
      while((packet = reader.nextPacket()) != null) {
        if(printEventPackets) {
          packet.print(ps);
          ps.println();
        }
      }
    }catch (IOException ex) {
      ex.printStackTrace();
    }
  }
}
