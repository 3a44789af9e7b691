/*
 * Runs ChainPreview.of on drafted chains against a stub BlockShapes that holds one stone block,
 * then checks the spans, cost and error it reports. One test routes a free start through one
 * corner onto the stone's west face. The other runs a straight free chain along the x axis through
 * the stone.
 */
package com.fendedor.flowline.curve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

/** The curve package as the program uses it: a drafted chain compiled by ChainPreview. */
class ChainPreviewTest {
    /** One stone block at (3, 0, 0); collision and outline alike. */
    private static final BlockShapes STONE = new BlockShapes() {
        // Only the cell (3, 0, 0) has a shape; every other cell returns an empty list.
        @Override public List<Aabb> collision(int x, int y, int z) {
            return x == 3 && y == 0 && z == 0 ? List.of(new Aabb(3, 0, 0, 4, 1, 1)) : List.of();
        }
        @Override public List<Aabb> outline(int x, int y, int z) {
            return collision(x, y, z);
        }
    };

    @Test
    void freePointThroughACornerToABlockFace() {
        // from a free point, a corner at (0.5, 0.5, 3.5), then onto the stone's west face
        ChainPreview.End start = new ChainPreview.End(new Vec3d(0.5, 0.5, 0.5), -1, EndCondition.FREE, null);
        // The end sits at x = 3, the stone's west face, at mid height and depth of the cell.
        ChainPreview.End face = new ChainPreview.End(new Vec3d(3, 0.5, 0.5), -1,
                new EndCondition(new Vec3d(1, 0, 0)), new FaceAttachment(3, 0, 0, 4));
        ChainPreview chain = ChainPreview.of(new CurveGraph(), STONE, start,
                List.of(new Vec3d(0.5, 0.5, 3.5)), face);

        assertEquals(Optional.empty(), chain.error());
        // One corner splits the chain into two spans, start to corner and corner to face; the
        // chain's cost must equal their sum.
        assertEquals(2, chain.spans().size());
        assertEquals(new Vec3d(0.5, 0.5, 0.5), chain.spans().get(0).points().get(0));
        List<Vec3d> last = chain.spans().get(1).points();
        assertEquals(new Vec3d(3, 0.5, 0.5), last.get(last.size() - 1));
        assertEquals(chain.spans().get(0).cost() + chain.spans().get(1).cost(), chain.cost());
        // Start to corner is a straight 3 along z. Corner to face is sqrt(2.5² + 3²) ≈ 3.9, so the
        // total is at least 6 even before any bending adds length.
        assertTrue(chain.cost() >= 6, "3 blocks to the corner and about 4 to the face, got " + chain.cost());
    }

    @Test
    void chainThroughABlockIsRefused() {
        ChainPreview.End start = new ChainPreview.End(new Vec3d(0.5, 0.5, 0.5), -1, EndCondition.FREE, null);
        ChainPreview.End end = new ChainPreview.End(new Vec3d(6.5, 0.5, 0.5), -1, EndCondition.FREE, null);
        // With no corners, the chain runs at y = z = 0.5 from x = 0.5 to 6.5 and passes through
        // the stone's cell, x 3 to 4.
        ChainPreview chain = ChainPreview.of(new CurveGraph(), STONE, start, List.of(), end);

        assertEquals(Optional.of(PlaceError.INTERSECT_BLOCK), chain.error());
    }
}
