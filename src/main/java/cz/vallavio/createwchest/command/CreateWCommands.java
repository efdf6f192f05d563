/*
 * Builds the Brigadier command tree for crate administration under a single `createw` root and
 * turns each command into a call on one shared CrateManager. Tab completion is partly fixed lists
 * and partly drawn live from the manager, so crate, reward and animation ids track its current
 * state. Each handler reads its arguments from the context and calls one manager method. When that
 * method reports success, handlers that change crate data call `manager.save()` and then send a
 * formatted message. A boolean false from the manager produces a failure message and a result of
 * 0, and nothing is saved.
 */
package cz.vallavio.createwchest.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import cz.vallavio.createwchest.crate.CrateManager;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Static holder for command registration and the handlers it wires up. It keeps no state of its
 * own, and all crate data is read and changed through the CrateManager passed to `register`.
 */
public final class CreateWCommands {
    /**
     * The private constructor stops instantiation, since every member is static.
     */
    private CreateWCommands() {
    }

    /**
     * Registers the whole tree once on the given dispatcher. Every lambda captures the same
     * `manager`, so later commands and suggestions see whatever state that manager holds at the
     * time they run, not at registration.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CrateManager manager) {
        // The id list is fetched again on every completion request, so crates created or deleted
        // at runtime show up or disappear without re-registering the tree.
        SuggestionProvider<CommandSourceStack> crateSuggestions = (context, builder) -> SharedSuggestionProvider.suggest(manager.getCrateIds(), builder);
        // Reward ids depend on the crate typed earlier on the same line. Brigadier's `getString`
        // throws IllegalArgumentException when the `crate` argument is not in the context yet, or
        // is not a string. In that case the catch offers no suggestions instead of letting the
        // exception end completion.
        SuggestionProvider<CommandSourceStack> rewardSuggestions = (context, builder) -> {
            try {
                // Passes the crate id as typed, with no existence check here. How an unknown id is
                // handled is left to `getRewardIds`.
                return SharedSuggestionProvider.suggest(manager.getRewardIds(StringArgumentType.getString(context, "crate")), builder);
            } catch (IllegalArgumentException ignored) {
                // An empty list still returns a completed suggestions future, so the client just
                // sees no options.
                return SharedSuggestionProvider.suggest(List.of(), builder);
            }
        };
        // These are completion hints only: the `mode` argument is a plain word, so any token is
        // accepted. Whether the value is valid is decided by `setCrateOption`, and a rejected
        // value ends in the `setInvalid` failure message.
        SuggestionProvider<CommandSourceStack> keyModeSuggestions = (context, builder) -> SharedSuggestionProvider.suggest(List.of("both", "item", "virtual"), builder);
        // A fixed list of theme names offered for `set <crate> theme`. Input outside this list
        // still reaches `setCrateOption`.
        SuggestionProvider<CommandSourceStack> themeSuggestions = (context, builder) -> SharedSuggestionProvider.suggest(List.of("void", "royal", "crystal", "mechanical", "nature"), builder);
        // Unlike the fixed lists around it, animation ids come from the manager on each request,
        // so they follow the manager's current state.
        SuggestionProvider<CommandSourceStack> animationSuggestions = (context, builder) -> SharedSuggestionProvider.suggest(manager.getAnimationIds(), builder);
        // Lid animation names offered for `set <crate> lidAnimation`. As with the other word
        // arguments, suggestions do not limit what may be typed.
        SuggestionProvider<CommandSourceStack> lidAnimationSuggestions = (context, builder) -> SharedSuggestionProvider.suggest(List.of("classic", "spring", "heavy", "snap", "wide"), builder);
        // Particle style names for `set <crate> particleStyle`. Any word is still forwarded to the
        // manager as the option value.
        SuggestionProvider<CommandSourceStack> particleStyleSuggestions = (context, builder) -> SharedSuggestionProvider.suggest(List.of("ambient", "orbit", "ring", "halo", "spiral", "burst"), builder);
        // Namespaced particle ids for `set <crate> idleParticle`. The argument is a single word,
        // and every entry in this list is a single token because a colon does not end a Brigadier
        // word.
        SuggestionProvider<CommandSourceStack> particleSuggestions = (context, builder) -> SharedSuggestionProvider.suggest(List.of(
                "minecraft:heart", "minecraft:flame", "minecraft:note", "minecraft:happy_villager",
                "minecraft:enchant", "minecraft:portal", "minecraft:end_rod", "minecraft:crit",
                "minecraft:wax_on", "minecraft:totem_of_undying"
        ), builder);

        // The whole tree hangs under one root guarded by permission level 2, so every subcommand
        // inherits that check. Greedy string arguments (displayName, command) always sit last,
        // because they swallow the rest of the input. Key amounts are capped at
        // MAX_KEY_COMMAND_AMOUNT per call. Item reward counts are limited to 1..99, weights to at
        // least 1, chances to 0..100 and particleYOffset to 0.1..3.0. Out-of-range input is
        // rejected by Brigadier before any handler runs.
        dispatcher.register(Commands.literal("createw")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("reload")
                        .executes(context -> reload(context, manager)))
                .then(Commands.literal("save")
                        .executes(context -> save(context, manager)))
                .then(Commands.literal("list")
                        .executes(context -> list(context, manager)))
                .then(Commands.literal("info")
                        .then(Commands.argument("crate", StringArgumentType.word())
                                .suggests(crateSuggestions)
                                .executes(context -> info(context, manager))))
                .then(Commands.literal("create")
                        .then(Commands.argument("crate", StringArgumentType.word())
                                .then(Commands.argument("displayName", StringArgumentType.greedyString())
                                        .executes(context -> create(context, manager)))))
                .then(Commands.literal("delete")
                        .then(Commands.argument("crate", StringArgumentType.word())
                                .suggests(crateSuggestions)
                                .executes(context -> delete(context, manager))))
                .then(Commands.literal("bind")
                        .then(Commands.argument("crate", StringArgumentType.word())
                                .suggests(crateSuggestions)
                                .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                        .executes(context -> bind(context, manager)))))
                .then(Commands.literal("unbind")
                        .then(Commands.argument("crate", StringArgumentType.word())
                                .suggests(crateSuggestions)
                                .executes(context -> unbind(context, manager))))
                .then(Commands.literal("set")
                        .then(Commands.argument("crate", StringArgumentType.word())
                                .suggests(crateSuggestions)
                                .then(Commands.literal("name")
                                        .then(Commands.argument("displayName", StringArgumentType.greedyString())
                                                .executes(context -> setString(context, manager, "name", StringArgumentType.getString(context, "displayName")))))
                                .then(Commands.literal("consumeKey")
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(context -> setBoolean(context, manager, "consumeKey"))))
                                .then(Commands.literal("preview")
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(context -> setBoolean(context, manager, "preview"))))
                                .then(Commands.literal("hologram")
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(context -> setBoolean(context, manager, "hologram"))))
                                .then(Commands.literal("visual")
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(context -> setBoolean(context, manager, "visual"))))
                                .then(Commands.literal("theme")
                                        .then(Commands.argument("theme", StringArgumentType.word())
                                                .suggests(themeSuggestions)
                                                .executes(context -> setString(context, manager, "theme", StringArgumentType.getString(context, "theme")))))
                                .then(Commands.literal("visualBlock")
                                        .then(Commands.argument("block", StringArgumentType.word())
                                                .executes(context -> setString(context, manager, "visualBlock", StringArgumentType.getString(context, "block")))))
                                .then(Commands.literal("visualItem")
                                        .then(Commands.argument("item", StringArgumentType.word())
                                                .executes(context -> setString(context, manager, "visualItem", StringArgumentType.getString(context, "item")))))
                                .then(Commands.literal("idleParticle")
                                        .then(Commands.argument("particle", StringArgumentType.word())
                                                .suggests(particleSuggestions)
                                                .executes(context -> setString(context, manager, "idleParticle", StringArgumentType.getString(context, "particle")))))
                                .then(Commands.literal("particleStyle")
                                        .then(Commands.argument("style", StringArgumentType.word())
                                                .suggests(particleStyleSuggestions)
                                                .executes(context -> setString(context, manager, "particleStyle", StringArgumentType.getString(context, "style")))))
                                .then(Commands.literal("particleYOffset")
                                        .then(Commands.argument("offset", DoubleArgumentType.doubleArg(0.1D, 3.0D))
                                                .executes(context -> setString(context, manager, "particleYOffset", Double.toString(DoubleArgumentType.getDouble(context, "offset"))))))
                                .then(Commands.literal("broadcast")
                                        .then(Commands.argument("value", BoolArgumentType.bool())
                                                .executes(context -> setBoolean(context, manager, "broadcast"))))
                                .then(Commands.literal("keyMode")
                                        .then(Commands.argument("mode", StringArgumentType.word())
                                                .suggests(keyModeSuggestions)
                                                .executes(context -> setString(context, manager, "keyMode", StringArgumentType.getString(context, "mode")))))
                                .then(Commands.literal("keyItem")
                                        .then(Commands.argument("item", StringArgumentType.word())
                                                .executes(context -> setString(context, manager, "keyItem", StringArgumentType.getString(context, "item")))))
                                .then(Commands.literal("blockItem")
                                        .then(Commands.argument("item", StringArgumentType.word())
                                                .executes(context -> setString(context, manager, "blockItem", StringArgumentType.getString(context, "item")))))
                                .then(Commands.literal("lidAnimation")
                                        .then(Commands.argument("animation", StringArgumentType.word())
                                                .suggests(lidAnimationSuggestions)
                                                .executes(context -> setString(context, manager, "lidAnimation", StringArgumentType.getString(context, "animation")))))
                                .then(Commands.literal("animation")
                                        .then(Commands.argument("animation", StringArgumentType.word())
                                                .suggests(animationSuggestions)
                                                .executes(context -> setString(context, manager, "animation", StringArgumentType.getString(context, "animation"))))))
                        )
                .then(Commands.literal("preview")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("crate", StringArgumentType.word())
                                        .suggests(crateSuggestions)
                                        .executes(context -> preview(context, manager)))))
                .then(Commands.literal("open")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("crate", StringArgumentType.word())
                                        .suggests(crateSuggestions)
                                        .executes(context -> open(context, manager)))))
                .then(Commands.literal("reward")
                        .then(Commands.literal("list")
                                .then(Commands.argument("crate", StringArgumentType.word())
                                        .suggests(crateSuggestions)
                                        .executes(context -> listRewards(context, manager))))
                        .then(Commands.literal("remove")
                                .then(Commands.argument("crate", StringArgumentType.word())
                                        .suggests(crateSuggestions)
                                        .then(Commands.argument("rewardId", StringArgumentType.word())
                                                .suggests(rewardSuggestions)
                                                .executes(context -> removeReward(context, manager)))))
                        .then(Commands.literal("chance")
                                .then(Commands.argument("crate", StringArgumentType.word())
                                        .suggests(crateSuggestions)
                                        .then(Commands.argument("rewardId", StringArgumentType.word())
                                                .suggests(rewardSuggestions)
                                                .then(Commands.argument("chancePercent", DoubleArgumentType.doubleArg(0.0D, 100.0D))
                                                        .executes(context -> setRewardChance(context, manager))))))
                        .then(Commands.literal("hand")
                                .then(Commands.argument("crate", StringArgumentType.word())
                                        .suggests(crateSuggestions)
                                        .then(Commands.argument("rewardId", StringArgumentType.word())
                                                .then(Commands.argument("weight", IntegerArgumentType.integer(1))
                                                        .executes(context -> addHandReward(context, manager))))))
                        .then(Commands.literal("command")
                                .then(Commands.argument("crate", StringArgumentType.word())
                                        .suggests(crateSuggestions)
                                        .then(Commands.argument("rewardId", StringArgumentType.word())
                                                .then(Commands.argument("weight", IntegerArgumentType.integer(1))
                                                        .then(Commands.argument("command", StringArgumentType.greedyString())
                                                                .executes(context -> addCommandReward(context, manager)))))))
                        .then(Commands.literal("item")
                                .then(Commands.argument("crate", StringArgumentType.word())
                                        .suggests(crateSuggestions)
                                        .then(Commands.argument("rewardId", StringArgumentType.word())
                                                .then(Commands.argument("weight", IntegerArgumentType.integer(1))
                                                        .then(Commands.argument("item", StringArgumentType.word())
                                                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 99))
                                                                        .executes(context -> addItemReward(context, manager, ""))
                                                                        .then(Commands.argument("displayName", StringArgumentType.greedyString())
                                                                                .executes(context -> addItemReward(context, manager, StringArgumentType.getString(context, "displayName"))))))))))
                )
                .then(Commands.literal("key")
                        .then(Commands.literal("item")
                                .then(Commands.literal("give")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("crate", StringArgumentType.word())
                                                        .suggests(crateSuggestions)
                                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1, CrateManager.MAX_KEY_COMMAND_AMOUNT))
                                                                .executes(context -> giveItemKeys(context, manager)))))))
                        .then(Commands.literal("virtual")
                                .then(Commands.literal("give")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("crate", StringArgumentType.word())
                                                        .suggests(crateSuggestions)
                                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1, CrateManager.MAX_KEY_COMMAND_AMOUNT))
                                                                .executes(context -> giveVirtualKeys(context, manager))))))
                                .then(Commands.literal("take")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("crate", StringArgumentType.word())
                                                        .suggests(crateSuggestions)
                                                        .then(Commands.argument("amount", IntegerArgumentType.integer(1, CrateManager.MAX_KEY_COMMAND_AMOUNT))
                                                                .executes(context -> takeVirtualKeys(context, manager))))))
                                .then(Commands.literal("get")
                                        .then(Commands.argument("player", EntityArgument.player())
                                                .then(Commands.argument("crate", StringArgumentType.word())
                                                        .suggests(crateSuggestions)
                                                        .executes(context -> getVirtualKeys(context, manager)))))))
                .then(Commands.literal("hologram")
                        .then(Commands.literal("refresh")
                                .executes(context -> refreshHolograms(context, manager))))
                .then(Commands.literal("visual")
                        .then(Commands.literal("refresh")
                                .executes(context -> refreshVisuals(context, manager)))));
    }

    /**
     * Reloads manager state and confirms with the configured `reloaded` text. The message is read
     * after `reload()` returns, so it comes from the freshly loaded messages config. There is no
     * save here, so on-disk data is read, not written.
     */
    private static int reload(CommandContext<CommandSourceStack> context, CrateManager manager) {
        manager.reload();
        success(context, manager.messagesConfig().messages.reloaded);
        return 1;
    }

    /**
     * Writes current manager state through `manager.save()` and confirms with the `saved` message.
     * The handler always returns 1, because `save()` gives no result to check.
     */
    private static int save(CommandContext<CommandSourceStack> context, CrateManager manager) {
        manager.save();
        success(context, manager.messagesConfig().messages.saved);
        return 1;
    }

    /**
     * Lists crate ids as one comma-separated line. For example, ids `common` and `rare` give
     * "common, rare", which replaces `%crates%` in `listCrates`.
     */
    private static int list(CommandContext<CommandSourceStack> context, CrateManager manager) {
        // The joined string is empty only when there are no ids at all, because `String.join` of
        // an empty collection yields "". That emptiness is the test used to choose between the two
        // messages.
        String crates = String.join(", ", manager.getCrateIds());
        success(context, crates.isEmpty()
                ? manager.messagesConfig().messages.listNoCrates
                : manager.messagesConfig().messages.listCrates.replace("%crates%", crates));
        return 1;
    }

    /**
     * Sends whatever `describeCrate` returns as a success message and always returns 1. Handling
     * of an unknown crate id, if any, happens inside `describeCrate`.
     */
    private static int info(CommandContext<CommandSourceStack> context, CrateManager manager) {
        String crateId = StringArgumentType.getString(context, "crate");
        success(context, manager.describeCrate(crateId));
        return 1;
    }

    /**
     * Creates a crate from a single-word id and a display name that takes the rest of the line, so
     * the name may contain spaces.
     */
    private static int create(CommandContext<CommandSourceStack> context, CrateManager manager) {
        String crateId = StringArgumentType.getString(context, "crate");
        String displayName = StringArgumentType.getString(context, "displayName");
        // When `createCrate` returns false, the handler stops before `save()`, so a rejected
        // create leaves the saved data alone.
        if (!manager.createCrate(crateId, displayName)) {
            failure(context, manager.messagesConfig().messages.createInvalid);
            return 0;
        }

        // Saves right after a successful change so the new crate is written out without waiting
        // for a separate `createw save`.
        manager.save();
        // In `formatMessage`, the arguments after the template are crate id, player, amount, total
        // and position text. Only the crate id is known here, so the rest are null or 0.
        success(context, manager.formatMessage(manager.messagesConfig().messages.created, crateId, null, 0, 0, null));
        return 1;
    }

    /**
     * Deletes a crate, sending the `unknownCrate` message when `deleteCrate` returns false. Data
     * is saved only after a successful delete.
     */
    private static int delete(CommandContext<CommandSourceStack> context, CrateManager manager) {
        String crateId = StringArgumentType.getString(context, "crate");
        if (!manager.deleteCrate(crateId)) {
            failure(context, manager.formatMessage(manager.messagesConfig().messages.unknownCrate, crateId, null, 0, 0, null));
            return 0;
        }

        manager.save();
        success(context, manager.formatMessage(manager.messagesConfig().messages.crateDeleted, crateId, null, 0, 0, null));
        return 1;
    }

    /**
     * Binds a crate to a block position in the dimension of the command source, which is the level
     * the command runs in and not something taken from the argument.
     */
    private static int bind(CommandContext<CommandSourceStack> context, CrateManager manager) throws CommandSyntaxException {
        String crateId = StringArgumentType.getString(context, "crate");
        // `getLoadedBlockPos` throws a CommandSyntaxException when the resolved position is not
        // loaded or lies outside the world. Brigadier reports that as a command error, and
        // `bindCrate` is never reached.
        BlockPos pos = BlockPosArgument.getLoadedBlockPos(context, "pos");
        String dimension = context.getSource().getLevel().dimension().location().toString();
        // Text shown in the confirmation. For example, a position at x 10, y 64, z -3 becomes "10
        // 64 -3". It is passed as the last `formatMessage` argument.
        String posText = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        // A false result is reported as an unknown crate, and nothing is saved.
        if (!manager.bindCrate(crateId, dimension, pos)) {
            failure(context, manager.formatMessage(manager.messagesConfig().messages.unknownCrate, crateId, null, 0, 0, null));
            return 0;
        }

        manager.save();
        success(context, manager.formatMessage(manager.messagesConfig().messages.bound, crateId, null, 0, 0, posText));
        return 1;
    }

    /**
     * Removes a crate's binding, reporting `unknownCrate` when `unbindCrate` returns false. Data
     * is saved only on success.
     */
    private static int unbind(CommandContext<CommandSourceStack> context, CrateManager manager) {
        String crateId = StringArgumentType.getString(context, "crate");
        if (!manager.unbindCrate(crateId)) {
            failure(context, manager.formatMessage(manager.messagesConfig().messages.unknownCrate, crateId, null, 0, 0, null));
            return 0;
        }

        manager.save();
        success(context, manager.formatMessage(manager.messagesConfig().messages.crateUnbound, crateId, null, 0, 0, null));
        return 1;
    }

    /**
     * Every boolean `set` branch names its argument `value`, so one helper serves them all. It
     * turns the bool into "true" or "false" and hands it to `setString` with the option key chosen
     * in the tree.
     */
    private static int setBoolean(CommandContext<CommandSourceStack> context, CrateManager manager, String option) {
        return setString(context, manager, option, Boolean.toString(BoolArgumentType.getBool(context, "value")));
    }

    /**
     * Shared end point for every `set <crate> <option>` branch. The option key is a fixed literal
     * from the tree and the value is already text. For example, `particleYOffset 1.5` arrives here
     * as option "particleYOffset" and value "1.5".
     */
    private static int setString(CommandContext<CommandSourceStack> context, CrateManager manager, String option, String value) {
        String crateId = StringArgumentType.getString(context, "crate");
        // `setCrateOption` decides both whether the crate exists and whether the value fits the
        // option. The handler reports the same `setInvalid` message for either failure.
        if (!manager.setCrateOption(crateId, option, value)) {
            failure(context, manager.messagesConfig().messages.setInvalid);
            return 0;
        }

        // Saves only after the manager accepts the change, then confirms with `crateUpdated` for
        // that crate.
        manager.save();
        success(context, manager.formatMessage(manager.messagesConfig().messages.crateUpdated, crateId, null, 0, 0, null));
        return 1;
    }

    /**
     * Opens the reward preview for the target player. The handler sends no chat message itself, so
     * any feedback on success or failure comes from `openPreview`. Its boolean becomes the command
     * result of 1 or 0.
     */
    private static int preview(CommandContext<CommandSourceStack> context, CrateManager manager) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        String crateId = StringArgumentType.getString(context, "crate");
        return manager.openPreview(player, crateId) ? 1 : 0;
    }

    /**
     * Opens the crate for the target player and passes false as the third argument of `openCrate`.
     * As with preview, only the 1 or 0 result comes from this handler.
     */
    private static int open(CommandContext<CommandSourceStack> context, CrateManager manager) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        String crateId = StringArgumentType.getString(context, "crate");
        return manager.openCrate(player, crateId, false) ? 1 : 0;
    }

    /**
     * Lists a crate's reward ids joined by ", " into `%rewards%`. An empty list from the manager
     * selects `rewardListEmpty`. This handler always returns 1, and it does not check on its own
     * whether the crate exists.
     */
    private static int listRewards(CommandContext<CommandSourceStack> context, CrateManager manager) {
        String crateId = StringArgumentType.getString(context, "crate");
        List<String> rewards = manager.getRewardIds(crateId);
        success(context, rewards.isEmpty()
                ? manager.messagesConfig().messages.rewardListEmpty
                : manager.messagesConfig().messages.rewardList.replace("%rewards%", String.join(", ", rewards)));
        return 1;
    }

    /**
     * Removes one reward and saves only if `removeReward` returns true. The success text is built
     * by `formatRewardMessage` from crate and reward ids.
     */
    private static int removeReward(CommandContext<CommandSourceStack> context, CrateManager manager) {
        String crateId = StringArgumentType.getString(context, "crate");
        String rewardId = StringArgumentType.getString(context, "rewardId");
        if (!manager.removeReward(crateId, rewardId)) {
            failure(context, manager.messagesConfig().messages.rewardRemoveInvalid);
            return 0;
        }

        manager.save();
        success(context, manager.formatRewardMessage(manager.messagesConfig().messages.rewardRemoved, crateId, rewardId));
        return 1;
    }

    /**
     * Sets a reward's chance in percent. The argument is limited to 0.0..100.0 by the tree, so any
     * value seen here is already in that range.
     */
    private static int setRewardChance(CommandContext<CommandSourceStack> context, CrateManager manager) {
        String crateId = StringArgumentType.getString(context, "crate");
        String rewardId = StringArgumentType.getString(context, "rewardId");
        double chancePercent = DoubleArgumentType.getDouble(context, "chancePercent");
        // On a false result, the handler reports the `rewardRemoveInvalid` message and skips
        // saving.
        if (!manager.setRewardChance(crateId, rewardId, chancePercent)) {
            failure(context, manager.messagesConfig().messages.rewardRemoveInvalid);
            return 0;
        }

        manager.save();
        // Sends the accepted percentage back through `formatRewardChanceMessage`, together with
        // the crate and reward ids.
        success(context, manager.formatRewardChanceMessage(
                manager.messagesConfig().messages.rewardChanceUpdated, crateId, rewardId, chancePercent));
        return 1;
    }

    /**
     * Adds a reward built from the executing player's held item, so it needs a player as the
     * source.
     */
    private static int addHandReward(CommandContext<CommandSourceStack> context, CrateManager manager) throws CommandSyntaxException {
        // `getPlayerOrException` throws a CommandSyntaxException when the source is not a player,
        // for example the server console. The command then fails before any arguments are read.
        ServerPlayer player = context.getSource().getPlayerOrException();
        String crateId = StringArgumentType.getString(context, "crate");
        String rewardId = StringArgumentType.getString(context, "rewardId");
        int weight = IntegerArgumentType.getInteger(context, "weight");
        // Weight is at least 1 by the tree. Any other reason for rejection, such as the state of
        // the player's hand, is up to `addHandReward`, and it leads to `handRewardInvalid` with no
        // save.
        if (!manager.addHandReward(player, crateId, rewardId, weight)) {
            failure(context, manager.messagesConfig().messages.handRewardInvalid);
            return 0;
        }

        manager.save();
        success(context, manager.formatRewardMessage(manager.messagesConfig().messages.handRewardAdded, crateId, rewardId));
        return 1;
    }

    /**
     * Adds a reward that runs a command. The command text is a greedy argument, so it takes the
     * rest of the line with its spaces intact.
     */
    private static int addCommandReward(CommandContext<CommandSourceStack> context, CrateManager manager) {
        String crateId = StringArgumentType.getString(context, "crate");
        String rewardId = StringArgumentType.getString(context, "rewardId");
        int weight = IntegerArgumentType.getInteger(context, "weight");
        String command = StringArgumentType.getString(context, "command");
        // A false result is reported as an unknown crate, and nothing is saved.
        if (!manager.addCommandReward(crateId, rewardId, weight, command)) {
            failure(context, manager.formatMessage(manager.messagesConfig().messages.unknownCrate, crateId, null, 0, 0, null));
            return 0;
        }

        manager.save();
        success(context, manager.formatRewardMessage(manager.messagesConfig().messages.commandRewardAdded, crateId, rewardId));
        return 1;
    }

    /**
     * Adds an item reward. The `displayName` parameter is "" when the optional trailing name was
     * left out and the greedy text otherwise, so both tree endings share this one method.
     */
    private static int addItemReward(CommandContext<CommandSourceStack> context, CrateManager manager, String displayName) {
        String crateId = StringArgumentType.getString(context, "crate");
        String rewardId = StringArgumentType.getString(context, "rewardId");
        int weight = IntegerArgumentType.getInteger(context, "weight");
        String item = StringArgumentType.getString(context, "item");
        int count = IntegerArgumentType.getInteger(context, "count");
        // Count is 1..99 and weight is at least 1 by the tree. The item id is passed as raw text,
        // and `addItemReward` decides whether to accept it. Rejection gives `itemRewardInvalid`
        // with no save.
        if (!manager.addItemReward(crateId, rewardId, weight, item, count, displayName)) {
            failure(context, manager.messagesConfig().messages.itemRewardInvalid);
            return 0;
        }

        manager.save();
        success(context, manager.formatRewardMessage(manager.messagesConfig().messages.itemRewardAdded, crateId, rewardId));
        return 1;
    }

    /**
     * Gives physical key items to a player. Amount is 1..MAX_KEY_COMMAND_AMOUNT by the tree. This
     * handler never calls `save()`. The player and amount are passed to `formatMessage` so
     * templates can mention them.
     */
    private static int giveItemKeys(CommandContext<CommandSourceStack> context, CrateManager manager) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        String crateId = StringArgumentType.getString(context, "crate");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        // Any false result from `giveKeyItems` is reported with the `unknownCrate` text.
        if (!manager.giveKeyItems(player, crateId, amount)) {
            failure(context, manager.formatMessage(manager.messagesConfig().messages.unknownCrate, crateId, player, amount, 0, null));
            return 0;
        }

        success(context, manager.formatMessage(manager.messagesConfig().messages.keyItemGiven, crateId, player, amount, 0, null));
        return 1;
    }

    /**
     * Adds virtual keys for one crate. The crate must exist, which is checked up front by
     * `hasCrate`, because `addVirtualKeys` returns a count and not a success flag.
     */
    private static int giveVirtualKeys(CommandContext<CommandSourceStack> context, CrateManager manager) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        String crateId = StringArgumentType.getString(context, "crate");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        if (!manager.hasCrate(crateId)) {
            failure(context, manager.formatMessage(manager.messagesConfig().messages.unknownCrate, crateId, player, amount, 0, null));
            return 0;
        }

        // `total` is the value `addVirtualKeys` returns. The message shows both the amount given
        // and that total. For example, giving 3 to a player who held 2 would show amount 3
        // alongside whatever total the manager reports.
        int total = manager.addVirtualKeys(player, crateId, amount);
        success(context, manager.formatMessage(manager.messagesConfig().messages.virtualKeysGiven, crateId, player, amount, total, null));
        return 1;
    }

    /**
     * Removes virtual keys after the same `hasCrate` check as giving. The amount and the total
     * returned by `removeVirtualKeys` both go into the message. How a removal larger than the
     * balance is handled is up to the manager.
     */
    private static int takeVirtualKeys(CommandContext<CommandSourceStack> context, CrateManager manager) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        String crateId = StringArgumentType.getString(context, "crate");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        if (!manager.hasCrate(crateId)) {
            failure(context, manager.formatMessage(manager.messagesConfig().messages.unknownCrate, crateId, player, amount, 0, null));
            return 0;
        }

        int total = manager.removeVirtualKeys(player, crateId, amount);
        success(context, manager.formatMessage(manager.messagesConfig().messages.virtualKeysTaken, crateId, player, amount, total, null));
        return 1;
    }

    /**
     * Reports a player's virtual key balance. Unlike give and take, there is no `hasCrate` check,
     * so an unknown id goes straight to `getVirtualKeys`. Amount is passed as 0 because only the
     * total matters here.
     */
    private static int getVirtualKeys(CommandContext<CommandSourceStack> context, CrateManager manager) throws CommandSyntaxException {
        ServerPlayer player = EntityArgument.getPlayer(context, "player");
        String crateId = StringArgumentType.getString(context, "crate");
        int total = manager.getVirtualKeys(player, crateId);
        success(context, manager.formatMessage(manager.messagesConfig().messages.virtualKeysBalance, crateId, player, 0, total, null));
        return 1;
    }

    /**
     * Asks the manager to refresh holograms and always returns 1, since `refreshHolograms` reports
     * no outcome.
     */
    private static int refreshHolograms(CommandContext<CommandSourceStack> context, CrateManager manager) {
        manager.refreshHolograms();
        success(context, manager.messagesConfig().messages.refreshHolograms);
        return 1;
    }

    /**
     * Calls `manager.refreshHolograms()` and confirms with the `refreshVisuals` message. It always
     * returns 1.
     */
    private static int refreshVisuals(CommandContext<CommandSourceStack> context, CrateManager manager) {
        manager.refreshHolograms();
        success(context, manager.messagesConfig().messages.refreshVisuals);
        return 1;
    }

    /**
     * String overload of `success` that wraps plain message text in a literal Component.
     */
    private static void success(CommandContext<CommandSourceStack> context, String message) {
        // `sendSuccess` takes a supplier, so the component is built only if the message is
        // actually sent. Passing false means the feedback is not broadcast to other operators.
        context.getSource().sendSuccess(() -> Component.literal(message), false);
    }

    /**
     * Component overload of `success`, used for results that are already Components, such as the
     * return value of `formatMessage`. It uses the same no-broadcast flag as the String version.
     */
    private static void success(CommandContext<CommandSourceStack> context, Component message) {
        context.getSource().sendSuccess(() -> message, false);
    }

    /**
     * Sends a Component failure message to the source. This does not change the command result:
     * each caller still returns 0 itself.
     */
    private static void failure(CommandContext<CommandSourceStack> context, Component message) {
        context.getSource().sendFailure(message);
    }

    /**
     * String overload of `failure` that wraps plain message text in a literal Component.
     */
    private static void failure(CommandContext<CommandSourceStack> context, String message) {
        context.getSource().sendFailure(Component.literal(message));
    }
}
