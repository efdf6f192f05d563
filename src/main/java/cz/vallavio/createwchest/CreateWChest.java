/*
 * Hooks the mod into NeoForge. The constructor adds blocks, items, block entities and menus to the
 * mod bus and puts the design key and crate items in the functional blocks creative tab. The
 * gameplay handlers go on the game bus, and each one hands its work to a single CrateManager. That
 * manager is loaded and its holograms refreshed when the server starts, and it is ticked after
 * every server tick. When the server stops, its pending openings are cancelled and its displays
 * removed before it saves. Protected blocks can be broken or placed only by players with
 * permission level 2.
 */
package cz.vallavio.createwchest;

import com.mojang.logging.LogUtils;

import cz.vallavio.createwchest.command.CreateWCommands;
import cz.vallavio.createwchest.crate.CrateManager;
import cz.vallavio.createwchest.registry.ModBlockEntities;
import cz.vallavio.createwchest.registry.ModBlocks;
import cz.vallavio.createwchest.registry.ModItems;
import cz.vallavio.createwchest.registry.ModMenus;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(CreateWChest.MOD_ID)
public final class CreateWChest {
    public static final String MOD_ID = "createw_chest";
    public static final String DISPLAY_NAME = "CreateW_chest";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * There is one manager per mod instance, shared by every handler and by the command tree.
     * Crate state loaded at server start is therefore the same state that is ticked, used by
     * commands and saved at stop.
     */
    private final CrateManager crateManager = new CrateManager();

    public CreateWChest(IEventBus modEventBus, ModContainer modContainer) {
        // Registration happens on the mod bus passed to the constructor, while the gameplay
        // listeners below go on NeoForge.EVENT_BUS.
        ModBlocks.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModMenus.register(modEventBus);

        modEventBus.addListener(this::onBuildCreativeTabContents);

        NeoForge.EVENT_BUS.addListener(this::onServerStarting);
        NeoForge.EVENT_BUS.addListener(this::onServerStopping);
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onBreakBlock);
        NeoForge.EVENT_BUS.addListener(this::onPlaceBlock);
        NeoForge.EVENT_BUS.addListener(this::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedOut);
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
    }

    private void onBuildCreativeTabContents(BuildCreativeModeTabContentsEvent event) {
        if (event.getTabKey() == CreativeModeTabs.FUNCTIONAL_BLOCKS) {
            ModItems.DESIGN_KEY_ITEMS.forEach(event::accept);
            ModItems.DESIGN_CRATE_ITEMS.forEach(event::accept);
        }
    }

    private void onServerStarting(ServerStartingEvent event) {
        crateManager.load(event.getServer());
        crateManager.refreshHolograms();
    }

    /**
     * Saving is the last step, after pending openings are cancelled and holograms and visuals are
     * removed.
     */
    private void onServerStopping(ServerStoppingEvent event) {
        crateManager.cancelAllPendingOpenings("server stopping");
        crateManager.removeHolograms();
        crateManager.removeVisuals();
        crateManager.save();
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        CreateWCommands.register(event.getDispatcher(), crateManager);
    }

    private void onBreakBlock(BlockEvent.BreakEvent event) {
        // A break is cancelled only when the block is protected and the breaker fails
        // canAdminCrates, which also rejects a null player.
        if (ModBlocks.isProtectedBlock(event.getState().getBlock()) && !canAdminCrates(event.getPlayer())) {
            event.setCanceled(true);
        }
    }

    private void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        // For a protected block, any placer that is not a Player, including a null entity, is
        // refused; a player needs permission level 2.
        if (ModBlocks.isProtectedBlock(event.getPlacedBlock().getBlock())
                && (!(event.getEntity() instanceof Player player) || !canAdminCrates(player))) {
            event.setCanceled(true);
        }
    }

    /**
     * Requires permission level 2 or higher; a null player counts as no permission.
     */
    private boolean canAdminCrates(Player player) {
        return player != null && player.hasPermissions(2);
    }

    private void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The event fires once per hand, so only the main hand is processed. This keeps one click
        // from being handled twice, and off-hand clicks fall through to normal behaviour.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        Player player = event.getEntity();
        Level level = event.getLevel();
        // Only the logical server handles crates, so client-side events and non-ServerPlayer
        // entities return early.
        if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // When the manager consumes the click, both block use and item use are denied and the
        // event is cancelled with SUCCESS. Neither the block's own interaction nor the held item
        // then runs.
        boolean handled = crateManager.handleBlockInteraction(serverPlayer, serverLevel, event.getPos(), player.isShiftKeyDown());
        if (handled) {
            event.setUseBlock(TriState.FALSE);
            event.setUseItem(TriState.FALSE);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        // If the click was not handled but the main hand holds a key (a non-blank crate name), the
        // player is sent a message. The click then fails, so the key is never used as an ordinary
        // item or on the block.
        String keyCrate = crateManager.mainHandKeyCrate(serverPlayer);
        if (!keyCrate.isBlank()) {
            serverPlayer.sendSystemMessage(crateManager.unboundKeyClickMessage(keyCrate, event.getPos()));
            event.setUseBlock(TriState.FALSE);
            event.setUseItem(TriState.FALSE);
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    /**
     * Cancels only this player's pending openings.
     */
    private void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer serverPlayer) {
            crateManager.cancelPendingOpenings(serverPlayer, "player logged out");
        }
    }

    /**
     * Runs in the Post phase, after the server's own tick work.
     */
    private void onServerTick(ServerTickEvent.Post event) {
        crateManager.tick(event.getServer());
    }
}
