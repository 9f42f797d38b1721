/*
 * Keeps client-side vertical offsets for items on belt ramps in sync with a properties file under
 * config. refresh() is throttled by System.nanoTime, writes DEFAULTS if the file is absent, and
 * reparses only when the modification time and then the text change. Parsed values go through
 * number() and reach the static fields only once every key has passed. modelOffset() reads the
 * last good Properties for per-item overrides.
 */
package create.betterbelts.client;

import com.mojang.logging.LogUtils;

import java.io.StringReader;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class RampVisualSettings {

    public static double itemYOffset = -0.125;
    public static boolean diagnostics = true;

    private static double flatOffset = -0.03125;
    private static double blockOffset = 0.0;
    private static double customOffset = 0.0;
    private static long nextCheck;
    private static String lastContent;
    private static long lastModified = Long.MIN_VALUE;
    /**
     * Last Properties that loaded without error, so every item. key in it has already passed
     * number().
     */
    private static Properties current = new Properties();
    private static boolean pathReported;

    private static final String DEFAULTS = """
        # Reloaded while a ramp is visible. Decimal separator: dot.
        # Final adjustment = itemYOffset + category offset OR exact item override.
        itemYOffset=-0.125
        flatOffset=-0.03125
        blockOffset=0.0
        customOffset=0.0
        # Exact override replaces the category offset, not itemYOffset.
        item.create\\:mechanical_arm=0.015625
        diagnostics=true
        """;

    private RampVisualSettings() {
    }

    public static void refresh() {
        long now = System.nanoTime();
        if (now < nextCheck) {
            return;
        }
        nextCheck = now + 3_000_000_000L;

        Path path = Path.of("config", "betterbelts-ramp-visual-v3.properties")
            .toAbsolutePath()
            .normalize();
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                // CREATE_NEW together with the ignored exception covers the file appearing between
                // the exists check and this write.
                try {
                Files.writeString(path, DEFAULTS, StandardOpenOption.CREATE_NEW);
                } catch (FileAlreadyExistsException ignored) {
                }
            }
            if (!pathReported) {
                LogUtils.getLogger().info("[RampV3] config={}", path);
                pathReported = true;
            }

            long modified = Files.getLastModifiedTime(path).toMillis();
            // Once content has loaded, an unchanged modification time skips the read entirely.
            if (lastContent != null && modified == lastModified) {
                return;
            }
            lastModified = modified;
            String content = Files.readString(path);
            if (content.equals(lastContent)) {
                return;
            }

            Properties p = new Properties();
            p.load(new StringReader(content));
            double base = number(p, "itemYOffset", -0.125);
            double flat = number(p, "flatOffset", -0.03125);
            double block = number(p, "blockOffset", 0.0);
            double custom = number(p, "customOffset", 0.0);
            // Override values are parsed here only to validate them; one out of range aborts the
            // whole load.
            for (String key : p.stringPropertyNames()) {
                if (key.startsWith("item.")) {
                    number(p, key, 0.0);
                }
            }
            // Assigned only after every parse above succeeded, so a bad file leaves all previous
            // values in place.
            itemYOffset = base;
            flatOffset = flat;
            blockOffset = block;
            customOffset = custom;
            diagnostics = Boolean.parseBoolean(p.getProperty("diagnostics", "true").trim());
            current = p;
            lastContent = content;
            LogUtils.getLogger().info(
                "[RampV3] config loaded base={} flat={} block={} custom={}",
                base,
                flat,
                block,
                custom
            );
        } catch (Exception e) {
            LogUtils.getLogger().warn("[RampV3] config error at {}: {}", path, e.toString());
            // After a failure the next attempt waits 10 s instead of the usual 3 s.
            nextCheck = now + 10_000_000_000L;
        }
    }

    private static double number(Properties p, String key, double fallback) {
        // A missing key parses the fallback instead. Example: 0.5 passes, while 0.6 or NaN throws,
        // and non-numeric text throws NumberFormatException.
        double value = Double.parseDouble(p.getProperty(key, Double.toString(fallback)));
        if (!Double.isFinite(value) || Math.abs(value) > 0.5D) {
            throw new IllegalArgumentException(key + " must be between -0.5 and 0.5");
        }
        return value;
    }

    /**
     * Returns only the override or category part, never itemYOffset. A file line
     * item.create\:mechanical_arm gives the key item.create:mechanical_arm once Properties
     * unescapes the colon. Without an override, m_7521_() picks customOffset, otherwise m_7539_()
     * chooses between blockOffset and flatOffset.
     */
    public static double modelOffset(ItemStack stack, BakedModel model) {
        String key = "item." + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (current.containsKey(key)) {
            return number(current, key, 0.0);
        }
        if (model.m_7521_()) {
            return customOffset;
        }
        return model.m_7539_() ? blockOffset : flatOffset;
    }
}
