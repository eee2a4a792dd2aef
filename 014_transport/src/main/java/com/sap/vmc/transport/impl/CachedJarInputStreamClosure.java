package com.sap.vmc.transport.impl;

/**
 * Placeholder class without members.
 */
class CachedJarInputStreamClosure {
}
