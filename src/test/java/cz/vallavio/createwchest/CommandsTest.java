/*
 * Drives the createw command tree through the host and checks the replies, the JSON files under
 * config/createw_chest, the open menus, the inventories and the display entities it leaves behind.
 * Each test gets a fresh temporary game directory, so it starts from the default crates with one
 * non-operator player joined. Console replies are taken from the console's last line and player
 * replies from that player's last message. JSON is parsed straight from the files, so assertions
 * see what the commands saved to disk.
 */
package cz.vallavio.createwchest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.vallavio.createwchest.registry.ModBlocks;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.GameHost;

class CommandsTest {
    private static final BlockPos POS = new BlockPos(2, 64, 3);

    @TempDir
    Path gameDir;
    GameHost host;
    ServerPlayer bob;

    @BeforeEach
    void start() {
        host = GameHost.start(gameDir);
        bob = host.join("Bob", false, false);
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    /**
     * Runs the command as the server console and returns the last console line, which is this
     * command's reply whenever it prints one.
     */
    private String run(String command) {
        host.command(command);
        return last(host.server().getConsole());
    }

    /**
     * Same as the console version but as a player: the reply is that player's last message, so a
     * command that answers nothing returns an earlier line.
     */
    private String run(ServerPlayer player, String command) {
        host.command(player, command);
        return last(player.getMessages());
    }

    /**
     * Returns "" when there are no lines, so an assertion against an empty log fails on the text
     * instead of throwing.
     */
    private static String last(List<String> lines) {
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }

    private Path file(String name) {
        return gameDir.resolve("config/createw_chest").resolve(name);
    }

    private String read(String name) throws IOException {
        return Files.readString(file(name));
    }

    /**
     * Looks the crate up by id in the saved "crates" array and returns null when the file no
     * longer holds it, as after delete.
     */
    private JsonObject crate(String id) throws IOException {
        for (JsonElement crate : JsonParser.parseString(read("crates.json")).getAsJsonObject().getAsJsonArray("crates")) {
            if (crate.getAsJsonObject().get("id").getAsString().equals(id)) {
                return crate.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Casts the player's current menu, so this only works while a chest menu such as the preview
     * or the roulette is open.
     */
    private ItemStack slot(int slot) {
        return ((ChestMenu) bob.containerMenu).slots.get(slot).getItem();
    }

    /**
     * Opens the preview through the console and reads one slot; each call opens it afresh, so the
     * slot reflects the latest chances.
     */
    private ItemStack preview(String crate, int slot) {
        host.command("/createw preview Bob " + crate);
        return slot(slot);
    }

    /**
     * Throws NullPointerException for a stack with no custom name.
     */
    private static String name(ItemStack stack) {
        return stack.get(DataComponents.CUSTOM_NAME).getString();
    }

    private static List<String> lore(ItemStack stack) {
        ItemLore lore = stack.get(DataComponents.LORE);
        return lore.lines().stream().map(Component::getString).toList();
    }

    private List<? extends Display.TextDisplay> holograms() {
        return host.level().getEntities(EntityTypeTest.forClass(Display.TextDisplay.class), e -> true);
    }

    /**
     * The crate block has to be placed before binding; bindRefusesABlockThatIsNotTheCrate shows
     * the bind is refused on any other block.
     */
    private void bindCommon() {
        host.setBlock(POS, ModBlocks.COMMON_CRATE.get());
        assertEquals("Bound crate 'common' to 2 64 3.", run("/createw bind common 2 64 3"));
    }

    /**
     * Forty-five ticks is the span after which openRunsTheRouletteWithoutAKey finds the roulette
     * finished and the reward handed out.
     */
    private void openGiftFor(ServerPlayer player) {
        host.command("/createw open " + player.getGameProfile().getName() + " gift");
        host.tick(45);
    }

    @Test
    void reloadReadsTheEditedFiles() throws IOException {
        // Editing the file directly and then reloading shows that the display name is read back
        // from disk.
        Files.writeString(file("crates.json"), read("crates.json").replace("\"Common Crate\"", "\"Rusty Crate\""));
        assertEquals("CreateW_chest config reloaded.", run("/createw reload"));
        assertTrue(run("/createw info common").startsWith("Crate 'common' (Rusty Crate) |"));
    }

    @Test
    void saveWritesTheFilesAgain() throws IOException {
        // With all three files gone, save has to write them again from what is loaded, default
        // rewards included.
        for (String name : List.of("config.json", "crates.json", "rewards.json")) {
            Files.delete(file(name));
        }
        assertEquals("CreateW_chest config saved.", run("/createw save"));
        assertTrue(Files.exists(file("config.json")));
        assertEquals("Common Crate", crate("common").get("displayName").getAsString());
        assertTrue(read("rewards.json").contains("\"iron_bundle\""));
    }

    @Test
    void infoDescribesTheCrate() {
        assertEquals("Crate 'common' (Common Crate) | position: not bound | rewards: 3 | consume key: yes | key mode: both"
                + " | preview: yes | visual: yes | animation: roulette", run("/createw info common"));
    }

    @Test
    void createAddsANewCrateOnce() throws IOException {
        // The words after the id form the display name, here "Gift Box".
        assertEquals("Created crate 'gift'.", run("/createw create gift Gift Box"));
        assertTrue(run("/createw info gift").startsWith("Crate 'gift' (Gift Box) | position: not bound | rewards: 0 |"));
        assertEquals("Gift Box", crate("gift").get("displayName").getAsString());
        // "GIFT" gets one message that covers both a clash with an existing id and an id that is
        // not allowed; the list afterwards still holds a single gift, sorted among the defaults.
        assertEquals("error: The crate already exists or has an invalid id.", run("/createw create GIFT Other"));
        assertEquals("CreateW crates: common, epic, gift, legendary, rare, uncommon", run("/createw list"));
    }

    @Test
    void deleteRemovesTheCrateAndItsRewards() throws IOException {
        // The delete drops the crate and its rewards entry together, and deleting the same id
        // again counts as an unknown crate.
        assertEquals("Deleted crate 'rare'.", run("/createw delete rare"));
        assertNull(crate("rare"));
        assertFalse(JsonParser.parseString(read("rewards.json")).getAsJsonObject().getAsJsonObject("rewards").has("rare"));
        assertEquals("error: Unknown crate 'rare'.", run("/createw delete rare"));
    }

    @Test
    void bindPutsTheCrateOnItsBlock() throws IOException {
        bindCommon();
        // The position is saved in the crate's JSON as separate coordinates, and binding spawns
        // exactly one text display.
        assertTrue(run("/createw info common").contains("| position: minecraft:overworld 2 64 3 |"));
        assertEquals(3, crate("common").get("z").getAsInt());
        assertEquals(1, holograms().size());
        assertEquals("COMMON CRATE\nRight click to open\nShift + right click to preview", holograms().get(0).getText().getString());
        // 2.5 is block x 2 plus half a block, so the hologram sits over the centre of the block.
        assertEquals(2.5, holograms().get(0).getX());
        host.setBlock(new BlockPos(9, 64, 9), ModBlocks.UNCOMMON_CRATE.get());
        run("/createw bind uncommon 9 64 9");
        // The glowing flag is read from the saved tag of the second hologram, the one spawned for
        // the uncommon crate.
        assertTrue(holograms().get(1).saveWithoutId(new CompoundTag()).getBoolean("Glowing"));
    }

    @Test
    void unbindReleasesTheBlock() throws IOException {
        bindCommon();
        assertEquals("Unbound crate 'common'.", run("/createw unbind common"));
        assertTrue(run("/createw info common").contains("| position: not bound |"));
        // Unbinding removes the coordinate fields from the JSON and takes the hologram away.
        assertFalse(crate("common").has("x"));
        assertTrue(holograms().isEmpty());
        assertEquals("error: Unknown crate 'nope'.", run("/createw unbind nope"));
    }

    @Test
    void setStoresEveryOption() throws IOException {
        // Each row holds the command option, the value to set and the JSON field it lands in; the
        // names can differ, as preview is stored as previewEnabled.
        String[][] options = {
            {"name", "Shiny Box", "displayName"}, {"consumeKey", "false", "consumeKey"}, {"preview", "false", "previewEnabled"},
            {"hologram", "false", "hologramEnabled"}, {"visual", "false", "visualEnabled"}, {"theme", "royal", "visualTheme"},
            {"visualBlock", "minecraft:gold_block", "visualFrameBlock"}, {"visualItem", "minecraft:emerald", "visualAccentItem"},
            {"idleParticle", "minecraft:flame", "idleParticle"}, {"particleStyle", "ring", "idleParticleStyle"},
            {"particleYOffset", "2.5", "idleParticleYOffset"}, {"broadcast", "true", "broadcastReward"},
            {"keyMode", "virtual", "keyMode"}, {"keyItem", "createw_chest:rare_crate_key", "keyItem"},
            {"blockItem", "createw_chest:rare_crate", "blockItem"}, {"lidAnimation", "heavy", "lidAnimation"},
            {"animation", "quick_flash", "openingAnimation"}};
        for (String[] option : options) {
            assertEquals("Updated crate 'common'.", run("/createw set common " + option[0] + " " + option[1]), option[0]);
        }
        JsonObject common = crate("common");
        // getAsString also reads booleans and numbers, so false comes back as "false" and 2.5 as
        // "2.5", matching the text given to set.
        for (String[] option : options) {
            assertEquals(option[1], common.get(option[2]).getAsString(), option[0]);
        }
    }

    @Test
    void setRefusesInvalidValues() throws IOException {
        String before = read("crates.json");
        // A bad key mode, an unknown animation, an unregistered block and an unknown crate all get
        // the same reply, and the file must stay byte for byte as it was.
        for (String command : List.of("common keyMode sometimes", "common animation spin", "common visualBlock minecraft:nope", "nope keyMode item")) {
            assertEquals("error: Unknown crate, option, or invalid value.", run("/createw set " + command), command);
        }
        assertEquals(before, read("crates.json"));
        assertTrue(run("/createw info common").endsWith("key mode: both | preview: yes | visual: yes | animation: roulette"));
    }

    @Test
    void previewShowsTheRewards() {
        ItemStack iron = preview("common", 0);
        assertEquals(3, ((ChestMenu) bob.containerMenu).getRowCount());
        // The preview slot shows a single ingot named after the reward, while the lore carries the
        // real count of 16, the chance and the crate name.
        assertEquals("1 minecraft:iron_ingot", iron.toString());
        assertEquals("iron_bundle", name(iron));
        assertEquals(List.of("Chance: 55%", "Item: 16x minecraft:iron_ingot", "Crate: Common Crate"), lore(iron));
        assertEquals(List.of("Chance: 15%", "Item: 2x minecraft:emerald", "Crate: Common Crate"), lore(slot(2)));
        // Common has three rewards, so the fourth slot stays empty.
        assertTrue(slot(3).isEmpty());
    }

    @Test
    void openRunsTheRouletteWithoutAKey() {
        // With the other two chances at zero, the roulette can only land on iron.
        run("/createw reward chance common iron_bundle 100");
        run("/createw reward chance common copper_bundle 0");
        run("/createw reward chance common emerald 0");
        host.command("/createw open Bob common");
        assertEquals("createw_chest:crate_roulette_9x3", BuiltInRegistries.MENU.getKey(bob.containerMenu.getType()).toString());
        assertEquals("Spinning Common Crate...", last(bob.getMessages()));
        // The spin starts with the hotbar still empty; the reward only arrives when the roulette
        // ends.
        assertTrue(bob.getInventory().items.get(0).isEmpty());
        host.tick(45);
        // Slot 13 is the middle of the 9x3 grid, at row 1 and column 4, where the winner is shown.
        assertEquals("WIN: iron_bundle", name(slot(13)));
        assertEquals("16 minecraft:iron_ingot", bob.getInventory().items.get(0).toString());
        assertEquals("You won iron from Common Crate.", last(bob.getMessages()));
    }

    @Test
    void rewardListNamesTheRewards() {
        // The list keeps the order in which rewards were added; tab completion further down sorts
        // them instead.
        assertEquals("Rewards: iron_bundle, copper_bundle, emerald", run("/createw reward list common"));
        run("/createw create gift Gift");
        assertEquals("No rewards are configured.", run("/createw reward list gift"));
    }

    @Test
    void rewardRemoveDropsTheReward() throws IOException {
        // The removal is saved at once: the id disappears from rewards.json, and removing it a
        // second time is an error.
        assertEquals("Removed reward 'emerald' from 'common'.", run("/createw reward remove common emerald"));
        assertEquals("Rewards: iron_bundle, copper_bundle", run("/createw reward list common"));
        assertFalse(read("rewards.json").contains("\"emerald\""));
        assertEquals("error: Unknown crate or reward.", run("/createw reward remove common emerald"));
    }

    @Test
    void rewardChanceChangesTheOdds() {
        // The new chance of 12.5 stands against 45 held by the other two rewards, so the preview
        // shows 12.5 / 57.5 = 21.74%, rounded to two decimals.
        assertEquals("Updated reward 'iron_bundle' chance in 'common' to 12.5%.", run("/createw reward chance common iron_bundle 12.5"));
        assertEquals("Chance: 21.74%", lore(preview("common", 0)).get(0));
        assertEquals("error: Unknown crate or reward.", run("/createw reward chance common nope 5"));
    }

    @Test
    void rewardHandAddsTheHeldStack() {
        ServerPlayer alice = host.join("Alice", true, false);
        // The operator starts with an empty hand, so the first hand reward is refused.
        assertEquals("error: Unknown crate or empty main hand.", run(alice, "/createw reward hand common held 5"));
        host.command("/createw key item give Alice rare 2");
        assertEquals("Added hand item reward 'held' to 'common'.", run(alice, "/createw reward hand common held 5"));
        // The held stack is copied into the reward, and the operator keeps both keys.
        assertEquals(2, alice.getMainHandItem().getCount());
        assertEquals("Rewards: iron_bundle, copper_bundle, emerald, held", run("/createw reward list common"));
        // A chance of 5 against the existing 100 gives 5 / 105 = 4.76%, and the lore shows the
        // copied stack of two keys.
        assertEquals(List.of("Chance: 4.76%", "Item: 2x createw_chest:rare_crate_key", "Crate: Common Crate"), lore(preview("common", 3)));
        // The console has no hand, so a hand reward sent from it fails and the list stays as it
        // was.
        assertTrue(run("/createw reward hand common other 5").startsWith("error: "));
        assertEquals("Rewards: iron_bundle, copper_bundle, emerald, held", run("/createw reward list common"));
    }

    @Test
    void rewardCommandRunsForTheWinner() {
        run("/createw create gift Gift");
        // %player% in the command is replaced by the winner's name, so after the opening that
        // player holds two virtual rare keys.
        assertEquals("Added command reward 'bonus' to 'gift'.", run("/createw reward command gift bonus 1 /createw key virtual give %player% rare 2"));
        openGiftFor(bob);
        assertEquals("Bob has 2x virtual key for 'rare'.", run("/createw key virtual get Bob rare"));
        assertEquals("error: Unknown crate 'nope'.", run("/createw reward command nope bonus 1 say hi"));
    }

    @Test
    void rewardItemGivesTheNamedItem() {
        run("/createw create gift Gift");
        assertEquals("error: Unknown crate or invalid item.", run("/createw reward item gift gem 1 minecraft:nope 3"));
        // The words after the count become the stack's custom name; the unregistered item in the
        // line above is refused.
        assertEquals("Added item reward 'gem' to 'gift'.", run("/createw reward item gift gem 1 minecraft:diamond 3 Shiny Gem"));
        openGiftFor(bob);
        assertEquals("3 minecraft:diamond", bob.getInventory().items.get(0).toString());
        assertEquals("Shiny Gem", name(bob.getInventory().items.get(0)));
    }

    @Test
    void keyItemGiveHandsOutNamedKeyStacks() {
        // Seventy keys split into a full stack of 64 in the selected slot and 6 in the next slot.
        assertEquals("Gave 70x item key for 'common' to Bob.", run("/createw key item give Bob common 70"));
        ItemStack key = bob.getMainHandItem();
        assertEquals("64 createw_chest:common_crate_key", key.toString());
        assertEquals("6 createw_chest:common_crate_key", bob.getInventory().items.get(1).toString());
        assertEquals("Common Crate Key", name(key));
        // Each key carries a custom name and two lore lines that name its crate.
        assertEquals(List.of("Common Crate", "Use this key on the matching crate."), lore(key));
        assertEquals("error: Unknown crate 'nope'.", run("/createw key item give Bob nope 3"));
    }

    @Test
    void virtualKeysCanBeGivenTakenAndRead() {
        assertEquals("Gave 5x virtual key for 'common' to Bob. Total: 5.", run("/createw key virtual give Bob common 5"));
        assertEquals("Removed 2x virtual key for 'common' from Bob. Total: 3.", run("/createw key virtual take Bob common 2"));
        assertEquals("Bob has 3x virtual key for 'common'.", run("/createw key virtual get Bob common"));
        // Taking more keys than the player holds stops at zero instead of going negative.
        assertEquals("Removed 9x virtual key for 'common' from Bob. Total: 0.", run("/createw key virtual take Bob common 9"));
        assertEquals("error: Unknown crate 'nope'.", run("/createw key virtual give Bob nope 1"));
        assertEquals("error: Unknown crate 'nope'.", run("/createw key virtual take Bob nope 1"));
    }

    @Test
    void hologramRefreshReplacesTheHologram() {
        bindCommon();
        Display.TextDisplay before = holograms().get(0);
        // Refresh replaces the entity with a new one and removes the old one, leaving a single
        // hologram.
        assertEquals("CreateW_chest displays refreshed.", run("/createw hologram refresh"));
        assertEquals(1, holograms().size());
        assertNotSame(before, holograms().get(0));
        assertTrue(before.isRemoved());
    }

    @Test
    void visualRefreshReplacesTheFrame() throws IOException {
        // Frames are off in the default config; replacing the text in config.json turns them on
        // before the reload.
        Files.writeString(file("config.json"), read("config.json").replace("\"spawnFrame\": false", "\"spawnFrame\": true"));
        run("/createw reload");
        bindCommon();
        List<? extends Display.BlockDisplay> before = host.level().getEntities(EntityTypeTest.forClass(Display.BlockDisplay.class), e -> true);
        // With frames on, one bound crate has five block displays; after the refresh there are
        // still five, and the first of the old ones is gone.
        assertEquals(5, before.size());
        assertEquals("CreateW_chest visuals refreshed.", run("/createw visual refresh"));
        List<? extends Display.BlockDisplay> after = host.level().getEntities(EntityTypeTest.forClass(Display.BlockDisplay.class), e -> true);
        assertEquals(5, after.size());
        assertFalse(after.contains(before.get(0)));
    }

    @Test
    void tabCompletionOffersTheIds() {
        run("/createw create gift Gift");
        // Suggestions come sorted alphabetically: crate ids, then the reward ids of the named
        // crate, then the opening animation names.
        assertEquals(List.of("common", "epic", "gift", "legendary", "rare", "uncommon"), host.complete("createw info "));
        assertEquals(List.of("copper_bundle", "emerald", "iron_bundle"), host.complete("createw reward remove common "));
        assertEquals(List.of("casino_slot", "legendary_burst", "quick_flash", "roulette", "royal_cascade"), host.complete("createw set common animation "));
    }

    @Test
    void firstChanceCopiesTheOtherWeightsIntoChances() {
        run("/createw create duo Duo");
        // Weights of 3 and 1 give 3 / 4 = 75% for the first reward.
        run("/createw reward item duo big 3 minecraft:diamond 1");
        run("/createw reward item duo small 1 minecraft:emerald 1");
        assertEquals("Chance: 75%", lore(preview("duo", 0)).get(0));
        // After a chance of 50, the other reward keeps its weight of 1 as its chance: 50 / 51 =
        // 98.04% and 1 / 51 = 1.96%.
        run("/createw reward chance duo big 50");
        assertEquals("Chance: 98.04%", lore(preview("duo", 0)).get(0));
        assertEquals("Chance: 1.96%", lore(slot(1)).get(0));
    }

    @Test
    void bindRefusesABlockThatIsNotTheCrate() throws IOException {
        // Stone sits where the crate should be, so bind gives the unknown-crate reply and changes
        // neither the JSON nor the world.
        host.setBlock(POS, Blocks.STONE);
        assertEquals("error: Unknown crate 'common'.", run("/createw bind common 2 64 3"));
        assertTrue(run("/createw info common").contains("| position: not bound |"));
        assertFalse(crate("common").has("x"));
        assertTrue(holograms().isEmpty());
    }

    @Test
    void onlyOperatorsKnowTheCommand() {
        ServerPlayer alice = host.join("Alice", true, false);
        // For a non-operator the whole createw node is hidden, so the dispatcher reports an
        // unknown command; the operator gets the list.
        assertEquals("error: Unknown or incomplete command: createw delete common", run(bob, "/createw delete common"));
        assertEquals("CreateW crates: common, epic, legendary, rare, uncommon", run(alice, "/createw list"));
    }

    @Test
    void outOfRangeNumbersAreRefusedBeforeAnyHandler() throws IOException {
        String crates = read("crates.json");
        String rewards = read("rewards.json");
        // Each case pairs a command whose argument is just outside its range with the parser's
        // reply. The ranges are key counts 1 to 6400, reward item counts 1 to 99, chances 0 to 100
        // and particle offsets 0.1 to 3.0.
        String[][] cases = {
            {"key item give Bob common 0", "Integer must not be less than 1, found 0"},
            {"key item give Bob common 6401", "Integer must not be more than 6400, found 6401"},
            {"reward item common gem 1 minecraft:diamond 0", "Integer must not be less than 1, found 0"},
            {"reward item common gem 1 minecraft:diamond 100", "Integer must not be more than 99, found 100"},
            {"reward chance common emerald -1", "Double must not be less than 0.0, found -1.0"},
            {"reward chance common emerald 101", "Double must not be more than 100.0, found 101.0"},
            {"set common particleYOffset 0.05", "Double must not be less than 0.1, found 0.05"},
            {"set common particleYOffset 3.5", "Double must not be more than 3.0, found 3.5"}};
        for (String[] refused : cases) {
            assertEquals("error: " + refused[1], run("/createw " + refused[0]), refused[0]);
        }
        // Nothing reached a handler: no keys were given, and both files and the reward list are
        // unchanged.
        assertTrue(bob.getInventory().items.stream().allMatch(ItemStack::isEmpty));
        assertEquals(crates, read("crates.json"));
        assertEquals(rewards, read("rewards.json"));
        assertEquals("Rewards: iron_bundle, copper_bundle, emerald", run("/createw reward list common"));
    }

    @Test
    void handRewardKeepsNameLoreAndDataThroughSnbt() {
        ServerPlayer alice = host.join("Alice", true, false);
        host.command("/createw key item give Alice rare 1");
        run("/createw create gift Gift");
        // The operator's held rare key becomes the gift's only reward.
        run(alice, "/createw reward hand gift key 1");
        openGiftFor(bob);
        ItemStack held = alice.getMainHandItem();
        ItemStack won = bob.getInventory().items.get(0);
        assertEquals("1 createw_chest:rare_crate_key", won.toString());
        assertEquals("Rare Crate Key", name(won));
        // Name, lore and custom data survive the SNBT round trip, including the crate tag that
        // reads back as "rare".
        assertEquals(lore(held), lore(won));
        assertEquals(held.get(DataComponents.CUSTOM_DATA), won.get(DataComponents.CUSTOM_DATA));
        assertEquals("rare", won.get(DataComponents.CUSTOM_DATA).copyTag().getString("crate"));
    }

    @Test
    void keysThatDoNotFitDropAtThePlayer() {
        // 2304 is 36 slots of 64, so the first give fills the inventory exactly and drops nothing.
        run("/createw key item give Bob common 2304");
        assertTrue(bob.getDropped().isEmpty());
        // The next ten have no room left and are dropped as one named stack.
        run("/createw key item give Bob common 10");
        assertEquals(1, bob.getDropped().size());
        assertEquals("10 createw_chest:common_crate_key", bob.getDropped().get(0).toString());
        assertEquals("Common Crate Key", name(bob.getDropped().get(0)));
    }
}
