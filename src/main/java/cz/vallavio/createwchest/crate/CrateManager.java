/*
 * Runs the crate system on the server: it loads and saves the three JSON config files, edits
 * crates and rewards for admin commands, handles clicks on crate blocks, and drives timed openings
 * from the server tick. An opening goes through openCrate, which checks rewards, busy state,
 * cooldown and key, picks a weighted reward and animates the block lid. It then either pays out at
 * once through completeOpening or queues a PendingOpening that tick advances until
 * finishPendingOpening pays out. Shared state is the in-memory CrateConfig plus the
 * pending-opening list and two maps of deadlines measured in server ticks. Holograms and
 * decorative display entities are found again by entity tags, so refreshHolograms discards every
 * tagged entity before spawning new ones.
 */
package cz.vallavio.createwchest.crate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cz.vallavio.createwchest.CreateWChest;
import cz.vallavio.createwchest.block.CrateChestBlock;
import cz.vallavio.createwchest.blockentity.CrateChestBlockEntity;
import cz.vallavio.createwchest.config.CrateConfig;
import cz.vallavio.createwchest.config.CrateConfig.AnnouncementSettings;
import cz.vallavio.createwchest.config.CrateConfig.HologramSettings;
import cz.vallavio.createwchest.config.CrateConfig.KeySettings;
import cz.vallavio.createwchest.config.CrateConfig.Messages;
import cz.vallavio.createwchest.config.CrateConfig.OpeningAnimationPreset;
import cz.vallavio.createwchest.config.CrateConfig.OpeningSettings;
import cz.vallavio.createwchest.config.CrateConfig.PreviewSettings;
import cz.vallavio.createwchest.config.CrateConfig.VisualSettings;
import cz.vallavio.createwchest.config.CrateFileConfig;
import cz.vallavio.createwchest.config.RewardsFileConfig;
import cz.vallavio.createwchest.data.CrateSavedData;
import cz.vallavio.createwchest.gui.ReadOnlyChestMenu;
import cz.vallavio.createwchest.registry.ModBlocks;
import cz.vallavio.createwchest.registry.ModMenus;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.fml.loading.FMLPaths;

public final class CrateManager {
   public static final int MAX_KEY_COMMAND_AMOUNT = 6400;
   /**
    * One Gson instance serves every read and write. Pretty printing keeps the files readable, and
    * disabled HTML escaping writes characters such as '<', '>', '&' and '=' literally instead of
    * as unicode escapes.
    */
   private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
   /**
    * Key items, holograms and visuals carry these tags; they are read back to find them again.
    */
   private static final String KEY_TAG_MARKER = "createw_chest_key";
   /**
    * Key in a key item's custom data that holds the normalized id of the crate the key opens;
    * isKeyStack and keyCrate compare against it.
    */
   private static final String KEY_TAG_CRATE = "crate";
   /**
    * Every hologram text display gets this tag so removeHolograms can find and discard it in any
    * loaded level.
    */
   private static final String HOLOGRAM_TAG = "createw_chest_hologram";
   /**
    * Block and item displays spawned by spawnVisual get this tag, which removeVisuals uses to find
    * them again.
    */
   private static final String VISUAL_TAG = "createw_chest_visual";

   /**
    * Set by load and null before that; most server-side methods return early while it is null.
    */
   private MinecraftServer server;
   private Path configDirectory;
   private Path configFile;
   private Path cratesFile;
   private Path rewardsFile;
   /**
    * Never null: it starts as an empty config and load replaces it whole, with built-in defaults
    * when loading fails.
    */
   private CrateConfig config = new CrateConfig();
   /**
    * While true, save refuses to write, so the built-in defaults used after a failed load never
    * overwrite the broken files on disk.
    */
   private boolean configLoadFailed;
   private final RandomSource rewardRandom = RandomSource.create();
   /**
    * Openings waiting for their finish tick. openCrate admits at most one per player, because
    * hasPendingOpening matches on the player alone.
    */
   private final List<PendingOpening> pendingOpenings = new ArrayList<>();
   /**
    * Maps a player and crate pair to the server tick at which that player may open the crate
    * again.
    */
   private final Map<OpeningKey, Integer> openingCooldowns = new HashMap<>();
   /**
    * Maps a block position to the server tick at which its lid is set closed again by
    * clearExpiredOpenCrateBlocks.
    */
   private final Map<OpenBlockKey, Integer> openCrateBlocks = new HashMap<>();

   public void load(MinecraftServer server) {
      this.server = server;
      this.configLoadFailed = false;
      // All three files live in their own folder inside the loader's config directory.
      this.configDirectory = FMLPaths.CONFIGDIR.get().resolve("createw_chest");
      this.configFile = this.configDirectory.resolve("config.json");
      this.cratesFile = this.configDirectory.resolve("crates.json");
      this.rewardsFile = this.configDirectory.resolve("rewards.json");

      try {
         Files.createDirectories(this.configDirectory);
         // The setup counts as fresh only when all three files are missing; then built-in defaults
         // are written. If any one exists, the others are read or migrated.
         if (Files.notExists(this.configFile) && Files.notExists(this.cratesFile) && Files.notExists(this.rewardsFile)) {
            this.config = this.createDefaultConfig();
            this.save();
            CreateWChest.LOGGER.info("Created CreateW configuration files: config.json, crates.json, rewards.json.");
         } else {
            // A missing config.json reads as empty, so crates.json and rewards.json are kept.
            String rawConfig = Files.exists(this.configFile) ? Files.readString(this.configFile, StandardCharsets.UTF_8) : "";
            // The raw text is checked before parsing, because once parsed, a missing key looks the
            // same as a field holding its default value.
            boolean schemaRefreshNeeded = this.needsSchemaRefresh(rawConfig);
            // Gson yields null for empty input, so a missing or empty config.json becomes a fresh
            // CrateConfig rather than an error.
            CrateConfig loaded = GSON.fromJson(rawConfig, CrateConfig.class);
            this.config = loaded == null ? new CrateConfig() : loaded;
            // Returns true when crates.json or rewards.json was missing, so the data read from the
            // other files is written out in the split form below.
            boolean migrated = this.loadSplitConfiguration();
            // Sanitizing first gives the repair steps non-null sections and a cleaned crate list
            // to work on.
            this.sanitizeConfig();
            // May save on its own when a schema refresh, asset upgrade, default crate or language
            // change altered the config.
            this.repairLoadedConfig(schemaRefreshNeeded);
            if (migrated) {
               this.save();
               CreateWChest.LOGGER.info("Migrated CreateW configuration to config.json, crates.json, and rewards.json.");
            }

            this.logConfigurationWarnings();
            CreateWChest.LOGGER.info("Loaded {} CreateW crates.", this.config.crates.size());
         }
      } catch (IOException | RuntimeException exception) {
         CreateWChest.LOGGER.error("Failed to load CreateW_chest config; using built-in defaults for this run.", exception);
         this.configLoadFailed = true;
         this.config = this.createDefaultConfig();
      }
   }

   public void save() {
      // Skipped after a failed load so the running defaults can't replace the files that still
      // hold the user's data.
      if (this.configLoadFailed) {
         CreateWChest.LOGGER.warn("Skipped CreateW_chest config save because the previous load failed; fix the JSON and reload first.");
      } else if (this.configFile != null && this.cratesFile != null && this.rewardsFile != null) {
         // Sanitizing before writing removes null and blank-id crates and fills null sections, so
         // the writers below can serialize every entry without checks.
         this.sanitizeConfig();

         try {
            Files.createDirectories(this.configDirectory);
            // The three files are written one after another; an IOException part way leaves the
            // files already written in their new state.
            this.writeGeneralConfig();
            this.writeCratesConfig();
            this.writeRewardsConfig();
         } catch (IOException exception) {
            CreateWChest.LOGGER.error("Failed to save CreateW_chest config.", exception);
         }
      }
   }

   private boolean loadSplitConfiguration() throws IOException {
      // When crates.json is absent, crates embedded in config.json are taken over, which is how a
      // single-file config migrates.
      List<CrateDefinition> legacyCrates = this.config.crates == null ? new ArrayList<>() : this.config.crates;
      boolean migrated = false;
      if (Files.exists(this.cratesFile)) {
         CrateFileConfig crateFile = GSON.fromJson(Files.readString(this.cratesFile, StandardCharsets.UTF_8), CrateFileConfig.class);
         // A crates.json that parses to null or lacks a crates array leaves the crate list empty,
         // without counting as a migration.
         this.config.crates = crateFile != null && crateFile.crates != null ? crateFile.crates : new ArrayList<>();
      } else {
         this.config.crates = legacyCrates;
         migrated = true;
      }

      if (Files.exists(this.rewardsFile)) {
         RewardsFileConfig rewardFile = GSON.fromJson(Files.readString(this.rewardsFile, StandardCharsets.UTF_8), RewardsFileConfig.class);
         // A rewards file without a rewards map acts as an empty table, so every crate ends up
         // with no rewards.
         Map<String, List<RewardDefinition>> rewardTables = rewardFile != null && rewardFile.rewards != null ? rewardFile.rewards : Map.of();

         // Each crate's rewards are replaced by the table entry under its normalized id; for
         // example a crate "Rare" takes the list stored under "rare". A crate with no entry gets
         // an empty list.
         for (CrateDefinition crate : this.config.crates) {
            if (crate != null) {
               List<RewardDefinition> rewards = rewardTables.get(crate.normalizedId());
               // A fresh list is used so later edits to a crate never change the parsed table.
               crate.rewards = rewards == null ? new ArrayList<>() : new ArrayList<>(rewards);
            }
         }
      } else {
         // Without rewards.json, the rewards that came with the crate objects are kept and the
         // split files are written afterwards.
         migrated = true;
      }

      return migrated;
   }

   private void writeGeneralConfig() throws IOException {
      // The whole config is serialized and then the crates array removed, since crates and rewards
      // live in their own files.
      JsonObject root = GSON.toJsonTree(this.config).getAsJsonObject();
      root.remove("crates");
      this.writeJson(this.configFile, root);
   }

   private void writeCratesConfig() throws IOException {
      JsonObject root = new JsonObject();
      // crates.json carries a schemaVersion of 1 alongside the crate array.
      root.addProperty("schemaVersion", 1);
      JsonArray crates = new JsonArray();

      for (CrateDefinition crate : this.config.crates) {
         JsonObject entry = GSON.toJsonTree(crate).getAsJsonObject();
         // Rewards are dropped from each crate entry here because writeRewardsConfig stores them
         // keyed by crate id.
         entry.remove("rewards");
         crates.add(entry);
      }

      root.add("crates", crates);
      this.writeJson(this.cratesFile, root);
   }

   private void writeRewardsConfig() throws IOException {
      RewardsFileConfig rewardFile = new RewardsFileConfig();

      for (CrateDefinition crate : this.config.crates) {
         // Crates with a blank id are skipped because they would have no key; if two crates share
         // an id, the later one's list replaces the earlier one in the map.
         if (crate != null && !crate.normalizedId().isBlank()) {
            rewardFile.rewards.put(crate.normalizedId(), new ArrayList<>(crate.rewards));
         }
      }

      this.writeJson(this.rewardsFile, GSON.toJsonTree(rewardFile));
   }

   private void writeJson(Path file, JsonElement value) throws IOException {
      // newBufferedWriter with default options creates the file or truncates it, so each write
      // replaces the whole previous content.
      try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
         GSON.toJson(value, writer);
      }
   }

   public void reload() {
      if (this.server != null) {
         // Reloading rebuilds the config from disk, after which holograms and visuals are
         // respawned to match the new bindings and settings. Before the first load this does
         // nothing.
         this.load(this.server);
         this.refreshHolograms();
      }
   }

   // A config written before these keys existed is re-saved so the new fields appear in the file.
   private boolean needsSchemaRefresh(String rawConfig) {
      // Load passes an empty string for a missing config.json, which contains none of these keys
      // and so always asks for a refresh; any one absent key is enough.
      return rawConfig == null
         || !rawConfig.contains("\"animationPresets\"")
         || !rawConfig.contains("\"textScale\"")
         || !rawConfig.contains("\"backgroundEnabled\"")
         || !rawConfig.contains("\"announcements\"")
         || !rawConfig.contains("\"rouletteWinnerName\"")
         || !rawConfig.contains("\"rouletteFillerName\"")
         || !rawConfig.contains("\"roulettePointerName\"");
   }

   public List<String> getCrateIds() {
      // Crate ids come back normalized, blank ids dropped and sorted; ids are not deduplicated, so
      // two crates with the same id both appear.
      return this.config
         .crates
         .stream()
         .map(CrateDefinition::normalizedId)
         .filter(id -> !id.isBlank())
         .sorted()
         .toList();
   }

   public List<String> getAnimationIds() {
      // Preset ids are normalized, blank ones dropped, duplicates merged and the list sorted; a
      // missing opening section or preset list gives an empty list.
      return this.config.opening != null && this.config.opening.animationPresets != null
         ? this.config
            .opening
            .animationPresets
            .stream()
            .filter(preset -> preset != null)
            .map(preset -> CrateDefinition.normalizeId(preset.id))
            .filter(id -> !id.isBlank())
            .distinct()
            .sorted()
            .toList()
         : List.of();
   }

   public boolean hasCrate(String crateId) {
      // Goes through findCrate, so the lookup uses the same id normalization as every other crate
      // lookup.
      return this.findCrate(crateId).isPresent();
   }

   public String describeCrate(String crateId) {
      Optional<CrateDefinition> crateOptional = this.findCrate(crateId);
      if (crateOptional.isEmpty()) {
         // For an unknown crate only %crate% is filled, with the normalized form of the id that
         // was asked for.
         return this.config.messages.unknownCrate.replace("%crate%", CrateDefinition.normalizeId(crateId));
      } else {
         CrateDefinition crate = crateOptional.get();
         // The unbound text is the default; when the crate is bound, the bound template is filled
         // with its dimension and coordinates instead.
         String bound = this.config.messages.crateInfoUnbound;
         if (crate.isBound()) {
            bound = this.config
               .messages
               .crateInfoBound
               .replace("%dimension%", crate.dimension)
               .replace("%x%", Integer.toString(crate.x))
               .replace("%y%", Integer.toString(crate.y))
               .replace("%z%", Integer.toString(crate.z));
         }

         // Crate placeholders are filled first, then each info token, so a crate named "Gold"
         // bound at 1 64 2 in the overworld yields its name, "minecraft:overworld 1 64 2" and the
         // reward count in one line.
         return this.applyCratePlaceholders(this.config.messages.crateInfo, crate)
            .replace("%bound%", bound)
            .replace("%rewards%", Integer.toString(crate.rewards.size()))
            .replace("%consume_key%", crate.consumeKey ? this.config.messages.yes : this.config.messages.no)
            .replace("%key_mode%", crate.keyMode)
            .replace("%preview%", crate.previewEnabled ? this.config.messages.yes : this.config.messages.no)
            .replace("%visual%", crate.visualEnabled ? this.config.messages.yes : this.config.messages.no)
            .replace("%animation%", this.openingAnimation(crate).id);
      }
   }

   public boolean createCrate(String crateId, String displayName) {
      String normalized = CrateDefinition.normalizeId(crateId);
      // Refuses a blank id or an id that, once normalized, is already taken; the change stays in
      // memory and nothing here writes the files.
      if (!normalized.isBlank() && !this.hasCrate(normalized)) {
         CrateDefinition crate = new CrateDefinition();
         crate.id = normalized;
         // A missing or blank display name falls back to the normalized id.
         crate.displayName = displayName != null && !displayName.isBlank() ? displayName : normalized;
         this.config.crates.add(crate);
         // Sanitizing re-sorts the crate list by id and fills the new crate's null fields.
         this.sanitizeConfig();
         return true;
      } else {
         return false;
      }
   }

   public boolean bindCrate(String crateId, String dimension, BlockPos pos) {
      Optional<CrateDefinition> crate = this.findCrate(crateId);
      if (crate.isEmpty()) {
         return false;
      } else {
         CrateDefinition target = crate.get();
         Optional<ServerLevel> targetLevel = this.getLevel(dimension);
         Block expectedBlock = this.configuredCrateBlock(target);
         // The block check runs only when the dimension is loaded and the crate names a placeable
         // block item. For example a crate with blockItem "createw_chest:rare_crate" can't be
         // bound to a stone block, while a crate without a block item binds anywhere.
         if (targetLevel.isPresent() && expectedBlock != null && !targetLevel.get().getBlockState(pos).is(expectedBlock)) {
            CreateWChest.LOGGER.warn("Refused to bind CreateW crate '{}' to {} because it is not '{}'.", target.normalizedId(), pos, target.blockItem);
            return false;
         } else {
            String targetId = target.normalizedId();

            // Any other crate already bound to the same dimension and position is unbound, so one
            // block position leads to at most one crate.
            for (CrateDefinition other : this.config.crates) {
               if (other != null
                  && !other.normalizedId().equals(targetId)
                  && other.isBound()
                  && other.dimension.equals(dimension)
                  && other.x == pos.getX()
                  && other.y == pos.getY()
                  && other.z == pos.getZ()) {
                  other.dimension = "";
                  other.x = null;
                  other.y = null;
                  other.z = null;
               }
            }

            target.bind(dimension, pos);
            // Holograms and visuals are rebuilt so the moved or new binding shows at once.
            this.refreshHolograms();
            return true;
         }
      }
   }

   public boolean deleteCrate(String crateId) {
      // removeIf drops every crate whose id normalizes to the given one, so duplicates are all
      // removed.
      boolean removed = this.config.crates
         .removeIf(crate -> crate.normalizedId().equals(CrateDefinition.normalizeId(crateId)));
      if (removed) {
         // Queued openings for the deleted crate are dropped so finishPendingOpening never pays
         // out from it; their ids were stored normalized by startOpening.
         this.pendingOpenings.removeIf(opening -> opening.crateId.equals(CrateDefinition.normalizeId(crateId)));
         this.refreshHolograms();
      }

      return removed;
   }

   public boolean unbindCrate(String crateId) {
      Optional<CrateDefinition> crate = this.findCrate(crateId);
      if (crate.isEmpty()) {
         return false;
      } else {
         // Clearing the dimension and coordinates is the same reset bindCrate applies to a crate
         // it displaces.
         crate.get().dimension = "";
         crate.get().x = null;
         crate.get().y = null;
         crate.get().z = null;
         this.refreshHolograms();
         return true;
      }
   }

   /**
    * Returns false for an unknown crate, an unknown option or a rejected value, and in each of
    * those cases leaves the crate as it was.
    */
   public boolean setCrateOption(String crateId, String option, String value) {
      Optional<CrateDefinition> crateOptional = this.findCrate(crateId);
      if (crateOptional.isEmpty()) {
         return false;
      } else {
         CrateDefinition crate = crateOptional.get();
         // Option names are matched in lower case and several aliases lead to the same field.
         switch (option.toLowerCase()) {
            case "name":
            case "displayname":
               // A blank name resets the display name to the crate id.
               crate.displayName = value != null && !value.isBlank() ? value : crate.normalizedId();
               this.refreshHolograms();
               return true;
            case "consumekey":
               // Boolean.parseBoolean treats only "true", in any case, as true, so a value such as
               // "yes" turns the option off.
               crate.consumeKey = Boolean.parseBoolean(value);
               return true;
            case "preview":
               crate.previewEnabled = Boolean.parseBoolean(value);
               return true;
            case "hologram":
               crate.hologramEnabled = Boolean.parseBoolean(value);
               this.refreshHolograms();
               return true;
            case "visual":
               crate.visualEnabled = Boolean.parseBoolean(value);
               this.refreshHolograms();
               return true;
            case "theme":
            case "visualtheme":
               // The theme is stored lower-cased but not checked; a name the theme switches don't
               // list gets their default arms.
               crate.visualTheme = value == null ? "" : value.toLowerCase();
               this.refreshHolograms();
               return true;
            case "visualblock":
            case "frameblock":
               // The value is only checked by looking it up in the block registry; the text as
               // given is what gets stored.
               if (this.parseBlock(value, null) == null) {
                  return false;
               }

               crate.visualFrameBlock = value;
               this.refreshHolograms();
               return true;
            case "visualitem":
            case "accentitem":
               if (this.parseItem(value, null) == null) {
                  return false;
               }

               crate.visualAccentItem = value;
               this.refreshHolograms();
               return true;
            case "idleparticle":
            case "particle":
            case "effectparticle":
               // A blank value clears the crate particle, so the global idle particle or the theme
               // particle is used instead.
               if (value != null && !value.isBlank()) {
                  // Only particle types that need no extra options pass, matching what
                  // parseSimpleParticle can spawn.
                  if (this.parseSimpleParticle(value).isEmpty()) {
                     return false;
                  }

                  crate.idleParticle = value;
               } else {
                  crate.idleParticle = "";
               }

               return true;
            case "idleparticlestyle":
            case "particlestyle":
            case "effectstyle": {
               // The style must be one of the six names the idle particle switch knows after
               // normalization.
               String normalized = CrateDefinition.normalizeId(value);
               if (!isValidIdleParticleStyle(normalized)) {
                  return false;
               }

               crate.idleParticleStyle = normalized;
               return true;
            }
            case "idleparticleyoffset":
            case "particleyoffset":
            case "effectyoffset":
               try {
                  double offset = Double.parseDouble(value);
                  // Non-finite numbers and values outside 0.1 to 3.0 are rejected; the same range
                  // is applied again when the offset is read. Text that isn't a number gives a
                  // NumberFormatException and so false.
                  if (!Double.isFinite(offset) || offset < 0.1 || offset > 3.0) {
                     return false;
                  }

                  crate.idleParticleYOffset = offset;
                  return true;
               } catch (NumberFormatException exception) {
                  return false;
               }
            case "keyitem":
               // Key and block items are checked against the item registry only; holograms aren't
               // refreshed since neither value is shown by them.
               if (this.parseItem(value, null) == null) {
                  return false;
               }

               crate.keyItem = value;
               return true;
            case "blockitem":
               if (this.parseItem(value, null) == null) {
                  return false;
               }

               crate.blockItem = value;
               return true;
            case "lidanimation": {
               String normalized = CrateDefinition.normalizeId(value);
               // Any non-blank name is stored; names lidAnimationCode doesn't list produce lid
               // code 0.
               if (normalized.isBlank()) {
                  return false;
               }

               crate.lidAnimation = normalized;
               return true;
            }
            case "broadcast":
               crate.broadcastReward = Boolean.parseBoolean(value);
               return true;
            case "keymode": {
               String normalized = value == null ? "" : value.toLowerCase();
               // Only the three modes below are stored, all in lower case; anything else leaves
               // the old mode and returns false.
               if (normalized.equals("both") || normalized.equals("item") || normalized.equals("virtual")) {
                  crate.keyMode = normalized;
                  return true;
               }

               return false;
            }
            case "animation":
            case "openinganimation": {
               String normalized = CrateDefinition.normalizeId(value);
               // The animation must match an id from getAnimationIds, so only configured presets
               // can be chosen.
               if (!normalized.isBlank() && this.getAnimationIds().contains(normalized)) {
                  crate.openingAnimation = normalized;
                  return true;
               }

               return false;
            }
            default:
               return false;
         }
      }
   }

   public boolean addCommandReward(String crateId, String rewardId, int weight, String command) {
      Optional<CrateDefinition> crate = this.findCrate(crateId);
      if (!crate.isEmpty() && command != null && !command.isBlank()) {
         RewardDefinition reward = new RewardDefinition();
         reward.id = this.normalizeRewardId(rewardId);
         // Weights below 1 are raised to 1, so a new reward is never removed by sanitizeConfig as
         // having no odds.
         reward.weight = Math.max(1, weight);
         // When the crate already uses explicit chances, rewards with a zero chance would never
         // win, so the weight also becomes the chance. For example adding weight 10 to a crate at
         // 55/30/15 gives a total of 110, normalized during selection.
         if (this.usesExplicitChance(crate.get())) {
            reward.chancePercent = reward.weight;
         }

         // The preview icon for command rewards comes from the global preview settings.
         reward.previewItem = this.config.preview.commandRewardItem;
         // A leading slash is stripped since commands run as if typed without one.
         reward.commands.add(command.startsWith("/") ? command.substring(1) : command);
         crate.get().rewards.add(reward);
         return true;
      } else {
         return false;
      }
   }

   public boolean addItemReward(String crateId, String rewardId, int weight, String itemId, int count, String displayName) {
      Optional<CrateDefinition> crate = this.findCrate(crateId);
      // The item id must resolve in the item registry before anything is added.
      if (!crate.isEmpty() && this.parseItem(itemId, null) != null) {
         RewardDefinition reward = new RewardDefinition();
         reward.id = this.normalizeRewardId(rewardId);
         reward.weight = Math.max(1, weight);
         if (this.usesExplicitChance(crate.get())) {
            reward.chancePercent = reward.weight;
         }

         reward.previewItem = itemId;
         ItemRewardDefinition itemReward = new ItemRewardDefinition();
         itemReward.item = itemId;
         // Counts below 1 become 1 and a missing name becomes an empty string.
         itemReward.count = Math.max(1, count);
         itemReward.displayName = displayName == null ? "" : displayName;
         reward.items.add(itemReward);
         crate.get().rewards.add(reward);
         return true;
      } else {
         return false;
      }
   }

   public boolean addHandReward(ServerPlayer source, String crateId, String rewardId, int weight) {
      Optional<CrateDefinition> crate = this.findCrate(crateId);
      if (crate.isEmpty()) {
         return false;
      } else {
         // The held stack is copied and left in the player's hand.
         ItemStack handStack = source.getMainHandItem();
         if (handStack.isEmpty()) {
            return false;
         } else {
            ItemStack savedStack = handStack.copy();
            RewardDefinition reward = new RewardDefinition();
            reward.id = this.normalizeRewardId(rewardId);
            reward.weight = Math.max(1, weight);
            if (this.usesExplicitChance(crate.get())) {
               reward.chancePercent = reward.weight;
            }

            // The registry id of the held item is used both as preview icon and as fallback item
            // id.
            reward.previewItem = BuiltInRegistries.ITEM.getKey(savedStack.getItem()).toString();
            ItemRewardDefinition itemReward = new ItemRewardDefinition();
            itemReward.item = reward.previewItem;
            itemReward.count = savedStack.getCount();
            // The whole stack, components included, is stored as SNBT text; createItemRewardStack
            // parses it back so enchantments and names survive.
            itemReward.stackNbt = savedStack.save(source.registryAccess()).toString();
            reward.items.add(itemReward);
            crate.get().rewards.add(reward);
            return true;
         }
      }
   }

   public List<String> getRewardIds(String crateId) {
      // Ids keep list order with null and blank ids dropped; an unknown crate gives an empty list.
      return this.findCrate(crateId)
         .map(
            crate -> crate.rewards
               .stream()
               .map(reward -> reward.id)
               .filter(id -> id != null && !id.isBlank())
               .toList()
         )
         .orElse(List.of());
   }

   public boolean removeReward(String crateId, String rewardId) {
      Optional<CrateDefinition> crate = this.findCrate(crateId);
      return crate.isPresent()
         && crate.get().rewards.removeIf(reward -> reward != null && reward.id != null && reward.id.equalsIgnoreCase(rewardId));
   }

   public boolean setRewardChance(String crateId, String rewardId, double chancePercent) {
      Optional<CrateDefinition> crate = this.findCrate(crateId);
      if (crate.isEmpty()) {
         return false;
      } else {
         CrateDefinition definition = crate.get();
         boolean wasExplicitChance = this.usesExplicitChance(definition);
         // The first reward whose id matches ignoring case is changed.
         Optional<RewardDefinition> rewardOptional = definition.rewards
            .stream()
            .filter(reward -> reward.id != null && reward.id.equalsIgnoreCase(rewardId))
            .findFirst();
         if (rewardOptional.isEmpty()) {
            return false;
         } else {
            // Moving a weight-only crate into chance mode first seeds every other reward's chance
            // from its weight. For example weights 3 and 1, then setting the first to 50, leaves
            // chances 50 and 1, so the first wins about 98% of the time.
            if (!wasExplicitChance && chancePercent > 0.0) {
               this.initializeRewardChancesFromWeights(definition);
            }

            // Negative input is stored as zero; in chance mode a reward at zero can't be drawn.
            rewardOptional.get().chancePercent = Math.max(0.0, chancePercent);
            return true;
         }
      }
   }

   private void initializeRewardChancesFromWeights(CrateDefinition crate) {
      for (RewardDefinition reward : crate.rewards) {
         // Only rewards with no chance yet are filled, so chances set earlier stay as they are.
         if (reward != null && reward.chancePercent <= 0.0 && reward.weight > 0) {
            reward.chancePercent = reward.weight;
         }
      }
   }

   public boolean handleBlockInteraction(ServerPlayer player, ServerLevel level, BlockPos pos, boolean previewRequested) {
      // Bound crates are searched first, in list order, by their stored dimension and position.
      Optional<CrateDefinition> crate = this.config
         .crates
         .stream()
         .filter(candidate -> candidate.matches(level, pos))
         .findFirst();
      // An unbound built-in crate block still works as the default crate of its type, as long as a
      // crate with that id exists.
      if (crate.isEmpty() && this.isBuiltInCrateBlock(level, pos)) {
         crate = this.defaultCrateForBlock(level, pos);
      }

      if (crate.isEmpty()) {
         return false;
      } else {
         CrateDefinition definition = crate.get();
         // Sneak-clicking opens the preview only when both the global switch and the crate allow
         // it; otherwise the click opens the crate.
         if (previewRequested && this.config.preview.sneakRightClickOpensPreview && definition.previewEnabled) {
            this.openPreview(player, definition.id);
            return true;
         } else {
            // The level and position are passed so this clicked block plays the lid animation.
            // True is returned even when the opening is refused, since the crate handled the
            // click.
            this.openCrate(player, definition.id, true, level, pos);
            return true;
         }
      }
   }

   private boolean isBuiltInCrateBlock(ServerLevel level, BlockPos pos) {
      Block block = level.getBlockState(pos).getBlock();
      // Membership in the registered design crate list decides whether a block gets lid animation
      // and default-crate handling.
      return ModBlocks.DESIGN_CRATES.stream().anyMatch(crate -> block == crate.get());
   }

   private Optional<CrateDefinition> defaultCrateForBlock(ServerLevel level, BlockPos pos) {
      Block block = level.getBlockState(pos).getBlock();
      // Each of the five built-in block types maps to its default crate id; the result is empty
      // when that crate has been deleted.
      if (block == ModBlocks.COMMON_CRATE.get()) {
         return this.findCrate("common");
      } else if (block == ModBlocks.UNCOMMON_CRATE.get()) {
         return this.findCrate("uncommon");
      } else if (block == ModBlocks.RARE_CRATE.get()) {
         return this.findCrate("rare");
      } else if (block == ModBlocks.EPIC_CRATE.get()) {
         return this.findCrate("epic");
      } else {
         return block == ModBlocks.LEGENDARY_CRATE.get() ? this.findCrate("legendary") : Optional.empty();
      }
   }

   private void triggerBoundCrateBlockOpeningAnimation(CrateDefinition crate, OpeningAnimationPreset animation) {
      if (this.server != null
         && crate != null
         && crate.isBound()
         && crate.dimension != null
         && !crate.dimension.isBlank()) {
         // An unparsable dimension id or a dimension that isn't loaded quietly skips the
         // animation.
         ResourceLocation dimensionId = ResourceLocation.tryParse(crate.dimension);
         if (dimensionId == null) {
            return;
         }

         ServerLevel level = this.server.getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
         if (level == null) {
            return;
         }

         // The lid code comes from the same resolution openCrate uses for a clicked block.
         this.triggerCrateBlockOpeningAnimation(level, new BlockPos(crate.x, crate.y, crate.z), this.lidAnimationCode(crate, animation));
      }
   }

   private void triggerCrateBlockOpeningAnimation(ServerLevel level, BlockPos pos, int animationCode) {
      // Only built-in crate blocks have the open state and lid animation, so other blocks are left
      // alone.
      if (level != null && pos != null && this.isBuiltInCrateBlock(level, pos)) {
         this.setCrateOpen(level, pos, true);
         // Falls back to the level's own server when the manager has none yet.
         int baseTick = this.server == null ? level.getServer().getTickCount() : this.server.getTickCount();
         // The close deadline is the lid duration plus 4 ticks; for code 0 at tick 1000 it is 1000
         // + 52 + 4 = 1056. Opening the same block again replaces the earlier deadline.
         this.openCrateBlocks.put(new OpenBlockKey(level.dimension().location().toString(), pos.immutable()), baseTick + lidAnimationTotalTicks(animationCode) + 4);
         // OPEN_EVENT carries the lid animation code as its parameter.
         level.blockEvent(pos, level.getBlockState(pos).getBlock(), CrateChestBlockEntity.OPEN_EVENT, animationCode);
      }
   }

   private void clearExpiredOpenCrateBlocks(MinecraftServer server, int tick) {
      // Called every tick, so the empty check keeps the common case cheap.
      if (!this.openCrateBlocks.isEmpty()) {
         Iterator<Map.Entry<OpenBlockKey, Integer>> iterator = this.openCrateBlocks.entrySet().iterator();

         while (iterator.hasNext()) {
            Map.Entry<OpenBlockKey, Integer> entry = iterator.next();
            // Entries whose deadline has passed are closed and removed through the iterator, which
            // allows removal while walking the map.
            if (entry.getValue() <= tick) {
               // When the dimension is no longer loaded, the entry is still removed and the block
               // is left as it is.
               this.getLevel(entry.getKey().dimension()).ifPresent(level -> this.setCrateOpen(level, entry.getKey().pos(), false));
               iterator.remove();
            }
         }
      }
   }

   private void closeAllOpenCrateBlocks() {
      if (!this.openCrateBlocks.isEmpty()) {
         // Walks a copy of the keys before clearing the map in one step.
         for (OpenBlockKey key : new ArrayList<>(this.openCrateBlocks.keySet())) {
            this.getLevel(key.dimension()).ifPresent(level -> this.setCrateOpen(level, key.pos(), false));
         }

         this.openCrateBlocks.clear();
      }
   }

   private void setCrateOpen(ServerLevel level, BlockPos pos, boolean open) {
      if (level != null && pos != null) {
         BlockState state = level.getBlockState(pos);
         // The state is written only when the block has the open property and its value differs,
         // which avoids sending updates that change nothing.
         if (state.hasProperty(CrateChestBlock.OPEN) && state.getValue(CrateChestBlock.OPEN) != open) {
            // Flag 3 both notifies neighbours and sends the change to clients.
            level.setBlock(pos, state.setValue(CrateChestBlock.OPEN, open), 3);
         }
      }
   }

   private static int lidAnimationTotalTicks(int animationCode) {
      // Codes are clamped into 0 to 4, so out-of-range codes get the default length.
      return switch (Math.max(0, Math.min(4, animationCode))) {
         case 1 -> 58;
         case 2 -> 74;
         case 3 -> 33;
         case 4 -> 76;
         default -> 52;
      };
   }

   public String mainHandKeyCrate(ServerPlayer player) {
      // Returns the crate id of the main-hand key, or an empty string when the held item is not a
      // key.
      return this.keyCrate(player.getMainHandItem());
   }

   public Component unboundKeyClickMessage(String keyCrate, BlockPos pos) {
      String normalized = CrateDefinition.normalizeId(keyCrate);
      // The position is shown as "x y z"; for example 10 64 -3 gives "10 64 -3".
      String posText = pos.getX() + " " + pos.getY() + " " + pos.getZ();
      return Component.literal(
         this.config
            .messages
            .unboundKeyClick
            .replace("%crate%", normalized)
            .replace("%pos%", posText)
      );
   }

   public boolean openCrate(ServerPlayer player, String crateId, boolean consumeKey) {
      // With no source block, openCrate animates the crate's bound block instead, if it has one.
      return this.openCrate(player, crateId, consumeKey, null, null);
   }

   public boolean openCrate(ServerPlayer player, String crateId, boolean consumeKey, ServerLevel sourceLevel, BlockPos sourcePos) {
      Optional<CrateDefinition> crateOptional = this.findCrate(crateId);
      if (crateOptional.isEmpty()) {
         // Each refusal sends its configured message and returns false before anything is taken or
         // queued.
         player.sendSystemMessage(this.message(this.config.messages.unknownCrate, null, crateId, player, null, 0, 0, null));
         return false;
      } else {
         CrateDefinition crate = crateOptional.get();
         // Checked before the reward roll so an empty crate reports no rewards rather than failing
         // later.
         if (crate.rewards.isEmpty()) {
            player.sendSystemMessage(this.message(this.config.messages.noRewards, crate, crateId, player, null, 0, 0, null));
            return false;
         } else if (this.hasPendingOpening(player, crate)) {
            player.sendSystemMessage(this.message(this.config.messages.alreadyOpening, crate, crateId, player, null, 0, 0, null));
            return false;
         } else if (this.isOpeningOnCooldown(player, crate)) {
            player.sendSystemMessage(this.message(this.config.messages.openingCooldown, crate, crateId, player, null, 0, 0, null));
            return false;
         } else {
            // A key is required only when the caller asks for it, the crate consumes keys and the
            // player is not in creative mode. A command opening with consumeKey false never checks
            // keys.
            boolean shouldConsumeKey = consumeKey && crate.consumeKey && !player.isCreative();
            // Only the presence of a key is checked here; the key is taken in completeOpening, so
            // a delayed opening can still fail if the key is gone by then.
            if (shouldConsumeKey && !this.hasConfiguredKey(player, crate)) {
               player.sendSystemMessage(this.message(this.config.messages.noKey, crate, crateId, player, null, 0, 0, null));
               return false;
            } else {
               // Returns null when every reward has zero odds, which is reported as no rewards.
               RewardDefinition reward = this.selectReward(crate);
               if (reward == null) {
                  player.sendSystemMessage(this.message(this.config.messages.noRewards, crate, crateId, player, null, 0, 0, null));
                  return false;
               } else {
                  OpeningAnimationPreset animation = this.openingAnimation(crate);
                  int delayTicks = this.openingDelayTicks(animation);
                  int lidAnimationCode = this.lidAnimationCode(crate, animation);
                  // Does nothing when sourceLevel is null, which is the command path.
                  this.triggerCrateBlockOpeningAnimation(sourceLevel, sourcePos, lidAnimationCode);
                  if (sourcePos == null) {
                     this.triggerBoundCrateBlockOpeningAnimation(crate, animation);
                  }

                  // Openings are queued only when openings are enabled and the animation delay is
                  // positive; otherwise the reward is given at once with no roulette.
                  if (this.config.opening.enabled && delayTicks > 0) {
                     this.startOpening(player, crate, reward, animation, delayTicks, shouldConsumeKey);
                  } else {
                     this.completeOpening(player, crate, reward, animation, shouldConsumeKey);
                  }

                  return true;
               }
            }
         }
      }
   }

   public void tick(MinecraftServer server) {
      // Idle particles, cooldown expiry and lid closing run every tick before the queued openings
      // are advanced.
      this.tickVisualParticles(server);
      this.clearExpiredOpeningCooldowns(server.getTickCount());
      this.clearExpiredOpenCrateBlocks(server, server.getTickCount());
      if (!this.pendingOpenings.isEmpty()) {
         int tick = server.getTickCount();
         // A copy is walked, since a reward command can start or cancel openings meanwhile.
         Iterator<PendingOpening> iterator = new ArrayList<>(this.pendingOpenings).iterator();

         while (iterator.hasNext()) {
            PendingOpening opening = iterator.next();
            // An opening is finished on the first tick at or after its finish tick.
            if (opening.finishTick <= tick) {
               // The entry is removed before finishing so it can't be finished a second time, e.g.
               // by the menu-close path. One canceled meanwhile is not finished.
               if (this.pendingOpenings.remove(opening)) {
                  this.finishPendingOpening(opening);
               }
            } else {
               // Unfinished openings get their roulette frame and any tick effects.
               this.tickPendingOpening(opening, tick);
            }
         }
      }
   }

   public void cancelPendingOpenings(ServerPlayer player, String reason) {
      UUID playerId = player.getUUID();
      // The size difference gives the number of canceled openings for the log; canceled openings
      // give no reward and take no key.
      int before = this.pendingOpenings.size();
      this.pendingOpenings.removeIf(opening -> opening.playerId.equals(playerId));
      int removed = before - this.pendingOpenings.size();
      if (removed > 0) {
         CreateWChest.LOGGER
            .info("Canceled {} pending CreateW opening(s) for player {}: {}.", removed, player.getGameProfile().getName(), reason);
      }
   }

   public void finishPendingOpeningOnMenuClose(ServerPlayer player, Container container) {
      if (!this.pendingOpenings.isEmpty()) {
         UUID playerId = player.getUUID();
         PendingOpening closedOpening = null;
         Iterator<PendingOpening> iterator = this.pendingOpenings.iterator();

         while (iterator.hasNext()) {
            PendingOpening opening = iterator.next();
            // The container is compared by identity, so closing any other menu never finishes this
            // opening.
            if (opening.playerId.equals(playerId) && opening.guiContainer == container) {
               closedOpening = opening;
               // Removed before finishing so tick can't finish the same opening again; only the
               // first match is handled.
               iterator.remove();
               break;
            }
         }

         if (closedOpening != null) {
            CreateWChest.LOGGER
               .info(
                  "Completing CreateW opening for player {} in crate '{}' because the roulette GUI was closed.",
                  player.getGameProfile().getName(),
                  closedOpening.crateId
               );
            this.finishPendingOpening(closedOpening);
         }
      }
   }

   public void cancelAllPendingOpenings(String reason) {
      if (!this.pendingOpenings.isEmpty()) {
         CreateWChest.LOGGER
            .info("Canceled {} pending CreateW opening(s): {}.", this.pendingOpenings.size(), reason);
         this.pendingOpenings.clear();
      }

      // Lids are closed and all cooldowns cleared along with the queue, so nothing waits on state
      // from before the call.
      this.closeAllOpenCrateBlocks();
      this.openingCooldowns.clear();
   }

   private void finishPendingOpening(PendingOpening opening) {
      if (this.server != null) {
         ServerPlayer player = this.server.getPlayerList().getPlayer(opening.playerId);
         if (player == null) {
            // A player who left gets no reward and no cooldown; the opening is only logged.
            CreateWChest.LOGGER.info("Canceled pending CreateW opening for offline player {} in crate '{}'.", opening.playerId, opening.crateId);
         } else {
            Optional<CrateDefinition> crateOptional = this.findCrate(opening.crateId);
            if (crateOptional.isEmpty()) {
               CreateWChest.LOGGER
                  .warn(
                     "Canceled pending CreateW opening for player {} because crate '{}' no longer exists.",
                     player.getGameProfile().getName(),
                     opening.crateId
                  );
               player.sendSystemMessage(this.message(this.config.messages.unknownCrate, null, opening.crateId, player, null, 0, 0, null));
               // The cooldown is set from the stored animation id because the crate itself is
               // gone.
               this.markOpeningCooldown(player, opening.crateId, opening.animationId);
            } else {
               CrateDefinition crate = crateOptional.get();
               // The reward is looked up by exact id; with duplicate ids the first in list order
               // is used, which logConfigurationWarnings points out.
               Optional<RewardDefinition> rewardOptional = crate.rewards
                  .stream()
                  .filter(candidate -> candidate.id.equals(opening.rewardId))
                  .findFirst();
               if (rewardOptional.isEmpty()) {
                  CreateWChest.LOGGER
                     .warn(
                        "Canceled pending CreateW opening for player {} because reward '{}' no longer exists in crate '{}'.",
                        player.getGameProfile().getName(), opening.rewardId, opening.crateId
                     );
                  player.sendSystemMessage(this.message(this.config.messages.noRewards, crate, opening.crateId, player, null, 0, 0, null));
                  this.markOpeningCooldown(player, crate);
               } else {
                  RewardDefinition reward = rewardOptional.get();
                  // The final roulette frame is drawn before the payout so the winner shows while
                  // the reward is given.
                  this.showRouletteFinal(opening, player, crate, reward);
                  // The animation is resolved again from its stored id, so a reload between start
                  // and finish uses the preset as it is now.
                  this.completeOpening(player, crate, reward, this.openingAnimation(opening.animationId), opening.consumeKey);
               }
            }
         }
      }
   }

   private void tickPendingOpening(PendingOpening opening, int tick) {
      if (this.server != null) {
         ServerPlayer player = this.server.getPlayerList().getPlayer(opening.playerId);
         if (player != null) {
            Optional<CrateDefinition> crateOptional = this.findCrate(opening.crateId);
            if (!crateOptional.isEmpty()) {
               CrateDefinition crate = crateOptional.get();
               OpeningAnimationPreset animation = this.openingAnimation(opening.animationId);
               int elapsed = tick - opening.startTick;
               // The roulette frame is redrawn every tick, whatever the tick interval.
               this.updateRouletteGui(opening, player, crate, animation, elapsed, false);
               if (animation.tickIntervalTicks > 0) {
                  // Tick effects fire only on positive multiples of the interval; an interval of 0
                  // disables them.
                  if (elapsed <= 0 || elapsed % animation.tickIntervalTicks != 0) {
                     return;
                  }

                  // The step count goes to the effects; for example interval 4 and 8 elapsed ticks
                  // give step 2.
                  this.playOpeningTickEffects(player, crate, animation, elapsed / animation.tickIntervalTicks);
               }
            }
         }
      }
   }

   private void clearExpiredOpeningCooldowns(int tick) {
      // Deadlines at or before the current tick are removed, which is the same test
      // isOpeningOnCooldown applies.
      this.openingCooldowns.entrySet().removeIf(entry -> entry.getValue() <= tick);
   }

   private void tickVisualParticles(MinecraftServer server) {
      // Runs only on ticks divisible by the interval, for example 0, 10, 20 with interval 10; an
      // interval of 0 turns idle particles off and avoids a modulo by zero.
      if (this.config.visual.enabled
         && this.config.visual.idleParticleIntervalTicks > 0
         && server.getTickCount() % this.config.visual.idleParticleIntervalTicks == 0) {
         int count = Math.max(0, this.config.visual.idleParticleCount);
         if (count <= 0) {
            return;
         }

         // Only bound crates with visuals on emit particles, each in its own dimension when it is
         // loaded.
         for (CrateDefinition crate : this.config.crates) {
            if (crate.isBound() && crate.visualEnabled) {
               this.getLevel(crate.dimension)
                  .ifPresent(
                     level -> this.spawnIdleParticleEffect(level, crate, this.idleParticleForCrate(crate), this.idleParticleStyleForCrate(crate), count, server.getTickCount())
                  );
            }
         }
      }
   }

   private void spawnIdleParticleEffect(ServerLevel level, CrateDefinition crate, ParticleOptions particle, String style, int count, int tick) {
      // Particles center on the middle of the block, at the crate's configured height above it.
      double centerX = crate.x + 0.5;
      double baseY = crate.y + this.idleParticleYOffset(crate);
      double centerZ = crate.z + 0.5;
      double radius = this.idleParticleRadius();
      double speed = this.idleParticleSpeed();
      // An unknown style falls to orbit, and each style has its own minimum point count.
      switch (style) {
         case "ring":
            // The rotation grows with the tick so the ring turns slowly; halo is the same ring,
            // higher and narrower.
            this.spawnParticleRing(level, particle, centerX, baseY, centerZ, radius, Math.max(6, count), tick * 0.03, speed);
            break;
         case "halo":
            this.spawnParticleRing(level, particle, centerX, baseY + 0.45, centerZ, radius * 0.72, Math.max(6, count), tick * 0.025, speed);
            break;
         case "spiral":
            // The spiral starts 0.85 below the base height so it climbs through the crate.
            this.spawnParticleSpiral(level, particle, centerX, centerZ, baseY - 0.85, radius, Math.max(7, count), tick, speed);
            break;
         case "burst":
            // Burst sends all particles in one call spread around the center, with a speed of at
            // least 0.04.
            level.sendParticles(particle, centerX, baseY, centerZ, Math.max(5, count), radius * 0.55, 0.42, radius * 0.55, Math.max(speed, 0.04));
            break;
         case "ambient":
            level.sendParticles(particle, centerX, baseY, centerZ, count, radius * 0.35, 0.28, radius * 0.35, speed);
            break;
         default:
            this.spawnParticleOrbit(level, particle, centerX, centerZ, baseY - 0.75, radius, Math.max(2, count), tick, speed);
      }
   }

   private void spawnParticleRing(ServerLevel level, ParticleOptions particle, double centerX, double y, double centerZ, double radius, int points, double rotation, double speed) {
      for (int i = 0; i < points; i++) {
         // Points are spread evenly around the circle; 6 points sit 60 degrees apart.
         double angle = rotation + Math.PI * 2 * i / points;
         this.sendIdleParticle(level, particle, centerX + Math.cos(angle) * radius, y, centerZ + Math.sin(angle) * radius, speed);
      }
   }

   private void spawnParticleOrbit(ServerLevel level, ParticleOptions particle, double centerX, double centerZ, double baseY, double radius, int count, int tick, double speed) {
      for (int i = 0; i < count; i++) {
         // The whole set turns 0.12 radians per tick while points keep equal spacing.
         double angle = tick * 0.12 + Math.PI * 2 * i / count;
         // Each point bobs up and down by up to 0.22 with its own phase i, so the points don't
         // move in step.
         double y = baseY + 0.35 + Math.sin(tick * 0.08 + i) * 0.22;
         this.sendIdleParticle(level, particle, centerX + Math.cos(angle) * radius, y, centerZ + Math.sin(angle) * radius, speed);
      }
   }

   private void spawnParticleSpiral(ServerLevel level, ParticleOptions particle, double centerX, double centerZ, double baseY, double radius, int points, int tick, double speed) {
      for (int i = 0; i < points; i++) {
         // Progress runs from 0 at the first point to 1 at the last; the max guard keeps a single
         // point from dividing by zero.
         double progress = i / (double)Math.max(1, points - 1);
         double angle = tick * 0.1 + i * 0.75;
         // The radius widens from 35% to 100% and the height rises by 1.25; with 7 points, point 3
         // has progress 0.5, radius 0.675 times the base and height plus 0.625.
         double currentRadius = radius * (0.35 + progress * 0.65);
         double y = baseY + progress * 1.25;
         this.sendIdleParticle(level, particle, centerX + Math.cos(angle) * currentRadius, y, centerZ + Math.sin(angle) * currentRadius, speed);
      }
   }

   private void sendIdleParticle(ServerLevel level, ParticleOptions particle, double x, double y, double z, double speed) {
      // One particle per call with a tiny spread keeps each point where the pattern places it.
      level.sendParticles(particle, x, y, z, 1, 0.015, 0.015, 0.015, speed);
   }

   public boolean openPreview(ServerPlayer player, String crateId) {
      Optional<CrateDefinition> crateOptional = this.findCrate(crateId);
      if (crateOptional.isEmpty()) {
         player.sendSystemMessage(this.message(this.config.messages.unknownCrate, null, crateId, player, null, 0, 0, null));
         return false;
      } else {
         CrateDefinition crate = crateOptional.get();
         // Rows are clamped to 1 to 6; rewards beyond the slot count aren't shown, so 3 rows show
         // the first 27 of 30 rewards.
         int rows = Math.max(1, Math.min(6, this.config.preview.rows));
         int slots = rows * 9;
         SimpleContainer container = new SimpleContainer(slots);

         for (int index = 0; index < Math.min(slots, crate.rewards.size()); index++) {
            container.setItem(index, this.createPreviewStack(crate, crate.rewards.get(index)));
         }

         Component title = this.message(this.config.messages.previewTitle, crate, crate.id, player, null, 0, 0, null);
         // The read-only menu shows the preview stacks without letting players take them.
         player.openMenu(
            new SimpleMenuProvider(
               (containerId, inventory, ignored) -> new ReadOnlyChestMenu(containerId, inventory, container, rows), title
            )
         );
         return true;
      }
   }

   public int addVirtualKeys(ServerPlayer player, String crateId, int amount) {
      // Virtual keys are kept per player UUID and normalized crate id in saved world data; the
      // crate is not checked to exist.
      return CrateSavedData.get(player.server).addKeys(player.getUUID(), CrateDefinition.normalizeId(crateId), amount);
   }

   public int removeVirtualKeys(ServerPlayer player, String crateId, int amount) {
      return CrateSavedData.get(player.server).removeKeys(player.getUUID(), CrateDefinition.normalizeId(crateId), amount);
   }

   public int getVirtualKeys(ServerPlayer player, String crateId) {
      return CrateSavedData.get(player.server).getKeys(player.getUUID(), CrateDefinition.normalizeId(crateId));
   }

   public boolean giveKeyItems(ServerPlayer player, String crateId, int amount) {
      Optional<CrateDefinition> crate = this.findCrate(crateId);
      if (crate.isEmpty()) {
         return false;
      } else {
         int remaining = amount;

         // Keys are made in stacks of at most 64, so 150 keys become stacks of 64, 64 and 22. An
         // amount of zero or less gives nothing but still returns true.
         while (remaining > 0) {
            int stackSize = Math.min(remaining, 64);
            ItemStack stack = this.createKeyStack(crate.get(), stackSize);
            // Whatever the inventory can't hold is dropped at the player.
            if (!player.getInventory().add(stack)) {
               player.drop(stack, false);
            }

            remaining -= stackSize;
         }

         return true;
      }
   }

   public void refreshHolograms() {
      if (this.server != null) {
         // All tagged entities are removed first so repeated refreshes never leave duplicates.
         this.removeHolograms();
         this.removeVisuals();

         for (CrateDefinition crate : this.config.crates) {
            // Only bound crates get holograms or visuals, and each needs both the global and the
            // crate switch.
            if (crate.isBound()) {
               if (this.config.holograms.enabled && crate.hologramEnabled) {
                  this.spawnHologram(crate);
               }

               if (this.config.visual.enabled && crate.visualEnabled) {
                  this.spawnVisual(crate);
               }
            }
         }
      }
   }

   public void removeHolograms() {
      if (this.server != null) {
         for (ServerLevel level : this.server.getAllLevels()) {
            // Searches every loaded level, since crates can be bound in any dimension.
            List<? extends Display.TextDisplay> displays = level.getEntities(
               EntityTypeTest.forClass(Display.TextDisplay.class), entity -> entity.getTags().contains(HOLOGRAM_TAG)
            );
            displays.forEach(Entity::discard);
         }
      }
   }

   public void removeVisuals() {
      if (this.server != null) {
         for (ServerLevel level : this.server.getAllLevels()) {
            // Block and item displays are searched separately because each search filters by
            // entity class.
            List<? extends Display.BlockDisplay> blocks = level.getEntities(
               EntityTypeTest.forClass(Display.BlockDisplay.class), entity -> entity.getTags().contains(VISUAL_TAG)
            );
            blocks.forEach(Entity::discard);
            List<? extends Display.ItemDisplay> items = level.getEntities(
               EntityTypeTest.forClass(Display.ItemDisplay.class), entity -> entity.getTags().contains(VISUAL_TAG)
            );
            items.forEach(Entity::discard);
         }
      }
   }

   public Component formatMessage(String template, String crateId, ServerPlayer player, int amount, int total, String pos) {
      Optional<CrateDefinition> crate = this.findCrate(crateId);
      // An unknown crate id still formats, with the crate placeholders left to whatever message
      // fills.
      return this.message(template, crate.orElse(null), crateId, player, null, amount, total, pos);
   }

   public Component formatRewardMessage(String template, String crateId, String rewardId) {
      // The formatted message is flattened to plain text before %reward% is filled and a new
      // literal component is built.
      String text = this.formatMessage(template, crateId, null, 0, 0, null).getString();
      return Component.literal(text.replace("%reward%", rewardId == null ? "" : rewardId));
   }

   public Component formatRewardChanceMessage(String template, String crateId, String rewardId, double chancePercent) {
      String text = this.formatRewardMessage(template, crateId, rewardId).getString();
      // Negative chances show as 0 and trailing zeros are trimmed.
      return Component.literal(text.replace("%chance%", this.formatChancePercent(Math.max(0.0, chancePercent))));
   }

   public CrateConfig messagesConfig() {
      // Returns the config object the manager itself edits.
      return this.config;
   }

   private Optional<CrateDefinition> findCrate(String crateId) {
      String normalized = CrateDefinition.normalizeId(crateId);
      // The first match in list order wins; after sanitizeConfig the list is sorted by id.
      return this.config.crates.stream().filter(crate -> crate.normalizedId().equals(normalized)).findFirst();
   }

   private boolean hasConfiguredKey(ServerPlayer player, CrateDefinition crate) {
      // A null mode counts as both; the _only spellings count too.
      String mode = crate.keyMode == null ? "both" : crate.keyMode.toLowerCase();
      boolean itemOnly = mode.equals("item") || mode.equals("item_only");
      boolean virtualOnly = mode.equals("virtual") || mode.equals("virtual_only");
      // Item keys count unless the mode is virtual-only, and virtual keys are checked only when
      // item keys didn't answer.
      if (!virtualOnly && this.countItemKeys(player, crate.normalizedId()) > 0) {
         return true;
      } else {
         return !itemOnly && CrateSavedData.get(player.server).getKeys(player.getUUID(), crate.normalizedId()) > 0;
      }
   }

   private boolean consumeConfiguredKey(ServerPlayer player, CrateDefinition crate) {
      String mode = crate.keyMode == null ? "both" : crate.keyMode.toLowerCase();
      boolean itemOnly = mode.equals("item") || mode.equals("item_only");
      boolean virtualOnly = mode.equals("virtual") || mode.equals("virtual_only");
      // With preferItemKeys on, an item key is taken before a virtual one.
      if (!virtualOnly && this.config.keys.preferItemKeys && this.takeItemKey(player, crate.normalizedId(), 1)) {
         return true;
      } else if (!itemOnly && CrateSavedData.get(player.server).takeKey(player.getUUID(), crate.normalizedId(), 1)) {
         return true;
      } else {
         // With preferItemKeys off, an item key is tried only after a virtual key couldn't be
         // taken.
         return !virtualOnly && !this.config.keys.preferItemKeys && this.takeItemKey(player, crate.normalizedId(), 1);
      }
   }

   private boolean takeItemKey(ServerPlayer player, String crateId, int amount) {
      // Counting first means keys are taken only when enough exist, so a failed take never removes
      // part of them.
      if (this.countItemKeys(player, crateId) < amount) {
         return false;
      } else {
         int remaining = amount;
         // The main inventory is used before the offhand; the count left over from the first pass
         // goes to the second.
         remaining = this.removeItemKeys(player.getInventory().items, crateId, remaining);
         this.removeItemKeys(player.getInventory().offhand, crateId, remaining);
         // Marks the inventory changed so the changed stacks get synced.
         player.getInventory().setChanged();
         return true;
      }
   }

   private int countItemKeys(ServerPlayer player, String crateId) {
      int count = 0;

      // Only the main inventory and the offhand are counted; armor slots are not.
      for (ItemStack stack : player.getInventory().items) {
         if (this.isKeyStack(stack, crateId)) {
            count += stack.getCount();
         }
      }

      for (ItemStack stack : player.getInventory().offhand) {
         if (this.isKeyStack(stack, crateId)) {
            count += stack.getCount();
         }
      }

      return count;
   }

   private int removeItemKeys(List<ItemStack> stacks, String crateId, int remaining) {
      // Stacks are shrunk in place and the count still to remove is returned, 0 once satisfied.
      for (ItemStack stack : stacks) {
         if (remaining <= 0) {
            return 0;
         }

         if (this.isKeyStack(stack, crateId)) {
            int removed = Math.min(remaining, stack.getCount());
            stack.shrink(removed);
            remaining -= removed;
         }
      }

      return remaining;
   }

   private boolean isKeyStack(ItemStack stack, String crateId) {
      if (stack.isEmpty()) {
         return false;
      } else {
         String normalizedCrateId = CrateDefinition.normalizeId(crateId);
         Optional<CrateDefinition> crateOptional = this.findCrate(normalizedCrateId);
         // The stack must be the crate's resolved key item; for an unknown crate nothing is a key.
         if (crateOptional.isEmpty() || !this.isConfiguredKeyItem(stack.getItem(), crateOptional.get())) {
            return false;
         } else {
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            if (data == null) {
               // A plain stack of the key item, with no custom data, counts as a key for any crate
               // using that item.
               return true;
            } else {
               CompoundTag tag = data.copyTag();
               // Tagged keys count only for the crate they name; for example a key marked "rare"
               // isn't counted for "common" even when both use the same item.
               return !tag.getBoolean(KEY_TAG_MARKER) || CrateDefinition.normalizeId(tag.getString(KEY_TAG_CRATE)).equals(normalizedCrateId);
            }
         }
      }
   }

   private String keyCrate(ItemStack stack) {
      if (!stack.isEmpty() && this.isKnownKeyItem(stack.getItem())) {
         CustomData data = stack.get(DataComponents.CUSTOM_DATA);
         if (data != null) {
            CompoundTag tag = data.copyTag();
            if (tag.getBoolean(KEY_TAG_MARKER)) {
               // A tagged key names its crate directly, if that crate still exists and still uses
               // this item.
               String crateId = CrateDefinition.normalizeId(tag.getString(KEY_TAG_CRATE));
               return this.findCrate(crateId)
                  .filter(crate -> this.isConfiguredKeyItem(stack.getItem(), crate))
                  .map(CrateDefinition::normalizedId)
                  .orElse("");
            }
         }

         // An untagged key belongs to the first crate, in list order, that uses this item.
         return this.config
            .crates
            .stream()
            .filter(crate -> crate != null && this.isConfiguredKeyItem(stack.getItem(), crate))
            .map(CrateDefinition::normalizedId)
            .findFirst()
            .orElse("");
      } else {
         return "";
      }
   }

   private ItemStack createKeyStack(CrateDefinition crate, int amount) {
      ItemStack stack = new ItemStack(this.keyItem(crate), amount);
      // Name and lore take the crate placeholders and go through the section-sign formatting
      // parser.
      stack.set(DataComponents.CUSTOM_NAME, this.legacyComponent(this.applyCratePlaceholders(this.config.keys.name, crate)));
      stack.set(
         DataComponents.LORE,
         new ItemLore(this.config.keys.lore.stream().map(line -> this.legacyComponent(this.applyCratePlaceholders(line, crate))).toList())
      );
      stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, this.config.keys.glint);
      CompoundTag tag = new CompoundTag();
      // These tags are what isKeyStack and keyCrate read back to tie the key to its crate.
      tag.putBoolean(KEY_TAG_MARKER, true);
      tag.putString(KEY_TAG_CRATE, crate.normalizedId());
      stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
      return stack;
   }

   private Item keyItem() {
      // An invalid global key item falls back to the tripwire hook.
      return this.parseItem(this.config.keys.item, Items.TRIPWIRE_HOOK);
   }

   private Item keyItem(CrateDefinition crate) {
      // The crate's own key item wins when it resolves; otherwise the global key item is used.
      if (crate != null && crate.keyItem != null && !crate.keyItem.isBlank()) {
         Item item = this.parseItem(crate.keyItem, null);
         if (item != null) {
            return item;
         }
      }

      return this.keyItem();
   }

   private boolean isConfiguredKeyItem(Item item, CrateDefinition crate) {
      // Uses the same resolution as keyItem(crate), so the check accepts exactly the item given
      // out.
      if (crate != null && crate.keyItem != null && !crate.keyItem.isBlank()) {
         Item configured = this.parseItem(crate.keyItem, null);
         if (configured != null) {
            return item == configured;
         }
      }

      return item == this.keyItem();
   }

   private boolean isKnownKeyItem(Item item) {
      // Any item used as a key by the global setting or by any crate counts as known.
      if (item == this.keyItem()) {
         return true;
      } else {
         for (CrateDefinition crate : this.config.crates) {
            if (crate != null && crate.keyItem != null && !crate.keyItem.isBlank() && this.parseItem(crate.keyItem, null) == item) {
               return true;
            }
         }

         return false;
      }
   }

   private RewardDefinition selectReward(CrateDefinition crate) {
      boolean explicitChance = this.usesExplicitChance(crate);
      double totalChance = this.totalRewardChance(crate, explicitChance);
      // A total of zero or less means nothing can be drawn.
      if (totalChance <= 0.0) {
         return null;
      } else {
         // The roll lies in [0, total); each reward's share is subtracted in list order and the
         // first one to push it below zero wins. For chances 55, 30 and 15, a roll of 70 becomes
         // 15 after the first, then -15 after the second, which wins.
         double roll = this.rewardRandom.nextDouble() * totalChance;

         for (RewardDefinition reward : crate.rewards) {
            double chance = this.rewardChanceValue(reward, explicitChance);
            if (chance <= 0.0) {
               continue;
            }

            roll -= chance;
            if (roll < 0.0) {
               return reward;
            }
         }

         return null;
      }
   }

   private boolean usesExplicitChance(CrateDefinition crate) {
      // One reward with a positive chance switches the whole crate to chance mode, where weights
      // are no longer used.
      return crate.rewards.stream().anyMatch(reward -> reward != null && reward.chancePercent > 0.0);
   }

   private double totalRewardChance(CrateDefinition crate, boolean explicitChance) {
      // Only positive values count, so the total matches what the selection loop can subtract.
      return crate.rewards
         .stream()
         .filter(reward -> reward != null)
         .mapToDouble(reward -> this.rewardChanceValue(reward, explicitChance))
         .filter(chance -> chance > 0.0)
         .sum();
   }

   private double rewardChanceValue(RewardDefinition reward, boolean explicitChance) {
      // In weight mode the int weight is used as the odds value; negative values count as zero.
      return explicitChance ? Math.max(0.0, reward.chancePercent) : Math.max(0, reward.weight);
   }

   private double rewardChancePercent(CrateDefinition crate, RewardDefinition reward) {
      boolean explicitChance = this.usesExplicitChance(crate);
      double total = this.totalRewardChance(crate, explicitChance);
      if (total <= 0.0) {
         return 0.0;
      } else {
         // Odds are scaled to a percentage of the total; weights 3 and 1 give 75 and 25.
         return this.rewardChanceValue(reward, explicitChance) * 100.0 / total;
      }
   }

   private String formatChancePercent(double chance) {
      // Locale.ROOT keeps a dot as decimal separator; the regex then drops trailing zeros and a
      // bare dot, so 12.50 becomes "12.5" and 25.00 becomes "25".
      String formatted = String.format(Locale.ROOT, "%.2f", chance);
      return formatted.replaceAll("\\.?0+$", "");
   }

   private boolean hasPendingOpening(ServerPlayer player, CrateDefinition crate) {
      // Matches the player alone, so a queued opening in one crate blocks openings in every other.
      return this.pendingOpenings.stream().anyMatch(opening -> opening.playerId.equals(player.getUUID()));
   }

   private boolean isOpeningOnCooldown(ServerPlayer player, CrateDefinition crate) {
      if (this.server == null) {
         return false;
      } else {
         OpeningKey key = new OpeningKey(player.getUUID(), crate.normalizedId());
         Integer untilTick = this.openingCooldowns.get(key);
         if (untilTick == null) {
            return false;
         } else if (untilTick <= this.server.getTickCount()) {
            this.openingCooldowns.remove(key);
            return false;
         } else {
            return true;
         }
      }
   }

   private void markOpeningCooldown(ServerPlayer player, CrateDefinition crate) {
      // Resolves the crate's current animation so its cooldown setting is used.
      this.markOpeningCooldown(player, crate.normalizedId(), this.openingAnimation(crate));
   }

   private void markOpeningCooldown(ServerPlayer player, String crateId, String animationId) {
      this.markOpeningCooldown(player, crateId, this.openingAnimation(animationId));
   }

   private void markOpeningCooldown(ServerPlayer player, CrateDefinition crate, OpeningAnimationPreset animation) {
      this.markOpeningCooldown(player, crate.normalizedId(), animation);
   }

   private void markOpeningCooldown(ServerPlayer player, String crateId, OpeningAnimationPreset animation) {
      // A negative preset cooldown means use the global cooldown; a result of 0 sets no cooldown.
      // For preset -1, global 40 and tick 500, the player waits until tick 540.
      int cooldownTicks = animation.cooldownTicks >= 0 ? animation.cooldownTicks : this.config.opening.cooldownTicks;
      if (this.server != null && cooldownTicks > 0) {
         this.openingCooldowns.put(new OpeningKey(player.getUUID(), CrateDefinition.normalizeId(crateId)), this.server.getTickCount() + Math.max(0, cooldownTicks));
      }
   }

   private void giveItemRewards(ServerPlayer player, CrateDefinition crate, RewardDefinition reward) {
      if (reward.items != null) {
         for (ItemRewardDefinition itemReward : reward.items) {
            ItemStack stack = this.createItemRewardStack(itemReward);
            // Empty stacks are skipped; stacks the inventory can't fully take are dropped at the
            // player.
            if (!stack.isEmpty() && !player.getInventory().add(stack)) {
               player.drop(stack, false);
            }
         }
      }
   }

   private ItemStack createItemRewardStack(ItemRewardDefinition itemReward) {
      // Saved SNBT from a hand reward wins over the item id; it needs a server for registry
      // access.
      if (itemReward.stackNbt != null && !itemReward.stackNbt.isBlank() && this.server != null) {
         try {
            CompoundTag tag = TagParser.parseTag(itemReward.stackNbt);
            ItemStack stack = ItemStack.parseOptional(this.server.registryAccess(), tag);
            // The stored count overrides the count saved in the SNBT.
            if (!stack.isEmpty() && itemReward.count > 0) {
               stack.setCount(itemReward.count);
            }

            // A stack parsed from SNBT is returned even when empty, and then giveItemRewards skips
            // it.
            return stack;
         } catch (Exception exception) {
            // Parse errors are logged and the item id path below is tried instead.
            CreateWChest.LOGGER.warn("Failed to load saved item reward NBT: {}", itemReward.stackNbt, exception);
         }
      }

      Item item = this.parseItem(itemReward.item, null);
      if (item == null) {
         return ItemStack.EMPTY;
      } else {
         // Counts below 1 become 1.
         ItemStack stack = new ItemStack(item, Math.max(1, itemReward.count));
         if (itemReward.displayName != null && !itemReward.displayName.isBlank()) {
            // Display name and lore go through the section-sign formatting parser.
            stack.set(DataComponents.CUSTOM_NAME, this.legacyComponent(itemReward.displayName));
         }

         if (itemReward.lore != null && !itemReward.lore.isEmpty()) {
            stack.set(DataComponents.LORE, new ItemLore(itemReward.lore.stream().map(line -> this.legacyComponent(line)).toList()));
         }

         if (itemReward.customModelData != null) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(itemReward.customModelData));
         }

         if (itemReward.glint != null) {
            stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, itemReward.glint);
         }

         // An unknown rarity name leaves the item's own rarity in place.
         Rarity rarity = this.parseRarity(itemReward.rarity);
         if (rarity != null) {
            stack.set(DataComponents.RARITY, rarity);
         }

         return stack;
      }
   }

   private ItemStack createPreviewStack(CrateDefinition crate, RewardDefinition reward) {
      ItemStack stack = this.previewBaseStack(reward);
      if (stack.isEmpty()) {
         // A barrier stands in when no icon can be built, so a preview slot is never empty.
         stack = new ItemStack(Items.BARRIER);
      }

      stack.set(DataComponents.CUSTOM_NAME, this.legacyComponent(this.rewardDisplayName(reward)));
      List<Component> lore = new ArrayList<>();
      // The chance line shows the normalized percentage and the raw weight.
      lore.add(
         Component.literal(
            this.config
               .messages
               .previewChanceLine
               .replace("%chance%", this.formatChancePercent(this.rewardChancePercent(crate, reward)))
               .replace("%weight%", Integer.toString(reward.weight))
         )
      );
      if (reward.items != null && !reward.items.isEmpty()) {
         for (ItemRewardDefinition itemReward : reward.items) {
            lore.add(
               Component.literal(
                  this.config
                     .messages
                     .previewItemLine
                     .replace("%count%", Integer.toString(itemReward.count))
                     .replace("%item%", itemReward.item == null ? "" : itemReward.item)
               )
            );
         }
      }

      if (reward.commands != null && !reward.commands.isEmpty()) {
         // Command rewards get one fixed line, without showing the commands.
         lore.add(Component.literal(this.config.messages.previewCommandLine));
      }

      lore.add(Component.literal(this.applyCratePlaceholders(this.config.messages.previewCrateLine, crate)));
      stack.set(DataComponents.LORE, new ItemLore(lore));
      return stack;
   }

   private ItemStack previewBaseStack(RewardDefinition reward) {
      if (reward.previewItem != null && !reward.previewItem.isBlank()) {
         // An explicit preview item wins when it resolves.
         Item item = this.parseItem(reward.previewItem, null);
         if (item != null) {
            return new ItemStack(item);
         }
      }

      if (reward.items != null && !reward.items.isEmpty()) {
         // Otherwise the first item reward is shown as one item, then the command reward icon.
         return this.createItemRewardStack(reward.items.get(0)).copyWithCount(1);
      } else {
         return new ItemStack(this.parseItem(this.config.preview.commandRewardItem, Items.COMMAND_BLOCK));
      }
   }

   private void runRewardCommands(ServerPlayer player, CrateDefinition crate, RewardDefinition reward) {
      if (this.server != null && reward.commands != null) {
         reward.commands
            .stream()
            .filter(command -> command != null && !command.isBlank())
            .map(command -> this.replacePlaceholders(command.startsWith("/") ? command.substring(1) : command, player, crate, reward, 0, 0, null))
            .forEach(command -> {
               CreateWChest.LOGGER
                  .info(
                     "Running CreateW command reward '{}' for player {} in crate '{}': {}",
                     reward.id, player.getGameProfile().getName(), crate.normalizedId(), command
                  );
               this.server
                  .getCommands()
                  .performPrefixedCommand(this.server.createCommandSourceStack().withSuppressedOutput().withPermission(4), command);
            });
      }
   }

   private void spawnVisual(CrateDefinition crate) {
      Optional<ServerLevel> levelOptional = this.getLevel(crate.dimension);
      if (!levelOptional.isEmpty()) {
         ServerLevel level = levelOptional.get();
         Block frameBlock = this.visualFrameBlock(crate);
         Item accentItem = this.visualAccentItem(crate);
         boolean glow = this.visualGlow(crate);
         int glowColor = this.glowColorForTheme(this.crateTheme(crate));
         // The frame is a thin plate under the crate plus four small cubes on its top corners.
         if (this.visualSpawnFrame(crate)) {
            this.spawnBlockDisplay(
               level, crate, frameBlock, crate.x - 0.05, crate.y - 0.04, crate.z - 0.05, 1.1F, 0.08F, 1.1F, glow, glowColor
            );
            this.spawnBlockDisplay(
               level, crate, frameBlock, crate.x + 0.08, crate.y + 0.98, crate.z + 0.08, 0.18F, 0.18F, 0.18F, glow, glowColor
            );
            this.spawnBlockDisplay(
               level, crate, frameBlock, crate.x + 0.74, crate.y + 0.98, crate.z + 0.08, 0.18F, 0.18F, 0.18F, glow, glowColor
            );
            this.spawnBlockDisplay(
               level, crate, frameBlock, crate.x + 0.08, crate.y + 0.98, crate.z + 0.74, 0.18F, 0.18F, 0.18F, glow, glowColor
            );
            this.spawnBlockDisplay(
               level, crate, frameBlock, crate.x + 0.74, crate.y + 0.98, crate.z + 0.74, 0.18F, 0.18F, 0.18F, glow, glowColor
            );
         }

         if (this.visualSpawnAccentItem(crate)) {
            this.spawnItemDisplay(
               level, crate, accentItem, crate.x + 0.5, crate.y + this.config.visual.accentYOffset, crate.z + 0.5, 0.75F, glow, glowColor
            );
         }
      }
   }

   private boolean visualSpawnFrame(CrateDefinition crate) {
      // A null crate value means use the global setting; accent items follow the same rule.
      return crate.visualSpawnFrame != null ? crate.visualSpawnFrame : this.config.visual.spawnFrame;
   }

   private boolean visualSpawnAccentItem(CrateDefinition crate) {
      return crate.visualSpawnAccentItem != null ? crate.visualSpawnAccentItem : this.config.visual.spawnAccentItem;
   }

   private void spawnBlockDisplay(
      ServerLevel level, CrateDefinition crate, Block block, double x, double y, double z, float scaleX, float scaleY, float scaleZ, boolean glow, int glowColor
   ) {
      Display.BlockDisplay display = EntityType.BLOCK_DISPLAY.create(level);
      if (display != null) {
         // Position, flags and tags are set before the entity's own data is saved, so load keeps
         // them.
         display.setPos(x, y, z);
         this.prepareDisplayEntity(display, crate, glow);
         CompoundTag tag = this.baseDisplayTag(display, scaleX, scaleY, scaleZ, glowColor);
         // The display fields are written as NBT and loaded back into the entity.
         tag.put("block_state", NbtUtils.writeBlockState(block.defaultBlockState()));
         display.load(tag);
         level.addFreshEntity(display);
      }
   }

   private void spawnItemDisplay(
      ServerLevel level, CrateDefinition crate, Item item, double x, double y, double z, float scale, boolean glow, int glowColor
   ) {
      Display.ItemDisplay display = EntityType.ITEM_DISPLAY.create(level);
      if (display != null) {
         display.setPos(x, y, z);
         this.prepareDisplayEntity(display, crate, glow);
         CompoundTag tag = this.baseDisplayTag(display, scale, scale, scale, glowColor);
         tag.put("item", new ItemStack(item).save(level.registryAccess()));
         // The fixed display context and center billboard make the item face the viewer as a flat
         // icon.
         tag.putString("item_display", ItemDisplayContext.FIXED.getSerializedName());
         tag.putString("billboard", "center");
         display.load(tag);
         level.addFreshEntity(display);
      }
   }

   private void prepareDisplayEntity(Entity entity, CrateDefinition crate, boolean glow) {
      entity.setNoGravity(true);
      entity.setSilent(true);
      entity.setInvulnerable(true);
      entity.setGlowingTag(glow);
      entity.addTag(VISUAL_TAG);
      // The crate-specific tag marks which crate an entity belongs to; removal itself goes by
      // VISUAL_TAG.
      entity.addTag("createw_chest_" + crate.normalizedId());
   }

   private CompoundTag baseDisplayTag(Entity display, float scaleX, float scaleY, float scaleZ, int glowColor) {
      // Starts from the entity's own saved data so the later load keeps its position, tags and
      // flags.
      CompoundTag tag = display.saveWithoutId(new CompoundTag());
      CompoundTag transformation = new CompoundTag();
      transformation.put("translation", this.floatList(0.0F, 0.0F, 0.0F));
      transformation.put("scale", this.floatList(scaleX, scaleY, scaleZ));
      // Rotations are identity quaternions (0, 0, 0, 1) and translation is zero, so only the scale
      // changes the shape.
      transformation.put("left_rotation", this.floatList(0.0F, 0.0F, 0.0F, 1.0F));
      transformation.put("right_rotation", this.floatList(0.0F, 0.0F, 0.0F, 1.0F));
      tag.put("transformation", transformation);
      tag.putFloat("view_range", 32.0F);
      tag.putFloat("width", 2.0F);
      tag.putFloat("height", 2.0F);
      // The glow color applies only while the entity has the glowing flag.
      tag.putInt("glow_color_override", glowColor);
      return tag;
   }

   private ListTag floatList(float... values) {
      ListTag list = new ListTag();

      for (float value : values) {
         list.add(FloatTag.valueOf(value));
      }

      return list;
   }

   private int openingGuiRows() {
      // Clamped to 1 to 6 rows, the range a chest-style menu can show.
      return Math.max(1, Math.min(6, this.config.opening.guiRows));
   }

   private SimpleContainer openRouletteMenu(ServerPlayer player, CrateDefinition crate, RewardDefinition reward, OpeningAnimationPreset animation, int rows) {
      SimpleContainer container = new SimpleContainer(rows * 9);
      // The first frame is drawn before the menu opens so the player never sees an empty grid.
      this.renderRouletteGui(container, rows, crate, reward, 0, false);
      Component title = this.message(this.config.opening.guiTitle, crate, crate.id, player, reward, 0, 0, null);
      // Three rows use a dedicated roulette menu type; other sizes use the generic read-only menu.
      // Both pass a close callback.
      player.openMenu(
         new SimpleMenuProvider(
            (containerId, inventory, ignored) -> rows == 3
               ? new ReadOnlyChestMenu(
                  ModMenus.CRATE_ROULETTE_9X3.get(),
                  containerId,
                  inventory,
                  container,
                  rows,
                  true,
                  menuPlayer -> {
                     // Closing the roulette GUI completes the opening immediately.
                     if (menuPlayer instanceof ServerPlayer serverPlayer) {
                        this.finishPendingOpeningOnMenuClose(serverPlayer, container);
                     }
                  }
               )
               : new ReadOnlyChestMenu(
                  containerId,
                  inventory,
                  container,
                  rows,
                  true,
                  menuPlayer -> {
                     if (menuPlayer instanceof ServerPlayer serverPlayer) {
                        this.finishPendingOpeningOnMenuClose(serverPlayer, container);
                     }
                  }
               ),
            title
         )
      );
      // The container is returned so the pending opening can be matched to its menu by identity.
      return container;
   }

   private void updateRouletteGui(
      PendingOpening opening, ServerPlayer player, CrateDefinition crate, OpeningAnimationPreset animation, int elapsedTicks, boolean finalFrame
   ) {
      if (opening.guiContainer != null) {
         // The spin speed is the tick interval clamped to 1 to 4, or 2 when tick effects are off.
         int interval = animation.tickIntervalTicks <= 0 ? 2 : Math.max(1, Math.min(4, animation.tickIntervalTicks));
         // Elapsed ticks divided by the interval give the step; 10 ticks at interval 4 give step
         // 2.
         int step = Math.max(0, elapsedTicks / interval);
         Optional<RewardDefinition> reward = crate.rewards.stream().filter(candidate -> candidate.id.equals(opening.rewardId)).findFirst();
         this.renderRouletteGui(opening.guiContainer, opening.guiRows, crate, reward.orElse(null), step, finalFrame);
         // Pushes the changed slots to the client right away.
         player.containerMenu.broadcastChanges();
      }
   }

   private void showRouletteFinal(PendingOpening opening, ServerPlayer player, CrateDefinition crate, RewardDefinition reward) {
      if (opening.guiContainer != null) {
         // Step 0 with the final flag puts the chosen reward in the center slot.
         this.renderRouletteGui(opening.guiContainer, opening.guiRows, crate, reward, 0, true);
         player.containerMenu.broadcastChanges();
      }
   }

   private void renderRouletteGui(SimpleContainer container, int rows, CrateDefinition crate, RewardDefinition selectedReward, int step, boolean finalFrame) {
      int slots = rows * 9;

      // Every slot is reset to filler first, so nothing from the previous frame remains.
      for (int slot = 0; slot < slots; slot++) {
         container.setItem(slot, this.rouletteFillerStack());
      }

      if (!crate.rewards.isEmpty()) {
         // For 3 rows the center is slot 13 and its row spans slots 9 to 17.
         int center = this.rouletteCenterSlot(rows);
         int centerRowStart = center / 9 * 9;

         // Fill the center row with rewards rotated by the current step.
         for (int offset = -4; offset <= 4; offset++) {
            int slot = center + offset;
            // Slots outside the center row or the grid are skipped; a highlight slot of 2 drops
            // offsets -4 and -3, which would land at -2 and -1.
            if (slot >= centerRowStart && slot < centerRowStart + 9 && slot >= 0 && slot < slots) {
               // floorMod keeps the index non-negative for left-side offsets; with 3 rewards and
               // step 0, offset -4 shows reward 2. The winner appears only in the final frame's
               // center.
               RewardDefinition reward = finalFrame && offset == 0 && selectedReward != null ? selectedReward : crate.rewards.get(Math.floorMod(step + offset, crate.rewards.size()));
               container.setItem(slot, this.createRouletteStack(crate, reward, finalFrame && offset == 0));
            }
         }

         ItemStack pointer = this.roulettePointerStack();
         int above = center - 9;
         int below = center + 9;
         // Pointers mark the rows above and below the center, where those rows exist.
         if (above >= 0) {
            container.setItem(above, pointer.copy());
         }

         if (below < slots) {
            container.setItem(below, pointer.copy());
         }
      }

      // Marks the container changed so the menu picks up the new items.
      container.setChanged();
   }

   private int rouletteCenterSlot(int rows) {
      int slots = rows * 9;
      // A configured slot within the grid wins; otherwise the middle slot of the middle row, which
      // is 31 for 6 rows and 4 for a single row.
      return this.config.opening.guiHighlightSlot >= 0 && this.config.opening.guiHighlightSlot < slots
         ? this.config.opening.guiHighlightSlot
         : rows / 2 * 9 + 4;
   }

   private ItemStack createRouletteStack(CrateDefinition crate, RewardDefinition reward, boolean winner) {
      // Starts from the same stack the preview shows, so chance and item lines appear while it
      // spins.
      ItemStack stack = this.createPreviewStack(crate, reward).copy();
      if (winner) {
         stack.set(
            DataComponents.CUSTOM_NAME,
            Component.literal(this.replacePlaceholders(this.config.messages.rouletteWinnerName, null, crate, reward, 0, 0, null))
         );
         stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
      }

      return stack;
   }

   private ItemStack rouletteFillerStack() {
      // Invalid configured items fall back to black and yellow stained glass panes.
      Item item = this.parseItem(this.config.opening.guiFillerItem, Items.BLACK_STAINED_GLASS_PANE);
      ItemStack stack = new ItemStack(item);
      // A null filler name falls back to a single space.
      stack.set(DataComponents.CUSTOM_NAME, Component.literal(this.config.messages.rouletteFillerName == null ? " " : this.config.messages.rouletteFillerName));
      return stack;
   }

   private ItemStack roulettePointerStack() {
      Item item = this.parseItem(this.config.opening.guiPointerItem, Items.YELLOW_STAINED_GLASS_PANE);
      ItemStack stack = new ItemStack(item);
      stack.set(DataComponents.CUSTOM_NAME, Component.literal(this.config.messages.roulettePointerName == null ? "Winning slot" : this.config.messages.roulettePointerName));
      stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
      return stack;
   }

   private void startOpening(ServerPlayer player, CrateDefinition crate, RewardDefinition reward, OpeningAnimationPreset animation, int delayTicks, boolean consumeKey) {
      if (this.config.opening.closePreviewBeforeOpen) {
         // The preview, if open, is closed first so the roulette menu replaces it.
         player.closeContainer();
      }

      int guiRows = this.openingGuiRows();
      // With the GUI disabled the container is null, and the frame updates and final frame are
      // skipped.
      SimpleContainer guiContainer = this.config.opening.guiEnabled ? this.openRouletteMenu(player, crate, reward, animation, guiRows) : null;
      // A preset's own start message wins over the global one.
      String startMessage = animation.startMessage != null && !animation.startMessage.isBlank() ? animation.startMessage : this.config.opening.startMessage;
      player.sendSystemMessage(this.message(startMessage, crate, crate.id, player, reward, 0, 0, null));
      this.playOpeningEffects(player, crate, animation, false);
      int startTick = this.server == null ? 0 : this.server.getTickCount();
      // The finish tick lies at least one tick after the start; starting at tick 2000 with a delay
      // of 60 gives 2060.
      int finishTick = startTick + Math.max(1, delayTicks);
      this.pendingOpenings
         .add(new PendingOpening(player.getUUID(), crate.normalizedId(), reward.id, animation.id, startTick, finishTick, consumeKey, guiContainer, guiRows));
      CreateWChest.LOGGER
         .info(
            "Queued CreateW opening for player {} in crate '{}' with reward '{}' and animation '{}' (consumeKey={}).",
            player.getGameProfile().getName(), crate.normalizedId(), reward.id, animation.id, consumeKey
         );
   }

   private void completeOpening(ServerPlayer player, CrateDefinition crate, RewardDefinition reward, OpeningAnimationPreset animation, boolean consumeKey) {
      // The key is taken only now; without one there is no reward, but the cooldown still applies.
      if (consumeKey && !this.consumeConfiguredKey(player, crate)) {
         player.sendSystemMessage(this.message(this.config.messages.noKey, crate, crate.id, player, reward, 0, 0, null));
         this.markOpeningCooldown(player, crate, animation);
         CreateWChest.LOGGER
            .info(
               "Canceled CreateW opening for player {} in crate '{}' because the key was no longer available.",
               player.getGameProfile().getName(),
               crate.normalizedId()
            );
      } else {
         // Items are given before commands run, then effects, cooldown and messages follow.
         this.giveItemRewards(player, crate, reward);
         this.runRewardCommands(player, crate, reward);
         this.playOpeningEffects(player, crate, animation, true);
         this.playWinEffects(player, crate);
         this.markOpeningCooldown(player, crate, animation);
         CreateWChest.LOGGER
            .info(
               "Completed CreateW opening for player {} in crate '{}' with reward '{}' and animation '{}'.",
               player.getGameProfile().getName(), crate.normalizedId(), reward.id, animation.id
            );
         String rewardMessage = reward.message != null && !reward.message.isBlank() ? reward.message : this.config.messages.opened;
         // The reward is announced to everyone only when announcements are on and the crate allows
         // it; otherwise only the opener sees the reward message.
         if (this.config.announcements.enabled && crate.broadcastReward && this.server != null) {
            // The announcement template falls back to the reward message, which itself falls back
            // to the global opened message.
            String announcement = this.config.announcements.message != null && !this.config.announcements.message.isBlank()
               ? this.config.announcements.message
               : rewardMessage;
            String prefix = this.config.announcements.prefix == null ? "" : this.config.announcements.prefix;
            this.server.getPlayerList().broadcastSystemMessage(this.message(prefix + announcement, crate, crate.id, player, reward, 0, 0, null), false);
         } else {
            player.sendSystemMessage(this.message(rewardMessage, crate, crate.id, player, reward, 0, 0, null));
         }

         // The finish message, from the preset or else global, is sent in addition when it isn't
         // blank.
         String finishMessage = animation.finishMessage != null && !animation.finishMessage.isBlank() ? animation.finishMessage : this.config.opening.finishMessage;
         if (finishMessage != null && !finishMessage.isBlank()) {
            player.sendSystemMessage(this.message(finishMessage, crate, crate.id, player, reward, 0, 0, null));
         }
      }
   }

   private void playOpeningEffects(ServerPlayer player, CrateDefinition crate, OpeningAnimationPreset animation, boolean finish) {
      ServerLevel level = player.serverLevel();
      // Effects play above a bound crate's center, or at the player's position for an unbound
      // crate.
      double x = crate.isBound() ? crate.x + 0.5 : player.getX();
      double y = crate.isBound() ? crate.y + 1.0 : player.getY() + 1.0;
      double z = crate.isBound() ? crate.z + 0.5 : player.getZ();
      if (this.config.opening.playSounds) {
         // Blank or unknown sounds fall back to the chest-open and experience sounds.
         SoundEvent sound = this.parseSound(finish ? animation.finishSound : animation.startSound, finish ? SoundEvents.EXPERIENCE_ORB_PICKUP : SoundEvents.CHEST_OPEN);
         level.playSound(
            null, x, y, z, sound, SoundSource.BLOCKS, Math.max(0.0F, finish ? animation.finishVolume : animation.startVolume), Math.max(0.0F, finish ? animation.finishPitch : animation.startPitch)
         );
      }

      if (this.config.opening.particles) {
         // The crate's own opening or finish particle wins, then the preset's, and when that
         // doesn't parse, the theme particle.
         String particleId = finish && crate.finishParticle != null && !crate.finishParticle.isBlank()
            ? crate.finishParticle
            : (!finish && crate.openingParticle != null && !crate.openingParticle.isBlank() ? crate.openingParticle : (finish ? animation.finishParticle : animation.startParticle));
         ParticleOptions particle = this.parseSimpleParticle(particleId).orElse(this.particleForTheme(this.crateTheme(crate), finish));
         level.sendParticles(
            particle,
            x,
            y,
            z,
            Math.max(0, finish ? animation.finishParticleCount : animation.startParticleCount),
            Math.max(0.0, animation.spreadX),
            Math.max(0.0, animation.spreadY),
            Math.max(0.0, animation.spreadZ),
            Math.max(0.0, animation.speed)
         );
      }
   }

   private void playWinEffects(ServerPlayer player, CrateDefinition crate) {
      // Confetti, win sound and particles all depend on this one switch.
      if (this.config.opening.confettiEnabled) {
         ServerLevel level = player.serverLevel();
         double x = crate.isBound() ? crate.x + 0.5 : player.getX();
         double y = crate.isBound() ? crate.y + 1.15 : player.getY() + 1.0;
         double z = crate.isBound() ? crate.z + 0.5 : player.getZ();
         if (this.config.opening.playSounds) {
            // The crate's own win sound wins over the global one, with level-up as fallback.
            String soundId = crate.winSound != null && !crate.winSound.isBlank() ? crate.winSound : this.config.opening.winSound;
            level.playSound(
               null,
               x,
               y,
               z,
               this.parseSound(soundId, SoundEvents.PLAYER_LEVELUP),
               SoundSource.BLOCKS,
               Math.max(0.0F, this.config.opening.winSoundVolume),
               Math.max(0.0F, this.config.opening.winSoundPitch)
            );
         }

         if (this.config.opening.particles) {
            ParticleOptions confetti = this.parseSimpleParticle(this.config.opening.confettiParticle).orElse(ParticleTypes.FIREWORK);
            level.sendParticles(confetti, x, y, z, Math.max(0, this.config.opening.confettiCount), 0.45, 0.65, 0.45, 0.08);
            // The second burst uses a quarter of the confetti count, at least 4; 40 confetti give
            // 10.
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, x, y + 0.1, z, Math.max(4, this.config.opening.confettiCount / 4), 0.35, 0.35, 0.35, 0.02);
         }
      }
   }

   private void playOpeningTickEffects(ServerPlayer player, CrateDefinition crate, OpeningAnimationPreset animation, int step) {
      ServerLevel level = player.serverLevel();
      double x = crate.isBound() ? crate.x + 0.5 : player.getX();
      double y = crate.isBound() ? crate.y + 1.0 : player.getY() + 1.0;
      double z = crate.isBound() ? crate.z + 0.5 : player.getZ();
      if (this.config.opening.playSounds && animation.tickSound != null && !animation.tickSound.isBlank()) {
         level.playSound(
            null,
            x,
            y,
            z,
            this.parseSound(animation.tickSound, SoundEvents.NOTE_BLOCK_HAT.value()),
            SoundSource.BLOCKS,
            Math.max(0.0F, animation.tickVolume),
            Math.max(0.0F, animation.tickPitchStart + animation.tickPitchStep * Math.max(0, step - 1))
         );
      }

      if (this.config.opening.particles && animation.tickParticle != null && !animation.tickParticle.isBlank()) {
         // Tick particles that aren't simple particle types are skipped.
         this.parseSimpleParticle(animation.tickParticle)
            .ifPresent(
               particle -> level.sendParticles(
                  particle,
                  x,
                  y,
                  z,
                  Math.max(0, animation.tickParticleCount),
                  Math.max(0.0, animation.spreadX),
                  Math.max(0.0, animation.spreadY),
                  Math.max(0.0, animation.spreadZ),
                  Math.max(0.0, animation.speed)
               )
            );
      }
   }

   private void spawnHologram(CrateDefinition crate) {
      Optional<ServerLevel> levelOptional = this.getLevel(crate.dimension);
      if (!levelOptional.isEmpty()) {
         ServerLevel level = levelOptional.get();
         Display.TextDisplay display = EntityType.TEXT_DISPLAY.create(level);
         if (display != null) {
            // The hologram floats at the configured height above the block center.
            display.setPos(crate.x + 0.5, crate.y + this.config.holograms.yOffset, crate.z + 0.5);
            display.setNoGravity(true);
            display.setSilent(true);
            display.setInvulnerable(true);
            display.addTag(HOLOGRAM_TAG);
            display.addTag("createw_chest_" + crate.normalizedId());
            display.setGlowingTag(this.hologramGlow(crate));
            Component text = this.createHologramText(crate);
            CompoundTag tag = display.saveWithoutId(new CompoundTag());
            float textScale = this.hologramTextScale();
            CompoundTag transformation = new CompoundTag();
            transformation.put("translation", this.floatList(0.0F, 0.0F, 0.0F));
            transformation.put("scale", this.floatList(textScale, textScale, textScale));
            transformation.put("left_rotation", this.floatList(0.0F, 0.0F, 0.0F, 1.0F));
            transformation.put("right_rotation", this.floatList(0.0F, 0.0F, 0.0F, 1.0F));
            tag.put("transformation", transformation);
            // The text component is stored as JSON, the form the text display reads from its data.
            tag.putString("text", Component.Serializer.toJson(text, level.registryAccess()));
            tag.putInt("line_width", Math.max(1, this.config.holograms.lineWidth));
            tag.putString("billboard", "center");
            tag.putString("alignment", "center");
            tag.putBoolean("shadow", this.hologramShadow(crate));
            tag.putBoolean("see_through", this.config.holograms.seeThrough);
            // The default background is off so the chosen background color is used.
            tag.putBoolean("default_background", false);
            tag.putInt("background", this.hologramBackgroundColor(crate));
            // Opacity is clamped to 0 to 255 before being stored as a byte.
            tag.putByte("text_opacity", (byte)Math.max(0, Math.min(255, this.config.holograms.textOpacity)));
            tag.putInt("glow_color_override", this.hologramGlowColor(crate));
            display.load(tag);
            level.addFreshEntity(display);
         }
      }
   }

   private List<String> hologramLines(CrateDefinition crate) {
      if (crate.hologramLines != null && !crate.hologramLines.isEmpty()) {
         // A crate's own lines replace the global lines entirely.
         return crate.hologramLines;
      } else {
         return this.config.holograms.lines == null ? List.of() : this.config.holograms.lines;
      }
   }

   private Component createHologramText(CrateDefinition crate) {
      List<String> lines = this.hologramLines(crate);
      MutableComponent text = Component.empty();

      // First line is the title, the second is body text, any further lines are hints.
      for (int index = 0; index < lines.size(); index++) {
         if (index > 0) {
            text.append(Component.literal("\n"));
         }

         boolean title = index == 0;
         boolean hint = index >= 2;
         String color = title ? this.config.holograms.titleColor : (hint ? this.config.holograms.hintColor : this.config.holograms.bodyColor);
         // Section-sign parts carry their own colors; uncolored parts take the line color set on
         // the parent component.
         MutableComponent line = this.legacyComponent(this.applyCratePlaceholders(lines.get(index), crate));
         // Only the title line can be bold.
         line.setStyle(this.hologramLineStyle(color, title && this.config.holograms.titleBold));
         text.append(line);
      }

      return text;
   }

   private Style hologramLineStyle(String colorName, boolean bold) {
      Style style = Style.EMPTY;
      TextColor color = this.parseTextColor(colorName);
      if (color != null) {
         style = style.withColor(color);
      }

      return bold ? style.withBold(true) : style;
   }

   private TextColor parseTextColor(String colorName) {
      if (colorName != null && !colorName.isBlank()) {
         String normalized = colorName.trim().toLowerCase(Locale.ROOT);
         ChatFormatting named = ChatFormatting.getByName(normalized);
         // Named formatting colors are accepted, but not styles such as bold.
         if (named != null && named.isColor()) {
            return TextColor.fromLegacyFormat(named);
         } else if (normalized.matches("#[0-9a-f]{6}")) {
            try {
               return TextColor.fromRgb(Integer.parseInt(normalized.substring(1), 16));
            } catch (NumberFormatException ignored) {
               return null;
            }
         } else {
            return null;
         }
      } else {
         return null;
      }
   }

   private float hologramTextScale() {
      // Same 0.25 to 2.0 range that sanitizeConfig applies.
      return (float)Math.max(0.25, Math.min(2.0, this.config.holograms.textScale));
   }

   private String hologramStyle(CrateDefinition crate) {
      if (crate.hologramStyle != null && !crate.hologramStyle.isBlank()) {
         // The crate's style wins, then the global one, then "classic".
         return crate.hologramStyle.toLowerCase(Locale.ROOT);
      } else {
         return this.config.holograms.style == null || this.config.holograms.style.isBlank()
            ? "classic"
            : this.config.holograms.style.toLowerCase(Locale.ROOT);
      }
   }

   private boolean hologramGlow(CrateDefinition crate) {
      // With global glow on every hologram glows; otherwise only the styles listed below do.
      if (!this.config.holograms.glow) {
         switch (this.hologramStyle(crate)) {
            case "rare":
            case "epic":
            case "legendary":
            case "ruby":
            case "emerald":
            case "cosmetic":
               break;
            default:
               return false;
         }
      }

      return true;
   }

   private boolean hologramShadow(CrateDefinition crate) {
      // Shadow follows the same pattern, with its own list of styles.
      if (!this.config.holograms.shadow) {
         switch (this.hologramStyle(crate)) {
            case "ruby":
            case "emerald":
            case "cosmetic":
            case "legendary":
               break;
            default:
               return false;
         }
      }

      return true;
   }

   private int hologramBackgroundColor(CrateDefinition crate) {
      if (!this.config.holograms.backgroundEnabled) {
         return 0;
      } else if (this.config.holograms.backgroundColor != 0) {
         return this.config.holograms.backgroundColor;
      } else {
         return switch (this.hologramStyle(crate)) {
            case "emerald" -> 0x6610a050;
            case "ruby" -> 0x66c01848;
            case "cosmetic", "epic" -> 0x668a2be2;
            case "legendary" -> 0x66d6a500;
            default -> 0x66000000;
         };
      }
   }

   private int hologramGlowColor(CrateDefinition crate) {
      // Same rule for glow color: non-zero global wins, otherwise by style.
      if (this.config.holograms.glowColor != 0) {
         return this.config.holograms.glowColor;
      } else {
         return switch (this.hologramStyle(crate)) {
            case "emerald" -> 0x21e97a;
            case "ruby" -> 0xff3366;
            case "cosmetic", "epic" -> 0xe07bff;
            case "legendary" -> 0xffd700;
            default -> 0xffffff;
         };
      }
   }

   private Optional<ServerLevel> getLevel(String dimension) {
      if (this.server != null && dimension != null && !dimension.isBlank()) {
         // Null, blank, unparsable and unloaded dimensions all give an empty result.
         ResourceLocation location = ResourceLocation.tryParse(dimension);
         if (location == null) {
            return Optional.empty();
         } else {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, location);
            return Optional.ofNullable(this.server.getLevel(key));
         }
      } else {
         return Optional.empty();
      }
   }

   private Item parseItem(String itemId, Item fallback) {
      // A bare path such as "diamond" parses into the minecraft namespace; ids that don't parse or
      // resolve give the fallback.
      ResourceLocation location = ResourceLocation.tryParse(itemId == null ? "" : itemId);
      if (location == null) {
         return fallback;
      } else {
         return BuiltInRegistries.ITEM.getOptional(location).orElse(fallback);
      }
   }

   private Block parseBlock(String blockId, Block fallback) {
      ResourceLocation location = ResourceLocation.tryParse(blockId == null ? "" : blockId);
      if (location == null) {
         return fallback;
      } else {
         return BuiltInRegistries.BLOCK.getOptional(location).orElse(fallback);
      }
   }

   private SoundEvent parseSound(String soundId, SoundEvent fallback) {
      ResourceLocation location = ResourceLocation.tryParse(soundId == null ? "" : soundId);
      if (location == null) {
         return fallback;
      } else {
         return BuiltInRegistries.SOUND_EVENT.getOptional(location).orElse(fallback);
      }
   }

   // Only particle types without extra options can be spawned from a plain id.
   private Optional<ParticleOptions> parseSimpleParticle(String particleId) {
      ResourceLocation location = ResourceLocation.tryParse(particleId == null ? "" : particleId);
      if (location == null) {
         return Optional.empty();
      } else if (BuiltInRegistries.PARTICLE_TYPE.getOptional(location).orElse(null) instanceof SimpleParticleType particleType) {
         return Optional.of(particleType);
      } else {
         return Optional.empty();
      }
   }

   private ParticleOptions idleParticleForCrate(CrateDefinition crate) {
      // The crate particle wins, then the global idle particle, then the theme particle.
      if (crate.idleParticle != null && !crate.idleParticle.isBlank()) {
         Optional<ParticleOptions> particle = this.parseSimpleParticle(crate.idleParticle);
         if (particle.isPresent()) {
            return particle.get();
         }
      }

      if (this.config.visual.idleParticle != null && !this.config.visual.idleParticle.isBlank()) {
         Optional<ParticleOptions> particle = this.parseSimpleParticle(this.config.visual.idleParticle);
         if (particle.isPresent()) {
            return particle.get();
         }
      }

      return this.particleForTheme(this.crateTheme(crate), false);
   }

   private String idleParticleStyleForCrate(CrateDefinition crate) {
      if (crate.idleParticleStyle != null && !crate.idleParticleStyle.isBlank()) {
         // An invalid style becomes orbit.
         return normalizeIdleParticleStyle(crate.idleParticleStyle, "orbit");
      } else {
         return normalizeIdleParticleStyle(this.config.visual.idleParticleStyle, "orbit");
      }
   }

   private double idleParticleRadius() {
      // These clamps match the ranges sanitizeConfig applies, so values are bounded even before
      // the next sanitize.
      return Math.max(0.1, Math.min(2.5, this.config.visual.idleParticleRadius));
   }

   private double idleParticleYOffset(CrateDefinition crate) {
      double configured = crate != null && crate.idleParticleYOffset != null
         ? crate.idleParticleYOffset
         : this.config.visual.idleParticleYOffset;
      // A non-finite offset falls back to 1.2.
      return Double.isFinite(configured) ? Math.max(0.1, Math.min(3.0, configured)) : 1.2;
   }

   private double idleParticleSpeed() {
      return Math.max(0.0, Math.min(0.5, this.config.visual.idleParticleSpeed));
   }

   private static String normalizeOptionalIdleParticleStyle(String style) {
      String normalized = CrateDefinition.normalizeId(style);
      // A blank style stays blank so the crate inherits the global style; an invalid non-blank
      // style becomes orbit.
      return normalized.isBlank() ? "" : normalizeIdleParticleStyle(normalized, "orbit");
   }

   private static String normalizeIdleParticleStyle(String style, String fallback) {
      String normalized = CrateDefinition.normalizeId(style);
      return isValidIdleParticleStyle(normalized) ? normalized : fallback;
   }

   private static boolean isValidIdleParticleStyle(String style) {
      return switch (CrateDefinition.normalizeId(style)) {
         // The six styles spawnIdleParticleEffect handles.
         case "ambient", "orbit", "ring", "halo", "spiral", "burst" -> true;
         default -> false;
      };
   }

   // Lid animation falls back to the opening animation id, then to the crate id.
   private int lidAnimationCode(CrateDefinition crate, OpeningAnimationPreset animation) {
      String lidAnimation = CrateDefinition.normalizeId(crate == null ? "" : crate.lidAnimation);
      if (lidAnimation.isBlank() && animation != null) {
         lidAnimation = CrateDefinition.normalizeId(animation.id);
      }

      if (lidAnimation.isBlank() && crate != null) {
         lidAnimation = crate.normalizedId();
      }

      // Lid names, default crate ids and preset ids share codes; a crate with no lid name using
      // casino_slot gets 1.
      return switch (lidAnimation) {
         case "spring", "uncommon", "casino_slot" -> 1;
         case "heavy", "epic", "legendary_burst" -> 2;
         case "snap", "rare", "quick_flash" -> 3;
         case "wide", "legendary", "royal_cascade" -> 4;
         default -> 0;
      };
   }

   private OpeningAnimationPreset openingAnimation(CrateDefinition crate) {
      // The crate's animation wins over the global animation.
      return crate.openingAnimation != null && !crate.openingAnimation.isBlank()
         ? this.openingAnimation(crate.openingAnimation)
         : this.openingAnimation(this.config.opening.animation);
   }

   private OpeningAnimationPreset openingAnimation(String animationId) {
      String normalized = CrateDefinition.normalizeId(animationId);
      if (this.config.opening.animationPresets != null) {
         for (OpeningAnimationPreset preset : this.config.opening.animationPresets) {
            if (preset != null && CrateDefinition.normalizeId(preset.id).equals(normalized)) {
               // The matching preset is sanitized in place on each lookup.
               this.sanitizeAnimationPreset(preset);
               return preset;
            }
         }
      }

      // An unknown id gives a fresh sanitized default preset that is not added to the config.
      OpeningAnimationPreset fallback = new OpeningAnimationPreset();
      this.sanitizeAnimationPreset(fallback);
      return fallback;
   }

   private int openingDelayTicks(OpeningAnimationPreset animation) {
      // A negative preset delay means use the global delay; sanitizing keeps preset values at -1
      // or above.
      return animation.delayTicks >= 0 ? animation.delayTicks : Math.max(0, this.config.opening.delayTicks);
   }

   private Block visualFrameBlock(CrateDefinition crate) {
      if (crate.visualFrameBlock != null && !crate.visualFrameBlock.isBlank()) {
         // A crate value that fails to resolve falls back to amethyst; a missing crate value uses
         // the global block, then the theme block.
         return this.parseBlock(crate.visualFrameBlock, Blocks.AMETHYST_BLOCK);
      } else {
         return this.parseBlock(this.config.visual.frameBlock, this.themeFrameBlock(this.crateTheme(crate)));
      }
   }

   private Item visualAccentItem(CrateDefinition crate) {
      if (crate.visualAccentItem != null && !crate.visualAccentItem.isBlank()) {
         // Same order for the accent item, with the ender eye as fallback.
         return this.parseItem(crate.visualAccentItem, Items.ENDER_EYE);
      } else {
         return this.parseItem(this.config.visual.accentItem, this.themeAccentItem(this.crateTheme(crate)));
      }
   }

   private boolean visualGlow(CrateDefinition crate) {
      // A null crate value means use the global glow setting.
      return crate.visualGlow != null ? crate.visualGlow : this.config.visual.glow;
   }

   private String crateTheme(CrateDefinition crate) {
      if (crate.visualTheme != null && !crate.visualTheme.isBlank()) {
         return crate.visualTheme.toLowerCase();
      } else {
         // Without any theme "void" is used, which the theme switches handle in their default
         // arms.
         return this.config.visual.theme != null && !this.config.visual.theme.isBlank() ? this.config.visual.theme.toLowerCase() : "void";
      }
   }

   private Block themeFrameBlock(String theme) {
      return switch (theme) {
         case "royal" -> Blocks.GOLD_BLOCK;
         case "mechanical" -> Blocks.COPPER_BLOCK;
         case "crystal" -> Blocks.AMETHYST_BLOCK;
         case "nature" -> Blocks.MOSS_BLOCK;
         default -> Blocks.OBSIDIAN;
      };
   }

   private Item themeAccentItem(String theme) {
      return switch (theme) {
         case "royal" -> Items.NETHER_STAR;
         case "mechanical" -> Items.CLOCK;
         case "crystal" -> Items.AMETHYST_SHARD;
         case "nature" -> Items.EMERALD;
         default -> Items.ENDER_EYE;
      };
   }

   private ParticleOptions particleForTheme(String theme, boolean finish) {
      return switch (theme) {
         case "royal" -> finish ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.WAX_ON;
         case "mechanical" -> finish ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER;
         case "crystal" -> finish ? ParticleTypes.END_ROD : ParticleTypes.ENCHANT;
         case "nature" -> finish ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.COMPOSTER;
         default -> finish ? ParticleTypes.REVERSE_PORTAL : ParticleTypes.PORTAL;
      };
   }

   private int glowColorForTheme(String theme) {
      if (this.config.visual.glowColor != 0) {
         return this.config.visual.glowColor;
      } else {
         return switch (theme) {
            case "royal" -> 0xffd700;
            case "mechanical" -> 0xd26a2e;
            case "crystal" -> 0xb57cff;
            case "nature" -> 0x42d66b;
            default -> 0x8a2be2;
         };
      }
   }

   private Component message(String template, CrateDefinition crate, String crateId, ServerPlayer player, RewardDefinition reward, int amount, int total, String pos) {
      return this.legacyComponent(
         this.replacePlaceholders(template, player, crate, reward, amount, total, pos).replace("%crate%", CrateDefinition.normalizeId(crateId))
      );
   }

   // Converts text with section-sign formatting codes into a styled component.
   private MutableComponent legacyComponent(String input) {
      MutableComponent output = Component.empty();
      Style style = Style.EMPTY;
      String value = input == null ? "" : input;
      StringBuilder plain = new StringBuilder();

      for (int index = 0; index < value.length(); index++) {
         char current = value.charAt(index);
         ChatFormatting formatting;
         // A section sign counts only when followed by a known code character; a trailing sign or
         // an unknown code stays as text.
         if (current == ChatFormatting.PREFIX_CODE && index + 1 < value.length() && (formatting = ChatFormatting.getByCode(value.charAt(index + 1))) != null) {
            if (!plain.isEmpty()) {
               // Buffered text is emitted with the style in effect before the code changes it.
               output.append(Component.literal(plain.toString()).withStyle(style));
               plain.setLength(0);
            }

            if (formatting == ChatFormatting.RESET) {
               style = Style.EMPTY;
            } else if (formatting.isColor()) {
               // A color code clears earlier formats, while bold or italic add to the current
               // style; "§6Gold §lBold" gives gold "Gold " and gold bold "Bold".
               style = Style.EMPTY.withColor(formatting);
            } else {
               style = style.applyFormat(formatting);
            }

            // Skips the code character that was just applied.
            index++;
         } else {
            plain.append(current);
         }
      }

      if (!plain.isEmpty()) {
         output.append(Component.literal(plain.toString()).withStyle(style));
      }

      return output;
   }

   private String replacePlaceholders(String input, ServerPlayer player, CrateDefinition crate, RewardDefinition reward, int amount, int total, String pos) {
      String result = input == null ? "" : input;
      if (crate != null) {
         // Crate placeholders are filled only when a crate is given.
         result = result.replace("%crate%", crate.normalizedId()).replace("%crate_name%", crate.displayName);
      }

      if (player != null) {
         result = result.replace("%player%", player.getGameProfile().getName()).replace("%uuid%", player.getUUID().toString());
      }

      if (reward != null) {
         result = result.replace("%reward%", this.rewardDisplayName(reward));
      }

      // Amount, total and position are always filled, with 0, 0 and an empty string when unused.
      return result.replace("%amount%", Integer.toString(amount)).replace("%total%", Integer.toString(total)).replace("%pos%", pos == null ? "" : pos);
   }

   private String applyCratePlaceholders(String input, CrateDefinition crate) {
      return this.replacePlaceholders(input, null, crate, null, 0, 0, null);
   }

   private String rewardDisplayName(RewardDefinition reward) {
      if (reward == null) {
         // Falls back from the reward's name to its first item's name, then its id, then the
         // fallback message.
         return this.config.messages.previewRewardNameFallback;
      } else if (reward.displayName != null && !reward.displayName.isBlank()) {
         return reward.displayName;
      } else {
         if (reward.items != null && !reward.items.isEmpty()) {
            ItemRewardDefinition item = reward.items.get(0);
            if (item != null && item.displayName != null && !item.displayName.isBlank()) {
               return item.displayName;
            }
         }

         return reward.id != null && !reward.id.isBlank() ? reward.id : this.config.messages.previewRewardNameFallback;
      }
   }

   private void sanitizeConfig() {
      if (this.config.keys == null) {
         this.config.keys = new KeySettings();
      }

      if (this.config.preview == null) {
         this.config.preview = new PreviewSettings();
      }

      if (this.config.holograms == null) {
         this.config.holograms = new HologramSettings();
      }

      if (this.config.visual == null) {
         this.config.visual = new VisualSettings();
      }

      if (this.config.opening == null) {
         this.config.opening = new OpeningSettings();
      }

      if (this.config.messages == null) {
         this.config.messages = new Messages();
      }

      if (this.config.announcements == null) {
         this.config.announcements = new AnnouncementSettings();
      }

      if (this.config.crates == null) {
         this.config.crates = new ArrayList<>();
      }

      // Each null section is replaced first so the clamps below can read every section.
      this.config.preview.rows = Math.max(1, Math.min(6, this.config.preview.rows));
      // Non-finite values fall back to set defaults; finite ones are clamped into range.
      this.config.holograms.textScale = Double.isFinite(this.config.holograms.textScale)
         ? Math.max(0.25, Math.min(2.0, this.config.holograms.textScale))
         : 0.65;
      this.config.holograms.yOffset = Double.isFinite(this.config.holograms.yOffset)
         ? Math.max(0.1, Math.min(6.0, this.config.holograms.yOffset))
         : 1.35;
      if (this.config.holograms.titleColor == null) {
         this.config.holograms.titleColor = "gold";
      }

      if (this.config.holograms.bodyColor == null) {
         this.config.holograms.bodyColor = "white";
      }

      if (this.config.holograms.hintColor == null) {
         this.config.holograms.hintColor = "gray";
      }

      if (this.config.announcements.prefix == null) {
         this.config.announcements.prefix = "";
      }

      if (this.config.announcements.message == null) {
         // A null announcement message takes the class default.
         this.config.announcements.message = new AnnouncementSettings().message;
      }

      // Negative delays, cooldowns and counts become 0.
      this.config.opening.delayTicks = Math.max(0, this.config.opening.delayTicks);
      this.config.opening.cooldownTicks = Math.max(0, this.config.opening.cooldownTicks);
      this.config.opening.particleCount = Math.max(0, this.config.opening.particleCount);
      this.config.visual.idleParticleIntervalTicks = Math.max(0, this.config.visual.idleParticleIntervalTicks);
      this.config.visual.idleParticleCount = Math.max(0, this.config.visual.idleParticleCount);
      if (this.config.visual.idleParticle == null) {
         this.config.visual.idleParticle = "";
      }

      this.config.visual.idleParticleStyle = normalizeIdleParticleStyle(this.config.visual.idleParticleStyle, "orbit");
      this.config.visual.idleParticleRadius = Double.isFinite(this.config.visual.idleParticleRadius)
         ? Math.max(0.1, Math.min(2.5, this.config.visual.idleParticleRadius))
         : 0.85;
      this.config.visual.idleParticleYOffset = Double.isFinite(this.config.visual.idleParticleYOffset)
         ? Math.max(0.1, Math.min(3.0, this.config.visual.idleParticleYOffset))
         : 1.2;
      this.config.visual.idleParticleSpeed = Double.isFinite(this.config.visual.idleParticleSpeed)
         ? Math.max(0.0, Math.min(0.5, this.config.visual.idleParticleSpeed))
         : 0.02;
      if (this.config.opening.animation == null || this.config.opening.animation.isBlank()) {
         this.config.opening.animation = "roulette";
      }

      if (this.config.opening.animationPresets == null) {
         this.config.opening.animationPresets = new ArrayList<>();
      }

      // An empty preset list is refilled with the five built-in presets.
      if (this.config.opening.animationPresets.isEmpty()) {
         this.ensureAnimationPresetExamples();
      }

      // Presets without a usable id are dropped, since lookups go by id.
      this.config.opening.animationPresets.removeIf(animationPreset -> animationPreset == null || CrateDefinition.normalizeId(animationPreset.id).isBlank());

      for (OpeningAnimationPreset preset : this.config.opening.animationPresets) {
         this.sanitizeAnimationPreset(preset);
      }

      // Crates without a usable id are dropped before the per-crate pass.
      this.config.crates.removeIf(candidate -> candidate == null || candidate.normalizedId().isBlank());

      for (CrateDefinition crate : this.config.crates) {
         // The id is rewritten in normalized form, so files and lookups share one spelling.
         crate.id = crate.normalizedId();
         if (crate.displayName == null || crate.displayName.isBlank()) {
            crate.displayName = crate.id;
         }

         // Key modes are trimmed and lower-cased; anything but both, item or virtual becomes both
         // with a warning.
         String normalizedKeyMode = crate.keyMode == null ? "both" : crate.keyMode.trim().toLowerCase(Locale.ROOT);
         if (!normalizedKeyMode.equals("both") && !normalizedKeyMode.equals("item") && !normalizedKeyMode.equals("virtual")) {
            CreateWChest.LOGGER.warn("CreateW crate '{}' has invalid keyMode '{}'; using 'both'.", crate.normalizedId(), crate.keyMode);
            normalizedKeyMode = "both";
         }

         crate.keyMode = normalizedKeyMode;
         if (crate.keyItem == null) {
            crate.keyItem = "";
         }

         // An unresolvable key item is cleared so the global key item is used.
         if (!crate.keyItem.isBlank() && this.parseItem(crate.keyItem, null) == null) {
            crate.keyItem = "";
         }

         if (crate.blockItem == null) {
            crate.blockItem = "";
         }

         // An unresolvable block item is cleared, which turns off the block check when binding.
         if (!crate.blockItem.isBlank() && this.parseItem(crate.blockItem, null) == null) {
            crate.blockItem = "";
         }

         if (crate.lidAnimation == null) {
            crate.lidAnimation = "";
         }

         if (crate.visualTheme == null) {
            crate.visualTheme = "";
         }

         if (crate.visualFrameBlock == null) {
            crate.visualFrameBlock = "";
         }

         if (crate.visualAccentItem == null) {
            crate.visualAccentItem = "";
         }

         if (crate.openingAnimation == null) {
            crate.openingAnimation = "";
         }

         if (crate.idleParticle == null) {
            crate.idleParticle = "";
         }

         // An invalid idle particle style becomes orbit, a blank one stays blank.
         crate.idleParticleStyle = normalizeOptionalIdleParticleStyle(crate.idleParticleStyle);
         if (crate.idleParticleYOffset != null) {
            // A non-finite crate offset becomes null so the global offset is used.
            crate.idleParticleYOffset = Double.isFinite(crate.idleParticleYOffset)
               ? Math.max(0.1, Math.min(3.0, crate.idleParticleYOffset))
               : null;
         }

         if (crate.openingParticle == null) {
            crate.openingParticle = "";
         }

         if (crate.finishParticle == null) {
            crate.finishParticle = "";
         }

         if (crate.rewards == null) {
            crate.rewards = new ArrayList<>();
         }

         // A reward is dropped only when both its weight and its chance are zero or less; weight 0
         // with chance 10 is kept.
         crate.rewards.removeIf(candidate -> candidate == null || candidate.weight <= 0 && candidate.chancePercent <= 0.0);

         for (RewardDefinition reward : crate.rewards) {
            // Reward ids are trimmed, and blank ones become "reward".
            reward.id = this.normalizeRewardId(reward.id);
            if (reward.displayName == null) {
               reward.displayName = "";
            }

            reward.chancePercent = Double.isFinite(reward.chancePercent) ? Math.max(0.0, reward.chancePercent) : 0.0;
            if (reward.commands == null) {
               reward.commands = new ArrayList<>();
            }

            if (reward.items == null) {
               reward.items = new ArrayList<>();
            }

            // Item entries go when null, when their count is zero or less, or when they have no
            // SNBT and their item id doesn't resolve.
            reward.items.removeIf(item -> item == null || (item.stackNbt == null || item.stackNbt.isBlank()) && this.parseItem(item.item, null) == null || item.count <= 0);
         }
      }

      // Sorting by id makes the file order stable and decides which duplicate findCrate returns.
      this.config.crates.sort(Comparator.comparing(CrateDefinition::normalizedId));
   }

   private void ensureAnimationPresetExamples() {
      // Adds the five built-in presets, each only if its id is missing.
      this.addAnimationPresetIfMissing(OpeningAnimationPreset.roulette());
      this.addAnimationPresetIfMissing(OpeningAnimationPreset.casinoSlot());
      this.addAnimationPresetIfMissing(OpeningAnimationPreset.quickFlash());
      this.addAnimationPresetIfMissing(OpeningAnimationPreset.legendaryBurst());
      this.addAnimationPresetIfMissing(OpeningAnimationPreset.royalCascade());
   }

   private void addAnimationPresetIfMissing(OpeningAnimationPreset preset) {
      String id = CrateDefinition.normalizeId(preset.id);
      // Ids are compared after normalization so differently written ids still count as present.
      boolean exists = this.config
         .opening
         .animationPresets
         .stream()
         .filter(candidate -> candidate != null)
         .anyMatch(candidate -> CrateDefinition.normalizeId(candidate.id).equals(id));
      if (!exists) {
         this.config.opening.animationPresets.add(preset);
      }
   }

   private void sanitizeAnimationPreset(OpeningAnimationPreset preset) {
      preset.id = CrateDefinition.normalizeId(preset.id);
      if (preset.displayName == null || preset.displayName.isBlank()) {
         preset.displayName = preset.id;
      }

      if (preset.description == null) {
         preset.description = "";
      }

      // -1 is the lowest kept value and stands for "use the global setting".
      preset.delayTicks = Math.max(-1, preset.delayTicks);
      preset.cooldownTicks = Math.max(-1, preset.cooldownTicks);
      if (preset.startMessage == null) {
         preset.startMessage = "";
      }

      if (preset.finishMessage == null) {
         preset.finishMessage = "";
      }

      if (preset.startSound == null) {
         preset.startSound = "";
      }

      if (preset.tickSound == null) {
         preset.tickSound = "";
      }

      if (preset.finishSound == null) {
         preset.finishSound = "";
      }

      if (preset.startParticle == null) {
         preset.startParticle = "";
      }

      if (preset.tickParticle == null) {
         preset.tickParticle = "";
      }

      if (preset.finishParticle == null) {
         preset.finishParticle = "";
      }

      // Volumes, pitches, counts, spreads and speed are kept at zero or above.
      preset.startVolume = Math.max(0.0F, preset.startVolume);
      preset.tickVolume = Math.max(0.0F, preset.tickVolume);
      preset.finishVolume = Math.max(0.0F, preset.finishVolume);
      preset.startPitch = Math.max(0.0F, preset.startPitch);
      preset.tickPitchStart = Math.max(0.0F, preset.tickPitchStart);
      preset.tickIntervalTicks = Math.max(0, preset.tickIntervalTicks);
      preset.finishPitch = Math.max(0.0F, preset.finishPitch);
      preset.startParticleCount = Math.max(0, preset.startParticleCount);
      preset.tickParticleCount = Math.max(0, preset.tickParticleCount);
      preset.finishParticleCount = Math.max(0, preset.finishParticleCount);
      preset.spreadX = Math.max(0.0, preset.spreadX);
      preset.spreadY = Math.max(0.0, preset.spreadY);
      preset.spreadZ = Math.max(0.0, preset.spreadZ);
      preset.speed = Math.max(0.0, preset.speed);
   }

   private void repairLoadedConfig(boolean schemaRefreshNeeded) {
      boolean changed = schemaRefreshNeeded;
      // Each step runs even when an earlier one reported a change, since compound assignment
      // always evaluates its right side.
      changed |= this.upgradeDefaultVisualAssets();
      changed |= this.ensureConfigTextSchema();
      changed |= this.removeLegacyCrates();
      changed |= this.ensureDefaultCrates();
      changed |= this.applyConfiguredLanguage();
      // One save after all repairs, with the crates sorted again since added defaults were
      // appended.
      if (changed) {
         this.config.crates.sort(Comparator.comparing(CrateDefinition::normalizedId));
         this.save();
      }
   }

   private void logConfigurationWarnings() {
      Set<String> crateIds = new HashSet<>();
      // This pass only logs; nothing in the config changes.
      for (CrateDefinition crate : this.config.crates) {
         if (crate == null) {
            continue;
         }

         String crateId = crate.normalizedId();
         // Duplicates can't be reached by id lookups, which return the first match.
         if (!crateIds.add(crateId)) {
            CreateWChest.LOGGER.warn("CreateW has duplicate crate id '{}'; the first matching crate will be used.", crateId);
         }

         Set<String> rewardIds = new HashSet<>();
         for (RewardDefinition reward : crate.rewards) {
            if (reward == null) {
               continue;
            }

            // Reward ids are compared trimmed and ignoring case, as the edit commands match them.
            String rewardId = reward.id == null ? "" : reward.id.trim().toLowerCase(Locale.ROOT);
            if (!rewardIds.add(rewardId)) {
               CreateWChest.LOGGER.warn(
                  "CreateW crate '{}' has duplicate reward id '{}'; roulette completion may be ambiguous after a reload.",
                  crateId,
                  reward.id
               );
            }
         }

         if (this.usesExplicitChance(crate)) {
            double total = this.totalRewardChance(crate, true);
            // Chance totals within 0.01 of 100 count as 100; others are normalized when drawing.
            if (Math.abs(total - 100.0) > 0.01) {
               CreateWChest.LOGGER.warn(
                  "CreateW crate '{}' reward chances total {}% instead of 100%; values are normalized during selection.",
                  crateId,
                  this.formatChancePercent(total)
               );
            }

            for (RewardDefinition reward : crate.rewards) {
               // In chance mode a reward with weight but no chance can never be drawn.
               if (reward != null && reward.chancePercent <= 0.0 && reward.weight > 0) {
                  CreateWChest.LOGGER.warn(
                     "CreateW crate '{}' reward '{}' has weight {} but 0% chance; its weight is ignored because explicit chances are enabled.",
                     crateId, reward.id, reward.weight
                  );
               }
            }
         }

         if (crate.isBound()) {
            Optional<ServerLevel> level = this.getLevel(crate.dimension);
            if (level.isEmpty()) {
               CreateWChest.LOGGER.warn("CreateW crate '{}' is bound to unavailable dimension '{}'.", crateId, crate.dimension);
            } else {
               Block expected = this.configuredCrateBlock(crate);
               // Reports a crate bound to a block that differs from its configured block item.
               if (expected != null && !level.get().getBlockState(new BlockPos(crate.x, crate.y, crate.z)).is(expected)) {
                  CreateWChest.LOGGER.warn(
                     "CreateW crate '{}' is bound to {}, but that block is not '{}'.",
                     crateId, new BlockPos(crate.x, crate.y, crate.z), crate.blockItem
                  );
               }
            }
         }
      }
   }

   private Block configuredCrateBlock(CrateDefinition crate) {
      Item item = this.parseItem(crate.blockItem, null);
      if (item == null) {
         return null;
      } else {
         // Block.byItem gives air for items that aren't blocks, which counts as no block.
         Block block = Block.byItem(item);
         return block == Blocks.AIR ? null : block;
      }
   }

   private boolean upgradeDefaultVisualAssets() {
      boolean changed = false;
      // Only these exact old ids are swapped for the mod's own assets; custom values stay.
      if ("minecraft:tripwire_hook".equals(this.config.keys.item) || "createw_chest:crate_key".equals(this.config.keys.item)) {
         this.config.keys.item = "createw_chest:common_crate_key";
         changed = true;
      }

      if ("minecraft:amethyst_block".equals(this.config.visual.frameBlock)) {
         this.config.visual.frameBlock = "createw_chest:crate_frame";
         changed = true;
      }

      if ("minecraft:ender_eye".equals(this.config.visual.accentItem)) {
         this.config.visual.accentItem = "createw_chest:void_crate_core";
         changed = true;
      }

      return changed;
   }

   private boolean ensureDefaultCrates() {
      boolean changed = false;

      // Every built-in crate is added or completed; removeLegacyCrates runs before this in
      // repairLoadedConfig.
      for (CrateDefinition defaultCrate : this.createDefaultCrates()) {
         changed |= this.ensureDefaultCrate(defaultCrate);
      }

      return changed;
   }

   private boolean removeLegacyCrates() {
      // Drops crates with these five ids and reports whether any were removed.
      return this.config.crates.removeIf(crate -> {
         if (crate != null) {
            switch (crate.normalizedId()) {
               case "starter":
               case "emerald":
               case "ruby":
               case "sapphire":
               case "royal":
                  return true;
            }
         }

         return false;
      });
   }

   private boolean ensureDefaultCrate(CrateDefinition defaultCrate) {
      Optional<CrateDefinition> existing = this.findCrate(defaultCrate.id);
      if (existing.isEmpty()) {
         // A missing default crate is added in the language already applied;
         // applyConfiguredLanguage runs afterwards.
         this.localizeDefaultCrate(defaultCrate, "cs".equals(this.config.appliedLanguage));
         this.config.crates.add(defaultCrate);
         return true;
      } else {
         CrateDefinition crate = existing.get();
         boolean changed = false;
         // An existing default crate gets only its blank fields filled; its rewards and set values
         // stay.
         if (crate.keyItem == null || crate.keyItem.isBlank()) {
            crate.keyItem = defaultCrate.keyItem;
            changed = true;
         }

         if (crate.blockItem == null || crate.blockItem.isBlank()) {
            crate.blockItem = defaultCrate.blockItem;
            changed = true;
         }

         if (crate.lidAnimation == null || crate.lidAnimation.isBlank()) {
            crate.lidAnimation = defaultCrate.lidAnimation;
            changed = true;
         }

         if (crate.openingAnimation == null || crate.openingAnimation.isBlank()) {
            crate.openingAnimation = defaultCrate.openingAnimation;
            changed = true;
         }

         if (crate.visualTheme == null || crate.visualTheme.isBlank()) {
            crate.visualTheme = defaultCrate.visualTheme;
            changed = true;
         }

         if (crate.hologramStyle == null || crate.hologramStyle.isBlank()) {
            crate.hologramStyle = defaultCrate.hologramStyle;
            changed = true;
         }

         if (crate.hologramLines == null || crate.hologramLines.isEmpty()) {
            crate.hologramLines = new ArrayList<>(defaultCrate.hologramLines);
            changed = true;
         }

         if (crate.idleParticle == null || crate.idleParticle.isBlank()) {
            crate.idleParticle = defaultCrate.idleParticle;
            changed = true;
         }

         if (crate.idleParticleStyle == null || crate.idleParticleStyle.isBlank()) {
            crate.idleParticleStyle = defaultCrate.idleParticleStyle;
            changed = true;
         }

         if (crate.finishParticle == null || crate.finishParticle.isBlank()) {
            crate.finishParticle = defaultCrate.finishParticle;
            changed = true;
         }

         if (crate.winSound == null || crate.winSound.isBlank()) {
            crate.winSound = defaultCrate.winSound;
            changed = true;
         }

         return changed;
      }
   }

   // Swaps texts that still hold the previous language's defaults for the target language's defaults.
   private boolean applyConfiguredLanguage() {
      // Only "cs" and "en" are kept; any other language becomes "en".
      String language = this.config.language == null ? "en" : this.config.language.trim().toLowerCase(Locale.ROOT);
      if (!language.equals("cs")) {
         language = "en";
      }

      // A language change, a different applied language or a different revision marker triggers
      // the swap.
      boolean changed = !language.equals(this.config.language)
         || !language.equals(this.config.appliedLanguage)
         || this.config.appliedLanguageRevision != 3;
      this.config.language = language;
      if (!changed) {
         return false;
      } else {
         boolean previousCzech = "cs".equals(this.config.appliedLanguage);
         boolean targetCzech = "cs".equals(language);
         CrateConfig defaults = new CrateConfig();
         // Texts are replaced only when they still equal the old language's default, so edited
         // texts stay.
         String oldKeyName = previousCzech ? "Klíč k bedně: %crate_name%" : defaults.keys.name;
         List<String> oldKeyLore = previousCzech
            ? List.of("%crate_name%", "Použij tento klíč na odpovídající bednu.")
            : defaults.keys.lore;
         String newKeyName = targetCzech ? "Klíč k bedně: %crate_name%" : defaults.keys.name;
         List<String> newKeyLore = targetCzech
            ? List.of("%crate_name%", "Použij tento klíč na odpovídající bednu.")
            : defaults.keys.lore;
         this.config.keys.name = this.replaceDefault(this.config.keys.name, oldKeyName, newKeyName);
         // Lore and hologram lines are replaced only when the whole list equals the old default.
         if (Objects.equals(this.config.keys.lore, oldKeyLore)) {
            this.config.keys.lore = new ArrayList<>(newKeyLore);
         }

         List<String> oldHologramLines = previousCzech
            ? List.of(
               "%crate_name%", "Klikni pravým tlačítkem pro otevření", "Shift + pravé tlačítko pro náhled"
            )
            : defaults.holograms.lines;
         List<String> newHologramLines = targetCzech
            ? List.of(
               "%crate_name%", "Klikni pravým tlačítkem pro otevření", "Shift + pravé tlačítko pro náhled"
            )
            : defaults.holograms.lines;
         if (Objects.equals(this.config.holograms.lines, oldHologramLines)) {
            this.config.holograms.lines = new ArrayList<>(newHologramLines);
         }

         String oldGuiTitle = previousCzech ? "Otevírání: %crate_name%" : defaults.opening.guiTitle;
         String newGuiTitle = targetCzech ? "Otevírání: %crate_name%" : defaults.opening.guiTitle;
         String oldStartMessage = previousCzech ? "Otevírání %crate_name%..." : defaults.opening.startMessage;
         String newStartMessage = targetCzech ? "Otevírání %crate_name%..." : defaults.opening.startMessage;
         this.config.opening.guiTitle = this.replaceDefault(this.config.opening.guiTitle, oldGuiTitle, newGuiTitle);
         this.config.opening.startMessage = this.replaceDefault(this.config.opening.startMessage, oldStartMessage, newStartMessage);
         this.config.opening.finishMessage = this.replaceDefault(this.config.opening.finishMessage, defaults.opening.finishMessage, defaults.opening.finishMessage);
         // Every message field is swapped field by field in the same way.
         this.replaceDefaultMessages(this.localizedMessages(previousCzech), this.localizedMessages(targetCzech));
         AnnouncementSettings oldAnnouncements = this.localizedAnnouncements(previousCzech);
         AnnouncementSettings newAnnouncements = this.localizedAnnouncements(targetCzech);
         this.config.announcements.prefix = this.replaceDefault(this.config.announcements.prefix, oldAnnouncements.prefix, newAnnouncements.prefix);
         this.config.announcements.message = this.replaceDefault(this.config.announcements.message, oldAnnouncements.message, newAnnouncements.message);
         if (this.config.opening.animationPresets != null) {
            for (OpeningAnimationPreset preset : this.config.opening.animationPresets) {
               this.localizeAnimationPresetIfDefault(preset, previousCzech, targetCzech);
            }
         }

         for (CrateDefinition crate : this.config.crates) {
            this.localizeCrateIfDefault(crate, previousCzech, targetCzech);
         }

         // Recording the applied language and revision keeps the next load from swapping again.
         this.config.appliedLanguage = language;
         this.config.appliedLanguageRevision = 3;
         return true;
      }
   }

   private Messages localizedMessages(boolean czech) {
      // Fresh default messages, with the cs texts laid over them when requested.
      Messages messages = new Messages();
      if (czech) {
         this.applyCzechMessages(messages);
      }

      return messages;
   }

   private AnnouncementSettings localizedAnnouncements(boolean czech) {
      AnnouncementSettings announcements = new AnnouncementSettings();
      if (czech) {
         // Only the message differs for cs; the prefix keeps its default.
         announcements.message = "%player% otevřel %crate_name% a získal %reward%.";
      }

      return announcements;
   }

   // Replaces every public String message field whose current value still equals the previous default.
   private void replaceDefaultMessages(Messages previous, Messages target) {
      // Goes through the public fields and handles only those of type String.
      for (Field field : Messages.class.getFields()) {
         if (field.getType() == String.class) {
            try {
               String currentValue = (String)field.get(this.config.messages);
               String oldValue = (String)field.get(previous);
               // A field is replaced only when its current value still equals the previous
               // default.
               if (Objects.equals(currentValue, oldValue)) {
                  field.set(this.config.messages, field.get(target));
               }
            } catch (IllegalAccessException exception) {
               CreateWChest.LOGGER.warn("Could not localize CreateW message field '{}'.", field.getName(), exception);
            }
         }
      }
   }

   private void localizeAnimationPresetIfDefault(OpeningAnimationPreset preset, boolean previousCzech, boolean targetCzech) {
      if (preset != null) {
         OpeningAnimationPreset previous = this.localizedAnimationPreset(preset.id, previousCzech);
         OpeningAnimationPreset target = this.localizedAnimationPreset(preset.id, targetCzech);
         // Only the five built-in preset ids have defaults to compare against.
         if (previous == null || target == null) {
            return;
         }

         preset.displayName = this.replaceDefault(preset.displayName, previous.displayName, target.displayName);
         preset.description = this.replaceDefault(preset.description, previous.description, target.description);
         preset.startMessage = this.replaceDefault(preset.startMessage, previous.startMessage, target.startMessage);
         preset.finishMessage = this.replaceDefault(preset.finishMessage, previous.finishMessage, target.finishMessage);
      }
   }

   private OpeningAnimationPreset localizedAnimationPreset(String id, boolean czech) {
      // Builds a fresh built-in preset for the id, localized when cs is asked for.
      OpeningAnimationPreset preset = switch (CrateDefinition.normalizeId(id)) {
         case "roulette" -> OpeningAnimationPreset.roulette();
         case "casino_slot" -> OpeningAnimationPreset.casinoSlot();
         case "quick_flash" -> OpeningAnimationPreset.quickFlash();
         case "legendary_burst" -> OpeningAnimationPreset.legendaryBurst();
         case "royal_cascade" -> OpeningAnimationPreset.royalCascade();
         default -> null;
      };
      if (preset != null && czech) {
         this.localizeAnimationPreset(preset, true);
      }

      return preset;
   }

   private void localizeCrateIfDefault(CrateDefinition crate, boolean previousCzech, boolean targetCzech) {
      if (crate != null) {
         CrateDefinition previous = this.defaultCrateForLanguage(crate.normalizedId(), previousCzech);
         CrateDefinition target = this.defaultCrateForLanguage(crate.normalizedId(), targetCzech);
         if (previous != null && target != null) {
            crate.displayName = this.replaceDefault(crate.displayName, previous.displayName, target.displayName);
            // Crate hologram lines are swapped only when the whole list equals the old default.
            if (Objects.equals(crate.hologramLines, previous.hologramLines)) {
               crate.hologramLines = new ArrayList<>(target.hologramLines);
            }

            // Reward messages are compared by position; only indices present in all three lists
            // are checked.
            int count = Math.min(crate.rewards.size(), Math.min(previous.rewards.size(), target.rewards.size()));

            for (int index = 0; index < count; index++) {
               RewardDefinition currentReward = crate.rewards.get(index);
               RewardDefinition oldReward = previous.rewards.get(index);
               RewardDefinition newReward = target.rewards.get(index);
               if (currentReward != null && oldReward != null && newReward != null) {
                  // A message is swapped only when it still equals the old default at the same
                  // index.
                  currentReward.message = this.replaceDefault(currentReward.message, oldReward.message, newReward.message);
               }
            }
         }
      }
   }

   private CrateDefinition defaultCrateForLanguage(String crateId, boolean czech) {
      // A fresh default crate is built on each call, so localizing it leaves no trace elsewhere.
      CrateDefinition result = this.createDefaultCrates()
         .stream()
         .filter(candidate -> candidate.normalizedId().equals(CrateDefinition.normalizeId(crateId)))
         .findFirst()
         .orElse(null);
      if (result != null) {
         this.localizeDefaultCrate(result, czech);
      }

      return result;
   }

   private void localizeDefaultCrate(CrateDefinition crate, boolean czech) {
      // Only the five default crate ids get localized names; other ids are left alone.
      String displayName = switch (crate.normalizedId()) {
         case "common" -> czech ? "Běžná bedna" : "Common Crate";
         case "uncommon" -> czech ? "Neobvyklá bedna" : "Uncommon Crate";
         case "rare" -> czech ? "Vzácná bedna" : "Rare Crate";
         case "epic" -> czech ? "Epická bedna" : "Epic Crate";
         case "legendary" -> czech ? "Legendární bedna" : "Legendary Crate";
         default -> null;
      };
      if (displayName != null) {
         crate.displayName = displayName;
         // The hologram title is the upper-cased name, with Locale.ROOT so case mapping doesn't
         // depend on the server locale.
         crate.hologramLines = new ArrayList<>(
            czech
               ? List.of(
                  displayName.toUpperCase(Locale.ROOT),
                  "Klikni pravým tlačítkem pro otevření",
                  "Shift + pravé tlačítko pro náhled"
               )
               : List.of(displayName.toUpperCase(Locale.ROOT), "Right click to open", "Shift + right click to preview")
         );

         for (RewardDefinition reward : crate.rewards) {
            // Reward messages are replaced only for cs; English keeps the messages from
            // createDefaultCrates.
            if (reward != null && czech) {
               reward.message = "Získal(a) jsi %reward% z %crate_name%.";
            }
         }
      }
   }

   private void localizeAnimationPreset(OpeningAnimationPreset preset, boolean czech) {
      OpeningAnimationPreset english = switch (CrateDefinition.normalizeId(preset.id)) {
         case "roulette" -> OpeningAnimationPreset.roulette();
         case "casino_slot" -> OpeningAnimationPreset.casinoSlot();
         case "quick_flash" -> OpeningAnimationPreset.quickFlash();
         case "legendary_burst" -> OpeningAnimationPreset.legendaryBurst();
         case "royal_cascade" -> OpeningAnimationPreset.royalCascade();
         default -> null;
      };
      if (english != null) {
         // The four texts are first reset to the built-in English ones, then cs texts replace
         // them.
         preset.displayName = english.displayName;
         preset.description = english.description;
         preset.startMessage = english.startMessage;
         preset.finishMessage = english.finishMessage;
         if (czech) {
            switch (CrateDefinition.normalizeId(preset.id)) {
               case "roulette":
                  preset.displayName = "Ruleta";
                  preset.description = "Ruletové otevírání s jasným odhalením odměny.";
                  preset.startMessage = "Roztáčí se %crate_name%...";
                  break;
               case "casino_slot":
                  preset.displayName = "Kasino automat";
                  preset.description = "Krátké otevírání ve stylu výherního automatu.";
                  preset.startMessage = "%crate_name% se roztáčí...";
                  break;
               case "quick_flash":
                  preset.displayName = "Rychlý záblesk";
                  preset.description = "Rychlé otevírání bez dlouhého čekání.";
                  preset.startMessage = "Otevírání %crate_name%...";
                  break;
               case "legendary_burst":
                  preset.displayName = "Legendární výbuch";
                  preset.description = "Pomalejší dramatické otevírání vzácných beden.";
                  preset.startMessage = "%crate_name% se nabíjí...";
                  preset.finishMessage = "%crate_name% uvolnila svou energii.";
                  break;
               case "royal_cascade":
                  preset.displayName = "Královská kaskáda";
                  preset.description = "Slavnostní otevírání s jiskrami a výrazným finále.";
                  preset.startMessage = "%crate_name% se odemyká...";
                  preset.finishMessage = "%crate_name% odhalila svou odměnu.";
                  break;
            }
         }
      }
   }

   private void applyCzechMessages(Messages messages) {
      messages.unknownCrate = "Neznámá bedna '%crate%'.";
      messages.noRewards = "%crate_name% nemá nastavené žádné odměny.";
      messages.noKey = "Nemáš klíč k %crate_name%.";
      messages.alreadyOpening = "Už otevíráš bednu. Počkej na dokončení.";
      messages.openingCooldown = "Chvíli počkej, než znovu otevřeš %crate_name%.";
      messages.opened = "Otevřeno: %crate_name%.";
      messages.reloaded = "Konfigurace CreateW Crates byla znovu načtena.";
      messages.saved = "Konfigurace CreateW Crates byla uložena.";
      messages.created = "Vytvořena bedna '%crate%'.";
      messages.bound = "Bedna '%crate%' byla svázána s %pos%.";
      messages.commandRewardAdded = "Přidána příkazová odměna '%reward%' do '%crate%'.";
      messages.itemRewardAdded = "Přidána položková odměna '%reward%' do '%crate%'.";
      messages.handRewardAdded = "Přidán item z ruky jako odměna '%reward%' do '%crate%'.";
      messages.rewardRemoved = "Odměna '%reward%' byla odstraněna z '%crate%'.";
      // The doubled percent sign keeps a literal '%' after %chance% is filled; 12.5 shows as
      // "12.5%".
      messages.rewardChanceUpdated = "Šance odměny '%reward%' v '%crate%' byla nastavena na %chance%%.";
      messages.crateDeleted = "Bedna '%crate%' byla odstraněna.";
      messages.crateUnbound = "Bedna '%crate%' byla odpojena od pozice.";
      messages.crateUpdated = "Bedna '%crate%' byla upravena.";
      messages.keyItemGiven = "Hráč %player% dostal %amount%x klíč k '%crate%'.";
      messages.virtualKeysGiven = "Hráči %player% bylo dáno %amount%x virtuálních klíčů k '%crate%'. Celkem: %total%.";
      messages.virtualKeysTaken = "Hráči %player% bylo odebráno %amount%x virtuálních klíčů k '%crate%'. Celkem: %total%.";
      messages.virtualKeysBalance = "%player% má %total%x virtuálních klíčů k '%crate%'.";
      messages.previewTitle = "Náhled: %crate_name%";
      messages.unboundKeyClick = "Tento klíč patří k bedně '%crate%', ale blok na %pos% k ní není svázán. Zkontroluj /createw info %crate% nebo jej znovu svaž příkazem /createw bind %crate% <position>.";
      messages.listNoCrates = "Nejsou nastavené žádné bedny CreateW.";
      messages.listCrates = "Bedny CreateW: %crates%";
      messages.crateInfo = "Bedna '%crate%' (%crate_name%) | pozice: %bound% | odměny: %rewards% | spotřebovat klíč: %consume_key% | režim klíče: %key_mode% | náhled: %preview% | vizuál: %visual% | animace: %animation%";
      messages.crateInfoBound = "%dimension% %x% %y% %z%";
      messages.crateInfoUnbound = "není svázána";
      messages.yes = "ano";
      messages.no = "ne";
      messages.createInvalid = "Bedna již existuje nebo má neplatné ID.";
      messages.setInvalid = "Neznámá bedna, volba nebo neplatná hodnota.";
      messages.rewardListEmpty = "Nejsou nastavené žádné odměny.";
      messages.rewardList = "Odměny: %rewards%";
      messages.rewardRemoveInvalid = "Neznámá bedna nebo odměna.";
      messages.handRewardInvalid = "Neznámá bedna nebo prázdná hlavní ruka.";
      messages.itemRewardInvalid = "Neznámá bedna nebo neplatný item.";
      messages.refreshHolograms = "Zobrazení CreateW Crates byla obnovena.";
      messages.refreshVisuals = "Vizuály CreateW Crates byly obnoveny.";
      messages.previewRewardNameFallback = "Odměna";
      messages.previewWeightLine = "Váha: %weight%";
      messages.previewChanceLine = "Šance: %chance%%";
      messages.previewItemLine = "Item: %count%x %item%";
      messages.previewCommandLine = "Příkazová odměna";
      messages.previewCrateLine = "Bedna: %crate_name%";
      messages.rouletteWinnerName = "VÝHRA: %reward%";
      messages.rouletteFillerName = " ";
      messages.roulettePointerName = "Výherní pozice";
   }

   private boolean ensureConfigTextSchema() {
      boolean changed = false;
      CrateConfig defaults = new CrateConfig();
      Messages defaultMessages = new Messages();
      // Missing or blank texts get the class defaults, and each fix marks the config changed.
      if (this.config.keys.name == null || this.config.keys.name.isBlank()) {
         this.config.keys.name = defaults.keys.name;
         changed = true;
      }

      if (this.config.keys.lore == null || this.config.keys.lore.isEmpty()) {
         this.config.keys.lore = new ArrayList<>(defaults.keys.lore);
         changed = true;
      }

      if (this.config.holograms.lines == null || this.config.holograms.lines.isEmpty()) {
         this.config.holograms.lines = new ArrayList<>(defaults.holograms.lines);
         changed = true;
      }

      if (this.config.opening.startMessage == null || this.config.opening.startMessage.isBlank()) {
         this.config.opening.startMessage = defaults.opening.startMessage;
         changed = true;
      }

      if (this.config.opening.guiTitle == null || this.config.opening.guiTitle.isBlank()) {
         this.config.opening.guiTitle = defaults.opening.guiTitle;
         changed = true;
      }

      if (this.config.messages.rouletteWinnerName == null || this.config.messages.rouletteWinnerName.isBlank()) {
         this.config.messages.rouletteWinnerName = defaultMessages.rouletteWinnerName;
         changed = true;
      }

      // Only null is replaced here, so a filler name of a single space is kept.
      if (this.config.messages.rouletteFillerName == null) {
         this.config.messages.rouletteFillerName = defaultMessages.rouletteFillerName;
         changed = true;
      }

      if (this.config.messages.roulettePointerName == null || this.config.messages.roulettePointerName.isBlank()) {
         this.config.messages.roulettePointerName = defaultMessages.roulettePointerName;
         changed = true;
      }

      return changed;
   }

   private String replaceDefault(String value, String oldValue, String newValue) {
      // A null value takes the new default, a value equal to the old default is replaced, and any
      // other value is kept.
      return value == null ? newValue : (oldValue.equals(value) ? newValue : value);
   }

   private boolean equalsNullable(String left, String right) {
      return left == null ? right == null : left.equals(right);
   }

   private Rarity parseRarity(String rarity) {
      if (rarity != null && !rarity.isBlank()) {
         for (Rarity value : Rarity.values()) {
            // Accepts the serialized name or the enum constant name, ignoring case; anything else
            // gives null.
            if (value.getSerializedName().equalsIgnoreCase(rarity) || value.name().equalsIgnoreCase(rarity)) {
               return value;
            }
         }

         return null;
      } else {
         return null;
      }
   }

   private String normalizeRewardId(String rewardId) {
      // Ids are trimmed and blank ones become "reward"; uniqueness is not enforced.
      return rewardId != null && !rewardId.isBlank() ? rewardId.trim() : "reward";
   }

   private CrateConfig createDefaultConfig() {
      CrateConfig defaults = new CrateConfig();
      // Marking the language as applied keeps the next load from localizing the fresh defaults
      // again.
      defaults.appliedLanguage = "en";
      defaults.appliedLanguageRevision = 3;
      defaults.crates.addAll(this.createDefaultCrates());
      return defaults;
   }

   private List<CrateDefinition> createDefaultCrates() {
      // Each call builds new crate objects, so callers may change them freely; the chances of each
      // crate add up to 100.
      return List.of(
         this.createDefaultCrate(
            "common",
            "Common Crate",
            "createw_chest:common_crate",
            "createw_chest:common_crate_key",
            "mechanical",
            "mechanical",
            "roulette",
            "classic",
            "minecraft:smoke",
            "ambient",
            "minecraft:poof",
            "minecraft:block.chest.open",
            List.of(
               this.defaultReward("iron_bundle", "minecraft:iron_ingot", 16, 55.0, "You won iron from %crate_name%."),
               this.defaultReward("copper_bundle", "minecraft:copper_ingot", 20, 30.0, "You won copper from %crate_name%."),
               this.defaultReward("emerald", "minecraft:emerald", 2, 15.0, "You found an emerald in %crate_name%.")
            )
         ),
         this.createDefaultCrate(
            "uncommon",
            "Uncommon Crate",
            "createw_chest:uncommon_crate",
            "createw_chest:uncommon_crate_key",
            "emerald",
            "nature",
            "casino_slot",
            "spring",
            "minecraft:happy_villager",
            "halo",
            "minecraft:totem_of_undying",
            "minecraft:ui.toast.challenge_complete",
            List.of(
               this.defaultReward("emerald_cache", "minecraft:emerald", 8, 50.0, "You won an emerald cache from %crate_name%."),
               this.defaultReward("diamond_pair", "minecraft:diamond", 2, 30.0, "You won diamonds from %crate_name%."),
               this.defaultReward("experience", "minecraft:experience_bottle", 12, 20.0, "You won experience bottles from %crate_name%.")
            )
         ),
         this.createDefaultCrate(
            "rare",
            "Rare Crate",
            "createw_chest:rare_crate",
            "createw_chest:rare_crate_key",
            "cosmetic",
            "crystal",
            "quick_flash",
            "snap",
            "minecraft:end_rod",
            "spiral",
            "minecraft:poof",
            "minecraft:block.amethyst_block.chime",
            List.of(
               this.defaultReward("lapis_bundle", "minecraft:lapis_lazuli", 24, 45.0, "You won lapis from %crate_name%."),
               this.defaultReward("diamond_cluster", "minecraft:diamond", 4, 35.0, "You won diamonds from %crate_name%."),
               this.defaultReward("echo_shard", "minecraft:echo_shard", 1, 20.0, "You won an echo shard from %crate_name%.")
            )
         ),
         this.createDefaultCrate(
            "epic",
            "Epic Crate",
            "createw_chest:epic_crate",
            "createw_chest:epic_crate_key",
            "ruby",
            "arcane",
            "legendary_burst",
            "heavy",
            "minecraft:witch",
            "ring",
            "minecraft:firework",
            "minecraft:entity.firework_rocket.large_blast",
            List.of(
               this.defaultReward("gold_stack", "minecraft:gold_ingot", 16, 45.0, "You won gold from %crate_name%."),
               this.defaultReward("diamond_stack", "minecraft:diamond", 6, 35.0, "You won diamonds from %crate_name%."),
               this.defaultReward("netherite_scrap", "minecraft:netherite_scrap", 1, 20.0, "You won a rare scrap from %crate_name%.")
            )
         ),
         this.createDefaultCrate(
            "legendary",
            "Legendary Crate",
            "createw_chest:legendary_crate",
            "createw_chest:legendary_crate_key",
            "legendary",
            "royal",
            "royal_cascade",
            "wide",
            "minecraft:flame",
            "burst",
            "minecraft:totem_of_undying",
            "minecraft:ui.toast.challenge_complete",
            List.of(
               this.defaultReward("gold_blocks", "minecraft:gold_block", 2, 40.0, "You won legendary gold from %crate_name%."),
               this.defaultReward("netherite_scraps", "minecraft:netherite_scrap", 2, 35.0, "You won netherite scraps from %crate_name%."),
               this.defaultReward("nether_star", "minecraft:nether_star", 1, 25.0, "You won the grand prize from %crate_name%.")
            )
         )
      );
   }

   private CrateDefinition createDefaultCrate(
      String id,
      String displayName,
      String blockItem,
      String keyItem,
      String hologramStyle,
      String visualTheme,
      String openingAnimation,
      String lidAnimation,
      String idleParticle,
      String idleParticleStyle,
      String finishParticle,
      String winSound,
      List<RewardDefinition> rewards
   ) {
      CrateDefinition crate = new CrateDefinition();
      crate.id = id;
      crate.displayName = displayName;
      crate.blockItem = blockItem;
      crate.keyItem = keyItem;
      // Default crates consume one key per opening and accept item and virtual keys.
      crate.consumeKey = true;
      crate.keyMode = "both";
      crate.hologramStyle = hologramStyle;
      crate.visualTheme = visualTheme;
      crate.openingAnimation = openingAnimation;
      crate.lidAnimation = lidAnimation;
      // The default hologram shows the upper-cased name with two English hint lines.
      crate.hologramLines = new ArrayList<>(List.of(displayName.toUpperCase(Locale.ROOT), "Right click to open", "Shift + right click to preview"));
      crate.idleParticle = idleParticle;
      crate.idleParticleStyle = idleParticleStyle;
      crate.finishParticle = finishParticle;
      crate.winSound = winSound;
      crate.rewards.addAll(rewards);
      return crate;
   }

   private RewardDefinition defaultReward(String id, String item, int count, double chancePercent, String message) {
      RewardDefinition reward = new RewardDefinition();
      reward.id = id;
      // The weight is the chance rounded, at least 1, so 55.0 gives 55; the positive chance puts
      // the crate in chance mode.
      reward.weight = Math.max(1, (int)Math.round(chancePercent));
      reward.chancePercent = chancePercent;
      reward.previewItem = item;
      reward.message = message;
      ItemRewardDefinition itemReward = new ItemRewardDefinition();
      itemReward.item = item;
      itemReward.count = count;
      reward.items.add(itemReward);
      return reward;
   }

   /**
    * Keys the lid close deadlines; record equality lets one block match again across ticks.
    */
   private record OpenBlockKey(String dimension, BlockPos pos) {
   }

   /**
    * Keys cooldowns per player and normalized crate id.
    */
   private record OpeningKey(UUID playerId, String crateId) {
   }

   /**
    * Holds ids rather than objects so finishing survives reloads and deletions; the container is
    * compared by identity when the menu closes.
    */
   private record PendingOpening(
      UUID playerId,
      String crateId,
      String rewardId,
      String animationId,
      int startTick,
      int finishTick,
      boolean consumeKey,
      SimpleContainer guiContainer,
      int guiRows
   ) {
   }
}
