package com.sap.vmc.core.supportlet;

import com.sap.vmc.core.monitor.vm.VmInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Container for supportlets. It is a container for supportlet jar files and can
 * invoke the supportlets.<br>
 * It is based on a directory which have these supportlet JAR files inside. It searchs for
 * these JAR files and can execute them.
 * 
 *
 */
public class SupportletContainer {
  private static File output_dir;
  private static String lastOutputId;
  private File directory;
  private ClassLoader parentLoader;
  
  static {
    // Falls back to the working directory when the temp directory property is missing, empty or
    // not a directory, so output files always have a base directory.
    String out_dir = System.getProperty("java.io.tmpdir");
    if ( out_dir == null || out_dir.equals("") ) out_dir = "./";
    output_dir = new File(out_dir);
    
    if ( !output_dir.isDirectory() ) output_dir = new File("./");    
  }

  /**
   * Creates the supportlet container based on a directory which contains
   * supportlet jar files. The given class loader is used as parent of the
   * class loader for the classes within the jar files.
   * 
   * @param dirName The directory which contains the supportlet jar files.
   * @param parentLoader Parent class loader; it must load the same supportlet interface.
   * @throws IllegalArgumentException If the directory is not a really directory
   * or the class loader cannot load the supportlet interface.
   */
  public SupportletContainer(String dirName, ClassLoader parentLoader) throws IllegalArgumentException {
    directory = new File(dirName);
    if ( !directory.isDirectory() ) 
      throw new IllegalArgumentException(dirName+": not a directory");
    
    this.parentLoader = parentLoader;
    
    try {
    	// Loads the interface through the given loader and compares class identity; if the loader
    	// returned its own copy, casts of supportlet instances to Supportlet would fail at run
    	// time.
    	Class clazz = Class.forName(Supportlet.class.getName(), true, parentLoader);
        if ( clazz != Supportlet.class )
        	throw new IllegalArgumentException("class loader loads different supportlet interface");
    }
    catch ( ClassNotFoundException e ) {
    	IllegalArgumentException e2 = 
    		new IllegalArgumentException("class loader cannot load supportlet interface");
    	e2.initCause(e);
    	throw e2;
    }
  }
  
  /**
   * Returns the names of the supportlets. This are the names of the
   * jar files within the directory without the ".jar" extend.
   * 
   * @return Names of the supportlets.
   * @throws SupportletException
   */
  public String[] getSupportletNames() throws SupportletException {
	// Only readable regular files ending in ".jar" in any letter case count; the name is then cut
	// by four characters, so "Foo.JAR" yields "Foo".
	FilenameFilter filter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			File file = new File(dir, name);
		    return   file.isFile() &&
		             name.toLowerCase().endsWith(".jar") &&
		             file.canRead()
		             ;
		}
	};
    File[] files = directory.listFiles(filter);
    // listFiles returns null on an I/O error or when the directory vanished, which differs from an
    // empty directory giving an empty array.
    if ( files == null )
      throw new SupportletException("cannot get supportlet names from directory "+directory);
    
    String[] names = new String[files.length];
    for ( int i=0; i<names.length; i++ ) {
      String name = files[i].getName();
      names[i] = name.substring(0,name.length()-".jar".length());
    }
    
    return names;
  }
  
  /**
   * Extracts the usage text for a supportlet. Usage text is located in the
   * jar file under the name <supportlet-name>.txt.
   * 
   * @param supportletName Name of the supportlet
   * @return The usage text of the supportlet.
   * @throws SupportletException
   */
  public String getSupportletUsage(String supportletName)
    throws SupportletException {
    
    try {
      JarFile jarFile = new JarFile(getJarFile(supportletName));
      try {
      
      BufferedReader reader = null;

      JarEntry entry = jarFile.getJarEntry(supportletName+".txt");
      // A jar without "<name>.txt" yields an empty usage text rather than an error.
      if ( entry == null ) return "";
      
      reader = new BufferedReader(new InputStreamReader(jarFile.getInputStream(entry)) );

      StringBuffer buf = new StringBuffer(1024);
      // Line terminators are normalised to "\n", and a final newline is added even if the entry
      // lacked one.
      for ( String line = reader.readLine(); line != null; line = reader.readLine() ) {
        buf.append(line).append("\n");
      }
      
      return buf.toString();
      }
      finally {
        jarFile.close();
      }
    }
    catch ( IOException e ) {
      throw new SupportletException(e);
    }
  }

  /**
   * Executes a supportlet.
   * 
   * @param supportletName The name of the supportlet to be executed.
   * @param params Supportlet parameters.
   * @return The supportlet result. 
   * @throws SupportletException
   */
  public String executeSupportletRequest (String supportletName, String[] params) 
    throws SupportletException {
    // The default output id depends on the VM index, so repeated runs in the same VM overwrite the
    // same file.
    String output_id = "output_vm_" + VmInfo.getStateInfo().getVmIndex();
    return executeSupportletRequest(supportletName, params, output_id);
  }
  
  /**
   * Executes a supportlet.
   * 
   * @param supportletName The name of the supportlet to be executed.
   * @param params Supportlet parameters.
   * @param outputId Id under which the supportlet output is stored.
   * @return The supportlet result. 
   * @throws SupportletException
   */
  public String executeSupportletRequest 
    (String supportletName, String[] params, String outputId) throws SupportletException {
    try {
      // Set before anything can fail, so the last id is recorded even for a failed run.
      lastOutputId = outputId;
      
      File file = getJarFile(supportletName);
      // A fresh loader per call means each run loads the supportlet classes anew from the jar.
      URLClassLoader loader = 
        new URLClassLoader(new URL[]{file.toURL()}, parentLoader);
      try {
      
      // The implementing class must be named after the jar and live in package "supportlet", e.g.
      // "foo.jar" needs class supportlet.foo.
      String className = "supportlet." + supportletName;
      Class clazz = Class.forName(className, true, loader);
      if ( !Supportlet.class.isAssignableFrom(clazz) )
        throw new SupportletException("supportlet '"+className+"' does not implement '"
                                      +Supportlet.class+"'");
      
      Supportlet supportlet = (Supportlet) clazz.newInstance();
      // Opened without append, so an earlier output under the same id is replaced.
      FileOutputStream out_stream = new FileOutputStream(resolveInside(output_dir, outputId), false);
      PrintWriter writer = new PrintWriter(out_stream, true);
      
      PrintStream sys_out = System.out;
      PrintStream sys_err = System.err; 
      
      try {
    	 // System.out and System.err are process-wide; while the supportlet runs, output from
    	 // every thread goes to this file.
    	 System.setErr(new PrintStream(out_stream));
    	 System.setOut(new PrintStream(out_stream));
    	 
         supportlet.service(params, writer);
      }
      catch ( SupportletException e ) {
        // A SupportletException from the supportlet is written into its output rather than thrown;
        // other throwables reach the outer handler and are wrapped.
        e.printStackTrace(writer);
      }
      finally {
    	// Restored in finally so the redirection never outlives the call, even when service
    	// throws.
    	System.setErr(sys_err);
    	System.setOut(sys_out);
    	writer.close();
      }
      
      writer.flush();
      // The result is read back from the file, so it includes redirected console output as well as
      // writer output.
      return restoreSupportletOutput(outputId);
      }
      finally {
        loader.close();
      }
    }
    catch ( SupportletException e ) {
      throw e;
    }
    catch ( Throwable t ) {
      throw new SupportletException(t);
    }
  }
  
  private File getJarFile(String supportletName) throws SupportletException {
    try {
      File jarFile = resolveInside(directory, supportletName + ".jar");
      String fullJarFileName = jarFile.getCanonicalPath();
      
      if ( !jarFile.exists() || !jarFile.isFile() )
        throw new SupportletException("supportlet not found: "+fullJarFileName);
        
      return jarFile;
    } 
    catch ( IOException e ) {
      throw new SupportletException(e);
    }
  }
  
  /**
   * Canonical paths resolve ".." and links; the appended separator stops "/base" from matching a
   * sibling such as "/base2".
   */
  private static File resolveInside(File base, String name) throws IOException, SupportletException {
    File file = new File(base, name);
    String basePath = base.getCanonicalPath();
    if ( !basePath.endsWith(File.separator) ) basePath += File.separator;
    if ( !file.getCanonicalPath().startsWith(basePath) )
      throw new SupportletException("name leads outside of directory " + base + ": " + name);
    return file;
  }
  
  /**
   * Returns Id of last supportlet output.
   * @return Id of last supportlet output.
   */
  public static String getLastSupportletOutputId() {
	  return lastOutputId;
  }
  
  /**
   * Restore supportlet output for given identifier. Each supportlet output
   * is stored under an Id within a temporary file and will not be automatically deleted.
   * Deletion is up to the requester of the supportlet run. To run a supportlet a sub system
   * shall pass an Id to the supportlet container. 
   * This Id shall be used to restore the supportlet output.
   *  
   * @param id The Id.
   * @return The supportlet output.
   * @throws SupportletException If there is no supportlet output for the Id.
   */
  public static String restoreSupportletOutput(String id) throws SupportletException {
	  StringWriter buffer = new StringWriter(1024);
	  PrintWriter writer = new PrintWriter(buffer);
	  String line;
	  BufferedReader reader = null;
	  try {
		  File check_file = resolveInside(output_dir, id);
		  // Only a missing file is reported as an exception; a read error instead appends an error
		  // line to whatever was read so far.
		  if ( !check_file.exists() )
			  throw new SupportletException("Illegal output ID! There is no output available for ID: " + id);
		  reader = new BufferedReader(new FileReader(check_file));
		  while ( (line = reader.readLine()) != null)
			  writer.println(line);
	  }
	  catch (IOException e) {
		  writer.println();
		  writer.println("ERROR: could not read ahead!");
	  }
	  finally {
		  if ( reader != null ) {
			  try { reader.close(); } catch (IOException e) { }
		  }
	  }
	  return buffer.toString();
  }
  
}
