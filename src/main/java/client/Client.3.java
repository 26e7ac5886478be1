package client;
import client.audio.SoundManager;
import client.dimension.DimensionClient;
import client.entity.EntityClient;
import client.entity.effect.CameraClient;
import client.entity.living.LivingClient;
import client.gui.Gui;
import client.gui.element.Area;
import client.gui.element.Field;
import client.gui.ingame.GuiRename;
import client.input.Bind;
import client.item.ItemClient;
import client.item.ItemStackClient;
import client.network.ClientPlayer;
import client.renderer.DrawBuf;
import client.renderer.Drawing;
import client.renderer.EffectRenderer;
import client.renderer.Renderer;
import client.renderer.data.ModelCompiler;
import client.renderer.data.TextureMap;
import client.util.MipmapType;
import client.vars.CVarCategory;
import client.vars.Variable;
import client.window.Draw;
import client.world.BlockArrayClient;
import client.world.ChunkClient;
import client.world.StateClient;
import client.world.WorldClient;
import common.data.Color;
import common.data.Interaction;
import common.data.ItemCategory;
import common.data.ItemControl;
import common.network.IThreadListener;
import common.network.NetConnection;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Pair;
import common.util.Triplet;
import common.util.Vec3;
import java.util.Arrays;

public class Client implements IThreadListener
{
	// 192 x 192 chunk grid
	private final ChunkClient[] chunkMapping = new ChunkClient[36864];
	/**
	 * The first half of each action array is indexed by ItemControl ordinal and the second half is
	 * the alternate set. tick() passes "i >= ItemControl.values().length" to sendClick to tell the
	 * halves apart.
	 */
	private final boolean[] actions = new boolean[ItemControl.values().length * 2];
	private final boolean[] actionsDown = new boolean[ItemControl.values().length * 2];
	private final Interaction[] actionsSent = new Interaction[ItemControl.values().length * 2];
	// Flags
	public boolean debugCamEnable, zooming, charEditor, isDm, showInfo;
	// Numbers
	private int chunkLoadTimer, itemUseCooldown, renderTicks;
	public int thirdPersonView, timeFlow;
	private long tickStart;
	private float deltaX, deltaY;
	public float zoomLevel;
	private double tickFraction;

	/* Rendering */
	private TextureMap textureMap;
	public EffectRenderer effectRenderer;
	public Renderer renderer;

	/* Gui */
	public Gui open;

	/* Multiplayer */
	private SoundManager soundManager;
	private NetConnection connection;
	private EntityClient viewEntity;
	private ClientPlayer handler;

	/* Dimension */
	public WorldClient world;
	public LivingClient player;
	public ItemClient lastItem = null;
	public DimensionClient mainDimension;
	private Triplet<Integer, Integer, BlockArrayClient[]>[] rootChunks;
	private Vec3 rootPos;

	/* Config */
	@Variable(name = "draw_tex_anisotropic", category = CVarCategory.RENDER, min = 1, max = 16, precision = 1, display = "Anisotrope Filterung")
	private float anisotopicFiltering = 16.0f;
	@Variable(name = "draw_tex_mipmaps", category = CVarCategory.RENDER, display = "Mipmaps")
	private MipmapType mipmapType = MipmapType.LINEAR;
	@Variable(name = "draw_tex_filter", category = CVarCategory.RENDER, display = "Texturfilterung")
	private boolean textureFiltering = true;
	@Variable(name = "draw_wireframe", category = CVarCategory.RENDER, display = "Gitter-Render-Modus")
	private boolean wireframe = false;

	/* Stat tracking */
	private int lastHp, lastMax;
	private float lostHp;

	public void inputGui()
	{
		if (open != null)
		{
			// Gameplay keys
			if (!(open.selected instanceof Field) && !(open.selected instanceof Area))
			{
				if (Bind.DISPOSE.isPressed())
					open.dropItem();
				else if (Bind.RENAME.isPressed() && isDm)
					open.renameItem();
				
				if (Bind.DMMODE.isPressed() && world != null)
					this.toggleDmMode();
			}
			
			// Gathered actions are dropped while a GUI is open, so no item action fires behind a
			// screen.
			Arrays.fill(this.actions, false);
			Arrays.fill(this.actionsDown, false);
			this.zooming = false;
		}
		else
		{
			if (Bind.PERSPECTIVE.isPressed() && this.viewEntity == this.player)
			{
				// The view cycles 0, 1, 2, back to 0. With the debug camera on, 2 is skipped.
				if (++this.thirdPersonView > 2)
					this.thirdPersonView = 0;

				if (this.debugCamEnable && this.thirdPersonView == 2)
					this.thirdPersonView = 0;

				this.renderer.setDisplayListEntitiesDirty();
			}
			if (Bind.INFOMODE.isPressed())
				showInfo = !showInfo;
			if (Bind.DMMODE.isPressed())
				toggleDmMode();

			// Gameplay keys
			if (Bind.SELECT_PREV.isPressed() && this.viewEntity == this.player)
				category(-1);
			if (Bind.SELECT_NEXT.isPressed() && this.viewEntity == this.player)
				category(1);
			if (Bind.DESELECT.isPressed() && this.viewEntity == this.player)
				category(null);

			// Zooming
			boolean hadZoom = this.zooming;
			// Zoom is forced on while viewing another entity. The starting level is only set on
			// the tick zoom begins, so later changes to zoomLevel survive.
			this.zooming = Bind.ZOOM.isDown() || this.viewEntity != this.player;

			if (this.zooming && !hadZoom)
				this.zoomLevel = this.viewEntity != this.player ? 1.0f : 2.0f;

			// Hotbar and item actions
			if (this.viewEntity == this.player)
			{

				for (Pair<Bind, ItemCategory> bind : this.keyBindsHotbar)
					if (bind.first().isPressed())
						category(bind.second());

				// Player & DM controls
				if (Bind.THROW.isPressed())
					this.player.throwItem();
				else if (Bind.DISPOSE.isPressed())
					this.player.dropOneItem(ctrl());
				else if (Bind.RENAME.isPressed() && isDm)
				{
					ItemStackClient stack = this.player.getHeldItem();

					if (stack != null)
						show(new GuiRename(-1, stack, null));
				}

				for (int i = 0; i < actions.length; ++i)
				{
					// OR-ing keeps a press or hold seen on any input frame since the last tick.
					// Plain assignment would lose presses when several frames fall between two
					// ticks.
					this.actions[i] |= this.keyBindsAction[i].first().isPressed();
					this.actionsDown[i] |= this.keyBindsAction[i].first().isDown();
				}
			}
		}
	}

	public void initCharEditor(boolean create)
	{
		this.player.setLocationAndAngles(this.rootPos.x, this.rootPos.y, this.rootPos.z, 0.0f, 0.0f);

		if (!create)
			return;

		for (Triplet<Integer, Integer, BlockArrayClient[]> data : this.rootChunks)
		{
			int x = data.first(), z = data.second();
			ChunkClient chunk = createChunk(x, z);
			chunk.setData(data.third());
			// The range covers the chunk's 16 columns and the full height -1536..1536. For example
			// chunk x=2 spans blocks 32..47.
			markBlockRangeForRenderUpdate((x << 4), -1536, (z << 4), (x << 4) + 15, 1536, (z << 4) + 15);
		}
	}

	public void unloadChunks(ChunkClient[] chunkCache)
	{

		// This does nothing without a main dimension, because the copies need its filler state.
		if (this.mainDimension == null)
			return;

		StateClient filler = this.mainDimension.getFiller();

		for (ChunkClient data : this.chunkMapping)
		{
			if (data != null)
			{
				int x = data.xPos, z = data.zPos;

				// The cache is a 192 by 192 grid with the origin at its centre, so only chunk
				// coordinates -96..95 fit. For example x=0, z=0 gives index 96*192+96 = 18528.
				ChunkClient chunk = chunkCache[(z + 96) * 192 + (x + 96)] = new ChunkClient(filler, x, z);

				chunk.setData(data.getData());
			}
		}
	}

	public void reloadChunks(ChunkClient[] chunkCache)
	{

		for (ChunkClient data : chunkCache)
		{
			if (data != null)
			{
				int x = data.xPos, z = data.zPos;

				ChunkClient chunk = this.createChunk(x, z);
				chunk.setData(data.getData());
				markBlockRangeForRenderUpdate((x << 4), -1536, (z << 4), (x << 4) + 15, 1536, (z << 4) + 15);
			}
		}
	}

	public void tick()
	{
		this.renderer.getMouseOver(1.0f);

		if (this.world != null)
		{
			this.syncItem();

			if (this.itemUseCooldown > 0)
				--this.itemUseCooldown;

			if (handler.getConnection().isChannelOpen())
				this.handler.getConnection().processReceivedPackets();
			else
				this.handler.getConnection().checkDisconnected();
		}

		this.textureMap.update(this.mipmapType, this.textureFiltering, this.anisotopicFiltering);

		// This counts down and updates model colours once, on the tick it reaches zero. At zero it
		// does nothing.
		if (this.renderTicks > 0 && (--this.renderTicks == 0))
			ModelCompiler.updateColors(this.textureMap);

		if (this.open != null)
			this.open.updateScreen();

		if (this.open == null && this.player != null)
		{
			// Each action runs through the states BEGIN, REPEAT and END. A fresh press sends
			// BEGIN, and holding after BEGIN or REPEAT sends REPEAT. The first tick without a hold
			// sends END once, and after that the slot stays at END and sends nothing until the
			// next press.
			for (int i = 0; i < actions.length; ++i)
				if (this.actions[i])
					this.sendClick(this.keyBindsAction[i].second(), i >= ItemControl.values().length, this.actionsSent[i] = Interaction.BEGIN);
				else if ((actionsSent[i] == Interaction.BEGIN || actionsSent[i] == Interaction.REPEAT) && actionsDown[i])
					this.sendClick(this.keyBindsAction[i].second(), i >= ItemControl.values().length, this.actionsSent[i] = Interaction.REPEAT);
				else if (actionsSent[i] == Interaction.BEGIN || actionsSent[i] == Interaction.REPEAT)
					this.sendClick(this.keyBindsAction[i].second(), i >= ItemControl.values().length, this.actionsSent[i] = Interaction.END);
		}

		// Presses are gathered by inputGui between ticks and used once here. Clearing them stops
		// one press from firing BEGIN on every tick.
		Arrays.fill(this.actions, false);
		Arrays.fill(this.actionsDown, false);

		if (this.world != null)
		{
			// Chunk loading around the player is checked once every 30 ticks, not every tick.
			if (this.player != null && ++this.chunkLoadTimer >= 30)
			{
				this.chunkLoadTimer = 0;
				this.ensureLoaded(this.player);
			}

			this.renderer.update();
			this.world.updateEntities();
		}

		this.soundManager.update();

		if (this.world != null)
		{
			this.world.updatePhysics();
			this.updateChunks();

			if (this.timeFlow > 0)
			{
				if (this.world.dimension.hasOrbitRotation())
				{
					// Orbit and rotation wrap at their periods, but the epoch keeps growing.
					this.world.setOrbit((this.world.getOrbit() + this.timeFlow) % this.world.dimension.getOrbitalPeriod());
					this.world.setRotation((this.world.getRotation() + this.timeFlow) % this.world.dimension.getRotationalPeriod());
				}

				this.world.setEpoch(this.world.getEpoch() + this.timeFlow);
			}

			this.displayTick(ExtMath.floord(this.player.posX), ExtMath.floord(this.player.posY), ExtMath.floord(this.player.posZ));
			this.effectRenderer.update();

			if (this.player.getHeldItem() != null && this.player.getHeldItem().getSize() <= 0)
				this.player.clearHeldItem();

			// The selection is dropped once the held item no longer matches lastItem.
			if (this.player != null && this.player.getSelectedIndex() >= 0 && (this.lastItem == null || this.player.getHeldItem() == null
					|| this.lastItem != this.player.getHeldItem().getItem()))
				this.deselect();

			this.updateStats();
		}
		else if (this.connection != null)
			if (this.connection.isChannelOpen())
				this.connection.processReceivedPackets();
			else
				this.connection.checkDisconnected();
	}

	public void render()
	{
		Draw.blendBase();
		Draw.enableDepth();
		Draw.clear(0.0f, 0.0f, 0.0f, 1.0f);

		if (this.wireframe)
		{
			Draw.lineWidth(1.0f);
			Draw.wireframe(true);
		}

		if (this.open == null)
		{
			if (this.player != null && this.viewEntity == this.player)
				this.player.setAngles(this.deltaX, this.deltaY);
			else if (this.player != null && this.viewEntity instanceof CameraClient camera)
				camera.setAnglesClamped(this.deltaX, this.deltaY);

			// Mouse movement is used once per frame and then cleared, so it is never applied
			// twice.
			this.deltaX = this.deltaY = 0.0f;
		}

		if (this.player != null)
			this.soundManager.setListener(this.player, (float)this.tickFraction);

		// The character editor always uses view 1. Being inside an opaque block or viewing another
		// entity forces view 0.
		if (this.charEditor)
			this.thirdPersonView = 1;
		else if (this.player != null && (this.player.isEntityInsideOpaqueBlock() || this.viewEntity != this.player))
			this.thirdPersonView = 0;

		DrawBuf.push();

		if (this.world != null)
			this.renderer.renderWorld((float)this.tickFraction, System.nanoTime() - this.tickStart);

		DrawBuf.pop();

		Draw.disableCull();
		Draw.enableBlend();

		if (this.wireframe)
			Draw.wireframe(false);
	}

	private int drawStat(int x, int y, int width, String name, int value, int max, int color)
	{
		// The fill width is scaled to the inner width of width-4. For example width 250, value 50
		// and max 100 gives 123.
		int w = (int)((float)(width - 4) * value / max);

		Drawing.drawTextboxRight(name, Gui.FONT, x + 250, y, 0x3f000000);
		Drawing.drawTextbox(String.format("%s%d %s/ %s%d", Color.GREEN, value, Color.GRAY, Color.NEON, max), Gui.FONT, x, y, 0x3f000000);
		Drawing.drawRectBorder(x, y + 20, width, 10, 0xff000000, 0xff202020, 0xffcfcfcf, 0xff6f6f6f);
		// The gradient is right-aligned, so the bar empties from the left.
		Drawing.drawGradient(x + 2 + (width - 4) - w, y + 20 + 2, w, 6, color | 0xff000000, Drawing.mixColor(color | 0xff000000, 0xff000000));

		return y + 40;
	}

	private void drawStatBar(int x, int y, int width, int height, float percent, float diff, int color, int diffColor, String fmt, Object... args)
	{
		Drawing.drawTrapezoidBorderBar(x, y, width, height, height / 2, //
				0xff202020, color | 0xff000000, Drawing.mixColor(color | 0xff000000, 0xff000000), //
				diffColor | 0xff000000, Drawing.mixColor(diffColor | 0xff000000, 0xff000000), 0xff000000, //
				0xffcfcfcf, 0xff6f6f6f, 1, 1, percent, diff);

		x += width + 4;
		y += (height - Gui.FONT.getHeight()) / 2;

		// The text is drawn four times at 1-pixel offsets to look bold.
		Drawing.drawText(String.format(fmt, args), Gui.FONT, x, y, 0xffffffff);
		Drawing.drawText(String.format(fmt, args), Gui.FONT, x - 1, y, 0xffffffff);
		Drawing.drawText(String.format(fmt, args), Gui.FONT, x, y - 1, 0xffffffff);
		Drawing.drawText(String.format(fmt, args), Gui.FONT, x - 1, y - 1, 0xffffffff);
	}

	private int drawBar(int x, int y, String name, float fill, int color)
	{
		Drawing.drawTextbox(name, Gui.FONT, x, y, 0x3f000000);
		Drawing.drawRectBorder(x, y + 20, 250, 10, 0xff000000, 0xff202020, 0xffcfcfcf, 0xff6f6f6f);
		// 246 is the 250 inner width minus 2 pixels of border on each side. fill is expected in
		// 0..1.
		Drawing.drawGradient(x + 2, y + 20 + 2, (int)(246 * fill), 6, color | 0xff000000, Drawing.mixColor(color | 0xff000000, 0xff000000));

		return y + 40;
	}
	
	private String getHotbarText()
	{
		if (isDm && showInfo)
		{
			LocalPos pos = player.getPosition();
			return Color.ORANGE + player.worldObj.formatEpoch() + " / " + //
				String.format("Bei " + Color.ORANGE + "%d, %d, %d", pos.getX(), pos.getY(), pos.getZ());
		}
		
		ItemStackClient stack = player.getHeldItem();
		
		// Returns null when nothing is held or the item has no category.
		return stack == null || stack.getItem().getCategory() == null? null : stack.getColoredName();
	}

	private void updateStats()
	{
		if (this.world == null || this.player == null)
			return;

		int hp = this.player.getHealth();
		int max = this.player.getMaxHealth();

		// lostHp is a fraction of max health. Positive values mean recent damage and negative
		// values mean recent healing. A change in the other direction restarts it from zero, and a
		// change of max health clears it.
		if (max != this.lastMax)
			this.lostHp = 0.0f;
		else if (hp > this.lastHp)
			this.lostHp = ((this.lostHp > 0.0f) ? (0.0f) : this.lostHp) - (float)(hp - this.lastHp) / max;
		else if (hp < this.lastHp)
			this.lostHp = ((this.lostHp < 0.0f) ? (0.0f) : this.lostHp) + (float)(this.lastHp - hp) / max;
		else if (this.lostHp > 0.0f)
			this.lostHp = Math.max(0.0f, this.lostHp - 0.06f / 3.6f);
		else if (this.lostHp < 0.0f)
			this.lostHp = Math.min(0.0f, this.lostHp + 0.12f / 3.6f);

		this.lastHp = hp;
		this.lastMax = max;
	}
}
