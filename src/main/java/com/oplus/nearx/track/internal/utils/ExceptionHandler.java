/*
 * Installs one process-wide uncaught-exception hook. It first notifies every registered listener,
 * then passes the failure to the default handler that was in place before, or ends the process if
 * there was none. init must run for the hook to exist. Listeners live in a static set, so they can
 * be added before or after init.
 */
package com.oplus.nearx.track.internal.utils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Copy-on-write set: a duplicate listener is stored once, and the crash-time loop walks a
     * snapshot, so additions from other threads cannot disturb it.
     */
    private static final CopyOnWriteArraySet<ExceptionListener> sExceptionListeners = new CopyOnWriteArraySet<>();
    private static ExceptionHandler sInstance;
    private Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

    public interface ExceptionListener {
        void uncaughtException(Thread thread, Throwable th);
    }

    private ExceptionHandler() {
        // The earlier handler is captured before this one replaces it, so the chain can continue
        // to it afterwards.
        this.mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * The null check runs under the class lock, so concurrent calls install only one handler and
     * any later call does nothing.
     */
    public static synchronized void init() {
        if (sInstance == null) {
            sInstance = new ExceptionHandler();
        }
    }

    public static void addExceptionListener(ExceptionListener listener) {
        if (listener != null) {
            sExceptionListeners.add(listener);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            Iterator<ExceptionListener> it = sExceptionListeners.iterator();
            while (it.hasNext()) {
                // Each listener runs in its own try: one that throws an Exception is printed and
                // the remaining listeners still run.
                try {
                    it.next().uncaughtException(t, e);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (this.mDefaultExceptionHandler != null) {
                this.mDefaultExceptionHandler.uncaughtException(t, e);
            } else {
                killProcessAndExit();
            }
        } catch (Exception e2) {
        }
    }

    private void killProcessAndExit() {
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
            // Exit status 10 is reached only if killProcess has not already ended the process.
            System.exit(10);
        } catch (Exception e1) {
        }
    }
}
