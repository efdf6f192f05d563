/*
 * Registers, on the client mod bus, the renderer for the crate chest block entity and the screen
 * factory for the 9x3 roulette menu. The class has only static handlers, so its constructor is
 * private.
 */
package cz.vallavio.createwchest.client;

import cz.vallavio.createwchest.CreateWChest;
import cz.vallavio.createwchest.client.gui.CrateRouletteScreen;
import cz.vallavio.createwchest.client.render.CrateChestRenderer;
import cz.vallavio.createwchest.gui.ReadOnlyChestMenu;
import cz.vallavio.createwchest.registry.ModBlockEntities;
import cz.vallavio.createwchest.registry.ModMenus;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = CreateWChest.MOD_ID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class CreateWChestClient {
    private CreateWChestClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.CRATE_CHEST.get(), CrateChestRenderer::new);
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The factory casts each menu to ReadOnlyChestMenu because CrateRouletteScreen takes that
        // type. A menu of any other class would throw ClassCastException when the screen opens.
        event.register(
                ModMenus.CRATE_ROULETTE_9X3.get(),
                (menu, playerInventory, title) -> new CrateRouletteScreen((ReadOnlyChestMenu) menu, playerInventory, title)
        );
    }
}
