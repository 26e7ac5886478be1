/*
 * Describes one client-side block type: its property-derived states, physical and rendering flags,
 * bounds, and default hooks for collision, movement, ray tracing and face culling. The constructor
 * turns every combination of property values into a StateClient, links the states to each other,
 * makes the first one the default, and keeps a deduplicated subset keyed by the saved properties.
 * Final setters store flags and factors that the getters and movement hooks read back. The six
 * bound fields belong to the block instance, not to a position, and setBounds overwrites them from
 * the state found at a position.
 */
package client.block;

import client.entity.EntityClient;
import client.init.BlockMapping;
import client.world.HitPositionClient;
import client.world.IBlockAreaClient;
import client.world.StateClient;

import common.assets.GuiPosition;
import common.data.DisplayType;
import common.data.Equipment;
import common.data.IBlockStairs;
import common.data.ItemControl;
import common.data.Property;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Side;
import common.util.Vec3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlockClient
{
	/**
	 * Properties that span the state space; every combination of their values gets its own state.
	 */
	private final List<Property>        properties;
	/**
	 * Properties whose values distinguish entries of saved; states differing only in other
	 * properties collapse to one.
	 */
	private final List<Property>        savedProps;
	private final List<StateClient>     states;
	private final List<StateClient>     saved;

	/**
	 * Texture name and data pairs, kept in insertion order and copied out by getAnimatedTextures.
	 */
	private final List<Pair<String, Object>> animations = new ArrayList();
	/**
	 * Indexed by ItemControl ordinal, so it has one slot per constant; a slot stays null until
	 * setBlockAction fills it.
	 */
	private final String[] actions = new String[ItemControl.values().length];

	private boolean opaque;
	private boolean cube;
	private boolean xrayable;
	private boolean ladder;
	private boolean flammable;
	private boolean leaves;
	private boolean snow;
	private boolean blocking;

	private int light;
	private int miningLevel = -1;
	private float slipperiness = 0.6f;
	private float motionFactor;
	private float bounceFactor;
	private float stickyness;
	/**
	 * Stays 0 unless setRenderMaterial sets it; exposed through getRenderMaterial.
	 */
	private float render = 0;

	/**
	 * Block-local bounds, where 0 to 1 on each axis is a full cube; isSolidSurface, canRender and
	 * rayTrace compare against these edges.
	 */
	protected double minX;
	protected double minY;
	protected double minZ;
	protected double maxX;
	protected double maxY;
	protected double maxZ;

	private StateClient defaultState;
	private String display;
	private String info;

	private Equipment miningTool = null;

	private GuiPosition itemPosition;

	private DisplayType displayType;
	private int         displayColor;
	private DisplayHandler displayHandler;

	private static List<StateClient> getStateList(List<Property> properties, BlockClient block)
	{
		// Maps each property-value map to its state so that buildTable can look up neighbouring
		// states; LinkedHashMap keeps the product order.
		Map<Map<Property, Comparable>, StateClient> map = new LinkedHashMap();
		List<StateClient> state = new ArrayList();

		for (List<Comparable> values : Property.cartesianProduct(Property.getAllowedValues(properties)))
		{
			Map<Property, Comparable> props = Property.createMap(properties, values);
			StateClient solid = new StateClient(block, props);
			map.put(props, solid);
			state.add(solid);
		}

		// Tables are built only after every state exists, because each table may refer to any
		// other state in the map.
		for (StateClient solid : state)
		{
			solid.buildTable(map);
		}

		return state;
	}

	/**
	 * Keeps the first state for each distinct combination of saved-property values. For example,
	 * with A having 2 values and B having 3, and only A saved, six states reduce to two.
	 */
	private static List<StateClient> getStateList(List<Property> saved, List<StateClient> states)
	{
		Set<List<Pair<Property, Comparable>>> uniq = new HashSet();
		List<StateClient> list = new ArrayList();

		for (StateClient state : states)
		{
			// The pair list is built in the iteration order of the state's property map, and that
			// list is the deduplication key.
			List<Pair<Property, Comparable>> props = new ArrayList();

			for (Map.Entry<Property, Comparable> entry : state.getProperties().entrySet())
			{
				if (saved.contains(entry.getKey()))
				{
					props.add(new Pair(entry.getKey(), entry.getValue()));
				}
			}

			if (!uniq.contains(props))
			{
				uniq.add(props);
				list.add(state);
			}
		}

		uniq.clear();

		return list;
	}

	/**
	 * Opaque blocks count as solid at once. Stairs count only in their TOP half. Any other block
	 * must not be air or liquid and must span 0 to 1 in x and z with maxY 1; minY is not checked,
	 * so a top slab at 0.5 to 1 passes while a bottom slab at 0 to 0.5 fails.
	 */
	public static boolean isSolidSurface(StateClient state)
	{
		BlockClient block = state.getBlock();

		if (block.isOpaque())
		{
			return true;
		}

		boolean full = true;

		if (block instanceof IBlockStairs)
		{
			if (state.getValue(IBlockStairs.HALF) != IBlockStairs.StairHalf.TOP) full = false;
		}
		else if (block == BlockMapping.air || block.isLiquid() || state.maxY != 1.0 || state.minX != 0.0 || state.minZ != 0.0 || state.maxX != 1.0 || state.maxZ != 1.0)
		{
			full = false;
		}

		return full;
	}

	/**
	 * Base entries come first: union({c}, a, b) gives {a, b, c}.
	 */
	protected static Property[] union(Property[] props, Property... base)
	{
		Property[] union = new Property[base.length + props.length];
		System.arraycopy(base, 0, union, 0, base.length);
		System.arraycopy(props, 0, union, base.length, props.length);
		return union;
	}

	public BlockClient(Property[] uneditable, Property... properties)
	{
		miningLevel = -1;
		slipperiness = 0.6F;
		render = 0.0F;
		// Starts as a full unit cube; subclasses may call setBlockBounds again to shrink it.
		setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
		opaque = true;
		cube = true;
		blocking = true;
		motionFactor = 1.0F;
		itemPosition = GuiPosition.NORMAL;

		this.properties = Property.getPropertyList(properties);
		this.states = getStateList(this.properties, this);
		// The default is the first combination in product order; setDefaultState can replace it
		// later.
		defaultState = this.states.get(0);

		this.savedProps = Property.getPropertyList(properties, uneditable);
		// Must run after states is built, because it filters that list.
		this.saved = getStateList(savedProps, states);
	}

	/**
	 * Clears both opaque and cube; setTransparent below differs only by leaving cube true.
	 */
	public final void setNoCube()
	{
		opaque = false;
		cube = false;
	}

	public final void setTransparent()
	{
		opaque = false;
		cube = true;
	}

	public final void setLight(int color)
	{
		light = color;
	}

	public final void setRenderMaterial()
	{
		render = -32;
	}

	public final void setDisplay(String name)
	{
		display = name;
	}

	public final void setBlockAction(ItemControl action, String name)
	{
		actions[action.ordinal()] = name;
	}

	/**
	 * Until this is called, miningLevel stays -1 and miningTool stays null.
	 */
	public final void setMiningTool(Equipment tool, int level)
	{
		miningTool = tool;
		miningLevel = level;
	}

	public final void setFlammable()
	{
		flammable = true;
	}

	public final void setLeaves()
	{
		leaves = true;
	}

	public final void setSnow()
	{
		snow = true;
	}

	public final void setSlipperiness(float slipperiness)
	{
		this.slipperiness = slipperiness;
	}

	public final void setDefaultState(StateClient state)
	{
		defaultState = state;
	}

	public final void setInfo(String info)
	{
		this.info = info;
	}

	public final void setMotionFactor(float factor)
	{
		motionFactor = factor;
	}

	public final void setBounceFactor(float factor)
	{
		bounceFactor = factor;
	}

	public final void setStickyness(float factor)
	{
		stickyness = factor;
	}

	public final void addAnimated(String texture, Object data)
	{
		animations.add(new Pair(texture, data));
	}

	public final void setItemPosition(GuiPosition position)
	{
		itemPosition = position;
	}

	public final void setDisplayType(DisplayType type, int color)
	{
		displayType = type;
		displayColor = color;
	}

	public final void setDisplayHandler(DisplayHandler handler)
	{
		displayHandler = handler;
	}

	public final void setXrayVisible()
	{
		xrayable = true;
	}

	public final void setLadder()
	{
		ladder = true;
	}

	public final void setBlocking(boolean blocking)
	{
		this.blocking = blocking;
	}

	public final int getLight()
	{
		return light;
	}

	public final String getInfo()
	{
		return info;
	}

	public final List<StateClient> getValidStates()
	{
		return states;
	}

	public final List<StateClient> getSavedStates()
	{
		return saved;
	}

	public final Collection<Property> getSavedProperties()
	{
		return savedProps;
	}

	public final boolean isCube()
	{
		return cube;
	}

	public final boolean isOpaque()
	{
		return opaque;
	}

	public final double getBlockBoundsMinY()
	{
		return minY;
	}

	public final double getBlockBoundsMaxY()
	{
		return maxY;
	}

	public final StateClient getState()
	{
		return defaultState;
	}

	public final int getMiningLevel()
	{
		return miningLevel;
	}

	public final Equipment getMiningTool()
	{
		return miningTool;
	}

	public final float getSlipperiness()
	{
		return slipperiness;
	}

	public final boolean isFlammable()
	{
		return flammable;
	}

	public final boolean isLeaves()
	{
		return leaves;
	}

	public final boolean isSnow()
	{
		return snow;
	}

	public final String getDisplay()
	{
		return display;
	}

	/**
	 * Writes into the caller's map; a texture added twice keeps the data from its last addAnimated
	 * call.
	 */
	public final void getAnimatedTextures(Map<String, Object> map)
	{
		for (Pair<String, Object> anim : animations)
		{
			map.put(anim.first(), anim.second());
		}
	}

	public final float getRenderMaterial()
	{
		return render;
	}

	public final GuiPosition getItemPosition()
	{
		return itemPosition;
	}

	public final DisplayType getDisplayType()
	{
		return displayType;
	}

	public final int getDisplayColor()
	{
		return displayColor;
	}

	public final DisplayHandler getDisplayHandler()
	{
		return displayHandler;
	}

	public final boolean isXrayVisible()
	{
		return xrayable;
	}

	public final boolean isLadder()
	{
		return ladder;
	}

	public final String getBlockAction(ItemControl action)
	{
		return actions[action.ordinal()];
	}

	public final void setBlockBounds(float minX, float minY, float minZ, float maxX, float maxY, float maxZ)
	{
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
	}

	/**
	 * Stickiness acts only when vertical speed is below 0.1. Friction is s + |vy|·s·0.5; with s
	 * 0.4 and vy 0.08 this gives 0.416, which scales both horizontal components.
	 */
	public final void onCollideMove(LocalPos pos, EntityClient entity)
	{
		if (stickyness != 0 && Math.abs(entity.motionY) < 0.1)
		{
			double friction = stickyness + Math.abs(entity.motionY) * stickyness * 0.5;
			entity.motionX *= friction;
			entity.motionZ *= friction;
		}
	}

	/**
	 * A zero bounce factor stops vertical motion. Otherwise only a falling entity is reflected and
	 * scaled: vy −0.5 with factor 0.8 becomes 0.4. An entity moving upward keeps its motion.
	 */
	public final void onLandMove(EntityClient entity)
	{
		if (bounceFactor == 0.0F)
		{
			entity.motionY = 0.0D;
		}
		else if (entity.motionY < 0.0D)
		{
			entity.motionY = -entity.motionY * bounceFactor;
		}
	}

	/**
	 * A factor of 0 marks the entity as in a web instead of scaling it; the default 1 leaves
	 * motion untouched.
	 */
	public final void onCollideUpdate(EntityClient entity)
	{
		if (motionFactor == 0.0F)
			entity.setInWeb();

		else if (motionFactor != 1)
		{
			entity.motionX *= motionFactor;
			entity.motionZ *= motionFactor;
		}
	}

	/**
	 * Uses the current bound fields, which reflect the last setBounds call rather than any
	 * particular state.
	 */
	public final BoundingBox getCurrentBox(LocalPos pos)
	{
		return new BoundingBox(pos.getX() + minX, pos.getY() + minY, pos.getZ() + minZ,
			pos.getX() + maxX, pos.getY() + maxY, pos.getZ() + maxZ);
	}

	/**
	 * Returns null when the state has no collision box; otherwise it moves the state's box into
	 * world coordinates.
	 */
	public final BoundingBox getCollision(LocalPos pos, StateClient state)
	{
		BoundingBox bb = state.getCollision();
		return bb == null ? null : bb.offset(pos.getX(), pos.getY(), pos.getZ());
	}

	/**
	 * Get a state for the given position in the given world.
	 */
	public StateClient getState(StateClient state, IBlockAreaClient world, LocalPos pos)
	{
		return state;
	}

	/**
	 * Add the collision boxes of the given state at the given position
	 * that intersect the mask to the list.
	 */
	public void getCollision(IBlockAreaClient world, LocalPos pos, StateClient state, BoundingBox mask, List<BoundingBox> list)
	{
		// Only boxes that intersect the mask are appended; the list is never cleared, so callers
		// can gather boxes from many blocks into one list.
		for (BoundingBox bb : state.getCollisions())
		{
			BoundingBox obb = bb.offset(pos.getX(), pos.getY(), pos.getZ());
			if (mask.intersectsWith(obb))
			{
				list.add(obb);
			}
		}
	}

	/**
	 * If the block at pos is not this one, the bounds keep whatever values they last had.
	 */
	public void setBounds(IBlockAreaClient world, LocalPos pos)
	{
		StateClient state = world.getState(pos);

		if (state.getBlock() == this)
		{
			minX = state.minX;
			minY = state.minY;
			minZ = state.minZ;
			maxX = state.maxX;
			maxY = state.maxY;
			maxZ = state.maxZ;
		}
	}

	public boolean canRayTrace(StateClient state, boolean liquid)
	{
		return true;
	}

	public HitPositionClient rayTrace(IBlockAreaClient world, LocalPos pos, Vec3 start, Vec3 end)
	{
		// Bounds must be loaded before the plane tests below, which read minX through maxZ.
		setBounds(world, pos);
		// Moves the segment into block-local space so it can be compared with the 0-to-1 bounds.
		start = start.add(-pos.getX(), -pos.getY(), -pos.getZ());
		end = end.add(-pos.getX(), -pos.getY(), -pos.getZ());
		Vec3 minXHit = start.intermediateX(end, minX);
		Vec3 maxXHit = start.intermediateX(end, maxX);
		Vec3 minYHit = start.intermediateY(end, minY);
		Vec3 maxYHit = start.intermediateY(end, maxY);
		Vec3 minZHit = start.intermediateZ(end, minZ);
		Vec3 maxZHit = start.intermediateZ(end, maxZ);

		// A plane hit counts only if it lies within that face's rectangle; the edges are
		// inclusive.
		if (!isInsideYZ(minXHit))
		{
			minXHit = null;
		}

		if (!isInsideYZ(maxXHit))
		{
			maxXHit = null;
		}

		if (!isInsideXZ(minYHit))
		{
			minYHit = null;
		}

		if (!isInsideXZ(maxYHit))
		{
			maxYHit = null;
		}

		if (!isInsideXY(minZHit))
		{
			minZHit = null;
		}

		if (!isInsideXY(maxZHit))
		{
			maxZHit = null;
		}

		// pick the face intersection closest to the start
		Vec3 closest = null;

		// Strict less-than means that on equal distances the earlier face in this order wins. For
		// a ray from local (0.5, 2, 0.5) downward through a full cube, maxY at squared distance 1
		// beats minY at 4, giving UP.
		if (minXHit != null && (closest == null || start.distanceSq(minXHit) < start.distanceSq(closest)))
		{
			closest = minXHit;
		}

		if (maxXHit != null && (closest == null || start.distanceSq(maxXHit) < start.distanceSq(closest)))
		{
			closest = maxXHit;
		}

		if (minYHit != null && (closest == null || start.distanceSq(minYHit) < start.distanceSq(closest)))
		{
			closest = minYHit;
		}

		if (maxYHit != null && (closest == null || start.distanceSq(maxYHit) < start.distanceSq(closest)))
		{
			closest = maxYHit;
		}

		if (minZHit != null && (closest == null || start.distanceSq(minZHit) < start.distanceSq(closest)))
		{
			closest = minZHit;
		}

		if (maxZHit != null && (closest == null || start.distanceSq(maxZHit) < start.distanceSq(closest)))
		{
			closest = maxZHit;
		}

		if (closest == null)
		{
			return null;
		}
		Side side = null;

		// Identity comparison maps the chosen point back to the face plane it came from.
		if (closest == minXHit)
		{
			side = Side.WEST;
		}

		if (closest == maxXHit)
		{
			side = Side.EAST;
		}

		if (closest == minYHit)
		{
			side = Side.DOWN;
		}

		if (closest == maxYHit)
		{
			side = Side.UP;
		}

		if (closest == minZHit)
		{
			side = Side.NORTH;
		}

		if (closest == maxZHit)
		{
			side = Side.SOUTH;
		}

		// Converts the hit point back to world coordinates; the block position and the chosen face
		// go with it.
		return new HitPositionClient(HitPositionClient.ObjectType.BLOCK, closest.add(pos.getX(), pos.getY(), pos.getZ()), side, pos);
	}

	/**
	 * A null point, meaning no intersection on that plane, is treated as outside.
	 */
	private boolean isInsideYZ(Vec3 point)
	{
		return point == null ? false : point.y >= minY && point.y <= maxY && point.z >= minZ && point.z <= maxZ;
	}

	private boolean isInsideXZ(Vec3 point)
	{
		return point == null ? false : point.x >= minX && point.x <= maxX && point.z >= minZ && point.z <= maxZ;
	}

	private boolean isInsideXY(Vec3 point)
	{
		return point == null ? false : point.x >= minX && point.x <= maxX && point.y >= minY && point.y <= maxY;
	}

	public Vec3 getAcceleration(IBlockAreaClient world, LocalPos pos, EntityClient entity, Vec3 motion)
	{
		return motion;
	}

	/**
	 * A face is drawn if it is inset from the block edge, for example UP when maxY is below 1, or
	 * if the block found at pos is not opaque.
	 */
	public boolean canRender(IBlockAreaClient world, LocalPos pos, Side side)
	{
		if (side == Side.DOWN && minY > 0 || side == Side.UP && maxY < 1 ||
			side == Side.NORTH && minZ > 0 || side == Side.SOUTH && maxZ < 1 ||
			side == Side.WEST && minX > 0 || side == Side.EAST && maxX < 1 ||
			!world.getState(pos).getBlock().isOpaque())
		{
			return true;
		}

		return false;
	}

	public boolean isLiquid()
	{
		return false;
	}

	public boolean isColdLiquid()
	{
		return false;
	}

	public boolean isHotLiquid()
	{
		return false;
	}

	/**
	 * True by default; setBlocking changes it.
	 */
	public boolean isBlocking()
	{
		return blocking;
	}
}
