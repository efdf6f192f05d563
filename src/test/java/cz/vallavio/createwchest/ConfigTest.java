/*
 * Checks how the crate plugin loads, recovers and migrates its JSON files under
 * config/createw_chest. Each test starts a GameHost on a fresh temporary game directory, often
 * edits the files between runs, and then checks the result through console output, spawned display
 * entities and the file contents. The usual pattern is to start and stop a host once so the
 * default files exist, edit them with the Gson helpers, and start again so the edits are read at
 * startup. The shared AfterEach stops whatever host is assigned, so every test must leave the
 * field pointing at the last host it started.
 */
package cz.vallavio.createwchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.Display;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class ConfigTest {
    /**
     * JUnit gives each test its own empty directory, so files written by one test never reach
     * another.
     */
    @TempDir
    Path gameDir;
    GameHost host;

    @AfterEach
    void stop() {
        // Stops the host last assigned by the test. Hosts started and stopped inline are not
        // tracked here.
        host.stop();
    }

    private Path file(String name) {
        // With an empty name this resolves to the config directory itself, which is how the tests
        // create it.
        return gameDir.resolve("config/createw_chest").resolve(name);
    }

    /**
     * Parses the whole file, lets change mutate the root in place, and writes it back as compact
     * JSON. The file must already exist, which is why tests first start and stop a host to produce
     * the defaults.
     */
    private void edit(String name, Consumer<JsonObject> change) throws IOException {
        JsonObject root = JsonParser.parseString(Files.readString(file(name))).getAsJsonObject();
        change.accept(root);
        Files.writeString(file(name), root.toString());
    }

    /**
     * Linear search of the "crates" array by id. A missing id fails the test with the id as the
     * message instead of returning null.
     */
    private JsonObject crate(JsonObject root, String id) {
        for (var crate : root.getAsJsonArray("crates")) {
            if (crate.getAsJsonObject().get("id").getAsString().equals(id)) {
                return crate.getAsJsonObject();
            }
        }
        throw new AssertionError(id);
    }

    /**
     * Records the console size before running the command and copies only the lines added after
     * it. The copy keeps the result fixed even if more output arrives later.
     */
    private List<String> console(String command) {
        List<String> console = host.server().getConsole();
        int from = console.size();
        host.command(command);
        return List.copyOf(console.subList(from, console.size()));
    }

    private <T extends Display> int visuals(Class<T> type) {
        // Only displays tagged createw_chest_visual are counted, so holograms and other untagged
        // displays are excluded.
        return host.level().getEntities(EntityTypeTest.forClass(type), e -> e.getTags().contains("createw_chest_visual")).size();
    }

    @Test
    void startLoadsTheEditedFilesAndSpawnsDisplaysOfBoundCrates() throws IOException {
        // This first run only writes the default files so that edit has something to parse.
        GameHost.start(gameDir).stop();
        edit("crates.json", root -> {
            JsonObject common = crate(root, "common");
            common.addProperty("displayName", "Shiny Box");
            common.addProperty("dimension", "minecraft:overworld");
            common.addProperty("x", 2);
            common.addProperty("y", 64);
            common.addProperty("z", 3);
            common.addProperty("visualSpawnFrame", true);
            // The %crate_name% line is expected to render as the displayName "Shiny Box", with
            // lines joined by a newline.
            common.add("hologramLines", JsonParser.parseString("[\"%crate_name%\", \"Open me\"]"));
        });
        edit("config.json", root -> root.getAsJsonObject("visual").addProperty("spawnAccentItem", true));
        // The second start reads the edited files, so the crate is already bound at overworld 2 64
        // 3 when its displays spawn.
        host = GameHost.start(gameDir);

        assertTrue(console("/createw info common").get(0).startsWith("Crate 'common' (Shiny Box) | position: minecraft:overworld 2 64 3 |"));
        var holograms = host.level().getEntities(EntityTypeTest.forClass(Display.TextDisplay.class), e -> true);
        assertEquals(1, holograms.size());
        assertEquals("Shiny Box\nOpen me", holograms.get(0).getText().getString());
        assertTrue(holograms.get(0).getTags().contains("createw_chest_common"));
        // With visualSpawnFrame and spawnAccentItem both on, startup is expected to produce five
        // tagged block displays and one tagged item display.
        assertEquals(5, visuals(Display.BlockDisplay.class));
        assertEquals(1, visuals(Display.ItemDisplay.class));
    }

    @Test
    void brokenConfigRunsOnDefaultsAndIsNotOverwritten() throws IOException {
        Files.createDirectories(file(""));
        // The config is truncated JSON, so parsing fails. crates.json, by contrast, is valid and
        // defines a crate 'mine'.
        String broken = "{\"language\": \"en\", \"crates\": [";
        Files.writeString(file("config.json"), broken);
        Files.writeString(file("crates.json"), "{\"crates\": [{\"id\": \"mine\", \"displayName\": \"Mine\"}]}");
        host = GameHost.start(gameDir);

        // Only the five default crates are listed, not 'mine', so a broken config.json also means
        // crates.json is not used for the crate list.
        assertEquals(List.of("CreateW crates: common, epic, legendary, rare, uncommon"), console("/createw list"));
        host.command("/createw save");
        // Saving must leave the broken text byte for byte, keep 'mine' in crates.json and not
        // create rewards.json.
        assertEquals(broken, Files.readString(file("config.json")));
        assertTrue(Files.readString(file("crates.json")).contains("\"mine\""));
        assertFalse(Files.exists(file("rewards.json")));
    }

    @Test
    void deletedConfigFileComesBackWithoutTouchingTheCrates() throws IOException {
        host = GameHost.start(gameDir);
        // Everything after the id becomes the display name, here "Gift Box".
        host.command("/createw create gift Gift Box");
        Files.delete(file("config.json"));
        // Reloading without config.json should recreate it and keep the runtime crate 'gift' in
        // the list and in crates.json.
        host.command("/createw reload");

        assertEquals(List.of("CreateW crates: common, epic, gift, legendary, rare, uncommon"), console("/createw list"));
        assertTrue(Files.exists(file("config.json")));
        assertTrue(Files.readString(file("crates.json")).contains("\"Gift Box\""));
    }

    @Test
    void cratesInAnOldSingleFileConfigMigrateWithTheirRewards() throws IOException {
        Files.createDirectories(file(""));
        // Old single-file layout, where crates and their rewards sit inside config.json.
        Files.writeString(file("config.json"), """
                {"language": "en", "crates": [{"id": "vault", "displayName": "Vault", "rewards": [
                  {"id": "gold", "weight": 1, "items": [{"item": "minecraft:gold_ingot", "count": 3}]}]}]}""");
        // The first start performs the migration. The second proves the split files load on their
        // own.
        GameHost.start(gameDir).stop();
        host = GameHost.start(gameDir);

        assertEquals(List.of("CreateW crates: common, epic, legendary, rare, uncommon, vault"), console("/createw list"));
        assertTrue(console("/createw reward list vault").get(0).startsWith("Rewards: gold"));
        // After migration the crate is gone from config.json, its definition is in crates.json and
        // its reward items are in rewards.json.
        assertFalse(Files.readString(file("config.json")).contains("\"vault\""));
        assertTrue(Files.readString(file("crates.json")).contains("\"Vault\""));
        assertTrue(Files.readString(file("rewards.json")).contains("minecraft:gold_ingot"));
    }

    @Test
    void czechLanguageSwapsOnlyTheTextsStillAtTheirDefault() throws IOException {
        GameHost.start(gameDir).stop();
        edit("config.json", root -> {
            // With language set to cs, the customised "saved" text must survive while default
            // texts switch to Czech.
            root.addProperty("language", "cs");
            root.getAsJsonObject("messages").addProperty("saved", "Stored it.");
        });
        host = GameHost.start(gameDir);

        assertEquals(List.of("Bedny CreateW: common, epic, legendary, rare, uncommon"), console("/createw list"));
        assertTrue(console("/createw info rare").get(0).startsWith("Bedna 'rare' (Vzácná bedna) | pozice: není svázána |"));
        assertEquals(List.of("Stored it."), console("/createw save"));
        assertTrue(Files.readString(file("rewards.json")).contains("\"message\": \"Získal(a) jsi %reward% z %crate_name%.\""));
        // A deleted built-in crate is recreated on reload with its Czech default display name.
        host.command("/createw delete common");
        host.command("/createw reload");
        assertTrue(console("/createw info common").get(0).startsWith("Bedna 'common' (Běžná bedna) |"));
    }
}
