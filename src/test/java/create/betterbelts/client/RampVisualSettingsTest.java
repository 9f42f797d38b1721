/*
 * Checks the ramp visual settings file end to end: a missing file is created with defaults, a new
 * modification time makes the next refresh reload it, and a file with any bad entry changes
 * nothing. refresh forces an immediate check by resetting nextCheck through reflection. write
 * stores text, moves the file's time and returns four values read back.
 */
package create.betterbelts.client;

import static create.betterbelts.client.RampVisualSettings.modelOffset;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.*;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.*;

import org.junit.jupiter.api.Test;

class RampVisualSettingsTest {
    static final Path FILE = Path.of("config", "betterbelts-ramp-visual-v3.properties");
    long stamp;

    /** Refreshes now, not 3 s after the last check. */
    static void refresh() throws Exception {
        var next = RampVisualSettings.class.getDeclaredField("nextCheck");
        next.setAccessible(true);
        next.setLong(null, Long.MIN_VALUE);
        RampVisualSettings.refresh();
    }

    /** Writes the file (new modification time), refreshes, reads the offsets. */
    List<Double> write(String content) throws Exception {
        Files.writeString(FILE, content);
        // Each call sets the time one second earlier than the last, starting from the created
        // file's stamp, so every write has a modification time not seen before, even within the
        // same second.
        Files.setLastModifiedTime(FILE, FileTime.fromMillis(stamp -= 1000));
        refresh();
        BakedModel flat = new BakedModel(false, new float[3], new float[] {1, 1, 1}),
                cube = new BakedModel(true, new float[3], new float[] {1, 1, 1});
        ItemStack gold = new ItemStack(Items.f_42417_);
        // Order: itemYOffset, iron on the flat model, gold on the flat model, gold on the cube;
        // for the content below that is 0.25, 0.3 from the iron entry over flatOffset 0.1, 0.1,
        // and blockOffset -0.2.
        return List.of(RampVisualSettings.itemYOffset, modelOffset(new ItemStack(Items.f_42416_), flat),
                modelOffset(gold, flat), modelOffset(gold, cube));
    }

    @Test
    void fileIsCreatedReloadedAndRejectedWhole() throws Exception {
        Files.deleteIfExists(FILE);
        try {
            refresh();
            String defaults = Files.readString(FILE);
            assertTrue(defaults.contains("itemYOffset=-0.125\nflatOffset=-0.03125\nblockOffset=0.0\ncustomOffset=0.0"));
            stamp = Files.getLastModifiedTime(FILE).toMillis();
            assertEquals(List.of(-.125, -.03125, -.03125, 0.0), write(defaults));
            // The exact item entry wins over the category offset.
            List<Double> loaded = List.of(.25, .3, .1, -.2);
            String content = "itemYOffset=0.25\nflatOffset=0.1\nblockOffset=-0.2\nitem.minecraft\\:iron_ingot=.3";
            assertEquals(loaded, write(content));
            // A value keeps its meaning with trailing blanks.
            assertEquals(loaded, write(content + "\ndiagnostics=true "));
            assertTrue(RampVisualSettings.diagnostics);
            // Out of range, not a number, or a bad item entry: every previous value stays.
            for (String bad : List.of("flatOffset=0.6", "blockOffset=high", "item.minecraft\\:gold_ingot=-0.51"))
                assertEquals(loaded, write("itemYOffset=0\n" + bad), bad);
        } finally {
            // A new default file restores the defaults; none is left behind.
            Files.deleteIfExists(FILE);
            // This refresh writes a fresh default file and loads its values; the second delete
            // removes that file, and the folder goes only if empty, since File.delete does not
            // remove a non-empty directory.
            refresh();
            Files.deleteIfExists(FILE);
            FILE.getParent().toFile().delete();
        }
    }
}
