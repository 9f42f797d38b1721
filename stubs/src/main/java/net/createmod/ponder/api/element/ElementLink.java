// Stand-in for Ponder (not the real class): a handle on an element shown in a scene (compared by identity).
package net.createmod.ponder.api.element;

public class ElementLink<T> {
}
