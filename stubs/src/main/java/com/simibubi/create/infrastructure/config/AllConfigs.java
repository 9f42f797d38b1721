// Stand-in for Create (not the real class): Create's server config, with the values the mod reads.
package com.simibubi.create.infrastructure.config;

public final class AllConfigs {
    private static final Server SERVER = new Server();

    private AllConfigs() {
    }

    public static Server server() {
        return SERVER;
    }

    public static final class Server {
        public final Kinetics kinetics = new Kinetics();
    }

    public static final class Kinetics {
        /** The most segments a belt may have. */
        public final ConfigInt maxBeltLength = new ConfigInt(20);
    }

    public static final class ConfigInt {
        private int value;

        ConfigInt(int value) {
            this.value = value;
        }

        public Integer get() {
            return value;
        }

        public void set(int value) {
            this.value = value;
        }
    }
}
