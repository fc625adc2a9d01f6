package com.garralin.cloudquery_cqhxjs.testsupport;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in server (stubs/server) on this machine once per test run, at the port that surefire's
 * settings point the app at (test.server.port; the app's cloudquery.* settings name the same address).
 */
public class LocalServerListener extends RunListener {
    private static boolean started;

    @Override
    public synchronized void testRunStarted(Description description) throws Exception {
        if (!started) {
            stubs.server.StandInServer.main(new String[] {System.getProperty("test.server.port", "18080")});
            started = true;
        }
    }
}
