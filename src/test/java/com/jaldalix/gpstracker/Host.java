package com.jaldalix.gpstracker;

import android.os.Looper;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests and the start: the backend replacement on a free loopback port, pointed at
 * by the gpstracker.backend setting, and waiting for network callbacks on the main looper.
 */
public final class Host {

    private static BackendServer backend;

    private Host() {
    }

    /**
     * The running backend replacement; the first call starts it and points the app at it.
     */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = BackendServer.start(0);
            System.setProperty("gpstracker.backend", backend.url());
        }
        return backend;
    }

    /**
     * Runs the main looper until done answers true, for at most ten seconds; false if it never did.
     */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
