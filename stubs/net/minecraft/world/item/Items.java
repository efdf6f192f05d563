// Stand-in for the game's Items: the vanilla items the mod and its default config name.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers only a few vanilla items, unlike the game's Items, which registers every one; the
 * items in the static block get no public field here, though the game's Items has a field for
 * each.
 */
public final class Items {
    public static final Item AIR = registerBlock(Blocks.AIR);
    public static final Item TRIPWIRE_HOOK = register("tripwire_hook", 64);
    public static final Item BARRIER = register("barrier", 64);
    public static final Item COMMAND_BLOCK = register("command_block", 64);
    public static final Item BLACK_STAINED_GLASS_PANE = register("black_stained_glass_pane", 64);
    public static final Item YELLOW_STAINED_GLASS_PANE = register("yellow_stained_glass_pane", 64);
    public static final Item ENDER_EYE = register("ender_eye", 64);
    public static final Item NETHER_STAR = register("nether_star", 64);
    public static final Item CLOCK = register("clock", 64);
    public static final Item AMETHYST_SHARD = register("amethyst_shard", 64);
    public static final Item EMERALD = register("emerald", 64);

    static {
        for (String id : new String[] {"iron_ingot", "copper_ingot", "gold_ingot", "diamond", "experience_bottle", "lapis_lazuli", "echo_shard", "netherite_scrap"}) {
            register(id, 64);
        }
        register("diamond_sword", 1);
        for (Block block : new Block[] {Blocks.STONE, Blocks.AMETHYST_BLOCK, Blocks.GOLD_BLOCK, Blocks.COPPER_BLOCK, Blocks.MOSS_BLOCK, Blocks.OBSIDIAN}) {
            registerBlock(block);
        }
    }

    private Items() {
    }

    private static Item register(String id, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(id), new Item(new Item.Properties().stacksTo(maxStackSize)));
    }

    private static Item registerBlock(Block block) {
        return BuiltInRegistries.ITEM.register(BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
    }
}
