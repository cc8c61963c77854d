// Stand-in for Minecraft's BlockPos: an immutable block position.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public record BlockPos(int x, int y, int z) {
    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getZ() {
        return this.z;
    }

    public BlockPos offset(int dx, int dy, int dz) {
        return new BlockPos(this.x + dx, this.y + dy, this.z + dz);
    }

    /**
     * Ignores vertical steps; Minecraft's UP and DOWN change y.
     */
    public BlockPos relative(Direction direction) {
        return offset(direction.getStepX(), 0, direction.getStepZ());
    }

    public BlockPos above() {
        return above(1);
    }

    public BlockPos above(int distance) {
        return offset(0, distance, 0);
    }

    public BlockPos below() {
        return offset(0, -1, 0);
    }

    public Vec3 getCenter() {
        return new Vec3(this.x + 0.5D, this.y + 0.5D, this.z + 0.5D);
    }

    public double distSqr(BlockPos other) {
        return getCenter().distanceToSqr(other.getCenter());
    }
}
