// Stand-in for the game's VertexConsumer: where a renderer's vertices go (the stand-in draws nothing).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
}
