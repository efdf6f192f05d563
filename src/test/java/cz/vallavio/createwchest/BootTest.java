/*
 * Starts a host in a fresh temporary game directory and checks that this first start writes
 * config.json, crates.json and rewards.json under config/createw_chest, and that the list
 * command's reply is the first console line, naming the five default crates alphabetically.
 */
package cz.vallavio.createwchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class BootTest {
    @TempDir
    Path gameDir;

    @Test
    void firstStartWritesTheDefaultCratesAndListsThem() {
        GameHost host = GameHost.start(gameDir);
        host.command("/createw list");

        assertEquals("CreateW crates: common, epic, legendary, rare, uncommon", host.server().getConsole().get(0));
        for (String file : new String[] {"config.json", "crates.json", "rewards.json"}) {
            assertTrue(Files.exists(gameDir.resolve("config/createw_chest").resolve(file)), file);
        }
        host.stop();
    }
}
