package unnamed;

public final class Camera
{

	/**
	 * @param screenWidth	the screen width in pixels
	 * @param screenHeight  the screen height in pixels
	 * @param focalLength   the distance from the screen at which the camera is located,
	 *                      added to the z coordinate of every transformed vertex
	 * @param initialZoom	minimum z coordinate for displayed elements
	 * @param clipDistance	maximum z coordinate for displayed elements
	 */
	public Camera( int screenWidth, int screenHeight, int focalLength, int initialZoom, int clipDistance ) {
		width = screenWidth;
		height = screenHeight;
		// Integer halves, so an odd width of 175 gives a center of 87.
		centerX = width / 2;
		centerY = height / 2;
		distance = focalLength;
		position = new Vector3();
		rotationMatrix = new int[ 3 ][ 3 ];
		inverseRotation = new int[ 3 ][ 3 ];
		zoom = initialZoom;
		this.clipDistance = clipDistance;
		// Angles start at 0, so the matrices must be built here before any transform call.
		updateMatrices();
	}



	/**
	 * Sets the camera to a fixed pitch angle.
	 *
	 * @param angle new camera pitch angle
	 */
	public final void setPitch( int angle ) {
		pitch = angle;
		updateMatrices();
	}

	/**
	 * Adds the angle to the camera pitch.
	 * The resulting angle is wrapped to fit in the range [0, 360).
	 *
	 * @param angle pitch rotation angle
	 */
	public final void rotatePitch( int angle ) {
		pitch += angle;
		// Adds 360 only once, so -20 becomes 340, but a sum below -360 stays negative after the
		// modulo.
		if ( pitch < 0 )
			pitch += 360;
		pitch %= 360;
		updateMatrices();
	}

	/**
	 * Adds the angle to the camera yaw.
	 * The resulting angle is wrapped modulo 360.
	 *
	 * @param angle yaw rotation angle
	 */
	public final void rotateYaw( int angle ) {
		yaw += angle;
		// No negative correction here: Java's % keeps the sign, so yaw stays within (-360, 360),
		// e.g. 10 + (-40) gives -30.
		yaw %= 360;
		updateMatrices();
	}



	/**
	 * Scales the radius according to the depth of the vertex; returns 0 for vertices
	 * that are not in front of the camera.
	 */
	public final int getScale( Vector3 vertex, int radius ) {
		int newRadius = 0;
		if ( vertex.z > 0 ) {
			// The 256 factor matches projectToScreen, so a scaled radius agrees with projected
			// coordinates.
			newRadius = FixedMath.fixedDiv( radius * 256, vertex.z );
		}
		return newRadius;
	}

	/**
	 * Transforms a world-space vertex into the object space of this camera object.
	 * Note that the vertex is not projected onto screen space.
	 * The original vertex is unchanged; the transformed vertex is returned in
	 * the <code>v2</code> parameter.
	 *
	 * @param v1 vertex in world space
	 * @param v2 destination vector for the transformed vertex
	 */
	public final void transformInto( Vector3 v1, Vector3 v2 ) {
		v2.copy( v1 );
		v2.subtract( position );
		v2.transform( rotationMatrix );
		// Added after rotation, so the offset always lies along the view axis whatever the angles.
		v2.z += distance;
	}

	/**
	 * Applies this camera's transformation matrix to the argument vertex.
	 */
	public final void transform( Vector3 vertex ) {
		vertex.subtract( position );
		vertex.transform( rotationMatrix );
		vertex.z += distance;
	}

	/**
	 * Projects the argument vertex onto the screen.
	 */
	public final void projectToScreen( Vector3 vertex ) {
		if ( vertex.z > 0 ) {
			// Vertices with z <= 0 are left untouched, so callers must check z before using x and
			// y. Example: centerX 120, x 50, z 512 gives 145. Y is subtracted because screen y
			// grows downward.
			vertex.x = centerX + vertex.x * 256 / vertex.z;
			vertex.y = centerY - vertex.y * 256 / vertex.z;
		}
	}

	/**
	 * Copies v1 into v2 and projects v2 onto the screen.
	 *
	 * @param v1 source vertex
	 * @param v2 destination vector for the projected vertex
	 */
	public final void projectInto( Vector3 v1, Vector3 v2 ) {
		v2.copy( v1 );
		
		if ( v2.z > 0 ) {
			v2.x = centerX + v2.x * 256 / v2.z;
			v2.y = centerY - v2.y * 256 / v2.z;
		}
	}



	/**
	 * Initializes the matrices needed to transform world-space vertices into object space
	 * and viceversa, using the current camera angles.
	 */
	public final void updateMatrices() {
		// The forward matrix uses negated angles and the inverse the positive ones, so both must
		// be rebuilt together after any angle change.
		buildRotation( rotationMatrix, -1 );
		buildRotation( inverseRotation, 1 );
	}

	public final void buildRotation( int[][] m, int offset ) {
		// angles and sin/cos values
		final int angleX = FixedMath.degreesToRadians( offset * pitch );
		final int sinX = FixedMath.sin( angleX );
		final int cosX = FixedMath.cos( angleX );

		final int angleY = FixedMath.degreesToRadians( offset * yaw  );
		final int sinY = FixedMath.sin( angleY );
		final int cosY = FixedMath.cos( angleY );

		final int angleZ = FixedMath.degreesToRadians( offset * roll );
		final int sinZ = FixedMath.sin( angleZ );
		final int cosZ = FixedMath.cos( angleZ );

		final int sa = FixedMath.fixedMul( sinY, sinX );
		final int ca = FixedMath.fixedMul( cosY, sinX );
		
		m[ 0 ][ 0 ] =  FixedMath.fixedMul( cosX, cosZ );
		m[ 0 ][ 1 ] =  FixedMath.fixedMul( cosX, sinZ );
		m[ 0 ][ 2 ] =  -sinX;
		m[ 1 ][ 0 ] =  FixedMath.fixedMul( sa, cosZ ) - FixedMath.fixedMul( cosY, sinZ );
		m[ 1 ][ 1 ] =  FixedMath.fixedMul( sa, sinZ ) + FixedMath.fixedMul( cosY, cosZ );
		m[ 1 ][ 2 ] =  FixedMath.fixedMul( sinY, cosX );
		m[ 2 ][ 0 ] =  FixedMath.fixedMul( ca, cosZ ) + FixedMath.fixedMul( sinY, sinZ );
		m[ 2 ][ 1 ] =  FixedMath.fixedMul( ca, sinZ ) - FixedMath.fixedMul( sinY, cosZ );
		m[ 2 ][ 2 ] =  FixedMath.fixedMul( cosY, cosX );
	}



	public int width;

	public int height;

	public int centerX, centerY;

	/**
	 * Camera/projection plane distance
	 */
	public int distance;

	/**
	 * World position vector.
	 */
	public Vector3 position;

	/**
	 * Angles in degrees, turned into sin/cos values in buildRotation()
	 */
	public int pitch, yaw, roll;

	/**
	 * 3x3 rotation matrix and its inverse
	 */
	public int[][] rotationMatrix, inverseRotation;
	
	/**
	 * minimum z value displayed
	 */
	public int zoom;

	/**
	 * maximum z value displayed
	 */
	public int clipDistance;

}
