/*
 * A mesh triangle named by three indices into shared static vertex arrays, clipped, projected and
 * filled on screen. projectVertices copies the triangle from cameraVertices into the instance's
 * four vertex slots and clips it at z = 4096, leaving 0, 3 or 4 vertices. sortVertices passes
 * those vertices through the camera and orders a four-vertex result. paint then fills triangle
 * (0,1,2) and, for four vertices, (0,2,3) with a scanline fill that merges equal rows into
 * rectangles. containsPoint instead tests a point against the worldVertices triangle in the x–z
 * plane.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Quad {
	public Vector3[] vertices;
	public int indexA;
	public int indexB;
	public int indexC;
	public int color;
	public int vertexCount;
	public static Vector3[] worldVertices;
	public static Vector3[] cameraVertices;
	public static Vector3 scratch = new Vector3();
	public int minX;
	public int minY;
	public int maxX;
	public int maxY;

	public Quad() {
		this.vertices = new Vector3[4];
		for (int i = 0; i < 4; i++)
			this.vertices[i] = new Vector3();
	}

	public final void sortVertices(Camera camera) {
		Vector3[] vertices = this.vertices;

		// Each vertex goes through camera.projectToScreen before any comparison, so the tests
		// below work on the projected x and y.
		for (int i = 0; i < this.vertexCount; i++) {
			Vector3 vertex = vertices[i];
			camera.projectToScreen(vertex);
		}

		if (this.vertexCount == 4) {
			// For a quad, vertex 0 becomes the one with the smaller x of vertices 0 and 3.
			// Vertices 1 and 2 may then be swapped, which decides which of them is the diagonal
			// end shared by paint's triangles (0,1,2) and (0,2,3).
			if (vertices[0].x > vertices[3].x) {
				Vector3 temp = vertices[0];
				vertices[0] = vertices[3];
				vertices[3] = temp;
			}

			boolean shouldSwap = false;

			// When vertex 0 shares x with vertex 1 or 2, the x of 1 and 2 decides, with y as the
			// tie-break. Otherwise the cross sign, combined with whether 0 lies left or right of
			// 1, decides, and a zero cross falls back to y.
			if ((vertices[0].x == vertices[1].x)
				|| (vertices[0].x == vertices[2].x)) {
				if (vertices[2].x != vertices[1].x) {
					shouldSwap = vertices[2].x < vertices[1].x;
				} else
					shouldSwap = vertices[2].y > vertices[1].y;
			} else {
				int result;
				if (((result = cross(vertices[2].x, vertices[2].y,
					vertices[0].x, vertices[0].y, vertices[1].x,
					vertices[1].y)) < 0)
					&& (vertices[0].x > vertices[1].x))
					shouldSwap = true;
				else if ((result > 0) && (vertices[0].x < vertices[1].x))
					shouldSwap = true;
				else if (result == 0) {
					shouldSwap = vertices[2].y > vertices[1].y;
				}
			}
			if (shouldSwap) {
				Vector3 temp = vertices[1];
				vertices[1] = vertices[2];
				vertices[2] = temp;
			}
		}
	}

	/**
	 * Copies triangle indexA/B/C from cameraVertices and clips it at z = 4096. One vertex in front gives
	 * a triangle; two in front give a quad whose extra point goes in vertex 3.
	 */
	public final void projectVertices(Camera camera) {
		Vector3[] source = cameraVertices;
		Vector3 vertex0;
		Vector3 vertex1;
		Vector3 vertex2;
		Vector3 vertex3;
		Vector3[] vertices = this.vertices;
		vertex0 = vertices[0];
		vertex1 = vertices[1];
		vertex2 = vertices[2];
		vertex3 = vertices[3];
		vertex0.copy(source[this.indexA]);
		vertex1.copy(source[this.indexB]);
		vertex2.copy(source[this.indexC]);
		int zA = vertex0.z;
		int zB = vertex1.z;
		int zC = vertex2.z;
		// vertices are clipped against the plane z = 4096
		int nearCount = 0;
		if (zA >= 4096)
			nearCount++;
		if (zB >= 4096)
			nearCount++;
		if (zC >= 4096) {
			nearCount++;
		}

		// Zero sets vertexCount to 0, which paint skips; three keeps the triangle unclipped.
		if ((nearCount == 3) || (nearCount == 0)) {
			this.vertexCount = nearCount;
			return;
		}

		Vector3 source1;
		Vector3 source2;
		Vector3 near;
		int swapIndex = 0;
		Vector3 target1;
		Vector3 target2;
		// With one vertex in front, both others are moved onto the plane in place, so the result
		// stays a triangle.
		if (nearCount == 1) {
			if (zA >= 4096) {
				near = vertex0;
				source1 = vertex1;
				source2 = vertex2;
			} else if (zB >= 4096) {
				near = vertex1;
				source1 = vertex0;
				source2 = vertex2;
			} else {
				near = vertex2;
				source1 = vertex1;
				source2 = vertex0;
			}
			target1 = source1;
			target2 = source2;
			this.vertexCount = 3;
		} else {
			// With two vertices in front, only the vertex behind is replaced. Its crossing toward
			// source1 overwrites it, and its crossing toward source2 goes into vertex 3.
			if (zA < 4096) {
				near = vertex0;
				source1 = vertex1;
				source2 = vertex2;
				target1 = vertex0;
			} else if (zB < 4096) {
				near = vertex1;
				source1 = vertex0;
				source2 = vertex2;
				target1 = vertex1;
				swapIndex = 1;
			} else {
				near = vertex2;
				source1 = vertex1;
				source2 = vertex0;
				target1 = vertex2;
				swapIndex = 2;
			}
			target2 = vertex3;
			this.vertexCount = 4;
		}

		// zDelta is never 0, because one end is at or past 4096 and the other below it. The
		// crossing lies (4096 - source.z) / zDelta of the way from source to near. Both factors
		// are shifted right by 6 so their product stays within int range. y is kept unchanged.
		int zDelta1 = near.z - source1.z;
		int fx1 = near.x - source1.x >> 6;
		int fz1 = 4096 - source1.z >> 6;
		int d = FixedMath.fixedDiv(fx1 * fz1, zDelta1);
		int nx1 = source1.x + d;
		int ny1 = source1.y;

		int zDelta2 = near.z - source2.z;
		int fx2 = near.x - source2.x >> 6;
		int fz2 = 4096 - source2.z >> 6;
		d = FixedMath.fixedDiv(fx2 * fz2, zDelta2);
		int nx2 = source2.x + d;
		int ny2 = source2.y;

		target1.x = nx1;
		target1.y = ny1;
		target1.z = 4096;

		target2.x = nx2;
		target2.y = ny2;
		target2.z = 4096;

		// After the swap, vertices 0 and 3 hold the two crossings and 1 and 2 hold the kept
		// vertices, so 0-1-2-3 traces the clipped outline. With vertex 2 behind, the order
		// becomes: crossing toward 1, vertex 1, vertex 0, crossing toward 0.
		if (swapIndex != 0) {
			Vector3 temp = scratch;
			temp.copy(vertices[swapIndex]);
			vertices[swapIndex].copy(vertices[0]);
			vertices[0].copy(temp);
		}
	}

	public final boolean inView(Camera camera, int count) {
		// The bounds are reset on each call. For a quad, vertex 1 is skipped so the box covers
		// triangle (0,2,3). The box stays in the fields, and fillTriangle's flat case draws from
		// minX to maxX.
		this.maxX = this.maxY = Integer.MIN_VALUE;
		this.minX = this.minY = Integer.MAX_VALUE;

		for (int i = 0; i < count; i++) {
			if ((count == 4) && (i == 1))
				continue;
			Vector3 v;
			if ((v = this.vertices[i]).x < this.minX)
				this.minX = v.x;
			if (v.x > this.maxX)
				this.maxX = v.x;
			if (v.y < this.minY)
				this.minY = v.y;
			if (v.y > this.maxY) {
				this.maxY = v.y;
			}

		}

		return (this.maxX > 0) && (this.minX < camera.width)
			&& (this.maxY > 0) && (this.minY < camera.height);
	}

	/**
	 * True only when (px, py) lies strictly inside the x–z triangle of worldVertices at indexA/B/C: all
	 * three edge products share a sign. Any zero product means the point is on an edge and gives
	 * false.
	 */
	public final boolean containsPoint(int px, int py) {
		Vector3 vertex = worldVertices[this.indexA];
		int ax = vertex.x;
		int ay = vertex.z;
		vertex = worldVertices[this.indexB];
		int bx = vertex.x;
		int by = vertex.z;

		int d1;
		// Differences are shifted right by 6 before multiplying to keep the products within int
		// range.
		if ((d1 = ((py - ay >> 6) * (bx - ax >> 6) - (px - ax >> 6)
			* (by - ay >> 6))) == 0) {
			return false;
		}

		vertex = worldVertices[this.indexC];
		int cx = vertex.x;
		int cy = vertex.z;

		int d2;
		if ((d2 = ((py - by >> 6) * (cx - bx >> 6) - (px - bx >> 6)
			* (cy - by >> 6))) == 0) {
			return false;
		}

		if (((d1 < 0) && (d2 < 0)) || ((d1 > 0) && (d2 > 0))) {
			int d3;
			if ((d3 = ((py - cy >> 6) * (ax - cx >> 6) - (px - cx >> 6)
				* (ay - cy >> 6))) == 0) {
				return false;
			}

			return ((d2 < 0) && (d3 < 0)) || ((d2 > 0) && (d3 > 0));
		}

		return false;
	}

	public static final int cross(int ax, int ay, int bx, int by, int cx, int cy) {
		// Putting the point with smaller x first makes the result independent of the order of b
		// and c. For a=(0,0), b=(1,0), c=(2,1) the result is 0*1 - 1*1 = -1.
		if (bx > cx) {
			int tx = bx;
			bx = cx;
			cx = tx;
			int ty = by;
			by = cy;
			cy = ty;
		}

		return (by - ay) * (cx - bx) - (bx - ax) * (cy - by);
	}

	public final void paint(Graphics g, Camera camera) {
		// Fewer than three vertices, as after full clipping, draws nothing. Each triangle is drawn
		// only when its bounding box reaches the screen.
		if (this.vertexCount < 3)
			return;
		Vector3[] vertices = this.vertices;

		if (inView(camera, 3))
			fillTriangle(g, camera.width, camera.height, vertices[0],
				vertices[1], vertices[2]);
		if ((this.vertexCount == 4) && (inView(camera, 4)))
			fillTriangle(g, camera.width, camera.height, vertices[0],
				vertices[2], vertices[3]);
	}

	private void fillTriangle(Graphics g, int width, int height,
		Vector3 a, Vector3 b, Vector3 c) {
		int x1;
		int x2;
		int x3;
		int y1;
		int y2;
		int y3;
		int spanLeft;
		int right;
		int spanRight;
		int spanRows;
		int spanTop;
		int dy13;
		int dy23;
		int dy12;
		int dx13;
		int dx23;
		int dx12;
		int y;
		int left;
		Vector3 p1;
		Vector3 p2;
		// The three points are sorted so that p1.y <= p2.y <= p3.y.
		if ((a.y < b.y)) {
			p1 = a;
			p2 = b;
		} else {
			p1 = b;
			p2 = a;
		}
		Vector3 p3;
		if ((c.y < p1.y)) {
			p3 = p2;
			p2 = p1;
			p1 = c;
		} else if ((c.y < p2.y)) {
			p3 = p2;
			p2 = c;
		} else {
			p3 = c;
		}

		if ((p1.y != p3.y)) {
			// consecutive rows with the same span are drawn as one rectangle
			spanRows = 0;
			spanLeft = 0;
			spanRight = 0;
			spanTop = 0;
			x1 = p1.x;
			y1 = p1.y;
			x2 = p2.x;
			y2 = p2.y;
			x3 = p3.x;
			y3 = p3.y;
			dy13 = y3 - y1;
			dy23 = y3 - y2;
			dy12 = y2 - y1;
			dx13 = x3 - x1;
			dx23 = x3 - x2;
			dx12 = x2 - x1;

			// The left edge follows p1–p3. The right edge follows p1–p2 until y2, then p2–p3. When
			// y2 equals y3 the right edge is x2, which avoids dividing by zero.
			for (y = y1; (y <= y3) && (y < height); y++) {
				if (y < 0) {
					// Rows above the screen are skipped at once: y becomes -1 and the loop
					// increment brings it to 0.
					y = -1;
				} else {
					left = x1 + (y - y1) * dx13 / dy13;
					right = y < y2 ? x1 + (y - y1) * dx12
						/ dy12 : y3 == y2 ? x2
						: x2 + (y - y2) * dx23 / dy23;

					if (left > right) {
						int temp = left;
						left = right;
						right = temp;
					}

					if ((right <= 0) || (left >= width))
						continue;
					if (left < 0)
						left = 0;
					if (right >= width)
						right = width - 1;

					// A row with the same clipped span as the last extends the current run. Rows 5
					// to 7 spanning x 2 to 9 give one fillRect(2, 5, 8, 3). The first flush has
					// height 0 and draws nothing.
					if ((left == spanLeft) && (right == spanRight)) {
						spanRows++;
					} else {
						g.fillRect(spanLeft, spanTop, spanRight - spanLeft + 1, spanRows);
						spanLeft = left;
						spanRight = right;
						spanTop = y;
						spanRows = 1;
					}
				}
			}

			g.fillRect(spanLeft, spanTop, spanRight - spanLeft + 1, spanRows);
		} else {
			// A flat triangle is a single row, drawn from the minX to maxX left by the preceding
			// inView call.
			g.drawLine(this.minX, p1.y, this.maxX, p1.y);
		}
	}
}
