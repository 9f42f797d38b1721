/*
 * Converts between a belt offset counted in spans, where 0.5 is the centre of the first span, and
 * a distance along the path. When the controller is at the end, both directions count from the far
 * end.
 */
package create.betterbelts.geometry;

public final class BeltPathTransportMapping {
    private BeltPathTransportMapping() {}

    public static double distanceForOffset(BeltPath path, double offset, int spans, boolean controllerAtEnd) {
        validate(path, offset, spans);
        // With 4 spans and length 3, offset 0.5 gives t 0 and distance 0, and offset 4.5 gives t 1
        // and distance 3; controllerAtEnd swaps these to 3 and 0.
        double t = (offset - .5) / spans;
        return (controllerAtEnd ? 1.0 - t : t) * path.length();
    }

    public static double offsetForDistance(BeltPath path, double distance, int spans, boolean controllerAtEnd) {
        validate(path, distance, spans);
        double t = distance / path.length();
        return .5 + (controllerAtEnd ? 1.0 - t : t) * spans;
    }

    public static BeltPath.Point pointAtOffset(BeltPath path, double offset, int spans, boolean controllerAtEnd) {
        double d = distanceForOffset(path, offset, spans, controllerAtEnd);
        double clamped = Math.max(0, Math.min(path.length(), d));
        // Distances beyond either end continue along the tangent instead of stopping at the end,
        // as atDistance alone would.
        return path.atDistance(clamped).add(path.tangent().scale(d - clamped));
    }

    private static void validate(BeltPath path, double n, int spans) {
        if (path == null || !Double.isFinite(n) || spans <= 0)
            throw new IllegalArgumentException("Path, finite value and positive span count required");
    }
}
