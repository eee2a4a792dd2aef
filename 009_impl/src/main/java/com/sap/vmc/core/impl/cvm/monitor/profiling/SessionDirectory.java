/*
 * Describes a profiling session directory whose name joins creation time, numeric id, client and
 * user with underscores. One factory builds such a name under a storage directory for a new
 * session without creating it on disk. The other factory parses an existing directory's name back
 * into the same fields and returns null when the name does not fit the pattern. Both use
 * TIME_FORMAT, so the creation time survives a round trip only to the second.
 */
package com.sap.vmc.core.impl.cvm.monitor.profiling;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class SessionDirectory {
    private static final SimpleDateFormat TIME_FORMAT =
        new SimpleDateFormat("yyyyMMddHHmmss");

    public final File directory;
    public final int id;
    public final String[] creator;
    public final long creationTime;

    private SessionDirectory(
        final File directory, final int id, final String[] creator,
        final long creationTime) {
        this.directory = directory;
        this.id = id;
        this.creator = creator;
        this.creationTime = creationTime;
    }

    public static SessionDirectory create(final String storageDirectory,
            final int id, final String[] creator) {
        final Date creationDate = new Date();
        // creator must hold at least two entries: element 0 becomes the client part and element 1
        // the user part, in the order the parsing factory reads them back.
        final String directoryName = TIME_FORMAT.format(creationDate)+"_"+
            Integer.toString(id)+"_"+creator[0]+"_"+creator[1];
        final File directory = new File(
            new File(storageDirectory), directoryName);
        return new SessionDirectory(
            directory, id, creator, creationDate.getTime());
    }

    public static SessionDirectory create(final File directory) {
        if (!directory.isDirectory())
            return null;
        // get id, client, and user
        final String name = directory.getName();
        int firstUnderscore = name.indexOf('_');
        if (firstUnderscore < 0)
            return null;
        int secondUnderscore = name.indexOf('_', firstUnderscore+1);
        if (secondUnderscore < 0)
            return null;
        // Only three underscores are located, so a user part such as x_y keeps its underscores,
        // while the time, id and client fields cannot contain any.
        int thirdUnderscore = name.indexOf('_', secondUnderscore+1);
        if (thirdUnderscore < 0)
            return null;
        // parse creation time
        final String creationTimeStr = name.substring(0, firstUnderscore);
        long creationTime;
        try {
            // A time field that does not match the pattern raises ParseException, which rejects
            // the whole name.
            creationTime = TIME_FORMAT.parse(creationTimeStr).getTime();
        } catch(final ParseException exc) {
            return null;
        }
        // parse id
        final String idStr = name.substring(firstUnderscore+1, secondUnderscore);
        int id;
        try {
            id = Integer.parseInt(idStr);
        } catch(final NumberFormatException exc) {
            return null;
        }
        // create session directory
        final String client = name.substring(secondUnderscore+1, thirdUnderscore);
        final String user = name.substring(thirdUnderscore+1);
        return new SessionDirectory(
            directory, id, new String[]{client, user}, creationTime);
    }

    public String getFormattedCreationTime() {
        return TIME_FORMAT.format(new Date(creationTime));
    }
}
