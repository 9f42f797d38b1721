// Stand-in for Forge (not the real class): registers handler classes and posts events to them.
package net.minecraftforge.eventbus.api;

public interface IEventBus {
    /**
     * Takes only a class, unlike Forge's register(Object).
     */
    void register(Class<?> subscriber);

    boolean post(Event event);
}
