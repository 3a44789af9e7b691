/*
 * Stand-in of the game API: something in a level with a position, a box and a motion. It moves by
 * collide: the movement is clipped, axis by axis, against the collision shapes of the blocks near
 * its swept box; a move that is stopped going down puts it on the ground.
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    /** How near boxes count as touching, not overlapping. */
    private static final double EPSILON = 1.0E-7;

    private final Level level;
    private final float width;
    private final float height;
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround, shiftKeyDown;
    /** Pitch (down is positive) and yaw (0 looks south, 90 west), in degrees. */
    private float xRot, yRot;
    private boolean removed;
    protected UUID uuid = UUID.randomUUID();

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    /** The unit vector the entity looks along. */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public boolean isSpectator() {
        return false;
    }

    public void setDeltaMovement(Vec3 motion) {
        deltaMovement = motion;
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    /** One tick in the level; an entity of its own does nothing. */
    public void tick() {
    }

    /** One tick of falling: gravity, the move, air drag. */
    protected void tickFalling() {
        deltaMovement = deltaMovement.add(0, -0.04, 0);
        move(MoverType.SELF, deltaMovement);
        deltaMovement = new Vec3(deltaMovement.x * 0.98, deltaMovement.y * 0.98, deltaMovement.z * 0.98);
    }

    /**
     * Moves as far as the shapes allow; the motion stops on each axis that hit something. A move
     * with a vertical part sets the ground: on it when stopped going down.
     */
    public void move(MoverType type, Vec3 movement) {
        movement = maybeBackOffFromEdge(movement, type);
        Vec3 moved = collide(movement);
        setPos(x + moved.x, y + moved.y, z + moved.z);
        if (movement.y != 0) onGround = movement.y < 0 && moved.y != movement.y;
        deltaMovement = new Vec3(moved.x != movement.x ? 0 : deltaMovement.x,
                moved.y != movement.y ? 0 : deltaMovement.y, moved.z != movement.z ? 0 : deltaMovement.z);
    }

    /** The movement a move may make before collisions; a player sneaking may shorten it. */
    protected Vec3 maybeBackOffFromEdge(Vec3 movement, MoverType type) {
        return movement;
    }

    /** The movement clipped against the collision shapes near the swept box: y first, then x, then z. */
    protected Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        List<VoxelShape> shapes = blockShapes(box.expandTowards(movement));
        double dy = clip(shapes, box, 1, movement.y);
        box = box.move(0, dy, 0);
        double dx = clip(shapes, box, 0, movement.x);
        box = box.move(dx, 0, 0);
        return new Vec3(dx, dy, clip(shapes, box, 2, movement.z));
    }

    /** The collision shapes, in world coordinates, of the blocks whose cells the area touches. */
    private List<VoxelShape> blockShapes(AABB area) {
        List<VoxelShape> shapes = new ArrayList<>();
        BlockPos from = BlockPos.containing(area.minX, area.minY, area.minZ);
        for (BlockPos pos : BlockPos.betweenClosed(from, BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (!shape.isEmpty()) shapes.add(shape.move(pos.getX(), pos.getY(), pos.getZ()));
        }
        return shapes;
    }

    /** d along the axis (0 x, 1 y, 2 z), cut short where the box would enter a box beside it on the other axes. */
    private static double clip(List<VoxelShape> shapes, AABB box, int axis, double d) {
        double[] b = {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ};
        for (VoxelShape shape : shapes) {
            for (AABB s : shape.toAabbs()) {
                double[] o = {s.minX, s.minY, s.minZ, s.maxX, s.maxY, s.maxZ};
                boolean beside = true;
                for (int a = 0; a < 3; a++) {
                    if (a != axis && (b[a + 3] <= o[a] + EPSILON || b[a] >= o[a + 3] - EPSILON)) beside = false;
                }
                if (!beside) continue;
                if (d > 0 && b[axis + 3] <= o[axis] + EPSILON) d = Math.min(d, o[axis] - b[axis + 3]);
                else if (d < 0 && b[axis] >= o[axis + 3] - EPSILON) d = Math.max(d, o[axis + 3] - b[axis]);
            }
        }
        return d;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = px - x, dy = py - y, dz = pz - z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** Eyes sit at 85% of the height. */
    public Vec3 getEyePosition() {
        return new Vec3(x, y + height * 0.85, z);
    }

    /** The stand-in moves entities between ticks in one step, so this is the eye position. */
    public Vec3 getEyePosition(float partialTick) {
        return getEyePosition();
    }

    /** The box around the feet position: width wide, height tall. */
    public AABB getBoundingBox() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /** Takes the entity out of its level. */
    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
