/*
 * Holds a 4x4 transform as sixteen public float fields that callers may also read or set directly.
 * The instance methods change the matrix in place, while copy and mul give a separate matrix to
 * work on. project and unProject use the private helpers transform and invert to carry a point
 * through modelView and then projection, then map it between clip space and the viewport. store
 * hands the values to a FloatBuffer in the same column order used everywhere in the class.
 */
package client.util;

import common.util.Vec3f;

import java.nio.FloatBuffer;

/**
 * 4x4 float matrix in OpenGL order: mCR is column C, row R, and store writes the columns one after
 * the other. translate, rotateDeg and scale multiply from the right, like the old fixed pipeline;
 * ortho, perspective and lookAt replace the contents. All of them return this for chaining.
 */
public class Matrix {
	/**
	 * For an affine matrix the fourth column, m30 to m32, holds the translation, which translate
	 * adds to and scale and rotateDeg leave alone.
	 */
	public float m00, m01, m02, m03;
	public float m10, m11, m12, m13;
	public float m20, m21, m22, m23;
	public float m30, m31, m32, m33;

	/**
	 * Starting as identity lets a new matrix be chained with translate, scale or rotateDeg right
	 * away.
	 */
	public Matrix() {
		this.identity();
	}

	public Matrix identity() {
		this.m00 = 1.0F; this.m01 = 0.0F; this.m02 = 0.0F; this.m03 = 0.0F;
		this.m10 = 0.0F; this.m11 = 1.0F; this.m12 = 0.0F; this.m13 = 0.0F;
		this.m20 = 0.0F; this.m21 = 0.0F; this.m22 = 1.0F; this.m23 = 0.0F;
		this.m30 = 0.0F; this.m31 = 0.0F; this.m32 = 0.0F; this.m33 = 1.0F;
		return this;
	}

	/**
	 * The fields are primitive floats, so later changes to either matrix do not reach the other.
	 */
	public Matrix copy() {
		Matrix mat = new Matrix();
		mat.load(this);
		return mat;
	}

	private Matrix load(Matrix src) {
		this.m00 = src.m00; this.m01 = src.m01; this.m02 = src.m02; this.m03 = src.m03;
		this.m10 = src.m10; this.m11 = src.m11; this.m12 = src.m12; this.m13 = src.m13;
		this.m20 = src.m20; this.m21 = src.m21; this.m22 = src.m22; this.m23 = src.m23;
		this.m30 = src.m30; this.m31 = src.m31; this.m32 = src.m32; this.m33 = src.m33;
		return this;
	}

	/**
	 * Writes the 16 values at indices 0 to 15 without moving the buffer position, so a shared
	 * buffer can be handed to GL right away.
	 */
	public void store(FloatBuffer buf) {
		// The absolute put writes index column * 4 + row, so m01 (column 0, row 1) lands at 1; the
		// buffer's limit must be at least 16, or put throws IndexOutOfBoundsException.
		buf.put(0, this.m00).put(1, this.m01).put(2, this.m02).put(3, this.m03);
		buf.put(4, this.m10).put(5, this.m11).put(6, this.m12).put(7, this.m13);
		buf.put(8, this.m20).put(9, this.m21).put(10, this.m22).put(11, this.m23);
		buf.put(12, this.m30).put(13, this.m31).put(14, this.m32).put(15, this.m33);
	}

	public Matrix translate(Vec3f vec) {
		// Adds this * (x, y, z, 0) to the fourth column, which is this times a translation. From
		// identity, (1, 2, 3) gives m30 = 1, m31 = 2, m32 = 3; after scale by 2, translating by
		// (1, 0, 0) adds 2 to m30, since the offset is in the scaled space.
		this.m30 += this.m00 * vec.x + this.m10 * vec.y + this.m20 * vec.z;
		this.m31 += this.m01 * vec.x + this.m11 * vec.y + this.m21 * vec.z;
		this.m32 += this.m02 * vec.x + this.m12 * vec.y + this.m22 * vec.z;
		this.m33 += this.m03 * vec.x + this.m13 * vec.y + this.m23 * vec.z;
		return this;
	}

	public Matrix scale(Vec3f vec) {
		// Multiplying the first three columns is this times a scale matrix; the fourth column is
		// untouched, so an earlier translation stays where it was.
		this.m00 *= vec.x; this.m01 *= vec.x; this.m02 *= vec.x; this.m03 *= vec.x;
		this.m10 *= vec.y; this.m11 *= vec.y; this.m12 *= vec.y; this.m13 *= vec.y;
		this.m20 *= vec.z; this.m21 *= vec.z; this.m22 *= vec.z; this.m23 *= vec.z;
		return this;
	}

	/**
	 * Rotates by angle degrees around axis, which must already have length 1.
	 */
	public Matrix rotateDeg(float angle, Vec3f axis) {
		float rad = angle * (float)Math.PI / 180.0F;
		float c = (float)Math.cos(rad);
		float s = (float)Math.sin(rad);
		float ic = 1.0F - c;
		float x = axis.x, y = axis.y, z = axis.z;
		// fCR is the rotation matrix in the same column and row layout. For axis (0, 0, 1) and 90
		// degrees, c = 0 and s = 1, so f01 = 1 and f10 = -1: x turns into y.
		float f00 = x * x * ic + c, f01 = x * y * ic + z * s, f02 = x * z * ic - y * s;
		float f10 = x * y * ic - z * s, f11 = y * y * ic + c, f12 = y * z * ic + x * s;
		float f20 = x * z * ic + y * s, f21 = y * z * ic - x * s, f22 = z * z * ic + c;
		// Columns 0 and 1 go to temporaries because the new column 2 below still reads their old
		// values; column 2 can be written at once, as nothing later reads its old value.
		float t00 = this.m00 * f00 + this.m10 * f01 + this.m20 * f02;
		float t01 = this.m01 * f00 + this.m11 * f01 + this.m21 * f02;
		float t02 = this.m02 * f00 + this.m12 * f01 + this.m22 * f02;
		float t03 = this.m03 * f00 + this.m13 * f01 + this.m23 * f02;
		float t10 = this.m00 * f10 + this.m10 * f11 + this.m20 * f12;
		float t11 = this.m01 * f10 + this.m11 * f11 + this.m21 * f12;
		float t12 = this.m02 * f10 + this.m12 * f11 + this.m22 * f12;
		float t13 = this.m03 * f10 + this.m13 * f11 + this.m23 * f12;
		this.m20 = this.m00 * f20 + this.m10 * f21 + this.m20 * f22;
		this.m21 = this.m01 * f20 + this.m11 * f21 + this.m21 * f22;
		this.m22 = this.m02 * f20 + this.m12 * f21 + this.m22 * f22;
		this.m23 = this.m03 * f20 + this.m13 * f21 + this.m23 * f22;
		this.m00 = t00; this.m01 = t01; this.m02 = t02; this.m03 = t03;
		this.m10 = t10; this.m11 = t11; this.m12 = t12; this.m13 = t13;
		return this;
	}

	/**
	 * Parallel projection; with bottom > top the y axis points down.
	 */
	public Matrix ortho(float left, float right, float bottom, float top, float near, float far) {
		// identity first resets every entry that the projection does not set, including m33 = 1.
		this.identity();
		this.m00 = 2.0F / (right - left);
		// With bottom = h and top = 0, m11 = -2 / h and m31 = 1, so y = 0 maps to 1 and y = h to
		// -1.
		this.m11 = 2.0F / (top - bottom);
		// The view looks down -z: z = -near maps to -1 and z = -far to 1. Equal bounds divide by
		// zero and give infinite entries, not an exception.
		this.m22 = -2.0F / (far - near);
		this.m30 = -(right + left) / (right - left);
		this.m31 = -(top + bottom) / (top - bottom);
		this.m32 = -(far + near) / (far - near);
		return this;
	}

	/**
	 * Perspective projection with a vertical field of view in degrees.
	 */
	public Matrix perspective(float fov, float aspect, float near, float far) {
		// fov * PI / 360 is half the angle in radians, and f is its cotangent; a fov of 90 gives f
		// = 1.
		float f = 1.0F / (float)Math.tan(fov * Math.PI / 360.0);
		this.identity();
		this.m00 = f / aspect;
		this.m11 = f;
		// m22 and m32 send eye z = -near to -1 and -far to 1 once divided by w.
		this.m22 = (far + near) / (near - far);
		// m23 = -1 with m33 = 0 makes w the negated eye z, so the later divide shrinks points with
		// their distance in front of the eye.
		this.m23 = -1.0F;
		this.m32 = 2.0F * far * near / (near - far);
		this.m33 = 0.0F;
		return this;
	}

	/**
	 * View from the eye towards the centre, with up giving the upward direction.
	 */
	public Matrix lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
		Vec3f f = new Vec3f(centerX - eyeX, centerY - eyeY, centerZ - eyeZ).normalize();
		// The side vector is forward cross up; u is side cross forward, and since both are unit
		// length and perpendicular it needs no normalize.
		Vec3f s = new Vec3f(f.y * upZ - f.z * upY, f.z * upX - f.x * upZ, f.x * upY - f.y * upX).normalize();
		Vec3f u = new Vec3f(s.y * f.z - s.z * f.y, s.z * f.x - s.x * f.z, s.x * f.y - s.y * f.x);
		this.identity();
		// The rows, not the columns, take s, u and -f, giving the transpose of the camera's
		// rotation, which is its inverse.
		this.m00 = s.x; this.m10 = s.y; this.m20 = s.z;
		this.m01 = u.x; this.m11 = u.y; this.m21 = u.z;
		this.m02 = -f.x; this.m12 = -f.y; this.m22 = -f.z;
		// The translation is minus the rotation times the eye; the third row is -f, so its entry
		// becomes f dotted with the eye.
		this.m30 = -(s.x * eyeX + s.y * eyeY + s.z * eyeZ);
		this.m31 = -(u.x * eyeX + u.y * eyeY + u.z * eyeZ);
		this.m32 = f.x * eyeX + f.y * eyeY + f.z * eyeZ;
		return this;
	}

	/**
	 * dest = left * right; dest may be one of the operands.
	 */
	public static Matrix mul(Matrix left, Matrix right, Matrix dest) {
		// tCR sums left(k, R) * right(C, k) over k; everything goes to temporaries first, so dest
		// may be left or right. The result applies right to a point first, then left.
		float t00 = left.m00 * right.m00 + left.m10 * right.m01 + left.m20 * right.m02 + left.m30 * right.m03;
		float t01 = left.m01 * right.m00 + left.m11 * right.m01 + left.m21 * right.m02 + left.m31 * right.m03;
		float t02 = left.m02 * right.m00 + left.m12 * right.m01 + left.m22 * right.m02 + left.m32 * right.m03;
		float t03 = left.m03 * right.m00 + left.m13 * right.m01 + left.m23 * right.m02 + left.m33 * right.m03;
		float t10 = left.m00 * right.m10 + left.m10 * right.m11 + left.m20 * right.m12 + left.m30 * right.m13;
		float t11 = left.m01 * right.m10 + left.m11 * right.m11 + left.m21 * right.m12 + left.m31 * right.m13;
		float t12 = left.m02 * right.m10 + left.m12 * right.m11 + left.m22 * right.m12 + left.m32 * right.m13;
		float t13 = left.m03 * right.m10 + left.m13 * right.m11 + left.m23 * right.m12 + left.m33 * right.m13;
		float t20 = left.m00 * right.m20 + left.m10 * right.m21 + left.m20 * right.m22 + left.m30 * right.m23;
		float t21 = left.m01 * right.m20 + left.m11 * right.m21 + left.m21 * right.m22 + left.m31 * right.m23;
		float t22 = left.m02 * right.m20 + left.m12 * right.m21 + left.m22 * right.m22 + left.m32 * right.m23;
		float t23 = left.m03 * right.m20 + left.m13 * right.m21 + left.m23 * right.m22 + left.m33 * right.m23;
		float t30 = left.m00 * right.m30 + left.m10 * right.m31 + left.m20 * right.m32 + left.m30 * right.m33;
		float t31 = left.m01 * right.m30 + left.m11 * right.m31 + left.m21 * right.m32 + left.m31 * right.m33;
		float t32 = left.m02 * right.m30 + left.m12 * right.m31 + left.m22 * right.m32 + left.m32 * right.m33;
		float t33 = left.m03 * right.m30 + left.m13 * right.m31 + left.m23 * right.m32 + left.m33 * right.m33;
		dest.m00 = t00; dest.m01 = t01; dest.m02 = t02; dest.m03 = t03;
		dest.m10 = t10; dest.m11 = t11; dest.m12 = t12; dest.m13 = t13;
		dest.m20 = t20; dest.m21 = t21; dest.m22 = t22; dest.m23 = t23;
		dest.m30 = t30; dest.m31 = t31; dest.m32 = t32; dest.m33 = t33;
		return dest;
	}

	/**
	 * Object coordinates to window coordinates, with y counted from the bottom of the viewport
	 * and z from 0 (near) to 1 (far). A point on the eye plane gives the zero vector.
	 */
	public static Vec3f project(float x, float y, float z, Matrix modelView, Matrix projection, int viewX, int viewY, int viewWidth, int viewHeight) {
		// The point goes through modelView first, then projection, as on the GL pipeline.
		float[] vec = projection.transform(modelView.transform(new float[] {x, y, z, 1.0F}));
		// w is 0 here only when the perspective row sees an eye z of 0, where the divide is
		// impossible.
		if(vec[3] == 0.0F)
			return new Vec3f();
		// Normalized coordinates from -1 to 1 are stretched over the viewport: with viewX 0 and
		// width 800, x = 0 gives 400.
		return new Vec3f(viewX + viewWidth * (vec[0] / vec[3] + 1.0F) * 0.5F, viewY + viewHeight * (vec[1] / vec[3] + 1.0F) * 0.5F,
			(vec[2] / vec[3] + 1.0F) * 0.5F);
	}

	/**
	 * Window coordinates back to object coordinates, the inverse of project. A singular matrix
	 * gives the zero vector.
	 */
	public static Vec3f unProject(float winX, float winY, float winZ, Matrix modelView, Matrix projection, int viewX, int viewY, int viewWidth, int viewHeight) {
		// Inverting projection * modelView in one step undoes both transforms at once.
		float[] inv = mul(projection, modelView, new Matrix()).invert();
		if(inv == null)
			return new Vec3f();
		// Undoes the viewport mapping: winX 400 with viewX 0 and width 800 gives 0, and winZ 0
		// gives -1, the near plane.
		float[] in = new float[] {(winX - viewX) / viewWidth * 2.0F - 1.0F, (winY - viewY) / viewHeight * 2.0F - 1.0F, winZ * 2.0F - 1.0F, 1.0F};
		float[] out = new float[4];
		for(int r = 0; r < 4; r++) {
			// inv is indexed column * 4 + row, so row r gathers inv[r], inv[4 + r] and so on.
			out[r] = inv[r] * in[0] + inv[4 + r] * in[1] + inv[8 + r] * in[2] + inv[12 + r] * in[3];
		}
		// Dividing by w turns the homogeneous result back into a 3D point.
		if(out[3] == 0.0F)
			return new Vec3f();
		return new Vec3f(out[0] / out[3], out[1] / out[3], out[2] / out[3]);
	}

	/**
	 * Treats vec as the column vector (x, y, z, w) and returns a new array, leaving vec unchanged.
	 */
	private float[] transform(float[] vec) {
		return new float[] {
			this.m00 * vec[0] + this.m10 * vec[1] + this.m20 * vec[2] + this.m30 * vec[3],
			this.m01 * vec[0] + this.m11 * vec[1] + this.m21 * vec[2] + this.m31 * vec[3],
			this.m02 * vec[0] + this.m12 * vec[1] + this.m22 * vec[2] + this.m32 * vec[3],
			this.m03 * vec[0] + this.m13 * vec[1] + this.m23 * vec[2] + this.m33 * vec[3]
		};
	}

	/**
	 * The inverse in column order (index column * 4 + row), or null if there is none.
	 */
	private float[] invert() {
		// m is laid out like store writes it, so m[0] to m[3] are the first column.
		float[] m = new float[] {
			this.m00, this.m01, this.m02, this.m03, this.m10, this.m11, this.m12, this.m13,
			this.m20, this.m21, this.m22, this.m23, this.m30, this.m31, this.m32, this.m33
		};
		float[] inv = new float[16];
		// Each entry is a signed 3x3 minor, together forming the adjugate in column order.
		inv[0] = m[5] * m[10] * m[15] - m[5] * m[11] * m[14] - m[9] * m[6] * m[15] + m[9] * m[7] * m[14] + m[13] * m[6] * m[11] - m[13] * m[7] * m[10];
		inv[4] = -m[4] * m[10] * m[15] + m[4] * m[11] * m[14] + m[8] * m[6] * m[15] - m[8] * m[7] * m[14] - m[12] * m[6] * m[11] + m[12] * m[7] * m[10];
		inv[8] = m[4] * m[9] * m[15] - m[4] * m[11] * m[13] - m[8] * m[5] * m[15] + m[8] * m[7] * m[13] + m[12] * m[5] * m[11] - m[12] * m[7] * m[9];
		inv[12] = -m[4] * m[9] * m[14] + m[4] * m[10] * m[13] + m[8] * m[5] * m[14] - m[8] * m[6] * m[13] - m[12] * m[5] * m[10] + m[12] * m[6] * m[9];
		inv[1] = -m[1] * m[10] * m[15] + m[1] * m[11] * m[14] + m[9] * m[2] * m[15] - m[9] * m[3] * m[14] - m[13] * m[2] * m[11] + m[13] * m[3] * m[10];
		inv[5] = m[0] * m[10] * m[15] - m[0] * m[11] * m[14] - m[8] * m[2] * m[15] + m[8] * m[3] * m[14] + m[12] * m[2] * m[11] - m[12] * m[3] * m[10];
		inv[9] = -m[0] * m[9] * m[15] + m[0] * m[11] * m[13] + m[8] * m[1] * m[15] - m[8] * m[3] * m[13] - m[12] * m[1] * m[11] + m[12] * m[3] * m[9];
		inv[13] = m[0] * m[9] * m[14] - m[0] * m[10] * m[13] - m[8] * m[1] * m[14] + m[8] * m[2] * m[13] + m[12] * m[1] * m[10] - m[12] * m[2] * m[9];
		inv[2] = m[1] * m[6] * m[15] - m[1] * m[7] * m[14] - m[5] * m[2] * m[15] + m[5] * m[3] * m[14] + m[13] * m[2] * m[7] - m[13] * m[3] * m[6];
		inv[6] = -m[0] * m[6] * m[15] + m[0] * m[7] * m[14] + m[4] * m[2] * m[15] - m[4] * m[3] * m[14] - m[12] * m[2] * m[7] + m[12] * m[3] * m[6];
		inv[10] = m[0] * m[5] * m[15] - m[0] * m[7] * m[13] - m[4] * m[1] * m[15] + m[4] * m[3] * m[13] + m[12] * m[1] * m[7] - m[12] * m[3] * m[5];
		inv[14] = -m[0] * m[5] * m[14] + m[0] * m[6] * m[13] + m[4] * m[1] * m[14] - m[4] * m[2] * m[13] - m[12] * m[1] * m[6] + m[12] * m[2] * m[5];
		inv[3] = -m[1] * m[6] * m[11] + m[1] * m[7] * m[10] + m[5] * m[2] * m[11] - m[5] * m[3] * m[10] - m[9] * m[2] * m[7] + m[9] * m[3] * m[6];
		inv[7] = m[0] * m[6] * m[11] - m[0] * m[7] * m[10] - m[4] * m[2] * m[11] + m[4] * m[3] * m[10] + m[8] * m[2] * m[7] - m[8] * m[3] * m[6];
		inv[11] = -m[0] * m[5] * m[11] + m[0] * m[7] * m[9] + m[4] * m[1] * m[11] - m[4] * m[3] * m[9] - m[8] * m[1] * m[7] + m[8] * m[3] * m[5];
		inv[15] = m[0] * m[5] * m[10] - m[0] * m[6] * m[9] - m[4] * m[1] * m[10] + m[4] * m[2] * m[9] + m[8] * m[1] * m[6] - m[8] * m[2] * m[5];
		// The determinant expands along the first column with the cofactors already in inv[0],
		// inv[4], inv[8] and inv[12].
		float det = m[0] * inv[0] + m[1] * inv[4] + m[2] * inv[8] + m[3] * inv[12];
		// Only an exact zero is treated as singular.
		if(det == 0.0F)
			return null;
		for(int z = 0; z < 16; z++) {
			inv[z] /= det;
		}
		return inv;
	}
}
