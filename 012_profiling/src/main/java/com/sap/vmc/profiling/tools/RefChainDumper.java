/*
 * Command-line tool that prints reference chains from one dump in a profiling file. main parses
 * the flags with CommandLineParser and turns them into limits, filters and a dump index. It then
 * opens the file through a ProfilingSession and hands everything to printRefChains. That method
 * scans the packets: type 567 starts a dump and type 568 ends the selected one. Each type-569
 * chain event inside the selected dump that passes every filter is printed from its top entry
 * downward. When a chain is longer than the top and bottom limits allow, its middle is left out.
 */
package com.sap.vmc.profiling.tools;

import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.ProfilingSession;
import com.sap.vmc.profiling.memory.event.RefChainEventPacket;
import com.sap.vmc.profiling.memory.ref.RefChainEntry;
import com.sap.vmc.util.CommandLineParser;

import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class RefChainDumper {
  public static void main(String[] args) throws Exception {
    CommandLineParser.Option onlySharedClassLoadersOption = new CommandLineParser.OptionalSwitch("l", "only-shared-class-loaders");
    CommandLineParser.Option onlySharedClosureRootsOption = new CommandLineParser.OptionalSwitch("r", "only-shared-closure-roots");
    CommandLineParser.Option onlyObjsInSharedClosuresOption = new CommandLineParser.OptionalSwitch("s", "only-objs-in-shared-closures");
    CommandLineParser.Option onlyClassesOption = new CommandLineParser.OptionalSwitch("c", "only-classes");
    CommandLineParser.Option filterOption = new CommandLineParser.OptionalOption("f", "filter");
    CommandLineParser.Option filterRegexpOption = new CommandLineParser.OptionalOption("F", "filter-regexp");
    CommandLineParser.Option maxTopOption = new CommandLineParser.OptionalOption("t", "max-top");
    CommandLineParser.Option maxBottomOption = new CommandLineParser.OptionalOption("b", "max-bottom");
    CommandLineParser.Option dumpNrOption = new CommandLineParser.OptionalOption("d", "dump");
    CommandLineParser.Option[] options = new CommandLineParser.Option[] {
      onlySharedClassLoadersOption, onlySharedClosureRootsOption, onlyObjsInSharedClosuresOption, onlyClassesOption,
      maxTopOption, maxBottomOption, dumpNrOption,
      filterOption, filterRegexpOption
    };
    

    CommandLineParser parser = null;
    try {
      // Each parse failure prints a stack trace and calls printHelp, which exits, so parser is
      // never null after this block.
      parser = new CommandLineParser(args, options, false);
    }catch (CommandLineParser.UnknownOptionException e) {
      e.printStackTrace();
      printHelp(1);
    }catch (CommandLineParser.MissingOptionException e) {
      e.printStackTrace();
      printHelp(1);
    }catch (CommandLineParser.MissingOptionValueException e) {
      e.printStackTrace();
      printHelp(1);
    }catch (CommandLineParser.IllegalOptionFormatException e) {
      e.printStackTrace();
      printHelp(1);
    }
    String[] remArgs = parser.getRemainingArguments();
    // Exactly one non-flag argument, the profiling file, is required; otherwise printHelp exits
    // with code 1.
    if(remArgs.length != 1) {
      printHelp(1);
    }

    // Defaults: dump 0, no filters, and no top or bottom limit, since Integer.MAX_VALUE is at
    // least any int entry count.
    int dumpNr = 0;
    int maxTop = Integer.MAX_VALUE;
    int maxBottom = Integer.MAX_VALUE;
    boolean onlySharedClassLoaders = false;
    boolean onlyClasses = false;
    boolean onlySharedClosureRoots = false;
    boolean onlyObjectInSharedClosures = false;
    String filter = null;
    Pattern regexp = null;

    if(parser.isOptionSet(onlySharedClassLoadersOption))
      onlySharedClassLoaders = true;
    if(parser.isOptionSet(onlyClassesOption))
      onlyClasses = true;
    if(parser.isOptionSet(onlySharedClosureRootsOption))
      onlySharedClosureRoots = true;
    if(parser.isOptionSet(onlyObjsInSharedClosuresOption))
      onlyObjectInSharedClosures = true;
    // A non-numeric limit throws NumberFormatException out of main.
    if(parser.isOptionSet(maxTopOption))
      maxTop = Integer.parseInt(parser.getValue(maxTopOption));
    if(parser.isOptionSet(maxBottomOption))
      maxBottom = Integer.parseInt(parser.getValue(maxBottomOption));
    if(parser.isOptionSet(dumpNrOption))
      dumpNr = Integer.parseInt(parser.getValue(dumpNrOption));
    if(parser.isOptionSet(filterOption))
      filter = parser.getValue(filterOption);
    if(parser.isOptionSet(filterRegexpOption))
      regexp = Pattern.compile(parser.getValue(filterRegexpOption));

    ProfilingSession session = new ProfilingSession();
    ProfilingReader reader = session.add(remArgs[0]);

    printRefChains(maxTop, maxBottom, dumpNr, onlySharedClassLoaders, onlyClasses, onlySharedClosureRoots, onlyObjectInSharedClosures, filter, regexp, System.out, reader);
  }

  private static void printHelp(int exitCode) {
    System.out.println("Syntax: RefChainDumper <flags> <prof-file>");
    System.out.println();
    System.out.println("The following optional flags are supported:");
    System.out.println("-l --only-shared-class-loaders");
    System.out.println("-c --only-classes");
    System.out.println("-r --only-shared-closure-roots");
    System.out.println("-s --only-objs-in-shared-closures");
    System.out.println("-t --max-top <nr-of-objects>");
    System.out.println("-b --max-bottom <nr-of-objects>");
    System.out.println("-d --dump <dump-nr starting from 0>");
    System.out.println("-f --filter <text>");
    System.out.println("-F --filter-regexp <regexp>");
    System.exit(exitCode);
  }

  /**
   * Reads packets from reader until the selected dump ends. The limits and filters come from main
   * unchanged, and the chain lines go to stream.
   */
  private static void printRefChains(
    int maxTop, 
    int maxBottom, 
    int dumpNr, 
    boolean onlySharedClassLoaders, 
    boolean onlyClasses, 
    boolean onlySharedClosureRoots,
    boolean onlyObjectInSharedClosures, 
    String filter,
    Pattern regexp,
    PrintStream stream,
    ProfilingReader reader) throws IOException 
  {
    // Skip to the start of the first dump
    ProfilingPacket packet = null;
    do {
      packet = reader.nextPacket();
      // A file with no dump-start packet ends here without any output.
      if(packet == null) {
        return;
      }
    }while(packet.getType() != 567);
    // The loop above consumed the first dump-start packet, so that dump counts as 0. Each later
    // 567 adds one, so dumpNr 2 selects the third dump.
    int actDump = 0;
    while(true) {
      packet = reader.nextPacket();
      if(packet == null) {
        // Reached when the file ends before the selected dump's 568 packet is seen, including when
        // dumpNr is past the last dump.
        System.err.println("There is no ref trace with index " + dumpNr);
        return;
      }
      if(packet.getType() == 567)
        actDump++;
      // Only the end marker of the selected dump stops the scan; end markers of earlier dumps are
      // passed over.
      if(packet.getType() == 568 && 
        actDump == dumpNr) 
      {
        break;
      }
      if(actDump == dumpNr && packet.getType() == 569) {
        // The cast relies on every type-569 packet being a RefChainEventPacket; the chain is
        // walked from getTopEntry through prev().
        RefChainEventPacket chainEvent = (RefChainEventPacket)packet;
        RefChainEntry entry = chainEvent.getTopEntry();
        int nrOfEntries = chainEvent.getNrOfEntries();
        // A chain is dropped if its top entry's object fails any enabled switch. When several
        // switches are set, all of them must hold.
        if((onlySharedClassLoaders && entry.asObject().asClassLoader() == null) ||
           (onlyClasses && entry.asObject().asClass() == null) ||
           (onlySharedClosureRoots && !entry.asObject().isSharedClosureRoot()) ||
           (onlyObjectInSharedClosures && entry.asObject().getSharedClosureVersion() == null))
        {
          continue;
        }

        if(filter != null) {
          // This is a substring test on the top object's full class name; for example, filter
          // 'Map' keeps java.util.HashMap.
          String name = entry.asObject().getClassObject().getFullName();
          if(name.indexOf(filter) < 0)
            continue;
        }

        if(regexp != null) {
          String name = entry.asObject().getClassObject().getFullName();
          // find() accepts a match anywhere in the name, not only a match of the whole name. When
          // both filters are set, both must pass.
          if(!regexp.matcher(name).find())
            continue;
        }

        stream.println();
        int nrInTop = Math.min(nrOfEntries, maxTop);
        DecimalFormat format = new DecimalFormat("00000");
        for(int i = 0; i < nrInTop; i++) {
          stream.print(format.format(i + 1) + ": ");
          // Entries without an object get two extra spaces, so they are indented relative to the
          // entries that have one.
          if(entry.asObject() == null)
            stream.print("  ");
          entry.print(stream);
          entry = entry.prev();
        }
        // The whole chain has already been printed, so the loop moves on to the next packet.
        if(nrInTop == nrOfEntries)
          continue;
        int nrLeft = nrOfEntries - nrInTop;
        int offset;
        if(nrLeft > maxBottom) {
          System.out.println("           .... skipping " + (nrLeft - maxBottom) + " lines");
          // Skip nrLeft - maxBottom entries
          int toSkip = nrLeft-maxBottom;
          if(entry.asObject() == null) {
            entry = entry.prev();
            toSkip--;
          }
          while(toSkip >= 2) {
            entry = entry.prevObject();
            toSkip -= 2;
          }
          while(toSkip > 0) {
            entry = entry.prev();
            toSkip--;
          }
          // Continuing the example of 100 entries with maxTop 10 and maxBottom 20: nrLeft is 90,
          // so 70 entries are skipped. offset is 10+90-20 = 80, and the bottom lines are numbered
          // 00081 to 00100.
          offset = nrInTop + nrLeft - maxBottom;
          nrLeft = maxBottom;
        }else {
          offset = nrInTop;
        }
        // Prints the remaining nrLeft entries, numbering them on from offset, so the gap in the
        // numbers equals the count of skipped entries.
        for(int i = 0; i < nrLeft; i++) {
          stream.print(format.format(i + offset + 1) + ": ");
          if(entry.asObject() == null)
            stream.print("  ");
          entry.print(stream);
          entry = entry.prev();
        }
      }
    }
  }
}
