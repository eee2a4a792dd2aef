/*
 * Declares an empty package-private class with no members.
 */
package com.sap.vmc.classload.impl;

class RepositoryBuilderImplClosure {
}
