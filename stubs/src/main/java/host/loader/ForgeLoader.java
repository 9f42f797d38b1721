// The host's loading part (stand-in for Forge's mod loader, not the real one): scans the mod, constructs it, registers its subscribers.
package host.loader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

public final class ForgeLoader {
    private static final String MOD = "Lnet/minecraftforge/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;";

    public record LoadedMod(String modId, Object instance, List<Class<?>> handlerClasses, List<Method> handlers) {
    }

    private static LoadedMod loaded;

    private ForgeLoader() {
    }

    // Loads the mod once (the game loads it once); later calls return what the first one loaded.
    public static synchronized LoadedMod load() throws Exception {
        if (loaded != null) return loaded;
        // The distribution is always client; under Forge it comes from how the game was launched.
        FMLEnvironment.dist = Dist.CLIENT;
        String modClass = null;
        String modId = null;
        List<String[]> subscribers = new ArrayList<>();
        // Like Forge's scan, read the annotations from the class files, so no class (nor mixin) is loaded.
        for (ClassNode node : scanModClasses()) {
            for (AnnotationNode annotation : node.visibleAnnotations != null ? node.visibleAnnotations : List.<AnnotationNode>of()) {
                if (annotation.desc.equals(MOD)) {
                    modClass = node.name.replace('/', '.');
                    modId = (String) value(annotation, "value", null);
                } else if (annotation.desc.equals(SUBSCRIBER)) {
                    // Subscribers on the MOD bus are skipped here, while Forge registers them on
                    // the mod's own event bus.
                    String[] bus = (String[]) value(annotation, "bus", new String[] {null, "FORGE"});
                    if (bus[1].equals("FORGE")) subscribers.add(new String[] {node.name.replace('/', '.'), (String) value(annotation, "modid", "")});
                }
            }
        }
        if (modClass == null) throw new IllegalStateException("No @Mod class next to META-INF/mods.toml");
        // Only the constructor runs; unlike Forge, no setup or other lifecycle events reach the
        // mod afterwards.
        Object instance = Class.forName(modClass).getDeclaredConstructor().newInstance();
        List<Class<?>> handlerClasses = new ArrayList<>();
        List<Method> handlers = new ArrayList<>();
        for (String[] entry : subscribers) {
            // Only the modid filter is applied; the value (Dist) filter is never read, so
            // client-only and server-only subscribers both register, where Forge skips those for
            // the other side.
            if (!entry[1].isEmpty() && !entry[1].equals(modId)) continue;
            Class<?> subscriber = Class.forName(entry[0]);
            MinecraftForge.EVENT_BUS.register(subscriber);
            handlerClasses.add(subscriber);
            for (Method method : subscriber.getDeclaredMethods()) {
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) handlers.add(method);
            }
        }
        loaded = new LoadedMod(modId, instance, List.copyOf(handlerClasses), List.copyOf(handlers));
        return loaded;
    }

    private static Object value(AnnotationNode annotation, String name, Object fallback) {
        if (annotation.values == null) return fallback;
        int index = annotation.values.indexOf(name);
        return index >= 0 && index % 2 == 0 ? annotation.values.get(index + 1) : fallback;
    }

    // The class files of the classpath entry (directory or jar) that holds META-INF/mods.toml, sorted by name.
    private static List<ClassNode> scanModClasses() throws IOException, URISyntaxException {
        URL toml = ClassLoader.getSystemResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the classpath");
        List<ClassNode> nodes = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = new JarFile(Paths.get(((JarURLConnection) toml.openConnection()).getJarFileURL().toURI()).toFile())) {
                for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                    JarEntry entry = entries.nextElement();
                    if (entry.getName().endsWith(".class")) nodes.add(read(jar.getInputStream(entry)));
                }
            }
        } else {
            Path root = Paths.get(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                    nodes.add(read(Files.newInputStream(file)));
                }
            }
        }
        nodes.sort((a, b) -> a.name.compareTo(b.name));
        return nodes;
    }

    private static ClassNode read(InputStream in) throws IOException {
        try (in) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return node;
        }
    }
}
