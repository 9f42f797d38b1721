// Stand-in for Catnip (not the real class): screen directions for ponder prompts.
package net.createmod.catnip.math;

public enum Pointing {
    UP, LEFT, DOWN, RIGHT
}
