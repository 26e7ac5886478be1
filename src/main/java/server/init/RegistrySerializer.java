/*
 * Builds one byte payload that describes the server's whole registry to a client. The payload
 * covers blocks, part categories and parts, living classes and species, synced entities, effects,
 * items, recipes, textures, block and item models, sounds, banks, generator presets and a
 * pre-generated set of chunks. The private write helpers each encode one kind of object into a
 * shared PacketBuffer. serialize() calls them in a fixed order, and that order is the wire format.
 * A reader must consume the sections in the same order, because most sections carry only a count
 * prefix and no section markers.
 */
package server.init;

import common.assets.BlockPart;
import common.assets.BlockPartFace;
import common.assets.Model;
import common.assets.Part;
import common.assets.PartCategory;
import common.assets.PartInfo;
import common.assets.PartSlot;
import common.assets.TextureAnimInfo;
import common.assets.Textures;
import common.data.CommonFlag;
import common.data.Directional;
import common.data.Equipment;
import common.data.IBlockFire;
import common.data.IBlockLiquid;
import common.data.IBlockRail;
import common.data.IBlockStairs;
import common.data.ItemControl;
import common.data.Property;
import common.data.PropertyBool;
import common.data.PropertyEnum;
import common.data.PropertyInteger;
import common.data.PropertyType;
import common.data.Rotatable;
import common.data.TileType;
import common.log.Log;
import io.netty.buffer.ByteBuf;
import common.net.buffer.HeapBuffer;
import common.network.PacketBuffer;
import common.util.BoundingBox;
import common.util.Enumerable;
import common.util.Pair;
import common.util.Side;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.imageio.ImageIO;

import server.ai.LivingAi;
import server.block.Block;
import server.block.BlockStaticLiquid;
import server.block.tech.BlockActiveDisplay;
import server.block.tech.BlockSign;
import server.block.tech.BlockStandingSign;
import server.dimension.GeneratorData;
import server.effect.Effect;
import server.enchantment.Enchantment;
import server.entity.Entity;
import server.entity.item.Drop;
import server.init.CraftMap.CraftRecipe;
import server.init.ItemTag.ArmorInfo;
import server.init.ItemTag.ToolInfo;
import server.item.Item;
import server.item.ItemStack;
import server.item.ItemStack.ItemProperty;
import server.living.LivingClass;
import server.living.LivingInfo;
import server.living.Species;
import server.packet.RPacketRegistry;
import server.packet.RPacketRegistry.ItemInfo;
import server.packet.RPacketRegistry.PartCategoryInfo;
import server.packet.RPacketRegistry.PartsInfo;
import server.packet.RPacketRegistry.RaceInfo;
import server.packet.RPacketRegistry.Recipe;
import server.packet.RPacketRegistry.StackInfo;
import server.world.BlockArray;
import server.world.State;
import server.world.World;
import server.worldgen.PreChunk;

public abstract class RegistrySerializer {
	/**
	 * Maps an exact tag class to its wire id and its encoder. The IdentityHashMap key is matched
	 * against tag.getClass(), so a subclass of a registered tag class is not found and is written
	 * as "no tag".
	 */
	private static final Map<Class<? extends ItemTag>, Pair<Integer, BiConsumer<PacketBuffer, ItemTag>>> SERIALIZERS = new IdentityHashMap<>();
	
	private static <T extends ItemTag> void registerTag(Class<T> clazz, BiConsumer<PacketBuffer, T> serializer) {
		// Ids are handed out from the map size plus one, in registration order: ToolInfo gets 1
		// and ArmorInfo gets 2. Id 0 is left free to mean "no tag". Registering the same class
		// twice would replace its entry but still use up a new id.
		SERIALIZERS.put(clazz, new Pair<>(SERIALIZERS.size() + 1, (BiConsumer) serializer));
	}
	static {
		registerTag(ToolInfo.class, (buf, tag) -> {
			buf.writeVarInt(tag.material().getHarvestLevel());
			buf.writeEnumValue(tag.type());
		});
		registerTag(ArmorInfo.class, (buf, tag) -> {
			buf.writeVarInt(tag.material().getDamageReduction(tag.type()));
			buf.writeEnumValue(tag.type());
			buf.writeString(tag.texture());
		});
	}
	
	/**
	 * Writes a varint tag id followed by that tag's own fields. A null tag, or a class that was
	 * never registered, writes only the id 0 and no body.
	 */
	private static void writeTag(PacketBuffer buf, ItemTag tag) {
		Pair<Integer, BiConsumer<PacketBuffer, ItemTag>> id = tag == null ? null : SERIALIZERS.get(tag.getClass());
		if (id == null) {
			buf.writeVarInt(0);
			return;
		} else {
			buf.writeVarInt(id.first());
		}
		id.second().accept(buf, tag);
	}
	
	/**
	 * Converts a stack to its registry item name plus stack size, so recipes go over the wire by
	 * name rather than by object reference.
	 */
	private static StackInfo info(ItemStack stack) {
		return new StackInfo(ItemMap.getName(stack.getItem()), stack.getSize());
	}
	
	/**
	 * Converts the stacks element by element into a new array of the same length. A null element
	 * would fail inside info(ItemStack).
	 */
	private static StackInfo[] info(ItemStack[] stacks) {
		StackInfo[] data = new StackInfo[stacks.length];
		for (int i = 0; i < data.length; i ++) {
			data[i] = info(stacks[i]);
		}
		return data;
	}
	
	private static void writeStack(PacketBuffer buf, StackInfo info) {
		buf.writeString(info.id());
		buf.writeVarInt(info.size());
	}
	
	/**
	 * Writes a varint count, then an id string and a varint size for each stack.
	 */
	private static void writeStacks(PacketBuffer buf, StackInfo[] infos) {
		buf.writeVarInt(infos.length);
		for (StackInfo info : infos) {
			writeStack(buf, info);
		}
	}
	
	/**
	 * Encodes one item's client-visible data. The description and texture layers are null-tolerant
	 * and are sent as a count of 0 when null. The texture colors, base tooltips and tooltips are
	 * read without null checks, so they must be non-null.
	 */
	private static void writeItem(PacketBuffer buf, Item item) {
		buf.writeVarInt(item.getWeight());
		buf.writeString(item.getDisplay());
		String[] desc = item.getDescription();
		if (desc != null) {
			buf.writeVarInt(desc.length);
			for (String line : desc) {
				buf.writeString(line);
			}
		} else {
			buf.writeVarInt(0);
		}
		buf.writeEnumOrNull(item.getTab());
		buf.writeEnumValue(item.getColor());
		buf.writeInt(item.getDefaultColor());
		buf.writeInt(item.getMaxDamage());
		// Bit 1 means builtin model, bit 2 means DM item, bit 4 means camera. For example, an item
		// that is only a camera writes 4.
		byte flags = 0;
		flags |= item.hasBuiltinModel() ? 1 : 0;
		flags |= item.isDmItem() ? 2 : 0;
		flags |= item.isCamera() ? 4 : 0;
		buf.writeByte(flags);
		buf.writeEnumValue(item.getItemPosition());
		buf.writeEnumOrNull(item.getWieldType());
		buf.writeEnumOrNull(item.getCategory());
		
		String[] tex = item.getTextures();
		if (tex != null) {
			buf.writeVarInt(tex.length);
			for (String layer : tex) {
				buf.writeString(layer);
			}
		} else {
			buf.writeVarInt(0);
		}
		int[] colors = item.getTextureColors();
		buf.writeVarInt(colors.length);
		for (int color : colors) {
			buf.writeInt(color);
		}
		ItemProperty[] baseTooltips = item.getBaseTooltips();
		buf.writeVarInt(baseTooltips.length);
		for (ItemProperty tooltip : baseTooltips) {
			buf.writeString(tooltip.texture());
			buf.writeString(tooltip.desc());
			buf.writeInt(tooltip.color());
		}
		List<ItemProperty> tooltips = item.getTooltips();
		buf.writeVarInt(tooltips.size());
		for (ItemProperty tooltip : tooltips) {
			buf.writeString(tooltip.texture());
			buf.writeString(tooltip.desc());
			buf.writeInt(tooltip.color());
		}
		// Writes one string per ItemControl value, in enum order, with no count prefix. A missing
		// action is sent as an empty string, so the reader must iterate the same enum.
		for (ItemControl action : ItemControl.values()) {
			String act = item.getItemAction(action);
			buf.writeString(act == null ? "" : act);
		}
	}
	
	/**
	 * Encodes a living-info entry. The class goes out as its RaceMap id rather than a name,
	 * followed by each part info, the alignment and the height.
	 */
	private static void writeLivingInfo(PacketBuffer buf, LivingInfo info) {
		buf.writeString(info.display);
		buf.writeVarInt(RaceMap.getId(info.clazz));
		buf.writeVarInt(info.parts.size());
		for (PartInfo part : info.parts) {
			writePartInfo(buf, part);
		}
		buf.writeEnumValue(info.align);
		buf.writeVarInt(info.height);
	}
	
	/**
	 * Encodes one placed part: its part name, its integer position and its fixed colors. After
	 * that come optional random color sets, preceded by the number of sets.
	 */
	private static void writePartInfo(PacketBuffer buf, PartInfo info) {
		buf.writeString(PartMap.getName(info.part));
		buf.writeVarInt(info.xPos);
		buf.writeVarInt(info.yPos);
		buf.writeVarInt(info.zPos);
		buf.writeVarInt(info.colors.length);
		for (int color : info.colors) {
			buf.writeInt(color);			
		}
		if (info.randomColors != null) {
			buf.writeVarInt(info.randomColors.size());
			// Each inner array is written as bare ints with no length of its own, so the reader
			// must know the length of each set from elsewhere.
			for (int[] colors : info.randomColors) {
				for (int color : colors) {
					buf.writeInt(color);	
				}
			}
		} else {
			buf.writeVarInt(0);
		}
	}
	
	/**
	 * Encodes a species in this order: display name, color, one action string per ItemControl
	 * value, common flags, equipment slots, model enum, and every living-info entry.
	 */
	private static void writeSpecies(PacketBuffer buf, Species species) {
		buf.writeString(species.display);
		buf.writeInt(species.color);
		for (ItemControl action : ItemControl.values()) {
			String act = LivingAi.getActionDesc(species, action);
			buf.writeString(act == null ? "" : act);
		}
		buf.writeVarInt(species.commonFlags.size());
		for (CommonFlag flag : species.commonFlags) {
			buf.writeEnumValue(flag);
		}
		buf.writeVarInt(species.slots.size());
		for (Equipment slot : species.slots) {
			buf.writeEnumValue(slot);
		}
		buf.writeEnumValue(species.model);
		buf.writeVarInt(species.chars.size());
		for (LivingInfo info : species.chars) {
			writeLivingInfo(buf, info);
		}
	}
	
	/**
	 * Encodes a part's texture, name and six bounds as single bytes. It then writes the color
	 * count and an alpha bitmask, then a single options byte.
	 */
	private static void writePart(PacketBuffer buf, Part part) {
		buf.writeString(part.texture);
		buf.writeString(part.name);
		buf.writeByte(part.minX);
		buf.writeByte(part.minY);
		buf.writeByte(part.minZ);
		buf.writeByte(part.maxX);
		buf.writeByte(part.maxY);
		buf.writeByte(part.maxZ);
		buf.writeByte(part.colors);
		byte alpha = 0;
		// Bit i is set when color i uses alpha. For example, an alpha mask of {true, false, true}
		// with colors = 3 gives 0b101, which is 5.
		for (int i = 0; i < part.colors; i ++) {
			alpha |= part.alphaMask[i] ? (1 << i) : 0;
		}
		buf.writeByte(alpha);
		// The options byte holds 254 for Boolean true, 253 for Boolean false, the value itself for
		// an Integer, and 255 for anything else, including null.
		if (part.options instanceof Boolean) {
			Boolean value = (Boolean) part.options;
			buf.writeByte(value ? 254 : 253);
		} else if (part.options instanceof Integer) {
			Integer value = (Integer) part.options;
			buf.writeByte(value);
		} else {
			buf.writeByte(255);
		}
	}
	
	/**
	 * Classifies a block property for the client. Boolean and integer properties are matched by
	 * class. Three specific constants are matched by identity, and every other property falls
	 * through to GENERIC.
	 */
	private static PropertyType getType(Property prop) {
		if (prop instanceof PropertyBool) {
			return PropertyType.BOOLEAN;
		}
		if (prop instanceof PropertyInteger) {
			return PropertyType.INT;
		}
		if (prop == Rotatable.FACING) {
			return PropertyType.ROTATABLE;
		}
		if (prop == Directional.FACING) {
			return PropertyType.DIRECTIONAL;
		}
		if (prop == IBlockRail.SHAPE) {
			return PropertyType.RAIL_DIRECTION;
		}
		return PropertyType.GENERIC;
	}
	
	/**
	 * Writes the property name and its type. INT also carries its min and max, and GENERIC carries
	 * the names of all its values. The other types send nothing more.
	 */
	private static void serializeProperty(PacketBuffer buf, Property prop) {
		PropertyType type = getType(prop);
		buf.writeString(prop.getName());
		buf.writeEnumValue(type);
		if (type == PropertyType.INT) {
			buf.writeVarInt(((PropertyInteger) prop).getMin());
			buf.writeVarInt(((PropertyInteger) prop).getMax());
		} else if (type == PropertyType.GENERIC) {		
			// A GENERIC property is cast to PropertyEnum here. Any property that getType did not
			// classify must therefore be a PropertyEnum, or this throws ClassCastException.
			Enumerable[] values = ((PropertyEnum) prop).getValues();
			buf.writeVarInt(values.length);
			for (Enumerable value : values) {
				buf.writeString(value.getName());
			}
		}
	}
	
	/**
	 * Encodes one block in this order: tile type, properties, type-specific extras, default state
	 * id, per-state bounds, animations, a flag byte, physics values, display data and actions.
	 * Properties that belong to the special tile kinds are removed from the copied list, so they
	 * are not sent and the tile type stands in for them.
	 */
	private static void writeBlock(PacketBuffer buf, Block block) {
		TileType type = TileType.NORMAL;
		// Works on a copy so that the removals below do not touch the block's own property list.
		List<Property> properties = new ArrayList<>(block.getAllProperties());
		
		// Liquids send no properties at all. Static and dynamic liquids are told apart only by the
		// tile type.
		if (block instanceof IBlockLiquid) {
			properties.clear();
			type = block instanceof BlockStaticLiquid ? TileType.LIQUID_STATIC : TileType.LIQUID_DYNAMIC;
		} else if (block instanceof IBlockFire) {
			for (Iterator<Property> iter = properties.iterator(); iter.hasNext();) {
				Property prop = iter.next();
				if (prop == IBlockFire.AGE || prop == IBlockFire.FLIP || prop == IBlockFire.ALT ||
						prop == IBlockFire.NORTH || prop == IBlockFire.EAST || prop == IBlockFire.SOUTH || prop == IBlockFire.WEST || prop == IBlockFire.UPPER) {
					iter.remove();
				}
			}
			type = TileType.FIRE;
		} else if (block instanceof IBlockStairs) {
			for (Iterator<Property> iter = properties.iterator(); iter.hasNext();) {
				Property prop = iter.next();
				if (prop == IBlockStairs.FACING || prop == IBlockStairs.HALF || prop == IBlockStairs.SHAPE) {
					iter.remove();
				}
			}
			type = TileType.STAIRS;
		} else if (block instanceof IBlockRail) {
			for (Iterator<Property> iter = properties.iterator(); iter.hasNext();) {
				Property prop = iter.next();
				if (prop == IBlockRail.SHAPE) {
					iter.remove();
				}
			}
			type = TileType.RAIL;
		} else if (block instanceof BlockSign) {
			type = TileType.SIGN;
		} else if (block instanceof BlockActiveDisplay) {
			type = TileType.DISPLAY;
		}
		
		buf.writeEnumValue(type);
		buf.writeVarInt(properties.size());
		for (Property prop : properties) {
			serializeProperty(buf, prop);
		}
		// Both liquid types send the hot flag. Only static liquids then add the name of their
		// flowing counterpart, which is why the two checks are split.
		if (type == TileType.LIQUID_STATIC || type == TileType.LIQUID_DYNAMIC) {
			buf.writeBoolean(block.isHotLiquid());
		}
		if (type == TileType.LIQUID_STATIC) {
			buf.writeString(BlockMap.getName(((BlockStaticLiquid) block).getFlowingBlock()));
		} else if (type == TileType.SIGN) {
			buf.writeBoolean(block instanceof BlockStandingSign);
		} else if (type == TileType.DISPLAY) {
			buf.writeVarInt(((BlockActiveDisplay) block).getDensity());
		}
		
		// The number of valid states is not written. For each state the loop writes its selection
		// bounds as six floats, an optional single collision box behind a presence flag, and a
		// counted list of collision boxes. The reader therefore has to know how many states to
		// expect.
		buf.writeString(block.getState().getFullId());
		List<BoundingBox> bbs = new ArrayList<>();
		for (State state : block.getValidStates()) {
			buf.writeFloat((float) state.minX);
			buf.writeFloat((float) state.minY);
			buf.writeFloat((float) state.minZ);
			buf.writeFloat((float) state.maxX);
			buf.writeFloat((float) state.maxY);
			buf.writeFloat((float) state.maxZ);
			BoundingBox bb = state.getCollision();
			buf.writeBoolean(bb != null);
			if (bb != null) {
				buf.writeFloat((float) bb.minX);
				buf.writeFloat((float) bb.minY);
				buf.writeFloat((float) bb.minZ);
				buf.writeFloat((float) bb.maxX);
				buf.writeFloat((float) bb.maxY);
				buf.writeFloat((float) bb.maxZ);
			}
			BoundingBox[] bbs1 = state.getCollisions();
			buf.writeVarInt(bbs1.length);
			for (BoundingBox box : bbs1) {
				buf.writeFloat((float) box.minX);
				buf.writeFloat((float) box.minY);
				buf.writeFloat((float) box.minZ);
				buf.writeFloat((float) box.maxX);
				buf.writeFloat((float) box.maxY);
				buf.writeFloat((float) box.maxZ);
			}
		}
		List<Pair<String, Object>> anims = block.getAnimations();
		buf.writeVarInt(anims.size());
		// A texture animation sends true, its animation enum and its color. Any other value is
		// cast to Integer and sent after false, so a non-Integer value here throws
		// ClassCastException.
		for (Pair<String, Object> anim : anims) {
			buf.writeString(anim.first());
			Object o;
			if ((o = anim.second()) instanceof TextureAnimInfo) {
				TextureAnimInfo tanim = (TextureAnimInfo) o;
				buf.writeBoolean(true);
				buf.writeEnumValue(tanim.anim());
				buf.writeInt(tanim.color());
			} else {
				buf.writeBoolean(false);
				buf.writeVarInt((Integer) anim.second());
			}
		}
		// Bits from 1 to 128 mean: opaque, cube, xray-visible, ladder, positive encouragement,
		// leaves, snow and render material. For example, a block that is only opaque and a cube
		// writes 3.
		byte flags = 0;
		flags |= block.isOpaque() ? 1 : 0;
		flags |= block.isCube() ? 2 : 0;
		flags |= block.isXrayVisible() ? 4 : 0;
		flags |= block.isLadder() ? 8 : 0;
		flags |= block.getEncouragement() > 0 ? 16 : 0;
		flags |= block.isLeaves() ? 32 : 0;
		flags |= block.isSnow() ? 64 : 0;
		flags |= block.getRenderMaterial() ? 128 : 0;
		buf.writeByte(flags);
		buf.writeInt(block.getLight());
		buf.writeEnumOrNull(block.getMiningTool());
		// The mining level is sent only when a tool is set and that tool is levelled. The reader
		// has to check the same condition after reading the nullable tool enum.
		if (block.getMiningTool() != null && block.getMiningTool().isLevelled()) {
			buf.writeVarInt(block.getMiningLevel());
		}
		buf.writeFloat(block.getSlipperiness());
		buf.writeFloat(block.getMotionFactor());
		buf.writeFloat(block.getBounceFactor());
		buf.writeFloat(block.getStickyness());
		buf.writeString(block.getDisplay());
		buf.writeString(block.getInfo() == null ? "" : block.getInfo());
		
		buf.writeEnumValue(block.getItemPosition());
		buf.writeEnumOrNull(block.getDisplayType());
		// The display color follows only a non-null display type, matching the writeEnumOrNull
		// just above.
		if (block.getDisplayType() != null) {
			buf.writeInt(block.getDisplayColor());
		}
		
		for (ItemControl action : ItemControl.values()) {
			String act = block.getBlockAction(action);
			buf.writeString(act == null ? "" : act);
		}
	}
	
	/**
	 * Encodes a block model. It writes the primary texture, the rotation and the uv-lock flag,
	 * then each element's box, its flags, an optional rotation and its faces.
	 */
	private static void writeModel(PacketBuffer buf, Model model) {
		buf.writeString(model.getPrimary());
		buf.writeEnumValue(model.getRotation());
		buf.writeBoolean(model.isUvLocked());
		
		List<BlockPart> elems = model.getElements();
		buf.writeVarInt(elems.size());
		for (BlockPart part : elems) {
			buf.writeFloat(part.positionFrom.x);
			buf.writeFloat(part.positionFrom.y);
			buf.writeFloat(part.positionFrom.z);
			buf.writeFloat(part.positionTo.x);
			buf.writeFloat(part.positionTo.y);
			buf.writeFloat(part.positionTo.z);
			// Bit 1 means shade, bit 2 means a rotation is present, and bit 4 means the rotation
			// rescales. Bit 4 can only be set together with bit 2.
			byte flags = 0;
			flags |= part.shade ? 1 : 0;
			flags |= part.partRotation != null ? 2 : 0;
			flags |= part.partRotation != null && part.partRotation.rescale ? 4 : 0;
			buf.writeByte(flags);
			if (part.partRotation != null) {
				buf.writeFloat(part.partRotation.origin.x);
				buf.writeFloat(part.partRotation.origin.y);
				buf.writeFloat(part.partRotation.origin.z);
				buf.writeEnumValue(part.partRotation.axis);
				buf.writeFloat(part.partRotation.angle);
			}
			// The face count is written as a single byte. Each face then writes its side, texture,
			// nullable cull side, uv rotation as a short, and exactly four uv floats.
			buf.writeByte(part.mapFaces.size());
			for (Map.Entry<Side, BlockPartFace> face : part.mapFaces.entrySet()) {
				buf.writeEnumValue(face.getKey());
				BlockPartFace side = face.getValue();
				buf.writeString(side.texture);
				buf.writeEnumOrNull(side.cull);
				buf.writeShort(side.uv.rotation);
				for (int i = 0; i < 4; i ++) {
					buf.writeFloat(side.uv.uvs[i]);
				}
			}
		}
	}
	
	/**
	 * Liest alle Bytes aus dem Inputstream.. und returnt sie
	 */
	public static byte[] read(InputStream in) throws IOException {
		// Copies the stream in 4096-byte chunks until read returns -1, and closes the stream even
		// when reading fails. An exception thrown on close is ignored.
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		try {
			byte[] buffer = new byte[4096];
			long count = 0;
			int n = 0;

			while (-1 != (n = in.read(buffer))) {
				output.write(buffer, 0, n);
				count += n;
			}
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException ignored) {
			}
		}
		return output.toByteArray();
	}
	
	/**
	 * Collects texture paths that are not found by scanning blocks, items or parts: the registered
	 * textures plus cloud, slot, armor, effect, tooltip and enchantment icons. The list may
	 * contain duplicates, because serialize() merges it into a set.
	 */
	private static List<String> getTextures() {
		List<String> textures = new ArrayList<>();
		textures.addAll(Textures.textures());
		for (CloudType type : CloudType.values()) {
			textures.add("world/" + type.getTexture());
		}
		// Ausrüstungsslot Icons 
		for (Equipment slot : Equipment.ARMOR) {
			// Ring slots are skipped in this loop because all rings share the single icon_ring
			// entry added after it.
			if (!slot.isRing()) {
				textures.add("icons/icon_" + slot.getName());
			}
		}
		textures.add("icons/icon_ring");
		for (ArmorInfo armor : ArmorMap.armor()) {
			// Only armor rendered as a layer needs textures. Horse armor uses one "_horse"
			// texture, and other armor uses a "_base" and a "_legs" texture.
			if (armor.type().isRenderedLayer()) {
				if (armor.type() == Equipment.HORSE_ARMOR) {
					textures.add("armor/" + armor.texture() + "_horse");
				} else {
					textures.add("armor/" + armor.texture() + "_base");
					textures.add("armor/" + armor.texture() + "_legs");
				}
			}
		}
		for (Effect effect : Effect.VALUES) {
			textures.add("icons/effect_" + effect.getName());
		}
		for (Item item : ItemMap.items()) {
			for (ItemProperty prop : item.getBaseTooltips()) {
				textures.add("icons/" + prop.texture());
			}
			for (ItemProperty prop : item.getTooltips()) {
				textures.add("icons/" + prop.texture());
			}
		}
		for (Enchantment ench : Enchantment.VALUES) {
			textures.add("icons/ench_" + ench.getName());
		}
		textures.add("icons/tool_ench_damage");
		return textures;
	}
	
	public static byte[] serialize() {
		// Heap buffer with a 1 MiB initial capacity that may grow up to 50 MiB. Output larger than
		// that fails instead of growing further.
		ByteBuf buffer = HeapBuffer.heapBuffer(1024 * 1024, 50 * 1024 * 1024);
		PacketBuffer buf = new PacketBuffer(buffer);
		// The count is the block total minus one because the loop skips air. This matches the
		// number of entries written only if air appears in the list exactly once.
		buf.writeVarInt(BlockMap.blocks().size() - 1);
		for (Block block : BlockMap.blocks()) {
			if (block == BlockMap.air) continue;
			buf.writeString(BlockMap.getName(block));
			writeBlock(buf, block);
		}
		// Part categories are gathered slot by slot, in PartSlot.VALUES order, then written as id,
		// slot and name.
		List<PartCategoryInfo> cats = new ArrayList<>();
		for (PartSlot slot : PartSlot.VALUES) {
			List<PartCategory> categories = PartMap.getCategories(slot);
			for (PartCategory category : categories) {
				cats.add(new PartCategoryInfo(PartMap.getName(category), slot, category.name()));
			}
		}
		PartCategoryInfo[] partCategories = cats.toArray(new PartCategoryInfo[cats.size()]);
		buf.writeVarInt(partCategories.length);
		for (PartCategoryInfo category : partCategories) {
			buf.writeString(category.id());
			buf.writeEnumValue(category.slot());
			buf.writeString(category.name());
		}
		List<Part> parts = PartMap.parts();		
		PartsInfo[] partInfos = new PartsInfo[parts.size()];
		for (int i = 0; i < partInfos.length; i ++) {
			Part part = parts.get(i);
			PartCategory category = PartMap.getCategory(part);
			// A part without a category keeps a null category here and is written below as an
			// empty string.
			partInfos[i] = new PartsInfo(PartMap.getName(part), part, PartMap.getSlot(part), category == null ? null : PartMap.getName(category));
		}
		buf.writeVarInt(partInfos.length);
		for (PartsInfo part : partInfos) {
			buf.writeString(part.id());
			writePart(buf, part.part());
			buf.writeEnumValue(part.slot());
			buf.writeString(part.category() == null ? "" : part.category());
		}
		List<LivingClass> classes = RaceMap.classes();
		buf.writeVarInt(classes.size());
		for (LivingClass clazz : classes) {
			buf.writeString(clazz.display);
		}
		List<Species> races = RaceMap.baseSpecies();		
		Pair<String, RaceInfo>[] raceInfos = new Pair[races.size()];
		for (int i = 0; i < raceInfos.length; i ++) {
			Species race = races.get(i);
			// Each race is keyed by its base name, and its own base is also referenced by base
			// name. The isBase flag is true exactly when RaceMap.getName returns null for the
			// race.
			raceInfos[i] = new Pair<>(RaceMap.getBaseName(race), new RaceInfo(race, race.base == null ? null : RaceMap.getBaseName(race.base), RaceMap.getName(race) == null));
		}
		buf.writeVarInt(raceInfos.length);
		for (Pair<String, RaceInfo> race : raceInfos) {
			buf.writeString(race.first());
			writeSpecies(buf, race.second().species());
			buf.writeString(race.second().base() == null ? "" : race.second().base());
			buf.writeBoolean(race.second().isBase());
		}
		// For each synced entity class, writes its id, display name and action strings. To read
		// those values, a throwaway instance is built through the class's World constructor with a
		// null world.
		Set<Class<? extends Entity>> entities = Objects.synced();
		buf.writeVarInt(entities.size());
		for (Class<? extends Entity> clazz : entities) {
			buf.writeVarInt(Objects.getId(clazz));
			Entity ent;
			try {
				// Any failure to construct an entity, including a missing World constructor, is
				// rethrown and aborts the whole serialization.
				ent = clazz.getConstructor(World.class).newInstance((World) null);
			} catch (Throwable e) {
				throw new RuntimeException(e);
			}
			// Drop gets a fixed display name instead of its instance name.
			buf.writeString(clazz == Drop.class ? "Gegenstand" : ent.getName());
			for (ItemControl action : ItemControl.values()) {
				String act = ent.getActionDesc(action);
				buf.writeString(act == null ? "" : act);
			}
		}
		// Resets Entity's next-id state after the throwaway instances above were created.
		Entity.resetNextId();
		
		buf.writeVarInt(Effect.VALUES.length);
		for (Effect effect : Effect.VALUES) {
			buf.writeString(effect.getName());
			buf.writeString(effect.getDisplay());
			buf.writeBoolean(effect.isBadEffect());
			buf.writeInt(effect.getColor());
		}
		// After the effect list, the ordinals of nine specific effects follow in a fixed order.
		// This lets the reader find those effects by index in the list it just received.
		buf.writeVarInt(Effect.SPEED.ordinal());
		buf.writeVarInt(Effect.SLOWNESS.ordinal());
		buf.writeVarInt(Effect.PUNCHING.ordinal());
		buf.writeVarInt(Effect.JUMP.ordinal());
		buf.writeVarInt(Effect.FLOATING.ordinal());
		buf.writeVarInt(Effect.FLYING.ordinal());
		buf.writeVarInt(Effect.BLINDNESS.ordinal());
		buf.writeVarInt(Effect.NIGHT_VISION.ordinal());
		buf.writeVarInt(Effect.STABILITY.ordinal());
		List<Item> items = ItemMap.items();
		Pair<String, ItemInfo>[] itemInfos = new Pair[items.size()];
		for (int i = 0; i < itemInfos.length; i ++) {
			Item item = items.get(i);
			// Items that place a block carry that block's registry name, and other items carry
			// null. The null is written below as an empty string.
			itemInfos[i] = new Pair<>(ItemMap.getName(item), new ItemInfo(item, item.getBlock() != null ? BlockMap.getName(item.getBlock()) : null));
		}
		buf.writeVarInt(itemInfos.length);
		for (Pair<String, ItemInfo> item : itemInfos) {
			buf.writeString(item.first());
			writeItem(buf, item.second().item());
			writeTag(buf, item.second().item().getTag());
			buf.writeString(item.second().block() == null ? "" : item.second().block());
		}
		List<CraftRecipe> recipes = CraftMap.recipes();
		Recipe[] recipeInfos = new Recipe[recipes.size()];
		for (int i = 0; i < recipeInfos.length; i ++) {
			CraftRecipe recipe = recipes.get(i);
			// Recipes are converted into tier, input stacks and output stacks, with items
			// referenced by name.
			recipeInfos[i] = new Recipe(recipe.getTier(), info(recipe.getRequiredItems()), info(recipe.getCraftedItems()));
		}
		buf.writeVarInt(recipeInfos.length);
		for (Recipe recipe : recipeInfos) {
			buf.writeVarInt(recipe.tier());
			writeStacks(buf, recipe.inputs());
			writeStacks(buf, recipe.outputs());
		}
		
		Set<String> textures = new HashSet<>();
		Set<String> animated = new HashSet<>();
		List<Pair<String, Model>> stateModels = new ArrayList<>();
		// First pass: records every block texture that has a texture animation. Those names are
		// kept out of the plain texture set built below.
		for (Block block : BlockMap.blocks()) {
			for (Pair<String, Object> anim : block.getAnimations()) {
				if (anim.second() instanceof TextureAnimInfo) {
					animated.add("blocks/" + anim.first());
				}
			}
		}
		for (Block block : BlockMap.blocks()) {
			// Liquids contribute only their still and flow textures, and only for static liquids,
			// unless those textures are animated. Liquids produce no state models.
			if (block.isLiquid()) {
				if (block instanceof BlockStaticLiquid) {
					String name = BlockMap.getName(block);
					if (!animated.contains("blocks/" + name + "_flow")) {
						textures.add("blocks/" + name + "_flow");
					}
					if (!animated.contains("blocks/" + name + "_still")) {
						textures.add("blocks/" + name + "_still");
					}
				}
				continue;
			}
			if (block == BlockMap.air) continue;
			String name = BlockMap.getName(block);
			// One model is created per valid state, under the key "name#fullId". Every face
			// texture and every primary texture is added, split on ';' because a texture field may
			// list several names.
			for (State state : block.getValidStates()) {
				Model model = block.getModel(name, state);
				stateModels.add(new Pair<>(name + "#" + state.getFullId(), model));
				for (BlockPart blockpart : model.getElements()) {
					for (BlockPartFace blockpartface : blockpart.mapFaces.values()) {
						for (String tex : blockpartface.texture.split(";")) {
							if (!animated.contains("blocks/" + tex)) {
								textures.add("blocks/" + tex);
							}
						}
					}
				}
				for (String tex : model.getPrimary().split(";")) {
					if (!animated.contains("blocks/" + tex)) {
						textures.add("blocks/" + tex);
					}
				}
			}
		}
		List<Pair<String, String>> itemModels = new ArrayList<>();
		for (Item item : ItemMap.items()) {
			Block block = item.getBlock();
			// A block item gets no texture of its own and maps to its block's item state id. An
			// item with a builtin model also gets no texture.
			if (block != null) {
				itemModels.add(new Pair<>(ItemMap.getName(item), block.getItemState().getFullId()));
				continue;
			}
			if (item.hasBuiltinModel()) continue;
			String[] layers = item.getTextures();
			// Without texture layers, the item falls back to a texture named after the item
			// itself, under items/.
			if (layers == null) {
				textures.add("items/" + ItemMap.getName(item));
			} else {
				for (String layer : layers) {
					textures.add("items/" + layer);
				}
			}
		}
		for (Part part : PartMap.parts()) {
			textures.add("npc/" + PartMap.getSlot(part).getName() + "/" + part.texture);
		}
		textures.addAll(getTextures());
		// The texture set is a HashSet, so entries are written in no fixed order. Each entry
		// carries its own name, so the reader does not rely on order.
		buf.writeVarInt(textures.size());
		for (String texture : textures) {
			InputStream in = RPacketRegistry.class.getResourceAsStream("/textures/" + texture + ".png");
			// Fallback lookup for npc textures drops the slot folder. For example, "npc/head/x" is
			// looked up as "/textures/npc/x.png".
			if (in == null && texture.startsWith("npc/")) {
				in = RPacketRegistry.class.getResourceAsStream("/textures/npc" + texture.substring(texture.lastIndexOf('/')) + ".png");
			}
			if (in != null) {
				BufferedImage img;
				try {
					img = ImageIO.read(in);
				} catch (IOException e) {
					Log.IO.error(e, "Konnte Textur %s nicht laden", texture);
					// An unreadable or missing texture writes only an empty name with no size or
					// pixels. The reader must treat an empty name as an entry with no further
					// data.
					buf.writeString("");
					continue;
				} finally {
					try {
						if (in != null) in.close();
					} catch (IOException ignored) {}
				}
				// Pixels are read with getRGB as packed ARGB ints in row-major order, then written
				// as width, height and exactly width times height ints.
				int[] data = new int[img.getWidth() * img.getHeight()];
				img.getRGB(0, 0, img.getWidth(), img.getHeight(), data, 0, img.getWidth());
				buf.writeString(texture);
				buf.writeInt(img.getWidth());
				buf.writeInt(img.getHeight());
				for (int n = 0; n < data.length; n ++) {
					buf.writeInt(data[n]);
				}
				continue;
			}
			Log.IO.error("Textur %s ist nicht vorhanden", texture);
			buf.writeString("");
		}
		textures.clear();
		animated.clear();		
		
		// State models are written after the textures, each under its "name#fullId" key.
		buf.writeVarInt(stateModels.size());
		for (Pair<String, Model> model : stateModels) {
			buf.writeString(model.first());
			writeModel(buf, model.second());
		}
		stateModels.clear();
		// Item models map an item name to its block's item state id.
		buf.writeVarInt(itemModels.size());
		for (Pair<String, String> model : itemModels) {
			buf.writeString(model.first());
			buf.writeString(model.second());
		}
		itemModels.clear();
		
		// Each sound is written as its name and a byte array of its file contents. A missing or
		// unreadable file is sent as an empty array, so the entry count stays equal to the number
		// of sounds.
		Collection<String> sounds = SoundMap.sounds();
		buf.writeVarInt(sounds.size());
		for (String sound : sounds) {
			buf.writeString(sound);
			InputStream in = RPacketRegistry.class.getResourceAsStream("/sounds/" + sound + ".ogg");
			byte[] data;
			if (in != null) {
				try {
					data = read(in);
				} catch (IOException e) {
					Log.IO.error(e, "Konnte Sound %s nicht laden", sound);
					data = new byte[0];
				}
			} else {
				Log.IO.error("Sound %s ist nicht vorhanden", sound);
				data = new byte[0];
			}
			buf.writeByteArray(data);
		}
		// The remaining sections (banks, generator control presets and ORIGIN preset data) are
		// written by their own classes into the same buffer.
		BankLoader.loadBanks(buf);
		
		GeneratorData.serializeControlsPresets(buf);
		Presets.ORIGIN.writeData(buf);
		
		// Generates the ORIGIN chunks synchronously. Each chunk sends its x and z, then only the
		// block arrays that hold data, each as its y followed by its blocks.
		List<PreChunk> root = World.generateChunksSync(Presets.ORIGIN, true);
		buf.writeVarInt(root.size());
		List<BlockArray> list = new ArrayList<>();
		// Scratch space reused for every array: 4096 chars at two bytes each gives 8192 bytes.
		byte[] blocks = new byte[8192];
		for (PreChunk chunk : root) {
			buf.writeInt(chunk.getX());
			buf.writeInt(chunk.getZ());
			List<BlockArray> data = chunk.getStorage();
			for (BlockArray arr : data) {
				if (arr.hasData()) {
					list.add(arr);
				}
			}
			buf.writeVarInt(list.size());
			for (BlockArray arr : list) {
				buf.writeInt(arr.getY());
				char[] blks = arr.getData();
				for (int blkIdx = 0;blkIdx < 4096; blkIdx++) {
					char blk = blks[blkIdx];
					// Each char is written low byte first. For example, 0x1234 becomes the bytes
					// 0x34 and 0x12.
					blocks[blkIdx * 2] = (byte)(blk & 255);
					blocks[blkIdx * 2 + 1] = (byte)(blk >> 8 & 255);
				}
				buf.writeBytes(blocks);
			}
			// The shared array list is cleared so the next chunk does not resend this chunk's
			// arrays.
			list.clear();
		}
		
		// The payload ends with three fixed doubles.
		buf.writeDouble(35.5);
		buf.writeDouble(67.0625);
		buf.writeDouble(0.5);
		// Copies exactly the bytes written, from 0 up to writerIndex, into a plain array, then
		// releases the buffer. The buffer must not be used after this point.
		byte[] payload = new byte[buffer.writerIndex()];
		buffer.getBytes(0, payload);
		buffer.release();
		return payload;
	}
	
}
