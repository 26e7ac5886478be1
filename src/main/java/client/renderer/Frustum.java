package client.renderer;

import client.util.Matrix;

import common.util.BoundingBox;

/**
 * The six clip planes of the current camera, taken from projection * view. The view matrix is
 * relative to the camera position, so boxes in world coordinates are moved by it before the test.
 */
public abstract class Frustum {
    private static final Matrix CLIP = new Matrix();
    private static final double[][] PLANES = new double[6][4];
    private static double posX;
    private static double posY;
    private static double posZ;

    private static void setPlane(int index, float a, float b, float c, float d) {
        double len = Math.sqrt(a * a + b * b + c * c);

        // A degenerate plane rejects nothing.
        if (len == 0.0D) {
            len = 1.0D;
        }

        PLANES[index][0] = a / len;
        PLANES[index][1] = b / len;
        PLANES[index][2] = c / len;
        PLANES[index][3] = d / len;
    }

    public static void setPosition(double x, double y, double z, Matrix modelView, Matrix projection) {
        posX = x;
        posY = y;
        posZ = z;
        Matrix m = Matrix.mul(projection, modelView, CLIP);
        // Row r of the clip matrix is (m0r, m1r, m2r, m3r); each plane is row 3 plus or minus
        // row 0 (left, right), row 1 (bottom, top) or row 2 (near, far).
        setPlane(0, m.m03 + m.m00, m.m13 + m.m10, m.m23 + m.m20, m.m33 + m.m30);
        setPlane(1, m.m03 - m.m00, m.m13 - m.m10, m.m23 - m.m20, m.m33 - m.m30);
        setPlane(2, m.m03 + m.m01, m.m13 + m.m11, m.m23 + m.m21, m.m33 + m.m31);
        setPlane(3, m.m03 - m.m01, m.m13 - m.m11, m.m23 - m.m21, m.m33 - m.m31);
        setPlane(4, m.m03 + m.m02, m.m13 + m.m12, m.m23 + m.m22, m.m33 + m.m32);
        setPlane(5, m.m03 - m.m02, m.m13 - m.m12, m.m23 - m.m22, m.m33 - m.m32);
    }

    /**
     * False only when the whole box lies behind one of the planes: for each plane the corner
     * farthest along its normal is tested.
     */
    public static boolean isInFrustum(BoundingBox bb) {
        double minX = bb.minX - posX;
        double minY = bb.minY - posY;
        double minZ = bb.minZ - posZ;
        double maxX = bb.maxX - posX;
        double maxY = bb.maxY - posY;
        double maxZ = bb.maxZ - posZ;

        for (double[] plane : PLANES) {
            double x = plane[0] >= 0.0D ? maxX : minX;
            double y = plane[1] >= 0.0D ? maxY : minY;
            double z = plane[2] >= 0.0D ? maxZ : minZ;

            if (plane[0] * x + plane[1] * y + plane[2] * z + plane[3] < 0.0D) {
                return false;
            }
        }

        return true;
    }
}
