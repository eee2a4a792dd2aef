package com.sap.vmc.classload;

import java.io.Serializable;
import java.net.URL;
import java.util.Map;

/**
 * A component comprises of
 * <ul>
 * <li>code that can be loaded by a separate
 * {@link com.sap.vmc.classload.ComponentClassLoader ComponentClassLoader}
 * instance and</li>
 * <li>bindings (key/value pairs)</li>
 * </ul>
 * 
 * @see #getCodeSourceURL
 * @see #getBindings
 */
public interface Component {

	/**
	 * The maximum length of a component name's namespace part.
	 * 
	 * @see #getName
	 */
	static public final int MAX_NAMESPACE_LENGTH = 10;

	/**
	 * The maximum length of a component name's base part.
	 * 
	 * @see #getName
	 */
	static public final int MAX_NAME_LENGTH = 30;

	/**
	 * Returns the component name.
	 */
	public String getName();

	/**
	 * Returns the code source URL.
	 */
	public URL getCodeSourceURL();

	/**
	 * Returns the time stamp of the component.
	 */
	public long getTimeStamp();

	/**
	 * Data that is shared for a component.
	 */
	public static interface SharedData extends Serializable {

		/**
		 * Releases the shared resources.
		 */
		void reclaim();

	}

	/**
	 * Returns the component's shared data.
	 */
	public SharedData getSharedData();

	/**
	 * Returns the component repository.
	 */
	public ComponentRepository getRepository();

	/**
	 * [Read-Only] Returns the shared component bindings.
	 * 
	 * @return Binding name/value pairs.
	 */
	public Map getBindings();

	/**
	 * Component set.
	 */
	public static class Set {

		/**
		 * Creates a component set.
		 * 
		 * @param name The set name.
		 * @param maxCount Maximum component count (must be >= 0).
		 */
		public Set(String name, int maxCount){
			// A negative maxCount throws NegativeArraySizeException here. The capacity is fixed
			// and never grows afterwards.
			this.name = name;
			components = new Component[maxCount];
		}

		public final String name;

		public void add(Component component){
			// There is no bounds check. Adding more than maxCount components throws
			// ArrayIndexOutOfBoundsException. Only the first length entries of components are
			// filled.
			components[length++] = component;
		}

		public Component[] components;

		public int length;
	}

}
