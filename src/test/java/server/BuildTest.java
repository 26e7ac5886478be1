package server;

import static server.ServerTasks.await;
import static server.ServerTasks.on;
import static org.junit.jupiter.api.Assertions.*;

import client.Client;
import client.ClientStart;
import client.init.BlockMapping;
import client.init.ItemMapping;
import client.network.ClientPlayer;
import client.packet.CPacketAction;
import client.packet.CPacketComplete;
import client.packet.CPacketInteract;
import client.packet.CPacketPlayerPosition;
import client.packet.SPacketBlockChange;
import client.packet.SPacketMode;
import client.packet.SPacketMultiBlockChange;
import client.packet.SPacketOpenWindow;
import client.packet.SPacketSetSlot;
import client.packet.SPacketTabComplete;
import common.data.ConnectState;
import common.data.Interaction;
import common.data.ItemControl;
import common.data.PlayMode;
import common.data.PlayerAction;
import common.network.NetConnection;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Side;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.block.Block;
import server.block.artificial.BlockMetalBlock;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.Blocks;
import server.init.CraftMap;
import server.init.ItemMap;
import server.init.MetalType;
import server.item.Item;
import server.item.ItemStack;
import server.tileentity.Device;
import server.tileentity.TileEntityChest;
import server.world.World;

/**
 * Building as the host plays it: items from the `item` command on the host's input, blocks
 * broken and placed with the mouse actions, a chest opened and filled, a recipe crafted and ore
 * smelted. The client side sends what its controls and GuiContainer send and records what comes
 * back, over loopback like the game.
 */
class BuildTest {
	private static Server server;
	private static NetConnection<?> conn;
	private static final Joined joined = new Joined();
	private static World world;
	private static Living entity;
	private static int x, z;

	/** The client's play handler, recording the blocks and windows the server sends. */
	private static final class Joined {
		final List<PlayMode> modes = new CopyOnWriteArrayList<>();
		final Map<LocalPos, String> blocks = new ConcurrentHashMap<>();
		final BlockingQueue<Object> packets = new LinkedBlockingQueue<>();

		ClientPlayer handler(NetConnection<ConnectState> conn) {
			return new ClientPlayer(Client.CLIENT, conn) {
				public void handleMode(SPacketMode packet) {
					Joined.this.modes.add(packet.getMode());
				}

				public void handleBlockChange(SPacketBlockChange packet) {
					Joined.this.blocks.put(packet.getPosition(), BlockMapping.getName(packet.getState().getBlock()));
				}

				public void handleMultiBlockChange(SPacketMultiBlockChange packet) {
					for(SPacketMultiBlockChange.BlockUpdateData data : packet.getChangedBlocks())
						Joined.this.blocks.put(SPacketMultiBlockChange.getPos(packet.getChunkPosX(), packet.getChunkPosZ(), data.getPosition()),
							BlockMapping.getName(data.getState().getBlock()));
				}

				public void handleOpenWindow(SPacketOpenWindow packet) {
					Joined.this.packets.add(packet);
				}

				public void handleSetSlot(SPacketSetSlot packet) {
					Joined.this.packets.add(packet);
				}

				public void handleTabComplete(SPacketTabComplete packet) {
					Joined.this.packets.add(packet);
				}
			};
		}

		<T> T next(Class<T> type) throws InterruptedException {
			final long end = System.currentTimeMillis() + 30000L;
			for(Object packet; (packet = this.packets.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
				if(type.isInstance(packet))
					return type.cast(packet);
			}
			return fail("Zeit\u00fcberschreitung: " + type.getSimpleName());
		}

		/** The server answers in order: once a completion is back, everything sent before is handled. */
		void sync() throws InterruptedException {
			conn.sendPacket(new CPacketComplete("tim", -1, null));
			this.next(SPacketTabComplete.class);
		}
	}

	/** A line typed on the host's standard input. */
	private static void host(String cmd) throws Exception {
		on(server, () -> {
			server.getScriptEnvironment().execute(cmd, server);
			return null;
		});
	}

	private static int slot(String item) throws Exception {
		final Item type = ItemMap.byName(item);
		return on(server, () -> {
			for(int n = 0; n < 256; n++) {
				if(entity.getStackInSlot(n) != null && entity.getStackInSlot(n).getItem() == type)
					return n;
			}
			return -1;
		});
	}

	private static int count(String item) throws Exception {
		final Item type = ItemMap.byName(item);
		return on(server, () -> {
			int size = 0;
			for(int n = 0; n < 256; n++) {
				if(entity.getStackInSlot(n) != null && entity.getStackInSlot(n).getItem() == type)
					size += entity.getStackInSlot(n).getSize();
			}
			return size;
		});
	}

	private static Block block(LocalPos pos) throws Exception {
		return on(server, () -> world.getState(pos).getBlock());
	}

	/** Selects the hotbar slot holding the item, as the client does before each click. */
	private static void hold(String item) throws Exception {
		conn.sendPacket(new CPacketAction(PlayerAction.SLOT, slot(item)));
	}

	private static void click(ItemControl control, boolean item, Interaction mode, LocalPos pos) {
		conn.sendPacket(new CPacketInteract(control, item, false, mode, pos, Side.UP, 0.5f, 1.0f, 0.5f));
	}

	/** Places the held block on top of the ground and opens it with the second object action. */
	private static SPacketOpenWindow placeAndOpen(String item, LocalPos ground) throws Exception {
		hold(item);
		click(ItemControl.PRIMARY, true, Interaction.BEGIN, ground);
		await("Platziert", () -> block(ground.up()) == BlockMap.byName(item));
		await("Block beim Client", () -> item.equals(joined.blocks.get(ground.up())));
		click(ItemControl.SECONDARY, false, Interaction.BEGIN, ground.up());
		return joined.next(SPacketOpenWindow.class);
	}

	/** Moves a whole stack like GuiContainer: a click on the stack, then one on the target slot. */
	private static void move(String item, int target) throws Exception {
		final int source = on(server, () -> entity.openContainer.getPlayerInventoryOffset()) + slot(item);
		conn.sendPacket(new CPacketAction(PlayerAction.MOVE_ALL, source << 16 | target));
	}

	@BeforeAll
	static void joinAndEnter() throws Exception {
		RegisteredData.register();
		server = new Server(Files.createTempDirectory("tcr").resolve("build.cdt.gz").toFile());
		await("Serverstart", server::isStarted);
		// No mobs: one standing on a spot would block placing there.
		host("sv mob_spawning false");
		host("recreate -s 5 flachwelt");
		await("Weltgenerierung", () -> on(server, () -> server.getMainWorld() != null));
		world = on(server, server::getMainWorld);
		conn = ServerTasks.join(server, "tester", joined::handler).getConnection();
		await("Editor", () -> joined.modes.contains(PlayMode.CREATE));
		conn.sendPacket(new CPacketAction(PlayerAction.CLOSE_EDITOR));
		await("Welt betreten", () -> joined.modes.contains(PlayMode.WORLD));
		await("Spieler", () -> on(server, () -> server.getPlayer("tester").getPresentEntity() != null));
		entity = on(server, () -> server.getPlayer("tester").getPresentEntity());
		// The client confirms where it was put, as it does after each teleport; only then are blocks
		// used.
		final double[] pos = on(server, () -> new double[] {entity.posX, entity.posY, entity.posZ});
		conn.sendPacket(new CPacketPlayerPosition(pos[0], pos[1], pos[2], true));
		x = ExtMath.floord(pos[0]);
		z = ExtMath.floord(pos[2]);
		// Flachwelt: grass at y 3, so the player stands at y 4.
		assertEquals(4.0, pos[1], 1.0E-6);
	}

	@AfterAll
	static void leave() throws Exception {
		if(conn != null)
			conn.closeChannel("Test beendet");
		server.end();
		await("Serverende", () -> !server.isRunning());
		ClientStart.window().unloadWorld();
	}

	/**
	 * Grass needs a shovel: with the one from the host's `item` command it is dug out after some
	 * ticks of holding the button, the dirt goes to the inventory and the client is sent air; by
	 * hand it stays, even held five times as long.
	 */
	@Test
	void blocksBreakWithTheRightTool() throws Exception {
		final LocalPos pos = new LocalPos(x + 2, 3, z);
		assertEquals(Blocks.grass, block(pos));
		host("item -p tester iron_shovel");
		hold("iron_shovel");
		click(ItemControl.PRIMARY, false, Interaction.BEGIN, pos);
		// The first press only starts digging.
		joined.sync();
		assertEquals(Blocks.grass, block(pos));
		final int[] held = new int[1];
		await("Abgebaut", () -> {
			Thread.sleep(50L);
			click(ItemControl.PRIMARY, false, Interaction.REPEAT, pos);
			held[0]++;
			return block(pos) == BlockMap.air;
		});
		click(ItemControl.PRIMARY, false, Interaction.END, pos);
		await("Luft beim Client", () -> "air".equals(joined.blocks.get(pos)));
		assertEquals(1, count("dirt"));
		// The tool wears.
		assertTrue(on(server, () -> entity.getStackInSlot(slot("iron_shovel")).getDamage()) > 0);

		final LocalPos other = new LocalPos(x + 2, 3, z + 1);
		conn.sendPacket(new CPacketAction(PlayerAction.SLOT, -1));
		click(ItemControl.PRIMARY, false, Interaction.BEGIN, other);
		for(int n = 0; n < held[0] * 5; n++) {
			Thread.sleep(50L);
			click(ItemControl.PRIMARY, false, Interaction.REPEAT, other);
		}
		click(ItemControl.PRIMARY, false, Interaction.END, other);
		joined.sync();
		assertEquals(Blocks.grass, block(other));
	}

	/**
	 * A chest from the inventory is placed on the ground, opened, and a stack moved into it lands
	 * in the chest's first slot, on the server and in the client's window.
	 */
	@Test
	void chestPlacedOpenedAndFilled() throws Exception {
		host("item -p tester wood_chest");
		host("item -p tester oak_planks 12");
		final LocalPos ground = new LocalPos(x, 3, z + 2);
		final SPacketOpenWindow open = placeAndOpen("wood_chest", ground);
		assertEquals("Holztruhe", open.getTitle());
		assertEquals(27, open.getSlotCount());
		assertEquals(0, count("wood_chest"));
		move("oak_planks", 0);
		await("Truhe", () -> {
			final SPacketSetSlot set = joined.next(SPacketSetSlot.class);
			return set.getWindowId() == open.getWindowId() && set.getSlot() == 0 && set.getStack() != null
				&& "oak_planks".equals(ItemMapping.getName(set.getStack().getItem())) && set.getStack().getSize() == 12;
		});
		final ItemStack stored = on(server, () -> ((TileEntityChest)world.getTileEntity(ground.up())).getStackInSlot(0));
		assertEquals(ItemMap.byName("oak_planks"), stored.getItem());
		assertEquals(12, stored.getSize());
		assertEquals(0, count("oak_planks"));
		conn.sendPacket(new CPacketAction(PlayerAction.CLOSE_WINDOW, open.getWindowId()));
	}

	/** A recipe picked from GuiContainer's list takes its inputs from the inventory. */
	@Test
	void craftingUsesTheInventory() throws Exception {
		host("item -p tester birch_planks 5");
		host("item -p tester stick 3");
		final int recipe = on(server, () -> {
			for(CraftMap.CraftRecipe entry : CraftMap.recipes()) {
				if(entry.getCraftedItems()[0].getItem() == ItemMap.byName("wood_pickaxe") && entry.getRequiredItems()[0].getItem() == ItemMap.byName("birch_planks"))
					return entry.getId();
			}
			return -1;
		});
		// A pickaxe takes three planks and two sticks: of the ten asked for, the inventory covers one.
		conn.sendPacket(new CPacketAction(PlayerAction.CRAFT_MULTIPLE, recipe));
		joined.sync();
		assertEquals(List.of(1, 2, 1), List.of(count("wood_pickaxe"), count("birch_planks"), count("stick")));
	}

	/** Ore and fuel put into a furnace come out as ingots in its output slot. */
	@Test
	void furnaceSmeltsOre() throws Exception {
		host("item -p tester plutonium_furnace");
		host("item -p tester iron 2");
		host("item -p tester coal");
		final LocalPos ground = new LocalPos(x - 2, 3, z);
		final SPacketOpenWindow open = placeAndOpen("plutonium_furnace", ground);
		assertEquals("Plutoniumofen", open.getTitle());
		// Input and fuel, then output and garbage.
		assertEquals(4, open.getSlotCount());
		move("iron", 0);
		move("coal", 1);
		await("Barren", () -> {
			final SPacketSetSlot set = joined.next(SPacketSetSlot.class);
			return set.getWindowId() == open.getWindowId() && set.getSlot() == 2 && set.getStack() != null
				&& "iron_ingot".equals(ItemMapping.getName(set.getStack().getItem())) && set.getStack().getSize() == 2;
		});
		final ItemStack output = on(server, () -> ((Device)world.getTileEntity(ground.up())).getStackInSlot(2));
		assertEquals(ItemMap.byName("iron_ingot"), output.getItem());
		assertNull(on(server, () -> ((Device)world.getTileEntity(ground.up())).getStackInSlot(0)));
		conn.sendPacket(new CPacketAction(PlayerAction.CLOSE_WINDOW, open.getWindowId()));
	}

	/**
	 * A block of each metal comes from the `item` command; it is a DM item, placed only in DM mode,
	 * and a pickaxe breaks it.
	 */
	@Test
	void metalBlocksArePlacedInDmModeAndBroken() throws Exception {
		for(MetalType metal : MetalType.values())
			assertInstanceOf(BlockMetalBlock.class, ItemMap.byName(metal.name + "_block").getBlock());
		host("item -p tester uranium_block");
		host("item -p tester iron_pickaxe");
		final LocalPos ground = new LocalPos(x + 2, 3, z - 2), pos = ground.up();
		hold("uranium_block");
		click(ItemControl.PRIMARY, true, Interaction.BEGIN, ground);
		joined.sync();
		assertEquals(BlockMap.air, block(pos));
		conn.sendPacket(new CPacketInteract(ItemControl.PRIMARY, true, true, Interaction.BEGIN, ground, Side.UP, 0.5f, 1.0f, 0.5f));
		await("Platziert", () -> block(pos) == BlockMap.byName("uranium_block"));
		hold("iron_pickaxe");
		click(ItemControl.PRIMARY, false, Interaction.BEGIN, pos);
		await("Abgebaut", () -> {
			Thread.sleep(50L);
			click(ItemControl.PRIMARY, false, Interaction.REPEAT, pos);
			return block(pos) == BlockMap.air;
		});
		click(ItemControl.PRIMARY, false, Interaction.END, pos);
	}

	/** The client's double jump asks to fly; the server lets only those with the power fly. */
	@Test
	void flyingNeedsThePower() throws Exception {
		conn.sendPacket(new CPacketAction(PlayerAction.FLY, 1));
		joined.sync();
		assertFalse(on(server, () -> entity.flying));
		host("potion tester flying");
		conn.sendPacket(new CPacketAction(PlayerAction.FLY, 1));
		joined.sync();
		assertTrue(on(server, () -> entity.flying));
		conn.sendPacket(new CPacketAction(PlayerAction.FLY, 0));
		joined.sync();
		assertFalse(on(server, () -> entity.flying));
	}
}
