// Stand-in for the game's BlockEntityRendererProvider: builds a renderer from the baked model layers.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
        private static final Map<ModelLayerLocation, List<String>> LAYER_PARTS = Map.of(ModelLayers.CHEST, List.of("bottom", "lid", "lock"));
        private final Map<ModelLayerLocation, ModelPart> baked = new HashMap<>();

        // One baked root per layer and context, so what a renderer turns can be looked at afterwards.
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return baked.computeIfAbsent(layer, key -> {
                Map<String, ModelPart> parts = new HashMap<>();
                LAYER_PARTS.getOrDefault(key, List.of()).forEach(name -> parts.put(name, new ModelPart(Map.of())));
                return new ModelPart(parts);
            });
        }
    }
}
