/*
 * Registers the block entity type shared by every crate block, under the "createw_chest"
 * namespace. The register method must be given the mod event bus so that the deferred holder is
 * filled during registry events.
 */
package cz.vallavio.createwchest.registry;

import cz.vallavio.createwchest.blockentity.CrateChestBlockEntity;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "createw_chest");

    /**
     * The supplier runs only during registration, which is when the five ModBlocks crate holders
     * are resolved. The one type accepts all of those blocks, and the null third argument means no
     * data-fixer type is attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CrateChestBlockEntity>> CRATE_CHEST =
        BLOCK_ENTITIES.register("crate_chest", () -> new BlockEntityType<>(
            CrateChestBlockEntity::new,
            Set.<Block>of(
                ModBlocks.COMMON_CRATE.get(),
                ModBlocks.UNCOMMON_CRATE.get(),
                ModBlocks.RARE_CRATE.get(),
                ModBlocks.EPIC_CRATE.get(),
                ModBlocks.LEGENDARY_CRATE.get()
            ),
            null
        ));

    private ModBlockEntities() {
    }

    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
