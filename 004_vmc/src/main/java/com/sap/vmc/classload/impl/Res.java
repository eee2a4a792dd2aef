package com.sap.vmc.classload.impl;

/**
 * Message texts of class loading; the administration adds its own in
 * {@link com.sap.vmc.classload.admin.impl.Res}.
 */
public class Res {
}
