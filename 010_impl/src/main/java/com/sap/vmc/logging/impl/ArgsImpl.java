package com.sap.vmc.logging.impl;

import com.sap.vmc.logging.Args;
import com.sap.vmc.util.Utility;

/**
 *		Implementation of {@link com.sap.vmc.logging.Args Args} container.
 */
public class ArgsImpl extends Args implements Args.ArgsProvider {
	/**
	 * Implementation of the container.
	 */
	private Object[] objectArray;

	/**
	 * Next container in the chain of free containers.
	 */
	private ArgsImpl chainedContainer;

	/**
	 * Start of a chain of {@link ArgsImpl} objects.
	 */
	private static ArgsImpl freeContainerChain;
	
	/**
	 * Return the array containing the arguments.
	 * @return the array with the arguments
	 */
	public Object[] getArray() {
		// The caller gets the pooled array itself, so writes through it land in this container.
		return (objectArray);
	}
	
	/**
	 * Return the next unused {@link ArgsImpl} container from the chain or allocate a new one.
	 * @return a new free container
	 */
	public Args getContainer() {
		// Shares one lock per class with returnContainer so the free chain is never taken and
		// extended at the same time.
		synchronized(getClass()) {
			ArgsImpl container;
			container = freeContainerChain;
			// An empty chain is not an error: a fresh container with ten argument slots is
			// created.
			if (container == null) {
				container = new ArgsImpl();
				container.objectArray = new Object[10];
			} else {
				freeContainerChain = container.chainedContainer;
			}
			// Detaches the container from the chain so it holds no link into the pool while in
			// use.
			container.chainedContainer = null;
			return(container);
		}
		
	}
	
	/**
	 * Transforms an int value into its corresponding java.lang.Integer object.
	 * @param i the int value
	 * @return the Integer value of i
	 */
	public Integer getIntegerObject(int i) {
		return(Utility.itoi(i));
	}
	
	/**
	 * Converts this object into a human readable string.
	 * 
	 * @return a string describing this object
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ArgsImpl");
		// An empty array would leave the bracket unopened, giving "ArgsImpl]".
		for (int i = 0; i < objectArray.length; i++) {
			sb.append((i == 0) ? "[" : ", ");
			sb.append(objectArray[i] == null ? "null" : objectArray[i].toString());
		}
		sb.append("]");
		return (sb.toString());
	}
	
	/**
	 * Return a container put in this class at the front of a chain.
	 * Reset all references kept by the array holding the arguments. 
	 * @param args the container to return
	 */
	public static synchronized void returnContainer(ArgsImpl args) {
		if (args != null) {
			// Pushes onto the front of the free chain; the next getContainer hands this container
			// out first.
			args.chainedContainer = freeContainerChain;
			freeContainerChain = args;
			Object[] o = args.objectArray;
			Object[] p = args.objectArray;
			Object[] q = args.objectArray;
			Object[] r = args.objectArray;
			Object[] s = args.objectArray;
			Object[] t = args.objectArray;
			Object[] u = args.objectArray;
			Object[] v = args.objectArray;
			Object[] w = args.objectArray;
			// Slots 0 to 9 are cleared so a pooled container keeps no argument alive. This relies
			// on every array holding ten slots, as getContainer allocates.
			args.objectArray[9] = null;
			w[8] = null;
			v[7] = null;
			u[6] = null;
			t[5] = null;
			s[4] = null;
			r[3] = null;
			q[2] = null;
			p[1] = null;
			o[0] = null;
		}
	}
}
