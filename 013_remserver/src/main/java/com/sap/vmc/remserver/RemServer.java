/*
 * Starts the VM's container threads and then blocks until they finish. main reads a
 * comma-separated class list from the vmc.remserver.classes system property or, if that is unset,
 * from the framework configuration. It resolves the list with decodeRemServerClasses and starts
 * one thread per accepted class, giving the event container thread top priority. When the event
 * container is among them, it also starts a service and the event handlers; it then registers a
 * shared JacContext and optionally starts the Jac and servlet server threads before joining the
 * container threads. decodeRemServerClasses writes eventContainerIndex and main reads it, so
 * decoding must come first.
 */
package com.sap.vmc.remserver;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.java2abap.JacContainer;
import com.sap.vmc.krn.sysinfo.SapSys;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.service.impl.ServiceManagerImpl;

import java.util.StringTokenizer;

/**
 * REM server
 * The REM server acts as a wrapper to do some initialisations and afterwards to 
 * start the configured container threads
 */
public class RemServer implements DefinedSystemProperties {

	private static Location LOC;
	private static final String LOC_NAME = "com.sap.vmc.RemServer";

	private static final String CONFIG_NODE_CLASSES = "classes";	
	private static final String CONFIG_NODE_CLASS = "class";
	
	/**
	 * Position of the event container class in the decoded array, or -1 when it is not listed; it
	 * matches the threads array index because both use the same positions.
	 */
	private static int eventContainerIndex = -1;
	
	public static void main(String[] args) {
		
		LOC = Location.getLocation(LOC_NAME);
		
		String remServerClassesStr = System.getProperty("vmc.remserver.classes");
		if (remServerClassesStr == null)
			remServerClassesStr = readRemServerClassesFromConfig();
		Class[] remServerClasses = decodeRemServerClasses(remServerClassesStr);
		// Null means neither the property nor the configuration supplied names, and an empty array
		// means the string had no tokens; both end the VM with exit code 10 after logging and
		// recording the error text.
		if (remServerClasses == null || remServerClasses.length == 0) {
			String errorMsg = "No RemServer container classes specified. Aborting VM.";
			LOC.fatalT(errorMsg);
			System.err.println(errorMsg);
			VmcEventContainer.setVmErrTxt(errorMsg, true);
			System.exit(10);
		}
		Thread[] threads = new Thread[remServerClasses.length];

		for (int i=0; i<remServerClasses.length; i++) {
			threads[i] = null;
			
			try {
				if (remServerClasses[i] != null) {
					// Thread subclasses are used directly; any other accepted class is Runnable,
					// as decodeRemServerClasses checks, and is wrapped in a new Thread.
					if (Thread.class.isAssignableFrom(remServerClasses[i]))
						threads[i] = (Thread)remServerClasses[i].newInstance();
					else
						threads[i] = new Thread((Runnable)remServerClasses[i].newInstance());
					// Priority is set before start; a failure here is only traced and the thread
					// still starts.
					if (i == eventContainerIndex) {
						try {
							threads[i].setPriority(Thread.MAX_PRIORITY);
						} catch (Exception e) {
							LOC.traceThrowableT(400,
									"set priority of event thread failed", e);   
						}
					}
					threads[i].start();
				}
			}
			catch(InstantiationException iex) {
				LOC.traceThrowableT(400, "Cannot instantiate class {0}", 
					Args.set(remServerClasses[i].getName()), iex);
			}
			catch(IllegalAccessException aex) {
				LOC.traceThrowableT(400, "Cannot access class {0}",
					Args.set(remServerClasses[i].getName()), aex);	
			}
		}
		
		// The event handlers are created only when the event container class was configured.
		if(eventContainerIndex != -1) {
			SapSys.startService(4);
			
			// start the test event handler thread
			String testEvents = System.getProperty("vmc.remserver.test.events");
			if (testEvents != null && testEvents.equals("on")) {
				new TestEventHandler();
			}
			
			// start the session management event handler
			new VmcSessionEventHandler();
			// start the compile event handler
			new VmcCompileEventHandler();
			// start the GarbageCollectionHandler
			new VmcGCEventHandler();
		}
		
		JacContext jacCon = new JacContext();
		// The same JacContext is handed to JacContainer below before its server thread starts.
		VmcEventContainer.setJacContextHandler(jacCon);
		
		/**
		 * Check if jacserver and/or vmcservletserver should be started
		 */
		boolean startJacServer = System.getProperty("enableJacServer") != null;
		// Only the presence of these properties counts; any value, even an empty one, enables the
		// server.
		boolean startServletServer = System.getProperty("enableServletServer") != null;
		
		if(startJacServer) {
			final String name = "com.sap.vmc.krn.java2abap.JacContainer$JacServer";
			try {
				Class clazz = Class.forName(name);
				if(clazz != null) {
					Thread t = null;
					if(Thread.class.isAssignableFrom(clazz))
						t = (Thread) clazz.newInstance();
					else
						t = new Thread((Runnable) clazz.newInstance());
					JacContainer.setJacContextHandler(jacCon);
					t.start();
				}
			}
			catch(InstantiationException iex) {
				LOC.traceThrowableT(400, "Cannot instantiate class {0}", Args.set(name), iex);
			}
			catch(IllegalAccessException aex) {
				LOC.traceThrowableT(400, "Cannot access class {0}", Args.set(name), aex);	
			}
			catch(ClassNotFoundException cex) {
				LOC.traceThrowableT(400, "Cannot find class {0}", Args.set(name), cex);		
			}
		}
		
		if(startServletServer) {
			final String name = "com.sap.vmc.remserver.VmcServletServer$Container";
			try {
				Class clazz = Class.forName(name);
				if(clazz != null) {
					Thread t = null;
					if(Thread.class.isAssignableFrom(clazz))
						t = (Thread) clazz.newInstance();
					else
						t = new Thread((Runnable) clazz.newInstance());
					t.start();
				}
			}
			catch(InstantiationException iex) {
				LOC.traceThrowableT(400, "Cannot instantiate class {0}", Args.set(name), iex);
			}
			catch(IllegalAccessException aex) {
				LOC.traceThrowableT(400, "Cannot access class {0}", Args.set(name), aex);	
			}
			catch(ClassNotFoundException cex) {
				LOC.traceThrowableT(400, "Cannot find class {0}", Args.set(name), cex);		
			}
		}
		
		/* Wait for all threads to die */
		for(int i=0; i<threads.length; i++)
			if(threads[i] != null) {
				try {
					// Keeps main alive until the container threads end. Null slots (rejected or
					// failed classes) are skipped, so the threads after them are joined too.
					threads [i].join();
					}
				catch(InterruptedException iex) {
					// remServerClasses[i] is non-null here, since a thread exists only for a
					// non-null class slot.
					LOC.traceThrowableT(300, "Thread executing class {0} interrupted", Args.set(remServerClasses[i].getName()), iex);
				}
			}
	}
	
	
	private static Class[] decodeRemServerClasses(String remServerClasses) {
		if (remServerClasses == null)
			return null;
		StringTokenizer st = new StringTokenizer(remServerClasses, ",");
		// The array is sized by the token count, but i advances only for accepted classes, so
		// rejected or unknown names leave null slots at the end; for A,X,B with X not found, the
		// result is [A, B, null].
		Class[] classes = new Class[st.countTokens()];
		int i=0;
		while(st.hasMoreTokens()) {
			Class clazz = null;
			String name = st.nextToken();
			try {
				clazz = Class.forName(name);
				if(Runnable.class.isAssignableFrom(clazz)) {
					LOC.infoT("Class {0} o.k.", Args.set(name));
					// The recorded index is the accepted position i, taken before it is
					// incremented.
					if (name.equals("com.sap.vmc.krn.events.VmcEventContainer$Container"))
						eventContainerIndex = i;
					classes[i++] = clazz;
				}
				else
					LOC.warningT("Class {0} does not implementing Runnable - ignored", Args.set(name));
			}
			catch(ClassNotFoundException cex) {
				LOC.traceThrowableT(400, "Cannot find class {0}", Args.set(name), cex);		
			}
		}
		return classes;
	}

	
	private static String readRemServerClassesFromConfig() {
		String result = null;
		Configuration config = ServiceManagerImpl.getUsedFrameworkConfiguration();
		if (config != null) {
			ConfigNode root = config.getConfigNode("framework-config");
			if (root != null) {
				ConfigNode applsConfig = root.getChildNode("application-containers");
				if (applsConfig != null) {
					ConfigNode[] applNodes = applsConfig.findConfigurations("application-container");
					if (applNodes != null) {
						for (int i = 0; i < applNodes.length; i++) {
							ConfigNode nameNode = applNodes[i].getChildNode("name");
							if (nameNode != null) {
								// Every application container named RemServer contributes its
								// class entries, joined with commas, so entries A and B give A,B,
								// the form decodeRemServerClasses splits.
								if ("RemServer".equals(nameNode.getString())) {
									ConfigNode classesNode = applNodes[i].getChildNode(CONFIG_NODE_CLASSES);
									if (classesNode != null) {
										ConfigNode[] classNodes = classesNode.getChildNodes(CONFIG_NODE_CLASS);
										if (classNodes != null) {
											for (int j = 0; j < classNodes.length; j++) {
												String className = classNodes[j].getString();
												if (className != null)
													if (result == null)
														result = className;
													else
														result = result + "," + className;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Null is returned when nothing was found at any level, and main then treats it as no
		// classes.
		if (result == null)
			LOC.warningT("Cannot read RemServer container configuration");
		else
			LOC.pathT("Using RemServer container class names from configuration");
		return result;
	}

}
