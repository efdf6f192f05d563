// Stand-in host: does what the game does around the mod (loading it, running a server, players' actions); used by the example and the tests.
package standin;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class GameHost {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> CREATIVE_TABS = new LinkedHashMap<>();
    private static boolean modsLoaded;

    static {
        // The event bus logs through log4j's API; without log4j's own implementation here, its simple logger is used.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private final MinecraftServer server;

    private GameHost(MinecraftServer server) {
        this.server = server;
    }

    // Like a game client, mods load once per process; each start is a new world on a server.
    public static GameHost start(Path gameDir) {
        loadMods();
        FMLPaths.loadAbsolutePaths(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
        return new GameHost(server);
    }

    private static synchronized void loadMods() {
        if (modsLoaded) {
            return;
        }
        modsLoaded = true;
        // Vanilla content registers as its classes load, before any mod.
        List.of(Blocks.AIR, Items.AIR, SoundEvents.CHEST_OPEN, ParticleTypes.PORTAL, MenuType.GENERIC_9x3);
        IEventBus modBus = BusBuilder.builder().build();
        try {
            for (URL url : java.util.Collections.list(GameHost.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                Matcher modId = MOD_ID.matcher(read(url));
                Path root = Path.of(url.toURI()).getParent().getParent();
                while (modId.find()) {
                    loadMod(modId.group(1), root, modBus);
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Could not find the mods", exception);
        }
        // Only these four registries get a RegisterEvent here, while NeoForge posts one for every
        // registry, so mod entries for others, such as sounds or entity types, are never made.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterMenuScreensEvent());
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.allTabs()) {
            List<ItemStack> entries = modBus.post(new BuildCreativeModeTabContentsEvent(tab)).getEntries();
            CREATIVE_TABS.put(tab, entries);
            if (!entries.isEmpty()) {
                System.out.println("Creative tab " + tab.location() + ": " + String.join(", ", entries.stream().map(stack -> stack.getItem().toString()).toList()));
            }
        }
    }

    // Constructs the mod's @Mod class and registers its @EventBusSubscriber classes for the client side.
    private static void loadMod(String modId, Path root, IEventBus modBus) throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                try {
                    classes.add(Class.forName(name, false, GameHost.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError ignored) {
                    // Not loadable on its own; no mod class is.
                }
            }
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId) && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                construct(type, modBus, new ModContainer(modId, modBus));
            }
        }
    }

    private static void construct(Class<?> type, IEventBus modBus, ModContainer container) {
        try {
            for (Constructor<?> constructor : type.getConstructors()) {
                List<Class<?>> parameters = List.of(constructor.getParameterTypes());
                // Only these two exact parameter lists and the no-argument constructor are tried
                // here, while FML also accepts a Dist parameter and takes the parameters in any
                // order.
                if (parameters.equals(List.of(IEventBus.class, ModContainer.class))) {
                    constructor.newInstance(modBus, container);
                    return;
                } else if (parameters.equals(List.of(IEventBus.class))) {
                    constructor.newInstance(modBus);
                    return;
                }
            }
            type.getConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not construct mod " + type.getName(), exception);
        }
    }

    private static String read(URL url) throws IOException {
        try (InputStream input = url.openStream()) {
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> tab) {
        return CREATIVE_TABS.getOrDefault(tab, List.of());
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerLevel level() {
        return server.overworld();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
        }
    }

    // An operator has permission level 4, as the game gives operators by default.
    public ServerPlayer join(String name, boolean operator, boolean creative) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer player = new ServerPlayer(server, level(), new GameProfile(id, name), operator ? 4 : 0, creative);
        // Players appear at this fixed position here, not at the world's spawn point as in the
        // game.
        player.setPos(0.5, 64.0, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    public void command(String command) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    public void command(ServerPlayer player, String command) {
        server.getCommands().performPrefixedCommand(new CommandSourceStack(server, player, player.getPermissionLevel(), false), command);
    }

    public List<String> complete(String partialCommand) {
        String input = partialCommand.startsWith("/") ? partialCommand.substring(1) : partialCommand;
        return server.getCommands().getDispatcher().getCompletionSuggestions(input, server.createCommandSourceStack()).getList();
    }

    public void setBlock(BlockPos pos, Block block) {
        level().setBlock(pos, block.defaultBlockState(), 3);
    }

    /**
     * Only the event is posted here, and no block or item is used afterwards, whatever the event's
     * results are, unlike a real click in the game.
     */
    public PlayerInteractEvent.RightClickBlock click(ServerPlayer player, BlockPos pos, boolean sneaking) {
        player.setShiftKeyDown(sneaking);
        PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));
        player.setShiftKeyDown(false);
        return event;
    }

    // A null player is a dispenser. Returns whether the block was placed.
    public boolean place(ServerPlayer player, BlockPos pos, Block block) {
        BlockState state = block.defaultBlockState();
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level(), pos, state, player)).isCanceled()) {
            return false;
        }
        return level().setBlock(pos, state, 3);
    }

    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        BlockState state = level().getBlockState(pos);
        if (state.is(Blocks.AIR) || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos, state, player)).isCanceled()) {
            return false;
        }
        // The block becomes air without dropping items, unlike a survival player's break in the
        // game.
        return level().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public void close(ServerPlayer player) {
        if (player.containerMenu != player.inventoryMenu) {
            player.closeContainer();
        }
    }

    // The logout event comes first; removing the player then closes its menu.
    public void logout(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        close(player);
        server.getPlayerList().remove(player);
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            logout(player);
        }
        server.saveAllChunks();
    }
}
