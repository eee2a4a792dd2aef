/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.sap.vmc.transport.impl;

class SCADeployerClosure {}
