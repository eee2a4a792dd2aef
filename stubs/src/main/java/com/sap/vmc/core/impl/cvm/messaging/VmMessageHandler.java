// Stand-in for the VM's messages between the VMs of the work processes: this process is the only VM,
// so a message reaches the listeners of its topic here (on a delivery thread), one to another VM none.
package com.sap.vmc.core.impl.cvm.messaging;

import com.sap.vmc.core.impl.cvm.monitor.vm.natives.VmNatives;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listeners by topic; sending returns the message id, or -1 if the message reached no VM.
 */
public final class VmMessageHandler {

    private static final Map<String, List<VmMessageListener>> LISTENERS = new HashMap<String, List<VmMessageListener>>();
    private static final ExecutorService DELIVERY = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "VM message delivery");
        t.setDaemon(true);
        return t;
    });
    private static long nextId = 1;

    private VmMessageHandler() {
    }

    public static synchronized void addListener(String topic, VmMessageListener listener) {
        List<VmMessageListener> l = LISTENERS.get(topic);
        if (l == null) {
            LISTENERS.put(topic, l = new ArrayList<VmMessageListener>());
        }
        if (!l.contains(listener)) {
            l.add(listener);
        }
    }

    public static synchronized void removeListener(String topic, VmMessageListener listener) {
        List<VmMessageListener> l = LISTENERS.get(topic);
        if (l != null) {
            l.remove(listener);
        }
    }

    public static long sendMessage(String topic, int vmIndex, byte[] vmUuid, byte[] data, boolean sendExpress) {
        long id;
        synchronized (VmMessageHandler.class) {
            id = nextId++;
        }
        return sendMessage(topic, vmIndex, vmUuid, id, data, sendExpress);
    }

    public static long sendMessage(String topic, final int vmIndex, final byte[] vmUuid, final long messageId,
            final byte[] data, boolean sendExpress) {
        final List<VmMessageListener> targets;
        synchronized (VmMessageHandler.class) {
            int self = VmNatives.getCurrentVmIndex0();
            if (vmIndex != self || !Arrays.equals(vmUuid, VmNatives.getVmUuid0(self)) || !LISTENERS.containsKey(topic)) {
                return -1;
            }
            targets = new ArrayList<VmMessageListener>(LISTENERS.get(topic));
        }
        final long sent = System.currentTimeMillis();
        final byte[] copy = data == null ? null : data.clone();
        for (final VmMessageListener l : targets) {
            DELIVERY.execute(() -> l.onReceive(topic, vmIndex, vmUuid, messageId, sent, copy));
        }
        return messageId;
    }

    /** Sends and waits for a reply: no VM here answers requests, so the reply is null. */
    public static byte[] sendAndReceiveMessage(String topic, int vmIndex, byte[] vmUuid, byte[] data) {
        sendMessage(topic, vmIndex, vmUuid, data, false);
        return null;
    }
}
