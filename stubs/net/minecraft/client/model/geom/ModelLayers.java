// Stand-in for the game's ModelLayers: the vanilla chest layer.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation CHEST = new ModelLayerLocation(ResourceLocation.withDefaultNamespace("chest"), "main");

    private ModelLayers() {
    }
}
