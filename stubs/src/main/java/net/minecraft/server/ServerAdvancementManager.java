// Stand-in for Minecraft (not the real class): the advancements read from data/<namespace>/advancements/ on the classpath.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

    /** Reads every data/<namespace>/advancements/**.json in the folders and jars of the classpath. */
    public ServerAdvancementManager() {
        try {
            // Scans data/ on the classpath in this stub, unlike Minecraft, which loads
            // advancements from the enabled data packs on reload.
            Enumeration<URL> roots = ServerAdvancementManager.class.getClassLoader().getResources("data/");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : jar.stream().filter(e -> id(e.getName()) != null).toList())
                            add(id(entry.getName()), new InputStreamReader(jar.getInputStream(entry), StandardCharsets.UTF_8));
                    }
                } else {
                    Path classpathRoot = Path.of(root.toURI()).getParent();
                    try (Stream<Path> files = Files.walk(classpathRoot.resolve("data"))) {
                        for (Path file : files.toList()) {
                            ResourceLocation id = id(classpathRoot.relativize(file).toString().replace('\\', '/'));
                            if (id != null && Files.isRegularFile(file)) add(id, Files.newBufferedReader(file));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The advancement id of data/<namespace>/advancements/<path>.json, null for other paths. */
    private static ResourceLocation id(String path) {
        String[] parts = path.split("/", 4);
        if (parts.length < 4 || !parts[0].equals("data") || !parts[2].equals("advancements") || !path.endsWith(".json"))
            return null;
        return new ResourceLocation(parts[1], parts[3].substring(0, parts[3].length() - 5));
    }

    private void add(ResourceLocation id, Reader reader) throws IOException {
        try (reader) {
            JsonObject json = new JsonParser().parse(reader).getAsJsonObject();
            JsonObject criteria = json.has("criteria") ? json.getAsJsonObject("criteria") : new JsonObject();
            // Keeps only the criterion names here, unlike Minecraft, which also reads the parent,
            // display, rewards and requirements.
            advancements.put(id, new Advancement(id, Set.copyOf(criteria.entrySet().stream().map(Map.Entry::getKey).toList())));
        }
    }

    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }
}
