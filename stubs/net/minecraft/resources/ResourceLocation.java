// Stand-in for the game's ResourceLocation: a namespaced id such as minecraft:diamond.
package net.minecraft.resources;

import java.util.Objects;

public final class ResourceLocation {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        ResourceLocation location = create(namespace, path);
        if (location == null) {
            // Throws IllegalArgumentException here, while the game throws its own
            // ResourceLocationException, which is not an IllegalArgumentException, so a catch
            // written for either misses the other.
            throw new IllegalArgumentException("Invalid resource location: " + namespace + ":" + path);
        }
        return location;
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return fromNamespaceAndPath("minecraft", path);
    }

    // An id without a namespace means minecraft:, so "diamond" is minecraft:diamond.
    public static ResourceLocation tryParse(String id) {
        int colon = id.indexOf(':');
        return colon < 0 ? create("minecraft", id) : create(id.substring(0, colon), id.substring(colon + 1));
    }

    private static ResourceLocation create(String namespace, String path) {
        String space = namespace.isEmpty() ? "minecraft" : namespace;
        return space.matches("[a-z0-9_.-]+") && path.matches("[a-z0-9_./-]*") ? new ResourceLocation(space, path) : null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation location && location.namespace.equals(namespace) && location.path.equals(path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
