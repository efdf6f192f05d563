// Stand-in for the game's ParticleTypes: the vanilla particles the mod and its default config name.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType PORTAL = register("portal");
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal");
    public static final SimpleParticleType ENCHANT = register("enchant");
    public static final SimpleParticleType FIREWORK = register("firework");
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType WAX_ON = register("wax_on");
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark");
    public static final SimpleParticleType TRIAL_SPAWNER_DETECTED_PLAYER = register("trial_spawner_detected_player");
    public static final SimpleParticleType COMPOSTER = register("composter");

    static {
        // These ids are registered but get no fields here, unlike the game, where each is a public
        // constant.
        for (String id : new String[] {"crit", "totem_of_undying", "poof", "explosion", "heart", "flame", "note", "smoke", "witch"}) {
            register(id);
        }
    }

    private ParticleTypes() {
    }

    private static SimpleParticleType register(String id) {
        return BuiltInRegistries.PARTICLE_TYPE.register(ResourceLocation.withDefaultNamespace(id), new SimpleParticleType());
    }
}
