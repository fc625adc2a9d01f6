package com.garralin.cloudquery_cqhxjs.testsupport;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Starts the stand-in server (stubs/server) on this machine once per test run, at the port that surefire's
 * settings point the app at (test.server.port; the app's cloudquery.* settings name the same address).
 * Each run starts from the server's seed: the state an earlier run left (server.state) is removed first.
 */
public class LocalServerListener extends RunListener {
    private static boolean started;

    @Override
    public synchronized void testRunStarted(Description description) throws Exception {
        if (!started) {
            File state = new File(System.getProperty("server.state", "target/stand-in-server"));
            if (state.exists()) {
                try (Stream<Path> files = Files.walk(state.toPath())) {
                    files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                }
            }
            stubs.server.StandInServer.main(new String[] {System.getProperty("test.server.port", "18080")});
            started = true;
        }
    }
}
