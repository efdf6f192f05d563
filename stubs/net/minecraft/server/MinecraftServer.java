// Stand-in for the game's MinecraftServer: levels, players, commands and the tick count; console lines print as "[Server] text".
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final HolderLookup.Provider registries = new HolderLookup.Provider() {
    };
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final List<String> console = new ArrayList<>();
    private int tickCount;

    public MinecraftServer(Path worldFolder) {
        // Only the overworld is created, so getLevel returns null for the nether and the end,
        // which the game normally loads as well.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldFolder.resolve("data")));
    }

    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, 4, false);
    }

    public void sendSystemMessage(Component message) {
        console.add(message.getString());
        System.out.println("[Server] " + message.getString());
    }

    public List<String> getConsole() {
        return console;
    }

    // One tick: the levels' block entities (server, then client copies), then ServerTickEvent.Post.
    public void tickServer() {
        // Posts only ServerTickEvent.Post, while NeoForge also posts ServerTickEvent.Pre first,
        // and the game's tick also moves entities, weather and autosaves, which do not happen
        // here.
        tickCount++;
        for (ServerLevel level : levels.values()) {
            level.tickBlockEntities();
            level.getClientLevel().tickBlockEntities();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveAllChunks() {
        levels.values().forEach(level -> level.getDataStorage().save());
    }
}
