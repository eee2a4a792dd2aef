package com.sap.vmc.profiling.store;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.profiling.Command;
import com.sap.vmc.profiling.CommandInputStream;
import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.SessionConfiguration;
import com.sap.vmc.profiling.SessionInfo;
import com.sap.vmc.profiling.exception.IllegalDataFormatException;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This object is used to access a profiling session directory.
 * 
 */
public class ProfilingSession {

    private static final String OUTPUT_FILE_PREFIX = "vm_";
    private static final String OUTPUT_FILE_EXTENSION = ".dat";
    
    private static final String DESCRIPTION_FILE_NAME = "description.txt";
    private static final String COMMANDS_FILE_NAME = "commands.dat";

    private final SessionDirectory sessionDirectory;
    private final SessionConfiguration configuration;
    private EventFilter eventFilter;

    /**
     * Built lazily by getSession() and dropped by reset(); the next call to getSession() reads the
     * output files again.
     */
    private com.sap.vmc.profiling.ProfilingSession session;

    /**
     * Constructor.
     * 
     * @param directory the directory representing the profiling session.
     */
    public ProfilingSession(String directory) {
        this(directory, new SessionConfiguration());
    }

    /**
     * Constructor.
     * 
     * @param directory     the directory representing the profiling session.
     * @param configuration the current session configuration.
     */
    public ProfilingSession(String directory, SessionConfiguration configuration) {
        this(new File(directory), configuration);
    }

    /**
     * Constructor.
     * 
     * @param directory the directory representing the profiling session.
     */
    public ProfilingSession(File directory) {
        this(directory, new SessionConfiguration());
    }

    /**
     * Constructor.
     * 
     * @param directory     the directory representing the profiling session.
     * @param configuration the current session configuration.
     */
    public ProfilingSession(File directory, SessionConfiguration configuration) {
        // Only directories whose names follow the time_id_client_user pattern are accepted.
        SessionDirectory sessionDirectory = SessionDirectory.create(directory);
        if (sessionDirectory == null) {
            throw new IllegalArgumentException("not a valid profiling session directory");
        }
        this.sessionDirectory = sessionDirectory;
        this.configuration = configuration;
    }

    /**
     * Constructor.
     * 
     * @param directory     the directory representing the profiling session.
     * @param configuration the current session configuration.
     */
    ProfilingSession(SessionDirectory directory, SessionConfiguration configuration) {
        this.sessionDirectory = directory;
        this.configuration = configuration;
    }

    /**
     * @return the session storage directory.
     */
    public File getDirectory() {
        // All generated and persisted files of this session are kept in this directory.
        return sessionDirectory.directory;
    }

    /**
     * @return the session creator.
     */
    public String[] getCreator() {
        return sessionDirectory.creator;
    }

    /**
     * @return the session creation time.
     */
    public long getCreationTime() {
        return sessionDirectory.creationTime;
    }

    /**
     * @return the session creation time as string.
     */
    public String getFormattedCreationTime() {
        return sessionDirectory.getFormattedCreationTime();
    }

    /**
     * @return the current session description object.
     */
    public SessionInfo getSessionInfo() throws IOException {
        // The first call opens every VM output file of the session.
        return getSession().getSessionInfo();
    }

    /**
     * @return the current session VM readers.
     */
    public ProfilingReader[] getReaders() throws IOException {
        return getSession().getReaders();
    }
        
    /**
     * @return the command input stream for current session.
     */
    public CommandInputStream getCommandInputStream() throws IOException {
        File commandFile = new File(sessionDirectory.directory, COMMANDS_FILE_NAME);
        // The caller owns the returned stream and has to close it.
        return new CommandInputStream(new DataInputStream(new FileInputStream(commandFile)));
    }

    /**
     * @return the commands available in current session.
     */
    public Command[] getCommands() {
        try (CommandInputStream cis = getCommandInputStream()) {
            ArrayList<Command> commands = new ArrayList<Command>();
            Command c;
            while ((c = cis.readCommand()) != null) commands.add(c);
            return commands.toArray(new Command[commands.size()]);
        }
        catch (IOException exc) {
            Tracer tracer = TracerFactory.getTracer(ProfilingSession.class);
            tracer.error("Failed to read commands of profiling session", exc);
            return null;
        }
    }

    /**
     * @return the current event filter.
     */
    public EventFilter getEventFilter() {
        return eventFilter;
    }

    /**
     * Sets the current event filter.
     * 
     * @param ef event filter.
     */
    public void setEventFilter(EventFilter ef) throws IOException {
        eventFilter = ef;
        // The filter is applied to the readers that exist now; after reset() getSession() gives it
        // to the new readers.
        ProfilingReader[] readers = getReaders();
        for (ProfilingReader reader : readers) {
            reader.setEventFilter(ef);
        }        
    }
    
    /**
     * Resets the session. After that the session will be reread next time the session profiling data is requested.
     */
    public void reset() {
        session = null;
    }

    /**
     * Synchronized so that concurrent callers share one lazily built session; reset() is not
     * synchronized.
     */
    private synchronized com.sap.vmc.profiling.ProfilingSession getSession() throws IOException {
        if (session == null) {
            session = new com.sap.vmc.profiling.ProfilingSession(configuration);
            File[] files = sessionDirectory.directory.listFiles();
            for (File file : files) {
                String name = file.getName();
                if (name.startsWith(OUTPUT_FILE_PREFIX)
                    && name.endsWith(OUTPUT_FILE_EXTENSION)
                    && file.length() > 0) {

                    try {
                        session.add(file.getPath()).setEventFilter(eventFilter);
                    }
                    catch (IllegalDataFormatException e) {
                        // ignore
                    }
                }
            }
        }
        return session;
    }

    /**
     * Returns { name, filter, duration }: name defaults to "<unknown>", filter to "" and duration
     * to 0 when the line is missing. For example, "duration = 30" gives 30. A non-numeric duration
     * throws NumberFormatException.
     */
    public Object[] readDescriptionFile() throws IOException {
        File file = new File(sessionDirectory.directory, DESCRIPTION_FILE_NAME);
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String name = "<unknown>";
        String filter = "";
        int duration = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("name = ")) name = line.substring(7);
            else if (line.startsWith("filter = ")) filter = line.substring(9);
            else if (line.startsWith("duration = ")) duration = Integer.parseInt(line.substring(11));
        }
        reader.close();
        return new Object[] { name, filter, duration };
    }
}
