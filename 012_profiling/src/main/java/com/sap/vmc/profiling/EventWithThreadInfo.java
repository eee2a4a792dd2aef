/*
 * Events implementing this expose a ThreadInfo through getThreadInfo.
 */
package com.sap.vmc.profiling;

public interface EventWithThreadInfo {
    ThreadInfo getThreadInfo();
}
