/*
 * Part of the backend stand-in: makes a Backend on a free port of this machine with every endpoint
 * the app calls registered. Later endpoints are added here.
 */
package backend;

import java.io.IOException;

public class Servers {
    public static Backend start() throws IOException {
        Backend backend = new Backend(Integer.getInteger("safepic.port", 0));
        return backend.start();
    }
}
