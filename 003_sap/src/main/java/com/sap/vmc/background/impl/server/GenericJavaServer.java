/*
 * Handles an incoming ABAP function call by reading the CLAZZNAME, DOMAIN and NAME import
 * parameters, loading and instantiating the named class as a JobStep, and running it. When a
 * domain and name are supplied, the step's properties are first copied out of a shared closure.
 * Each failure stage is logged and rethrown as an AbapException with its own key, so the ABAP
 * caller can tell which stage failed. init and destroy only write debug messages.
 */
package com.sap.vmc.background.impl.server;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.background.JobStep;
import com.sap.vmc.background.exception.BackgroundException;
import com.sap.vmc.background.exception.ResourceAccessor;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;

import java.util.Properties;

/**
 * The generic Java server. This server receives calls from the ABAP system,
 * creates an instance of the requested job step and executes it.
 * <br><br>
 * If a sharing domain and a closure name are passed with the call, the
 * properties for the job step are copied from that copy-only shared closure.
 */
public class GenericJavaServer implements Handler {

    private static Location loc = Location.getLocation(GenericJavaServer.class);
    private static Category cat = Category.getCategory("/System/Server", "BackgroundProcessing");
    
    static {
        // The static initializer runs once at class load, so every later log call from this class
        // resolves its messages through the same resource bundle.
        cat.setResourceBundleName(ResourceAccessor.getResourceBundleName());
        loc.setResourceBundleName(ResourceAccessor.getResourceBundleName());
    }

    /**
     * Destroys this instance.
     */
    public void destroy() {
	loc.debugT("Handler destroyed");
    }

    /**
     * Handles the JCO call from SAP R/3
     *
     * @param	functionCall <code>Call</code> object, which defines the interface
     *		of the called ABAP function module.
     *
     */
    public void handleRequest(Call functionCall) throws AbapException {
        // The level check avoids building the argument array when path tracing is off.
        if (loc.bePath())
            loc.entering("handleRequest(Call)", Args.set(functionCall));
        JCoFunction function = functionCall.getCallDescription();
        JCoParameterList imports = function.getImportParameterList();
        String classname = imports.getString("CLAZZNAME");
        String domainStr = imports.getString("DOMAIN");
        String name = imports.getString("NAME");
        if (loc.beDebug())
            loc.debugT("handleRequest(Call)", "Get the following parameters: classname=<{0}> domain=<{1}> name=<{2}>", Args.set(classname, domainStr, name));
        // A null or empty class name skips all loading and ends in MISSING_CLASS_NAME below.
        if ((classname != null) && !classname.equals("")) {
            Properties props = null;
            try {
                // Passing false means the class is loaded through this class's loader without
                // running its static initializers, so the JobStep type check happens before any of
                // its code runs.
                Class clazz = Class.forName(classname, false, GenericJavaServer.class.getClassLoader());
                // The AbapException thrown here is not one of the caught types, so it reaches the
                // caller unchanged.
                if (!JobStep.class.isAssignableFrom(clazz)) {
                    loc.warningT("handleRequest(Call)", "Job step {0} is not of type {1}.", Args.set(classname, JobStep.class.getName()));
                    throw new AbapException("WRONG_JOB_STEP_TYPE", "Job step <" + classname + "> is not of type <" + JobStep.class.getName() + ">.");
                }
                // Needs an accessible no-argument constructor; otherwise the
                // IllegalAccessException or InstantiationException handlers below convert the
                // failure.
                JobStep step = (JobStep)clazz.newInstance();
                // A single blank marks an absent value, and both values must be non-blank to read
                // a closure. For example, DOMAIN="X" with NAME=" " skips the lookup, so execute
                // receives null.
                if (!domainStr.equals(" ") && !name.equals(" ")) {
                    SharingDomain domain = SharingDomain.getSharingDomainByFullName(domainStr);
                    CopyOnlySharedClosure closure = domain.getCopyOnlySharedClosure(name);
                    // The closure's content is cast to Properties, so a closure holding another
                    // type fails with a ClassCastException that none of the handlers below catch.
                    props = (Properties)closure.copy();
                }
                step.execute(props);
            }
            catch(ClassNotFoundException ex) {
                loc.warningT("handleRequest(Call)", "Class <{0}> cannot be found", Args.set(classname));
                throw new AbapException("CLASS_NOT_FOUND", "Class <" + classname + "> cannot be found");
            }
            catch(IllegalAccessException ex) {
                loc.warningT("handleRequest(Call)", "Class <{0}> cannot be accessed", Args.set(classname));
                throw new AbapException("ILLEGAL_ACCESS", "Class <" + classname + "> cannot be accessed");
            }
            catch(InstantiationException ex) {
                loc.warningT("handleRequest(Call)", "Class <{0}> cannot be accessed", Args.set(classname));
                throw new AbapException("INSTANTIATION_FAILED", "Class <" + classname + "> cannot be instantiated");
            }
            catch(BackgroundException ex) {
                // The traced properties are null when no closure was named.
                loc.traceThrowableT(400, "The job step <{0}> (properities = <{1}>) execution failed.", Args.set(classname, props), ex);
                throw new AbapException("EXECUTION_FAILED", "The job step execution failed");
            }
        }
        else {
            loc.warningT("handleRequest(Call)", "No class name provided");
            throw new AbapException("MISSING_CLASS_NAME", "No class name provided");
        }
    }

    /**
     * Called when the handler is initialized; logs the given context.
     *
     * @param context JCO handler context.
     */
    public void init(HandlerContext context) {
	loc.debugT("Handler initialized (context=<{0}>)", Args.set(context));
    }

}
