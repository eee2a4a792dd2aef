package com.sap.vmc.remserver.builtin;

import com.sap.vmc.RFCContainer.EmbeddedJava;
import com.sap.vmc.RFCContainer.JacHandler;
import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.krn.usrinfo.UsrInfo;
import com.sap.vmc.logging.Location;
import com.sun.tools.javac.Main;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * implementation for embedded java
 *
 */
public class RunEmbeddedJava extends JacHandler {
    // ==========================================
    // static data
    // ==========================================

    private static final Location LOC = Location.getLocation(RunEmbeddedJava.class);
        
    // ==========================================
    // private data
    // ==========================================

    private EmbeddedJava      embHandler = null;
    private Object            myjacobj = null;
    private static String     jtmp_dir = null;
    
    // ==========================================
    // constructor
    // ==========================================

    public RunEmbeddedJava() {
    }
    
    // ==========================================
    // rfm callback
    // ==========================================

    public void setJacTokenObj(Object  jacobj) { 
        super.setJacTokenObj(jacobj);
        myjacobj = jacobj;
    }
    
    public void handleJacRequest() {
        Exception  ex  =  null;
        // store old class loader
        ClassLoader origLoader = Thread.currentThread().getContextClassLoader();
        try {
            
            if(jtmp_dir == null) {
                jtmp_dir = (System.getProperties()).getProperty("java.io.tmpdir");
                if(jtmp_dir == null || jtmp_dir.length() <= 0) {
                    jtmp_dir = null;
                    throw new IllegalArgumentException("could not get jtmp directory path");
                }
            }
            
            // if a user name is provided, we get a directory where we can store our sources and classes
            // this is important, because otherwise we cannot be sure that a class was initially
            // compiled by the user who calls us here; if so, we have a problem with the security
            // aspect because we could execute code we are not allowed to
            String username = null;
            
            final UsrInfo ui = Usr.getMyUsrInfo(null);
            if(ui.name != null && ui.name.length() > 0)
                username = ui.name.trim();
            else
                throw new IllegalArgumentException("no user name provided");
                
            if (username == null || username.length() == 0)
                throw new IllegalArgumentException("user name is invalid");
                
            // import information
            String classname = this.getJavaInString(0);
            if (classname == null || classname.length() <= 0)
                throw new IllegalArgumentException("class name is null");
            if( classname.endsWith(".java") || 
                classname.startsWith("/") || 
                classname.startsWith("\\"))
                throw new IllegalArgumentException("class name invalid, should be something like com/sap/<...>.java");
            
                
            String action = this.getJavaInString(1);
            if(action == null || action.length() == 0)
                throw new IllegalArgumentException("action invalid, should be something like 'compile run'");
                            
            // retrieve source code of java class
            int jsrc_lines  =  (int)this.getJavaInInteger(2);
            
            // directory for the generated classes
            File gen_dir_file = new File( jtmp_dir + "/embj/" + username + 
                                          "/gen");
            
            // check if user wants to compile
            if(jsrc_lines > 0 && action.indexOf("compile") != -1) {
                
                // construct file name
                String filename = jtmp_dir + "/embj/" + username + 
                                  "/src/" + classname.replace(".", "/") + ".java"; 
                
                // open file        
                File srcfile = new File(filename);
                // create parent directories automatically
                srcfile.getParentFile().mkdirs();
                // create file writer
                FileWriter fw = new FileWriter(srcfile);
                
                // collect all lines and write them to file
                for(int jsrc_line = 0, line_index = 3 ; jsrc_line < jsrc_lines ; jsrc_line++, line_index++) {
                    String line = this.getJavaInString(line_index);
                    fw.write(line);
                    fw.write("\n");
                }
                fw.flush();
                fw.close();
                                
                // create sub directories if they do not exist
                gen_dir_file.mkdirs();
                
                // compile the generated class
                CharArrayWriter cout = new CharArrayWriter();
                PrintWriter     out = new PrintWriter(cout);
                String[] args = new String[] { "-g",
                                               "-d",
                                               gen_dir_file.getPath(),
                                               srcfile.getPath()};
                int javacrc = Main.compile(args, out);
                out.close();
                
                if(javacrc != 0)
                   throw new  IllegalArgumentException("Compilation failed:\n" + cout.toString());
            }
            
            // check if user wants to run the compiled java class
            if(action.indexOf("run") != -1) {
                // create new class loader in order to execute the java program
                URL[] newUl = new URL[1];
                newUl[0] = gen_dir_file.toURL();
                URLClassLoader loader = new URLClassLoader(newUl, Thread.currentThread().getContextClassLoader());
                
                // switch class loader of the current thread
                Thread.currentThread().setContextClassLoader(loader);
                
                // load and instantiate the new class -> this might cause an exception which we have to
                // catch here
                Class  clazz = null;
                try {
                    // load class
                    clazz = Class.forName(classname, true, loader);
                } catch (NoClassDefFoundError nocex) {
                    LOC.traceThrowableT(500, "running embedded Java failed", nocex);
                    throw new IllegalArgumentException("class " + classname + " could not be linked", nocex);
                }
                
                // check if the loaded class is a sub class of EmbeddedJava
                if( false == EmbeddedJava.class.isAssignableFrom(clazz) )
                   throw new IllegalArgumentException("not derived from EmbeddedJava");
                
                // create instance of class
                embHandler  = (EmbeddedJava)clazz.newInstance();                
                // look up the execute method of the class we just loaded
                final Method  method = clazz.getMethod("execute", (Class[])null);
                
                // set JAC where proper and execute method
                embHandler.setJacTokenObj(myjacobj);
                method.invoke(embHandler, (Object[])null);
            }            
        }
        catch(Exception e) {
            ex = e;
            LOC.traceThrowableT(500, "running embedded Java failed", e);            
        }
        if (embHandler  !=  null) {
            embHandler.setJacTokenObj(null);
            embHandler = null;
        }
        
        // reset class loader
        Thread.currentThread().setContextClassLoader(origLoader);
        
        if (ex  !=  null) {
            throw new RuntimeException("running embedded Java failed", ex);
        }
    }
}
