// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry, when entries are made.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    public ResourceKey<? extends Registry<?>> getRegistryKey() {
        return registry.key();
    }

    @SuppressWarnings("unchecked")
    public <T> T register(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation name, Supplier<T> valueSupplier) {
        // A wrong key throws here, while NeoForge's ignores another registry's key and returns
        // void.
        if (registryKey != registry.key()) {
            throw new IllegalArgumentException(registryKey + " is not " + registry.key());
        }
        return ((Registry<T>) registry).register(name, valueSupplier.get());
    }
}
