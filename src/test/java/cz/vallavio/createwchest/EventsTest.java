/*
 * Checks the plugin's world-side event handling: block protection for crate and frame blocks, idle
 * particles around bound crates, cleanup and saving on server stop, persistence of virtual keys,
 * and creative tab contents. A fresh GameHost is started before each test and stopped after it.
 * Tests drive it with commands, clicks and ticks, then inspect particles, display entities, block
 * state, player state or files.
 */
package cz.vallavio.createwchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.vallavio.createwchest.block.CrateChestBlock;
import cz.vallavio.createwchest.registry.ModBlocks;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class EventsTest {
    /**
     * The bind commands below use the same coordinates 0 64 0, so placement and binding refer to
     * this block.
     */
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @TempDir
    Path gameDir;
    GameHost host;

    @BeforeEach
    void start() {
        // A test that restarts the host reassigns this field, so AfterEach stops the newest
        // instance.
        host = GameHost.start(gameDir);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private Map<String, Integer> particlesOver(int ticks) {
        // Drains particles queued earlier, so the returned map, keyed by particle id with counts,
        // covers only the given ticks.
        host.level().takeParticles();
        host.tick(ticks);
        return host.level().takeParticles();
    }

    private int holograms() {
        return host.level().getEntities(EntityTypeTest.forClass(Display.TextDisplay.class), e -> true).size();
    }

    @Test
    void protectedBlocksResistNonOperatorsAndDispensers() {
        ServerPlayer op = host.join("Op", true, false);
        ServerPlayer bob = host.join("Bob", false, false);
        List<Block> blocks = new ArrayList<>(List.of(ModBlocks.CRATE_FRAME.get()));
        ModBlocks.DESIGN_CRATES.forEach(crate -> blocks.add(crate.get()));
        for (Block block : blocks) {
            // A non-operator and a null placer are both refused. An operator succeeds, Bob cannot
            // break the block, and the operator's break clears POS for the next block.
            assertFalse(host.place(bob, POS, block), block.toString());
            assertFalse(host.place(null, POS, block), block.toString());
            assertTrue(host.place(op, POS, block), block.toString());
            assertFalse(host.breakBlock(bob, POS), block.toString());
            assertTrue(host.level().getBlockState(POS).is(block));
            assertTrue(host.breakBlock(op, POS), block.toString());
        }
        // Plain stone placed without a player and broken by Bob succeeds, showing the refusals
        // apply to the mod's blocks only.
        assertTrue(host.place(null, POS, Blocks.STONE));
        assertTrue(host.breakBlock(bob, POS));
    }

    @Test
    void idleParticlesOnlyAroundBoundCratesWithVisuals() {
        host.setBlock(POS, ModBlocks.COMMON_CRATE.get());
        // The crate block alone emits nothing. Once bound, it yields six smoke particles over 16
        // ticks, and setting visual to false stops them again.
        assertEquals(Map.of(), particlesOver(16));
        host.command("/createw bind common 0 64 0");
        assertEquals(Map.of("minecraft:smoke", 6), particlesOver(16));
        host.command("/createw set common visual false");
        assertEquals(Map.of(), particlesOver(16));
    }

    @Test
    void serverStopCancelsOpeningsRemovesHologramsAndSaves() throws Exception {
        ServerPlayer alice = host.join("Alice", false, false);
        host.setBlock(POS, ModBlocks.COMMON_CRATE.get());
        host.command("/createw bind common 0 64 0");
        host.command("/createw key item give Alice common 1");
        host.command("/createw key virtual give Alice rare 3");
        Path crates = gameDir.resolve("config/createw_chest/crates.json");
        // crates.json is deleted before stopping, so finding it again afterwards shows that stop
        // writes the crates.
        Files.delete(crates);
        host.click(alice, POS, false);
        // Ten ticks in, the roulette is running: one hologram exists and the block's OPEN state is
        // true.
        host.tick(10);
        assertEquals(1, holograms());
        assertTrue(host.level().getBlockState(POS).getValue(CrateChestBlock.OPEN));
        int messages = alice.getMessages().size();
        host.stop();
        // Stopping mid-opening sends Alice nothing and leaves her key unused. It also removes the
        // hologram and closes the block.
        assertEquals(messages, alice.getMessages().size());
        assertEquals(1, alice.getMainHandItem().getCount());
        assertEquals(0, holograms());
        assertFalse(host.level().getBlockState(POS).getValue(CrateChestBlock.OPEN));
        assertTrue(Files.readString(crates).contains("\"common\""));
        // Virtual keys are expected in world/data/createw_chest_keys.dat under the world folder.
        assertTrue(Files.readString(gameDir.resolve("world/data/createw_chest_keys.dat")).contains("rare"));
    }

    @Test
    void virtualKeysSurviveARestart() {
        host.join("Alice", false, false);
        host.command("/createw key virtual give Alice rare 3");
        host.stop();
        host = GameHost.start(gameDir);
        host.join("Alice", false, false);
        host.command("/createw key virtual get Alice rare");
        // The whole console of the new host is compared, so startup and joining must print nothing
        // to it.
        assertEquals(List.of("Alice has 3x virtual key for 'rare'."), host.server().getConsole());
    }

    @Test
    void keysAndCratesAreOnlyInTheFunctionalBlocksTab() {
        List<String> ids = new ArrayList<>();
        // Key items come first, then crate blocks, each in tier order. The tab must list them in
        // exactly this order.
        for (String kind : new String[] {"_crate_key", "_crate"}) {
            for (String crate : new String[] {"common", "uncommon", "rare", "epic", "legendary"}) {
                ids.add("createw_chest:" + crate + kind);
            }
        }
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.allTabs()) {
            List<String> entries = GameHost.creativeTab(tab).stream().map(stack -> stack.getItem().toString()).toList();
            // Every tab other than functional blocks must yield an empty list from
            // GameHost.creativeTab.
            assertEquals(tab == CreativeModeTabs.FUNCTIONAL_BLOCKS ? ids : List.of(), entries, tab.location().toString());
        }
    }
}
