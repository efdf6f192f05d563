// Stand-in for the game's ParticleOptions: a particle ready to be sent.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
