/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sap.vmc.locking.impl;

class LockingImplClosure {
}
