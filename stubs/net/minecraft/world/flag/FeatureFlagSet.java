// Stand-in for the game's FeatureFlagSet: the feature flags content needs (the stand-in knows only the default set).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private final String name;

    FeatureFlagSet(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
