/*
 * Defines half-block slabs that take their look and basic properties from a base block and use a
 * FACING side to say which half of the cell they fill. Each constructor adds the new slab to the
 * shared SLABS list. Normal placement picks the top or bottom half from where the face was
 * clicked. place first tries tryVerticalPlace, which stands the slab on edge toward the placer's
 * horizontal facing when the middle band of a face is hit. setBlockBounds and getModel both read
 * FACING, so the hit box and the drawn half match.
 */
package server.block.artificial;

import common.assets.Model;
import common.assets.ModelRotation;
import common.data.Directional;
import common.util.Axis;
import common.util.LocalPos;
import common.util.Side;

import java.util.ArrayList;
import java.util.List;

import server.block.Block;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.SoundsAll;
import server.item.ItemStack;
import server.world.State;
import server.world.World;

public class BlockSlab extends Block implements Directional
{
	/**
	 * Every constructor appends to this list, and nothing here removes entries.
	 */
	public static final List<BlockSlab> SLABS = new ArrayList<>();
	
	private final Block base;
	/**
	 * A null texture field falls back to the base block's primary texture in getModel, and a null
	 * overlay means no second layer is drawn.
	 */
	private final String textureTop, textureBottom, textureSide, textureOverlay;
	
	public BlockSlab(Block base) {
		this(base, null, null);
	}
	
	public BlockSlab(Block base, String bottom, String top) {
		this(base, bottom, top, null);
	}
	
	public BlockSlab(Block base, String bottom, String top, String side) {
		this(base, bottom, top, side, null);
	}
	
	/**
	 * The default state and bounds describe a bottom slab. Fuel is half the base block's by
	 * integer division, so 301 becomes 150.
	 */
	public BlockSlab(Block base, String bottom, String top, String side, String overlay) {
		super(FACING);
		this.setDefaultState(getBaseState().withProperty(FACING, Side.DOWN));
		this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F);
		this.setNoCube();
		this.base = base;
		this.copyBasicProperties(base);
		this.setFuelAmount(base.getFuelAmount() / 2);
		this.textureTop = top;
		this.textureBottom = bottom;
		this.textureSide = side;
		this.textureOverlay = overlay;
		SLABS.add(this);
	}
	
	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
		final State result = this.getState().withProperty(FACING, Side.DOWN);
		return facing != Side.DOWN && (facing == Side.UP || (double)hitY <= 0.5D) ? result : result.withProperty(FACING, Side.UP);
	}
	
	@Override
	public void setBlockBounds(State state) {
		// Each case keeps the half of the unit cube that touches the FACING side, such as z from 0
		// to 0.5 for NORTH.
		switch(state.getValue(FACING)) {
			case DOWN: this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F); break;
			case UP: this.setBlockBounds(0.0F, 0.5F, 0.0F, 1.0F, 1.0F, 1.0F); break;
			case NORTH: this.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.5F); break;
			case SOUTH: this.setBlockBounds(0.0F, 0.0F, 0.5F, 1.0F, 1.0F, 1.0F); break;
			case WEST: this.setBlockBounds(0.0F, 0.0F, 0.0F, 0.5F, 1.0F, 1.0F); break;
			case EAST: this.setBlockBounds(0.5F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F); break;
		}
	}
	
	private static boolean isSlab(Block blockIn) {
		return blockIn instanceof BlockSlab;
	}
	
	private static Model makeSlabModel(Model model, String down, String up, Side dir) {
		// When up is null, as in the overlay pass, the side texture is down; otherwise it is the
		// model's primary texture.
		String side = (up == null ? down : model.getPrimary());
		if(dir.getAxis() != Axis.Y) {
			// Builds the half-box against the north side. When textures are given it adds the
			// north and south faces and turns the box toward dir. The overlay pass adds only the
			// four edge faces, without that turn.
			model.add(0, 0, 0, 16, 16, 8).d(side).uv(0, 0, 16, 8).u(side).rot(180).uv(0, 0, 16, 8).w(side).uv(0, 0, 16, 8).rot(90).e(side).uv(0, 0, 16, 8).rot(270);
			return up != null ? model.n(down).s(up).noCull().rotate(ModelRotation.getNorthRot(dir)) : model;
		}
		else {
			boolean upper = dir == Side.UP;
			model.add(0, (upper ? 8 : 0), 0, 16, (upper ? 16 : 8), 16).nswe(side).uv(0, 0, 16, 8);
			// Each outer face is culled only where it touches the cell edge: DOWN for a bottom
			// slab and UP for a top slab.
			return up != null ? model.d(down).cull(upper ? null : Side.DOWN).u(up).cull(upper ? Side.UP : null) : model;
		}
	}
	
	@Override
	public Model getModel(String name, State state) {
		// The base block's own model supplies the primary texture used for every unset texture
		// field.
		String primary = base.getModel(BlockMap.getName(base), base.getState()).getPrimary();
		Model model = makeSlabModel(new Model(textureSide != null ? textureSide : primary), textureBottom != null ? textureBottom : primary, textureTop != null ? textureTop : primary, state.getValue(FACING));
		// A second pass adds the overlay box to the same model, using the overlay as its side
		// texture.
		if(textureOverlay != null)
			makeSlabModel(model, textureOverlay, null, state.getValue(FACING));
		return model;
	}
	
	@Override
	public boolean place(ItemStack stack, Living playerIn, World worldIn, LocalPos pos, Side side, float hitX, float hitY, float hitZ) {
		// An empty stack places nothing. Vertical placement is tried first, and super.place runs
		// only if it returns false.
		if(pos == null)
			return false;
		else if(!stack.isEmpty() && (this.tryVerticalPlace(stack, playerIn, worldIn, pos, side, hitX, hitY, hitZ) || super.place(stack, playerIn, worldIn, pos, side, hitX, hitY, hitZ)))
			return true;
		return false;
	}
	
	private boolean tryVerticalPlace(ItemStack stack, Living playerIn, World worldIn, LocalPos pos, Side side, float hitX, float hitY, float hitZ) {
		// Only hits in the middle band of the face, from 0.34 to 0.66, stand the slab on edge.
		// Other hits leave placement to super.place.
		if(hitY < 0.34F || hitY > 0.66F)
			return false;
		else {
			State state = worldIn.getState(pos);
			Block block = state.getBlock();
			// When the clicked block is solid and cannot be replaced, the slab goes into the
			// neighbouring cell on the clicked side.
			if(block != BlockMap.air && !block.canReplace(worldIn, pos))
				pos = pos.offset(side);
			if(worldIn.canBlockBePlaced(this, pos, false, side, null, stack)) {
				State placed = this.getState();
				placed = placed.withProperty(FACING, playerIn.getHorizontalFacing());
				if(worldIn.setState(pos, placed, true)) {
					// Slabs with the glass sound play the stone sound instead, centred on the
					// block.
					worldIn.sendSound(this.getSound().equals(SoundsAll.GLASS)?SoundsAll.STONE:this.getSound(), (float)pos.getX() + 0.5F,(float)pos.getY() + 0.5F,(float)pos.getZ() + 0.5F, 1.0F);
					stack.decrSize();
					playerIn.swingItem();
				}
				// Returns true once the spot accepts the block, even if setState fails, so place
				// does not fall back to normal placement in that case.
				return true;
			}
			else return false;
		}
	}
}
