/*
 * Decodes one registry payload from the server into the client's block, part, species, object,
 * effect, item, recipe, texture, model, sound and instrument tables, then hands a root dimension
 * and its chunk data to the Client. deserialize reads every section from a single PacketBuffer in
 * a fixed order, so writer and reader must agree field by field. Entries that name other entries
 * are first held in unresolved records and linked only once their targets are mapped: liquids
 * after all blocks, parts and species after the part table, and item blocks, tags and recipes
 * after the item table. Blocks are built through the TileType table filled in the static
 * initializer, and item tags through a 1-based index into a list of tag readers. The nested block
 * classes give client-side flow, fire, rail and stair behaviour, and stairs share static ray-trace
 * state.
 */
package client.init;

import client.Client;
import client.block.BlockClient;
import client.block.ClientDisplay;
import client.block.ClientSign;
import client.block.TileEntityClient;
import client.dimension.DimensionClient;
import client.entity.EntityClient;
import client.item.ItemClient;
import client.item.ItemStackClient;
import client.living.LivingClassClient;
import client.living.LivingInfoClient;
import client.living.SpeciesClient;
import client.packet.RPacketRegistry;
import client.renderer.data.Sprite;
import client.world.BlockArrayClient;
import client.world.HitPositionClient;
import client.world.IBlockAreaClient;
import client.world.StateClient;

import common.assets.BlockFaceUV;
import common.assets.BlockPart;
import common.assets.BlockPartFace;
import common.assets.BlockPartRotation;
import common.assets.GuiPosition;
import common.assets.Instrument;
import common.assets.Model;
import common.assets.ModelRotation;
import common.assets.ModelType;
import common.assets.Operator;
import common.assets.Part;
import common.assets.PartCategory;
import common.assets.PartInfo;
import common.assets.PartSlot;
import common.assets.TextureAnimInfo;
import common.assets.TextureAnimation;
import common.data.Alignment;
import common.data.CheatTab;
import common.data.Color;
import common.data.CommonFlag;
import common.data.Directional;
import common.data.DisplayType;
import common.data.Equipment;
import common.data.IBlockFire;
import common.data.IBlockLiquid;
import common.data.IBlockRail;
import common.data.IBlockStairs;
import common.data.ItemAction;
import common.data.ItemCategory;
import common.data.ItemControl;
import common.data.Property;
import common.data.PropertyBool;
import common.data.PropertyEnum;
import common.data.PropertyInteger;
import common.data.PropertyType;
import common.data.Rotatable;
import common.data.TileType;
import common.data.WieldType;
import io.netty.buffer.ByteBuf;
import common.net.buffer.HeapBuffer;
import io.netty.handler.codec.DecoderException;
import common.network.PacketBuffer;
import common.util.Axis;
import common.util.BoundingBox;
import common.util.Enumeration;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Side;
import common.util.Triplet;
import common.util.Vec3;
import common.util.Vec3f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Holds only static members and nested types; the two dispatch tables below are filled once by the
 * static initializer when the class loads, before any payload is decoded.
 */
public class RegistryDeserializer {
	
	/**
	 * Base for block types that own a tile entity; the SIGN and DISPLAY readers subclass it
	 * anonymously so each block captures the extra values it decoded.
	 */
	public static abstract class BlockTile extends BlockClient {
		
		/**
		 * Passes an empty first property array and the decoded properties as the second, the same
		 * split the NORMAL reader uses for plain blocks.
		 */
		public BlockTile(Property[] properties) {
			super(new Property[0], properties);
		}

		/**
		 * Called per placed block; the anonymous subclasses return a new sign or display entity
		 * built from the flag or density read for this block type.
		 */
		public abstract TileEntityClient createNewTileEntity();

	}
	
	/**
	 * Client liquid whose single state property is LEVEL; the hot flag separates two liquid
	 * families that never merge, since every neighbour test below compares hotness or coldness.
	 */
	public static class BlockLiquidClient extends BlockClient implements IBlockLiquid {
		
		public static final List<Pair<BlockStaticLiquidClient, BlockLiquidClient>> LIQUIDS = new ArrayList<>();
		/**
		 * Fixed at construction and read by isHotLiquid, isColdLiquid and the tint chosen in the
		 * constructor.
		 */
		private final boolean hot;
		public Sprite[] sprites;
		public Vec3f color;
		
		/**
		 * Levels of 8 and above count as 0, so the result is (meta + 1) / 9: meta 0 gives about
		 * 0.111, meta 7 gives about 0.889, and meta 8 falls back to about 0.111.
		 */
		public static float getLiquidHeightPercent(int meta) {
			if (meta >= 8)
				meta = 0;
			return (meta + 1) / 9f;
		}
		
		/**
		 * Returns -1 for anything that is not a liquid of the same hotness as block, so a hot
		 * liquid next to a cold one reads as no liquid at all.
		 */
		public static int getLevel(IBlockAreaClient worldIn, LocalPos pos, BlockLiquidClient block) {
			BlockClient other = worldIn.getState(pos).getBlock();
			return other.isLiquid() && other.isHotLiquid() == block.isHotLiquid() ? worldIn.getState(pos).getValue(LEVEL) : -1;
		}
		
		/**
		 * Maps levels 8 and up to 0 and passes -1 through: level 9 gives 0, level 3 gives 3, a
		 * non-matching block gives -1.
		 */
		private static int getEffectiveFlowDecay(IBlockAreaClient worldIn, LocalPos pos, BlockLiquidClient block) {
			int level = getLevel(worldIn, pos, block);
			return level >= 8 ? 0 : level;
		}
		
		/**
		 * True when the block is not a same-family liquid and either the side is UP or the block
		 * is opaque; used only to decide the downward push in getFlowVector.
		 */
		private static boolean isBlockSolid(IBlockAreaClient worldIn, LocalPos pos, Side side, BlockLiquidClient block) {
			BlockClient other = worldIn.getState(pos).getBlock();

			if ((!(other.isLiquid() && other.isHotLiquid() == block.isHotLiquid())) && (side == Side.UP || other.isOpaque())) return true;
			return false;
		}
		
		/**
		 * Builds the flow direction as a sum of horizontal gradients: each neighbour adds its
		 * offset scaled by how much higher its decay is than this block's. For example with decay
		 * 2 here and decay 5 to the east, diff is 3 and (3, 0, 0) is added, so flow points toward
		 * the more decayed side.
		 */
		public static Vec3 getFlowVector(IBlockAreaClient worldIn, LocalPos pos, BlockLiquidClient block) {
			Vec3 flow = new Vec3(0, 0, 0);
			int decay = getEffectiveFlowDecay(worldIn, pos, block);

			for (Side side : Side.HORIZONTAL) {
				LocalPos blockpos = pos.offset(side);
				int otherDecay = getEffectiveFlowDecay(worldIn, blockpos, block);

				// A negative decay means the neighbour is not a matching liquid; the liquid can
				// then only pull toward it through the block below, and only when the neighbour is
				// not blocking.
				if (otherDecay < 0) {
					if (!worldIn.getState(blockpos).getBlock().isBlocking()) {
						otherDecay = getEffectiveFlowDecay(worldIn, blockpos.down(), block);

						if (otherDecay >= 0) {
							// Subtracting 8 from this block's decay makes a drop-off pull harder
							// than a level neighbour: with decay 2 here and decay 0 below the
							// neighbour, diff is 0 - (2 - 8) = 6.
							int diff = otherDecay - (decay - 8);
							flow = flow.add((blockpos.getX() - pos.getX()) * diff, (blockpos.getY() - pos.getY()) * diff, (blockpos.getZ() - pos.getZ()) * diff);
						}
					}
				} else if (otherDecay >= 0) {
					// Plain gradient between two matching liquid blocks; equal decays add nothing.
					int diff = otherDecay - decay;
					flow = flow.add((blockpos.getX() - pos.getX()) * diff, (blockpos.getY() - pos.getY()) * diff, (blockpos.getZ() - pos.getZ()) * diff);
				}
			}
			// Only liquid at level 8 or above gets the extra downward term, and only if a
			// horizontal neighbour or the block above it is solid by isBlockSolid.
			if (worldIn.getState(pos).getValue(LEVEL) >= 8) {
				for (Side side : Side.HORIZONTAL) {
					LocalPos blockpos = pos.offset(side);

					// Checks both the neighbour and the block above it, so a wall one block higher
					// still triggers the push.
					if (isBlockSolid(worldIn, blockpos, side, block) || isBlockSolid(worldIn, blockpos.up(), side, block)) {
						flow = flow.normalize().add(0, -6, 0);
						// Stops at the first matching side so the downward term of -6 is added
						// once, however many sides are solid.
						break;
					}
				}
			}
			// The result is unit length, or zero when no side contributed, which getFlowDirection
			// turns into its sentinel.
			return flow.normalize();
		}
		
		/**
		 * A static liquid is swapped for its resolved flowing counterpart before the vector is
		 * computed, so this must run only after resolve has set that counterpart.
		 */
		public static double getFlowDirection(IBlockAreaClient worldIn, LocalPos pos, BlockLiquidClient block) {
			Vec3 flow = getFlowVector(worldIn, pos, block instanceof BlockStaticLiquidClient ? ((BlockStaticLiquidClient)block).getFlowingBlock() : block);
			// Returns -1000 when the flow has no horizontal part; otherwise an angle in radians
			// from atan2 of z over x, shifted back by a quarter turn.
			return flow.x == 0.0 && flow.z == 0.0 ? -1000 : ExtMath.atan2(flow.z, flow.x) - (Math.PI / 2D);
		}

		/**
		 * LEVEL is the only property passed, so every liquid state differs only in level.
		 */
		public BlockLiquidClient(boolean hot) {
			super(new Property[0], LEVEL);
			this.hot = hot;
			// Reddish tint for hot liquids and a bluish grey for cold ones, stored as RGB
			// fractions.
			this.color = this.hot ? new Vec3f(0.6f, 0.1f, 0.0f) : new Vec3f(0.42f, 0.42f, 0.6f);
		}

		@Override
		public boolean canRayTrace(StateClient state, boolean liquid) {
			if (liquid && state.getValue(LEVEL) == 0)
				return true;
			return false;
		}
		
		/**
		 * Returns no box, so liquids add nothing to collision through this method.
		 */
		public BoundingBox getCollisionBox(StateClient state) {
			return null;
		}
		
		@Override
		public Vec3 getAcceleration(IBlockAreaClient worldIn, LocalPos pos, EntityClient entityIn, Vec3 motion) {
			return motion.add(getFlowVector(worldIn, pos, this));
		}
		
		@Override
		public boolean canRender(IBlockAreaClient worldIn, LocalPos pos, Side side) {
			BlockClient block = worldIn.getState(pos).getBlock();
			return block.isLiquid() && block.isColdLiquid() == isColdLiquid() ? false : (side == Side.UP ? true : super.canRender(worldIn, pos, side));
		}
		
		@Override
		public boolean isLiquid() { return true; }

		@Override
		public boolean isColdLiquid() { return !hot; }

		@Override
		public boolean isHotLiquid() { return hot; }

	}
	
	/**
	 * Rail block whose only addition is the shared SHAPE property, merged with the decoded
	 * properties through union.
	 */
	private static class BlockRailClient extends BlockClient implements IBlockRail {
		/**
		 * SHAPE is added to whatever properties the payload declared, so a rail type need not list
		 * it itself.
		 */
		public BlockRailClient(Property[] extra) {
			super(new Property[0], union(extra, SHAPE));
		}
	}
	
	/**
	 * Fire block whose connection and variant properties are computed from neighbours in getState
	 * rather than stored.
	 */
	private static class BlockFireClient extends BlockClient implements IBlockFire {
		
		public BlockFireClient(Property[] extra) {
			// The seven connection and variant properties appear in both arrays, while AGE appears
			// only in the second one together with the decoded extras.
			super(new Property[] { NORTH, SOUTH, UPPER, FLIP, WEST, EAST, ALT }, union(extra, AGE, NORTH, EAST, SOUTH, WEST, UPPER, FLIP, ALT));
		}
		@Override
		public boolean canRayTrace(StateClient state, boolean liquid) { return false; }
		@Override
		public StateClient getState(StateClient state, IBlockAreaClient worldIn, LocalPos pos) {
			int x = pos.getX();
			int y = pos.getY();
			int z = pos.getZ();

			if (!isSolidSurface(worldIn.getState(pos.down())) && !worldIn.getState(pos.down()).getBlock().isFlammable()) {
				// Addition binds tighter than the mask, so this is the parity of x + y + z; at (3,
				// 4, 5) the sum 12 gives alt false, and negative sums still yield the parity in
				// two's complement.
				boolean alt = (x + y + z & 1) == 1;
				// Integer division truncates toward zero, so -1 / 2 is 0 and -3 / 2 is -1; at (3,
				// 4, 5) the halves 1 + 2 + 2 = 5 give flip true.
				boolean flip = ((x / 2) + (y / 2) + (z / 2) & 1) == 1;
				int upper = 0;

				// A flammable block above sets upper to 1 when alt is set and 2 otherwise, so at
				// (3, 4, 5) upper becomes 2.
				if (worldIn.getState(pos.up()).getBlock().isFlammable())
					upper = alt ? 1 : 2;
				return state
						.withProperty(NORTH, worldIn.getState(pos.north()).getBlock().isFlammable())
						.withProperty(EAST, worldIn.getState(pos.east()).getBlock().isFlammable())
						.withProperty(SOUTH, worldIn.getState(pos.south()).getBlock().isFlammable())
						.withProperty(WEST, worldIn.getState(pos.west()).getBlock().isFlammable())
						.withProperty(UPPER, upper).withProperty(FLIP, flip).withProperty(ALT, alt);
			} else {
				// Resting on a solid or flammable block drops all neighbour data and uses the
				// block's default state.
				return getState();
			}
		}
	}
	
	/**
	 * Still liquid that knows its flowing counterpart only by name until resolve runs, because the
	 * counterpart may appear later in the payload.
	 */
	public static class BlockStaticLiquidClient extends BlockLiquidClient implements IResolvable {
		/**
		 * Holds the counterpart's name between construction and resolve, and is set to null once
		 * resolved.
		 */
		private String block;
		/**
		 * Null until resolve succeeds; getFlowingBlock returns it as is.
		 */
		private BlockLiquidClient dynamicBlock;
		public BlockStaticLiquidClient(boolean hot, String block) {
			super(hot);
			this.block = block;
		}
		public BlockLiquidClient getFlowingBlock() {
			return this.dynamicBlock;
		}
		/**
		 * Runs once in deserialize after every block is mapped; throws DecoderException when the
		 * name is unknown or names a block that is not a flowing liquid, which includes another
		 * static liquid.
		 */
		@Override
		public void resolve() {
			BlockClient block = BlockMapping.byName(this.block);
			if (block == null)
				throw new DecoderException("Block " + this.block + " existiert nicht");
			if (!(block instanceof BlockLiquidClient) || block instanceof BlockStaticLiquidClient)
				throw new DecoderException("Block " + this.block + " ist keine fließende Flüssigkeit");
			// Dropping the name after a successful lookup leaves dynamicBlock as the only link to
			// the counterpart.
			this.block = null;
			this.dynamicBlock = (BlockLiquidClient) block;
		}
	}
	
	/**
	 * Stair block built from a bottom or top slab plus a step, with corner shapes derived from
	 * neighbouring stairs that share its half.
	 */
	public static class BlockStairsClient extends BlockClient implements IBlockStairs {
		
	    /**
	     * Sub-boxes skipped during ray tracing, indexed by horizontal facing
	     * plus 4 for the top half.
	     */
	    public static final int[][] MATRIX = new int[][] {new int[] {4, 5}, new int[] {5, 7}, new int[] {6, 7}, new int[] {4, 6}, new int[] {0, 1}, new int[] {1, 3}, new int[] {2, 3}, new int[] {0, 2}};
	    /**
	     * Static and shared by every stair block: rayTrace sets it only around its eight passes,
	     * and setBounds and the instance rayTrace read it to switch into per-octant mode.
	     */
	    public static boolean hasRaytraced;
	    /**
	     * Octant index 0 to 7 for the current pass, read by setBounds while hasRaytraced is set.
	     */
	    public static int rayTracePass;
	    
	    /**
	     * In ray-trace mode the bounds become one half-size cube whose offsets come from the pass
	     * bits: bit 0 moves along x, bit 1 along z, bit 2 along y. Pass 5 (binary 101) gives (0.5,
	     * 0.5, 0) to (1, 1, 0.5); outside ray tracing the full cube is used.
	     */
	    public static void setBounds(IBlockAreaClient world, LocalPos pos, BlockClient block) {
	    	if (hasRaytraced)
				block.setBlockBounds(
						0.5f * ((rayTracePass) % 2),
						0.5f * (((rayTracePass) / 4) % 2),
						0.5f * (((rayTracePass) / 2) % 2),
						0.5f + 0.5f * ((rayTracePass) % 2),
						0.5f + 0.5f * (((rayTracePass) / 4) % 2),
						0.5f + 0.5f * (((rayTracePass) / 2) % 2)
				);
	    	else
	    		block.setBlockBounds(0, 0, 0, 1, 1, 1);
	    }

		/**
		 * Tests the marker interface, so any block implementing IBlockStairs counts, not just this
		 * class.
		 */
		public static boolean isBlockStairs(BlockClient blockIn) { return blockIn instanceof IBlockStairs; }
		/**
		 * True when the block at pos is a stair with the same half and the same facing as state,
		 * which is what stops a corner from forming along a straight run.
		 */
		public static boolean isSameStair(IBlockAreaClient worldIn, LocalPos pos, StateClient state) {
			StateClient otherState = worldIn.getState(pos);
			BlockClient block = otherState.getBlock();
			return isBlockStairs(block) && otherState.getValue(HALF) == state.getValue(HALF) && otherState.getValue(FACING) == state.getValue(FACING);
		}

	    /**
	     * The slab part: upper half for a TOP stair, lower half otherwise.
	     */
	    private static void setBaseCollisionBounds(StateClient state, BlockClient block) {
	        if (state.getValue(HALF) == StairHalf.TOP)
	        	block.setBlockBounds(0, 0.5f, 0, 1, 1, 1);
	        else
	        	block.setBlockBounds(0, 0, 0, 1, 0.5f, 1);
	    }
	    
	    /**
	     * Sets the bounds to the step on the opposite vertical half from the slab, on the side the
	     * stair faces, and returns true for a full-width step. If the neighbour in the facing
	     * direction is a stair of the same half turned sideways, and the stair on the far side is
	     * not an identical one, the step shrinks to a quarter and false is returned.
	     */
	    public static boolean setBaseBlockBounds(IBlockAreaClient blockAccess, LocalPos pos, BlockClient blocks) {
	        StateClient state = blockAccess.getState(pos);
	        Side side = state.getValue(FACING);
	        StairHalf half = state.getValue(HALF);
	        boolean istop = half == StairHalf.TOP;
	        float fromY = 0.5F;
	        float toY = 1.0F;

	        if (istop) {
	            fromY = 0.0F;
	            toY = 0.5F;
	        }

	        float fromX = 0.0F;
	        float toX = 1.0F;
	        float fromZ = 0.0F;
	        float toZ = 0.5F;
	        boolean fullStep = true;

	        if (side == Side.EAST) {
	            fromX = 0.5F;
	            toZ = 1.0F;
	            StateClient otherState = blockAccess.getState(pos.east());
	            BlockClient block = otherState.getBlock();

	            // Example: facing EAST, bottom half, east neighbour facing NORTH and the south
	            // neighbour not identical gives bounds x 0.5 to 1, y 0.5 to 1, z 0 to 0.5, and
	            // false.
	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);

	                if (otherSide == Side.NORTH && !isSameStair(blockAccess, pos.south(), state)) {
	                    toZ = 0.5F;
	                    fullStep = false;
	                } else if (otherSide == Side.SOUTH && !isSameStair(blockAccess, pos.north(), state)) {
	                    fromZ = 0.5F;
	                    fullStep = false;
	                }
	            }
	        } else if (side == Side.WEST) {
	            toX = 0.5F;
	            toZ = 1.0F;
	            StateClient otherState = blockAccess.getState(pos.west());
	            BlockClient block = otherState.getBlock();

	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);

	                if (otherSide == Side.NORTH && !isSameStair(blockAccess, pos.south(), state)) {
	                    toZ = 0.5F;
	                    fullStep = false;
	                } else if (otherSide == Side.SOUTH && !isSameStair(blockAccess, pos.north(), state)) {
	                    fromZ = 0.5F;
	                    fullStep = false;
	                }
	            }
	        } else if (side == Side.SOUTH) {
	            fromZ = 0.5F;
	            toZ = 1.0F;
	            StateClient otherState = blockAccess.getState(pos.south());
	            BlockClient block = otherState.getBlock();

	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);

	                if (otherSide == Side.WEST && !isSameStair(blockAccess, pos.east(), state)) {
	                    toX = 0.5F;
	                    fullStep = false;
	                } else if (otherSide == Side.EAST && !isSameStair(blockAccess, pos.west(), state)) {
	                    fromX = 0.5F;
	                    fullStep = false;
	                }
	            }
	        } else if (side == Side.NORTH) {
	            StateClient otherState = blockAccess.getState(pos.north());
	            BlockClient block = otherState.getBlock();

	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);

	                if (otherSide == Side.WEST && !isSameStair(blockAccess, pos.east(), state)) {
	                    toX = 0.5F;
	                    fullStep = false;
	                } else if (otherSide == Side.EAST && !isSameStair(blockAccess, pos.west(), state)) {
	                    fromX = 0.5F;
	                    fullStep = false;
	                }
	            }
	        }

	        // The bounds are left set on the block passed in; callers that need the full cube
	        // afterwards must reset them, as getCollision does.
	        blocks.setBlockBounds(fromX, fromY, fromZ, toX, toY, toZ);
	        return fullStep;
	    }
	    
	    /**
	     * Looks at the stair behind this one for an inner corner; when found it sets the bounds to
	     * the extra quarter block filling that corner and returns true, and otherwise returns
	     * false without touching the bounds.
	     */
	    private static boolean setCollisionBlockBounds(IBlockAreaClient blockAccess, LocalPos pos, BlockClient blocks) {
	        StateClient state = blockAccess.getState(pos);
	        Side side = state.getValue(FACING);
	        StairHalf half = state.getValue(HALF);
	        boolean istop = half == StairHalf.TOP;
	        float fromY = 0.5F;
	        float toY = 1.0F;

	        if (istop) {
	            fromY = 0.0F;
	            toY = 0.5F;
	        }

	        float fromX = 0.0F;
	        float toX = 0.5F;
	        float fromZ = 0.5F;
	        float toZ = 1.0F;
	        boolean innerCorner = false;

	        if (side == Side.EAST) {
	            StateClient otherState = blockAccess.getState(pos.west());
	            BlockClient block = otherState.getBlock();

	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);

	                if (otherSide == Side.NORTH && !isSameStair(blockAccess, pos.north(), state)) {
	                    fromZ = 0.0F;
	                    toZ = 0.5F;
	                    innerCorner = true;
	                } else if (otherSide == Side.SOUTH && !isSameStair(blockAccess, pos.south(), state)) {
	                    fromZ = 0.5F;
	                    toZ = 1.0F;
	                    innerCorner = true;
	                }
	            }
	        } else if (side == Side.WEST) {
	            StateClient otherState = blockAccess.getState(pos.east());
	            BlockClient block = otherState.getBlock();

	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                fromX = 0.5F;
	                toX = 1.0F;
	                Side otherSide = otherState.getValue(FACING);

	                if (otherSide == Side.NORTH && !isSameStair(blockAccess, pos.north(), state)) {
	                    fromZ = 0.0F;
	                    toZ = 0.5F;
	                    innerCorner = true;
	                } else if (otherSide == Side.SOUTH && !isSameStair(blockAccess, pos.south(), state)) {
	                    fromZ = 0.5F;
	                    toZ = 1.0F;
	                    innerCorner = true;
	                }
	            }
	        } else if (side == Side.SOUTH) {
	            StateClient otherState = blockAccess.getState(pos.north());
	            BlockClient block = otherState.getBlock();

	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                fromZ = 0.0F;
	                toZ = 0.5F;
	                Side otherSide = otherState.getValue(FACING);

	                if (otherSide == Side.WEST && !isSameStair(blockAccess, pos.west(), state)) {
	                    innerCorner = true;
	                } else if (otherSide == Side.EAST && !isSameStair(blockAccess, pos.east(), state)) {
	                    fromX = 0.5F;
	                    toX = 1.0F;
	                    innerCorner = true;
	                }
	            }
	        } else if (side == Side.NORTH) {
	            StateClient otherState = blockAccess.getState(pos.south());
	            BlockClient block = otherState.getBlock();

	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);

	                if (otherSide == Side.WEST && !isSameStair(blockAccess, pos.west(), state)) {
	                    innerCorner = true;
	                } else if (otherSide == Side.EAST && !isSameStair(blockAccess, pos.east(), state)) {
	                    fromX = 0.5F;
	                    toX = 1.0F;
	                    innerCorner = true;
	                }
	            }
	        }
	        // Bounds change only for an inner corner, so a false result leaves the step bounds
	        // from setBaseBlockBounds in place.
	        if (innerCorner)
	        	blocks.setBlockBounds(fromX, fromY, fromZ, toX, toY, toZ);
	        return innerCorner;
	    }

	    /**
	     * Adds up to three boxes that intersect mask: the slab, the step, and for a full step an
	     * inner-corner quarter if one exists; an outer corner's shrunken step never gets the
	     * quarter.
	     */
	    public static void getCollision(IBlockAreaClient world, LocalPos pos, StateClient state, BoundingBox mask, List<BoundingBox> list, BlockClient block) {
	        setBaseCollisionBounds(state, block);
	        BoundingBox bb = block.getCurrentBox(pos);
	        if (mask.intersectsWith(bb))
	        	list.add(bb);
	        // This call both sets the step bounds and reports whether the step is full width,
	        // which gates the inner-corner check.
	        boolean fullStep = setBaseBlockBounds(world, pos, block);
	        bb = block.getCurrentBox(pos);
	        if (mask.intersectsWith(bb))
	        	list.add(bb);
	        if (fullStep) {
	        	if (setCollisionBlockBounds(world, pos, block)) {
	        		bb = block.getCurrentBox(pos);
	        		if (mask.intersectsWith(bb))
	                	list.add(bb);
	        	}
	        }
			// Restores the full cube so the block is not left at the last sub-box after collision
			// queries.
			block.setBlockBounds(0, 0, 0, 1, 1, 1);
	    }
	    
	    /**
	     * Traces the ray once per octant and returns the hit nearest the start, found as the hit
	     * farthest from end; octants listed in MATRIX for this facing and half are never traced,
	     * so empty corners cannot be hit.
	     */
	    public static HitPositionClient rayTrace(IBlockAreaClient worldIn, LocalPos pos, Vec3 start, Vec3 end, BlockClient block) {
	    	HitPositionClient[] hitResults = new HitPositionClient[8];
	        StateClient state = worldIn.getState(pos);
	        int facing = state.getValue(FACING).getHorizontalIndex();
	        boolean top = state.getValue(HALF) == StairHalf.TOP;
	        // Top stairs use rows 4 to 7, so a TOP stair with horizontal index 1 uses MATRIX[5],
	        // which is {1, 3}.
	        int[] skipped = MATRIX[facing + (top ? 4 : 0)];
	        hasRaytraced = true;

	    	for (int ii = 0; ii < 8; ii++) {
	    		rayTracePass = ii;
	    		// binarySearch needs each MATRIX row in ascending order, which every row is; a
	    		// negative result means the octant is not skipped.
	    		if (Arrays.binarySearch(skipped, ii) < 0)
	    			hitResults[ii] = block.rayTrace(worldIn, pos, start, end);
	    	}
	    	
	    	hasRaytraced = false;

	    	for (int k : skipped)
	    		hitResults[k] = null;

	        // Starting at 0 means a hit exactly at end is never chosen, and null is returned when
	        // no octant was hit.
	        HitPositionClient result = null;
	        double farthest = 0;

	        for (HitPositionClient hit : hitResults)
	        	if (hit != null) {
	                double dist = hit.vec.distanceSq(end);
	                if (dist > farthest) {
	                    result = hit;
	                    farthest = dist;
	                }
	            }
	        return result;
	    }
		
		/**
		 * SHAPE appears in both arrays, while FACING and HALF appear only in the second with the
		 * decoded extras.
		 */
		public BlockStairsClient(Property[] extra) {
			super(new Property[] {SHAPE}, union(extra, FACING, HALF, SHAPE));
		}
		@Override
		public void setBounds(IBlockAreaClient world, LocalPos pos) {
			setBounds(world, pos, this);
		}
		@Override
		public void getCollision(IBlockAreaClient world, LocalPos pos, StateClient state, BoundingBox mask, List<BoundingBox> list) {
			getCollision(world, pos, state, mask, list, this);
		}
		/**
		 * During a pass the base ray trace is used on the current octant; otherwise the call
		 * enters the eight-pass search, so the search never recurses into itself.
		 */
		@Override
		public HitPositionClient rayTrace(IBlockAreaClient worldIn, LocalPos pos, Vec3 start, Vec3 end) {
			return hasRaytraced ? super.rayTrace(worldIn, pos, start, end) : rayTrace(worldIn, pos, start, end, this);
		}
		/**
		 * Checks the stair in front, as setBaseBlockBounds does, and returns 0 for straight or 1
		 * or 2 for the two outer-corner sides; the top half swaps 1 and 2 because the shape is
		 * mirrored vertically.
		 */
		private int getOuterShape(IBlockAreaClient blockAccess, LocalPos pos) {
			StateClient state = blockAccess.getState(pos);
	        Side side = state.getValue(FACING);
	        StairHalf half = state.getValue(HALF);
	        boolean istop = half == StairHalf.TOP;

	        if (side == Side.EAST) {
	            StateClient otherState = blockAccess.getState(pos.east());
	            BlockClient block = otherState.getBlock();
	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);
	                if (otherSide == Side.NORTH && !isSameStair(blockAccess, pos.south(), state))
	                    return istop ? 1 : 2;
	                else if (otherSide == Side.SOUTH && !isSameStair(blockAccess, pos.north(), state))
	                    return istop ? 2 : 1;
	            }
	        } else if (side == Side.WEST) {
	            StateClient otherState = blockAccess.getState(pos.west());
	            BlockClient block = otherState.getBlock();
	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);
	                if (otherSide == Side.NORTH && !isSameStair(blockAccess, pos.south(), state))
	                    return istop ? 2 : 1;
	                else if (otherSide == Side.SOUTH && !isSameStair(blockAccess, pos.north(), state))
	                    return istop ? 1 : 2;
	            }
	        } else if (side == Side.SOUTH) {
	            StateClient otherState = blockAccess.getState(pos.south());
	            BlockClient block = otherState.getBlock();
	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);
	                if (otherSide == Side.WEST && !isSameStair(blockAccess, pos.east(), state))
	                    return istop ? 2 : 1;
	                else if (otherSide == Side.EAST && !isSameStair(blockAccess, pos.west(), state))
	                    return istop ? 1 : 2;
	            }
	        } else if (side == Side.NORTH) {
	            StateClient otherState = blockAccess.getState(pos.north());
	            BlockClient block = otherState.getBlock();
	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);
	                if (otherSide == Side.WEST && !isSameStair(blockAccess, pos.east(), state))
	                    return istop ? 1 : 2;
	                else if (otherSide == Side.EAST && !isSameStair(blockAccess, pos.west(), state))
	                    return istop ? 2 : 1;
	            }
	        }
			return 0;
		}
		/**
		 * Mirror of getOuterShape that checks the stair behind, as setCollisionBlockBounds does; 0
		 * means straight and 1 or 2 pick the inner-corner side, swapped for the top half.
		 */
		private int getInnerShape(IBlockAreaClient blockAccess, LocalPos pos) {
			StateClient state = blockAccess.getState(pos);
	        Side side = state.getValue(FACING);
	        StairHalf half = state.getValue(HALF);
	        boolean istop = half == StairHalf.TOP;

	        if (side == Side.EAST) {
	            StateClient otherState = blockAccess.getState(pos.west());
	            BlockClient block = otherState.getBlock();
	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);
	                if (otherSide == Side.NORTH && !isSameStair(blockAccess, pos.north(), state))
	                    return istop ? 1 : 2;
	                else if (otherSide == Side.SOUTH && !isSameStair(blockAccess, pos.south(), state))
	                    return istop ? 2 : 1;
	            }
	        } else if (side == Side.WEST) {
	            StateClient otherState = blockAccess.getState(pos.east());
	            BlockClient block = otherState.getBlock();
	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);
	                if (otherSide == Side.NORTH && !isSameStair(blockAccess, pos.north(), state))
	                    return istop ? 2 : 1;
	                else if (otherSide == Side.SOUTH && !isSameStair(blockAccess, pos.south(), state))
	                    return istop ? 1 : 2;
	            }
	        } else if (side == Side.SOUTH) {
	            StateClient otherState = blockAccess.getState(pos.north());
	            BlockClient block = otherState.getBlock();
	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);
	                if (otherSide == Side.WEST && !isSameStair(blockAccess, pos.west(), state))
	                    return istop ? 2 : 1;
	                else if (otherSide == Side.EAST && !isSameStair(blockAccess, pos.east(), state))
	                    return istop ? 1 : 2;
	            }
	        } else if (side == Side.NORTH) {
	            StateClient otherState = blockAccess.getState(pos.south());
	            BlockClient block = otherState.getBlock();
	            if (isBlockStairs(block) && half == otherState.getValue(HALF)) {
	                Side otherSide = otherState.getValue(FACING);
	                if (otherSide == Side.WEST && !isSameStair(blockAccess, pos.west(), state))
	                    return istop ? 1 : 2;
	                else if (otherSide == Side.EAST && !isSameStair(blockAccess, pos.east(), state))
	                    return istop ? 2 : 1;
	            }
	        }
			return 0;
		}
		/**
		 * A full step can only form an inner corner and a shrunken step only an outer one, so the
		 * result of setBaseBlockBounds picks which helper decides SHAPE; as a side effect the
		 * block's bounds stay at the step box.
		 */
		@Override
		public StateClient getState(StateClient state, IBlockAreaClient worldIn, LocalPos pos) {
	        // Example: facing EAST, bottom half, nothing stair-like to the east, a bottom stair
	        // facing SOUTH to the west and no identical stair to the south gives inner shape 1, so
	        // SHAPE becomes INNER_RIGHT.
	        if (setBaseBlockBounds(worldIn, pos, this)) {
	        	switch (getInnerShape(worldIn, pos)) {
                case 0: state = state.withProperty(SHAPE, StairShape.STRAIGHT); break;
                case 1: state = state.withProperty(SHAPE, StairShape.INNER_RIGHT); break;
                case 2: state = state.withProperty(SHAPE, StairShape.INNER_LEFT); break;
	        	}
	        } else {
	        	switch (getOuterShape(worldIn, pos)) {
                case 0: state = state.withProperty(SHAPE, StairShape.STRAIGHT); break;
                case 1: state = state.withProperty(SHAPE, StairShape.OUTER_RIGHT); break;
                case 2: state = state.withProperty(SHAPE, StairShape.OUTER_LEFT); break;
	        	}
	        }
			return state;
		}
	}

	/**
	 * Reads a property name of up to 0x80 characters and a type, then any type-specific data; the
	 * name is always read, even for the three fixed shared properties that ignore it, which keeps
	 * the stream aligned.
	 */
	private static Property deserializeProperty(PacketBuffer buf) {
		String name = buf.readString(0x80);
		PropertyType type = buf.readEnumValue(PropertyType.values());
		switch (type) {
		// Ranges are two varints, minimum then maximum, passed straight to the integer property.
		case INT:                // Ganzzahl
			int min = buf.readVarInt();
			int max = buf.readVarInt();
			return PropertyInteger.create(name, min, max);

		case ROTATABLE:          // Rotierbar
			return Rotatable.FACING;

		case DIRECTIONAL:        // Ausrichtbar
			return Directional.FACING;

		case RAIL_DIRECTION:     // Schienenausrichtung
			return IBlockRail.SHAPE;

		// A named list of up to 256 value names; each value's ordinal is its position in the list,
		// so the sender's order defines the ordinals.
		case GENERIC: {
			int num = buf.readVarInt();
			if (num > 0x100)
				throw new DecoderException("Zu viele Werte vorhanden (" + num + " > 256)");
			EnumProperty[] values = new EnumProperty[num];
			for (int z = 0; z < values.length; z ++)
				values[z] = new EnumProperty(z, buf.readString(0x80));
			return PropertyEnum.create(name, EnumProperty.class, values);
		}

		// Any type without its own case decodes as a boolean with no further bytes.
		default: // Wahrheitswert
			return PropertyBool.create(name);
		}
	}
	
	/**
	 * Reads the type-specific fields that follow the property list and builds the block; props is
	 * already decoded and some readers ignore it.
	 */
	private static interface BlockDeserializer {
		public BlockClient deserialize(PacketBuffer buf, Property[] props);
	}
	
	/**
	 * Keyed by TileType; the static initializer registers eight types, and readBlock looks the
	 * decoded type up here.
	 */
	private static final Map<TileType, BlockDeserializer> MAPPING = new EnumMap<>(TileType.class);
	/**
	 * Position matters: the tag id on the wire is the index plus one, so the tool reader
	 * registered first is id 1 and the armor reader is id 2.
	 */
	private static final List<Function<PacketBuffer, Supplier<ItemTagClient>>> DESERIALIZERS = new ArrayList<>();
	
	private static void register(TileType type, BlockDeserializer func) {
		MAPPING.put(type, func);
	}

	private static <T extends ItemTagClient> void registerTag(Function<PacketBuffer, Supplier<ItemTagClient>> deserializer) {
		DESERIALIZERS.add(deserializer);
	}
	
	static {
		// Tool tag: a level varint then an equipment type; the object is built by the returned
		// supplier so it can be created after all items are mapped.
		registerTag((buf) -> {
			int level = buf.readVarInt();
			Equipment type = buf.readEnumValue(Equipment.VALUES);
			return () -> new ItemTagClient.ToolInfo(level, type);
		});
		// Armor tag: a reduction varint, an equipment type and a texture name, read in that order.
		registerTag((buf) -> {
			int reduction = buf.readVarInt();
			Equipment type = buf.readEnumValue(Equipment.VALUES);
			String texture = buf.readString(0x80);
			return () -> new ItemTagClient.ArmorInfo(reduction, type, texture);
		});
		// Plain blocks read nothing extra and keep all decoded properties in the second array.
		register(TileType.NORMAL, (buf, props) -> new BlockClient(new Property[0], props));
		// Java evaluates arguments left to right, so the hot flag is read before the flowing
		// block's name; both liquid readers ignore props.
		register(TileType.LIQUID_STATIC, (buf, props) -> new BlockStaticLiquidClient(buf.readBoolean(), buf.readString(0x80)));
		register(TileType.LIQUID_DYNAMIC, (buf, props) -> new BlockLiquidClient(buf.readBoolean()));
		register(TileType.FIRE, (buf, props) -> new BlockFireClient(props));
		register(TileType.STAIRS, (buf, props) -> new BlockStairsClient(props));
		register(TileType.RAIL, (buf, props) -> new BlockRailClient(props));
		// Reads the standing flag once per block type; every sign entity this block creates uses
		// that same captured flag.
		register(TileType.SIGN, (buf, props) -> {
			boolean standing = buf.readBoolean();
			return new BlockTile(props) {
				@Override
				public TileEntityClient createNewTileEntity() {
					return new ClientSign(standing);
				}
			};
		});
		// Reads the density once per block type and captures it for each display entity the block
		// creates.
		register(TileType.DISPLAY, (buf, props) -> {
			int density = buf.readVarInt();
			return new BlockTile(props) {
				@Override
				public TileEntityClient createNewTileEntity() {
					return new ClientDisplay(density);
				}
			};
		});
	}
	
	/**
	 * Decodes one block: type, up to 256 properties, type-specific fields, default state name,
	 * per-state bounds and boxes, animated textures, a flag byte and a fixed run of scalar
	 * attributes.
	 */
	private static BlockClient readBlock(PacketBuffer buf) {
		TileType type = buf.readEnumValue(TileType.values());
		int num = buf.readVarInt();
		if (num > 0x100)
			throw new DecoderException("Zu viele Eigenschaften vorhanden (" + num + " > 256)");
		Property[] properties = new Property[num];
		for (int z = 0; z < properties.length; z ++)
			properties[z] = deserializeProperty(buf);

		// Dispatches on the decoded type to build the block from the MAPPING entry for that type.
		BlockClient block = MAPPING.get(type).deserialize(buf, properties);

		// Lets the default state be found by its full id string; the default must name one of this
		// block's valid states.
		Map<String, StateClient> stateMap = new HashMap<>();
		for (StateClient state : block.getValidStates())
			stateMap.put(state.getFullId(), state);
		String defState = buf.readString(0x200);
		StateClient def = stateMap.get(defState);
		if (def == null)
			throw new DecoderException("Blockzustand " + defState + " existiert nicht");
		block.setDefaultState(def);
		
		List<StateClient> orderedStates = new ArrayList<>();
		boolean blocking = false;
		// One record per valid state follows in the order getValidStates returns them, so the
		// sender must write them in the same order.
		for (StateClient state : block.getValidStates()) {
			state.minX = buf.readFloat();
			state.minY = buf.readFloat();
			state.minZ = buf.readFloat();
			state.maxX = buf.readFloat();
			state.maxY = buf.readFloat();
			state.maxZ = buf.readFloat();

			// The flag decides whether a box follows; without one the state's setCollision gets
			// null.
			if (buf.readBoolean()) { // Selection
				double minX = buf.readFloat();
				double minY = buf.readFloat();
				double minZ = buf.readFloat();
				double maxX = buf.readFloat();
				double maxY = buf.readFloat();
				double maxZ = buf.readFloat();
				state.setCollision(new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ));
			} else
				state.setCollision(null);

			// Each state carries up to 256 boxes; num is reused from the property count.
			num = buf.readVarInt();
			if (num > 0x100)
				throw new DecoderException("Zu viele Kollisionsboxen vorhanden (" + num + " > 256)");
			BoundingBox[] bbs = new BoundingBox[num];
			for (int z = 0; z < bbs.length; z ++) {
				double minX = buf.readFloat();
				double minY = buf.readFloat();
				double minZ = buf.readFloat();
				double maxX = buf.readFloat();
				double maxY = buf.readFloat();
				double maxZ = buf.readFloat();
				bbs[z] = new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
			}
			// The block is marked blocking if any one of its states has at least one box.
			blocking |= bbs.length > 0;
			state.setCollisions(bbs);
		}
		// Block bounds start from the default state's six floats, narrowed from double to float.
		block.setBlockBounds((float)def.minX, (float)def.minY, (float)def.minZ, (float)def.maxX, (float)def.maxY, (float)def.maxZ);
		block.setBlocking(blocking);
		// The lookup is needed only to find the default state.
		stateMap.clear();

		num = buf.readVarInt();
		if (num > 0x100)
			throw new DecoderException("Zu viele Animationen vorhanden (" + num + " > 256)");
		// Each animated texture carries either a TextureAnimInfo (animation type plus an int
		// color) when the flag is set, or a single varint stored as an Integer.
		for (int z = 0; z < num; z ++) {
			String tex = buf.readString(0x80);
			Object anim;
			if (buf.readBoolean()) {
				TextureAnimation atype = buf.readEnumValue(TextureAnimation.values());
				int color = buf.readInt();
				anim = new TextureAnimInfo(atype, color);
			} else
				anim = (Integer)buf.readVarInt();
			block.addAnimated(tex, anim);
		}
		
		// Bit 0 clear makes the block either no-cube (bit 1 clear) or transparent (bit 1 set);
		// with bit 0 set neither applies. Flags 0x12 give transparent plus flammable; the byte is
		// signed, but the mask still finds bit 7 since -128 and 128 share that bit.
		byte flags = buf.readByte();
		if ((flags & 1) == 0)
			if ((flags & 2) == 0)
				block.setNoCube();
			else
				block.setTransparent();
		if ((flags & 4) != 0)
			block.setXrayVisible();
		if ((flags & 8) != 0)
			block.setLadder();
		if ((flags & 16) != 0)
			block.setFlammable();
		if ((flags & 32) != 0)
			block.setLeaves();
		if ((flags & 64) != 0)
			block.setSnow();
		if ((flags & 128) != 0)
			block.setRenderMaterial();
		// Light is a plain int read after the flag byte.
		block.setLight(buf.readInt());
		// The tool is optional; a levelled tool has a level varint after it, any other tool gets
		// -1 and no extra bytes, and a null tool leaves the block unchanged.
		Equipment tool = buf.readEnumOrNull(Equipment.VALUES);
		if (tool != null && tool.isLevelled())
			block.setMiningTool(tool, buf.readVarInt());
		else if (tool != null)
			block.setMiningTool(tool, -1);

		// Four floats in fixed order: slipperiness, motion factor, bounce factor, stickiness.
		block.setSlipperiness(buf.readFloat());
		block.setMotionFactor(buf.readFloat());
		block.setBounceFactor(buf.readFloat());
		block.setStickyness(buf.readFloat());
		block.setDisplay(buf.readString(0x200));
		// An empty info string leaves the block without info instead of setting an empty one.
		String info = buf.readString(0x200);
		if (!info.isEmpty())
			block.setInfo(info);
		block.setItemPosition(buf.readEnumValue(GuiPosition.values()));
		// The optional display type carries an int only when present.
		DisplayType display = buf.readEnumOrNull(DisplayType.values());
		if (display != null)
			block.setDisplayType(display, buf.readInt());
		// One action string per ItemControl value in enum order; an empty string clears that
		// action.
		for (ItemControl action : ItemControl.values()) {
			String act = buf.readString(0x200);
			block.setBlockAction(action, act.isEmpty() ? null : act);
		}
		return block;
	}
	
	/**
	 * Id 0 means no tag and any id above the list size also yields null; in both cases nothing
	 * more is read. Id 2 runs the armor reader at index 1.
	 */
	private static Supplier<ItemTagClient> readTag(PacketBuffer buf) {
		int id = buf.readVarInt();
		if (id > 0 && id <= DESERIALIZERS.size())
			return DESERIALIZERS.get(id - 1).apply(buf);
		return null;
	}

	/**
	 * Resolves a stack by item name, which needs ItemMapping filled first; an unknown name throws
	 * DecoderException.
	 */
	private static ItemStackClient item(RPacketRegistry.StackInfo info) {
		ItemClient item = ItemMapping.byName(info.id());
		if (item == null)
			throw new DecoderException("Gegenstand " + info.id() + " existiert nicht");
		return new ItemStackClient(item, info.size());
	}

	/**
	 * Keeps the input order, so recipe slots line up with the stacks as read.
	 */
	private static ItemStackClient[] item(RPacketRegistry.StackInfo[] infos) {
		ItemStackClient[] data = new ItemStackClient[infos.length];
		for (int z = 0; z < data.length; z ++)
			data[z] = item(infos[z]);
		return data;
	}

	/**
	 * The item id string comes first, then the count varint.
	 */
	private static RPacketRegistry.StackInfo readStack(PacketBuffer buf) {
		String id = buf.readString(0x80);
		return new RPacketRegistry.StackInfo(id, buf.readVarInt());
	}

	/**
	 * A stack list is at most 256 entries.
	 */
	private static RPacketRegistry.StackInfo[] readStacks(PacketBuffer buf) {
		int num = buf.readVarInt();
		if (num > 0x100)
			throw new DecoderException("Gegenstandsliste zu groß (" + num + " > 256)");
		RPacketRegistry.StackInfo[] infos = new RPacketRegistry.StackInfo[num];
		for (int z = 0; z < infos.length; z ++)
			infos[z] = readStack(buf);
		return infos;
	}
	
	/**
	 * Decodes one item in a fixed field order; fields missing from the stream are never defaulted
	 * here, so the sender must write each of them.
	 */
	private static ItemClient readItem(PacketBuffer buf) {
		ItemClient item = new ItemClient();
		item.setWeight(buf.readVarInt());
		String name = buf.readString(0x200);
		int num = buf.readVarInt();
		// With zero description lines only the name is set.
		if (num > 0) {
			String[] desc = new String[num];
			for (int z = 0; z < desc.length; z ++)
				desc[z] = buf.readString(0x200);
			item.setDisplay(name, desc);
		} else
			item.setDisplay(name);
		// The tab is optional, while the color enum is required.
		item.setTab(buf.readEnumOrNull(CheatTab.values()));
		item.setColor(buf.readEnumValue(Color.VALUES));
		item.setDefaultColor(buf.readInt());
		item.setMaxDamage(buf.readInt());
		// Bit 0 marks a built-in model, bit 1 a DM-only item and bit 2 a camera.
		byte flags = buf.readByte();
		if ((flags & 1) != 0)
			item.setBuiltinModel();
		if ((flags & 2) != 0)
			item.setDmOnly();
		if ((flags & 4) != 0)
			item.setCamera();
		item.setItemPosition(buf.readEnumValue(ItemAction.values()));
		item.setWieldType(buf.readEnumOrNull(WieldType.values()));
		item.setCategory(buf.readEnumOrNull(ItemCategory.values()));
		// Textures are set only when at least one name is present; otherwise setTextures is never
		// called.
		num = buf.readVarInt();
		if (num > 0) {
			String[] tex = new String[num];
			for (int z = 0; z < tex.length; z ++)
				tex[z] = buf.readString(0x80);
			item.setTextures(tex);
		}
		// Texture colors are always set, possibly as an empty array.
		num = buf.readVarInt();
		int[] colors = new int[num];
		for (int z = 0; z < colors.length; z ++)
			colors[z] = buf.readInt();
		item.setTextureColors(colors);
		// Base tooltips and the later tooltips share one layout: texture name, description, color.
		num = buf.readVarInt();
		ItemStackClient.ItemProperty[] tooltips = new ItemStackClient.ItemProperty[num];
		for (int z = 0; z < tooltips.length; z ++) {
			String tex = buf.readString(0x80);
			String desc = buf.readString(0x200);
			int color = buf.readInt();
			tooltips[z] = new ItemStackClient.ItemProperty(tex, desc, color);
		}
		item.setBaseTooltips(tooltips);
		num = buf.readVarInt();
		tooltips = new ItemStackClient.ItemProperty[num];
		for (int z = 0; z < tooltips.length; z ++) {
			String tex = buf.readString(0x80);
			String desc = buf.readString(0x200);
			int color = buf.readInt();
			tooltips[z] = new ItemStackClient.ItemProperty(tex, desc, color);
		}
		item.setTooltips(tooltips);
		for (ItemControl action : ItemControl.values()) {
			String act = buf.readString(0x200);
			item.setItemAction(action, act.isEmpty() ? null : act);
		}
		return item;
	}
	
	/**
	 * Holds a part by name until PartMapping is filled, which in deserialize happens after the
	 * species section is read.
	 */
	private static record UnresolvedPartInfo(String id, int[] colors, int xPos, int yPos, int zPos, List<int[]> randomColors) { }
	
	/**
	 * A negative class id means no class; any other id must already be in RaceMapping, which is
	 * why classes precede species in the stream.
	 */
	private static UnresolvedLivingInfo readLivingInfo(PacketBuffer buf) {
		String display = buf.readString(0x200);
		int id = buf.readVarInt();
		LivingClassClient clazz = id < 0 ? null : RaceMapping.classById(id);
		if (id >= 0 && clazz == null)
			throw new DecoderException("Klasse mit ID " + id + " existiert nicht");
		int num = buf.readVarInt();
		List<UnresolvedPartInfo> parts = new ArrayList<>(num);
		for (int z = 0; z < num; z ++)
			parts.add(readPartInfo(buf));
		Alignment align = buf.readEnumValue(Alignment.values());
		int height = buf.readVarInt();
		// Species and parts stay null in this placeholder and are filled only when
		// resolveLivingInfo builds the final object.
		return new UnresolvedLivingInfo(new LivingInfoClient(null, clazz, display, null, align, height), parts);
	}
	
	/**
	 * Builds a new LivingInfoClient with the owning species and looked-up parts, copying class,
	 * display name, alignment and height from the placeholder.
	 */
	private static LivingInfoClient resolveLivingInfo(SpeciesClient species, UnresolvedLivingInfo unresolved) {
		List<PartInfo> parts = new ArrayList<>(unresolved.unresolved.size());
		for (UnresolvedPartInfo p : unresolved.unresolved)
			parts.add(resolvePartInfo(p));
		LivingInfoClient info = unresolved.info();
		return new LivingInfoClient(species, info.clazz, info.display, parts, info.align, info.height);
	}
	
	/**
	 * Reads a part reference with position, up to 4 colors and up to 512 random color sets.
	 */
	private static UnresolvedPartInfo readPartInfo(PacketBuffer buf) {
		String id = buf.readString(0x80);
		int xPos = buf.readVarInt();
		int yPos = buf.readVarInt();
		int zPos = buf.readVarInt();
		int num = buf.readVarInt();
		if (num > 4)
			throw new DecoderException("Zu viele Farben definiert (" + num + " > 4)");
		int[] colors = new int[num];
		for (int z = 0; z < colors.length; z ++)
			colors[z] = buf.readInt();
		// num is reused here for the count of random color sets.
		num = buf.readVarInt();
		if (num > 0x200)
			throw new DecoderException("Zu viele Zufallsfarben definiert (" + num + " > 512)");
		List<int[]> randomColors;
		// Each random set has exactly as many entries as the base colors; with none the list stays
		// null rather than empty.
		if (num > 0) {
			randomColors = new ArrayList<>(num);
			for (int z = 0; z < num; z ++) {
				int[] rcolor = new int[colors.length];
				for (int n = 0; n < rcolor.length; n ++)
					rcolor[n] = buf.readInt();
				randomColors.add(rcolor);
			}
		} else
			randomColors = null;
		return new UnresolvedPartInfo(id, colors, xPos, yPos, zPos, randomColors);
	}
	
	/**
	 * Throws DecoderException when the part name is unknown or when the decoded color count
	 * differs from the part's own color slots, e.g. 3 decoded colors against 2 slots.
	 */
	private static PartInfo resolvePartInfo(UnresolvedPartInfo unresolved) {
		Part part = PartMapping.byName(unresolved.id);
		if (part == null)
			throw new DecoderException("Teil " + unresolved.id + " existiert nicht");
		PartInfo info = new PartInfo(part);
		info.xPos = unresolved.xPos;
		info.yPos = unresolved.yPos;
		info.zPos = unresolved.zPos;
		if (unresolved.colors.length != info.colors.length)
			throw new DecoderException("Falsche Anzahl an Farben (" + unresolved.colors.length + " != " + info.colors.length + ")");
		System.arraycopy(unresolved.colors, 0, info.colors, 0, info.colors.length);
		// The random color list is assigned, not copied, so the PartInfo shares it with the
		// unresolved record.
		info.randomColors = unresolved.randomColors;
		return info;
	}
		
	/**
	 * A species whose character entries still hold part names.
	 */
	private static record UnresolvedSpecies(SpeciesClient species, List<UnresolvedLivingInfo> chars) {
		
	}
	
	/**
	 * Reads display name, color, one action per ItemControl, flags, equipment slots, model type
	 * and character entries; empty action strings become null.
	 */
	private static UnresolvedSpecies readSpecies(PacketBuffer buf) {
		String display = buf.readString(0x200);
		int color = buf.readInt();
		String[] actions = new String[ItemControl.values().length];
		for (int n = 0; n < actions.length; n ++) {
			actions[n] = buf.readString(0x200);
			actions[n] = actions[n].isEmpty() ? null : actions[n];
		}
		SpeciesClient species = new SpeciesClient(display, color, actions);
		// Flags and slots are appended to the species' own collections with no count limit.
		int num = buf.readVarInt();
		for (int z = 0; z < num; z ++)
			species.flags.add(buf.readEnumValue(CommonFlag.values()));
		num = buf.readVarInt();
		for (int z = 0; z < num; z ++)
			species.slots.add(buf.readEnumValue(Equipment.VALUES));
		species.model = buf.readEnumValue(ModelType.VALUES);
		num = buf.readVarInt();
		List<UnresolvedLivingInfo> chars = new ArrayList<>(num);
		for (int z = 0; z < num; z ++) {
			chars.add(readLivingInfo(buf));
		}
		return new UnresolvedSpecies(species, chars);
	}
	
	/**
	 * Fills the species' character list in stream order; it needs PartMapping ready.
	 */
	private static SpeciesClient resolveSpecies(UnresolvedSpecies unresolved) {
		SpeciesClient species = unresolved.species();
		for (UnresolvedLivingInfo chars : unresolved.chars())
			species.chars.add(resolveLivingInfo(species, chars));
		return species;
	}
	
	/**
	 * One species entry with its id, optional base species name (null when empty) and whether it
	 * registers as a base.
	 */
	private static record UnresolvedRaceInfo(String id, String base, boolean isBase, UnresolvedSpecies unresolved) {
		
	}
	
	/**
	 * Reads a part's texture, name, six signed byte bounds, a color count of at most 4, an alpha
	 * mask and one option byte.
	 */
	private static Part readPart(PacketBuffer buf) {
		String texture = buf.readString(0x100);
		String name = buf.readString(0x200);
		// Bounds are signed bytes, so each lies between -128 and 127.
		int minX = buf.readByte();
		int minY = buf.readByte();
		int minZ = buf.readByte();
		int maxX = buf.readByte();
		int maxY = buf.readByte();
		int maxZ = buf.readByte();
		int colors = buf.readByte();
		if (colors > 4)
			throw new DecoderException("Zu viele Farben definiert (" + colors + " > 4)");
		// Bit z of this byte marks color z as having alpha; with 3 colors and 0b0101 the mask is
		// {true, false, true}.
		byte alpha = buf.readByte();
		boolean[] alphaMask = new boolean[colors];
		for (int z = 0; z < alphaMask.length; z ++)
			alphaMask[z] = (alpha & (1 << z)) != 0;
		// 0xFE and 0xFD mean true and false, 0xFF means no option, and any other value 0 to 252 is
		// kept as an Integer.
		int option = buf.readUnsignedByte();
		Object options;
		switch (option) {
		case 0xFE: options = true; break;
		case 0xFD: options = false; break;
		case 0xFF: options = null; break;
		default: options = option; break;
		}
		return new Part(texture, name, minX, minY, minZ, maxX, maxY, maxZ, alphaMask, options);
	}

	/**
	 * Reads a model: name, rotation, uv-lock flag and up to 256 elements, each with bounds, a flag
	 * byte, an optional rotation and up to 6 faces.
	 */
	private static Model readModel(PacketBuffer buf) {
		Model model = new Model(buf.readString(0x80));
		model.rotate(buf.readEnumValue(ModelRotation.values()));
		if (buf.readBoolean())
			model.uvLock();
		int num = buf.readVarInt();
		if (num > 0x100)
			throw new DecoderException("Zu viele Elemente definiert (" + num + " > 256)");
		List<BlockPart> elems = model.getElements();
		for (int z = 0; z < num; z ++) {
			float minX = buf.readFloat();
			float minY = buf.readFloat();
			float minZ = buf.readFloat();
			float maxX = buf.readFloat();
			float maxY = buf.readFloat();
			float maxZ = buf.readFloat();
			// Bit 0 turns shading on, bit 1 means a rotation follows, and bit 2 goes to the
			// rotation as its final flag.
			byte flags = buf.readByte();
			boolean shade = (flags & 1) != 0;
			BlockPartRotation rot;
			if ((flags & 2) != 0) {
				// Origins are scaled by 16, so an origin of 0.5 becomes 8.
				float originX = buf.readFloat() * 16f;
				float originY = buf.readFloat() * 16f;
				float originZ = buf.readFloat() * 16f;
				Axis axis = buf.readEnumValue(Axis.values());
				float angle = buf.readFloat();
				rot = new BlockPartRotation(originX, originY, originZ, axis, angle, (flags & 4) != 0);
			} else
				rot = null;

			// A signed byte; more than 6 faces throws DecoderException.
			int sides = buf.readByte();
			if (sides > 0x6)
				throw new DecoderException("Zu viele Seiten definiert (" + sides + " > 6)");
			Map<Side, BlockPartFace> faces = new EnumMap<>(Side.class);

			for (int n = 0; n < sides; n ++) {
				Side side = buf.readEnumValue(Side.values());
				// Each side may appear at most once per element.
				if (faces.containsKey(side))
					throw new DecoderException("Seite " + side + " mehrfach definiert");
				String texture = buf.readString(0x80);
				// Each face has a texture, an optional cull side, a rotation short and four uv
				// floats.
				Side cull = buf.readEnumOrNull(Side.values());
				int rotation = buf.readShort();
				float[] uvs = new float[4];
				for (int s = 0; s < 4; s ++)
					uvs[s] = buf.readFloat();
				faces.put(side, new BlockPartFace(cull, texture, new BlockFaceUV(uvs, rotation)));
			}

			elems.add(new BlockPart(new Vec3f(minX, minY, minZ), new Vec3f(maxX, maxY, maxZ), faces, rot, shade));
		}
		return model;
	}
	
	/**
	 * Enum value created for a GENERIC property; the decoded name serves as both name arguments,
	 * and toString returns it.
	 */
	private static class EnumProperty extends Enumeration<EnumProperty> {
		protected EnumProperty(int ordinal, String name) {
			super(ordinal, name, name);
		}
		@Override
		public String toString() {
			return this.name;
		}
	}

	/**
	 * Every bank has exactly 256 instruments, each with feedback, algorithm, fixed flag,
	 * percussion number and up to 4 operators.
	 */
	private static Instrument[] readBank(PacketBuffer buf) {
		Instrument[] bank = new Instrument[256];
		for (int z = 0; z < 256; z ++) {
			Instrument instr = bank[z];
			int feedback1 = buf.readUnsignedByte();
			int feedback2 = buf.readUnsignedByte();
			int algo = buf.readUnsignedByte();
			boolean fixed = buf.readBoolean();
			int percnum = buf.readUnsignedByte();
			int num = buf.readUnsignedByte();
			if (num > 4)
				throw new DecoderException("Zu viele Operatoren (" + num + " > 4)");
			Operator[] ops = new Operator[num];
			for (int n = 0; n < num; n ++) {
				int mult = buf.readUnsignedByte();
				int level = buf.readUnsignedByte();
				int waveform = buf.readUnsignedByte();
				int attack = buf.readUnsignedByte();
				int decay = buf.readUnsignedByte();
				int sustain = buf.readUnsignedByte();
				int release = buf.readUnsignedByte();
				// Operator flags: bit 0 tremolo, bit 1 vibrato, bit 2 sustaining, bit 3 ksr.
				byte flags = buf.readByte();
				boolean tremolo = (flags & 1) != 0;
				boolean vibrato = (flags & 2) != 0;
				boolean sustaining = (flags & 4) != 0;
				boolean ksr = (flags & 8) != 0;
				int ksl = buf.readUnsignedByte();
				// Offset and detune are signed shorts, so negatives survive.
				int offset = buf.readShort();
				int detune = buf.readShort();
				ops[n] = new Operator(mult, level, waveform, attack, decay, sustain, release, tremolo, vibrato, sustaining, ksr, ksl, offset, detune);
			}
			bank[z] = new Instrument(feedback1, feedback2, algo, ops);
			// The percussion number is always read but applied only when fixed is set.
			if (fixed)
				bank[z].setFixed(percnum);
		}
		return bank;
	}
	
	/**
	 * Runs every section in stream order, mapping blocks, classes, objects and effects as they
	 * arrive and delaying parts, species, item links and recipes until their targets exist. The
	 * Client gets textures and models first, then the root dimension and chunks, and the wrapped
	 * buffer is released last.
	 */
	public static void deserialize(byte[] payload, Client gm) {
		ByteBuf buffer = HeapBuffer.wrappedBuffer(payload);
		PacketBuffer buf = new PacketBuffer(buffer);

		// Clearing first and mapping air before any decoded block gives the payload a fresh table
		// that always contains air.
		BlockMapping.clear();
		int num = buf.readVarInt();
		BlockMapping.map("air", BlockMapping.air);
		for (int z = 0; z < num; z ++) {
			String name = buf.readString(0x80);
			BlockClient block = readBlock(buf);
			BlockMapping.map(name, block);
		}
		// Liquid links resolve only after every block is mapped, so a static liquid may come
		// before its flowing counterpart.
		for (BlockClient block : BlockMapping.blocks())
			if (block instanceof IResolvable)
				((IResolvable)block).resolve();
		// States are registered after resolution, once the block set is final.
		BlockMapping.registerStates();
		// Teilkategorien
		num = buf.readVarInt();
		// Categories are only buffered here; they go into PartMapping later, just before parts are
		// linked to them.
		RPacketRegistry.PartCategoryInfo[] partCategories = new RPacketRegistry.PartCategoryInfo[num];
		for (int z = 0; z < num; z ++) {
			String id = buf.readString(0x80);
			PartSlot slot = buf.readEnumValue(PartSlot.VALUES);
			String name = buf.readString(0x80);
			partCategories[z] = new RPacketRegistry.PartCategoryInfo(id, slot, name);
		}
		
		// Teile
		num = buf.readVarInt();
		RPacketRegistry.PartsInfo[] parts = new RPacketRegistry.PartsInfo[num];
		for (int z = 0; z < num; z ++) {
			String id = buf.readString(0x80);
			Part part = readPart(buf);
			PartSlot slot = buf.readEnumValue(PartSlot.VALUES);
			String category = buf.readString(0x80);
			// An empty category name means the part belongs to no category.
			parts[z] = new RPacketRegistry.PartsInfo(id, part, slot, category.isEmpty() ? null : category);
		}
		
		// Klassen
		RaceMapping.clear();
		// Classes are mapped in stream order, and readLivingInfo looks them up by id during the
		// species section.
		num = buf.readVarInt();
		for (int z = 0; z < num; z ++) {
			String display = buf.readString(0x200);
			RaceMapping.map(new LivingClassClient(display));
		}

		// Spezies
		num = buf.readVarInt();
		// A payload with no species throws DecoderException.
		if (num == 0)
			throw new DecoderException("Keine Spezies definiert");

		UnresolvedRaceInfo[] unresolvedRaces = new UnresolvedRaceInfo[num];
		for (int z = 0; z < num; z ++) {
			String id = buf.readString(0x80);
			UnresolvedSpecies race = readSpecies(buf);
			String base = buf.readString(0x80);
			boolean isBase = buf.readBoolean();
			// An empty base name becomes null, meaning the species has no base.
			unresolvedRaces[z] = new UnresolvedRaceInfo(id, base.isEmpty() ? null : base, isBase, race);
		}
		
		// Objekttypen
		ObjectMapping.clear();
		// Each entry names an object class by id, which must be known, followed by a display name
		// and one action per ItemControl.
		num = buf.readVarInt();
		for (int z = 0; z < num; z ++) {
			int id = buf.readVarInt();
			Class<? extends EntityClient> clazz = ObjectMapping.byId(id);
			if (clazz == null)
				throw new DecoderException("Objekttyp mit ID " + id + " existiert nicht");
			String display = buf.readString(0x200);
			String[] actions = new String[ItemControl.values().length];
			for (int n = 0; n < actions.length; n ++) {
				actions[n] = buf.readString(0x200);
				actions[n] = actions[n].isEmpty() ? null : actions[n];
			}
			ObjectMapping.map(clazz, new ObjectMapping.ObjectInfo(display, actions));
		}
		
		// Effekte
		EffectMapping.clear();
		// Effects are mapped in stream order; the nine varints that follow pick the built-in
		// effect slots through byId.
		num = buf.readVarInt();
		for (int z = 0; z < num; z ++) {
			String texture = buf.readString(0x80);
			String display = buf.readString(0x200);
			boolean bad = buf.readBoolean();
			int color = buf.readInt();
			EffectMapping.map(new EffectMapping(texture, display, bad, color));
		}
		
		// Effekttypen
		EffectMapping.speed = EffectMapping.byId(buf.readVarInt());
		EffectMapping.slowness = EffectMapping.byId(buf.readVarInt());
		EffectMapping.punching = EffectMapping.byId(buf.readVarInt());
		EffectMapping.jump = EffectMapping.byId(buf.readVarInt());
		EffectMapping.floating = EffectMapping.byId(buf.readVarInt());
		EffectMapping.flying = EffectMapping.byId(buf.readVarInt());
		EffectMapping.blindness = EffectMapping.byId(buf.readVarInt());
		EffectMapping.night_vision = EffectMapping.byId(buf.readVarInt());
		EffectMapping.stability = EffectMapping.byId(buf.readVarInt());
		
		// Gegenstaende
		num = buf.readVarInt();
		
		// items and tags are parallel arrays, so tags[z] always belongs to items[z].
		@SuppressWarnings("unchecked")
		Pair<String, RPacketRegistry.ItemInfo>[] items = new Pair[num];
		@SuppressWarnings("unchecked")
		Supplier<ItemTagClient>[] tags = new Supplier[num];
		for (int z = 0; z < num; z ++) {
			String id = buf.readString(0x80);
			ItemClient item = readItem(buf);
			// The tag is read right after its item, but only its supplier is kept until all items
			// are mapped.
			tags[z] = readTag(buf);
			String block = buf.readString(0x80);
			// An empty block name means the item is not tied to a block.
			items[z] = new Pair<>(id, new RPacketRegistry.ItemInfo(item, block.isEmpty() ? null : block));
		}
		
		// Herstellrezepte
		num = buf.readVarInt();
		// Recipes keep item names until the item table is filled, then resolve below.
		RPacketRegistry.Recipe[] recipes = new RPacketRegistry.Recipe[num];
		for (int z = 0; z < num; z ++) {
			int tier = buf.readVarInt();
			RPacketRegistry.StackInfo[] inputs = readStacks(buf);
			RPacketRegistry.StackInfo[] outputs = readStacks(buf);
			recipes[z] = new RPacketRegistry.Recipe(tier, inputs, outputs);
		}
		
		// Categories are mapped before parts, so each part can find its category by name.
		PartMapping.clear();
		for (RPacketRegistry.PartCategoryInfo category : partCategories)
			PartMapping.map(category.slot(), category.id(), category.name());
		for (RPacketRegistry.PartsInfo part : parts) {
			PartMapping.map(part.slot(), part.id(), part.part());
			if (part.category() != null) {
				PartCategory category = PartMapping.categoryByName(part.category());
				if (category == null)
					throw new DecoderException("Kategorie " + part.category() + " existiert nicht");
				// A part must sit in the same slot as its category; a mismatch throws
				// IllegalArgumentException, unlike the other checks here.
				if (PartMapping.getSlot(category) != part.slot())
					throw new IllegalArgumentException("Teil " + part.id() + " hat eine ungültige Kategorie");
				PartMapping.map(category, part.part());
			}
		}
		// evaluate unresolved living infos
		@SuppressWarnings("unchecked")
		Pair<String, RPacketRegistry.RaceInfo>[] races = new Pair[unresolvedRaces.length];
		// Species resolve only now, after PartMapping is filled, since character parts are looked
		// up by name.
		for (int z = 0; z < races.length; z ++) {
			UnresolvedRaceInfo unresolved = unresolvedRaces[z];
			SpeciesClient race = resolveSpecies(unresolved.unresolved);
			races[z] = new Pair<>(unresolved.id, new RPacketRegistry.RaceInfo(race, unresolved.base, unresolved.isBase));
		}
		// Base species register through mapBase and all others through map.
		for (Pair<String, RPacketRegistry.RaceInfo> race : races) {
			if (race.second().isBase())
				RaceMapping.mapBase(race.first(), race.second().species());
			else
				RaceMapping.map(race.first(), race.second().species());
		}
		// Links run after every species is mapped, so a derived species may come before its base
		// in the stream; an unknown base name throws DecoderException.
		for (Pair<String, RPacketRegistry.RaceInfo> race : races)
			if (race.second().base() != null) {
				SpeciesClient base = RaceMapping.byBaseName(race.second().base());
				if (base == null)
					throw new DecoderException("Spezies " + race.second().base() + " existiert nicht");
				base.subTypes.add(race.second().species());
				race.second().species().base = base;
			}
		// Item block links need BlockMapping filled, which happened at the start.
		ItemMapping.clear();
		ArmorMapping.clear();
		for (Pair<String, RPacketRegistry.ItemInfo> item : items) {
			if (item.second().block() != null) {
				BlockClient block = BlockMapping.byName(item.second().block());
				if (block == null)
					throw new DecoderException("Block " + item.second().block() + " existiert nicht");
				item.second().item().setBlock(block);
			}
			ItemMapping.map(item.first(), item.second().item());
		}
		// Tag objects are created only after all items are mapped; armor tags are also registered
		// in ArmorMapping.
		for (int z = 0; z < items.length; z ++) {
			if (tags[z] == null)
				continue;
			ItemTagClient tag = tags[z].get();
			items[z].second().item().setTag(tag);
			if (tag instanceof ItemTagClient.ArmorInfo)
				ArmorMapping.map((ItemTagClient.ArmorInfo)tag);
		}
		// Recipes resolve stack names through ItemMapping, so any unknown item name throws
		// DecoderException here.
		CraftMapping.clear();
		for (RPacketRegistry.Recipe recipe : recipes)
			CraftMapping.map(recipe.tier(), item(recipe.inputs()), item(recipe.outputs()));

		// Texturen
		num = buf.readVarInt();
		// Texture slots with an empty id stay null and have no size or pixel data after the id.
		RPacketRegistry.TextureInfo[] textures = new RPacketRegistry.TextureInfo[num];
		for (int z = 0; z < num; z ++) {
			String id = buf.readString(0x100);
			if (id.isEmpty())
				continue;
			int width = buf.readInt();
			int height = buf.readInt();
			// Size is checked in long so width times height cannot overflow; each pixel takes 4
			// bytes, so 64 by 64 needs 16384 bytes, which must not exceed the payload length.
			if (width < 0 || height < 0 || (long)width * (long)height * 4L > (long)payload.length)
				throw new DecoderException("Ungültige Texturgröße für " + id + " (" + width + "x" + height + ")");
			int[] data = new int[width * height];
			for (int n = 0; n < data.length; n ++)
				data[n] = buf.readInt();
			textures[z] = new RPacketRegistry.TextureInfo(id, width, height, data);
		}
		
		// Every state of every block is keyed as block name, a hash sign, then the state's full
		// id.
		Map<String, StateClient> stateMap = new HashMap<>();
		for (BlockClient block : BlockMapping.blocks()) {
			for (StateClient state : block.getValidStates()) {
				stateMap.put(BlockMapping.getName(block) + "#" + state.getFullId(), state);
			}
		}
		
		// Blockmodelle
		num = buf.readVarInt();
		// Keyed by state identity rather than equals, matching the exact state objects registered
		// above.
		Map<StateClient, Model> resolvedStateModels = new IdentityHashMap<>(num);
		for (int z = 0; z < num; z ++) {
			String id = buf.readString(0x200);
			StateClient state = stateMap.get(id);
			if (state == null)
				throw new DecoderException("Blockzustand " + id + " existiert nicht");
			Model model = readModel(buf);
			resolvedStateModels.put(state, model);
		}
		
		// Spezielle Gegenstandsmodelle
		num = buf.readVarInt();
		// Each item model reuses the model decoded for one state of the item's block, so the item
		// must have a block and that state must have a model.
		Map<ItemClient, Model> resolvedtemModels = new IdentityHashMap<>(num);
		for (int z = 0; z < num; z ++) {
			String id = buf.readString(0x80);
			ItemClient item = ItemMapping.byName(id);
			if (item == null)
				throw new DecoderException("Gegenstand " + id + " existiert nicht");
			BlockClient block = (BlockClient)item.getBlock();
			if (block == null)
				throw new DecoderException("Gegenstand " + id + " besitzt keinen Block");
			String sid = BlockMapping.getName(block) + "#" + buf.readString(0x200);
			StateClient state = stateMap.get(sid);
			if (state == null)
				throw new DecoderException("Blockzustand " + sid + " existiert nicht");
			Model mdl = resolvedStateModels.get(state);
			if (mdl == null)
				throw new DecoderException("Modell für " + sid + " existiert nicht");
			resolvedtemModels.put(item, mdl);
		}
		// The name lookup is needed only for the two model sections.
		stateMap.clear();
		
		// Every sound id is mapped, but only sounds with non-empty data are passed on to the
		// Client.
		SoundMapping.clear();
		List<Pair<String, byte[]>> sounds;
		num = buf.readVarInt();
		sounds = new ArrayList<>();
		// Geräusche
		for (int z = 0; z < num; z ++) {
			String id = buf.readString(0x80);
			SoundMapping.map(id);
			byte[] data = buf.readByteArray();
			if (data.length > 0)
				sounds.add(new Pair<>(id, data));
		}
		
		num = buf.readVarInt();
		// Each bank is a fixed block of 256 instruments.
		Instrument[][] banks = new Instrument[num][];
		// Instrumentenbänke
		for (int z = 0; z < num; z ++) {
			Instrument[] bank = readBank(buf);
			banks[z] = bank;
		}
		
		// Control presets are read before the root dimension, in the order the stream carries
		// them.
		DimensionClient.deserializeControlsPresets(buf);
		DimensionClient root = DimensionClient.read(buf);

		// Daten
		num = buf.readVarInt();
		@SuppressWarnings("unchecked")
		Triplet<Integer, Integer, BlockArrayClient[]>[] chunks = new Triplet[num];
		// Shared scratch buffer for one section: 0x2000 bytes hold 0x1000 16-bit values.
		byte[] blkdata = new byte[0x2000];
		for (int z = 0; z < num; z ++) {
			int cx = buf.readInt();
			int cz = buf.readInt();
			int cnt = buf.readVarInt();
			BlockArrayClient[] blocks = new BlockArrayClient[cnt];
			for (int n = 0; n < blocks.length; n ++) {
				// Each section starts with an int passed to its constructor, followed by its raw
				// block data.
				blocks[n] = new BlockArrayClient(buf.readInt(), null);
				buf.readBytes(blkdata);
				char[] data = blocks[n].getData();
				// Values are little-endian: low byte first, so bytes 0x34 then 0x12 make 0x1234.
				for (int k = 0; k < 0x1000; k ++)
					data[k] = (char)(((blkdata[k * 2 + 1] & 0xFF) << 8) | (blkdata[k * 2] & 0xFF));
				// Called once the section's data array is fully written.
				blocks[n].update();
			}
			chunks[z] = new Triplet<>(cx, cz, blocks);
		}

		// Three doubles, x, y and z, end the payload.
		Vec3 rootPos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
		// Textures, models, sounds and banks go to the Client before the world is set.
		gm.loadServerTextures(textures, resolvedStateModels, resolvedtemModels, sounds, banks);
		gm.setRoot(root, chunks, rootPos);
		// Released only after the last read, once every section has been decoded.
		buffer.release();
	}

	/**
	 * Implemented by blocks that hold names of other blocks; deserialize calls resolve on every
	 * mapped block that implements it.
	 */
	private static interface IResolvable {
		public void resolve();
	}
	
	/**
	 * Pairs a living info placeholder with its part references until those parts can be looked up.
	 */
	private static record UnresolvedLivingInfo(LivingInfoClient info, List<UnresolvedPartInfo> unresolved) { }
}
