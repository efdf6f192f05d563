// Stand-in for the game's SoundEvents: the vanilla sounds the mod and its default config name.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent CHEST_OPEN = register("block.chest.open");
    public static final SoundEvent EXPERIENCE_ORB_PICKUP = register("entity.experience_orb.pickup");
    public static final SoundEvent PLAYER_LEVELUP = register("entity.player.levelup");
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(register("block.note_block.hat"));

    static {
        // Only these few ids are registered in this stub, while the game registers every vanilla
        // sound.
        for (String id : new String[] {"block.note_block.bit", "block.note_block.bell", "ui.toast.challenge_complete", "block.amethyst_block.chime",
                "block.beacon.activate", "entity.firework_rocket.large_blast", "block.vault.activate"}) {
            register(id);
        }
    }

    private SoundEvents() {
    }

    private static SoundEvent register(String id) {
        ResourceLocation location = ResourceLocation.withDefaultNamespace(id);
        return BuiltInRegistries.SOUND_EVENT.register(location, SoundEvent.createVariableRangeEvent(location));
    }
}
