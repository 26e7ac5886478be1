package server.block.foliage;

import common.data.CheatTab;
import common.data.PropertyBool;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import java.util.IdentityHashMap;
import java.util.Map;

import server.block.Block;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.Blocks;
import server.init.ItemMap;
import server.init.LeavesType;
import server.init.WoodType;
import server.item.Item;
import server.item.ItemStack;
import server.vars.Vars;
import server.world.State;
import server.world.World;
import server.worldgen.IMutableArea;

/**
 * Leaves of one wood type in one season. DECAY marks leaves whose tree lost a log; they fall
 * unless a log of their wood is still near. BUSH leaves were placed by hand and never decay.
 */
public class BlockLeaves extends BlockLeavesBase {
	public static final PropertyBool DECAY = PropertyBool.create("decay");
	public static final PropertyBool BUSH = PropertyBool.create("bush");
	
	/**
	 * The leaves of every season per wood type, filled by the constructors and indexed by the
	 * position of the type in LeavesType.VALUES.
	 */
	private static final Map<WoodType, BlockLeaves[]> LEAVES = new IdentityHashMap<WoodType, BlockLeaves[]>();
	
	private final WoodType wood;
	private final LeavesType type;
	
	public BlockLeaves(WoodType wood, LeavesType type) {
		super(DECAY, BUSH);
		this.wood = wood;
		this.type = type;
		this.setDefaultState(this.getBaseState().withProperty(DECAY, false).withProperty(BUSH, false));
		this.setTab(CheatTab.DM_BLOCKS);
		this.setTicked();
		this.setFlammable(30, 60);
		BlockLeaves[] leaves = LEAVES.get(wood);
		if(leaves == null)
			LEAVES.put(wood, leaves = new BlockLeaves[LeavesType.VALUES.length]);
		leaves[getIndex(type)] = this;
	}
	
	private static int getIndex(LeavesType type) {
		for(int z = 0; z < LeavesType.VALUES.length; z++)
			if(LeavesType.VALUES[z] == type)
				return z;
		throw new IllegalArgumentException("Unbekannter Laubtyp " + type);
	}
	
	/**
	 * The leaves of this wood for the given season; this block if none were made for it.
	 */
	private BlockLeaves getLeaves(LeavesType type) {
		BlockLeaves leaves = LEAVES.get(this.wood)[getIndex(type)];
		return leaves == null ? this : leaves;
	}
	
	public WoodType getWoodType() {
		return this.wood;
	}
	
	public LeavesType getType() {
		return this.type;
	}
	
	@Override
	public boolean isLeaves() {
		return true;
	}
	
	@Override
	public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer) {
		return this.getState().withProperty(BUSH, true);
	}
	
	@Override
	public void tick(World worldIn, LocalPos pos, State state, Random rand) {
		if(Vars.leafDry && worldIn.getTemperatureC(pos) >= 50F) {
			worldIn.setState(pos, rand.chance(40) ? BlockMap.air.getState() : Blocks.dry_leaves.getState());
			return;
		}
		if(state.getValue(DECAY) && !state.getValue(BUSH)) {
			if(!this.hasLog(worldIn, pos)) {
				if(Vars.leavesDecay) {
					this.drop(worldIn, pos, state, 0, null);
					worldIn.setBlockToAir(pos);
					return;
				}
			}
			else {
				state = state.withProperty(DECAY, false);
				worldIn.setState(pos, state, false);
			}
		}
		if(Vars.seasonLeaves) {
			BlockLeaves leaves = this.getLeaves(worldIn.canFreezeAt(pos) ? LeavesType.SNOWY : worldIn.getLeavesType());
			if(leaves != this)
				worldIn.setState(pos, leaves.getState().withProperty(DECAY, state.getValue(DECAY)).withProperty(BUSH, state.getValue(BUSH)), false);
		}
	}
	
	/**
	 * Looks for a log of the same wood within four blocks.
	 */
	private boolean hasLog(World worldIn, LocalPos pos) {
		int r = 4;
		if(!worldIn.isAreaLoaded(pos.add(-r - 1, -r - 1, -r - 1), pos.add(r + 1, r + 1, r + 1)))
			return true;
		for(LocalPos loc : LocalPos.area(pos.add(-r, -r, -r), pos.add(r, r, r))) {
			Block block = worldIn.getState(loc).getBlock();
			if(block instanceof BlockLog log && log.getWoodType() == this.wood)
				return true;
		}
		return false;
	}
	
	/**
	 * Turns into the leaves of the generated season, snowy at or below 0 °C.
	 */
	@Override
	public boolean postGen(IMutableArea world, LocalPos pos, State state, float degC, LeavesType leaves) {
		BlockLeaves block = this.getLeaves(degC <= 0 ? LeavesType.SNOWY : (leaves == null ? this.type : leaves));
		if(block == this)
			return false;
		world.setState(pos, block.getState().withProperty(DECAY, state.getValue(DECAY)).withProperty(BUSH, state.getValue(BUSH)));
		return true;
	}
	
	/**
	 * The sapling of this wood, once in getSaplingChance breaks.
	 */
	@Override
	public Item getDrop(State state, Random rand, int fortune) {
		if(!rand.chance(Math.max(this.wood.getSaplingChance() - fortune * 2, 1)))
			return null;
		Block sapling = BlockMap.byName(this.wood.getName() + "_sapling");
		return sapling == null ? null : sapling.getItem();
	}
	
	/**
	 * Woods with an extra item (apples, cocoa) also drop it once in getDropChance breaks.
	 */
	@Override
	public void drop(World worldIn, LocalPos pos, State state, int fortune, Living player) {
		super.drop(worldIn, pos, state, fortune, player);
		if(this.wood.getItem() != null && this.wood.getDropChance() > 0 && worldIn.rand.chance(this.wood.getDropChance())) {
			Item item = ItemMap.byName(this.wood.getItem());
			if(item != null)
				dropItem(worldIn, pos, new ItemStack(item), player);
		}
	}
}
