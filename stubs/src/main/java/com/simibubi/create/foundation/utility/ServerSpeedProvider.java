// Stand-in for Create (not the real class): the client's estimate of the server's tick rate.
package com.simibubi.create.foundation.utility;

public class ServerSpeedProvider {
    /** The server's ticks relative to the normal rate; the stand-in server runs at full speed. */
    public static float get() {
        // Always 1 here; Create measures the server's ticks.
        return 1f;
    }
}
