/*
 * Describes every crate setting as nested objects with public mutable fields, each starting at a
 * default value, so a new CrateConfig already holds a complete setup before anything is loaded.
 * The top-level object holds one instance of each nested settings class plus the crate list, and
 * the only logic is the preset factories in OpeningAnimationPreset. Text values embed %name%
 * tokens such as %crate_name% or %player%, which stay literal here. No field is validated, so any
 * range is kept only by the defaults chosen.
 */
package cz.vallavio.createwchest.config;

import cz.vallavio.createwchest.crate.CrateDefinition;

import java.util.ArrayList;
import java.util.List;

public final class CrateConfig {
    public String language = "en";
    public String appliedLanguage = "";
    public int appliedLanguageRevision = 0;
    public KeySettings keys = new KeySettings();
    public PreviewSettings preview = new PreviewSettings();
    public HologramSettings holograms = new HologramSettings();
    public VisualSettings visual = new VisualSettings();
    public OpeningSettings opening = new OpeningSettings();
    public Messages messages = new Messages();
    public AnnouncementSettings announcements = new AnnouncementSettings();
    /**
     * Starts empty, so a default config defines no crates; CrateFileConfig also has a crates list
     * of the same element type.
     */
    public List<CrateDefinition> crates = new ArrayList<>();

    public static final class KeySettings {
        /**
         * Namespaced item id in namespace:path form; the default points at an item in this mod's
         * own namespace rather than a vanilla one.
         */
        public String item = "createw_chest:common_crate_key";
        public String name = "%crate_name% Key";
        /**
         * Wrapped in a new ArrayList because List.of returns an unmodifiable list that rejects add
         * and remove; the other defaults built from List.of in this file use the same wrapping.
         */
        public List<String> lore = new ArrayList<>(List.of(
            "%crate_name%",
            "Use this key on the matching crate."
        ));
        public boolean glint = true;
        public boolean preferItemKeys = true;
    }

    public static final class PreviewSettings {
        /**
         * Rows of nine slots in a standard chest menu, so the default 3 gives 27 preview slots;
         * this class enforces no bounds on the value.
         */
        public int rows = 3;
        public String commandRewardItem = "minecraft:command_block";
        public String emptyRewardItem = "minecraft:barrier";
        public boolean sneakRightClickOpensPreview = true;
    }

    public static final class HologramSettings {
        public boolean enabled = true;
        public double yOffset = 1.35D;
        public double textScale = 0.65D;
        public int lineWidth = 220;
        public boolean shadow = true;
        public boolean seeThrough = false;
        public String style = "classic";
        public boolean glow = false;
        /**
         * This glowColor and the one in VisualSettings fit in 24 bits, while backgroundColor below
         * also sets the top byte, so the colour fields here are not all the same width.
         */
        public int glowColor = 0xffd36a;
        public boolean backgroundEnabled = false;
        public int backgroundColor = 0x66000000;
        public String titleColor = "gold";
        public String bodyColor = "white";
        public String hintColor = "gray";
        public boolean titleBold = true;
        /**
         * 255 is the largest unsigned byte value, but the field is an int, so larger or negative
         * values are not rejected here.
         */
        public int textOpacity = 255;
        public List<String> lines = new ArrayList<>(List.of(
            "%crate_name%",
            "Right click to open",
            "Sneak + right click to preview"
        ));
    }

    public static final class VisualSettings {
        public boolean enabled = true;
        /**
         * The theme string and the accent item id both contain the word void, but nothing here
         * links them, so changing one leaves the other as it is.
         */
        public String theme = "void";
        public String frameBlock = "createw_chest:crate_frame";
        public String accentItem = "createw_chest:void_crate_core";
        public boolean glow = true;
        public int glowColor = 0x8a2be2;
        /**
         * Both spawn flags start false even though enabled and glow start true, so the default
         * section is on while the frame and accent flags are off.
         */
        public boolean spawnFrame = false;
        public boolean spawnAccentItem = false;
        public double accentYOffset = 1.18D;
        /**
         * At the standard 20 game ticks per second, an interval of 8 ticks is 0.4 seconds.
         */
        public int idleParticleIntervalTicks = 8;
        public int idleParticleCount = 3;
        public String idleParticle = "";
        public String idleParticleStyle = "orbit";
        public double idleParticleRadius = 0.85D;
        public double idleParticleYOffset = 1.20D;
        public double idleParticleSpeed = 0.02D;
    }

    public static final class OpeningSettings {
        public boolean enabled = true;
        /**
         * The default equals the id set by roulette(), the first entry of animationPresets; the
         * match is by text only, and no check here ties the two together.
         */
        public String animation = "roulette";
        /**
         * 25 ticks is 1.25 seconds; these section-level delay and cooldown values equal the base
         * preset defaults, not the 45 and 12 set by roulette().
         */
        public int delayTicks = 25;
        public int cooldownTicks = 10;
        public boolean closePreviewBeforeOpen = true;
        public boolean guiEnabled = true;
        public int guiRows = 3;
        public String guiTitle = "Opening: %crate_name%";
        /**
         * With guiRows 3 there are 27 slots numbered 0 to 26, and 13 is the centre: row 1 times 9
         * plus column 4. Changing guiRows does not move this slot.
         */
        public int guiHighlightSlot = 13;
        public String guiFillerItem = "minecraft:black_stained_glass_pane";
        public String guiPointerItem = "minecraft:yellow_stained_glass_pane";
        public boolean confettiEnabled = true;
        public String confettiParticle = "minecraft:firework";
        public int confettiCount = 48;
        public String winSound = "minecraft:entity.player.levelup";
        /**
         * Volume and pitch are float fields, hence the F suffix on each literal; a plain 0.9 is a
         * double and would not compile here.
         */
        public float winSoundVolume = 0.9F;
        public float winSoundPitch = 1.25F;
        public String startMessage = "Opening %crate_name%...";
        public String finishMessage = "";
        public boolean playSounds = true;
        public boolean particles = true;
        public int particleCount = 24;
        /**
         * Five presets, each a fresh object from its factory, so two CrateConfig instances never
         * share a preset object and editing one leaves the other untouched.
         */
        public List<OpeningAnimationPreset> animationPresets = new ArrayList<>(List.of(
            OpeningAnimationPreset.roulette(),
            OpeningAnimationPreset.casinoSlot(),
            OpeningAnimationPreset.quickFlash(),
            OpeningAnimationPreset.legendaryBurst(),
            OpeningAnimationPreset.royalCascade()
        ));
    }

    /**
     * Its field defaults are the base for every factory below, because each factory starts from
     * the no-argument constructor and overrides only some fields.
     */
    public static final class OpeningAnimationPreset {
        public String id = "custom";
        public String displayName = "Custom Animation";
        public String description = "Server-side animation built from vanilla sounds and particles.";
        public int delayTicks = 25;
        public int cooldownTicks = 10;
        public String startMessage = "Opening %crate_name%...";
        public String finishMessage = "";
        public String startSound = "minecraft:block.chest.open";
        public float startVolume = 0.7F;
        public float startPitch = 0.9F;
        public String tickSound = "";
        public float tickVolume = 0.45F;
        public float tickPitchStart = 0.75F;
        public float tickPitchStep = 0.06F;
        /**
         * 5 ticks is 0.25 seconds, and it fits exactly five times into the base delay of 25 ticks.
         */
        public int tickIntervalTicks = 5;
        public String finishSound = "minecraft:entity.experience_orb.pickup";
        public float finishVolume = 0.8F;
        public float finishPitch = 1.25F;
        public String startParticle = "minecraft:portal";
        public String tickParticle = "minecraft:enchant";
        public String finishParticle = "minecraft:reverse_portal";
        public int startParticleCount = 18;
        public int tickParticleCount = 8;
        public int finishParticleCount = 28;
        /**
         * Spread is given per axis; X and Z are equal in the base and in every factory that sets
         * them.
         */
        public double spreadX = 0.35D;
        public double spreadY = 0.45D;
        public double spreadZ = 0.35D;
        public double speed = 0.02D;

        /**
         * Several assignments equal the base defaults, such as startVolume 0.7, tickVolume 0.45
         * and tickIntervalTicks 5, so a later change to those base defaults does not reach this
         * preset. Its 45-tick delay is 2.25 seconds.
         */
        public static OpeningAnimationPreset roulette() {
            OpeningAnimationPreset preset = new OpeningAnimationPreset();
            preset.id = "roulette";
            preset.displayName = "Roulette";
            preset.description = "A ticking roulette roll with a clear reward reveal.";
            preset.delayTicks = 45;
            preset.cooldownTicks = 12;
            preset.startMessage = "Spinning %crate_name%...";
            preset.finishMessage = "";
            preset.startSound = "minecraft:block.chest.open";
            preset.startVolume = 0.7F;
            preset.startPitch = 0.85F;
            preset.tickSound = "minecraft:block.note_block.hat";
            preset.tickVolume = 0.45F;
            preset.tickPitchStart = 0.65F;
            preset.tickPitchStep = 0.08F;
            preset.tickIntervalTicks = 5;
            preset.finishSound = "minecraft:entity.player.levelup";
            preset.finishVolume = 0.7F;
            preset.finishPitch = 1.15F;
            preset.startParticle = "minecraft:portal";
            preset.tickParticle = "minecraft:enchant";
            preset.finishParticle = "minecraft:firework";
            preset.startParticleCount = 18;
            preset.tickParticleCount = 7;
            preset.finishParticleCount = 32;
            return preset;
        }

        /**
         * Leaves the start sound with its volume and pitch, finishMessage, spread and speed at the
         * base defaults. Its 4-tick interval fits 15 times into its 60-tick delay.
         */
        public static OpeningAnimationPreset casinoSlot() {
            OpeningAnimationPreset preset = new OpeningAnimationPreset();
            preset.id = "casino_slot";
            preset.displayName = "Casino Slot";
            preset.description = "Short slot-machine ticking with note block sounds and lucky particles at the end.";
            preset.delayTicks = 60;
            preset.cooldownTicks = 16;
            preset.startMessage = "%crate_name% slot is rolling...";
            preset.tickSound = "minecraft:block.note_block.bit";
            preset.tickVolume = 0.5F;
            preset.tickPitchStart = 0.7F;
            preset.tickPitchStep = 0.04F;
            preset.tickIntervalTicks = 4;
            preset.finishSound = "minecraft:ui.toast.challenge_complete";
            preset.finishVolume = 0.8F;
            preset.finishPitch = 1.0F;
            preset.startParticle = "minecraft:happy_villager";
            preset.tickParticle = "minecraft:crit";
            preset.finishParticle = "minecraft:totem_of_undying";
            preset.startParticleCount = 10;
            preset.tickParticleCount = 6;
            preset.finishParticleCount = 36;
            return preset;
        }

        /**
         * Sets tickIntervalTicks to 0 and the tick sound and particle to empty strings, while
         * tickParticleCount, tickVolume and both tick pitch fields keep their base values. Its 12
         * ticks, 0.6 seconds, is the shortest delay of the five presets.
         */
        public static OpeningAnimationPreset quickFlash() {
            OpeningAnimationPreset preset = new OpeningAnimationPreset();
            preset.id = "quick_flash";
            preset.displayName = "Quick Flash";
            preset.description = "Fast opening for servers where players should not wait long.";
            preset.delayTicks = 12;
            preset.cooldownTicks = 6;
            preset.startMessage = "Opening %crate_name%...";
            preset.tickIntervalTicks = 0;
            preset.tickSound = "";
            preset.startSound = "minecraft:block.amethyst_block.chime";
            preset.startPitch = 1.1F;
            preset.finishSound = "minecraft:entity.experience_orb.pickup";
            preset.finishPitch = 1.45F;
            preset.startParticle = "minecraft:end_rod";
            preset.tickParticle = "";
            preset.finishParticle = "minecraft:poof";
            preset.startParticleCount = 8;
            preset.finishParticleCount = 16;
            return preset;
        }

        /**
         * Longest delay of the five at 80 ticks, 4 seconds, and the only preset whose
         * finishParticleCount, 2, is lower than its tickParticleCount, 10.
         */
        public static OpeningAnimationPreset legendaryBurst() {
            OpeningAnimationPreset preset = new OpeningAnimationPreset();
            preset.id = "legendary_burst";
            preset.displayName = "Legendary Burst";
            preset.description = "A slower dramatic opening for rare crates.";
            preset.delayTicks = 80;
            preset.cooldownTicks = 20;
            preset.startMessage = "%crate_name% is charging...";
            preset.finishMessage = "%crate_name% released its energy.";
            preset.startSound = "minecraft:block.beacon.activate";
            preset.startVolume = 0.8F;
            preset.startPitch = 0.75F;
            preset.tickSound = "minecraft:block.amethyst_block.chime";
            preset.tickVolume = 0.55F;
            preset.tickPitchStart = 0.60F;
            preset.tickPitchStep = 0.05F;
            preset.tickIntervalTicks = 6;
            preset.finishSound = "minecraft:entity.firework_rocket.large_blast";
            preset.finishVolume = 1.0F;
            preset.finishPitch = 0.95F;
            preset.startParticle = "minecraft:reverse_portal";
            preset.tickParticle = "minecraft:end_rod";
            preset.finishParticle = "minecraft:explosion";
            preset.startParticleCount = 24;
            preset.tickParticleCount = 10;
            preset.finishParticleCount = 2;
            preset.spreadX = 0.50D;
            preset.spreadY = 0.65D;
            preset.spreadZ = 0.50D;
            return preset;
        }

        /**
         * The only preset that changes speed, to 0.045, and the one with the widest spread and the
         * largest finishParticleCount, 46. Its 70-tick delay with a 5-tick interval gives 14
         * intervals.
         */
        public static OpeningAnimationPreset royalCascade() {
            OpeningAnimationPreset preset = new OpeningAnimationPreset();
            preset.id = "royal_cascade";
            preset.displayName = "Royal Cascade";
            preset.description = "A longer ceremonial opening with sparks, totem particles, and a deeper finale.";
            preset.delayTicks = 70;
            preset.cooldownTicks = 18;
            preset.startMessage = "%crate_name% unlocks with a royal key...";
            preset.finishMessage = "%crate_name% has revealed its prize.";
            preset.startSound = "minecraft:block.vault.activate";
            preset.startVolume = 0.8F;
            preset.startPitch = 0.85F;
            preset.tickSound = "minecraft:block.note_block.bell";
            preset.tickVolume = 0.5F;
            preset.tickPitchStart = 0.75F;
            preset.tickPitchStep = 0.045F;
            preset.tickIntervalTicks = 5;
            preset.finishSound = "minecraft:ui.toast.challenge_complete";
            preset.finishVolume = 0.95F;
            preset.finishPitch = 0.90F;
            preset.startParticle = "minecraft:wax_on";
            preset.tickParticle = "minecraft:enchant";
            preset.finishParticle = "minecraft:totem_of_undying";
            preset.startParticleCount = 18;
            preset.tickParticleCount = 9;
            preset.finishParticleCount = 46;
            preset.spreadX = 0.55D;
            preset.spreadY = 0.75D;
            preset.spreadZ = 0.55D;
            preset.speed = 0.045D;
            return preset;
        }
    }

    public static final class AnnouncementSettings {
        /**
         * Off by default, unlike the enabled flags of the hologram, visual and opening sections,
         * which all start true.
         */
        public boolean enabled = false;
        /**
         * Uses § formatting codes inline, unlike the hologram colours, which are stored as names;
         * the value ends with a space.
         */
        public String prefix = "§6[Crates]§r ";
        public String message = "%player% opened %crate_name% and received %reward%.";
    }

    /**
     * Each entry is a template with %name% tokens; nothing in this class replaces them, so any
     * token left unreplaced stays as literal text.
     */
    public static final class Messages {
        public String unknownCrate = "Unknown crate '%crate%'.";
        public String noRewards = "%crate_name% has no rewards configured.";
        public String noKey = "You do not have a key for %crate_name%.";
        public String alreadyOpening = "You are already opening a crate. Wait for it to finish.";
        public String openingCooldown = "Wait a moment before opening %crate_name% again.";
        public String opened = "Opened %crate_name%.";
        public String reloaded = "CreateW_chest config reloaded.";
        public String saved = "CreateW_chest config saved.";
        public String created = "Created crate '%crate%'.";
        public String bound = "Bound crate '%crate%' to %pos%.";
        public String commandRewardAdded = "Added command reward '%reward%' to '%crate%'.";
        public String itemRewardAdded = "Added item reward '%reward%' to '%crate%'.";
        public String handRewardAdded = "Added hand item reward '%reward%' to '%crate%'.";
        public String rewardRemoved = "Removed reward '%reward%' from '%crate%'.";
        /**
         * %chance%% ends with an extra %, which stays a literal percent sign when only the
         * %chance% token is replaced, giving for example 12.5% for a chance of 12.5.
         */
        public String rewardChanceUpdated = "Updated reward '%reward%' chance in '%crate%' to %chance%%.";
        public String crateDeleted = "Deleted crate '%crate%'.";
        public String crateUnbound = "Unbound crate '%crate%'.";
        public String crateUpdated = "Updated crate '%crate%'.";
        public String keyItemGiven = "Gave %amount%x item key for '%crate%' to %player%.";
        public String virtualKeysGiven = "Gave %amount%x virtual key for '%crate%' to %player%. Total: %total%.";
        public String virtualKeysTaken = "Removed %amount%x virtual key for '%crate%' from %player%. Total: %total%.";
        public String virtualKeysBalance = "%player% has %total%x virtual key for '%crate%'.";
        public String previewTitle = "%crate_name% Preview";
        /**
         * <position> in angle brackets is not a %token% but literal text inside the command hint.
         */
        public String unboundKeyClick = "This key is for crate '%crate%', but the block at %pos% is not bound to it. Check /createw info %crate% or bind it again with /createw bind %crate% <position>.";
        public String listNoCrates = "No CreateW crates are configured.";
        public String listCrates = "CreateW crates: %crates%";
        public String crateInfo = "Crate '%crate%' (%crate_name%) | position: %bound% | rewards: %rewards% | consume key: %consume_key% | key mode: %key_mode% | preview: %preview% | visual: %visual% | animation: %animation%";
        public String crateInfoBound = "%dimension% %x% %y% %z%";
        public String crateInfoUnbound = "not bound";
        public String yes = "yes";
        public String no = "no";
        public String createInvalid = "The crate already exists or has an invalid id.";
        public String setInvalid = "Unknown crate, option, or invalid value.";
        public String rewardListEmpty = "No rewards are configured.";
        public String rewardList = "Rewards: %rewards%";
        public String rewardRemoveInvalid = "Unknown crate or reward.";
        public String handRewardInvalid = "Unknown crate or empty main hand.";
        public String itemRewardInvalid = "Unknown crate or invalid item.";
        public String refreshHolograms = "CreateW_chest displays refreshed.";
        public String refreshVisuals = "CreateW_chest visuals refreshed.";
        public String previewRewardNameFallback = "Reward";
        public String previewWeightLine = "Weight: %weight%";
        public String previewChanceLine = "Chance: %chance%%";
        public String previewItemLine = "Item: %count%x %item%";
        public String previewCommandLine = "Command reward";
        public String previewCrateLine = "Crate: %crate_name%";
        public String rouletteWinnerName = "WIN: %reward%";
        public String rouletteFillerName = " ";
        public String roulettePointerName = "Winning slot";
    }
}
