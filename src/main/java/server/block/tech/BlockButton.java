/*
 * Button that attaches to any face of a neighboring block and stores its orientation in FACING and
 * its pressed state in POWERED. A secondary use powers it, plays a click, notifies the
 * surroundings and schedules a tick after onTime ticks, and that tick releases it. With
 * checkArrows set, it is also pressed by arrows touching it and stays pressed as long as any arrow
 * remains, rechecking on every scheduled tick. Neighbor updates drop the button and clear its
 * block when its support is gone.
 */
package server.block.tech;

import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.ModelRotation;
import common.data.Directional;
import common.data.ItemControl;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import java.util.ArrayList;
import java.util.List;

import server.block.Block;
import server.entity.Entity;
import server.entity.living.Living;
import server.entity.projectile.Arrow;
import server.init.SoundsAll;
import server.world.State;
import server.world.World;

public class BlockButton extends BlockTrigger implements Directional {
	/**
	 * Every constructed button adds itself here, so the list holds all button variants created so
	 * far.
	 */
	public static final List<BlockButton> BUTTONS = new ArrayList<BlockButton>();
	
	private final boolean checkArrows;
	private final int onTime;
	
	private final String texture;
	
	/**
	 * @param checkArrows Ob Pfeile den Button drücken können
	 * @param onTime Die Zeit in Ticks, die der Button gedrückt bleibt
	 */
	public BlockButton(boolean checkArrows, int onTime, String texture) {
		super(FACING);
		setDefaultState(getBaseState().withProperty(FACING, Side.NORTH).withProperty(POWERED, false));
		setNoCube();
		setItemPosition(GuiPosition.PANE_SIDE);
		setForceReplaceable();
		this.checkArrows = checkArrows;
		this.onTime = onTime;
		this.texture = texture;
		BUTTONS.add(this);
	}
	
	/**
	 * Returns a bounding box outlining the block collisions area.
	 */
	@Override
	public BoundingBox getCollisionBox(State state) {
		return null;
	}
	
	/**
	 * How many world ticks before ticking
	 */
	public int tickRate(World worldIn, LocalPos pos) {
		// The arguments are ignored, which is why callers pass null for the position.
		return onTime;
	}
	
	/**
	 * Can this block be placed onto the given side
	 */
	@Override
	public boolean canPlace(World worldIn, LocalPos pos, Side side) {
		// The clicked face points away from the support, so the support is checked on the opposite
		// side. Clicking the top of a block (UP) looks at the block below.
		return canPlaceButtonOn(worldIn, pos, side.getOpposite());
	}
	
	@Override
	public boolean canPlace(World worldIn, LocalPos pos) {
		// Valid if the position could be supported on at least one of the six sides.
		for(Side side : Side.values())
			if(canPlaceButtonOn(worldIn, pos, side))
				return true;
		return false;
	}
	
	/**
	 * Checks to see if a block can be attached directly onto a Side.
	 */
	protected static boolean canPlaceButtonOn(World worldIn, LocalPos pos, Side face) {
		LocalPos blockpos = pos.offset(face);
		// A supporting block above, reached with DOWN, only needs to be solid, while every other
		// side needs a full cube.
		return face == Side.DOWN ? worldIn.isBlockSolid(blockpos) :
			worldIn.getState(blockpos).getBlock().isCube();
	}
	
	/**
	 * Faces the button towards the clicked side, or DOWN if it can't be attached there.
	 */
	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
		// If the clicked face offers no support, the button faces DOWN anyway. A later neighbor
		// update removes it if the block above cannot hold it either.
		return canPlaceButtonOn(worldIn, pos, facing.getOpposite()) ?
			getState().withProperty(FACING, facing).withProperty(POWERED, false) : getState()
			.withProperty(FACING, Side.DOWN).withProperty(POWERED, false);
	}
	
	@Override
	public void onUpdate(World worldIn, LocalPos pos, State state, Block neighborBlock) {
		// checkForDrop first removes the button if no side offers support at all. Only a button
		// that survives it is then checked against the block it actually faces from.
		if(checkForDrop(worldIn, pos, state))
			if(!canPlaceButtonOn(worldIn, pos, state.getValue(FACING).getOpposite())) {
				drop(worldIn, pos, state, 0, null);
				worldIn.setBlockToAir(pos);
			}
	}
	
	private boolean checkForDrop(World worldIn, LocalPos pos, State state) {
		if(canPlace(worldIn, pos)) return true;
		drop(worldIn, pos, state, 0, null);
		worldIn.setBlockToAir(pos);
		return false;
	}
	
	@Override
	public void setBlockBounds(State state) {
		updateBlockBounds(state);
	}
	
	/**
	 * Update the blocks bounds based on its current state. Args: state
	 */
	private void updateBlockBounds(State state) {
		Side side = state.getValue(FACING);
		boolean pressed = state.getValue(POWERED).booleanValue();
		float width = 4.0F / 16.0F;
		float height = 3.0F / 16.0F;
		// The button protrudes 2/16 when released and 1/16 when pressed, on a 6/16 by 4/16 face.
		// Each case puts this box against the side opposite FACING, where the support lies. For
		// NORTH released, z runs from 14/16 to 1.
		float y = (pressed ? 1 : 2) / 16.0F;
		
		switch(side) {
			case DOWN: setBlockBounds(5.0F / 16.0F, 1.0F - y, 6.0F / 16.0F, 11.0F / 16.0F, 1.0F, 10.0F / 16.0F);
				break;
			case UP: setBlockBounds(5.0F / 16.0F, 0.0F, 6.0F / 16.0F, 11.0F / 16.0F, 0.0F + y, 10.0F / 16.0F);
				break;
			case NORTH: setBlockBounds(5.0F / 16.0F, 6.0F / 16.0F, 1.0F - y, 11.0F / 16.0F, 10.0F / 16.0F, 1.0F);
				break;
			case SOUTH: setBlockBounds(5.0F / 16.0F, 6.0F / 16.0F, 0.0F, 11.0F / 16.0F, 10.0F / 16.0F, y);
				break;
			case WEST: setBlockBounds(1.0F - y, 6.0F / 16.0F, 5.0F / 16.0F, 1.0F, 10.0F / 16.0F, 11.0F / 16.0F);
				break;
			case EAST: setBlockBounds(0.0F, 6.0F / 16.0F, 5.0F / 16.0F, y, 10.0F / 16.0F, 11.0F / 16.0F);
				break;
		}
	}
	
	/**
	 * Called when the block is right clicked by a player.
	 */
	@Override
	public boolean onUse(World worldIn, LocalPos pos, State state,
		Living playerIn, ItemControl control, Side side, float hitX,
		float hitY, float hitZ, boolean dm) {
		if(control != ItemControl.SECONDARY)
			return super.onUse(worldIn, pos, state, playerIn, control, side, hitX, hitY, hitZ, dm);
		
		// Pressing an already pressed button is consumed without any effect, so it cannot be
		// retriggered before it releases.
		if(state.getValue(POWERED).booleanValue())
			return true;
		worldIn.setState(pos, state.withProperty(POWERED, true), true);
		worldIn.sendSound(SoundsAll.CLICK, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 0.3F);
		notifyNeighbors(worldIn, pos, state.getValue(FACING));
		// The release tick comes onTime ticks later.
		worldIn.scheduleUpdate(pos, this, tickRate(worldIn, null));
		updateTrigger(worldIn, pos, true);
		return true;
	}
	
	@Override
	public String getBlockAction(ItemControl action) {
		return action == ItemControl.SECONDARY ?
			"Drücken" : super.getBlockAction(action);
	}
	
	/**
	 * Called before the Block is set to be removed from the World.
	 */
	@Override
	public void onRemoved(World worldIn, LocalPos pos, State state) {
		// A button removed while pressed notifies its neighbors and support, so they stop seeing
		// its power.
		if(state.getValue(POWERED).booleanValue())
			notifyNeighbors(worldIn, pos, state.getValue(FACING));
		super.onRemoved(worldIn, pos, state);
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		// Buttons that check arrows release only once no arrow overlaps them; the others release
		// unconditionally.
		if(state.getValue(POWERED).booleanValue())
			if(checkArrows)
				checkForArrows(worldIn, pos, state);
			else {
				worldIn.setState(pos, state.withProperty(POWERED, false));
				notifyNeighbors(worldIn, pos, state.getValue(FACING));
				worldIn.sendSound(SoundsAll.CLICK, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 0.3F);
				updateTrigger(worldIn, pos, false);
			}
	}
	
	/**
	 * Called When an Entity Collided with the Block
	 */
	@Override
	public void onCollide(World worldIn, LocalPos pos, State state, Entity entityIn) {
		// Collisions are only checked while released, since a pressed arrow button is rechecked by
		// its scheduled ticks.
		if(checkArrows && !state.getValue(POWERED).booleanValue())
			checkForArrows(worldIn, pos, state);
	}
	
	private void checkForArrows(World worldIn, LocalPos pos, State state) {
		// This sets minX through maxX for the current pressed state, and offsetting them by the
		// position gives the world-space area searched for arrows.
		updateBlockBounds(state);
		List<? extends Entity> arrows =
			worldIn.getEntitiesWithinAABB(Arrow.class, new BoundingBox(pos.getX() + minX,
				pos.getY() + minY, pos.getZ() + minZ, pos.getX() + maxX, pos.getY() + maxY, pos.getZ() + maxZ));
		boolean hasArrows = !arrows.isEmpty();
		boolean wasPressed = state.getValue(POWERED).booleanValue();
		if(hasArrows && !wasPressed) {
			worldIn.setState(pos, state.withProperty(POWERED, true));
			notifyNeighbors(worldIn, pos, state.getValue(FACING));
			worldIn.sendSound(SoundsAll.CLICK, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 0.3F);
			updateTrigger(worldIn, pos, true);
		}
		if(!hasArrows && wasPressed) {
			worldIn.setState(pos, state.withProperty(POWERED, false));
			notifyNeighbors(worldIn, pos, state.getValue(FACING));
			worldIn.sendSound(SoundsAll.CLICK, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 0.3F);
			updateTrigger(worldIn, pos, false);
		}
		// As long as arrows touch the button, it keeps rescheduling itself so that their departure
		// is noticed and the button released.
		if(hasArrows)
			worldIn.scheduleUpdate(pos, this, tickRate(worldIn, null));
	}
	
	private void notifyNeighbors(World worldIn, LocalPos pos, Side facing) {
		// Both the button's own neighbors and the neighbors of the supporting block are notified,
		// so blocks touching the support also react.
		worldIn.notifyNeighborsOfStateChange(pos, this);
		worldIn.notifyNeighborsOfStateChange(pos.offset(facing.getOpposite()), this);
	}
	
	/**
	 * Buttons mit einer Zeit von 10 Ticks sind magnetisch
	 */
	@Override
	public boolean isMagnetic() {
		// Only buttons with an onTime of exactly 10 ticks count as magnetic.
		return onTime == 10;
	}
	
	private static ModelRotation getRotation(Side face) {
		// The model is built lying on the floor (UP) and rotated to the other five facings; UP and
		// any other value need no rotation.
		switch(face) {
			case NORTH: return ModelRotation.X90_Y0;
			case SOUTH: return ModelRotation.X90_Y180;
			case WEST: return ModelRotation.X90_Y270;
			case EAST: return ModelRotation.X90_Y90;
			case DOWN: return ModelRotation.X180_Y0;
			case UP:
			default: return ModelRotation.X0_Y0;
		}
	}
	
	public String getTexture() {
		return texture;
	}
	
	@Override
	public Model getModel(String name, State state) {
		boolean pressed = state.getValue(POWERED).booleanValue();
		// Sizes are in sixteenths and match updateBlockBounds: a 6 by 4 footprint, 1 high pressed
		// and 2 high released. The side faces take the matching bottom strip of the texture.
		return new Model(texture)
			.add(5.0F, 0.0F, 6.0F, 11.0F, pressed ? 1 : 2, 10.0F)
				.d().uv(5.0F, 6.0F, 11.0F, 10.0F)
				.u().uv(5.0F, 10.0F, 11.0F, 6.0F)
				.noCull().ns().uv(5.0F, pressed ? 15 : 14, 11.0F, 16.0F)
				.noCull().we().uv(6.0F, pressed ? 15 : 14, 10.0F, 16.0F)
				.noCull().rotate(getRotation(state.getValue(FACING)));
	}
}
