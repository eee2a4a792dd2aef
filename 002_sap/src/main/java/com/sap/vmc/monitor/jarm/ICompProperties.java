package com.sap.vmc.monitor.jarm;

import java.io.Serializable;
import java.util.Properties;

/**
 * Implemented by a component that reports data of its own at the end of each
 * run: the monitor condenses the data of the runs and shows both as
 * properties.
 */
public interface ICompProperties extends Serializable
{
    /**
     * @return the condensed data including dataSingle
     */
    public Serializable condenseData(Serializable dataSingle, Serializable dataCondensed);

    /**
     * Turns one run's data into the properties shown for that run; getDataCondensed does the same
     * for what condenseData returned.
     */
    public Properties getDataSingle(Serializable dataSingle);

    public Properties getDataCondensed(Serializable dataCondensed);
}
