/*
 * Maps a session directory to the parts of its name, laid out as creation time, id, client and
 * user joined by '_'. One create composes such a name from the current time without touching the
 * disk; the other parses an existing directory's name and returns null on any mismatch. kill
 * deletes the whole tree, removeGeneratedFiles only top-level .gen.dat files.
 */
package com.sap.vmc.profiling.store;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SessionDirectory {

    /**
     * Fourteen digits, formatted and parsed in the default time zone.
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    
    public final File directory;

    public final int id;
    
    public final String[] creator;

    public final long creationTime;
    
    private SessionDirectory(File directory, int id, String[] creator, long creationTime) {
        this.directory = directory;
        this.id = id;
        this.creator = creator;
        this.creationTime = creationTime;
    }
    
    /**
     * Needs at least two creator entries, taken as client and user; e.g. id 7 and {"100","user"}
     * give "<time>_7_100_user".
     */
    public static SessionDirectory create(String storageDirectory, int id, String[] creator) {
        Date creationDate = new Date();
        String directoryName =
            TIME_FORMAT.format(creationDate) + '_' +
            Integer.toString(id) + '_' +
            creator[0] + '_' +
            creator[1];
        File directory = new File(new File(storageDirectory),directoryName);
        return new SessionDirectory(directory,id,creator,creationDate.getTime());
    }
    
    public static SessionDirectory create(File directory) {
        if (!directory.isDirectory()) return null;
        String name = directory.getName();
        int firstSeparator = name.indexOf('_');
        if (firstSeparator < 0) return null;
        // Only the first three '_' are located, so "<time>_7_100_a_b" parses to client "100" and
        // user "a_b".
        int secondSeparator = name.indexOf('_',firstSeparator+1);
        if (secondSeparator < 0) return null;
        int thirdSeparator = name.indexOf('_',secondSeparator+1);
        if (thirdSeparator < 0) return null;
        String creationTimeStr = name.substring(0,firstSeparator);
        long creationTime;
        try {
            creationTime = TIME_FORMAT.parse(creationTimeStr).getTime();
        }
        catch (ParseException exc) {
            return null;
        }
        String idStr =  name.substring(firstSeparator + 1,secondSeparator);
        int id;
        try {
            id = Integer.parseInt(idStr);
        }
        catch (NumberFormatException exc) {
            return null;
        }
        String client = name.substring(secondSeparator + 1,thirdSeparator);
        String user = name.substring(thirdSeparator + 1);
        return new SessionDirectory(directory,id,new String[] { client, user },creationTime);
    }

   public String getFormattedCreationTime() {
        return TIME_FORMAT.format(new Date(creationTime));
    }
   
   public void kill() {
       killDirectory(directory);
   }
   
   /**
    * Only direct children are checked; subdirectories are not searched.
    */
   public void removeGeneratedFiles() {
       File[] files = directory.listFiles();
       for (File file : files) {
           if (file.isFile() && file.getName().endsWith(".gen.dat")) {
               file.delete();
           }
       }
   }
   
   /**
    * Deletes children depth-first; failures on single files are ignored, and the result reflects
    * only the deletion of this directory itself.
    */
   private static boolean killDirectory(File directory) {
       File[] files = directory.listFiles();
       for (File file : files) {
           if (file.isDirectory()) killDirectory(file);
           else  file.delete();
       }
       return directory.delete();
   }
   
}
