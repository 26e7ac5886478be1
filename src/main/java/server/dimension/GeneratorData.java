/*
 * Registers every supported world-generation class and holds one dimension's generation setup: a
 * chunk generator, a block replacer, and ordered lists of cave generators, features and mob spawn
 * groups. Each class is registered under a string name with a serializer into a TagObject, a
 * deserializer back from one, and typed controls that describe each field and its range for
 * network editing. Saving uses write/read, which tag each part with its registered name, while
 * network transfer uses sendData/receiveData, which send the registration index and pass every
 * field through the controls. Both readers clear the current setup first and then sort each
 * rebuilt object into its slot by type.
 */
package server.dimension;

import common.network.PacketBuffer;
import common.util.Enumerable;
import common.util.Enumeration;
import common.util.ExtMath;
import common.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import server.block.Block;
import server.block.BlockDynamicLiquid;
import server.block.BlockStaticLiquid;
import server.block.foliage.BlockBush;
import server.block.foliage.BlockDoublePlant;
import server.block.foliage.BlockDryLeaves;
import server.block.foliage.BlockFlower;
import server.block.foliage.BlockLeaves;
import server.block.foliage.BlockLog;
import server.block.foliage.BlockVine;
import server.block.natural.BlockCompressable;
import server.block.natural.BlockOre;
import server.dimension.RngSpawn.SpawnInfo;
import server.init.BlockMap;
import server.init.Blocks;
import server.init.CloudType;
import server.init.LeavesType;
import server.init.Presets;
import server.init.RaceMap;
import server.init.Races;
import server.living.LivingInfo;
import server.rng.WeightedList;
import server.tags.TagObject;
import server.world.State;
import server.worldgen.caves.CaveGenBigCaves;
import server.worldgen.caves.CaveGenCaves;
import server.worldgen.caves.CaveGenRavine;
import server.worldgen.caves.CaveGenerator;
import server.worldgen.feature.FeatureAsteroids;
import server.worldgen.feature.FeatureBlockBlob;
import server.worldgen.feature.FeatureCactus;
import server.worldgen.feature.FeatureClay;
import server.worldgen.feature.FeatureCreationRoom;
import server.worldgen.feature.FeatureDoublePlant;
import server.worldgen.feature.FeatureDungeons;
import server.worldgen.feature.FeatureFire;
import server.worldgen.feature.FeatureFlowers;
import server.worldgen.feature.FeatureGenerator;
import server.worldgen.feature.FeatureGrass;
import server.worldgen.feature.FeatureLakes;
import server.worldgen.feature.FeatureLava;
import server.worldgen.feature.FeatureLiquids;
import server.worldgen.feature.FeatureMushroom;
import server.worldgen.feature.FeatureOres;
import server.worldgen.feature.FeatureReed;
import server.worldgen.feature.FeatureSand;
import server.worldgen.feature.FeatureShrub;
import server.worldgen.feature.FeatureTemple;
import server.worldgen.feature.FeatureTrees;
import server.worldgen.feature.FeatureTrees.RngTree;
import server.worldgen.feature.FeatureTrees.TreeGenType;
import server.worldgen.feature.FeatureTrees.TreeType;
import server.worldgen.feature.FeatureVines;
import server.worldgen.feature.FeatureWaterlily;
import server.worldgen.generator.ChunkGenerator;
import server.worldgen.generator.GeneratorCavern;
import server.worldgen.generator.GeneratorDestroyed;
import server.worldgen.generator.GeneratorFlat;
import server.worldgen.generator.GeneratorIsland;
import server.worldgen.generator.GeneratorPerlin;
import server.worldgen.generator.GeneratorPerlin.GeneratorSettings;
import server.worldgen.generator.GeneratorSimple;
import server.worldgen.replacer.BlockReplacer;
import server.worldgen.replacer.ReplacerAltBiome;
import server.worldgen.replacer.ReplacerAltSimple;
import server.worldgen.replacer.ReplacerAltSimple.AltGenType;
import server.worldgen.replacer.ReplacerAltSurface;
import server.worldgen.replacer.ReplacerClayLayers;
import server.worldgen.replacer.ReplacerTopLayer;
import server.worldgen.tree.TreeGenBasic;
import server.worldgen.tree.TreeGenerator;

public class GeneratorData {
	/**
	 * Kinds of registered entries; unique is true exactly for the two kinds the instance holds as
	 * single fields (generator and replacer), the others are lists. The ordinal is written in
	 * ControlInfo.writeControls, so reordering constants changes the values on the wire.
	 */
	public static enum Category {
		GENERATOR("Generator", true),
		REPLACER("Ersetzer", true),
		CAVE("Höhlenstruktur", false),
		FEATURE("Feature", false),
		SPAWN("Mobs", false);
		
		public final String display;
		public final boolean unique;
		
		Category(String display, boolean unique) {
			this.display = display;
			this.unique = unique;
		}
	}
	
	/**
	 * Wraps a race so it can be offered by an EnumControl; the ordinal given here must equal the
	 * entry's index in the values array, because EnumControl writes ordinal() but reads by array
	 * index.
	 */
	private static class LivingEnum extends Enumeration<LivingEnum> {
		public final LivingInfo info;
		
		public LivingEnum(int ordinal, LivingInfo info) {
			super(ordinal, info.dna, info.dnaDisplay);
			this.info = info;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	/**
	 * One editable field stored under key id in a TagObject. writeControl sends the field's
	 * schema, writeData sends its current value taken from a tag, and readData stores a received
	 * value back into a tag. The wire carries no field labels, so both sides must run the same
	 * controls in the same order.
	 */
	public static abstract class GenControl {
		public final String id;
		public final String display;
		
		public GenControl(String id, String display) {
			this.id = id;
			this.display = display;
		}
		
		/**
		 * Subclasses write their type byte and then call this, so the byte always precedes the
		 * display string, followed by any extra schema values.
		 */
		public void writeControl(PacketBuffer buf) {
			buf.writeString(display);
		}
		
		public abstract void writeData(TagObject tag, PacketBuffer buf);
		
		public abstract void readData(PacketBuffer buf, TagObject tag);
	}
	
	/**
	 * Schema type byte 1; the value travels as a single boolean.
	 */
	public static class BoolControl extends GenControl {
		public BoolControl(String id, String display) {
			super(id, display);
		}
		
		@Override
		public void writeControl(PacketBuffer buf) {
			buf.writeByte(1);
			super.writeControl(buf);
		}
		
		@Override
		public void writeData(TagObject tag, PacketBuffer buf) {
			buf.writeBoolean(tag.getBool(id));
		}
		
		@Override
		public void readData(PacketBuffer buf, TagObject tag) {
			tag.setBool(id, buf.readBoolean());
		}
	}
	
	/**
	 * Schema type byte 2 followed by min and max; values are clamped both when sent and when
	 * received, so with range 1..100 a stored 0 is sent as 1 and a received 500 is stored as 100.
	 */
	public static class IntControl extends GenControl {
		public final int min;
		public final int max;
		
		public IntControl(String id, String display, int min, int max) {
			super(id, display);
			this.min = min;
			this.max = max;
		}
		
		@Override
		public void writeControl(PacketBuffer buf) {
			buf.writeByte(2);
			super.writeControl(buf);
			buf.writeInt(min);
			buf.writeInt(max);
		}
		
		@Override
		public void writeData(TagObject tag, PacketBuffer buf) {
			buf.writeInt(ExtMath.clampi(tag.getInt(id), min, max));
		}
		
		@Override
		public void readData(PacketBuffer buf, TagObject tag) {
			tag.setInt(id, ExtMath.clampi(buf.readInt(), min, max));
		}
	}
	
	/**
	 * Schema type byte 3 followed by min, max and precision; precision only travels with the
	 * schema, and values are clamped to min..max here but never rounded to it.
	 */
	public static class FloatControl extends GenControl {
		public final float min;
		public final float max;
		public final int precision;
		
		public FloatControl(String id, String display, float min, float max, int precision) {
			super(id, display);
			this.min = min;
			this.max = max;
			this.precision = precision;
		}
		
		@Override
		public void writeControl(PacketBuffer buf) {
			buf.writeByte(3);
			super.writeControl(buf);
			buf.writeFloat(min);
			buf.writeFloat(max);
			buf.writeVarInt(precision);
		}
		
		@Override
		public void writeData(TagObject tag, PacketBuffer buf) {
			buf.writeFloat(ExtMath.clampf(tag.getFloat(id), min, max));
		}
		
		@Override
		public void readData(PacketBuffer buf, TagObject tag) {
			tag.setFloat(id, ExtMath.clampf(buf.readFloat(), min, max));
		}
	}
	
	/**
	 * Schema type byte 4 followed by each value's display text; data travels as an ordinal. An
	 * unknown stored name sends values[0], and a received index outside 0..length-1 stores
	 * values[0]'s name, which is why the constructor refuses an empty array. If two values share a
	 * name, the later one wins in mapping.
	 */
	public static class EnumControl<T extends Enumerable<T>> extends GenControl {
		private final Map<String, T> mapping = new HashMap<>();
		public final T[] values;
		
		public EnumControl(String id, String display, T... values) {
			super(id, display);
			
			if (values.length == 0) throw new IllegalArgumentException("Es muss mindestens ein Wert angegeben werden");
			
			this.values = values;
			for (T value : values) mapping.put(value.getName(), value);
		}
		
		@Override
		public void writeControl(PacketBuffer buf) {
			buf.writeByte(4);
			super.writeControl(buf);
			buf.writeVarInt(values.length);
			for (T value : values) buf.writeString(value.getDisplay());
		}
		
		@Override
		public void writeData(TagObject tag, PacketBuffer buf) {
			buf.writeVarInt(mapping.getOrDefault(tag.getString(id), values[0]).ordinal());
		}
		
		@Override
		public void readData(PacketBuffer buf, TagObject tag) {
			// This local shadows the field id, so the tag key has to be reached as this.id on the
			// next line.
			int id = buf.readVarInt();
			tag.setString(this.id, values[(id >= 0 && id < values.length) ? id : 0].getName());
		}
	}
	
	/**
	 * Schema type byte 5 followed by the state ids of every allowed block. The allowed set is
	 * fixed at construction by testing the predicate against every block BlockMap.blocks() returns
	 * at that moment, and the constructor throws if none pass. values keeps the order the blocks
	 * were found in for the schema, and the set gives quick membership checks.
	 */
	public static class BlockControl extends GenControl {
		private final Set<Block> blocks = new HashSet<>();
		public final Block[] values;
		
		public BlockControl(String id, String display, Predicate<Block> blocks) {
			super(id, display);
			
			List<Block> list = new ArrayList<>();
			for (Block block : BlockMap.blocks()) if (blocks.test(block)) list.add(block);
			if (list.isEmpty()) throw new IllegalArgumentException("Es muss mindestens ein Block möglich sein");
			
			this.values = list.toArray(new Block[list.size()]);
			this.blocks.addAll(list);
			list.clear();
		}
		
		@Override
		public void writeControl(PacketBuffer buf) {
			buf.writeByte(5);
			super.writeControl(buf);
			buf.writeVarInt(values.length);
			for (Block value : values) buf.writeVarInt(BlockMap.getId(value.getState()));
		}
		
		/**
		 * Reads the block name from the tag and sends its state id; a name that resolves to no
		 * block or to a block outside the allowed set sends values[0] instead.
		 */
		@Override
		public void writeData(TagObject tag, PacketBuffer buf) {
			Block block = BlockMap.byName(tag.getString(id));
			buf.writeVarInt(BlockMap.getId((blocks.contains(block) ? block : values[0]).getState()));
		}
		
		/**
		 * A state id that resolves to nothing, or to a block outside the allowed set, is stored as
		 * values[0]'s name, so the tag always ends up naming an allowed block.
		 */
		@Override
		public void readData(PacketBuffer buf, TagObject tag) {
			State state = BlockMap.byId(buf.readVarInt());
			tag.setString(id, BlockMap.getName((state == null || !blocks.contains(state.getBlock())) ? values[0] : state.getBlock()));
		}
	}
	
	/**
	 * Schema type byte 6, then max, the number of sub-controls and each sub-control's schema. Each
	 * element is a TagObject read and written by all sub-controls in order. Nesting is rejected,
	 * so every element holds only plain fields.
	 */
	public static class ListControl extends GenControl {
		public final GenControl[] controls;
		public final int max;
		
		public ListControl(String id, String display, int max, GenControl... controls) {
			super(id, display);
			
			for (GenControl ctl : controls) if (ctl instanceof ListControl) throw new IllegalArgumentException("Listen können nicht rekursiv verwendet werden");
			
			this.max = max;
			this.controls = controls;
		}
		
		@Override
		public void writeControl(PacketBuffer buf) {
			buf.writeByte(6);
			super.writeControl(buf);
			buf.writeVarInt(max);
			buf.writeVarInt(controls.length);
			for (GenControl ctl : controls) ctl.writeControl(buf);
		}
		
		/**
		 * Writes the list length followed by each element's fields; the length is not capped at
		 * max on this side.
		 */
		@Override
		public void writeData(TagObject tag, PacketBuffer buf) {
			List<TagObject> list = tag.getList(id);
			buf.writeVarInt(list.size());
			
			for (TagObject elem : list)
				for (GenControl ctl : controls) ctl.writeData(elem, buf);
		}
		
		/**
		 * Every announced element is read so the buffer stays aligned with the rest of the packet,
		 * but only the first max are kept; with max 20 and 25 sent, all 25 are consumed and 20
		 * stored.
		 */
		@Override
		public void readData(PacketBuffer buf, TagObject tag) {
			int size = buf.readVarInt();
			List<TagObject> list = new ArrayList<>();
			
			for (int z = 0; z < size; z++) {
				TagObject elem = new TagObject();
				
				for (GenControl ctl : controls)
					ctl.readData(buf, elem);
					
				if (z < max) list.add(elem);
			}
			
			tag.setList(id, list);
		}
	}
	
	/**
	 * Schema and data codec for one registered class. writeControls sends display, category
	 * ordinal, control count and each control's schema. readData builds a fresh tag that holds
	 * only the keys its controls read, so a deserializer called on it sees nothing else.
	 */
	public static class ControlInfo {
		public final Class<?> type;
		public final String display;
		public final GenControl[] controls;
		public final Category category;
		
		public ControlInfo(Class<?> type, String display, GenControl[] controls, Category category) {
			this.type = type;
			this.display = display;
			this.controls = controls;
			this.category = category;
		}
		
		public void writeControls(PacketBuffer buf) {
			buf.writeString(display);
			buf.writeVarInt(category.ordinal());
			buf.writeVarInt(controls.length);
			for (GenControl ctl : controls) ctl.writeControl(buf);
		}
		
		public void writeData(PacketBuffer buf, TagObject tag) {
			for (GenControl ctl : controls) ctl.writeData(tag, buf);
		}
		
		public TagObject readData(PacketBuffer buf) {
			TagObject tag = new TagObject();
			for (GenControl ctl : controls) ctl.readData(buf, tag);
			return tag;
		}
	}
	
	/**
	 * Registered name to (class, deserializer); used when loading saved tags, which carry the name
	 * under "id".
	 */
	private static final Map<String, Pair<Class<?>, Function<TagObject, Object>>> POPULATORS = new HashMap<>();
	/**
	 * Exact class to (name, serializer). Identity keys mean a subclass of a registered class is
	 * not found, since lookups use getClass().
	 */
	private static final Map<Class<?>, Pair<String, BiConsumer<TagObject, Object>>> POPULATOR_NAMES = new IdentityHashMap<>();
	private static final Map<Class<?>, ControlInfo> CONTROLS = new IdentityHashMap<>();
	/**
	 * The index in this list is the numeric id used on the network, so the order of the register
	 * calls below decides every id; reordering or inserting calls changes ids for both sides.
	 */
	private static final List<Class<?>> CLASSES = new ArrayList<>();
	private static final Map<Class<?>, Integer> IDS = new IdentityHashMap<>();
	
	/**
	 * Fills all five tables for one class. The raw casts let differently typed serializers share
	 * one map; a serializer only receives objects whose exact class is type, since every lookup
	 * keys on getClass().
	 */
	private static <T> void register(Category category, String name, Class<T> type, BiConsumer<TagObject, T> serializer, Function<TagObject, T> deserializer, String display, GenControl... controls) {
		POPULATORS.put(name, new Pair<>(type, (Function) deserializer));
		POPULATOR_NAMES.put(type, new Pair<>(name, (BiConsumer) serializer));
		CONTROLS.put(type, new ControlInfo(type, display, controls, category));
		IDS.put(type, CLASSES.size());
		CLASSES.add(type);
	}
	
	static {
		//Generators
		register(Category.GENERATOR, "destroyed", GeneratorDestroyed.class, (tag, obj) -> {}, (tag) -> new GeneratorDestroyed(), "Zerstört");
		// Generators without settings: the serializer writes nothing, the deserializer ignores the
		// tag and no controls are registered, so their network entry is only the id.
		register(Category.GENERATOR, "cavern", GeneratorCavern.class, (tag, obj) -> {}, (tag) -> new GeneratorCavern(), "Unterirdisch");
		register(Category.GENERATOR, "island", GeneratorIsland.class, (tag, obj) -> {}, (tag) -> new GeneratorIsland(), "Fliegende Insel");
		register(Category.GENERATOR, "simple", GeneratorSimple.class, (tag, obj) -> {}, (tag) -> new GeneratorSimple(), "Einfach");
		
		// Stores each layer as a tag with height "h" and block name "b"; a null layer array writes
		// no list at all. On load an empty list yields the default flat generator, an unknown
		// block name becomes stone and heights below 1 become 1, so {h: 0, b: unknown} loads as
		// (1, stone). Over the network, at most 512 layers of height 1..512 are kept.
		register(Category.GENERATOR, "flat", GeneratorFlat.class, (tag, obj) -> {
			if (obj.blockLayers != null) {
				List<TagObject> layers = new ArrayList<>(obj.blockLayers.length);
				for (Pair<Integer, Block> entry : obj.blockLayers) {
					TagObject layer = new TagObject();
					layer.setInt("h", entry.first());
					layer.setString("b", BlockMap.getName(entry.second()));
					layers.add(layer);
				}
				
				tag.setList("layers", layers);
			}
		}, (tag) -> {
			List<TagObject> layers = tag.getList("layers");
			if (layers.isEmpty()) return new GeneratorFlat();
			
			@SuppressWarnings("unchecked")
			Pair<Integer, Block>[] blockLayers = (Pair<Integer, Block>[]) new Pair<?, ?>[layers.size()];
			for (int z = 0; z < blockLayers.length; z++) {
				TagObject layer = layers.get(z);
				Block block = BlockMap.byName(layer.getString("b"));
				if (block == null) block = Blocks.stone;
				blockLayers[z] = new Pair<>(Math.max(layer.getInt("h"), 1), block);
			}
			
			return new GeneratorFlat(blockLayers);
		}, "Flach",
			new ListControl("layers", "Schichten", 512,
				new IntControl("h", "Höhe", 1, 512),
				new BlockControl("b", "Block", (block) -> block == BlockMap.air || block.isLiquid() || block.isCube())
			)
		);
		
		// Thirteen floats are copied one to one into GeneratorSettings. The deserializer does not
		// clamp, so saved values outside the control ranges load as stored; only the network path
		// limits them through the FloatControls.
		register(Category.GENERATOR, "perlin", GeneratorPerlin.class, (tag, obj) -> {
			tag.setFloat("coordScale", obj.coordScale);
			tag.setFloat("heightScale", obj.heightScale);
			tag.setFloat("upperScale", obj.upperScale);
			tag.setFloat("lowerScale", obj.lowerScale);
			tag.setFloat("depthScaleX", obj.depthScaleX);
			tag.setFloat("depthScaleZ", obj.depthScaleZ);
			tag.setFloat("mainScaleX", obj.mainScaleX);
			tag.setFloat("mainScaleY", obj.mainScaleY);
			tag.setFloat("mainScaleZ", obj.mainScaleZ);
			tag.setFloat("baseSize", obj.baseSize);
			tag.setFloat("stretchY", obj.stretchY);
			tag.setFloat("depth", obj.depth);
			tag.setFloat("scale", obj.scale);
		}, (tag) -> {
			GeneratorSettings settings = new GeneratorSettings();
			settings.coordScale = tag.getFloat("coordScale");
			settings.heightScale = tag.getFloat("heightScale");
			settings.upperScale = tag.getFloat("upperScale");
			settings.lowerScale = tag.getFloat("lowerScale");
			settings.depthScaleX = tag.getFloat("depthScaleX");
			settings.depthScaleZ = tag.getFloat("depthScaleZ");
			settings.mainScaleX = tag.getFloat("mainScaleX");
			settings.mainScaleY = tag.getFloat("mainScaleY");
			settings.mainScaleZ = tag.getFloat("mainScaleZ");
			settings.baseSize = tag.getFloat("baseSize");
			settings.stretchY = tag.getFloat("stretchY");
			settings.depth = tag.getFloat("depth");
			settings.scale = tag.getFloat("scale");
			return new GeneratorPerlin(settings);
		}, "Perlin",
			new FloatControl("coordScale", "Koordinatenskalierung", 1.0F, 10000.0F, 3),
			new FloatControl("heightScale", "Höhenskalierung", 1.0F, 10000.0F, 3),
			new FloatControl("upperScale", "Obere Grenze", 1.0F, 10000.0F, 3),
			new FloatControl("lowerScale", "Untere Grenze", 1.0F, 10000.0F, 3),
			new FloatControl("depthScaleX", "Tiefenrauschen X", 1.0F, 10000.0F, 3),
			new FloatControl("depthScaleZ", "Tiefenrauschen Z", 1.0F, 10000.0F, 3),
			new FloatControl("mainScaleX", "Hauptrauschen X", 1.0F, 10000.0F, 3),
			new FloatControl("mainScaleY", "Hauptrauschen Y", 1.0F, 10000.0F, 3),
			new FloatControl("mainScaleZ", "Hauptrauschen Z", 1.0F, 10000.0F, 3),
			new FloatControl("baseSize", "Grundhöhe", 0.0F, 32.0F, 3),
			new FloatControl("stretchY", "Streckung Y", 1.0F, 100.0F, 3),
			new FloatControl("depth", "Tiefe", -1.0F, 10.0F, 3),
			new FloatControl("scale", "Variation", 0.0F, 10.0F, 3)
		);
		//Replacer
		register(Category.REPLACER, "altnoise", ReplacerAltBiome.class, (tag, obj) -> {
			// Surface and top are written only when set, while alt1 and alt2 are always written
			// from their states' blocks.
			if (obj.surfaceBlock != null) tag.setString("surface", BlockMap.getName(obj.surfaceBlock));
			if (obj.topBlock != null) tag.setString("top", BlockMap.getName(obj.topBlock));
			
			tag.setString("alt1", BlockMap.getName(obj.alt1.getBlock()));
			tag.setString("alt2", BlockMap.getName(obj.alt2.getBlock()));
		}, (tag) -> {
			Block alt1 = null;
			Block alt2 = null;
			Block surface = null;
			Block top = null;
			
			if (tag.hasString("alt1")) alt1 = BlockMap.byName(tag.getString("alt1"));
			if (tag.hasString("alt2")) alt2 = BlockMap.byName(tag.getString("alt2"));
			
			if (tag.hasString("surface")) surface = BlockMap.byName(tag.getString("surface"));
			if (tag.hasString("top")) top = BlockMap.byName(tag.getString("top"));
			
			// Air is the "none" choice the surface and top controls offer, so it is turned into
			// null here.
			surface = (surface == BlockMap.air) ? null : surface;
			top = (top == BlockMap.air) ? null : top;
			
			if (alt1 == null) alt1 = Blocks.sand;
			if (alt2 == null) alt2 = Blocks.gravel;
			// Surface and top are only used as a pair: if exactly one is set, both are dropped and
			// the two-block constructor is used. For example surface grass with top air gives top
			// null, then both null, and so ReplacerAltBiome(alt1, alt2).
			if ((surface == null) != (top == null)) {
				surface = null;
				top = null;
			}
			
			return (surface != null) ? new ReplacerAltBiome(surface, top, alt1, alt2) : new ReplacerAltBiome(alt1, alt2);
		}, "Rauschen",
			new BlockControl("surface", "Oberfläche", (block) -> block == BlockMap.air || block.isCube()),
			new BlockControl("top", "Boden", (block) -> block == BlockMap.air || block.isCube()),
			new BlockControl("alt1", "Alternativ A", (block) -> block != BlockMap.air && block.isCube()),
			new BlockControl("alt2", "Alternativ B", (block) -> block != BlockMap.air && block.isCube())
		);
		
		// Only the two alternative blocks are kept; missing or unknown names fall back to sand and
		// gravel.
		register(Category.REPLACER, "surface", ReplacerAltSurface.class, (tag, obj) -> {
			tag.setString("alt1", BlockMap.getName(obj.alt1.getBlock()));
			tag.setString("alt2", BlockMap.getName(obj.alt2.getBlock()));
		}, (tag) -> {
			Block alt1 = null;
			Block alt2 = null;
			
			if (tag.hasString("alt1")) alt1 = BlockMap.byName(tag.getString("alt1"));
			if (tag.hasString("alt2")) alt2 = BlockMap.byName(tag.getString("alt2"));
			
			if (alt1 == null) alt1 = Blocks.sand;
			if (alt2 == null) alt2 = Blocks.gravel;
			
			return new ReplacerAltSurface(alt1, alt2);
		}, "Oberfläche",
			new BlockControl("alt1", "Alternativ A", (block) -> block != BlockMap.air && block.isCube()),
			new BlockControl("alt2", "Alternativ B", (block) -> block != BlockMap.air && block.isCube())
		);
		
		// A missing or unknown surface name falls back to grass.
		register(Category.REPLACER, "toplayer", ReplacerTopLayer.class, (tag, obj) -> {
			tag.setString("surface", BlockMap.getName(obj.surface.getBlock()));
		}, (tag) -> {
			Block surface = null;
			
			if (tag.hasString("surface")) surface = BlockMap.byName(tag.getString("surface"));
			if (surface == null) surface = Blocks.grass;
			
			return new ReplacerTopLayer(surface);
		}, "Überzug",
			new BlockControl("surface", "Oberfläche", (block) -> block != BlockMap.air && block.isCube())
		);
		
		// Stores the optional blocks plus the type name. On load, air in any block slot means
		// none; alt may stay null and is passed on as null, while surface and top follow the same
		// all-or-nothing pairing as the noise replacer.
		register(Category.REPLACER, "alt", ReplacerAltSimple.class, (tag, obj) -> {
			if (obj.surfaceBlock != null) tag.setString("surface", BlockMap.getName(obj.surfaceBlock));
			if (obj.topBlock != null) tag.setString("top", BlockMap.getName(obj.topBlock));
			if (obj.altBlock != null) tag.setString("alt", BlockMap.getName(obj.altBlock));
			
			tag.setString("type", obj.type.getName());
		}, (tag) -> {
			Block alt = null;
			Block surface = null;
			Block top = null;
			
			if (tag.hasString("alt")) alt = BlockMap.byName(tag.getString("alt"));
			
			if (tag.hasString("surface")) surface = BlockMap.byName(tag.getString("surface"));
			if (tag.hasString("top")) top = BlockMap.byName(tag.getString("top"));
			
			alt = (alt == BlockMap.air) ? null : alt;
			surface = (surface == BlockMap.air) ? null : surface;
			top = (top == BlockMap.air) ? null : top;
			
			if ((surface == null) != (top == null)) {
				surface = null;
				top = null;
			}
			
			AltGenType type = AltGenType.getByName(tag.getString("type"));
			return (surface != null) ? new ReplacerAltSimple(type, surface, top, alt) : new ReplacerAltSimple(type, alt);
		}, "Alternativ",
			new EnumControl<>("type", "Typ", AltGenType.values()),
			new BlockControl("surface", "Oberfläche", (block) -> block == BlockMap.air || block.isCube()),
			new BlockControl("top", "Boden", (block) -> block == BlockMap.air || block.isCube()),
			new BlockControl("alt", "Alternativ", (block) -> block == BlockMap.air || block.isCube())
		);
		
		// A missing or unknown surface name falls back to red sand.
		register(Category.REPLACER, "claylayers", ReplacerClayLayers.class, (tag, obj) -> {
			tag.setString("surface", BlockMap.getName(obj.surface.getBlock()));
		}, (tag) -> {
			Block surface = null;
			
			if (tag.hasString("surface")) surface = BlockMap.byName(tag.getString("surface"));
			if (surface == null) surface = Blocks.red_sand;
			
			return new ReplacerClayLayers(surface);
		}, "Tonschichten",
			new BlockControl("surface", "Oberfläche", (block) -> block != BlockMap.air && block.isCube())
		);
		//Caves
		register(Category.CAVE, "caves", CaveGenCaves.class, (tag, obj) -> {
			tag.setString("filler", BlockMap.getName(obj.filler.getBlock()));
		}, (tag) -> {
			Block filler = null;
			
			if (tag.hasString("filler")) filler = BlockMap.byName(tag.getString("filler"));
			if (filler == null) filler = BlockMap.air;
			
			return new CaveGenCaves(filler);
		}, "Höhlen",
			new BlockControl("filler", "Füller", (block) -> block == BlockMap.air || block.isLiquid())
		);
		
		// Same filler handling as the cave generator: air by default, only air or liquids
		// selectable over the network.
		register(Category.CAVE, "ravines", CaveGenRavine.class, (tag, obj) -> {
			tag.setString("filler", BlockMap.getName(obj.filler.getBlock()));
		}, (tag) -> {
			Block filler = null;
			
			if (tag.hasString("filler")) filler = BlockMap.byName(tag.getString("filler"));
			if (filler == null) filler = BlockMap.air;
			
			return new CaveGenRavine(filler);
		}, "Schluchten",
			new BlockControl("filler", "Füller", (block) -> block == BlockMap.air || block.isLiquid())
		);
		
		// Carries no settings, so only the id is stored or sent.
		register(Category.CAVE, "bigcaves", CaveGenBigCaves.class, (tag, obj) -> {}, (tag) -> new CaveGenBigCaves(), "Weite Höhlen");
		//Features
		register(Category.FEATURE, "cacti", FeatureCactus.class, (tag, obj) -> {
			tag.setInt("count", obj.cactiPerChunk);
		}, (tag) -> new FeatureCactus(Math.max(tag.getInt("count"), 1)), "Kakteen",
			new IntControl("count", "Anzahl", 1, 100)
		);
		
		register(Category.FEATURE, "fire", FeatureFire.class, (tag, obj) -> {
			tag.setInt("count", obj.max);
		}, (tag) -> new FeatureFire(Math.max(tag.getInt("count"), 1)), "Feuer",
			new IntControl("count", "Anzahl", 1, 100)
		);
		
		register(Category.FEATURE, "reeds", FeatureReed.class, (tag, obj) -> {
			tag.setInt("count", obj.reedsPerChunk);
		}, (tag) -> new FeatureReed(Math.max(tag.getInt("count"), 1)), "Zuckerrohr",
			new IntControl("count", "Anzahl", 1, 100)
		);
		
		register(Category.FEATURE, "shrubs", FeatureShrub.class, (tag, obj) -> {
			tag.setInt("count", obj.shrubPerChunk);
		}, (tag) -> new FeatureShrub(Math.max(tag.getInt("count"), 1)), "Vertrocknetes",
			new IntControl("count", "Anzahl", 1, 100)
		);
		
		register(Category.FEATURE, "vines", FeatureVines.class, (tag, obj) -> {
			tag.setInt("count", obj.tries);
		}, (tag) -> new FeatureVines(Math.max(tag.getInt("count"), 1)), "Ranken",
			new IntControl("count", "Anzahl", 1, 100)
		);
		
		register(Category.FEATURE, "lilies", FeatureWaterlily.class, (tag, obj) -> {
			tag.setInt("count", obj.waterlilyPerChunk);
		}, (tag) -> new FeatureWaterlily(Math.max(tag.getInt("count"), 1)), "Seerosen",
			new IntControl("count", "Anzahl", 1, 100)
		);
		
		// The radius is floored at 0, but for the count only an exact 0 is replaced by 1; any
		// other stored value, negatives included, is passed on unchanged.
		register(Category.FEATURE, "blobs", FeatureBlockBlob.class, (tag, obj) -> {
			tag.setInt("count", obj.max);
			tag.setInt("radius", obj.radius);
			tag.setString("block", BlockMap.getName(obj.block));
		}, (tag) -> {
			Block block = null;
			
			if (tag.hasString("block")) block = BlockMap.byName(tag.getString("block"));
			if (block == null) block = Blocks.mossy_quarrystone;
			
			return new FeatureBlockBlob(block, Math.max(tag.getInt("radius"), 0), (tag.getInt("count") == 0) ? 1 : tag.getInt("count"));
		}, "Bälle",
			new IntControl("count", "Anzahl", 1, 100),
			new IntControl("radius", "Radius", 0, 7),
			new BlockControl("block", "Block", (block) -> block != BlockMap.air && block.isCube())
		);
		
		// Size is raised to at least 3 and count to at least 1; the "ext" flag and block are taken
		// as stored, with clay for a missing or unknown block.
		register(Category.FEATURE, "clay", FeatureClay.class, (tag, obj) -> {
			tag.setInt("count", obj.clayPerChunk);
			tag.setInt("size", obj.numberOfBlocks);
			tag.setString("block", BlockMap.getName(obj.clayBlock));
			tag.setBool("ext", obj.ext);
		}, (tag) -> {
			Block block = null;
			
			if (tag.hasString("block")) block = BlockMap.byName(tag.getString("block"));
			if (block == null) block = Blocks.clay;
			
			return new FeatureClay(block, Math.max(tag.getInt("size"), 3), Math.max(tag.getInt("count"), 1), tag.getBool("ext"));
		}, "Ton",
			new IntControl("count", "Anzahl", 1, 100),
			new IntControl("size", "Größe", 3, 48),
			new BoolControl("ext", "Extra"),
			new BlockControl("block", "Block", (block) -> block != BlockMap.air && block.isCube())
		);
		
		// count holds the rarity and its control allows -10..100; only an exact 0 becomes 1. A
		// block that is not a double plant, including a null from an unknown name, falls back to
		// large tallgrass, which keeps the cast below valid.
		register(Category.FEATURE, "dplant", FeatureDoublePlant.class, (tag, obj) -> {
			tag.setInt("count", obj.rarity);
			tag.setString("block", BlockMap.getName(obj.type));
		}, (tag) -> {
			Block block = null;
			if (tag.hasString("block")) block = BlockMap.byName(tag.getString("block"));
			if (!(block instanceof BlockDoublePlant)) block = Blocks.large_tallgrass;
			
			return new FeatureDoublePlant((BlockDoublePlant) block, (tag.getInt("count") == 0) ? 1 : tag.getInt("count"));
		}, "Große Pflanzen",
			new IntControl("count", "Anzahl", -10, 100),
			new BlockControl("block", "Block", (block) -> block instanceof BlockDoublePlant)
		);
		
		// The stored chance and maximum height are each raised to at least 1 on load.
		register(Category.FEATURE, "dungeons", FeatureDungeons.class, (tag, obj) -> {
			tag.setInt("count", obj.chance);
			tag.setInt("height", obj.height);
		}, (tag) -> new FeatureDungeons(Math.max(tag.getInt("count"), 1), Math.max(tag.getInt("height"), 1)), "Verliese",
			new IntControl("count", "Anzahl", 1, 100),
			new IntControl("height", "Maximale Höhe", 1, 511)
		);
		
		// Both flower slots are optional: air and any non-flower block become null, and if only
		// one slot is left set both are cleared, so FeatureFlowers gets either two flowers or two
		// nulls. Chance and count are raised to at least 1.
		register(Category.FEATURE, "flowers", FeatureFlowers.class, (tag, obj) -> {
			tag.setInt("count", obj.flowersPerChunk);
			tag.setInt("chance", obj.chance);
			
			if (obj.flower1 != null) tag.setString("block1", BlockMap.getName(obj.flower1));
			if (obj.flower2 != null) tag.setString("block2", BlockMap.getName(obj.flower2));
		}, (tag) -> {
			Block block1 = null;
			Block block2 = null;
			
			if (tag.hasString("block1")) block1 = BlockMap.byName(tag.getString("block1"));
			if (tag.hasString("block2")) block2 = BlockMap.byName(tag.getString("block2"));
			
			block1 = (block1 == BlockMap.air) ? null : block1;
			block2 = (block2 == BlockMap.air) ? null : block2;
			
			if (block1 != null && !(block1 instanceof BlockFlower)) block1 = null;
			if (block2 != null && !(block2 instanceof BlockFlower)) block2 = null;
			
			if ((block1 == null) != (block2 == null)) {
				block1 = null;
				block2 = null;
			}
			
			return new FeatureFlowers((BlockFlower) block1, (BlockFlower) block2, Math.max(tag.getInt("chance"), 1), Math.max(tag.getInt("count"), 1));
		}, "Pfanzen",
			new IntControl("count", "Anzahl", 1, 100),
			new IntControl("chance", "Chance für B", 1, 1000),
			new BlockControl("block1", "Block A", (block) -> block == BlockMap.air || block instanceof BlockFlower),
			new BlockControl("block2", "Block B", (block) -> block == BlockMap.air || block instanceof BlockFlower)
		);
		
		// Each slot is checked on its own: anything that is not a bush, including a null from an
		// unknown name, becomes tallgrass, so both slots always hold a bush.
		register(Category.FEATURE, "grass", FeatureGrass.class, (tag, obj) -> {
			tag.setInt("count", obj.grassPerChunk);
			tag.setInt("chance", obj.chance);
			tag.setString("block1", BlockMap.getName(obj.tallGrass1));
			tag.setString("block2", BlockMap.getName(obj.tallGrass2));
		}, (tag) -> {
			Block block1 = null;
			Block block2 = null;
			
			if (tag.hasString("block1")) block1 = BlockMap.byName(tag.getString("block1"));
			if (tag.hasString("block2")) block2 = BlockMap.byName(tag.getString("block2"));
			
			if (!(block1 instanceof BlockBush)) block1 = Blocks.tallgrass;
			if (!(block2 instanceof BlockBush)) block2 = Blocks.tallgrass;
			
			return new FeatureGrass((BlockBush) block1, (BlockBush) block2, Math.max(tag.getInt("chance"), 1), Math.max(tag.getInt("count"), 1));
		}, "Gras",
			new IntControl("count", "Anzahl", 1, 100),
			new IntControl("chance", "Chance für B", 1, 1000),
			new BlockControl("block1", "Block A", (block) -> block instanceof BlockBush),
			new BlockControl("block2", "Block B", (block) -> block instanceof BlockBush)
		);
		
		// On load only a missing or unknown block name is replaced, by flowing lava; restriction
		// to dynamic liquids comes from the control on the network path.
		register(Category.FEATURE, "lava", FeatureLava.class, (tag, obj) -> {
			tag.setInt("count", obj.tries);
			tag.setBool("strict", obj.requireAll);
			tag.setString("block", BlockMap.getName(obj.liquid));
		}, (tag) -> {
			Block block = null;
			
			if (tag.hasString("block")) block = BlockMap.byName(tag.getString("block"));
			if (block == null) block = Blocks.flowing_lava;
			
			return new FeatureLava(block, Math.max(tag.getInt("count"), 1), tag.getBool("strict"));
		}, "Lava",
			new IntControl("count", "Anzahl", 1, 100),
			new BoolControl("strict", "Nur Boden"),
			new BlockControl("block", "Block", (block) -> block instanceof BlockDynamicLiquid)
		);
		
		// A block that is not a bush, including null, falls back to the mushroom, keeping the cast
		// valid.
		register(Category.FEATURE, "mushrooms", FeatureMushroom.class, (tag, obj) -> {
			tag.setInt("count", obj.mushroomsPerChunk);
			tag.setBool("height", obj.height);
			tag.setString("block", BlockMap.getName(obj.block));
		}, (tag) -> {
			Block block = null;
			
			if (tag.hasString("block")) block = BlockMap.byName(tag.getString("block"));
			if (!(block instanceof BlockBush)) block = Blocks.mushroom;
			
			return new FeatureMushroom((BlockBush) block, Math.max(tag.getInt("count"), 1), tag.getBool("height"));
		}, "Pilze",
			new IntControl("count", "Anzahl", 1, 100),
			new BoolControl("height", "Im Boden"),
			new BlockControl("block", "Block", (block) -> block instanceof BlockBush)
		);
		
		// The radius is kept under "size" and raised to at least 3; count is raised to at least 1.
		register(Category.FEATURE, "sand", FeatureSand.class, (tag, obj) -> {
			tag.setInt("count", obj.sandPerChunk);
			tag.setInt("size", obj.radius);
			tag.setString("block", BlockMap.getName(obj.block));
		}, (tag) -> {
			Block block = null;
			
			if (tag.hasString("block")) block = BlockMap.byName(tag.getString("block"));
			if (block == null) block = Blocks.sand;
			
			return new FeatureSand(block, Math.max(tag.getInt("size"), 3), Math.max(tag.getInt("count"), 1));
		}, "Sand",
			new IntControl("count", "Anzahl", 1, 100),
			new IntControl("size", "Größe", 3, 12),
			new BlockControl("block", "Block", (block) -> block != BlockMap.air && block.isCube())
		);
		
		// Stores the attempt count, the placement type name and one tag per weighted tree: weight
		// "w", tree type "t" found from the generator's class, plus whatever that type's
		// serializer adds. On the network path each element tag holds only the eight keys named by
		// the list's sub-controls. On load weights are raised to at least 1, count to at least 0,
		// and an empty list gets one basic oak tree so the weighted list is never empty.
		register(Category.FEATURE, "trees", FeatureTrees.class, (tag, obj) -> {
			tag.setInt("count", obj.tries);
			tag.setString("type", obj.type.getName());
			
			List<TagObject> trees = new ArrayList<>();
			for (RngTree tree : obj.trees) {
				TagObject tr = new TagObject();
				tr.setInt("w", tree.weight);
				
				TreeType type = TreeType.getByClass(tree.gen.getClass());
				tr.setString("t", type.getName());
				
				type.serialize(tree.gen, tr);
				trees.add(tr);
			}
			
			tag.setList("trees", trees);
		}, (tag) -> {
			TreeGenType type = TreeGenType.getByName(tag.getString("type"));
			
			List<TagObject> trees = tag.getList("trees");
			WeightedList<RngTree> list = new WeightedList<>();
			for (TagObject tr : trees) {
				int trw = Math.max(tr.getInt("w"), 1);
				
				TreeType ttype = TreeType.getByName(tr.getString("t"));
				TreeGenerator gen = ttype.deserialize(tr);
				
				list.add(new RngTree(trw, gen));
			}
			
			if (list.isEmpty()) list.add(new RngTree(1, new TreeGenBasic(Blocks.oak_log, Blocks.oak_leaves_spring, null, 4, 1)));
			
			return new FeatureTrees(type, Math.max(tag.getInt("count"), 0), list);
		}, "Bäume",
			new IntControl("count", "Anzahl", 0, 100),
			new EnumControl<>("type", "Typ", TreeGenType.values()),
			new ListControl("trees", "Baumtypen", 20,
				new IntControl("w", "Gewichtung", 1, 1000),
				new EnumControl<>("t", "Baumart", TreeType.values()),
				new BlockControl("s", "Stumpf", (block) -> block instanceof BlockLog),
				new BlockControl("l", "Laub", (block) -> (block instanceof BlockLeaves && ((BlockLeaves) block).getType() == LeavesType.SPRING) || block instanceof BlockDryLeaves),
				new BlockControl("v", "Ranken", (block) -> block == BlockMap.air || block instanceof BlockVine),
				new IntControl("b", "Basishöhe", 1, 20),
				new IntControl("e", "Zusatzhöhe", 1, 20),
				new IntControl("d", "Breite", 1, 16)
			)
		);
		
		// Block defaults to water when missing or unknown; air in the filler or top slot becomes
		// null and is passed on as none. Count is raised to at least 1 and both heights to at
		// least 0.
		register(Category.FEATURE, "lakes", FeatureLakes.class, (tag, obj) -> {
			tag.setInt("count", obj.chance);
			tag.setInt("hmin", obj.minHeight);
			tag.setInt("hmax", obj.maxHeight);
			tag.setString("block", BlockMap.getName(obj.block));
			if (obj.filler != null) tag.setString("filler", BlockMap.getName(obj.filler.getBlock()));
			if (obj.top != null) tag.setString("top", BlockMap.getName(obj.top.getBlock()));
			tag.setBool("ratiod", obj.ratiod);
		}, (tag) -> {
			Block block = null;
			Block filler = null;
			Block top = null;
			
			if (tag.hasString("block")) block = BlockMap.byName(tag.getString("block"));
			if (tag.hasString("filler")) filler = BlockMap.byName(tag.getString("filler"));
			if (tag.hasString("top")) top = BlockMap.byName(tag.getString("top"));
			
			filler = (filler == BlockMap.air) ? null : filler;
			top = (top == BlockMap.air) ? null : top;
			
			if (block == null) block = Blocks.water;
			
			return new FeatureLakes(block, filler, top, Math.max(tag.getInt("count"), 1), Math.max(tag.getInt("hmin"), 0), Math.max(tag.getInt("hmax"), 0), tag.getBool("ratiod"));
		}, "Seen",
			new IntControl("count", "Anzahl", 1, 100),
			new IntControl("hmin", "Minimale Höhe", 0, 512),
			new IntControl("hmax", "Maximale Höhe", 0, 512),
			new BoolControl("ratiod", "Verhältnis"),
			new BlockControl("block", "Block", (block) -> block instanceof BlockStaticLiquid),
			new BlockControl("filler", "Füller", (block) -> block == BlockMap.air || block.isCube()),
			new BlockControl("top", "Boden", (block) -> block == BlockMap.air || block.isCube())
		);
		
		// Block defaults to flowing water; count is raised to at least 1 and both heights to at
		// least 0, with the "lower" flag taken as stored.
		register(Category.FEATURE, "liquids", FeatureLiquids.class, (tag, obj) -> {
			tag.setInt("count", obj.chance);
			tag.setInt("hmin", obj.minHeight);
			tag.setInt("hmax", obj.maxHeight);
			tag.setString("block", BlockMap.getName(obj.block));
			tag.setBool("lower", obj.lower);
		}, (tag) -> {
			Block block = null;
			
			if (tag.hasString("block")) block = BlockMap.byName(tag.getString("block"));
			if (block == null) block = Blocks.flowing_water;
			
			return new FeatureLiquids(block, Math.max(tag.getInt("count"), 1), Math.max(tag.getInt("hmin"), 0), Math.max(tag.getInt("hmax"), 0), tag.getBool("lower"));
		}, "Flüssigkeiten",
			new IntControl("count", "Anzahl", 1, 100),
			new IntControl("hmin", "Minimale Höhe", 0, 512),
			new IntControl("hmax", "Maximale Höhe", 0, 512),
			new BoolControl("lower", "Niedrig"),
			new BlockControl("block", "Block", (block) -> block instanceof BlockDynamicLiquid)
		);
		
		// Count and extra spawns may be 0, size is raised to at least 1, and the two heights are
		// passed through unclamped on load; their -512..512 limit applies only through the
		// controls.
		register(Category.FEATURE, "ores", FeatureOres.class, (tag, obj) -> {
			tag.setInt("count", obj.spawns);
			tag.setInt("more", obj.more);
			tag.setInt("size", obj.numberOfBlocks);
			tag.setInt("hmin", obj.min);
			tag.setInt("hmax", obj.max);
			tag.setString("block", BlockMap.getName(obj.oreBlock));
			tag.setBool("dist", obj.distributed);
		}, (tag) -> {
			Block block = null;
			
			if (tag.hasString("block")) block = BlockMap.byName(tag.getString("block"));
			if (block == null) block = Blocks.iron_ore_stone;
			
			return new FeatureOres(block, Math.max(tag.getInt("count"), 0), Math.max(tag.getInt("more"), 0), Math.max(tag.getInt("size"), 1), tag.getInt("hmin"), tag.getInt("hmax"), tag.getBool("dist"));
		}, "Erze",
			new IntControl("count", "Anzahl", 0, 100),
			new IntControl("more", "Zusätzlich", 0, 100),
			new IntControl("size", "Größe", 1, 50),
			new IntControl("hmin", "Minimale Höhe", -512, 512),
			new IntControl("hmax", "Maximale Höhe", -512, 512),
			new BoolControl("dist", "Verteilt"),
			new BlockControl("block", "Block", (block) -> block instanceof BlockOre || block instanceof BlockCompressable)
		);
		
		// Carries no settings, so only the id is stored or sent.
		register(Category.FEATURE, "asteroids", FeatureAsteroids.class, (tag, obj) -> {}, (tag) -> new FeatureAsteroids(), "Asteroiden");
		
		// The attempt count is raised to at least 1 on load.
		register(Category.FEATURE, "temples", FeatureTemple.class, (tag, obj) -> {
			tag.setInt("count", obj.tries);
		}, (tag) -> new FeatureTemple(Math.max(tag.getInt("count"), 1)), "Tempel (WIP)",
			new IntControl("count", "Anzahl", 1, 100)
		);
		
		// Unlike most features, the deserializer clamps the coordinates to the same ±1472 range as
		// the controls, so saved values outside it are limited too.
		register(Category.FEATURE, "creator", FeatureCreationRoom.class, (tag, obj) -> {
			tag.setInt("x", obj.xPos);
			tag.setInt("y", obj.yPos);
			tag.setInt("z", obj.zPos);
		}, (tag) -> new FeatureCreationRoom(
			ExtMath.clampi(tag.getInt("x"), -1472, 1472),
			ExtMath.clampi(tag.getInt("y"), -1472, 1472),
			ExtMath.clampi(tag.getInt("z"), -1472, 1472)
		), "Erstellungsraum",
			new IntControl("x", "Position X", -1472, 1472),
			new IntControl("y", "Position Y", -1472, 1472),
			new IntControl("z", "Position Z", -1472, 1472)
		);
		//Mobs
		LivingEnum[] dna = new LivingEnum[RaceMap.dna().size()];
		// Builds the enumeration of all races in RaceMap.dna() order for the spawn list's type
		// control.
		int pos = 0;
		// The array index is evaluated before pos++ runs and the argument gets pos's old value, so
		// entry z gets ordinal z: the first race goes to dna[0] with ordinal 0 and pos becomes 1.
		for (LivingInfo info : RaceMap.dna()) dna[pos] = new LivingEnum(pos++, info);
		
		// Stores the group weight, the min and max group size and, for each race, its weight "w"
		// and dna name "i".
		register(Category.SPAWN, "spawn", RngSpawn.class, (tag, obj) -> {
			tag.setInt("weight", obj.weight);
			tag.setInt("min", obj.min);
			tag.setInt("max", obj.max);
			
			List<TagObject> spawns = new ArrayList<>();
			for (SpawnInfo spawn : obj.spawns) {
				TagObject sp = new TagObject();
				sp.setInt("w", spawn.weight);
				sp.setString("i", spawn.info.dna);
				spawns.add(sp);
			}
			
			tag.setList("spawns", spawns);
		}, (tag) -> {
			// Weight and both sizes are raised to at least 1, and a reversed range is swapped, so
			// min 5 with max 2 loads as min 2, max 5.
			int weight = Math.max(tag.getInt("weight"), 1);
			int min = Math.max(tag.getInt("min"), 1);
			int max = Math.max(tag.getInt("max"), 1);
			if (min > max) {
				int m = min;
				min = max;
				max = m;
			}
			
			List<TagObject> spawns = tag.getList("spawns");
			WeightedList<SpawnInfo> list = new WeightedList<>();
			for (TagObject sp : spawns) {
				int spw = Math.max(sp.getInt("w"), 1);
				// An unknown dna name falls back to high elves, and an empty list gets one high
				// elf entry, so each group can always pick a race.
				LivingInfo spi = RaceMap.byDnaName(sp.getString("i"));
				if (spi == null) spi = Races.high_elf;
				
				list.add(new SpawnInfo(spw, spi));
			}
			
			if (list.isEmpty()) list.add(new SpawnInfo(1, Races.high_elf));
			return new RngSpawn(list, weight, min, max);
		}, "Mobs",
			new IntControl("weight", "Gewichtung", 1, 1000),
			new IntControl("min", "Minimale Mobs", 1, 100),
			new IntControl("max", "Maximale Mobs", 1, 100),
			new ListControl("spawns", "Mobs", 64,
				new IntControl("w", "Gewichtung", 1, 1000),
				new EnumControl<>("i", "Typ", dna)
			)
		);
	}
	
	/**
	 * Returns -1 for a class that was never registered.
	 */
	public static int getId(Class<?> clazz) {
		return IDS.getOrDefault(clazz, -1);
	}
	
	/**
	 * Returns null for any id outside the registered range.
	 */
	public static Class<?> byId(int id) {
		return (id >= 0 && id < CLASSES.size()) ? CLASSES.get(id) : null;
	}
	
	/**
	 * The object's exact class must be registered, since the table entry is used without a null
	 * check; the setters below enforce this for everything they accept.
	 */
	private static TagObject writeGenerator(Object gen) {
		TagObject tag = new TagObject();
		Pair<String, BiConsumer<TagObject, Object>> entry = POPULATOR_NAMES.get(gen.getClass());
		
		tag.setString("id", entry.first());
		entry.second().accept(tag, gen);
		return tag;
	}
	
	/**
	 * Returns null when the tag has no "id" or names nothing registered, which callers treat as an
	 * entry to skip.
	 */
	private static Object readGenerator(TagObject tag) {
		if (!tag.hasString("id")) return null;
		Pair<Class<?>, Function<TagObject, Object>> entry = POPULATORS.get(tag.getString("id"));
		if (entry == null) return null;
		return entry.second().apply(tag);
	}
	
	/**
	 * Appends one tag per part in a fixed order: generator, replacer, caves, features, spawns. The
	 * order of the cave, feature and spawn lists is kept through read.
	 */
	public void write(List<TagObject> list) {
		if (generator != null) list.add(writeGenerator(generator));
		if (replacer != null) list.add(writeGenerator(replacer));
		
		for (CaveGenerator gen : caves) list.add(writeGenerator(gen));
		for (FeatureGenerator gen : features) list.add(writeGenerator(gen));
		for (RngSpawn spawn : spawns) list.add(writeGenerator(spawn));
	}
	
	/**
	 * Replaces the whole setup. If several tags rebuild a chunk generator or a replacer, the last
	 * one wins, while the other kinds are appended in list order.
	 */
	public void read(List<TagObject> list) {
		generator = null;
		replacer = null;
		caves.clear();
		features.clear();
		spawns.clear();
		
		for (TagObject tag : list) {
			Object gen = readGenerator(tag);
			if (gen == null) continue;
			
			// Cases are tested top to bottom and the first match wins, so an object fitting more
			// than one type lands in the earliest slot; any other type is dropped.
			switch (gen) {
				case ChunkGenerator generator -> this.generator = generator;
				case BlockReplacer replacer -> this.replacer = replacer;
				case CaveGenerator cavegen -> caves.add(cavegen);
				case FeatureGenerator feature -> features.add(feature);
				case RngSpawn spawn -> spawns.add(spawn);
				default -> {
				}
			}
		}
	}
	
	/**
	 * Sends everything an editor needs, in this order: cloud texture names, categories, the
	 * control schema of every registered class in id order (so its position on the receiving side
	 * equals its numeric id), and then each preset's dimension data followed by its name.
	 */
	public static void serializeControlsPresets(PacketBuffer buf) {
		buf.writeVarInt(CloudType.values().length);
		for (CloudType type : CloudType.values()) buf.writeString(type.getTexture());
		
		buf.writeVarInt(Category.values().length);
		for (Category cat : Category.values()) {
			buf.writeString(cat.display);
			buf.writeBoolean(cat.unique);
		}
		
		buf.writeVarInt(CLASSES.size());
		for (Class<?> type : CLASSES) CONTROLS.get(type).writeControls(buf);
		
		List<Pair<String, Dimension>> presets = Presets.getPresets();
		buf.writeVarInt(presets.size());
		for (Pair<String, Dimension> preset : presets) {
			write(buf, preset.second());
			buf.writeString(preset.first());
		}
	}
	
	/**
	 * Dimension data comes first and generation data second; read consumes them in the same order.
	 */
	public static void write(PacketBuffer buf, Dimension dim) {
		dim.writeData(buf);
		dim.getGenerator().sendData(buf);
	}
	
	public static Dimension read(PacketBuffer buf) {
		Dimension dim = new Dimension();
		dim.readData(buf);
		dim.getGenerator().receiveData(buf);
		return dim;
	}
	
	/**
	 * Writes the numeric id, serializes the object into a scratch tag, and lets the class's
	 * controls send only the keys they know; anything the serializer writes without a matching
	 * control is not transmitted.
	 */
	private static void sendEntry(PacketBuffer buf, Object obj) {
		buf.writeVarInt(getId(obj.getClass()));
		
		TagObject tag = new TagObject();
		POPULATOR_NAMES.get(obj.getClass()).second().accept(tag, obj);
		CONTROLS.get(obj.getClass()).writeData(buf, tag);
	}
	
	private void sendData(PacketBuffer buf) {
		// The count prefix equals the number of sendEntry calls below, because receiveData reads
		// exactly that many entries.
		buf.writeVarInt((generator != null ? 1 : 0) + (replacer != null ? 1 : 0) + caves.size() + features.size() + spawns.size());
		
		if (generator != null) sendEntry(buf, generator);
		if (replacer != null) sendEntry(buf, replacer);
		
		for (CaveGenerator gen : caves) sendEntry(buf, gen);
		for (FeatureGenerator gen : features) sendEntry(buf, gen);
		for (RngSpawn spawn : spawns) sendEntry(buf, spawn);
	}
	
	/**
	 * Each entry's length is decided only by the controls of its class, so every id must resolve
	 * to a registered class for the rest of the buffer to stay readable.
	 */
	private void receiveData(PacketBuffer buf) {
		generator = null;
		replacer = null;
		caves.clear();
		features.clear();
		spawns.clear();
		
		int num = buf.readVarInt();
		for (int z = 0; z < num; z++) {
			Class<?> type = byId(buf.readVarInt());
			
			TagObject tag = CONTROLS.get(type).readData(buf);
			// The deserializer is found through the class's registered name, and it gets a tag
			// that holds only the control keys, already clamped or replaced by the controls.
			Object gen = POPULATORS.get(POPULATOR_NAMES.get(type).first()).second().apply(tag);
			if (gen == null) continue;
			
			switch (gen) {
				case ChunkGenerator generator -> this.generator = generator;
				case BlockReplacer replacer -> this.replacer = replacer;
				case CaveGenerator cavegen -> caves.add(cavegen);
				case FeatureGenerator feature -> features.add(feature);
				case RngSpawn spawn -> spawns.add(spawn);
				default -> {
				}
			}
		}
	}
	
	/**
	 * Only one chunk generator and one replacer are kept, while caves and features keep their
	 * insertion order and spawn groups form a weighted list.
	 */
	private ChunkGenerator generator;
	private BlockReplacer replacer;
	private final List<CaveGenerator> caves = new ArrayList<>();
	private final List<FeatureGenerator> features = new ArrayList<>();
	private final WeightedList<RngSpawn> spawns = new WeightedList<>();
	
	/**
	 * Rejects classes missing from the registry so write and sendData can always find a
	 * serializer; returns this for chaining.
	 */
	public GeneratorData setGenerator(ChunkGenerator type) {
		if (!POPULATOR_NAMES.containsKey(type.getClass())) throw new IllegalArgumentException();
		generator = type;
		return this;
	}
	
	public GeneratorData setReplacer(BlockReplacer type) {
		if (!POPULATOR_NAMES.containsKey(type.getClass())) throw new IllegalArgumentException();
		replacer = type;
		return this;
	}
	
	/**
	 * All generators are checked before any is added, so a rejected call leaves the list
	 * unchanged.
	 */
	public GeneratorData addCaveGen(CaveGenerator... gens) {
		for (CaveGenerator gen : gens) if (!POPULATOR_NAMES.containsKey(gen.getClass())) throw new IllegalArgumentException();
		
		Collections.addAll(caves, gens);
		return this;
	}
	
	/**
	 * Same all-or-nothing check as addCaveGen.
	 */
	public GeneratorData addFeatures(FeatureGenerator... gens) {
		for (FeatureGenerator gen : gens) if (!POPULATOR_NAMES.containsKey(gen.getClass())) throw new IllegalArgumentException();
		
		Collections.addAll(features, gens);
		return this;
	}
	
	/**
	 * Adds a group holding a single race with weight 1, so the weight given here only ranks the
	 * group against other groups.
	 */
	public GeneratorData addSpawn(LivingInfo spawn, int weight, int min, int max) {
		spawns.add(new RngSpawn(new WeightedList<>(new SpawnInfo(1, spawn)), weight, min, max));
		return this;
	}
	
	/**
	 * Parses arguments shaped as race, optional int weight, race, and so on; a race without a
	 * following int gets weight 1. The loop runs one step past the end with a null sentinel so the
	 * last pending race is added. For (A, 5, B): A becomes pending (1, A), 5 turns it into (5, A),
	 * B adds (5, A) and becomes pending (1, B), and the sentinel adds (1, B). An empty array gives
	 * an empty list.
	 */
	private static WeightedList<SpawnInfo> getSpawnList(Object[] data) {
		WeightedList<SpawnInfo> ndata = new WeightedList<>();
		
		SpawnInfo info = null;
		int tpos = 0;
		
		for (int z = 0; z <= data.length; z++) {
			Object obj = (z == data.length) ? null : data[z];
			// Only a null inside the array is an error; the null at z == data.length is the end
			// sentinel.
			if (obj == null && z < data.length) throw new NullPointerException("data[" + z + "]");
			
			if (obj instanceof Integer prop) {
				// An int must follow a race, and only one int may follow each race; a second one
				// throws.
				if (info == null) throw new IllegalArgumentException("Ein Spawn muss als Argument vor der Chance vorangestellt werden");
				
				if (tpos >= 1) throw new IllegalArgumentException("Es wurden zu viele Chancen für " + info.info.dna + " angegeben");
				
				info = new SpawnInfo(prop.intValue(), info.info);
				tpos++;
				continue;
			}
			
			// A new race or the end sentinel commits the pending race with whatever weight it has
			// collected.
			if (info != null) {
				ndata.add(info);
				tpos = 0;
			}
			
			if (obj instanceof LivingInfo part) {
				info = new SpawnInfo(1, part);
			} else if (obj != null) throw new IllegalArgumentException("Argument muss ein Spawn oder int sein");
		}
		
		return ndata;
	}
	
	/**
	 * Builds one spawn group from the parsed race list; see getSpawnList for the argument format
	 * and its errors.
	 */
	public GeneratorData addSpawn(int weight, int min, int max, Object... spawns) {
		this.spawns.add(new RngSpawn(getSpawnList(spawns), weight, min, max));
		return this;
	}
	
	public ChunkGenerator getGenerator() {
		return generator;
	}
	
	public BlockReplacer getReplacer() {
		return replacer;
	}
	
	/**
	 * Returns the live list, so changes made through it alter this setup directly.
	 */
	public List<CaveGenerator> getCaveGens() {
		return caves;
	}
	
	public List<FeatureGenerator> getFeatures() {
		return features;
	}
	
	public WeightedList<RngSpawn> getSpawns() {
		return spawns;
	}
	
	/**
	 * Round-trips the other setup through tags, so this one gets newly deserialized objects rather
	 * than shared instances, with load-time defaults and floors applied. The whole list is built
	 * before read clears anything, so passing this object itself leaves its setup intact.
	 */
	public void copy(GeneratorData gen) {
		List<TagObject> list = new ArrayList<>();
		gen.write(list);
		read(list);
	}
}
