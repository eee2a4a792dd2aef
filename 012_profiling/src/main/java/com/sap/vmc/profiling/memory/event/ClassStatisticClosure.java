/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sap.vmc.profiling.memory.event;

class ClassStatisticClosure {
}
