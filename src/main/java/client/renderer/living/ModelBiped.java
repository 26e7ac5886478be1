/*
 * Adds held-item handling on top of the shared biped pose. setModelVisibilities turns the entity's
 * held stack into the pose flags heldItemRight and aimedBow. renderItem draws that stack at the
 * hand, using a subclass-supplied transformHand, and then draws the arrows stuck in the entity at
 * random points on the model's boxes.
 */
package client.renderer.living;

import client.Client;
import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.entity.projectile.ArrowClient;
import client.item.ItemStackClient;
import client.renderer.DrawBuf;
import client.renderer.RenderManager;
import client.renderer.data.ModelBox;
import client.renderer.data.ModelRenderer;

import common.data.ItemAction;
import common.util.ExtMath;
import common.util.Random;

public abstract class ModelBiped extends ModelBipedBase {
	private final float xshift;
	private final float yshift;
	
	/**
	 * With whole-number sizes, the item shifts down by (armsize - 5) sixteenths; e.g. armsize 12
	 * gives 7/16.
	 */
	public ModelBiped(int armsize, int legsize) {
		super(armsize, legsize);
		this.xshift = -1 / 16.0F;
		this.yshift = (armsize - 5) / 16.0F;
	}
	/**
	 * Here both shifts are given directly in model pixels and converted to blocks by dividing by
	 * 16.
	 */
	public ModelBiped(float armsize, float xshift, float yshift) {
		super(armsize);
		this.xshift = xshift * 1 / 16.0F;
		this.yshift = yshift * 1 / 16.0F;
	}
	
	/**
	 * Sets heldItemRight to 0 for no wieldable item, 1 for a held item and 3 for a blocking item.
	 * An aiming item sets aimedBow and keeps 1. The left hand is always cleared.
	 */
	@Override
	public boolean setModelVisibilities(LivingClient entity) {
		ItemStackClient stack = entity.getItem();
		
		this.heldItemLeft = 0;
		this.aimedBow = false;
		this.isSneak = entity.isSneakingVisually();
		
		if(stack != null && stack.getItem().getWieldType() != null) {
			this.heldItemRight = 1;
			
			ItemAction action = stack.getItem().getItemPosition();
			if(action == ItemAction.BLOCK) {
				this.heldItemRight = 3;
			}else if(action == ItemAction.AIM) {
				this.aimedBow = true;
			}
		}else{
			this.heldItemRight = 0;
		}
		
		return true;
	}
	
	protected abstract void transformHand();
	
	protected void renderItem(LivingClient entity, int light) {
		ItemStackClient stack = entity.getItem();
		
		if(stack != null && stack.getItem().getWieldType() != null) {
			DrawBuf.push();
			
			this.transformHand();
			DrawBuf.translate(this.xshift, this.yshift, 1 / 16.0F);
			
			if(entity.isSneakingVisually()) {
				DrawBuf.translate(0.0F, 0.203125F, 0.0F);
			}
			
			Client.CLIENT.getItemRenderer().renderItem(entity, stack, true, light);
			
			DrawBuf.pop();
		}
		
		int arrows = entity.getArrowCountInEntity();
		
		if(arrows > 0) {
			EntityClient arrow = new ArrowClient(entity.worldObj, entity.posX, entity.posY, entity.posZ);
			// Seeding with the entity id makes each arrow land on the same spot every frame
			// instead of jumping around.
			Random rand = new Random(entity.getId());
			
			for(int a = 0; a < arrows; ++a) {
				DrawBuf.push();
				
				ModelRenderer model = this.boxes.get(rand.zrange(this.boxes.size()));
				
				ModelBox box = model.cubeList.get(rand.zrange(model.cubeList.size()));
				
				model.transform();
				
				// Each fraction in 0..1 picks a point inside the box, then is mapped to -1..1 and
				// negated to give the arrow's direction; e.g. 0.75 becomes 0.5, then -0.5.
				float xo = rand.floatv();
				float yo = rand.floatv();
				float zo = rand.floatv();
				
				float ax = (box.posX1 + (box.posX2 - box.posX1) * xo) / 16.0F;
				float ay = (box.posY1 + (box.posY2 - box.posY1) * yo) / 16.0F;
				float az = (box.posZ1 + (box.posZ2 - box.posZ1) * zo) / 16.0F;
				
				DrawBuf.translate(ax, ay, az);
				xo = xo * 2.0F - 1.0F;
				yo = yo * 2.0F - 1.0F;
				zo = zo * 2.0F - 1.0F;
				xo = xo * -1.0F;
				yo = yo * -1.0F;
				zo = zo * -1.0F;
				float offs = ExtMath.sqrtf(xo * xo + zo * zo);
				
				// Yaw comes from the horizontal direction, and pitch from the vertical part
				// against the horizontal length, both converted to degrees.
				arrow.prevYaw = arrow.rotYaw = (float) (Math.atan2(xo, zo) * 180.0D / Math.PI);
				arrow.prevPitch = arrow.rotPitch = (float) (Math.atan2(yo, offs) * 180.0D / Math.PI);
				
				RenderManager.renderEntity(arrow, 0.0D, 0.0D, 0.0D, 0.0F, light);
				
				DrawBuf.pop();
			}
		}
	}
}
