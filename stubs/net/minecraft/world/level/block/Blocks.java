// Stand-in for the game's Blocks: the vanilla blocks the mod and its default config name.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block AMETHYST_BLOCK = register("amethyst_block");
    public static final Block GOLD_BLOCK = register("gold_block");
    public static final Block COPPER_BLOCK = register("copper_block");
    public static final Block MOSS_BLOCK = register("moss_block");
    public static final Block OBSIDIAN = register("obsidian");

    private Blocks() {
    }

    private static Block register(String id) {
        // Each block gets default properties here, while the game's Blocks give each block its own
        // strength and sound.
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(id), new Block(BlockBehaviour.Properties.of()));
    }
}
