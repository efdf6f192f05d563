/*
 * Declares the mod's blocks through a deferred register: a plain crate frame and five crate tiers.
 * All five tiers use one factory and differ only in id and light level. The tiers are also
 * collected in a list that isProtectedBlock checks. Holder values can only be read after register
 * has been given the mod event bus and registration has run.
 */
package cz.vallavio.createwchest.registry;

import cz.vallavio.createwchest.block.CrateChestBlock;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("createw_chest");

    /**
     * Blast resistance of 1200 makes the frame very hard to blow up. The light function ignores
     * block state, so the frame always gives light level 4.
     */
    public static final DeferredBlock<Block> CRATE_FRAME = BLOCKS.registerSimpleBlock(
        "crate_frame",
        BlockBehaviour.Properties.of()
            .strength(1.5F, 1200.0F)
            .sound(SoundType.AMETHYST)
            .lightLevel(state -> 4)
    );

    /**
     * Light levels rise by tier: 0, 2, 4, 5 and 8.
     */
    public static final DeferredBlock<CrateChestBlock> COMMON_CRATE = registerCrate("common_crate", 0);
    public static final DeferredBlock<CrateChestBlock> UNCOMMON_CRATE = registerCrate("uncommon_crate", 2);
    public static final DeferredBlock<CrateChestBlock> RARE_CRATE = registerCrate("rare_crate", 4);
    public static final DeferredBlock<CrateChestBlock> EPIC_CRATE = registerCrate("epic_crate", 5);
    public static final DeferredBlock<CrateChestBlock> LEGENDARY_CRATE = registerCrate("legendary_crate", 8);
    /**
     * Lists the five tiers from common to legendary, in the same order as the block set in
     * ModBlockEntities.
     */
    public static final List<DeferredBlock<CrateChestBlock>> DESIGN_CRATES = List.of(
        COMMON_CRATE,
        UNCOMMON_CRATE,
        RARE_CRATE,
        EPIC_CRATE,
        LEGENDARY_CRATE
    );

    private ModBlocks() {
    }

    /**
     * Compares by identity against the resolved holders, so it is true only for the frame block
     * and the five crate blocks, and it calls get on each holder in turn.
     */
    public static boolean isProtectedBlock(Block block) {
        return block == CRATE_FRAME.get() || DESIGN_CRATES.stream().anyMatch(crate -> block == crate.get());
    }

    /**
     * Each tier shares the same strength and wood sound. noOcclusion stops the block hiding the
     * faces of blocks next to it, which suits a model that does not fill the whole block. The
     * lightLevel lambda captures the tier's value.
     */
    private static DeferredBlock<CrateChestBlock> registerCrate(String id, int lightLevel) {
        return BLOCKS.registerBlock(
            id,
            CrateChestBlock::new,
            BlockBehaviour.Properties.of()
                .strength(2.8F, 1200.0F)
                .sound(SoundType.WOOD)
                .lightLevel(state -> lightLevel)
                .noOcclusion()
        );
    }

    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
