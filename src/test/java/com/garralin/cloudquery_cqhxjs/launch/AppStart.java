package com.garralin.cloudquery_cqhxjs.launch;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the program: the stand-in server on this machine, then the app under Robolectric (its host here),
 * from the manifest's launcher with the real application class.
 * Arguments: [user password] - a user registered on the stand-in server, to log in as a person would.
 * System properties: start.port (server port, default 8080), start.seconds (how long the app runs),
 * start.png (the screenshot's path).
 */
public class AppStart {

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("start.port", 8080);
        stubs.server.StandInServer.main(new String[] {String.valueOf(port)});
        // the settings of the app's servers and outside services, pointed at this machine
        String local = "http://127.0.0.1:" + port;
        System.setProperty("cloudquery.configcenter", local);
        System.setProperty("cloudquery.serverip", "127.0.0.1:" + port);
        for (String outside : new String[] {"baiduapi", "amapapi", "weixinapi", "downloads"}) {
            System.setProperty("cloudquery." + outside, local);
        }
        System.setProperty("tdt.baseUrl", local);
        System.setProperty("im.relay.host", "127.0.0.1");
        System.setProperty("im.relay.port", String.valueOf(port));
        if (args.length >= 2) {
            System.setProperty("start.user", args[0]);
            System.setProperty("start.password", args[1]);
        }
        Result result = new JUnitCore().run(AppStartRun.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
