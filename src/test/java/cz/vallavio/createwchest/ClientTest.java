/*
 * Checks the client side of opening a crate through a host that has both a server and a client
 * level. Before each test a non-operator player joins, a common crate is placed at a fixed
 * position, and the player gets two common key items, so a plain click starts the roulette and a
 * sneaking click opens the preview. The tests follow the lid angle on the client copy of the block
 * entity and the renderer turning the chest model by that angle. They also cover the roulette
 * screen and its menu type, the read-only menus, and how long the server keeps the OPEN state.
 */
package cz.vallavio.createwchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import cz.vallavio.createwchest.block.CrateChestBlock;
import cz.vallavio.createwchest.blockentity.CrateChestBlockEntity;
import cz.vallavio.createwchest.client.gui.CrateRouletteScreen;
import cz.vallavio.createwchest.gui.ReadOnlyChestMenu;
import cz.vallavio.createwchest.registry.ModBlockEntities;
import cz.vallavio.createwchest.registry.ModBlocks;
import cz.vallavio.createwchest.registry.ModMenus;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class ClientTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    @TempDir
    Path gameDir;
    GameHost host;
    ServerPlayer bob;

    @BeforeEach
    void start() {
        host = GameHost.start(gameDir);
        bob = host.join("Bob", false, false);
        host.setBlock(POS, ModBlocks.COMMON_CRATE.get());
        host.command("/createw key item give Bob common 2");
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Reads the crate from the client level, since the block gives a ticker only on the client and
     * the lid angle moves only there.
     */
    private CrateChestBlockEntity clientCrate() {
        return (CrateChestBlockEntity) host.level().getClientLevel().getBlockEntity(POS);
    }

    @Test
    @SuppressWarnings("unchecked")
    void clickTurnsTheLidOfTheClientCrateInTheRenderer() {
        // Two ticks after the click the lid is already open, and three ticks later it is wider, so
        // the angle grows while the crate opens.
        host.click(bob, POS, false);
        host.tick(2);
        float early = clientCrate().getOpenAngle(1.0F);
        host.tick(3);
        float angle = clientCrate().getOpenAngle(1.0F);
        assertTrue(early > 0 && angle > early, early + " then " + angle);

        var context = new BlockEntityRendererProvider.Context();
        // The renderer comes from the provider registered for the crate block entity type, so the
        // registration is tested as well as the renderer.
        var renderer = (BlockEntityRenderer<CrateChestBlockEntity>) BlockEntityRenderers.createEntityRenderers(context).get(ModBlockEntities.CRATE_CHEST.get());
        renderer.render(clientCrate(), 1.0F, new PoseStack(), type -> null, 0, 0);
        // The lid is read from a new bakeLayer call, so this relies on the context handing back
        // the same part the renderer turned; the expected value is the angle in radians, negated.
        assertEquals(-Math.toRadians(angle), context.bakeLayer(ModelLayers.CHEST).getChild("lid").xRot, 1e-6);
    }

    @Test
    void rouletteOpensTheClientScreenOfItsMenuType() {
        host.click(bob, POS, false);

        // The click opens the roulette screen on the client, with the crate's display name in its
        // title.
        var screen = assertInstanceOf(CrateRouletteScreen.class, bob.getScreen());
        assertEquals("Opening: Common Crate", screen.getTitle().getString());
        var menu = assertInstanceOf(ReadOnlyChestMenu.class, screen.getMenu());
        assertEquals(3, menu.getRowCount());
        assertEquals(ModMenus.CRATE_ROULETTE_9X3.get(), menu.getType());
        // The screen holds the client's own menu built for the roulette type, which is a different
        // object from the server's open menu.
        assertNotSame(bob.containerMenu, menu);
    }

    private void clickAll(ChestMenu menu, int slot) {
        for (ClickType type : List.of(ClickType.PICKUP, ClickType.QUICK_MOVE, ClickType.PICKUP_ALL)) {
            menu.clicked(slot, 0, type, bob);
        }
    }

    @Test
    void readOnlyMenusKeepTheirItems() {
        // A sneaking click opens the preview, which keeps the crate slots read-only but leaves the
        // player's own slots usable.
        host.click(bob, POS, true);
        ChestMenu preview = (ChestMenu) bob.containerMenu;
        ItemStack reward = preview.slots.get(0).getItem().copy();
        // Pickup, shift-click and collect on a reward slot leave the reward where it was and put
        // nothing on the cursor.
        clickAll(preview, 0);
        assertEquals(reward, preview.slots.get(0).getItem());
        assertTrue(preview.getCarried().isEmpty());

        // The 3-row menu has 27 crate slots followed by 27 main inventory slots, so index 54 is
        // the first hotbar slot, where the keys are.
        int hotbar = 27 + 27;
        // Shift-clicking the keys moves nothing, because quickMoveStack returns an empty stack.
        preview.clicked(hotbar, 0, ClickType.QUICK_MOVE, bob);
        assertEquals(2, bob.getMainHandItem().getCount());
        // A plain pickup on the player's own slot works in the preview and puts both keys on the
        // cursor. Clicks on the empty crate slot 5 and on reward slot 0 then neither drop the keys
        // nor take anything.
        preview.clicked(hotbar, 0, ClickType.PICKUP, bob);
        clickAll(preview, 5);
        clickAll(preview, 0);
        assertTrue(preview.slots.get(5).getItem().isEmpty());
        assertEquals(reward, preview.slots.get(0).getItem());
        assertEquals(2, preview.getCarried().getCount());
        // Closing the menu returns the carried keys to the player's hand.
        host.close(bob);
        assertEquals(2, bob.getMainHandItem().getCount());

        // The roulette locks the player's inventory too, so even the hotbar slot ignores every
        // click type.
        host.click(bob, POS, false);
        ChestMenu roulette = (ChestMenu) bob.containerMenu;
        clickAll(roulette, hotbar);
        clickAll(roulette, 13);
        assertTrue(roulette.getCarried().isEmpty());
        assertEquals(2, bob.getMainHandItem().getCount());
    }

    /**
     * Opens the crate and ticks up to 120 times, recording the last tick the client lid was open
     * and the first tick the server block lost OPEN. The loop stops at that first tick.
     */
    private int checkLidTiming(String lid) {
        host.click(bob, POS, false);
        int lastMoving = 0;
        int closedAt = 0;
        for (int tick = 1; tick <= 120 && closedAt == 0; tick++) {
            host.tick(1);
            if (clientCrate().getOpenAngle(1.0F) > 0) {
                lastMoving = tick;
            }
            if (!host.level().getBlockState(POS).getValue(CrateChestBlock.OPEN)) {
                closedAt = tick;
            }
        }
        // The lid must move for more than 20 ticks, and OPEN must clear 2 to 8 ticks after the lid
        // last moved. A lid last open at tick 30 passes with OPEN gone at any tick from 32 to 38.
        // A closedAt still at 0 fails the check.
        assertTrue(lastMoving > 20 && closedAt > lastMoving + 1 && closedAt <= lastMoving + 8, lid + ": lid moving until " + lastMoving + ", OPEN until " + closedAt);
        return lastMoving;
    }

    @Test
    void crateStaysOpenJustAsLongAsItsLidAnimation() {
        int classic = checkLidTiming("classic");
        host.tick(20);
        host.command("/createw set common lidAnimation heavy");
        // The heavy lid keeps moving longer than the classic one, and OPEN still has to follow it
        // within the same window.
        assertTrue(checkLidTiming("heavy") > classic);
    }
}
