/*
 * Scatters trees over an area from weighted lists of generators, and turns tree generators into
 * tag data and back. TreeType ties each generator class to a name, a serializer lambda that
 * flattens it into three blocks plus three ints, and a deserializer lambda that rebuilds it;
 * serialize and deserialize go through these. getTreeList builds weighted lists from argument
 * arrays of generators and weights, and a static map holds prebuilt lists per WoodType. generate
 * uses the TreeGenType to decide how many trees to attempt and where, and relies on init having
 * run first so that the top block is set.
 */
package server.worldgen.feature;

import common.util.Enumerable;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Random;
import common.util.Triplet;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import server.block.Block;
import server.block.foliage.BlockDryLeaves;
import server.block.foliage.BlockLeaves;
import server.block.foliage.BlockLog;
import server.block.foliage.BlockVine;
import server.init.BlockMap;
import server.init.Blocks;
import server.init.LeavesType;
import server.init.WoodType;
import server.rng.PerlinGen;
import server.rng.RngItem;
import server.rng.WeightedList;
import server.tags.TagObject;
import server.world.State;
import server.worldgen.IMutableArea;
import server.worldgen.tree.TreeGenBasic;
import server.worldgen.tree.TreeGenBush;
import server.worldgen.tree.TreeGenLarge;
import server.worldgen.tree.TreeGenLargeCrown;
import server.worldgen.tree.TreeGenLayered;
import server.worldgen.tree.TreeGenLayeredAlt;
import server.worldgen.tree.TreeGenLayeredTall;
import server.worldgen.tree.TreeGenTall;
import server.worldgen.tree.TreeGenThick;
import server.worldgen.tree.TreeGenVeryTall;
import server.worldgen.tree.TreeGenWide;
import server.worldgen.tree.TreeGenerator;

public class FeatureTrees implements FeatureGenerator
{
	/**
	 * Each constant pairs a lowercase key and a display label with the Triplet built by ser. Its
	 * lambdas read the generator's log, leaves and optional vines plus only the ints that type
	 * uses, and rebuild it with the matching constructor, ignoring unused arguments.
	 */
	public static enum TreeType implements Enumerable<TreeType>
	{
		BASIC("basic", "Klein [Ranken + Höhe]",
			ser(TreeGenBasic.class,
				gen -> tree(gen.log, gen.leaves, gen.vines, new int[]{gen.baseHeight, gen.extraHeight}),
				(log, leaves, vines, base, extra, dist) -> new TreeGenBasic(log, leaves, vines, base, extra))),

		LARGE("large", "Groß [Höhe + Breite]",
			ser(TreeGenLarge.class,
				gen -> tree(gen.log, gen.leaves, new int[]{gen.baseHeight, gen.extraHeight, gen.maxDistance}),
				(log, leaves, vines, base, extra, dist) -> new TreeGenLarge(log, leaves, base, extra, dist))),

		/**
		 * An empty int array still yields three ints, each 1, because tree pads missing values.
		 */
		LARGE_CROWN("largecrown", "Breite Krone [Ranken]",
			ser(TreeGenLargeCrown.class,
				gen -> tree(gen.log, gen.leaves, gen.vines, new int[0]),
				(log, leaves, vines, base, extra, dist) -> new TreeGenLargeCrown(log, leaves, vines))),

		LAYERED("layered", "Geschichtet",
			ser(TreeGenLayered.class,
				gen -> tree(gen.log, gen.leaves),
				(log, leaves, vines, base, extra, dist) -> new TreeGenLayered(log, leaves))),

		LAYERED_ALT("layeredalt", "Geschichtet alt.",
			ser(TreeGenLayeredAlt.class,
				gen -> tree(gen.log, gen.leaves),
				(log, leaves, vines, base, extra, dist) -> new TreeGenLayeredAlt(log, leaves))),

		LAYERED_TALL("layeredtall", "Geschichtet hoch [Höhe + Breite]",
			ser(TreeGenLayeredTall.class,
				gen -> tree(gen.log, gen.leaves, new int[]{gen.baseHeight, gen.extraHeight, gen.maxDistance}),
				(log, leaves, vines, base, extra, dist) -> new TreeGenLayeredTall(log, leaves, base, extra, dist))),

		TALL("tall", "Hoch [Höhe]",
			ser(TreeGenTall.class,
				gen -> tree(gen.log, gen.leaves, new int[]{gen.baseHeight, gen.extraHeight}),
				(log, leaves, vines, base, extra, dist) -> new TreeGenTall(log, leaves, base, extra))),

		THICK("thick", "Dick",
			ser(TreeGenThick.class,
				gen -> tree(gen.log, gen.leaves),
				(log, leaves, vines, base, extra, dist) -> new TreeGenThick(log, leaves))),

		VERY_TALL("verytall", "Sehr hoch [Ranken + Höhe]",
			ser(TreeGenVeryTall.class,
				gen -> tree(gen.log, gen.leaves, gen.vines, new int[]{gen.baseHeight, gen.extraHeight}),
				(log, leaves, vines, base, extra, dist) -> new TreeGenVeryTall(log, leaves, vines, base, extra))),

		WIDE("wide", "Breit",
			ser(TreeGenWide.class,
				gen -> tree(gen.log, gen.leaves),
				(log, leaves, vines, base, extra, dist) -> new TreeGenWide(log, leaves))),

		BUSH("bush", "Busch",
			ser(TreeGenBush.class,
				gen -> tree(gen.log, gen.leaves),
				(log, leaves, vines, base, extra, dist) -> new TreeGenBush(log, leaves)));

		private static final Map<String, TreeType> LOOKUP = new HashMap<>();

		/**
		 * Keyed by exact class identity, so a subclass of a listed generator does not resolve to
		 * its parent's type.
		 */
		private static final Map<Class<? extends TreeGenerator>, TreeType> CLASSES = new IdentityHashMap<>();

		public static TreeType getByName(String name)
		{
			TreeType type = LOOKUP.get(name.toLowerCase());
			// Unknown names fall back to BASIC rather than null; matching ignores case because the
			// stored keys are all lowercase.
			return type == null ? BASIC : type;
		}

		public static TreeType getByClass(Class<? extends TreeGenerator> clazz)
		{
			// Returns null for any class not registered in the static block.
			return CLASSES.get(clazz);
		}

		/**
		 * Runs after all constants exist and fills both maps; a duplicate name or class would
		 * overwrite the earlier entry.
		 */
		static
		{
			for (TreeType type : values())
			{
				LOOKUP.put(type.name, type);
				CLASSES.put(type.type, type);
			}
		}

		private final String name;
		private final String display;
		private final Class<? extends TreeGenerator> type;
		private final TreeSerializer serializer;
		private final TreeDeserializer deserializer;

		/**
		 * The raw Triplet's three parts are cast back to the class, serializer and deserializer,
		 * in that order.
		 */
		private TreeType(String name, String display, Triplet ser)
		{
			this.name = name;
			this.display = display;
			this.type = (Class) ser.first();
			this.serializer = (TreeSerializer) ser.second();
			this.deserializer = (TreeDeserializer) ser.third();
		}

		@Override
		public String getName()
		{
			return this.name;
		}

		@Override
		public String getDisplay()
		{
			return this.display;
		}

		public void serialize(TreeGenerator gen, TagObject tag)
		{
			Pair<Block[], int[]> data;
			// The serializer's block array is always log, leaves, vines; log and leaves are
			// written unconditionally.
			tag.setString("s", BlockMap.getName((data = this.serializer.serialize(gen)).first()[0]));
			tag.setString("l", BlockMap.getName(data.first()[1]));
			// Vines are optional, so their key is left out when absent, and deserialize reads that
			// as null.
			if (data.first()[2] != null)
			{
				tag.setString("v", BlockMap.getName(data.first()[2]));
			}
			// tree() always supplies three ints, so indexes 0 to 2 exist even for types that use
			// none; unused ones hold 1.
			tag.setInt("b", data.second()[0]);
			tag.setInt("e", data.second()[1]);
			tag.setInt("d", data.second()[2]);
		}

		public TreeGenerator deserialize(TagObject tag)
		{
			Block log = null;
			Block leaves = null;
			Block vines = null;
			if (tag.hasString("s"))
			{
				log = BlockMap.byName(tag.getString("s"));
			}

			if (tag.hasString("l"))
			{
				leaves = BlockMap.byName(tag.getString("l"));
			}

			if (tag.hasString("v"))
			{
				vines = BlockMap.byName(tag.getString("v"));
			}

			// A missing or non-log block falls back to oak log, since null fails instanceof.
			if (!(log instanceof BlockLog))
			{
				log = Blocks.oak_log;
			}

			// The only leaves accepted are spring-type BlockLeaves or any BlockDryLeaves; anything
			// else, including a missing key, becomes spring oak leaves.
			if ((!(leaves instanceof BlockLeaves) || ((BlockLeaves) leaves).getType() != LeavesType.SPRING) && !(leaves instanceof BlockDryLeaves))
			{
				leaves = Blocks.oak_leaves_spring;
			}

			if (!(vines instanceof BlockVine))
			{
				vines = null;
			}

			// Each int is clamped to at least 1, so a stored base of 0 or -3 becomes 1.
			return this.deserializer.deserialize(log, leaves, vines, Math.max(tag.getInt("b"), 1), Math.max(tag.getInt("e"), 1), Math.max(tag.getInt("d"), 1));
		}
	}

	private static interface TreeSerializer<T extends TreeGenerator>
	{
		public abstract Pair<Block[], int[]> serialize(T gen);
	}

	/**
	 * Selects how generate turns tries into a tree count. TRIES uses it as is, CLEARINGS
	 * suppresses trees where clearing noise is low, NOISE adds a noise-driven bonus, and DENSE
	 * plants a fixed grid.
	 */
	public static enum TreeGenType implements Enumerable<TreeGenType>
	{
		TRIES("tries", "Iterationen"),

		CLEARINGS("clearings", "Lichtungen"),

		NOISE("noise", "Rauschen"),

		DENSE("dense", "Dichte");

		private static final Map<String, TreeGenType> LOOKUP = new HashMap<>();

		public static TreeGenType getByName(String name)
		{
			TreeGenType type = LOOKUP.get(name.toLowerCase());
			// Unknown names fall back to TRIES.
			return type == null ? TRIES : type;
		}

		static
		{
			for (TreeGenType type : values())
			{
				LOOKUP.put(type.name, type);
			}
		}

		private final String name;
		private final String display;

		private TreeGenType(String name, String display)
		{
			this.name = name;
			this.display = display;
		}

		@Override
		public String getName()
		{
			return this.name;
		}

		@Override
		public String getDisplay()
		{
			return this.display;
		}
	}

	private static interface TreeDeserializer<T extends TreeGenerator>
	{
		public abstract T deserialize(Block log, Block leaves, Block vines, int base, int extra, int dist);
	}

	/**
	 * A weighted entry wrapping one generator; the weight goes to RngItem.
	 */
	public static class RngTree extends RngItem
	{
		public final TreeGenerator gen;

		public RngTree(int weight, TreeGenerator gen)
		{
			super(weight);
			this.gen = gen;
		}
	}

	/**
	 * Packs the states' blocks and exactly three ints, padding missing values with 1 and dropping
	 * any beyond the third; for example, data {4, 1} becomes {4, 1, 1}.
	 */
	public static Pair<Block[], int[]> tree(State log, State leaves, State vines, int... data)
	{
		int[] dat = new int[3];

		for (int z = 0; z < dat.length; ++z)
		{
			dat[z] = z < data.length ? data[z] : 1;
		}

		return new Pair<>(new Block[]{log.getBlock(), leaves.getBlock(), vines == null ? null : vines.getBlock()}, dat);
	}

	public static Pair<Block[], int[]> tree(State log, State leaves, int... data)
	{
		return tree(log, leaves, null, data);
	}

	/**
	 * Bundles the class, serializer and deserializer, so the compiler checks that both lambdas fit
	 * the same generator type before TreeType stores them raw.
	 */
	public static <T extends TreeGenerator> Triplet<Class<T>, TreeSerializer<T>, TreeDeserializer<T>> ser(Class<T> type, TreeSerializer<T> ser, TreeDeserializer<T> deser)
	{
		return new Triplet<>(type, ser, deser);
	}

	/**
	 * Prebuilt weighted lists per wood type, filled by the static block below; wood types without
	 * an entry map to nothing.
	 */
	private static final Map<WoodType, WeightedList<RngTree>> LOOKUP = new EnumMap<>(WoodType.class);
	/**
	 * Fixed seeds give the same clearing and tree-count noise at the same coordinates for every
	 * instance.
	 */
	private static final PerlinGen CLEARING_NOISE = new PerlinGen(new Random(874343747846L), 1);
	private static final PerlinGen TREE_NOISE = new PerlinGen(new Random(726528729282625L), 8);
	/**
	 * These shared public generator instances are the same objects that the wood type lists built
	 * below contain.
	 */
	public static final server.worldgen.tree.TreeGenBasic DRY = new server.worldgen.tree.TreeGenBasic(Blocks.oak_log, Blocks.dry_leaves, null, 4, 1);
	public static final server.worldgen.tree.TreeGenBasic OAK = new server.worldgen.tree.TreeGenBasic(Blocks.oak_log, Blocks.oak_leaves_spring, null, 4, 1);
	public static final server.worldgen.tree.TreeGenLarge BIG_OAK = new server.worldgen.tree.TreeGenLarge(Blocks.oak_log, Blocks.oak_leaves_spring, 5, 11, 5);
	public static final server.worldgen.tree.TreeGenLayered SPRUCE_A = new server.worldgen.tree.TreeGenLayered(Blocks.spruce_log, Blocks.spruce_leaves_spring);
	public static final server.worldgen.tree.TreeGenLayeredAlt SPRUCE_B = new server.worldgen.tree.TreeGenLayeredAlt(Blocks.spruce_log, Blocks.spruce_leaves_spring);
	public static final server.worldgen.tree.TreeGenLayeredTall SPRUCE_PINE_A = new server.worldgen.tree.TreeGenLayeredTall(Blocks.spruce_log, Blocks.spruce_leaves_spring, 13, 15, 3);
	public static final server.worldgen.tree.TreeGenLayeredTall SPRUCE_PINE_B = new server.worldgen.tree.TreeGenLayeredTall(Blocks.spruce_log, Blocks.spruce_leaves_spring, 13, 15, 13);
	public static final server.worldgen.tree.TreeGenTall BIRCH = new server.worldgen.tree.TreeGenTall(Blocks.birch_log, Blocks.birch_leaves_spring, 5, 1);
	public static final server.worldgen.tree.TreeGenVeryTall JUNGLE = new server.worldgen.tree.TreeGenVeryTall(Blocks.jungle_log, Blocks.jungle_leaves_spring, Blocks.vine, 10, 20);
	public static final server.worldgen.tree.TreeGenBasic JUNGLE_ALT_A = new server.worldgen.tree.TreeGenBasic(Blocks.jungle_log, Blocks.jungle_leaves_spring, Blocks.vine, 4, 1);
	public static final server.worldgen.tree.TreeGenBasic JUNGLE_ALT_B = new server.worldgen.tree.TreeGenBasic(Blocks.jungle_log, Blocks.jungle_leaves_spring, Blocks.vine, 6, 1);
	public static final server.worldgen.tree.TreeGenBasic JUNGLE_ALT_C = new server.worldgen.tree.TreeGenBasic(Blocks.jungle_log, Blocks.jungle_leaves_spring, Blocks.vine, 8, 1);
	public static final server.worldgen.tree.TreeGenBasic JUNGLE_ALT_D = new server.worldgen.tree.TreeGenBasic(Blocks.jungle_log, Blocks.jungle_leaves_spring, Blocks.vine, 10, 1);
	public static final server.worldgen.tree.TreeGenBush JUNGLE_BUSH = new server.worldgen.tree.TreeGenBush(Blocks.jungle_log, Blocks.oak_leaves_spring);
	public static final server.worldgen.tree.TreeGenWide MARSTREE = new server.worldgen.tree.TreeGenWide(Blocks.mars_log, Blocks.mars_leaves_spring);
	public static final server.worldgen.tree.TreeGenBasic MARS_ALT = new server.worldgen.tree.TreeGenBasic(Blocks.mars_log, Blocks.mars_leaves_spring, null, 4, 1);
	public static final server.worldgen.tree.TreeGenThick DARKOAK = new server.worldgen.tree.TreeGenThick(Blocks.dark_oak_log, Blocks.dark_oak_leaves_spring);
	public static final server.worldgen.tree.TreeGenBasic CHERRY = new server.worldgen.tree.TreeGenBasic(Blocks.cherry_log, Blocks.cherry_leaves_spring, null, 4, 1);
	public static final server.worldgen.tree.TreeGenLarge BIG_CHERRY = new server.worldgen.tree.TreeGenLarge(Blocks.cherry_log, Blocks.cherry_leaves_spring, 5, 11, 5);
	public static final server.worldgen.tree.TreeGenBasic MAPLE = new server.worldgen.tree.TreeGenBasic(Blocks.maple_log, Blocks.maple_leaves_spring, null, 4, 1);
	public static final server.worldgen.tree.TreeGenLarge BIG_MAPLE = new server.worldgen.tree.TreeGenLarge(Blocks.maple_log, Blocks.maple_leaves_spring, 5, 11, 5);
	public static final TreeGenerator TIANTREE = new server.worldgen.tree.TreeGenBasic(Blocks.tian_wood_log, Blocks.tian_wood_leaves_spring, null, 4, 1);
	public static final TreeGenerator TIAN_ALT_A = new server.worldgen.tree.TreeGenLarge(Blocks.tian_wood_log, Blocks.tian_wood_leaves_spring, 6, 2, 5);
	public static final TreeGenerator TIAN_ALT_B = new server.worldgen.tree.TreeGenLarge(Blocks.tian_wood_log, Blocks.tian_wood_leaves_spring, 12, 3, 5);
	public static final TreeGenerator TIAN_ALT_C = new server.worldgen.tree.TreeGenLarge(Blocks.tian_wood_log, Blocks.tian_wood_leaves_spring, 14, 6, 4);
	public static final server.worldgen.tree.TreeGenTall BLACK = new server.worldgen.tree.TreeGenTall(Blocks.black_wood_log, Blocks.black_wood_leaves_spring, 5, 1);
	public static final server.worldgen.tree.TreeGenTall TALL_BLACK = new server.worldgen.tree.TreeGenTall(Blocks.black_wood_log, Blocks.black_wood_leaves_spring, 5, 7);
	public static final server.worldgen.tree.TreeGenLargeCrown SWAMP = new server.worldgen.tree.TreeGenLargeCrown(Blocks.swamp_oak_log, Blocks.swamp_oak_leaves_spring, Blocks.swamp_vine);
	public final WeightedList<RngTree> trees;
	public final TreeGenType type;
	public final int tries;
	/**
	 * Taken from init's top state and passed to every generated tree; it stays null until init
	 * runs.
	 */
	private Block topBlock;

	/**
	 * Must stay below the generator constants it reads. Each call builds one wood type's list,
	 * with every generator at weight 1, since no Integers are passed.
	 */
	static
	{
		setType(WoodType.OAK, OAK, BIG_OAK);
		setType(WoodType.SPRUCE, SPRUCE_A, SPRUCE_B, SPRUCE_PINE_A, SPRUCE_PINE_B);
		setType(WoodType.BIRCH, BIRCH);
		setType(WoodType.JUNGLE, JUNGLE, JUNGLE_ALT_A, JUNGLE_ALT_B, JUNGLE_ALT_C, JUNGLE_ALT_D);
		setType(WoodType.MARS, MARSTREE, MARS_ALT);
		setType(WoodType.DARK_OAK, DARKOAK);
		setType(WoodType.CHERRY, CHERRY, BIG_CHERRY);
		setType(WoodType.MAPLE, MAPLE, BIG_MAPLE);
		setType(WoodType.TIAN, TIANTREE, TIAN_ALT_A, TIAN_ALT_B, TIAN_ALT_C);
		setType(WoodType.BLACKWOOD, BLACK, TALL_BLACK);
		setType(WoodType.SWAMP_OAK, SWAMP);
	}

	/**
	 * Walks the array one step past its end and treats that step as a null sentinel that flushes
	 * the pending entry. Each generator starts an entry with weight 1, and at most one following
	 * Integer replaces that weight. A leading Integer, two Integers in a row, a null element or
	 * any other type throws. Example: {OAK, 3, BIG_OAK} yields OAK at weight 3 and BIG_OAK at
	 * weight 1.
	 */
	private static WeightedList<RngTree> getTreeList(Object[] data)
	{
		WeightedList<RngTree> ndata = new WeightedList<>();
		RngTree info = null;
		int tpos = 0;

		for (int z = 0; z <= data.length; ++z)
		{
			Object obj = z == data.length ? null : data[z];
			if (obj == null && z < data.length)
			{
				throw new NullPointerException("data[" + z + "]");
			}

			if (obj instanceof Integer)
			{
				Integer prop = (Integer) obj;
				if (info == null)
				{
					throw new IllegalArgumentException("Ein Baumgenerator muss als Argument vor der Chance vorangestellt werden");
				}

				if (tpos >= 1)
				{
					throw new IllegalArgumentException("Es wurden zu viele Chancen angegeben");
				}

				// The entry is replaced by a new one carrying the given weight and the same
				// generator.
				info = new RngTree(prop.intValue(), info.gen);
				++tpos;
			}
			else
			{
				// A generator or the sentinel closes the previous entry, adding it to the list and
				// resetting the weight counter.
				if (info != null)
				{
					ndata.add(info);
					tpos = 0;
				}

				if (obj instanceof TreeGenerator)
				{
					TreeGenerator part = (TreeGenerator) obj;
					info = new RngTree(1, part);
				}
				else if (obj != null)
				{
					throw new IllegalArgumentException("Argument muss ein Baumgenerator oder int sein");
				}
			}
		}

		return ndata;
	}

	private static void setType(WoodType type, Object... trees)
	{
		LOOKUP.put(type, getTreeList(trees));
	}

	/**
	 * Returns null for wood types not registered above.
	 */
	public static WeightedList<RngTree> getByWoodType(WoodType type)
	{
		return LOOKUP.get(type);
	}

	public FeatureTrees(TreeGenType type, int tries, WeightedList<RngTree> trees)
	{
		this.type = type;
		this.tries = tries;
		this.trees = trees;
	}

	/**
	 * The arguments follow getTreeList's format, for example (type, 2, OAK, 3, BIG_OAK).
	 */
	public FeatureTrees(TreeGenType type, int tries, Object... trees)
	{
		this(type, tries, getTreeList(trees));
	}

	@Override
	public void init(int seaLevel, State filler, State top, State surface)
	{
		this.topBlock = top.getBlock();
	}

	@Override
	public void generate(IMutableArea world, Random rand, LocalPos pos)
	{
		int trees = this.tries;
		if (this.type == TreeGenType.CLEARINGS)
		{
			// Noise is sampled at pos shifted by 8 and scaled by 1/200, so clearings span large
			// regions. Below -0.5 the count drops to -1, and the random +1 below can raise it only
			// to 0, so no trees grow.
			double clr = CLEARING_NOISE.generate((pos.getX() + 8) / 200.0, (pos.getZ() + 8) / 200.0);
			if (clr < -0.5)
			{
				trees = -1;
			}
		}
		else if (this.type == TreeGenType.NOISE)
		{
			// Example: noise 0 and doublev returning 0.5 give (0 + 2 + 4) / 3 = 2 extra trees on
			// top of tries.
			trees = (int) ((TREE_NOISE.generate(pos.getX() * 0.5, pos.getZ() * 0.5) / 8.0 + rand.doublev() * 4.0 + 4.0) / 3.0) + trees;
		}

		// When chance(10) holds, one extra attempt is added for every type, including after a
		// clearing set the count to -1.
		if (rand.chance(10))
		{
			++trees;
		}

		if (this.type != TreeGenType.DENSE)
		{
			// Each attempt picks a generator and a surface column offset by chOffset; a zero or
			// negative count runs no iterations.
			for (int n = 0; n < trees; ++n)
			{
				this.trees.pick(rand).gen.generate(world, rand, FeatureGenerator.getHeight(world, pos.add(rand.chOffset(), 0, rand.chOffset())), this.topBlock);
			}
		}
		else if (trees > 0)
		{
			// DENSE ignores the count except for requiring it to be positive, and always places a
			// 4 by 4 grid of 16 trees spaced 4 apart.
			for (int x = 0; x < 4; ++x)
			{
				for (int z = 0; z < 4; ++z)
				{
					// Example: cell x = 2 with range returning 10 lands 2 * 4 + 10 = 18 blocks
					// from pos along x.
					this.trees.pick(rand).gen.generate(world, rand, FeatureGenerator.getHeight(world, pos.add(x * 4 + rand.range(9, 11), 0, z * 4 + rand.range(9, 11))), this.topBlock);
				}
			}
		}
	}
}
