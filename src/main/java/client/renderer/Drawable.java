package client.renderer;

import client.util.Matrix;

import common.util.LocalPos;

/**
 * A vertex buffer that provides its own model matrix and position.
 */
public abstract class Drawable extends VertexBuffer {
	public Drawable() {
	}

	/**
	 * Implementations supply the matrix; this class stores none itself.
	 */
	public abstract Matrix getModelMatrix();

	/** Return the position of the drawable. */
	public abstract LocalPos getPosition();
}
