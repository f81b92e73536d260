/*
 * Works on integer x, y and z in place. dot, length and normalize use FixedMath's fixed-point
 * helpers, while subtract, scale and divide use plain integer arithmetic.
 */
package unnamed;

// 提供了一个 3D 向量类的定义，用于表示三维空间中的向量，并包含了一些常用的向量操作方法。
public final class Vector3 {
	public int x;
	public int y;
	public int z;

	public final void set(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void copy(Vector3 other) {
		this.x = other.x;
		this.y = other.y;
		this.z = other.z;
	}

	public static final int dot(Vector3 v1, Vector3 v2) {
		return FixedMath.fixedMul(v1.x, v2.x) + FixedMath.fixedMul(v1.y, v2.y)
			+ FixedMath.fixedMul(v1.z, v2.z);
	}

	public final int length() {
		return FixedMath.sqrt(dot(this, this));
	}

	public final int lengthSquared() {
		return dot(this, this);
	}

	public final void normalize() {
		int len;
		try {
			len = length();
		} catch (Exception e) {
			len = 4096;
		}

		this.x = FixedMath.fixedDiv(this.x, len);
		this.y = FixedMath.fixedDiv(this.y, len);
		this.z = FixedMath.fixedDiv(this.z, len);
	}

	public final void subtract(Vector3 other) {
		this.x -= other.x;
		this.y -= other.y;
		this.z -= other.z;
	}

	public final void scale(int k) {
		this.x *= k;
		this.y *= k;
		this.z *= k;
	}

	public final void transform(int[][] m) {
		// Vector and matrix entries each lose 6 bits before multiplying, so each product is scaled
		// down by 4096 and stays within int range. A vector (4096,0,0) with m[0][0] = 4096 gives x
		// = 64 * 64 = 4096.
		this.x >>= 6;
		this.y >>= 6;
		this.z >>= 6;

		int xx = (m[0][0] >> 6) * this.x + (m[0][1] >> 6) * this.y
			+ (m[0][2] >> 6) * this.z;
		int yy = (m[1][0] >> 6) * this.x + (m[1][1] >> 6) * this.y
			+ (m[1][2] >> 6) * this.z;
		int zz = (m[2][0] >> 6) * this.x + (m[2][1] >> 6) * this.y
			+ (m[2][2] >> 6) * this.z;

		this.x = xx;
		this.y = yy;
		this.z = zz;
	}

	public final void divide(int d) {
		this.x /= d;
		this.y /= d;
		this.z /= d;
	}

	public final void scaleFixed(int k) {
		this.x = FixedMath.scaledMul(this.x, k);
		this.y = FixedMath.scaledMul(this.y, k);
		this.z = FixedMath.scaledMul(this.z, k);
	}
}
