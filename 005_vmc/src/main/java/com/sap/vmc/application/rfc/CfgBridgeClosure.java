/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.sap.vmc.application.rfc;

class CfgBridgeClosure {}
