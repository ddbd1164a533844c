// Stand-in for Minecraft's blaze3d (com.mojang.blaze3d): a built mesh, here named by what it shows.
package com.mojang.blaze3d.vertex;

public record MeshData(String name) {
}
