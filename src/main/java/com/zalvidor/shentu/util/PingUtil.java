/*
 * Reaches every address of the parsed server list with a TCP connect and logs how long each took.
 * Calls run one after another on the calling thread, each waiting up to one second, so a list with
 * many unreachable addresses blocks for that many seconds.
 */
package com.zalvidor.shentu.util;

import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.model.ServerIP;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class PingUtil {
    /**
     * Connect timeout in milliseconds.
     */
    private static final int TIMEOUT = 1000;

    /**
     * Times a TCP connect to every address of the parsed server list; nothing to do before a list
     * is parsed.
     */
    public static void ping() {
        // Collection.toArray into a new array, so the loop walks a copy of the list's entries.
        ServerIP[] ips = OEMServerList.getInstance().getServerIPs().toArray(new ServerIP[0]);
        for (ServerIP ip : ips) {
            for (String ipPort : ip.getIpPorts().split(";")) {
                // The last colon splits host from port, e.g. "localhost:7002" gives host
                // "localhost" and port 7002; entries with no colon are skipped.
                int colon = ipPort.lastIndexOf(':');
                if (colon < 0) {
                    continue;
                }
                long start = System.currentTimeMillis();
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(ipPort.substring(0, colon),
                            Integer.parseInt(ipPort.substring(colon + 1).trim())), TIMEOUT);
                    Tools.log("ping " + ipPort + " " + (System.currentTimeMillis() - start) + "ms");
                } catch (IOException | RuntimeException e) {
                    Tools.log("ping " + ipPort + " failed");
                }
            }
        }
    }
}
