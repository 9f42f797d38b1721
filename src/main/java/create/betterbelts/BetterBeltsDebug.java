package create.betterbelts;

/**
 * Shared debug switch. Disabled by default, but can be enabled with
 * -Dbetterbelts.debug=true.
 */
public final class BetterBeltsDebug {
    /**
     * Read once when the class loads, so changing the system property afterwards has no effect.
     */
    public static final boolean LOG = Boolean.getBoolean("betterbelts.debug");

    private BetterBeltsDebug() {}
}
