/*
 * Animates the crate chest lid on the client. A block event with id OPEN_EVENT starts a timed
 * sequence whose style number picks the open, hold and close lengths, the maximum angle and a
 * shape tweak. clientTick steps the sequence by one tick. Readers get a value interpolated between
 * the last two ticks, either as a fraction or as an angle.
 */
package cz.vallavio.createwchest.blockentity;

import cz.vallavio.createwchest.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class CrateChestBlockEntity extends BlockEntity {
    /**
     * Event id checked in triggerEvent; the event's type argument carries the animation style.
     */
    public static final int OPEN_EVENT = 1;

    /**
     * Ticks left in the current sequence. It counts down from totalTicks to 0, and 0 means idle
     * with the lid shut.
     */
    private int animationTicks;
    private int animationStyle;
    /**
     * Lid openness from 0 to 1 for the current tick; opennessOld keeps the previous tick's value
     * for interpolation.
     */
    private float openness;
    private float opennessOld;

    public CrateChestBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.CRATE_CHEST.get(), pos, blockState);
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, CrateChestBlockEntity blockEntity) {
        blockEntity.tickClientAnimation();
    }

    public void startOpeningAnimation(int style) {
        // Styles are clamped to 0..4, so 7 becomes 4 and -1 becomes 0. Openness is reset so a
        // restart always begins from closed.
        animationStyle = Math.max(0, Math.min(4, style));
        animationTicks = totalTicks();
        openness = 0.0F;
        opennessOld = 0.0F;
    }

    /**
     * Linear interpolation between ticks: with old 0.2, new 0.6 and partialTick 0.5 the result is
     * 0.4.
     */
    public float getOpenProgress(float partialTick) {
        return opennessOld + (openness - opennessOld) * partialTick;
    }

    public float getOpenAngle(float partialTick) {
        return maxOpenAngle() * getOpenProgress(partialTick);
    }

    /**
     * For the default style the phases are 10 opening, 28 hold and 14 closing ticks, 52 in total.
     * On the first tick elapsed is 1, giving easeOut(0.1) = 0.19. Elapsed 11 to 38 holds at 1. On
     * the last tick, elapsed 52 gives closingElapsed 14 and openness 0.
     */
    private void tickClientAnimation() {
        // Stored before the update so getOpenProgress can blend the previous value with the new
        // one.
        opennessOld = openness;
        if (animationTicks <= 0) {
            openness = 0.0F;
            return;
        }

        animationTicks--;
        int elapsed = totalTicks() - animationTicks;
        if (elapsed <= openingTicks()) {
            openness = styledOpenProgress(easeOut((float) elapsed / openingTicks()));
            return;
        }
        if (elapsed <= openingTicks() + holdTicks()) {
            openness = styledOpenProgress(1.0F);
            return;
        }

        int closingElapsed = elapsed - openingTicks() - holdTicks();
        // Closing is not styled and always falls from 1 to 0 with a quadratic ease-in.
        openness = 1.0F - easeIn(Math.min(1.0F, (float) closingElapsed / closingTicks()));
    }

    private int openingTicks() {
        return switch (animationStyle) {
            case 1 -> 8;
            case 2 -> 16;
            case 3 -> 5;
            case 4 -> 12;
            default -> 10;
        };
    }

    private int holdTicks() {
        return switch (animationStyle) {
            case 1 -> 34;
            case 2 -> 36;
            case 3 -> 18;
            case 4 -> 44;
            default -> 28;
        };
    }

    private int closingTicks() {
        return switch (animationStyle) {
            case 1 -> 16;
            case 2 -> 22;
            case 3 -> 10;
            case 4 -> 20;
            default -> 14;
        };
    }

    private int totalTicks() {
        return openingTicks() + holdTicks() + closingTicks();
    }

    private float maxOpenAngle() {
        return switch (animationStyle) {
            case 1 -> 84.0F;
            case 2 -> 68.0F;
            case 3 -> 92.0F;
            case 4 -> 102.0F;
            default -> 76.0F;
        };
    }

    /**
     * Styles 1 and 4 add a sine bump that peaks at progress 0.5, giving 0.57 and 0.54, clamped to
     * 1. Style 3 snaps to fully open above 0.9. Styles 0 and 2 pass progress through unchanged.
     */
    private float styledOpenProgress(float progress) {
        return switch (animationStyle) {
            case 1 -> clamp(progress + (float) Math.sin(progress * Math.PI) * 0.07F);
            case 3 -> progress > 0.90F ? 1.0F : progress;
            case 4 -> clamp(progress + (float) Math.sin(progress * Math.PI) * 0.04F);
            default -> progress;
        };
    }

    /**
     * Quadratic ease-out, for example 0.5 maps to 0.75. easeIn below maps 0.5 to 0.25.
     */
    private static float easeOut(float value) {
        float clamped = clamp(value);
        return 1.0F - (1.0F - clamped) * (1.0F - clamped);
    }

    private static float easeIn(float value) {
        float clamped = clamp(value);
        return clamped * clamped;
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    @Override
    public boolean triggerEvent(int id, int type) {
        // Other event ids are passed to the superclass.
        if (id == OPEN_EVENT) {
            startOpeningAnimation(type);
            return true;
        }
        return super.triggerEvent(id, type);
    }
}
