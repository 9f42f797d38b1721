// Stand-in for Ponder (not the real class): colours for ponder texts.
package net.createmod.ponder.api;

/**
 * Only four of Ponder's colours.
 */
public enum PonderPalette {
    WHITE, RED, GREEN, BLUE
}
