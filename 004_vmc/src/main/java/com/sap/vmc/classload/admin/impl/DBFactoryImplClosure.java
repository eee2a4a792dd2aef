/*
 * Declares a package-private class whose body declares no members.
 */
package com.sap.vmc.classload.admin.impl;

class DBFactoryImplClosure
{	
}
