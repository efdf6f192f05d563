// Stand-in for the game's Sheets: the chest texture atlas and the plain chest texture.
package net.minecraft.client.renderer;

import net.minecraft.client.resources.model.Material;
import net.minecraft.resources.ResourceLocation;

public final class Sheets {
    public static final ResourceLocation CHEST_SHEET = ResourceLocation.withDefaultNamespace("textures/atlas/chest.png");
    public static final Material CHEST_LOCATION = new Material(CHEST_SHEET, ResourceLocation.withDefaultNamespace("entity/chest/normal"));

    private Sheets() {
    }
}
