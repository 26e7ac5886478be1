package client.renderer;

import client.entity.EntityClient;

/**
 * The object which renders entities
 */
public interface Render<T extends EntityClient> {
	/**
	 * Coordinates arrive relative to the view position, already interpolated by partial.
	 */
	public void doRender(T entity, double x, double y, double z, float partial, int light);
}
