// Stand-in for the kernel's JAC server (calls from ABAP into Java): listens on 127.0.0.1 at
// -Dvmc.krn.jac.port (default 33002) for calls sent with KernelCommand and drives the JacContextInf
// callbacks of the program.
package com.sap.vmc.krn.java2abap;

import com.sap.vmc.krn.KernelCommand;
import com.sap.vmc.krn.KernelSettings;
import com.sap.vmc.krn.events.JacContextInf;
import com.sap.vmc.krn.events.JacHandler;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.trace.Trace;
import com.sap.vmc.krn.usrinfo.Usr;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A JAC call (CALL name values) runs jacCallJava with a token of the values; a call back (CALLBACK
 * values) made while a JAC call runs reaches, through jacPrepareAbapCall, the Java handler object that
 * call prepared (JacHandler.prepareJCoCall), and ends with jacCallbackReturns.
 */
public class JacContainer {

    private static JacContextInf jacContextHandler;

    public static synchronized void setJacContextHandler(JacContextInf handler) {
        jacContextHandler = handler;
    }

    private static synchronized JacContextInf handler() {
        return jacContextHandler != null ? jacContextHandler : VmcEventContainer.getJacContextHandler();
    }

    /** Serves one request; returns the answer's code (0: done) and text. */
    static Object[] serve(KernelCommand.Request r) {
        JacContextInf context = handler();
        if (context == null) {
            return new Object[] { Integer.valueOf(1), "no JAC context handler set" };
        }
        JacHandler token = new JacHandler(r.values);
        SapSession.attach(r.contextKey);
        Usr.setCurrentUser(r.user, null);
        int depth = token.begin();
        try {
            if ("CALL".equals(r.kind)) {
                // as around any request of a context: its session is loaded (64) before and saved (128) after
                VmcEventContainer.raiseKernelEvent(64, r.contextKey, r.user);
                try {
                    context.jacCallJava(r.name, token, depth, r.debug);
                } finally {
                    VmcEventContainer.raiseKernelEvent(128, r.contextKey, r.user);
                }
                return new Object[] { Integer.valueOf(0), "JAC call " + r.name + " done" };
            }
            Object javaHandler = JacHandler.getJacHandlerForJCoCall();
            if (javaHandler == null) {
                return new Object[] { Integer.valueOf(1), "no JAC call prepared a Java handler" };
            }
            context.jacPrepareAbapCall(token, javaHandler);
            context.jacCallbackReturns();
            return new Object[] { Integer.valueOf(0), "JAC call back into " + javaHandler.getClass().getName() + " done" };
        } catch (RuntimeException e) {
            Trace.write(1, "JAC " + r.kind + " " + r.name + " failed: " + e);
            return new Object[] { Integer.valueOf(1), "JAC " + r.kind + " " + r.name + " failed: " + e };
        } finally {
            token.end();
            Usr.setCurrentUser(null, null);
            SapSession.attach(null);
        }
    }

    /**
     * The JAC server thread: each connection is served on a thread of its own, so that a call back
     * can reach a JAC call that is still running.
     */
    public static class JacServer implements Runnable {

        public void run() {
            int port = KernelSettings.getInt("vmc.krn.jac.port", KernelCommand.JAC_PORT);
            ServerSocket server;
            try {
                server = new ServerSocket(port, 50, InetAddress.getByName(KernelSettings.host()));
            } catch (IOException e) {
                VmcEventContainer.setVmErrTxt("JAC server cannot listen at port " + port + ": " + e, false, e);
                return;
            }
            System.out.println("JAC server: listening on " + KernelSettings.host() + ":" + port);
            Trace.write(1, "JAC server listens at port " + port);
            while (true) {
                final Socket socket;
                try {
                    socket = server.accept();
                } catch (IOException e) {
                    Trace.write(1, "JAC server: " + e);
                    continue;
                }
                Thread t = new Thread("JAC call") {
                    public void run() {
                        try {
                            KernelCommand.Request r = KernelCommand.Request.read(
                                    new DataInputStream(socket.getInputStream()));
                            Object[] answer = serve(r);
                            KernelCommand.reply(socket, ((Integer) answer[0]).intValue(), (String) answer[1]);
                        } catch (IOException e) {
                            Trace.write(1, "JAC server: " + e);
                        } finally {
                            try {
                                socket.close();
                            } catch (IOException e) {
                                // closed anyway
                            }
                        }
                    }
                };
                t.setDaemon(true);
                t.start();
            }
        }
    }
}
