/*
 * Reads a text file line by line and returns, in file order, the lines that belong to sections
 * selected for the given platform name. A line starting with "[" opens a new section and decides
 * whether the following lines are collected. Lines starting with "#" are dropped, and header lines
 * themselves are never returned.
 */
package com.sap.vmc.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * single static method parse to parse file with platform-dependent sections
 * delimited by [ALL_UNIX], [ALL_WINDOWS], [ALL], [x] with x is SAP Platform
 * name.
 * 
 */
public class PlatformDependendParser {

    public static List<String> parse(File file, String platform, boolean verbose) throws IOException {
        String line;
        // Starts false, so lines before the first header are never collected.
        boolean in_my_section = false;
        List<String> result = new ArrayList<String>();

        FileReader rd = new FileReader(file);
        BufferedReader brd = new BufferedReader(rd);
        line = brd.readLine();
        while (line != null) {
            if (line.startsWith("#")) {
                // comment line: skip
            } else if (line.startsWith("[")) {
                // Reset first, so a header that matches nothing stops collection until the next
                // matching header.
                in_my_section = false;
                if (line.startsWith("[ALL]")) {
                    in_my_section = true;
                } else if (line.startsWith("[ALL_UNIX]")) {
                    final String unixplatforms = "as400_pase_64 hp_64 linuxintel linuxx86_64 os390_ebcdic hpia64 linuxppc64 os390 sun_64 linuxia64 linuxs390x rs6000_64 sunx86_64";
                    // A substring test on the space-separated list, not an exact name match.
                    if (unixplatforms.contains(platform)) {
                        in_my_section = true;
                    }
                } else if (line.startsWith("[ALL_WINDOWS]")) {
                    final String windowsplatforms = "NTintel NTAMD64 NTia64";
                    if (windowsplatforms.contains(platform)) {
                        in_my_section = true;
                    }
                } else if (line.equals("[" + platform + "]")) {
                    in_my_section = true;
                }
                if (in_my_section && verbose) {
                    System.out.println("evaluating section " + line + "...");
                }
            } else {
                if (in_my_section) {
                    result.add(line);
                }
            }
            line = brd.readLine();
        }
        return result;
    }

}
