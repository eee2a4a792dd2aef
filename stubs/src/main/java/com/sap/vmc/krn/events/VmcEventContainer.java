// Stand-in for the kernel's event delivery to the VM: the event container thread takes kernel events
// sent from outside (KernelCommand, over 127.0.0.1 at -Dvmc.krn.events.port, default 33001) and those
// the VM raises itself, and calls the handlers registered for them; it also takes the VM's error texts
// (to the developer trace, counted) and the requests to run a VM program (KernelCommand run).
package com.sap.vmc.krn.events;

import com.sap.vmc.krn.KernelCommand;
import com.sap.vmc.krn.KernelSettings;
import com.sap.vmc.krn.VmProgram;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.trace.Trace;
import com.sap.vmc.krn.usrinfo.Usr;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Handlers register for an event mask; an event (one bit) reaches each handler whose mask has its bit.
 * An event is delivered on the container thread in the session context it names.
 */
public class VmcEventContainer {

    private static final List<Object[]> HANDLERS = new ArrayList<Object[]>();
    private static final LinkedBlockingQueue<Event> QUEUE = new LinkedBlockingQueue<Event>();
    /** The error texts set while an event is delivered on this thread. */
    private static final ThreadLocal<StringBuilder> DELIVERY_ERRORS = new ThreadLocal<StringBuilder>();
    private static JacContextInf jacContextHandler;
    private static int errorCount;
    /** Whether the container thread delivers events (as in a work process). */
    private static volatile boolean running;

    /** An event to deliver: id, parameters, session context, user, and the socket to answer on. */
    private static class Event {
        int id;
        byte[] params;
        String contextKey;
        String user;
        Socket reply;
        CountDownLatch delivered;
    }

    /** Registers the handler for the events of the mask. */
    public static void registerEventHandler(VmcEventHandler handler, int mask) {
        synchronized (HANDLERS) {
            for (Object[] h : HANDLERS) {
                if (h[0] == handler && ((Integer) h[1]).intValue() == mask) {
                    return;
                }
            }
            HANDLERS.add(new Object[] { handler, Integer.valueOf(mask) });
        }
    }

    /** Undoes registerEventHandler for that mask. */
    public static void unregisterEventHandler(VmcEventHandler handler, int mask) {
        synchronized (HANDLERS) {
            for (int i = HANDLERS.size() - 1; i >= 0; i--) {
                Object[] h = HANDLERS.get(i);
                if (h[0] == handler && ((Integer) h[1]).intValue() == mask) {
                    HANDLERS.remove(i);
                }
            }
        }
    }

    public static synchronized void setJacContextHandler(JacContextInf handler) {
        jacContextHandler = handler;
    }

    /** The Java side of JAC calls set here, or null. */
    public static synchronized JacContextInf getJacContextHandler() {
        return jacContextHandler;
    }

    public static void setVmErrTxt(String text) {
        setVmErrTxt(text, false, null);
    }

    public static void setVmErrTxt(String text, boolean dump) {
        setVmErrTxt(text, dump, null);
    }

    /**
     * Sets the error text of the VM, which the kernel reports; it goes to the developer trace, with
     * the stack of the throwable (or, if dump is set, of the calling thread).
     */
    public static void setVmErrTxt(String text, boolean dump, Throwable t) {
        synchronized (VmcEventContainer.class) {
            errorCount++;
        }
        StringBuilder delivery = DELIVERY_ERRORS.get();
        if (delivery != null) {
            delivery.append(delivery.length() > 0 ? "; " : "").append(text);
        }
        StringWriter sw = new StringWriter();
        if (t != null || dump) {
            (t != null ? t : new Throwable("stack dump")).printStackTrace(new PrintWriter(sw));
        }
        Trace.write(0, "VM error text: " + text + (sw.getBuffer().length() > 0 ? "\n" + sw : ""));
    }

    /** How many error texts the VM has set. */
    public static synchronized int getErrorCount() {
        return errorCount;
    }

    public static void raiseEvent(int event) {
        raiseEvent(event, null, SapSession.getAbapContextKey());
    }

    public static void raiseEvent(int event, byte[] params) {
        raiseEvent(event, params, SapSession.getAbapContextKey());
    }

    /** Queues an event for the container thread, to be delivered in the session context of that key. */
    public static void raiseEvent(int event, byte[] params, String contextKey) {
        Event e = new Event();
        e.id = event;
        e.params = params;
        e.contextKey = contextKey;
        QUEUE.add(e);
    }

    /**
     * The kernel's own event around a request (64 load, 128 save, 1 delete of the context's session):
     * delivered in the context of that key, as that user; returns once its handlers ran. Nothing
     * when the event container does not run.
     */
    public static void raiseKernelEvent(int event, String contextKey, String user) {
        if (!running) {
            return;
        }
        Event e = new Event();
        e.id = event;
        e.contextKey = contextKey;
        e.user = user;
        e.delivered = new CountDownLatch(1);
        QUEUE.add(e);
        try {
            e.delivered.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }

    /** Queues an event of the whole system (no session context). */
    public static void raiseSysEvent(int event) {
        raiseEvent(event, null, null);
    }

    /** Calls each handler registered for the event in its context; returns the number called. */
    private static int deliver(Event e, StringBuilder errors) {
        List<VmcEventHandler> targets = new ArrayList<VmcEventHandler>();
        synchronized (HANDLERS) {
            for (Object[] h : HANDLERS) {
                if ((((Integer) h[1]).intValue() & e.id) != 0 && !targets.contains(h[0])) {
                    targets.add((VmcEventHandler) h[0]);
                }
            }
        }
        SapSession.attach(e.contextKey);
        Usr.setCurrentUser(e.user, null);
        DELIVERY_ERRORS.set(errors);
        try {
            for (VmcEventHandler handler : targets) {
                try {
                    handler.run(e.id);
                } catch (Throwable t) {
                    setVmErrTxt(t.toString(), false, t);
                }
            }
        } finally {
            DELIVERY_ERRORS.remove();
            Usr.setCurrentUser(null, null);
            SapSession.attach(null);
        }
        Trace.write(2, "event " + e.id + " delivered to " + targets.size() + " handler(s)");
        return targets.size();
    }

    /** Runs the VM program of the request on a thread of its own and answers when it returns. */
    private static void runProgram(final KernelCommand.Request r, final Socket socket) {
        new Thread("VM program " + r.name) {
            public void run() {
                int rc = 0;
                String text = r.name + ".start returned";
                try {
                    VmProgram.run(r.name, r.values);
                } catch (Throwable t) {
                    rc = 1;
                    text = r.name + ".start failed: " + t;
                    Trace.write(1, "VM program " + text);
                }
                try {
                    KernelCommand.reply(socket, rc, text);
                    socket.close();
                } catch (IOException ex) {
                    Trace.write(1, "kernel event container: cannot answer: " + ex);
                }
            }
        }.start();
    }

    /**
     * The event container thread: listens on 127.0.0.1 (-Dvmc.krn.host) at -Dvmc.krn.events.port
     * for kernel events sent from outside and delivers them, and those the VM raises, in order.
     */
    public static class Container implements Runnable {

        public void run() {
            final ServerSocket server;
            int port = KernelSettings.getInt("vmc.krn.events.port", KernelCommand.EVENTS_PORT);
            try {
                server = new ServerSocket(port, 50, InetAddress.getByName(KernelSettings.host()));
            } catch (IOException ex) {
                setVmErrTxt("kernel event container cannot listen at port " + port + ": " + ex, false, ex);
                return;
            }
            Thread acceptor = new Thread("kernel event acceptor") {
                public void run() {
                    while (true) {
                        try {
                            Socket socket = server.accept();
                            try {
                                KernelCommand.Request r = KernelCommand.Request.read(
                                        new DataInputStream(socket.getInputStream()));
                                if ("RUN".equals(r.kind)) {
                                    runProgram(r, socket);
                                    continue;
                                }
                                Event e = new Event();
                                e.id = Integer.parseInt(r.name.trim());
                                e.contextKey = r.contextKey;
                                e.user = r.user;
                                e.reply = socket;
                                QUEUE.add(e);
                            } catch (IOException | RuntimeException ex) {
                                KernelCommand.reply(socket, 2, "bad event request: " + ex);
                                socket.close();
                            }
                        } catch (IOException ex) {
                            Trace.write(1, "kernel event acceptor: " + ex);
                        }
                    }
                }
            };
            acceptor.setDaemon(true);
            acceptor.start();
            System.out.println("kernel events: listening on " + KernelSettings.host() + ":" + port);
            Trace.write(1, "kernel event container listens at port " + port);
            running = true;
            while (true) {
                Event e;
                try {
                    e = QUEUE.take();
                } catch (InterruptedException ex) {
                    running = false;
                    return;
                }
                StringBuilder errors = new StringBuilder();
                int n = deliver(e, errors);
                if (e.delivered != null) {
                    e.delivered.countDown();
                }
                if (e.reply != null) {
                    try {
                        KernelCommand.reply(e.reply, errors.length() > 0 ? 1 : 0, "event " + e.id
                                + " delivered to " + n + " handler(s)" + (errors.length() > 0 ? "; errors: " + errors : ""));
                        e.reply.close();
                    } catch (IOException ex) {
                        Trace.write(1, "kernel event container: cannot answer: " + ex);
                    }
                }
            }
        }
    }
}
