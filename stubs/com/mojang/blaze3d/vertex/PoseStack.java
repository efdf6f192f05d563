// Stand-in for the game's PoseStack: the transform stack a renderer draws with (the stand-in draws nothing).
package com.mojang.blaze3d.vertex;

public class PoseStack {
}
