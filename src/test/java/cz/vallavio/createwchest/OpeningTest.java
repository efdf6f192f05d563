/*
 * Covers crate opening end to end: a click on the crate block or an open command starts a roulette
 * menu that spins for a number of ticks, then grants a reward and consumes a key. Before each
 * test, the common crate block is placed at POS and the reward chances are set so iron_bundle
 * always wins, which makes every result deterministic. Tests then count inventory items, key
 * items, player messages and virtual key balances. Timing matters: the reward arrives on the 45th
 * tick after the click, and the cooldown that follows ends within 12 more ticks.
 */
package cz.vallavio.createwchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.vallavio.createwchest.registry.ModBlocks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class OpeningTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * Exact default English texts. Their comparisons fail if the default messages change.
     */
    private static final String NO_KEY = "You do not have a key for Common Crate.";
    private static final String WON = "You won iron from Common Crate.";

    @TempDir
    Path gameDir;
    GameHost host;
    ServerPlayer alice;

    @BeforeEach
    void start() {
        host = GameHost.start(gameDir);
        alice = host.join("Alice", false, false);
        host.setBlock(POS, ModBlocks.COMMON_CRATE.get());
        // Chances of 100, 0 and 0 leave iron_bundle as the only reward that can be drawn. The
        // other tests depend on this.
        run("/createw reward chance common iron_bundle 100", "/createw reward chance common copper_bundle 0", "/createw reward chance common emerald 0");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private void run(String... commands) {
        for (String command : commands) {
            host.command(command);
        }
    }

    private void click() {
        host.click(alice, POS, false);
    }

    private void openAndWait() {
        click();
        // 57 ticks are 45 to finish the roulette plus 12 to pass the cooldown, so a following
        // click can open again at once.
        host.tick(57);
    }

    private static String last(List<String> lines) {
        return lines.get(lines.size() - 1);
    }

    private int count(ServerPlayer player, String id) {
        // Sums every main inventory stack with a matching item id, so a reward split over several
        // stacks still counts in full.
        return player.getInventory().items.stream().filter(s -> s.getItem().toString().equals(id)).mapToInt(ItemStack::getCount).sum();
    }

    private static String item(ChestMenu menu, int slot) {
        return menu.slots.get(slot).getItem().getItem().toString();
    }

    private int keys(String id) {
        // Key items use the id pattern <crate>_crate_key in the createw_chest namespace.
        return count(alice, "createw_chest:" + id + "_crate_key");
    }

    private String virtualKeys(String crate) {
        host.command("/createw key virtual get Alice " + crate);
        // The get command prints its answer to the console, and the last line is that answer.
        return last(host.server().getConsole());
    }

    private void setConfig(String from, String to) throws Exception {
        Path file = gameDir.resolve("config/createw_chest/config.json");
        // Plain text replace on the raw file, followed by a reload. If the from text is absent,
        // the file stays the same and the test runs on the old value.
        Files.writeString(file, Files.readString(file).replace(from, to));
        host.command("/createw reload");
    }

    @Test
    void boundCrateSpinsRewardsTakesKeyAtEndAndCoolsDown() {
        run("/createw bind common 0 64 0", "/createw key item give Alice common 2");
        click();
        ChestMenu menu = (ChestMenu) alice.containerMenu;
        assertEquals("createw_chest:crate_roulette_9x3", BuiltInRegistries.MENU.getKey(menu.getType()).toString());
        // Slots 4, 13 and 22 are column 4 of the three rows. The yellow panes mark slot 13 between
        // them as the winning slot.
        assertEquals(3, menu.getRowCount());
        assertEquals("minecraft:yellow_stained_glass_pane", item(menu, 4));
        assertEquals("minecraft:yellow_stained_glass_pane", item(menu, 22));
        assertEquals("minecraft:iron_ingot", item(menu, 10));
        host.level().takeParticles();
        host.level().takeSounds();
        // After 44 ticks, eight hat sounds and enchant particles have played, but both keys and no
        // iron remain, because the key is taken only at the end.
        host.tick(44);
        assertEquals(8, host.level().takeSounds().get("minecraft:block.note_block.hat"));
        assertTrue(host.level().takeParticles().get("minecraft:enchant") > 0);
        assertEquals(2, keys("common"));
        assertEquals(0, count(alice, "minecraft:iron_ingot"));
        // The 45th tick ends the spin: slot 13 is renamed for the winner, 16 iron ingots arrive,
        // and the held stack drops from 2 to 1.
        host.tick(1);
        assertEquals("WIN: iron_bundle", menu.slots.get(13).getItem().get(DataComponents.CUSTOM_NAME).getString());
        assertEquals(16, count(alice, "minecraft:iron_ingot"));
        assertEquals(WON, last(alice.getMessages()));
        assertEquals(1, alice.getMainHandItem().getCount());
        // An immediate second click hits the cooldown. After 12 ticks a click opens again, and 45
        // ticks later the second reward doubles the iron to 32 and uses the last key.
        click();
        assertEquals("Wait a moment before opening Common Crate again.", last(alice.getMessages()));
        host.tick(12);
        click();
        host.tick(45);
        assertEquals(32, count(alice, "minecraft:iron_ingot"));
        assertEquals(0, keys("common"));
    }

    @Test
    void unboundBuiltInBlockOpensTheCrateNamedAfterIt() {
        // The rare block is not bound, yet clicking it opens the rare crate and takes only the
        // rare key, leaving the common key alone.
        host.setBlock(POS, ModBlocks.RARE_CRATE.get());
        run("/createw key item give Alice common 1", "/createw key item give Alice rare 1");
        click();
        assertTrue(last(alice.getMessages()).contains("Rare Crate"), last(alice.getMessages()));
        host.tick(12);
        assertEquals(0, keys("rare"));
        assertEquals(1, keys("common"));
    }

    @Test
    void commandRewardRunsWithPlaceholdersAndAnnouncementReplacesMessage() throws Exception {
        ServerPlayer bob = host.join("Bob", false, false);
        run("/createw reward command common bonus 5 /createw key virtual give %player% rare 2", "/createw reward chance common bonus 100",
                "/createw reward chance common iron_bundle 0", "/createw set common broadcast true", "/createw key item give Alice common 3");
        openAndWait();
        // String.replace changes every "enabled": false in config.json. Only once both this flag
        // and the crate's broadcast setting are on does the announcement replace "Opened Common
        // Crate.".
        setConfig("\"enabled\": false", "\"enabled\": true");
        openAndWait();
        host.command("/createw set common broadcast false");
        openAndWait();
        String opening = "Spinning Common Crate...", opened = "Opened Common Crate.", announced = "[Crates] Alice opened Common Crate and received bonus.";
        // Three openings produce the three expected message pairs, and Bob receives only the
        // single announcement. The command reward ran each time with %player% as Alice, giving 2
        // rare keys per run for 6 in total.
        assertEquals(List.of(opening, opened, opening, announced, opening, opened), alice.getMessages());
        assertEquals(List.of(announced), bob.getMessages());
        assertEquals("Alice has 6x virtual key for 'rare'.", virtualKeys("rare"));
    }

    @Test
    void commandRewardCanOpenAnotherCrate() {
        // Alice holds no keys here, yet both crates open through the command. The nested opening
        // starts before "Opened Bonus." is sent, as the expected message order shows.
        run("/createw create bonus Bonus", "/createw reward command bonus r 1 createw open %player% common", "/createw open Alice bonus");
        host.tick(100);
        assertEquals(List.of("Spinning Bonus...", "Spinning Common Crate...", "Opened Bonus.", WON), alice.getMessages());
    }

    @Test
    void sneakClickOpensThePreviewInstead() {
        host.command("/createw key item give Alice common 1");
        // A sneak click shows a plain 9x3 preview with the reward named in slot 0. It spends no
        // key, grants no reward and sends no message.
        host.click(alice, POS, true);
        ChestMenu menu = (ChestMenu) alice.containerMenu;
        assertEquals("minecraft:generic_9x3", BuiltInRegistries.MENU.getKey(menu.getType()).toString());
        assertEquals("iron_bundle", menu.slots.get(0).getItem().get(DataComponents.CUSTOM_NAME).getString());
        host.tick(50);
        assertEquals(1, keys("common"));
        assertEquals(0, count(alice, "minecraft:iron_ingot"));
        assertTrue(alice.getMessages().isEmpty());
    }

    @Test
    void keyOnAnotherBlockIsRefusedAndOpensNothing() {
        host.setBlock(POS, Blocks.STONE);
        // On a plain block, a click without a key does nothing at all. A click with a key explains
        // the binding problem, opens no menu and keeps the key.
        click();
        assertTrue(alice.getMessages().isEmpty());
        host.command("/createw key item give Alice common 1");
        click();
        assertEquals("This key is for crate 'common', but the block at 0 64 0 is not bound to it."
                + " Check /createw info common or bind it again with /createw bind common <position>.", last(alice.getMessages()));
        assertSame(alice.inventoryMenu, alice.containerMenu);
        host.tick(50);
        assertEquals(1, keys("common"));
    }

    @Test
    void closingTheRouletteFinishesAtOnce() {
        host.command("/createw key item give Alice common 1");
        click();
        host.tick(5);
        // Closing the menu after 5 ticks finishes the opening at once. The extra ticks that follow
        // must not grant the reward a second time.
        host.close(alice);
        assertEquals(16, count(alice, "minecraft:iron_ingot"));
        assertEquals(0, keys("common"));
        assertEquals(WON, last(alice.getMessages()));
        host.tick(50);
        assertEquals(16, count(alice, "minecraft:iron_ingot"));
    }

    @Test
    void loggingOutDuringTheRouletteCancelsIt() {
        host.command("/createw key virtual give Alice common 1");
        click();
        host.tick(10);
        // Logging out mid-spin cancels the opening: no iron, no win message, and after rejoining
        // the virtual key is still there.
        host.logout(alice);
        host.tick(50);
        assertEquals(0, count(alice, "minecraft:iron_ingot"));
        assertFalse(alice.getMessages().contains(WON));
        host.join("Alice", false, false);
        assertEquals("Alice has 1x virtual key for 'common'.", virtualKeys("common"));
    }

    @Test
    void keyModesIgnoreTheOtherKind() {
        // In virtual mode the held item key is ignored. In item mode the item key is spent and the
        // new virtual key stays untouched.
        run("/createw key item give Alice common 1", "/createw set common keyMode virtual");
        click();
        assertEquals(NO_KEY, last(alice.getMessages()));
        run("/createw set common keyMode item", "/createw key virtual give Alice common 1");
        openAndWait();
        assertEquals(0, keys("common"));
        click();
        assertEquals(NO_KEY, last(alice.getMessages()));
        assertEquals("Alice has 1x virtual key for 'common'.", virtualKeys("common"));
    }

    @Test
    void preferItemKeysDecidesWhichKeyIsTakenFirst() throws Exception {
        // By default the item key is taken first. After preferItemKeys is switched to false, a
        // virtual key is taken instead.
        run("/createw key item give Alice common 2", "/createw key virtual give Alice common 2");
        openAndWait();
        assertEquals(1, keys("common"));
        assertEquals("Alice has 2x virtual key for 'common'.", virtualKeys("common"));
        setConfig("\"preferItemKeys\": true", "\"preferItemKeys\": false");
        openAndWait();
        assertEquals(1, keys("common"));
        assertEquals("Alice has 1x virtual key for 'common'.", virtualKeys("common"));
    }

    @Test
    void openingChecksRunInOrderWithTheirMessages() {
        // A second crate block at 1 64 0 is used to trigger the "already opening" check while the
        // common roulette is still spinning.
        host.setBlock(new BlockPos(1, 64, 0), ModBlocks.RARE_CRATE.get());
        run("/createw create mine My Crate", "/createw key item give Alice common 1");
        click();
        // The checks fire in this order: unknown crate, no rewards, already opening, cooldown, and
        // finally no key once the only key is spent.
        host.command("/createw open Alice nosuch");
        assertEquals("Unknown crate 'nosuch'.", last(alice.getMessages()));
        host.command("/createw open Alice mine");
        assertEquals("My Crate has no rewards configured.", last(alice.getMessages()));
        host.click(alice, new BlockPos(1, 64, 0), false);
        assertEquals("You are already opening a crate. Wait for it to finish.", last(alice.getMessages()));
        host.tick(45);
        click();
        assertEquals("Wait a moment before opening Common Crate again.", last(alice.getMessages()));
        host.tick(12);
        click();
        assertEquals(NO_KEY, last(alice.getMessages()));
    }

    @Test
    void creativePlayerNeedsNoKey() {
        // Carl joins with the third flag set to true and opens the crate without ever being given
        // a key.
        ServerPlayer carl = host.join("Carl", false, true);
        host.click(carl, POS, false);
        host.tick(45);
        assertEquals(16, count(carl, "minecraft:iron_ingot"));
    }

    @Test
    void keyLostDuringTheRouletteGivesNoReward() {
        host.command("/createw key item give Alice common 1");
        click();
        host.tick(10);
        // The only key is assumed to sit in slot 0. Clearing it mid-spin makes the final check
        // report no key and grant nothing.
        alice.getInventory().items.set(0, ItemStack.EMPTY);
        host.tick(35);
        assertEquals(NO_KEY, last(alice.getMessages()));
        assertEquals(0, count(alice, "minecraft:iron_ingot"));
    }
}
