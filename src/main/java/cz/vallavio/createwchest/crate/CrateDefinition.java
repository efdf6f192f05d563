/*
 * Holds one crate's settings as public mutable fields with defaults, so a partly filled definition
 * still works, and ties the crate to one block position. Ids go through normalizeId, so lookups
 * ignore case and surrounding spaces. Placement is set by bind and checked by isBound and matches,
 * which need a dimension string and all three coordinates.
 */
package cz.vallavio.createwchest.crate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public final class CrateDefinition {
    public String id = "";
    public String displayName = "";
    public String dimension = "";
    /**
     * Boxed so an unplaced crate can be told apart from one at coordinate zero; isBound needs all
     * three to be non-null.
     */
    public Integer x;
    public Integer y;
    public Integer z;
    public boolean consumeKey = true;
    public String keyMode = "both";
    public String keyItem = "";
    public String blockItem = "";
    public String lidAnimation = "";
    public boolean previewEnabled = true;
    public boolean hologramEnabled = true;
    public boolean visualEnabled = true;
    public String visualTheme = "";
    public String visualFrameBlock = "";
    public String visualAccentItem = "";
    public Boolean visualGlow;
    public Boolean visualSpawnFrame;
    public Boolean visualSpawnAccentItem;
    public List<String> hologramLines = new ArrayList<>();
    public String hologramStyle = "";
    public String idleParticle = "";
    public String idleParticleStyle = "";
    public Double idleParticleYOffset;
    public String openingParticle = "";
    public String finishParticle = "";
    public String winSound = "";
    public String openingAnimation = "";
    public boolean broadcastReward = false;
    public List<RewardDefinition> rewards = new ArrayList<>();

    public String normalizedId() {
        return normalizeId(this.id);
    }

    public boolean isBound() {
        return this.dimension != null && !this.dimension.isBlank()
            && this.x != null && this.y != null && this.z != null;
    }

    /**
     * isBound is checked first, so the unboxing of x, y and z in the comparisons never meets a
     * null. The dimension is compared as the level's dimension location string.
     */
    public boolean matches(ServerLevel level, BlockPos pos) {
        return this.isBound()
            && this.dimension.equals(level.dimension().location().toString())
            && this.x == pos.getX()
            && this.y == pos.getY()
            && this.z == pos.getZ();
    }

    public void bind(String dimension, BlockPos pos) {
        this.dimension = dimension;
        this.x = pos.getX();
        this.y = pos.getY();
        this.z = pos.getZ();
    }

    /**
     * Null becomes an empty string; otherwise spaces are trimmed and letters lowercased with
     * Locale.ROOT, so " Rare " becomes "rare" whatever the server locale.
     */
    public static String normalizeId(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }
}
