package cz.vallavio.createwchest.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import cz.vallavio.createwchest.blockentity.CrateChestBlockEntity;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

/**
 * Draws the crate with the vanilla chest model and texture. The lid and its lock turn about the
 * hinge by the block entity's open angle.
 */
public final class CrateChestRenderer implements BlockEntityRenderer<CrateChestBlockEntity> {
    private final ModelPart bottom;
    private final ModelPart lid;
    private final ModelPart lock;

    public CrateChestRenderer(BlockEntityRendererProvider.Context context) {
        ModelPart root = context.bakeLayer(ModelLayers.CHEST);
        this.bottom = root.getChild("bottom");
        this.lid = root.getChild("lid");
        this.lock = root.getChild("lock");
    }

    @Override
    public void render(CrateChestBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // The model opens towards negative x rotation, so the angle is negated.
        this.lid.xRot = -(float) Math.toRadians(blockEntity.getOpenAngle(partialTick));
        this.lock.xRot = this.lid.xRot;
        VertexConsumer buffer = Sheets.CHEST_LOCATION.buffer(bufferSource, RenderType::entityCutout);
        this.lid.render(poseStack, buffer, packedLight, packedOverlay);
        this.lock.render(poseStack, buffer, packedLight, packedOverlay);
        this.bottom.render(poseStack, buffer, packedLight, packedOverlay);
    }
}
