// Stand-in for Forge (not the real class): calls the static @SubscribeEvent methods whose parameter matches the event.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    private final List<Method> handlers = new ArrayList<>();

    @Override
    public void register(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(method);
            }
        }
    }

    @Override
    public boolean post(Event event) {
        // Handlers run in whatever order getDeclaredMethods gave them, with no priorities; Forge
        // sorts listeners by EventPriority.
        for (Method method : List.copyOf(handlers)) {
            if (!method.getParameterTypes()[0].isInstance(event)) continue;
            if (event.isCanceled() && !method.getAnnotation(SubscribeEvent.class).receiveCanceled()) continue;
            try {
                method.invoke(null, event);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException r) throw r;
                if (e.getCause() instanceof Error err) throw err;
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCanceled();
    }
}
