/*
 * Declares the mod's items through a deferred register: block items for the frame and each crate
 * tier, a key item for each tier, and a void crate core. Rarity sets the name colour, and
 * legendary crates and keys share EPIC with the epic tier. The two lists group crates and keys
 * from common to legendary, in the same tier order as ModBlocks.DESIGN_CRATES. The block holders
 * from ModBlocks must exist before this class loads, and register must be given the mod event bus.
 */
package cz.vallavio.createwchest.registry;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("createw_chest");

    /**
     * registerSimpleBlockItem names each block item after its block's id, so the frame and crate
     * items share their blocks' ids.
     */
    public static final DeferredItem<BlockItem> CRATE_FRAME = ITEMS.registerSimpleBlockItem(
        ModBlocks.CRATE_FRAME,
        new Item.Properties()
    );
    public static final DeferredItem<BlockItem> COMMON_CRATE = ITEMS.registerSimpleBlockItem(
        ModBlocks.COMMON_CRATE,
        new Item.Properties().rarity(Rarity.COMMON)
    );
    public static final DeferredItem<BlockItem> UNCOMMON_CRATE = ITEMS.registerSimpleBlockItem(
        ModBlocks.UNCOMMON_CRATE,
        new Item.Properties().rarity(Rarity.UNCOMMON)
    );
    public static final DeferredItem<BlockItem> RARE_CRATE = ITEMS.registerSimpleBlockItem(
        ModBlocks.RARE_CRATE,
        new Item.Properties().rarity(Rarity.RARE)
    );
    public static final DeferredItem<BlockItem> EPIC_CRATE = ITEMS.registerSimpleBlockItem(
        ModBlocks.EPIC_CRATE,
        new Item.Properties().rarity(Rarity.EPIC)
    );
    /**
     * Uses Rarity.EPIC, the same as the epic tier, since the vanilla Rarity values stop at EPIC.
     */
    public static final DeferredItem<BlockItem> LEGENDARY_CRATE = ITEMS.registerSimpleBlockItem(
        ModBlocks.LEGENDARY_CRATE,
        new Item.Properties().rarity(Rarity.EPIC)
    );

    /**
     * Each key is a plain item with no behaviour of its own; any use of it happens in code that
     * looks up these holders.
     */
    public static final DeferredItem<Item> COMMON_CRATE_KEY = registerKey("common_crate_key", Rarity.COMMON);
    public static final DeferredItem<Item> UNCOMMON_CRATE_KEY = registerKey("uncommon_crate_key", Rarity.UNCOMMON);
    public static final DeferredItem<Item> RARE_CRATE_KEY = registerKey("rare_crate_key", Rarity.RARE);
    public static final DeferredItem<Item> EPIC_CRATE_KEY = registerKey("epic_crate_key", Rarity.EPIC);
    public static final DeferredItem<Item> LEGENDARY_CRATE_KEY = registerKey("legendary_crate_key", Rarity.EPIC);

    /**
     * Stacks to 64 with RARE rarity; it is a plain item with no block behind it.
     */
    public static final DeferredItem<Item> VOID_CRATE_CORE = ITEMS.registerSimpleItem(
        "void_crate_core",
        new Item.Properties()
            .stacksTo(64)
            .rarity(Rarity.RARE)
    );

    public static final List<DeferredItem<BlockItem>> DESIGN_CRATE_ITEMS = List.of(
        COMMON_CRATE,
        UNCOMMON_CRATE,
        RARE_CRATE,
        EPIC_CRATE,
        LEGENDARY_CRATE
    );
    /**
     * Holds the keys in the same tier order as DESIGN_CRATE_ITEMS, so the same index gives the
     * matching crate and key.
     */
    public static final List<DeferredItem<Item>> DESIGN_KEY_ITEMS = List.of(
        COMMON_CRATE_KEY,
        UNCOMMON_CRATE_KEY,
        RARE_CRATE_KEY,
        EPIC_CRATE_KEY,
        LEGENDARY_CRATE_KEY
    );

    private ModItems() {
    }

    /**
     * All keys share stack size 64, and only their id and rarity differ.
     */
    private static DeferredItem<Item> registerKey(String id, Rarity rarity) {
        return ITEMS.registerSimpleItem(
            id,
            new Item.Properties()
                .stacksTo(64)
                .rarity(rarity)
        );
    }

    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
