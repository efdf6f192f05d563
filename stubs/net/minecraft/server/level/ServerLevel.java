// Stand-in for the game's ServerLevel: a server world with entities, saved data, and counted particles and sounds.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<String, Integer> particles = new TreeMap<>();
    private final Map<String, Integer> sounds = new TreeMap<>();
    // The client's copy of this level: block changes and handled block events are sent to it.
    private final Level clientLevel;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path dataFolder) {
        super(dimension, server.registryAccess(), false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder, server.registryAccess());
        this.clientLevel = new Level(dimension, server.registryAccess(), true);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public Level getClientLevel() {
        return clientLevel;
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean changed = super.setBlock(pos, state, flags);
        clientLevel.setBlock(pos, state, flags);
        return changed;
    }

    @Override
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        // Runs the event at once, while the game queues block events, handles them during the
        // level's tick and then sends the handled ones to nearby clients.
        if (doBlockEvent(pos, block, id, param)) {
            clientLevel.blockEvent(pos, block, id, param);
        }
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        particles.merge(String.valueOf(BuiltInRegistries.PARTICLE_TYPE.getKey(particle.getType())), count, Integer::sum);
        // Counts every player on the server, while the game counts only this level's players close
        // enough to receive the particles.
        return server.getPlayerList().getPlayers().size();
    }

    public void playSound(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only counts the play and no player receives the sound, while the game sends it to nearby
        // players other than the one given.
        sounds.merge(sound.getLocation().toString(), 1, Integer::sum);
    }

    // Particles (by count) and sounds (by plays) since the last call, by id.
    public Map<String, Integer> takeParticles() {
        Map<String, Integer> taken = new TreeMap<>(particles);
        particles.clear();
        return taken;
    }

    public Map<String, Integer> takeSounds() {
        Map<String, Integer> taken = new TreeMap<>(sounds);
        sounds.clear();
        return taken;
    }

    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            T cast = test.tryCast(entity);
            if (cast != null && predicate.test(cast)) {
                found.add(cast);
            }
        }
        return found;
    }

    public boolean addFreshEntity(Entity entity) {
        // Succeeds even for an entity that is already present, while the game returns false when
        // an entity with the same UUID is already loaded.
        return entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
