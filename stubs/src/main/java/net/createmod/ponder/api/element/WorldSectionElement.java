// Stand-in for Ponder (not the real class): a section of the scene's world shown as one element.
package net.createmod.ponder.api.element;

/**
 * Declares nothing, unlike Ponder's interface.
 */
public interface WorldSectionElement {
}
