package com.sap.vmc.util;

/**
 * A parser that provides a usage message and prints out the error message and
 * usage message.
 */
public class VerboseCommandLineParser extends CommandLineParser {

  protected String usage;

  /**
   * Sets the usage information for this <code>VerboseCommandLineParser</code>. It is
   * printed out when the <code>parse</code> method is invoked with a <code>String</code> array that
   * includes an option with content "?" or "help" or when a parsing problems occurs.
   * @param text the usage text as a multi-line String
   */
  public void setUsageText(String text) {
    this.usage = text;
  }

  /**
   * Parses the command line.
   * @param args the arguments passed to the program as a <code>String</code> array
   * @return true, if the parsing was OK, false if a help option was found and the usage text
   * was printed out
   * @throws CommandLineParser.CommandLineException
   */
  public boolean parse(String[] args) throws CommandLineException {
    // check for arguments that match help request
    boolean helpFound = false;
    // Any argument of one or more leading dashes followed by "help" or "?" counts as a help
    // request, e.g. "-help", "--?". Bare "help" without a dash does not match.
    for (String arg : args) {
      if (arg.matches("--*help") || arg.matches("--*\\?")) {
        helpFound = true;
        break;
      }
    }
    if (helpFound) {
      // On a help request the remaining arguments are not parsed or stored. A null usage prints
      // "null".
      System.out.println(usage);
      return false;
    } else {
      this.args = args;
      try {
        parseChecked();
      } catch (CommandLineParser.CommandLineException e) {
        System.err.println(e.getMessage());
        if (usage != null) {
          System.err.println(usage);
        }
        throw e;
      }
      // Usage is also printed when the base parser reports a help option set. This branch still
      // returns true.
      if (isOptionSet("help") || isOptionSet("?")) {
        System.out.println(usage);
      }
      return true;
    }
  }
}
