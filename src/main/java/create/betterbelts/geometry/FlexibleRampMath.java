/*
 * Maps an index along a whole-block ramp with a horizontal run and a signed rise to integer cell
 * offsets. It takes span = max(run, |rise|) steps, so the longer dimension advances one block per
 * index. phase reports where the shorter dimension steps up around an index.
 */
package create.betterbelts.geometry;

/** Side-agnostic whole-block ramp mapping. */
public final class FlexibleRampMath {
    private FlexibleRampMath() {}

    public record Cell(int along, int up) {}

    public static int span(int horizontal, int rise) {
        // Integer.MIN_VALUE is excluded because its absolute value stays negative.
        if (horizontal < 1 || rise == 0 || rise == Integer.MIN_VALUE) throw new IllegalArgumentException("Invalid ramp");
        return Math.max(horizontal, Math.abs(rise));
    }

    public static Cell cell(int horizontal, int rise, int index) {
        int span = span(horizontal, rise);
        if (index < 0 || index > span) throw new IllegalArgumentException("Index outside ramp");
        // Products are taken in long to avoid overflow, and the sign is applied after dividing, so
        // falling ramps round toward zero like rising ones. Run 4 and rise 2 give span 4, and
        // index 3 maps to along 3, up 1 (6/4).
        return new Cell((int)((long)index * horizontal / span),
            Integer.signum(rise) * (int)((long)index * Math.abs(rise) / span));
    }

    public static int phase(int horizontal, int rise, int index) {
        int span = span(horizontal, rise);
        // Vertical ramps step in the along direction; otherwise the step is in |up|.
        boolean vertical = Math.abs(rise) > horizontal;
        Cell c = cell(horizontal, rise, index);
        int value = vertical ? c.along() : Math.abs(c.up());
        int next = index < span ? (vertical ? cell(horizontal, rise, index + 1).along()
            : Math.abs(cell(horizontal, rise, index + 1).up())) : value;
        int prev = index > 0 ? (vertical ? cell(horizontal, rise, index - 1).along()
            : Math.abs(cell(horizontal, rise, index - 1).up())) : value;
        // Bit 1 is set when the next index steps up; bit 2 is set when the previous index was
        // lower. With run 4 and rise 2, the up values 0, 0, 1, 1 give phase 1 at index 1 and phase
        // 2 at index 2.
        return (next > value ? 1 : 0) | (prev < value ? 2 : 0);
    }
}
