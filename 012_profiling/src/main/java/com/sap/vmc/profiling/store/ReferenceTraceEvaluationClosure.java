/*
 * Declares an empty package-private class with no members.
 */
package com.sap.vmc.profiling.store;

class ReferenceTraceEvaluationClosure {

}
