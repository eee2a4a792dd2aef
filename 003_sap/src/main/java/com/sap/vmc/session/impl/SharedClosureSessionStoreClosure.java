/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sap.vmc.session.impl;

class SharedClosureSessionStoreClosure {}
