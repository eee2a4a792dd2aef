package com.sap.vmc.monitor.jarm.impl;

import java.io.Serializable;

/**
 * An entry of a TopList: the listed object, the name it is searched by and the value it is ranked
 * by.
 */
public class TopStruct implements Serializable {

    protected Object obj;
    protected String objName;
    protected long value;

    /**
     * The empty entry insertElem returns while the list still has room: no object, no name, value
     * 0.
     */
    protected TopStruct() {
    }

    protected TopStruct(Object obj, String objName, long value) {
        this.obj = obj;
        this.objName = objName;
        this.value = value;
    }
}
