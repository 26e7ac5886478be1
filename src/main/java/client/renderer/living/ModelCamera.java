/*
 * A living model with no geometry: render draws nothing, and setModelVisibilities always returns
 * false.
 */
package client.renderer.living;

import client.entity.living.LivingClient;

public class ModelCamera extends ModelLiving {
	public ModelCamera() {
		;
	}
	
	@Override
	public void render(LivingClient entity, float limbSwing, float limbSwingAmount, float ageinTicks, float yaw, float pitch, int dye, int light) {
		return;
	}
	
	@Override
	public boolean setModelVisibilities(LivingClient entity) {
		return false;
	}
}
