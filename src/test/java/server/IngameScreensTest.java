package server;

import static server.ServerTasks.await;
import static server.ServerTasks.on;
import static org.junit.jupiter.api.Assertions.*;

import client.Client;
import client.ClientStart;
import client.gui.Gui;
import client.gui.element.Element;
import client.gui.element.PasswordField;
import client.gui.element.PressType;
import client.gui.ingame.GuiForm;
import client.gui.ingame.GuiPresets;
import client.input.Button;
import client.network.ClientPlayer;
import client.packet.CPacketAction;
import client.packet.CPacketComplete;
import client.packet.CPacketForm;
import client.packet.CPacketMessage;
import client.packet.CPacketSign;
import client.packet.SPacketDisplayForm;
import client.packet.SPacketMessage;
import client.packet.SPacketMode;
import client.packet.SPacketSetSlot;
import client.packet.SPacketSignEditorOpen;
import client.packet.SPacketTabComplete;
import client.packet.SPacketUpdateSign;
import client.packet.SPacketWorldId;
import common.data.Color;
import common.data.ConnectState;
import common.data.ConsoleType;
import common.data.MessageType;
import common.data.PlayMode;
import common.data.PlayerAction;
import common.network.NetConnection;
import common.util.LocalPos;
import common.util.Side;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import server.entity.DamageSource;
import server.entity.living.Living;
import server.init.BlockMap;
import server.init.Blocks;
import server.init.Items;
import server.init.Presets;
import server.init.Races;
import server.item.ItemStack;
import server.tileentity.TileEntitySign;
import server.util.Form;
import server.world.World;

/**
 * The in-game screens as a hosting user meets them: a client joins a new server that has no world
 * yet, picks a preset from the world screen, enters the world and then gets a sign editor, renames
 * an item and answers a form. The client side stands where its screens would send and receive
 * (their send needs the game's player), over loopback like the game.
 */
class IngameScreensTest {
	private static Server server;
	private static NetConnection<?> conn;
	private static final Joined joined = new Joined();
	private static World world;
	private static Living entity;

	/** The client's play handler, recording what these screens are opened or updated by. */
	private static final class Joined {
		final List<PlayMode> modes = new CopyOnWriteArrayList<>();
		final BlockingQueue<Object> packets = new LinkedBlockingQueue<>();

		ClientPlayer handler(NetConnection<ConnectState> conn) {
			return new ClientPlayer(Client.CLIENT, conn) {
				public void handleMode(SPacketMode packet) {
					Joined.this.modes.add(packet.getMode());
				}

				public void handleWorldId(SPacketWorldId packet) {
					Joined.this.packets.add(packet);
				}

				public void handleForm(SPacketDisplayForm packet) {
					Joined.this.packets.add(packet);
				}

				public void handleSignEditorOpen(SPacketSignEditorOpen packet) {
					Joined.this.packets.add(packet);
				}

				public void handleUpdateSign(SPacketUpdateSign packet) {
					Joined.this.packets.add(packet);
				}

				public void handleSetSlot(SPacketSetSlot packet) {
					Joined.this.packets.add(packet);
				}

				public void handleTabComplete(SPacketTabComplete packet) {
					Joined.this.packets.add(packet);
				}

				public void handleMessage(SPacketMessage packet) {
					Joined.this.packets.add(packet);
				}
			};
		}

		/** The next recorded packet of that type; others before it are dropped. */
		<T> T next(Class<T> type) throws InterruptedException {
			final long end = System.currentTimeMillis() + 30000L;
			for(Object packet; (packet = this.packets.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
				if(type.isInstance(packet))
					return type.cast(packet);
			}
			return fail("Zeit\u00fcberschreitung: " + type.getSimpleName());
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Element> elements(Gui gui) throws ReflectiveOperationException {
		final java.lang.reflect.Field elems = Gui.class.getDeclaredField("elems");
		elems.setAccessible(true);
		return (List<Element>)elems.get(gui);
	}

	/**
	 * The server has no world yet. The client takes the world id on its thread as ClientPlayer
	 * does, which gives it its player; the world screen, opened as the menu opens it, lists the
	 * presets the registry brought, and pressing one has the server generate the world.
	 */
	@BeforeAll
	static void joinAndPickPreset() throws Exception {
		RegisteredData.register();
		server = new Server(Files.createTempDirectory("tcr").resolve("ingame.cdt.gz").toFile());
		await("Serverstart", server::isStarted);
		conn = ServerTasks.join(server, "tester", joined::handler).getConnection();
		new ClientPlayer(Client.CLIENT, conn).handleWorldId(joined.next(SPacketWorldId.class));
		assertNull(on(server, server::getMainWorld));

		Client.CLIENT.show(GuiPresets.INSTANCE);
		final List<Element> buttons = elements(GuiPresets.INSTANCE);
		final List<String> names = new ArrayList<>(Presets.getPresets().stream().map(preset -> preset.first()).toList());
		names.add("Zur\u00fcck");
		assertEquals(names, buttons.stream().map(Element::getText).toList());
		buttons.get(names.indexOf("Flachwelt")).mouse(Button.MOUSE_LEFT, 0, 0, false, false);
		await("Weltgenerierung", () -> on(server, () -> server.getMainWorld() != null));
		world = on(server, server::getMainWorld);
		await("Editor", () -> joined.modes.contains(PlayMode.CREATE));
		// Whispered from the character editor, without a character, the names are the editor's.
		conn.sendPacket(new CPacketMessage(MessageType.CHAT, "@tester Hallo", -1));
		SPacketMessage chat;
		while((chat = joined.next(SPacketMessage.class)).getType() != ConsoleType.CHAT);
		assertEquals("[Editor: tester] -> [Editor: tester] @tester Hallo", Color.stripCodes(chat.getMessage()));
		conn.sendPacket(new CPacketAction(PlayerAction.CLOSE_EDITOR));
		await("Welt betreten", () -> joined.modes.contains(PlayMode.WORLD));
		entity = on(server, () -> server.getPlayer("tester").getPresentEntity());
		assertNotNull(entity);
	}

	@AfterAll
	static void leave() throws Exception {
		if(conn != null)
			conn.closeChannel("Test beendet");
		server.end();
		await("Serverende", () -> !server.isRunning());
		ClientStart.window().unloadWorld();
	}

	@Test
	void pickedPresetMadeTheWorld() throws Exception {
		// Flachwelt: hard rock, two layers of dirt, grass.
		final List<Object> column = on(server, () -> {
			final List<Object> blocks = new ArrayList<>();
			for(int y = 0; y <= 4; y++)
				blocks.add(world.getState(new LocalPos(0, y, 0)).getBlock());
			return blocks;
		});
		assertEquals(List.of(Blocks.hard_rock, Blocks.dirt, Blocks.dirt, Blocks.grass, BlockMap.air), column);
	}

	/**
	 * Placing a sign opens its editor; the lines GuiSign sends on closing are written and go out to
	 * the client. Only the placing player writes, and only once.
	 */
	@Test
	void signTakesTheLinesOfItsPlacer() throws Exception {
		final LocalPos ground = new LocalPos(3, 3, 3);
		on(server, () -> BlockMap.byName("sign").place(new ItemStack(Items.sign), entity, world, ground, Side.UP, 0.5f, 1.0f, 0.5f));
		final LocalPos pos = joined.next(SPacketSignEditorOpen.class).getSignPosition();
		assertEquals(ground.up(), pos);
		final String[] lines = {"Hallo Welt", "Zeile zwei", "", ""};
		conn.sendPacket(new CPacketSign(pos, lines));
		// The empty sign went out when it was placed, the lines follow.
		await("Schild", () -> {
			final SPacketUpdateSign update = joined.next(SPacketUpdateSign.class);
			return pos.equals(update.getPos()) && Arrays.equals(lines, update.getLines());
		});
		conn.sendPacket(new CPacketSign(pos, new String[] {"Anders", "", "", ""}));
		// The server answers packets in order: once the completion is back, the sign was handled.
		conn.sendPacket(new CPacketComplete("tim", -1, null));
		joined.next(SPacketTabComplete.class);
		assertArrayEquals(lines, on(server, () -> ((TileEntitySign)world.getTileEntity(pos)).text));
	}

	/**
	 * GuiRename sends the name for the held item (slot -1); the server names the stack and sends
	 * it back. Names are cut to 30 characters on the way, and a blank name removes it.
	 */
	@Test
	void renameNamesTheHeldItem() throws Exception {
		on(server, () -> {
			entity.setInventorySlotContents(0, new ItemStack(Items.sign));
			entity.setSelectedIndex(0);
			return null;
		});
		conn.sendPacket(new CPacketMessage(MessageType.ITEM, "Wegweiser", -1));
		await("Name", () -> "Wegweiser".equals(joined.next(SPacketSetSlot.class).getStack().getName()));
		assertEquals("Wegweiser", on(server, () -> entity.getHeldItem().getDisplayName()));
		conn.sendPacket(new CPacketMessage(MessageType.ITEM, "x".repeat(40), -1));
		await("Langer Name", () -> "x".repeat(30).equals(on(server, () -> entity.getHeldItem().getDisplayName())));
		conn.sendPacket(new CPacketMessage(MessageType.ITEM, " ", -1));
		await("Kein Name", () -> !on(server, () -> entity.getHeldItem().hasDisplayName()));
	}

	private static final class TestForm extends Form {
		private Toggle toggle;
		private Switch<String> choice;
		private Field name;
		private Field password;
		final CompletableFuture<List<Object>> result = new CompletableFuture<>();

		public String getTitle() {
			return "Testformular";
		}

		protected void init() {
			this.toggle = this.addToggle("Schalter", true);
			this.choice = this.addSwitch("Auswahl", "zwei", "eins", "zwei", "drei");
			this.name = this.addField("Name", 2, 20, "abc");
			this.password = this.addPassword("Passwort", 3, 16, "");
		}

		protected void accept() {
			this.result.complete(List.of(this.toggle.get(), this.choice.get(), this.name.get(), this.password.get()));
		}

		protected void cancel() {
			this.result.complete(List.of());
		}
	}

	/**
	 * A form the server shows arrives as GuiForm with its values; a field below its minimum marks
	 * its label and keeps the form open, the answer sent as GuiForm sends it reaches the form.
	 */
	@Test
	void formShownAndAnswered() throws Exception {
		final TestForm form = new TestForm();
		on(server, () -> {
			server.getPlayer("tester").displayForm(form);
			return null;
		});
		final SPacketDisplayForm packet = joined.next(SPacketDisplayForm.class);
		final GuiForm gui = new GuiForm(packet.getId(), packet.getTitle(), packet.getData());
		gui.init();
		final List<Element> elems = elements(gui);
		assertEquals(List.of("Testformular", "Schalter: " + Color.GREEN + "An", "Auswahl: zwei", "Name", "abc", "Passwort", "", "Abbrechen", "Senden"),
			elems.stream().map(Element::getText).toList());
		assertInstanceOf(PasswordField.class, elems.get(6));
		gui.use(null, PressType.PRIMARY);
		assertEquals(Color.RED + "Passwort", elems.get(5).getText());
		conn.sendPacket(new CPacketForm(packet.getId(), new Object[] {false, 2, "abcde", "geheim"}));
		assertEquals(List.of(false, "drei", "abcde", "geheim"), form.result.get(30L, TimeUnit.SECONDS));
	}

	/**
	 * A human hit by another and then killed by a long fall is reported in the feed as made to fall
	 * by the other one.
	 */
	@Test
	void fallAfterAHitNamesTheAttacker() throws Exception {
		on(server, () -> {
			final Living victim = new Living(world, Races.human);
			victim.setLocationAndAngles(0.5, 4.0, 8.5, 0.0f, 0.0f);
			world.spawnEntityInWorld(victim);
			final Living attacker = new Living(world, Races.human);
			attacker.setLocationAndAngles(1.5, 4.0, 8.5, 0.0f, 0.0f);
			world.spawnEntityInWorld(attacker);
			victim.attackEntityFrom(DamageSource.causeMobDamage(attacker), 2);
			victim.fallDistance = 10.0f;
			victim.attackEntityFrom(DamageSource.fall, 1000);
			return null;
		});
		while(!Color.stripCodes(joined.next(SPacketMessage.class).getMessage()).endsWith("zum Fallen verdammt"));
	}
}
