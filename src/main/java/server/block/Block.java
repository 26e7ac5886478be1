/*
 * Defines a block type: its property combinations, its shape, its physics and its default
 * behaviour when placed, broken, used or collided with. The constructor expands every combination
 * of property values into a State, links the states to one another and takes the first one as the
 * default. It also derives a reduced list of saved states. Fluent setters configure flags during
 * setup, and cacheStates then copies per-state bounds and collision boxes into each State. The
 * min/max bound fields are shared scratch state: setBlockBounds, setBounds and cacheStates
 * overwrite them, and getCollisionBox, rayTrace and getCurrentBox read whatever was set last.
 */
package server.block;

import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.TextureAnimInfo;
import common.assets.TextureAnimation;
import common.data.CharacterStat;
import common.data.CheatTab;
import common.data.Color;
import common.data.DisplayType;
import common.data.Equipment;
import common.data.IBlockStairs;
import common.data.ItemControl;
import common.data.ItemWeight;
import common.data.Property;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Random;
import common.util.Side;
import common.util.Vec3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.block.natural.BlockSnow;
import server.enchantment.EnchantmentHelper;
import server.entity.Entity;
import server.entity.item.Drop;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.LeavesType;
import server.init.SoundsAll;
import server.inventory.IInventory;
import server.item.Item;
import server.item.ItemStack;
import server.vars.Vars;
import server.world.HitPosition;
import server.world.IBlockArea;
import server.world.State;
import server.world.World;
import server.worldgen.IMutableArea;

public class Block {
	
	/**
	 * Creates one State per combination of allowed values, in cartesianProduct order, so index 0
	 * later becomes the base state. For example, two properties with 4 and 2 values give 8 states.
	 * buildTable receives the complete value-map-to-state index, so it can only run after every
	 * state exists, which is why it is a second loop.
	 */
	private static List<State> getStateList(List<Property> properties, Block block) {
		// LinkedHashMap keeps the states in creation order for buildTable.
		Map<Map<Property, Comparable>, State> map = new LinkedHashMap<Map<Property, Comparable>,
			State>();
		List<State> list = new ArrayList<State>();
		for (List<Comparable> values : Property.cartesianProduct(
			Property.getAllowedValues(properties))) {
			Map<Property, Comparable> props = Property.createMap(properties, values);
			State state = new State(block, props);
			map.put(props, state);
			list.add(state);
		}
		for (State state : list)
			state.buildTable(map);
		return list;
	}
	
	@SuppressWarnings("unchecked")
	private static List<State> getStateList(List<Property> saved, List<State> states) {
		Set<List<Pair<Property, Comparable>>> uniq = new HashSet<List<Pair<Property, Comparable>>>();
		List<State> list = new ArrayList<State>();
		for (State state : states) {
			List<Pair<Property, Comparable>> props = new ArrayList<Pair<Property, Comparable>>();
			for (Map.Entry<Property, Comparable> entry : state.getProperties().entrySet())
				if (saved.contains(entry.getKey()))
					props.add(new Pair(entry.getKey(), entry.getValue()));
			if (!uniq.contains(props)) {
				uniq.add(props);
				list.add(state);
			}
		}
		uniq.clear();
		return list;
	}
	
	/**
	 * Nothing happens unless Vars.blockDrop is set. The player's inventory gets the stack first,
	 * and the amount taken is the size before minus the size after. Only a leftover remainder is
	 * spawned as a Drop. The offset inside the block is floatv()*0.5 + 0.25 per axis, so a roll of
	 * 0.4 places the drop at 0.45.
	 */
	public static void dropItem(World world, LocalPos pos, ItemStack stack, Living player) {
		if (Vars.blockDrop) {
			int size = stack.getSize();
			if (player != null && player.addItemStackToInventory(stack)) {
				player.onItemPickup(stack, size - stack.getSize());
				if (stack.isEmpty())
					return;
			}
			float range = 0.5F;
			double x = world.rand.floatv() * range + (1.0F - range) * 0.5D;
			double y = world.rand.floatv() * range + (1.0F - range) * 0.5D;
			double z = world.rand.floatv() * range + (1.0F - range) * 0.5D;
			Drop entity = new Drop(world, pos.getX() + x, pos.getY() + y, pos.getZ() + z, stack);
			entity.setDefaultPickupDelay();
			world.spawnEntityInWorld(entity);
		}
	}
	
	/**
	 * Spills every non-null, non-DM slot at one random point per slot, 0.1 + floatv()*0.8 into the
	 * block. The slot's own stack is drained in place until it is empty. Stacks above 64 leave in
	 * a single entity, and smaller ones leave in chunks of zrange(21) + 10, capped at what
	 * remains. A roll of 28 on a stack of 25 is capped to 25.
	 */
	public static void dropItems(World world, LocalPos pos, IInventory inventory) {
		for (int n = 0; n < inventory.getSizeInventory(); n ++) {
			ItemStack stack = inventory.getStackInSlot(n);
			if (stack == null || stack.getItem().isDmItem())
				continue;
			double x = pos.getX() + world.rand.floatv() * (double)0.8F + (double)0.1F;
			double y = pos.getY() + world.rand.floatv() * (double)0.8F + (double)0.1F;
			double z = pos.getZ() + world.rand.floatv() * (double)0.8F + (double)0.1F;
			while (!stack.isEmpty()) {
				int amount = stack.getSize() > 64 ? stack.getSize() : world.rand.zrange(21) + 10;
				if (amount > stack.getSize())
					amount = stack.getSize();
				// Shrinks the source before building the chunk; copyData then copies the source
				// stack's data onto the new chunk.
				stack.decrSize(amount);
				Drop entity = new Drop(world, x, y, z, new ItemStack(stack.getItem(), amount));
				entity.getEntityItem().copyData(stack);
				entity.motionX = world.rand.gaussian() * 0.05D;
				// The vertical speed has a 0.2 upward bias, so the chunks pop up out of the block.
				entity.motionY = 0.2D + world.rand.gaussian() * 0.05D;
				entity.motionZ = world.rand.gaussian() * 0.05D;
				world.spawnEntityInWorld(entity);
			}
		}
	}
	
	/**
	 * Puts base first and props after it, so base [A, B] with props [C] gives [A, B, C].
	 */
	protected static Property[] union(Property[] props, Property... base) {
		Property[] union = new Property[base.length + props.length];
		System.arraycopy(base, 0, union, 0, base.length);
		System.arraycopy(props, 0, union, base.length, props.length);
		return union;
	}
	
	/**
	 * Opaque blocks always count as solid. Stairs count only when they are the top half. Any other
	 * non-air, non-liquid state counts when its box spans the full X and Z range and reaches maxY
	 * 1. minY is not checked, so bounds 0,0.5,0,1,1,1 qualify while 0,0,0,1,0.5,1 do not.
	 */
	public static boolean isSolidSurface(State state) {
		Block block = state.getBlock();
		if (block.isOpaque() || (block instanceof IBlockStairs ? state.getValue(
			IBlockStairs.HALF) == IBlockStairs.StairHalf.TOP : !(block == BlockMap.air ||
			block.isLiquid() || state.maxY != 1.0D || state.minX != 0.0D || state.minZ != 0.0D ||
			state.maxX != 1.0D || state.maxZ != 1.0D)))
			return true;
		else
			return false;
	}
	
	/** Liste aller möglichen Properties */
	private final List<Property> properties;
	/** Liste aller gespeicherten Properties */
	private final List<Property> savedProps;
	/** Liste aller möglichen States */
	private final List<State> states;
	/** Liste aller gespeicherten States */
	private final List<State> saved;
	/** Puffer für Texturanimationen */
	private final List<Pair<String, Object>> animations = new ArrayList<Pair<String, Object>>();
	/** Opak ja/nein */
	private boolean opaque;
	/** Als Würfel anzeigen */
	private boolean cube;
	/** Wird getickt */
	private boolean ticked;
	/** Röntgensichtbar */
	private boolean xrayable;
	/** Als Leiter wirken */
	private boolean ladder;
	/** Wird als Rendermaterial erstellt */
	private boolean render;
	/** Ist ein Hinderniss für andere Blöcke */
	private boolean blocking;
	/** Block wird beim Platzieren ersetzt */
	private boolean replaceable;
	/** Block überschreibt Terrain beim Generieren */
	private boolean forceReplaceable;
	/** Helligkeit des Blocks */
	private int light;
	/** Benötigtes Level des Abbauwerkzeugs */
	private int miningLevel;
	/** Ermutigung des Blocks (Chance das Feuer sich verbreitet) */
	private int encouragement;
	/** Entflammbarkeit des Blocks (Schnelligkeit der Verbrennung) */
	private int flammability;
	/** Zeit zum Abbau des Blocks */
	private int hardness;
	/** Stärke der Radiation */
	private float radiation;
	/** Reibung des Blocks */
	private float slipperiness;
	/** Position des Blocks innerhalb seiner Box */
	protected double minX, minY, minZ, maxX, maxY, maxZ;
	
	/**
	 * Standard-State für Plazierung.
	 */
	private State defaultState;
	/**
	 * State, der als Item angezeigt wird.
	 */
	private State itemState;
	
	/** Anzeigename */
	private String display;
	/** Beschreibungstext */
	private String[] description;
	/** CheatTab */
	private CheatTab tab;
	
	/** Block-Abbauwerkzeug */
	private Equipment miningTool = null;
	/** Item, das bei Abbau gedropt wird */
	private Item item;
	
	/** Infotext */
	private String info;
	
	/** Bewegungsfaktor */
	private float motionFactor;
	/** Bounce-Faktor */
	private float bounceFactor;
	/** Klebrigkeit */
	private float stickyness;
	
	/**
	 * GUI position used for the item, NORMAL unless setItemPosition changes it.
	 */
	private GuiPosition itemPosition;
	
	/**
	 * Always set together with displayColor by setDisplayType.
	 */
	private DisplayType displayType;
	
	/**
	 * Holds -1 when setDisplayType is called without a colour.
	 */
	private int displayColor;
	
	/**
	 * Defaults to the stone sound. place() plays this sound, except that the glass sound is
	 * swapped for the stone one.
	 */
	private String sound;
	
	/**
	 * Fuel amount returned by getFuelAmount, 0 until setFuelAmount is called.
	 */
	private int fuel;
	
	/**
	 * Erstellt den Block und seine Eigenschaftsliste.
	 */
	protected Block(Property[] unsaved, Property... properties) {
		// miningLevel -1 means no level; the other defaults describe an opaque, blocking full
		// cube.
		miningLevel = -1;
		sound = SoundsAll.STONE;
		slipperiness = 0.6F;
		render = false;
		// The full-cube bounds are set before any state exists, so setBlockBounds(State) overrides
		// start from this shape.
		setBlockBounds(0, 0, 0, 1, 1, 1);
		opaque = true;
		cube = true;
		blocking = true;
		motionFactor = 1.0F;
		itemPosition = GuiPosition.NORMAL;
		// The order is required: getBaseState reads states.get(0), and the saved list is filtered
		// from states, so states must be built first. setDefaultState also sets itemState.
		this.properties = Property.getPropertyList(properties);
		states = getStateList(this.properties, this);
		setDefaultState(getBaseState());
		savedProps = Property.getPropertyList(properties, unsaved);
		saved = getStateList(savedProps, states);
		// miningTool is still null here, so hardness starts at 0 until a mining tool is set.
		computeHardness();
	}
	
	/**
	 * Erstellt den Block und seine Eigenschaftsliste.
	 */
	public Block(Property... properties) {
		// Passes an empty unsaved array.
		this(new Property[0], properties);
	}
	
	/**
	 * A levelled tool gives (miningLevel + 1) * 20, so level 2 gives 60. An unlevelled tool gives
	 * 20 and no tool gives 0. Every setter that changes miningTool or miningLevel calls this,
	 * which keeps hardness consistent.
	 */
	private void computeHardness() {
		if (miningTool != null)
			if (miningTool.isLevelled())
				hardness = (miningLevel + 1) * 20;
			else
				hardness = 20;
		else
			hardness = 0;
	}
	
	public final List<Property> getAllProperties() {
		return properties;
	}
	
	public final Block setSound(String sound) {
		this.sound = sound;
		return this;
	}
	
	/**
	 * Both this and setTransparent clear opaque; they differ only in whether the block still
	 * renders as a cube.
	 */
	public final Block setNoCube() {
		opaque = false;
		cube = false;
		return this;
	}
	
	public final Block setTransparent() {
		opaque = false;
		cube = true;
		return this;
	}
	
	public final Block setLight(int color) {
		light = color;
		return this;
	}
	
	public final Block setRenderMaterial() {
		render = true;
		return this;
	}
	
	protected final Block setTicked() {
		ticked = true;
		return this;
	}
	
	/**
	 * Replaceable also implies forceReplaceable, whereas setForceReplaceable alone leaves
	 * replaceable false.
	 */
	public final Block setReplaceable() {
		replaceable = true;
		forceReplaceable = true;
		return this;
	}
	
	public final Block setForceReplaceable() {
		forceReplaceable = true;
		return this;
	}
	
	/**
	 * cacheStates resets blocking and recomputes it from the collision boxes, so this flag only
	 * holds until cacheStates runs.
	 */
	public final Block setNonBlocking() {
		blocking = false;
		return this;
	}
	
	public final Block setFuelAmount(int fuel) {
		this.fuel = fuel;
		return this;
	}
	
	public final Block setDisplay(String name) {
		display = name;
		return this;
	}
	
	public final Block setDisplay(String name, String... desc) {
		display = name;
		description = desc;
		return this;
	}
	
	public final Block setTab(CheatTab tab) {
		this.tab = tab;
		return this;
	}
	
	/**
	 * Only non-armor equipment with levels is accepted; the unlevelled overload below takes the
	 * opposite case.
	 */
	public final Block setMiningTool(Equipment tool, int level) {
		if (tool.isArmor())
			throw new IllegalArgumentException("Typ " + tool + " darf keine Rüstung sein");
		else if (!tool.isLevelled())
			throw new IllegalArgumentException("Abbauwerkzeug " + tool + " muss Levels besitzen");
		miningTool = tool;
		miningLevel = level;
		computeHardness();
		return this;
	}
	
	/**
	 * The level is forced to -1, so computeHardness yields 20.
	 */
	public final Block setMiningTool(Equipment tool) {
		if (tool.isArmor())
			throw new IllegalArgumentException("Typ " + tool + " darf keine Rüstung sein");
		else if (tool.isLevelled())
			throw new IllegalArgumentException("Abbauwerkzeug " + tool + " darf keine Levels besitzen");
		miningTool = tool;
		miningLevel = -1;
		computeHardness();
		return this;
	}
	
	public final Block unsetMiningTool() {
		miningTool = null;
		miningLevel = -1;
		computeHardness();
		return this;
	}
	
	/**
	 * A positive value switches ticking on, but zero or a negative value never switches it off
	 * again.
	 */
	public final Block setRadiation(float radiation) {
		this.radiation = radiation;
		if (radiation > 0.0F)
			ticked = true;
		return this;
	}
	
	public final Block setFlammable(int encouragement, int flammability) {
		this.encouragement = encouragement;
		this.flammability = flammability;
		return this;
	}
	
	public final Block setSlipperiness(float slipperiness) {
		this.slipperiness = slipperiness;
		return this;
	}
	
	/**
	 * Picks the setMiningTool overload that matches the base tool's levelled flag, so neither
	 * validation throws. Only the tool, level, sound and tab are copied.
	 */
	protected final void copyBasicProperties(Block base) {
		if (base.getMiningTool() != null) {
			if (base.getMiningTool().isLevelled())
				setMiningTool(base.getMiningTool(), base.getMiningLevel());
			else
				setMiningTool(base.getMiningTool());
		}
		setSound(base.getSound());
		setTab(base.getTab());
	}
	
	/**
	 * Writes the shared bounds fields that getCollisionBox, rayTrace and getCurrentBox read.
	 */
	public final void setBlockBounds(float minX, float minY, float minZ, float maxX, float maxY,
		float maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
	}
	
	public final void setItem(Item item) {
		this.item = item;
	}
	
	/**
	 * Also resets itemState, so setItemState must come after this call to stick.
	 */
	public final void setDefaultState(State state) {
		itemState = state;
		defaultState = state;
	}
	
	public final void setItemState(State state) {
		itemState = state;
	}
	
	public final Block setInfo(String info) {
		this.info = info;
		return this;
	}
	
	public final Block setMotionFactor(float factor) {
		motionFactor = factor;
		return this;
	}
	
	public final float getMotionFactor() {
		return motionFactor;
	}
	
	public final Block setBounceFactor(float factor) {
		bounceFactor = factor;
		return this;
	}
	
	public final float getBounceFactor() {
		return bounceFactor;
	}
	
	public final Block setStickyness(float factor) {
		stickyness = factor;
		return this;
	}
	
	public final float getStickyness() {
		return stickyness;
	}
	
	public final int getLight() {
		return light;
	}
	
	public final String getInfo() {
		return info;
	}
	
	public final String getSound() {
		return sound;
	}
	
	public final List<State> getValidStates() {
		return states;
	}
	
	public final List<State> getSavedStates() {
		return saved;
	}
	
	/**
	 * This is the first combination in cartesianProduct order, and the constructor makes it the
	 * default.
	 */
	public final State getBaseState() {
		return states.get(0);
	}
	
	public final Collection<Property> getSavedProperties() {
		return savedProps;
	}
	
	public final boolean isCube() {
		return cube;
	}
	
	public final boolean isOpaque() {
		return opaque;
	}
	
	public final int getHardness() {
		return hardness;
	}
	
	public final boolean isTicked() {
		return ticked;
	}
	
	public final double getBlockBoundsMinY() {
		return minY;
	}
	
	public final double getBlockBoundsMaxY() {
		return maxY;
	}
	
	public final State getState() {
		return defaultState;
	}
	
	public final int getMiningLevel() {
		return miningLevel;
	}
	
	public final Equipment getMiningTool() {
		return miningTool;
	}
	
	public final float getRadiation() {
		return radiation;
	}
	
	public final float getSlipperiness() {
		return slipperiness;
	}
	
	public final int getFlammability() {
		return flammability;
	}
	
	public final int getEncouragement() {
		return encouragement;
	}
	
	public final CheatTab getTab() {
		return tab;
	}
	
	public final String getDisplay() {
		return display;
	}
	
	public final String[] getDescription() {
		return description;
	}
	
	public final List<Pair<String, Object>> getAnimations() {
		return animations;
	}
	
	/**
	 * Fügt eine Animation für den Block hinzu.
	 */
	public final Block addAnimated(String texture, Object data) {
		// Integer and TextureAnimInfo are stored as given, while a bare TextureAnimation is
		// wrapped with -1. Any other type throws, and a null data throws NullPointerException
		// because the switch has no null case.
		switch (data) {
		case Integer frameTime:
			break;
		case TextureAnimInfo anim:
			break;
		case TextureAnimation anim:
			data = new TextureAnimInfo(anim, -1);
			break;
		default:
			throw new IllegalArgumentException();
		}
		animations.add(new Pair<String, Object>(texture, data));
		return this;
	}
	
	public final boolean getRenderMaterial() {
		return render;
	}
	
	public final GuiPosition getItemPosition() {
		return itemPosition;
	}
	
	public final Block setItemPosition(GuiPosition position) {
		itemPosition = position;
		return this;
	}
	
	public final DisplayType getDisplayType() {
		return displayType;
	}
	
	public final int getDisplayColor() {
		return displayColor;
	}
	
	public final Block setDisplayType(DisplayType type, int color) {
		displayType = type;
		displayColor = color;
		return this;
	}
	
	public final Block setDisplayType(DisplayType type) {
		return setDisplayType(type, -1);
	}
	
	public final State getItemState() {
		return itemState;
	}
	
	public final Block setXrayVisible() {
		xrayable = true;
		return this;
	}
	
	public final boolean isXrayVisible() {
		return xrayable;
	}
	
	public final Block setLadder() {
		ladder = true;
		return this;
	}
	
	public final boolean isLadder() {
		return ladder;
	}
	
	/**
	 * The default adds at most the single box; overrides can add several boxes per state.
	 */
	public void getCollisionBoxes(State state, List<BoundingBox> list) {
		BoundingBox bb = getCollisionBox(state);
		if (bb != null)
			list.add(bb);
	}
	
	/**
	 * Reads the shared bounds, so the result depends on the last setBlockBounds call; cacheStates
	 * sets them per state right before calling this.
	 */
	public BoundingBox getCollisionBox(State state) {
		return new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
	}
	
	/**
	 * No-op by default; overrides set the shared bounds for the given state.
	 */
	public void setBlockBounds(State state) {}
	
	/**
	 * For each state, the shape is set, copied into the State and turned into its single cached
	 * collision box. Air gets no boxes. The bounds are set again before getCollisionBoxes so that
	 * a change made by an overridden getCollisionBox does not carry over. blocking ends up true
	 * exactly when some state has at least one collision box.
	 */
	public void cacheStates() {
		blocking = false;
		List<BoundingBox> list = new ArrayList<BoundingBox>();
		for (State state : states) {
			setBlockBounds(state);
			state.setBlockBounds(minX, minY, minZ, maxX, maxY, maxZ);
			if (this != BlockMap.air)
				state.setCollision(getCollisionBox(state));
			setBlockBounds(state);
			if (this != BlockMap.air)
				getCollisionBoxes(state, list);
			// toArray copies the boxes out, which is what lets the same list be cleared and reused
			// for the next state.
			state.setCollisions(list.toArray(new BoundingBox[list.size()]));
			blocking |= !list.isEmpty();
			list.clear();
		}
		// Leaves the shared bounds describing the default state's shape.
		setBlockBounds(defaultState);
	}
	
	/**
	 * Moves each cached box to world coordinates and keeps only the boxes that intersect mask.
	 */
	public void getCollision(World world, LocalPos pos, State state, BoundingBox mask,
		List<BoundingBox> list) {
		for (BoundingBox bb : state.getCollisions()) {
			BoundingBox obb = bb.offset(pos.getX(), pos.getY(), pos.getZ());
			if (mask.intersectsWith(obb))
				list.add(obb);
		}
	}
	
	/**
	 * Returns null when the state has no single cached box, as with air or when getCollisionBox
	 * returned null.
	 */
	public final BoundingBox getCollision(LocalPos pos, State state) {
		BoundingBox bb = state.getCollision();
		return bb == null ? null : bb.offset(pos.getX(), pos.getY(), pos.getZ());
	}
	
	/**
	 * Copies the state's cached bounds into the shared fields only if the block at pos is this
	 * one; otherwise the fields keep their previous values.
	 */
	public void setBounds(World world, LocalPos pos) {
		State state = world.getState(pos);
		if (state.getBlock() == this) {
			minX = state.minX;
			minY = state.minY;
			minZ = state.minZ;
			maxX = state.maxX;
			maxY = state.maxY;
			maxZ = state.maxZ;
		}
	}
	
	public boolean canRayTrace(State state, boolean liquid) {
		return true;
	}
	
	/**
	 * Works in block-local coordinates. It crosses the segment with the six face planes and drops
	 * any point outside its face rectangle. It then keeps the point nearest start by squared
	 * distance and maps that face to a Side. Example: a ray on a full cube from (-1,0.5,0.5) to
	 * (2,0.5,0.5) meets x=0 at distance 1 and x=1 at distance 2, so the result is WEST at x=0. It
	 * returns null when no face is hit.
	 */
	public HitPosition rayTrace(World world, LocalPos pos, Vec3 start, Vec3 end) {
		setBounds(world, pos);
		start = start.add(-pos.getX(), -pos.getY(), -pos.getZ());
		end = end.add(-pos.getX(), -pos.getY(), -pos.getZ());
		Vec3 hitMinX = start.intermediateX(end, minX);
		Vec3 hitMaxX = start.intermediateX(end, maxX);
		Vec3 hitMinY = start.intermediateY(end, minY);
		Vec3 hitMaxY = start.intermediateY(end, maxY);
		Vec3 hitMinZ = start.intermediateZ(end, minZ);
		Vec3 hitMaxZ = start.intermediateZ(end, maxZ);
		if (!isInsideYZ(hitMinX))
			hitMinX = null;
		if (!isInsideYZ(hitMaxX))
			hitMaxX = null;
		if (!isInsideXZ(hitMinY))
			hitMinY = null;
		if (!isInsideXZ(hitMaxY))
			hitMaxY = null;
		if (!isInsideXY(hitMinZ))
			hitMinZ = null;
		if (!isInsideXY(hitMaxZ))
			hitMaxZ = null;
		Vec3 nearest = null;
		if (hitMinX != null && (nearest == null || start.distanceSq(hitMinX) < start.distanceSq(
			nearest)))
			nearest = hitMinX;
		if (hitMaxX != null && (nearest == null || start.distanceSq(hitMaxX) < start.distanceSq(
			nearest)))
			nearest = hitMaxX;
		if (hitMinY != null && (nearest == null || start.distanceSq(hitMinY) < start.distanceSq(
			nearest)))
			nearest = hitMinY;
		if (hitMaxY != null && (nearest == null || start.distanceSq(hitMaxY) < start.distanceSq(
			nearest)))
			nearest = hitMaxY;
		if (hitMinZ != null && (nearest == null || start.distanceSq(hitMinZ) < start.distanceSq(
			nearest)))
			nearest = hitMinZ;
		if (hitMaxZ != null && (nearest == null || start.distanceSq(hitMaxZ) < start.distanceSq(
			nearest)))
			nearest = hitMaxZ;
		if (nearest == null)
			return null;
		Side side = null;
		if (nearest == hitMinX)
			side = Side.WEST;
		if (nearest == hitMaxX)
			side = Side.EAST;
		if (nearest == hitMinY)
			side = Side.DOWN;
		if (nearest == hitMaxY)
			side = Side.UP;
		if (nearest == hitMinZ)
			side = Side.NORTH;
		if (nearest == hitMaxZ)
			side = Side.SOUTH;
		// The hit point is shifted back to world coordinates; the block position itself is
		// reported unchanged.
		return new HitPosition(HitPosition.ObjectType.BLOCK, nearest.add(pos.getX(), pos.getY(),
			pos.getZ()), side, pos);
	}
	
	/**
	 * Face edges count as inside, and a null point, meaning the plane is not crossed, counts as
	 * outside.
	 */
	private boolean isInsideYZ(Vec3 point) {
		return point == null ? false : point.y >= minY && point.y <= maxY && point.z >= minZ &&
			point.z <= maxZ;
	}
	
	private boolean isInsideXZ(Vec3 point) {
		return point == null ? false : point.x >= minX && point.x <= maxX && point.z >= minZ &&
			point.z <= maxZ;
	}
	
	private boolean isInsideXY(Vec3 point) {
		return point == null ? false : point.x >= minX && point.x <= maxX && point.y >= minY &&
			point.y <= maxY;
	}
	
	/**
	 * By default an entity's motion passes through unchanged.
	 */
	public Vec3 getAcceleration(World world, LocalPos pos, Entity entity, Vec3 motion) {
		return motion;
	}
	
	public Item getItem() {
		return item;
	}
	
	/**
	 * Acts only for a non-zero stickyness while vertical speed is below 0.1. With stickyness 0.4
	 * and motionY 0.05 the factor is 0.4 + 0.05*0.4*0.5 = 0.41, and both horizontal speeds are
	 * multiplied by it.
	 */
	public final void onCollideMove(LocalPos pos, Entity entity) {
		if (stickyness != 0.0F && Math.abs(entity.motionY) < 0.1D) {
			double friction = stickyness + Math.abs(entity.motionY) * stickyness * 0.5D;
			entity.motionX *= friction;
			entity.motionZ *= friction;
		}
	}
	
	/**
	 * Without bounce the vertical motion stops. Otherwise only downward motion is reflected and
	 * scaled, so -0.5 with factor 0.8 becomes 0.4, and upward motion is left alone.
	 */
	public final void onLandMove(Entity entity) {
		if (bounceFactor == 0.0F)
			entity.motionY = 0.0D;
		else if (entity.motionY < 0.0D)
			entity.motionY = -entity.motionY * bounceFactor;
	}
	
	/**
	 * A factor of 0 traps the entity as in a web, 1 changes nothing, and any other value scales
	 * the horizontal speed.
	 */
	public final void onCollideUpdate(Entity entity) {
		if (motionFactor == 0.0F)
			entity.setInWeb();
		else if (motionFactor != 1.0F) {
			entity.motionX *= motionFactor;
			entity.motionZ *= motionFactor;
		}
	}
	
	public final void onLandUpdate(LocalPos pos, Entity entity, float distance) {
		// Passes 1 to fall for blocks without bounce and 0 for bouncy ones.
		entity.fall(distance, bounceFactor == 0.0F ? 1.0F : 0.0F);
	}
	
	public void onCollide(World world, LocalPos pos, State state, Entity entity) {}
		
	public Model getModel(String name, State state) {
		return new Model(name).add().all();
	}
	
	/**
	 * Uses the shared bounds, so the box reflects the last setBounds or setBlockBounds call.
	 */
	public final BoundingBox getCurrentBox(LocalPos pos) {
		return new BoundingBox(pos.getX() + minX, pos.getY() + minY, pos.getZ() + minZ, pos.getX() +
			maxX, pos.getY() + maxY, pos.getZ() + maxZ);
	}
	
	/**
	 * Light is shown as six hex digits, so 0xFFAA00 prints as ffaa00. The level is shown one
	 * higher than stored, so a stored 0 reads as 1.
	 */
	public void getTooltips(List<ItemStack.ItemProperty> tooltip) {
		if (light != 0)
			tooltip.add(new ItemStack.ItemProperty("block_light", Color.BLUE + "Licht" + Color.DARK_GRAY +
				": " + Color.rgb(light) + String.format("%06x", light), -1));
		if (hardness != 0)
			tooltip.add(new ItemStack.ItemProperty("block_hardness", Color.LIGHT_GRAY + "Härte" +
				Color.GRAY + ": " + Color.BEIGE + hardness, -1));
		if (miningTool != null && miningTool.isLevelled())
			tooltip.add(new ItemStack.ItemProperty("block_level", Color.VIOLET + "Level" +
				Color.DARK_VIOLET + ": " + Color.DARK_MAGENTA + (miningLevel + 1), -1));
	}
	
	public boolean isPassable(IBlockArea world, LocalPos pos) {
		return !isBlocking();
	}
	
	public boolean canReplace(World world, LocalPos pos) {
		return false;
	}
	
	public boolean canPlace(World world, LocalPos pos, Side side) {
		return canPlace(world, pos);
	}
	
	/**
	 * By default placement is allowed only where the block currently there is replaceable.
	 */
	public boolean canPlace(World world, LocalPos pos) {
		return world.getState(pos).getBlock().isReplaceable();
	}
	
	public boolean canSilkHarvest() {
		return isCube();
	}
	
	public boolean canSpawnInBlock() {
		if (!isOpaque() && !isLiquid())
			return true;
		else
			return false;
	}
	
	public boolean canTick() {
		return true;
	}
	
	public boolean canExplosionDrop() {
		return true;
	}
	
	public boolean isMagnetic() {
		return false;
	}
	
	public boolean canKeepFire() {
		return false;
	}
	
	public boolean canExtinguish() {
		return false;
	}
	
	public Item getDrop(State state, Random rand, int fortune) {
		return getItem();
	}
	
	protected int getDropAmount(Random rand) {
		return 1;
	}
	
	/**
	 * The default ignores fortune, so the count is always 1 unless a subclass overrides it.
	 */
	protected int getDropAmount(int fortune, Random rand) {
		return getDropAmount(rand);
	}
	
	public void tick(World world, LocalPos pos, State state, Random rand) {}
	
	public void preBroken(World world, LocalPos pos, State state, Living player) {}
	
	public void onBroken(World world, LocalPos pos, State state) {}
	
	/**
	 * With silk touch on a block that can be silk-harvested, exactly one item of the block itself
	 * is dropped. Otherwise the fortune modifier goes to drop, which may yield a different item or
	 * count.
	 */
	public void postBroken(World world, Living player, LocalPos pos, State state) {
		if (canSilkHarvest() && EnchantmentHelper.getSilkTouchModifier(player)) {
			Item item = getItem();
			if (item != null)
				dropItem(world, pos, new ItemStack(item), player);
		} else {
			int fortune = EnchantmentHelper.getFortuneModifier(player);
			drop(world, pos, state, fortune, player);
		}
	}
	
	/**
	 * Rolls the count once, then asks getDrop once per item. A null drop is skipped, and each item
	 * goes through dropItem, so it may land directly in the player's inventory.
	 */
	public void drop(World world, LocalPos pos, State state, int fortune, Living player) {
		int amount = getDropAmount(fortune, world.rand);
		for (int z = 0; z < amount; z ++) {
			Item item = getDrop(state, world.rand, fortune);
			if (item != null)
				dropItem(world, pos, new ItemStack(item), player);
		}
	}
	
	public void onDestroyedFire(World world, LocalPos pos, State state) {}
	
	public void onDestroyedExplosion(World world, LocalPos pos, Living source, State state) {}
	
	public boolean onIgnite(World world, LocalPos pos, State state, Living player, boolean ready) {
		return false;
	}
	
	public boolean onUse(World world, LocalPos pos, State state, Living player,
		ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm) {
		return false;
	}
	
	public boolean canBreak(World world, LocalPos pos, State state, Living player) {
		return true;
	}
	
	/**
	 * Only the primary control has an action label here; every other control gets null.
	 */
	public String getBlockAction(ItemControl action) {
		return action == ItemControl.PRIMARY ? "Abbauen" : null;
	}
	
	public void onUpdate(World world, LocalPos pos, State state, Block neighbor) {}
	
	public void onAdded(World world, LocalPos pos, State state) {}
	
	public void onRemoved(World world, LocalPos pos, State state) {}
	
	public void onRain(World world, LocalPos pos, BlockStaticLiquid liquid) {}
	
	public boolean onShot(World world, LocalPos pos, State state, Entity projectile) {
		return isBlocking();
	}
	
	/**
	 * A snow cell with fewer than 1 layer is placed into directly with the side treated as UP. Any
	 * other non-air block that cannot be replaced moves the target one step toward side. The stack
	 * is only shrunk and the swing played when setState succeeds. true is returned once
	 * canBlockBePlaced allows the placement, even if setState fails.
	 */
	public boolean place(ItemStack stack, Living player, World world, LocalPos pos, Side side, float hitX,
		float hitY, float hitZ) {
		if (pos == null)
			return false;
		State current = world.getState(pos);
		Block block = current.getBlock();
		if (block instanceof BlockSnow && current.getValue(BlockSnow.LAYERS) < 1)
			side = Side.UP;
		else if (block != BlockMap.air && !block.canReplace(world, pos))
			pos = pos.offset(side);
		if (stack.isEmpty())
			return false;
		else if (world.canBlockBePlaced(this, pos, false, side, null, stack)) {
			State placed = getPlacedState(world, pos, side, hitX, hitY, hitZ, player);
			if (world.setState(pos, placed, true)) {
				// Reads the state back from the world and calls onPlace only if this block is what
				// was actually stored.
				placed = world.getState(pos);
				if (placed.getBlock() == this)
					onPlace(world, pos, placed, player);
				world.sendSound(getSound().equals(SoundsAll.GLASS) ? SoundsAll.STONE : getSound(),
					pos.getX() + 0.5F, pos.getY() + 0.5F, pos.getZ() + 0.5F, 1.0F);
				stack.decrSize();
				player.swingItem();
			}
			return true;
		} else
			return false;
	}
	
	/**
	 * The default ignores the side and the hit point and places the default state.
	 */
	public State getPlacedState(World world, LocalPos pos, Side side, float hitX, float hitY,
		float hitZ, Living placer) {
		return getState();
	}
	
	public void onPlace(World world, LocalPos pos, State state, Living placer) {}
	
	public boolean postGen(IMutableArea world, LocalPos pos, State state, float degC,
		LeavesType leaves) {
		return false;
	}
	
	public boolean hasRegisteredItem() {
		return true;
	}
	
	public boolean hasDmItem() {
		return false;
	}
	
	public ItemWeight getWeight() {
		return null;
	}
	
	public int getExplosive() {
		return 0;
	}
	
	public final int getFuelAmount() {
		return fuel;
	}
	
	public void getModifiers(Map<CharacterStat, Integer> map) {}
	
	/**
	 * Radioactive blocks get a green item colour; all others return null.
	 */
	public Color getItemColor() {
		return radiation > 0.0F ? Color.GREEN : null;
	}
	
	/**
	 * By default only blocking blocks stop liquids, so this follows the blocking flag computed by
	 * cacheStates.
	 */
	public boolean canBlockLiquids() {
		return isBlocking();
	}
	
	public boolean isLiquid() {
		return false;
	}
	
	public boolean isColdLiquid() {
		return false;
	}
	
	public boolean isHotLiquid() {
		return false;
	}
	
	public boolean isLeaves() {
		return false;
	}
	
	public boolean isSnow() {
		return false;
	}
	
	public final boolean isBlocking() {
		return blocking;
	}
	
	public final boolean isReplaceable() {
		return replaceable;
	}
	
	public final boolean isForceReplaceable() {
		return forceReplaceable;
	}
	
}
