// Stand-in for the game's FeatureFlags: the default feature set, available without experiments.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet("vanilla");

    private FeatureFlags() {
    }
}
