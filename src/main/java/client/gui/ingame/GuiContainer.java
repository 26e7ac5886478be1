/*
 * Shows an inventory or container screen and turns mouse and key input into move, drop, craft and
 * cheat packets for the server. `init` lays out one `InventoryButton` per container slot:
 * container slots on the left and right, an armor row, and a grid for the player inventory. It
 * also places the mode buttons, the item browser with its tabs and search field, and any control
 * widgets. Each frame, `drawPost` runs `drawScreen`, which draws slots, browser cells and the
 * cursor stack, queues count overlays and records hover state; `drawOverlays` then draws the
 * queued overlays and the tooltip and clears both. A click picks a slot into `itemIndex`, and the
 * next click sends a move from that slot to the clicked one. The static item list, tab and
 * selection mode are shared by every instance and persist between openings.
 */
package client.gui.ingame;

import client.entity.living.LivingClient;
import client.gui.Gui;
import client.gui.element.ActButton;
import client.gui.element.Bar;
import client.gui.element.ButtonCallback;
import client.gui.element.DisplayLabel;
import client.gui.element.Field;
import client.gui.element.GuiList;
import client.gui.element.InventoryButton;
import client.gui.element.Label;
import client.gui.element.ListEntry;
import client.gui.element.PressType;
import client.gui.element.SelectableButton;
import client.init.CraftMapping;
import client.init.ItemMapping;
import client.input.Bind;
import client.input.Button;
import client.inventory.ContainerClient;
import client.inventory.IInventoryClient;
import client.inventory.SlotClient;
import client.inventory.SlotCommonClient;
import client.item.ItemClient;
import client.item.ItemStackClient;
import client.packet.CPacketAction;
import client.packet.CPacketCheat;
import client.renderer.DrawBuf;
import client.renderer.Drawing;
import client.renderer.item.RenderItem;
import client.window.Draw;

import common.assets.Textures;
import common.data.CheatTab;
import common.data.Color;
import common.data.Equipment;
import common.data.PlayerAction;
import common.util.BaseEnum;
import common.util.ExtMath;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GuiContainer extends GuiList<GuiContainer.RecipeEntry>
{
	private static final DecimalFormat DECIMALFORMAT = new DecimalFormat("#.###");
	/**
	 * Title text, returned by `getTitle` and drawn as the label above the left panel.
	 */
	private final String display;
	/**
	 * A negative value means the screen has no input or control area. Otherwise the first `inputs`
	 * container slots accept items, the rest go to the right side, and `addElements` creates the
	 * header and resource bars.
	 */
	private final int inputs;
	public final ContainerClient inventorySlots;
	/**
	 * Filled by `drawSlot` and `drawItemStack` while item models are rendered, then drawn and
	 * emptied by `drawOverlays`, so counts and damage bars are drawn in a later pass than the item
	 * models.
	 */
	protected final List<GuiContainer.Overlay> drawnOverlays = new ArrayList<Overlay>();
	protected RenderItem itemRender;
	/**
	 * Index into `inventorySlots.inventorySlots` of the slot picked up by a click; -1 means
	 * nothing is picked. `getMouseItem` and the move and drop packets read it.
	 */
	private int itemIndex = -1;
	/**
	 * Set from ctrl at pickup time; while true the picked slot stays picked after a move or drop
	 * instead of being released.
	 */
	private boolean itemSelector;
	/**
	 * Slot under the mouse, recomputed in every `drawSlots` pass and used by `dropItem`,
	 * `renameItem` and the slot tooltip.
	 */
	private SlotClient hoverSlot;
	private InventoryButton[] invButtons;
	private int hover_x;
	private int hover_y;
	/**
	 * `tooltip`, `tooltipString` and `tooltipRecipe` are set through the `hover` overloads during
	 * drawing and reset at the end of `drawOverlays`, so they only live for one frame.
	 */
	private ItemStackClient tooltip;
	private String tooltipString;
	private RecipeEntry tooltipRecipe;
	private int tooltipIndex;
	/**
	 * Scroll position of the browser grid as a fraction from 0 (top) to 1 (last row visible).
	 */
	private float currentScroll;
	/**
	 * `isScrolling` is true while the scrollbar is being dragged; `wasClicking` holds last frame's
	 * left-button state so a drag can only start on a fresh press.
	 */
	private boolean isScrolling;
	private boolean wasClicking;
	/**
	 * Static, so every open screen shares the same filtered browser contents; `setCurrentTab`
	 * rebuilds it.
	 */
	private static final List<ItemStackClient> ITEM_LIST = new ArrayList<ItemStackClient>();
	/**
	 * Static so the last chosen tab and recipe mode survive closing and reopening the screen.
	 */
	private static CheatTab selectedTab = CheatTab.ALL;
	private static GuiContainer.SelectionMode selectionMode = GuiContainer.SelectionMode.CRAFTABLE;
	/**
	 * Item taken from the browser and carried on the cursor; the next click or drop cheats it into
	 * a slot or drops it.
	 */
	private ItemClient cheatItem;
	/**
	 * Pixel origin of the browser grid; `cheatWidth` and `cheatHeight` count its 36 px cells, not
	 * pixels.
	 */
	private int cheatX;
	private int cheatY;
	private int cheatWidth;
	private int cheatHeight;
	private Label cheatLabel;
	private Field cheatSearch;
	private String cheatLast;
	private Label inventoryLabel;
	private SelectableButton[] modeButtons;
	private SelectableButton[] cheatButtons;
	/**
	 * Origin added by the `label`, `display`, `bar`, `slot` and `button` helpers; it is assigned
	 * late in `init`.
	 */
	private int controlX;
	private int controlY;
	private Label header;
	private Bar[] bars;

	/**
	 * Compacts a stack size to a short label. Worked values: 999 gives "999", 1500 gives "1K",
	 * 250000 gives ".2M", 5000000 gives "5M", 250000000 gives ".2B", and anything from 1000000000
	 * gives "1B+" or "2B+". Negative sizes show "0".
	 */
	public static String formatAmount(int amount)
		{
		if (amount < 0)
			return "0";
		else if (amount < 1000)
			return "" + amount;
		else if (amount < 100 * 1000)
			return amount / 1000 + "K";
		else if (amount < 1000 * 1000)
			return "." + amount / (100 * 1000) + "M";
		else if (amount < 100 * 1000 * 1000)
			return amount / (1000 * 1000) + "M";
		else if (amount < 1000 * 1000 * 1000)
			return "." + amount / (100 * 1000 * 1000) + "B";
		else
			return amount / (1000 * 1000 * 1000) + "B+";
		}

	public ItemClient getHoverItem(SlotClient slot)
		{
		// Returns the item of the picked slot's stack if there is one, otherwise the carried
		// browser item, otherwise null.
		return this.getMouseItem() != null ? this.getMouseItem().getItem() : this.cheatItem != null ? this.cheatItem : null;
		}

	@Override
	public void mouse(Button btn, int x, int y, boolean ctrl, boolean shift)
		{
		// The base class handles the event first, so widgets and the recipe list still receive it.
		super.mouse(btn, x, y, ctrl, shift);

		if (btn == Button.MOUSE_LEFT || btn == Button.MOUSE_RIGHT)
			this.mouseClicked(x, y, btn == Button.MOUSE_RIGHT);
		else if (btn == Button.MOUSE_MIDDLE)
			{
			// A middle click drops whatever the cursor holds, both a picked slot and a browser
			// item, without sending anything.
			this.itemIndex = -1;
			this.itemSelector = false;
			this.cheatItem = null;
			}
		}

	/**
	 * With `container` true, a fresh `ContainerTileClient` holds `slots` local slots followed by
	 * the player's slots; otherwise the player's own inventory container is reused. The button
	 * array is sized here but filled in `init`.
	 */
	public GuiContainer(LivingClient player, String title, int slots, int inputs, boolean container)
		{
		this.display = title;
		this.inputs = inputs;

		if (container)
			this.inventorySlots = new GuiContainer.ContainerTileClient(player, inputs, slots);
		else
			this.inventorySlots = player.inventoryContainer;

		this.invButtons = new InventoryButton[this.inventorySlots.inventorySlots.size()];
		}

	public GuiContainer(LivingClient player)
		{
		// Plain player inventory: no local slots, and `inputs` -1 so no header or bars.
		this(player, "Inventar", 0, -1, false);
		}

	/**
	 * Like the helpers below, offsets by `controlX`/`controlY`. These only hold the right origin
	 * after `init` has positioned the panels, which is why `addElements` runs last there.
	 */
	public Label label(String text, int x, int y)
		{
		return this.add(new Label(this.controlX + x, this.controlY + y, 300, text, true));
		}

	public DisplayLabel display(String text, int x, int y, int w, int lines)
		{
		return this.add(new DisplayLabel(this.controlX + x, this.controlY + y, w, lines, text));
		}

	public Bar bar(int x, int y, int w, int h)
		{
		return this.add(new Bar(this.controlX + x, this.controlY + y, w, h));
		}

	public InventoryButton slot(int x, int y, int w, int h)
		{
		return this.add(new InventoryButton(this.controlX + x, this.controlY + y, w, h, null, 1, 1));
		}

	public ActButton button(int x, int y, int w, int h, ButtonCallback callback, String text)
		{
		return this.add(new ActButton(this.controlX + x, this.controlY + y, w, h, callback, text));
		}

	@Override
	public int getSlotHeight()
		{
		// A 32 px item plus 2 px on each side, matching the 36 px column pitch of `RecipeEntry`.
		return 36;
		}

	@Override
	public boolean canDrawListBackground()
		{
		return false;
		}

	@Override
	public boolean canDrawListHover()
		{
		return false;
		}

	/**
	 * Rebuilds the recipe rows for the current selection mode. 9001 is passed to every
	 * `CraftMapping` query as the level argument. MATERIALS and CRAFTABLE both use `getMatching`
	 * and yield an empty list without a player; SKILL and ALL list every recipe.
	 */
	public void refreshList()
		{
		this.elements.clear();
		this.resetList();

		List<CraftMapping.CraftRecipeClient> list;

		switch (GuiContainer.selectionMode)
			{
			case SKILL:
				list = CraftMapping.getRecipeList(9001);
				break;
			case MATERIALS:
				list = this.gm.player != null ? CraftMapping.getMatching(this.gm.player, 9001) : new ArrayList<>();
				break;
			case CRAFTABLE:
				list = this.gm.player != null ? CraftMapping.getMatching(this.gm.player, 9001) : new ArrayList<>();
				break;
			default:
				list = CraftMapping.getRecipeList(9001);
				break;
			}

		// Ceiling division into rows of 12: for 25 recipes, (25 + 11) / 12 = 3 rows holding 12, 12
		// and 1.
		for (int page = 0; page < (list.size() + 11) / 12; ++page)
			{
			int offset = page * 12;
			// Only the last row can be shorter than 12; `RecipeEntry.draw` pads the missing
			// columns with dark cells.
			CraftMapping.CraftRecipeClient[] recipes = new CraftMapping.CraftRecipeClient[list.size() - offset > 12 ? 12 : list.size() - offset];

			for (int n = 0; n < recipes.length; ++n)
				recipes[n] = list.get(offset + n);

			this.elements.add(new GuiContainer.RecipeEntry(recipes));
			}
		}

	@Override
	public final String getTitle()
		{
		return this.display;
		}

	@Override
	public void init(int width, int height)
		{
		super.init(width, height);

		int cwidth = 450;
		int bwidth = 110;
		this.setDimensions(0, cwidth - 12, height, 28, height - 12);

		// Mode buttons are centred in the 450 px column. With four modes: 4 * 110 + 3 * 2 = 446,
		// so the first starts at (450 - 446) / 2 = 2 and each following one 112 px further.
		this.modeButtons = new SelectableButton[GuiContainer.SelectionMode.values().length];

		for (int modeIndex = 0; modeIndex < this.modeButtons.length; modeIndex++)
			{
			final SelectionMode mode = SelectionMode.values()[modeIndex];
			this.modeButtons[modeIndex] = this.add(
				new SelectableButton((cwidth - bwidth * GuiContainer.SelectionMode.values().length - 2 * (GuiContainer.SelectionMode.values().length - 1)) / 2
					+ modeIndex * (bwidth + 2), 2, bwidth, 0, new ButtonCallback()
					{
					@Override
					public void use(ActButton elem, PressType action)
						{
						// Stored statically, so the choice also applies the next time a container
						// screen opens.
						GuiContainer.selectionMode = mode;

						for (SelectableButton btn : GuiContainer.this.modeButtons)
							btn.setSelected(btn == elem);

						// Selection highlight is moved to the pressed button before the list is
						// rebuilt for the new mode.
						GuiContainer.this.refreshList();
						}
					}, mode.display, GuiContainer.selectionMode == mode));
			}

		// Cursor, tooltip and cheat state are reset on every `init`, so resizing drops anything
		// being carried.
		this.refreshList();
		this.itemRender = this.gm.getRenderItem();
		this.tooltip = null;
		this.tooltipString = null;
		this.itemIndex = -1;
		this.itemSelector = false;
		this.cheatItem = null;
		// `gm.player` is dereferenced here without a null check, so the screen must be initialised
		// with a player present.
		this.gm.player.openContainer = this.inventorySlots;

		boolean invLeft = false;
		boolean invRight = false;
		int leftSlots = 0;
		int rightSlots = 0;

		// Only container slots are scanned; these lie below the player-inventory offset minus the
		// armor slots. Each one is counted on its side, and any `SlotCommonClient` on a side
		// switches that side to a packed grid with no per-slot borders or gaps.
		for (int slotIndex = 0; slotIndex < this.inventorySlots.getPlayerInventoryOffset() - Equipment.ARMOR_SLOTS; ++slotIndex)
			{
			SlotClient slot = this.inventorySlots.inventorySlots.get(slotIndex);

			if (slot.right)
				rightSlots++;
			else
				leftSlots++;

			if (slot instanceof SlotCommonClient)
				if (slot.right)
					invRight = true;
				else
					invLeft = true;
			}

		// Centre layout applies only when all container slots sit on one side and there is no
		// input area.
		boolean center = (leftSlots == 0 || rightSlots == 0) && this.inputs < 0;
		int gap = 2;
		int border = 2;
		int frame = 16;
		int header = 20;
		// Width reserved for the input/control area between the panels, or nothing when `inputs`
		// is negative.
		int area = this.inputs < 0 ? 0 : frame + 350 + frame;
		int sideLeft = cwidth;
		int sideRight = 450;
		int sides = sideLeft + sideRight;
		// Columns of the player inventory grid: the framebuffer width less frame, borders and the
		// 900 px of side space, in 32 px cells. Rows are then enough to hold 256 slots. Example at
		// fbX 1920: (1920 - 16 - 2 - 2 - 900 - 16) / 32 = 30 columns, and (256 + 29) / 30 = 9
		// rows.
		int invWidth = (this.gm.fbX - frame - border - border - sides - frame) / 32;
		int invHeight = (256 + invWidth - 1) / invWidth;
		int playerWidth = border + invWidth * 32 + border;
		int playerHeight = header + border + 32 + border + gap + border + invHeight * 32 + border;
		int playerX = sideLeft + frame;
		// The player panel is anchored to the bottom of the framebuffer.
		int playerY = this.gm.fbY - frame - playerHeight;
		int playerX2 = playerX + playerWidth;
		int playerY2 = playerY + playerHeight;
		// Columns per container side. A packed side costs 32 px per column and a bordered one 38
		// px (border + 32 + border + gap). In the non-centred case both sides share the width left
		// after the control area.
		int slotsWidth = center
			? (this.gm.fbX - frame - border - (invLeft ? border : 0) - area - sides - frame) / (invLeft ? 32 : border + 32 + border + gap)
			: (this.gm.fbX - frame - border - (invLeft ? border : 0) - area - border - (invRight ? border : 0) - sides - frame)
				/ ((invLeft ? 32 : border + 32 + border + gap) + (invRight ? 32 : border + 32 + border + gap));
		// At least one column and one row, so the divisions and the layout below never use zero.
		slotsWidth = slotsWidth < 1 ? 1 : slotsWidth;
		int leftSlotsHeight = (leftSlots + slotsWidth - 1) / slotsWidth;
		leftSlotsHeight = leftSlotsHeight < 1 ? 1 : leftSlotsHeight;
		int leftWidth = border + slotsWidth * (invLeft ? 32 : border + 32 + border) + (invLeft ? 0 : (slotsWidth - 1) * gap) + (invLeft ? border : 0);
		int leftHeight = header + border + leftSlotsHeight * (invLeft ? 32 : border + 32 + border)
			+ (invLeft ? 0 : (leftSlotsHeight - 1) * gap) + (invLeft ? border : 0);
		int leftX = sideLeft + frame;
		int leftY = frame;
		int leftX2 = leftX + leftWidth;
		int leftY2 = leftY + leftHeight;
		int rightSlotsHeight = (rightSlots + slotsWidth - 1) / slotsWidth;
		rightSlotsHeight = rightSlotsHeight < 1 ? 1 : rightSlotsHeight;
		int rightWidth = border + slotsWidth * (invRight ? 32 : border + 32 + border) + (invRight ? 0 : (slotsWidth - 1) * gap)
			+ (invRight ? border : 0);
		int rightHeight = header + border + rightSlotsHeight * (invRight ? 32 : border + 32 + border)
			+ (invRight ? 0 : (rightSlotsHeight - 1) * gap) + (invRight ? border : 0);
		// The right panel is aligned to the right edge of the usable width, shifted by `sideLeft`.
		int rightX = sideLeft + this.gm.fbX - frame - sides - rightWidth;
		int rightY = frame;
		int rightX2 = rightX + rightWidth;
		int rightY2 = rightY + rightHeight;
		int leftIndex = 0;
		int rightIndex = 0;

		for (int buttonIndex = 0; buttonIndex < this.invButtons.length; ++buttonIndex)
			{
			SlotClient slot = this.inventorySlots.inventorySlots.get(buttonIndex);
			int x;
			int y;
			int w = 1;
			int h = 1;

			// Slots are sorted into four places by id: player main inventory into the grid, armor
			// into a bordered row, then right or left container slots in the order they appear.
			// `w` and `h` pass a grid's column and row count to the button; separate slots keep 1
			// by 1.
			if (slot.id >= this.inventorySlots.getPlayerInventoryOffset())
				{
				int n = slot.id - this.inventorySlots.getPlayerInventoryOffset();
				x = playerX + border + n % invWidth * 32;
				y = playerY + header + border + 32 + border + gap + border + n / invWidth * 32;
				w = invWidth;
				h = invHeight;
				}
			else if (slot.id >= this.inventorySlots.getPlayerInventoryOffset() - Equipment.ARMOR_SLOTS)
				{
				int n = slot.id - (this.inventorySlots.getPlayerInventoryOffset() - Equipment.ARMOR_SLOTS);
				x = playerX + border + n * (32 + border + gap + border);
				y = playerY + header + border;
				}
			else if (slot.right)
				{
				int n = rightIndex++;
				// When a right side has fewer slots than columns, the index is shifted so the
				// slots fill the rightmost columns. With 5 columns and 2 slots, slots 0 and 1 land
				// in columns 3 and 4.
				x = rightX + border + (rightSlots < slotsWidth ? n + slotsWidth - rightSlots : n) % slotsWidth
					* (32 + (invRight ? 0 : border + gap + border));
				y = rightY + header + border + n / slotsWidth * (32 + (invRight ? 0 : border + gap + border));

				if (invRight)
					{
					w = rightSlots < slotsWidth ? rightSlots : slotsWidth;
					h = rightSlotsHeight;
					}
				}
			else
				{
				int n = leftIndex++;
				x = leftX + border + n % slotsWidth * (32 + (invLeft ? 0 : border + gap + border));
				y = leftY + header + border + n / slotsWidth * (32 + (invLeft ? 0 : border + gap + border));

				if (invLeft)
					{
					w = leftSlots < slotsWidth ? leftSlots : slotsWidth;
					h = leftSlotsHeight;
					}
				}

			this.invButtons[buttonIndex] = this.add(new InventoryButton(x, y, 32, 32, slot, w, h));
			}

		// Controls go to the right of the left panel, which is the origin used by `addElements`.
		this.controlX = leftX2 + frame;
		this.controlY = frame;
		// The browser starts just right of whichever of the player and right panels reaches
		// further.
		final int x2 = Math.max(playerX2, rightX2);
		this.cheatX = x2 + 4;
		this.cheatY = 32;
		// Browser columns are 36 px cells in the width that remains after 32 px more, at least 1.
		this.cheatWidth = Math.max((this.gm.fbX - x2 - 32) / 36, 1);
		// Rows fill the height after reserving one 16 px line per four tabs (rounded up), plus 16
		// and 92 px, at least 1.
		this.cheatHeight = Math.max((this.gm.fbY - 16 * ((CheatTab.values().length + 4 - 1) / 4) - 16 - 92) / 36, 1);
		this.cheatLabel = this.add(new Label(this.cheatX + 8, 7, this.cheatWidth * 36, 0, "", true));
		this.cheatSearch = this.add(new Field(this.cheatX, this.cheatY + this.cheatHeight * 36
			+ 16 * ((CheatTab.values().length + 4 - 1) / 4) + 16 + 8, this.cheatWidth * 36 + 20, 0, 128, null, ""));
		this.cheatLast = "";
		this.cheatButtons = new SelectableButton[CheatTab.values().length];

		// Tab buttons are laid out four per row below the grid: column is `getIndex() % 4`, row is
		// `getIndex() / 4`.
		for (final CheatTab tab : CheatTab.values())
			this.cheatButtons[tab.ordinal()] = this.add(new SelectableButton(
				this.cheatX + this.cheatWidth * 36 / 4 * (tab.getIndex() % 4) + 2,
				this.cheatY + this.cheatHeight * 36 + 8 + 16 * (tab.getIndex() / 4) + 2,
				this.cheatWidth * 36 / 4, 16, new ButtonCallback()
				{
					@Override
					public void use(ActButton elem, PressType action)
						{
						// Switching tabs is ignored while a slot or browser item is held, so the
						// list is not rebuilt under the cursor.
						if (GuiContainer.this.gm.player != null && GuiContainer.this.getMouseItem() == null && GuiContainer.this.cheatItem == null)
							{
							for (SelectableButton btn : GuiContainer.this.cheatButtons)
								btn.setSelected(btn == elem);

							GuiContainer.this.setCurrentTab(tab);
							}
						}
				}, tab.getName(), tab == GuiContainer.selectedTab)
			{
				@Override
				public void drawHover()
					{
					super.drawHover();

					if (!tab.getTooltip().isEmpty())
						GuiContainer.this.hover(tab.getTooltip(), GuiContainer.this.gm.mouseX, GuiContainer.this.gm.mouseY);
					}

				@Override
				public void updateText()
					{
					// Centres the tab name in small font, since the button draws its own text in
					// `drawForeground` below.
					Drawing.Vec2i size = Drawing.getSize(this.text, Gui.SMALLFONT);
					this.text_x = (this.size_x - (this.margin_x1 + this.margin_x2) - size.xpos) / 2;
					this.text_y = (this.size_y - (this.margin_y1 + this.margin_y2) - size.ypos + 1) / 2;
					}

				@Override
				protected void drawForeground(int x1, int y1, int x2, int y2)
					{
					Drawing.drawText(this.text, Gui.SMALLFONT, x1 + this.text_x, y1 + this.text_y,
						this.enabled ? GuiContainer.this.gm.style.text_base : Drawing.mulColor(GuiContainer.this.gm.style.text_base, 0.5F));
					}
			});
		// Applies the saved tab and hides DM-only tabs for non-DM players before the list is first
		// shown.
		this.updateTab();

		this.add(new Label(playerX, playerY + header - 2, 300, "Inventar", true));
		this.inventoryLabel = this.add(new Label(playerX2 - 180, playerY + header - 2, 300, "", true));
		this.add(new Label(leftX, 7, 300, 0, this.getTitle(), true));
		// Called after `controlX` and `controlY` are set, so controls added by overrides land
		// beside the left panel.
		this.addElements();
		}

	public void hover(ItemStackClient stack, int x, int y)
		{
		this.tooltip = stack;
		// The 16 px offset keeps the tooltip from covering the cursor; `drawOverlays` may flip it
		// to the other side.
		this.hover_x = x + 16;
		this.hover_y = y + 16;
		}

	public void hover(String str, int x, int y)
		{
		this.tooltipString = str;
		this.hover_x = x + 16;
		this.hover_y = y + 16;
		}

	/**
	 * Stores no position: the recipe panel is only drawn alongside a stack tooltip set in the same
	 * frame, which `renderStack` supplies when the pointer is over the recipe's result icon.
	 */
	public void hover(RecipeEntry entry, int index)
		{
		this.tooltipRecipe = entry;
		this.tooltipIndex = index;
		}

	public void addElements()
		{
		// Only screens with an input area get the header label and the eight resource bars. The
		// bars start hidden until `handleData` sends a non-negative value.
		if (this.inputs >= 0)
			{
			this.header = this.label("", 16, 32);
			this.bars = new Bar[GuiContainer.ContainerTileClient.RESOURCE_SLOTS];

			for (int barIndex = 0; barIndex < 8; ++barIndex)
				{
				this.bars[barIndex] = this.bar(14, 28 + barIndex * 20 + 8, 324, 18);
				this.bars[barIndex].visible = false;
				}
			}
		}

	/**
	 * Draws every slot, records the hovered one, then draws the visible part of the browser.
	 * `scrollRows` counts rows beyond the visible ones: 50 items in 6 columns and 4 visible rows
	 * give (50 + 5) / 6 - 4 = 5, and `currentScroll` 0.5 rounds to an offset of 3 rows.
	 */
	protected void drawSlots(int mouseX, int mouseY)
		{
		for (int buttonIndex = 0; buttonIndex < this.invButtons.length; ++buttonIndex)
			{
			InventoryButton slot = this.invButtons[buttonIndex];
			this.drawSlot(slot);

			if (this.isMouseOverSlot(slot, mouseX, mouseY))
				if (slot.getSlot().canDraw())
					this.hoverSlot = slot.getSlot();
			}

		int scrollRows = (ITEM_LIST.size() + this.cheatWidth - 1) / this.cheatWidth - this.cheatHeight;
		int scrollOffset = (int) (this.currentScroll * scrollRows + 0.5);

		// When the list fits, `scrollRows` is negative, and clamping keeps the first row at the
		// top.
		if (scrollOffset < 0)
			scrollOffset = 0;

		for (int row = 0; row < this.cheatHeight; ++row)
			for (int column = 0; column < this.cheatWidth; ++column)
				{
				int listIndex = column + (row + scrollOffset) * this.cheatWidth;

				// Guards cells of a partial last row and cells past the list end.
				if (listIndex >= 0 && listIndex < ITEM_LIST.size())
					{
					this.itemRender.zLevel = 100.0F;
					Draw.enableDepth();
					this.itemRender.renderInGui(ITEM_LIST.get(listIndex), this.cheatX + 36 * column + 2, this.cheatY + row * 36 + 2);
					this.itemRender.zLevel = 0.0F;

					// The hit test uses the live mouse position, while the tooltip is anchored at
					// the coordinates passed to this method.
					if (this.isPointInRegion(this.cheatX + 36 * column + 2, this.cheatY + row * 36 + 2, 32, 32, this.gm.mouseX, this.gm.mouseY))
						this.hover(ITEM_LIST.get(listIndex), mouseX, mouseY);
					}
				}
		}

	@Override
	public void drawOverlays()
		{
		// Overlays go on top of all item models queued this frame; clearing prevents them being
		// drawn again next frame.
		for (GuiContainer.Overlay overlay : this.drawnOverlays)
			this.renderOverlay(overlay.stack, overlay.x, overlay.y, overlay.alt);

		this.drawnOverlays.clear();

		if (this.tooltip != null)
			{
			// Two property groups: the item's own tooltips, and the stack's properties or, when it
			// has none, the item's base tooltips.
			ItemStackClient.ItemProperty[][] properties = new ItemStackClient.ItemProperty[][]
				{
					this.tooltip.getItem().getTooltips(),
					this.tooltip.getProperties() == null ? this.tooltip.getItem().getBaseTooltips() : this.tooltip.getProperties() };
			// A stack size other than 1 is shown in yellow before the name.
			String name = (this.tooltip.getSize() != 1 ? "" + Color.YELLOW + this.tooltip.getSize() + " " : "") + this.tooltip.getColoredName();
			Drawing.Vec2i nsize = Drawing.getSize(name, Gui.FONT);
			int width = nsize.xpos;
			int height = nsize.ypos;
			int gap = 4;
			int margin = 4;
			// Vertical offset that centres a text line in a 20 px property row.
			int textShift = (20 - Gui.FONT.getHeight()) / 2;
			int descHeight = 0;

			// This measuring pass must add the same gaps and heights as the drawing pass below, or
			// the background box and the text drift apart. `descHeight` ends as the height of the
			// description block alone.
			if (this.tooltip.getItem().getDescription() != null)
				{
				height += gap;
				descHeight = height;

				for (String str : this.tooltip.getItem().getDescription())
					{
					Drawing.Vec2i size = Drawing.getSize(str, Gui.FONT);
					width = Math.max(width, size.xpos);
					height += gap + size.ypos;
					}

				descHeight = height - descHeight;
				}

			boolean hasProp = false;

			for (ItemStackClient.ItemProperty[] proparr : properties)
				for (ItemStackClient.ItemProperty prop : proparr)
					{
					hasProp = true;
					Drawing.Vec2i size = Drawing.getSize(prop.desc(), Gui.FONT);
					width = Math.max(width, 16 + 4 + size.xpos);
					// Each property row is at least 20 px tall so its 16 px icon fits.
					height += gap + Math.max(textShift + size.ypos, 20);
					}

			if (hasProp)
				height += gap;

			if (this.gm.developerMode)
				{
				Drawing.Vec2i size = Drawing.getSize(ItemMapping.getName(this.tooltip.getItem()), Gui.FONT);
				width = Math.max(width, size.xpos);
				height += gap + size.ypos;
				}

			width += margin * 2;
			height += margin * 2;
			// A hovered recipe can widen the tooltip so the recipe panel below has the same width.
			Drawing.Vec2i vec = this.tooltipRecipe != null ? this.tooltipRecipe.calcHover(this.tooltipIndex) : null;

			if (vec != null)
				width = Math.max(width, vec.xpos);

			// If the box would overflow the framebuffer, it moves to the other side of the cursor
			// by its size plus 32 px, clearing the 16 px offset.
			this.hover_x = this.hover_x + width > this.gm.fbX ? this.hover_x - width - 32 : this.hover_x;
			this.hover_y = this.hover_y + height > this.gm.fbY ? this.hover_y - height - 32 : this.hover_y;
			InventoryButton.drawButton(Textures.background_rock, this.hover_x, this.hover_y, width, height);
			// A dark strip behind the name line only.
			InventoryButton.drawButton(Textures.background_dark, this.hover_x, this.hover_y, width, Gui.FONT.getHeight() + margin * 2);

			int x = margin;
			int y = margin;
			Drawing.drawText(name, Gui.FONT, this.hover_x + x, this.hover_y + y, -1);
			y += Drawing.getSize(name, Gui.FONT).ypos;

			if (this.tooltip.getItem().getDescription() != null)
				{
				y += gap;
				InventoryButton.drawButton(Textures.background_wood, this.hover_x, this.hover_y + y, width, descHeight + gap);

				for (String str : this.tooltip.getItem().getDescription())
					{
					y += gap;
					Drawing.drawText(str, Gui.FONT, this.hover_x + x, this.hover_y + y, 0xFF000000 | Color.GRAY.getColor());
					y += Drawing.getSize(str, Gui.FONT).ypos;
					}
				}

			if (hasProp)
				y += gap;

			boolean colored = false;

			// first pass draws the uncolored properties, second pass the colored ones
			while (true)
				{
				for (ItemStackClient.ItemProperty[] proparr : properties)
					for (ItemStackClient.ItemProperty prop : proparr)
						if (prop.color() != -1 == colored)
							{
							y += gap;

							if (prop.color() != -1)
								{
								// The property colour is forced opaque before shaded variants of
								// it frame the row.
								int color = prop.color() | 0xFF000000;
								Drawing.drawGradientFrame(this.hover_x + x - margin / 2, this.hover_y + y, width - margin, 20, Drawing.mulColor(color, 0.75F),
									Drawing.mulColor(color, 0.6F), 0, color, Drawing.mulColor(color, 0.5F));
								}

							// `x` is reassigned inline: text starts after the 16 px icon and 4 px
							// gap, and the icon resets `x` to `margin`.
							Drawing.drawText(prop.desc(), Gui.FONT, this.hover_x + (x = margin + 16 + 4), this.hover_y + y + textShift, -1);

							String icon = "icons/" + prop.texture();
							Drawing.drawTexturedRect(-1, icon, 16, 16, this.hover_x + (x = margin), this.hover_y + y + 2, 0, 0, 16, 16);

							y += Math.max(textShift + Drawing.getSize(prop.desc(), Gui.FONT).ypos, 20);
							}

				if (colored)
					break;
				else
					colored = true;
				}

			if (this.gm.developerMode)
				{
				String internalName = ItemMapping.getName(this.tooltip.getItem());
				Drawing.drawText(internalName, Gui.FONT, this.hover_x + (x = margin), this.hover_y + (y += gap), 0xFF000000 | Color.GRAY.getColor());
				}

			// The recipe panel hangs directly below the tooltip box, sharing its width.
			if (vec != null)
				this.tooltipRecipe.drawHover(this.tooltipIndex, this.hover_x, this.hover_y + height, width, vec.ypos);
			}
		else if (this.tooltipString != null)
			{
			int margin = 4;
			Drawing.Vec2i nsize = Drawing.getSize(this.tooltipString, Gui.FONT);
			int width = nsize.xpos + margin * 2;
			int height = nsize.ypos + margin * 2;
			this.hover_x = this.hover_x + width > this.gm.fbX ? this.hover_x - width - 32 : this.hover_x;
			this.hover_y = this.hover_y + height > this.gm.fbY ? this.hover_y - height - 32 : this.hover_y;
			InventoryButton.drawButton(Textures.background_rock, this.hover_x, this.hover_y, width, height);
			Drawing.drawText(this.tooltipString, Gui.FONT, this.hover_x + margin, this.hover_y + margin, -1);
			}

		// Cleared every frame, so a tooltip only stays visible while some draw path keeps calling
		// `hover`.
		this.tooltip = null;
		this.tooltipString = null;
		this.tooltipRecipe = null;
		}

	private ItemStackClient getMouseItem()
		{
		// Bounds-checked, so -1 or a stale index yields null instead of throwing.
		return this.itemIndex >= 0 && this.itemIndex < this.inventorySlots.inventorySlots.size() ? this.inventorySlots.inventorySlots.get(this.itemIndex)
			.getStack() : null;
		}

	public boolean isMouseSlot(InventoryButton slot)
		{
		// Compares slot identity with the picked slot.
		if (this.itemIndex >= 0 && this.itemIndex < this.inventorySlots.inventorySlots.size()
			&& slot.getSlot() == this.inventorySlots.inventorySlots.get(this.itemIndex))
			return true;
		else
			return false;
		}

	public void drawScreen(int mouseX, int mouseY)
		{
		// Skips drawing when there is no game manager.
		if (this.gm == null)
			return;

		boolean mouseDown = Button.MOUSE_LEFT.isDown();
		int x1 = this.cheatX + this.cheatWidth * 36 + 4;
		int y1 = this.cheatY;
		int x2 = x1 + 16;
		int y2 = y1 + this.cheatHeight * 36;

		// A drag starts only on the frame the button goes down inside the scrollbar strip, and
		// only when the list overflows; releasing ends it.
		if (!this.wasClicking && mouseDown && this.gm.mouseX >= x1 && this.gm.mouseY >= y1 && this.gm.mouseX < x2 && this.gm.mouseY < y2)
			this.isScrolling = this.needsScrollBars();

		if (!mouseDown)
			this.isScrolling = false;

		this.wasClicking = mouseDown;

		if (this.isScrolling)
			{
			// Centres the 30 px thumb under the pointer: with a 144 px track, a pointer 15 px
			// below the top gives 0 and one 129 px below gives 1.
			this.currentScroll = (this.gm.mouseY - y1 - 15.0F) / (y2 - y1 - 30.0F);
			this.currentScroll = ExtMath.clampf(this.currentScroll, 0.0F, 1.0F);
			}

		Draw.disableDepth();

		// Reset before `drawSlots` so a slot stays hovered only while the pointer is over it.
		this.hoverSlot = null;
		this.drawSlots(mouseX, mouseY);

		// Held stacks follow the cursor, shifted 16 px to centre the 32 px icon. A carried browser
		// item is labelled "+1" or, with shift, "+100", in step with the shift flag `mouseClicked`
		// sends.
		if (this.getMouseItem() != null)
			this.drawItemStack(this.getMouseItem(), mouseX - 16, mouseY - 16, null);
		else if (this.cheatItem != null)
			this.drawItemStack(new ItemStackClient(this.cheatItem, 1), mouseX - 16, mouseY - 16,
				Color.DARK_GREEN + "+" + Color.GREEN + (this.gm.shift() ? 100 : 1));
		else if (this.hoverSlot != null && this.hoverSlot.getHasStack())
			this.hover(this.hoverSlot.getStack(), mouseX, mouseY);

		Draw.enableDepth();
		}

	/**
	* Draws an ItemStack.
	*/
	private void drawItemStack(ItemStackClient stack, int x, int y, String altText)
		{
		// The depth translation and z level 200 keep the cursor stack above slot items, which use
		// 100; the overlay is queued like the slots' overlays.
		DrawBuf.push();
		DrawBuf.translate(0.0F, 0.0F, 32.0F);
		this.itemRender.zLevel = 200.0F;
		this.itemRender.renderInGui(stack, x, y);
		this.drawnOverlays.add(new Overlay(stack, x, y, altText));
		this.itemRender.zLevel = 0.0F;
		DrawBuf.pop();
		}

	@Override
	public void draw()
		{
		super.draw();

		// Scrollbar strip with a 30 px thumb moving over the track height minus 30, in proportion
		// to `currentScroll`.
		if (this.needsScrollBars())
			{
			int x1 = this.cheatX + this.cheatWidth * 36 + 4;
			int y1 = this.cheatY;
			int y2 = y1 + this.cheatHeight * 36;
			Drawing.drawRect(x1, y1, 16, this.cheatHeight * 36, -16777216);
			Drawing.drawGradient(x1, y1 + (int) ((y2 - y1 - 30) * this.currentScroll), 16, 30, this.gm.style.fill_top, this.gm.style.fill_btm,
				this.gm.style.brdr_top, this.gm.style.brdr_btm);
			}

		// This class's `drawOverlay` is empty, so the base overlay runs only here, while the
		// window is active.
		if (Bind.isWindowActive())
			super.drawOverlay();
		}

	@Override
	public void drawOverlay()
		{
		}

	@Override
	public void drawPost()
		{
		// Draws the slot layer after the base drawing, using the game manager's current mouse
		// position.
		this.drawScreen(this.gm.mouseX, this.gm.mouseY);
		}

	/**
	* Draw the slot's ItemStack.
	*/
	private void drawSlot(InventoryButton btn)
		{
		int x = btn.getX();
		int y = btn.getY();
		// Empty slots are queued too; `renderOverlay` ignores a null stack.
		ItemStackClient itemstack = btn.getSlot().getStack();
		this.itemRender.zLevel = 100.0F;
		Draw.enableDepth();
		this.itemRender.renderInGui(itemstack, x, y);
		this.drawnOverlays.add(new GuiContainer.Overlay(itemstack, x, y, null));
		this.itemRender.zLevel = 0.0F;
		}

	/**
	* Returns the slot at the given coordinates or null if there is none.
	*/
	private SlotClient getSlotAtPosition(int x, int y)
		{
		// Returns the first button hit in slot order, or null when the point is over no slot.
		for (int i = 0; i < this.invButtons.length; ++i)
			{
			InventoryButton btn = this.invButtons[i];

			if (this.isMouseOverSlot(btn, x, y))
				return btn.getSlot();
			}

		return null;
		}

	/**
	* Called when the mouse is clicked over a slot or outside the gui.
	*/
	private void mouseClicked(int x, int y, boolean secondary)
		{
		if (this.gm.player == null)
			return;

		if (this.cheatItem != null)
			{
			SlotClient slot = this.getSlotAtPosition(x, y);

			if (slot != null && slot.canCheatItem())
				this.gm.getNetHandler().sendPacket(new CPacketCheat(this.cheatItem, slot.id, this.gm.shift()));

			if (!secondary && !this.gm.ctrl())
				this.cheatItem = null;
			}
		else
			{
			ItemClient item = this.getCheatItem(this.gm.mouseX, this.gm.mouseY);

			if (item != null)
				{
				if (!this.gm.ctrl() && !secondary)
					this.cheatItem = item;
				else
					this.gm.getNetHandler().sendPacket(new CPacketCheat(item, -1, this.gm.shift()));
				}
			else if (secondary)
				{
				// Right click steps the pick to the next slot holding a stack within the same
				// inventory, wrapping to its first slot. For an inventory at list indices 10 to 14
				// picked at 12, the order is 13, 14, 10, 11, 12, so the start slot is tried last.
				// If none of the steps finds a stack, the pick is released.
				if (this.itemIndex >= 0 && this.itemIndex < this.inventorySlots.inventorySlots.size())
					{
					IInventoryClient current = this.inventorySlots.inventorySlots.get(this.itemIndex).inventory;

					int step;
					for (step = 0; step < current.getInventorySize(); ++step)
						{
						// The wrap arithmetic counts back `getInventorySize()` from the end of the
						// inventory, so it relies on that inventory's slots being contiguous in
						// the list.
						if (this.itemIndex >= this.inventorySlots.inventorySlots.size() - 1)
							this.itemIndex = this.inventorySlots.inventorySlots.size() - current.getInventorySize();
						else if (this.inventorySlots.inventorySlots.get(this.itemIndex + 1).inventory != current)
							this.itemIndex = (this.itemIndex + 1) - current.getInventorySize();
						else
							++this.itemIndex;

						if (this.inventorySlots.inventorySlots.get(this.itemIndex).getHasStack())
							break;
						}

					if (step >= current.getInventorySize())
						{
						this.itemIndex = -1;
						this.itemSelector = false;
						}
					}
				}
			else
				{
				SlotClient slot = this.getSlotAtPosition(x, y);

				if (slot == null)
					return;

				if (this.getMouseItem() == null)
					{
					// Shift-click with nothing picked sends a move request for that slot without
					// picking it up; a plain click picks it, and ctrl makes the pick sticky.
					if (this.gm.shift())
						this.gm.getNetHandler().sendPacket(new CPacketAction(PlayerAction.MOVE, slot.id));
					else
						{
						this.itemIndex = slot.id;
						this.itemSelector = this.gm.ctrl();
						}
					}
				else
					{
					// Source and target travel in one int: source in the upper 16 bits, target
					// slot id in the lower, so source 3 and target 7 give 196615. Shift selects
					// MOVE_MORE, otherwise ctrl selects MOVE_SINGLE, otherwise MOVE_ALL.
					this.gm.getNetHandler().sendPacket(new CPacketAction(this.gm.shift() ? PlayerAction.MOVE_MORE : this.gm.ctrl() ? PlayerAction.MOVE_SINGLE : PlayerAction.MOVE_ALL, this.itemIndex << 16 | slot.id));
					if (!this.itemSelector)
						this.itemIndex = -1;
					}
				}
			}
		}

	@Override
	public void dropItem()
		{
		if (this.gm.player == null)
			return;

		if (this.cheatItem != null)
			{
			this.gm.getNetHandler().sendPacket(new CPacketCheat(this.cheatItem, -2, this.gm.shift()));

			if (!this.gm.ctrl())
				this.cheatItem = null;
			}
		else if (this.getMouseItem() != null)
			{
			this.gm.getNetHandler().sendPacket(new CPacketAction(this.gm.shift() ? PlayerAction.DROP_ALL_FROM : PlayerAction.DROP_FROM, this.itemIndex));
			if (!this.itemSelector)
				this.itemIndex = -1;
			}
		else
			{
			ItemClient item = this.getCheatItem(this.gm.mouseX, this.gm.mouseY);

			if (item != null)
				this.gm.getNetHandler().sendPacket(new CPacketCheat(item, -2, this.gm.shift()));
			else if (this.hoverSlot != null && this.hoverSlot.getHasStack())
				this.gm.getNetHandler()
					.sendPacket(new CPacketAction(this.gm.shift() ? PlayerAction.DROP_ALL_FROM : PlayerAction.DROP_FROM, this.hoverSlot.id));
			}
		}

	@Override
	public void renameItem()
		{
		// Opens the rename screen only for a hovered slot that both holds a stack and allows
		// cheating items into it.
		if (this.gm.player != null && this.hoverSlot != null && this.hoverSlot.canCheatItem() && this.hoverSlot.getHasStack())
			this.gm.show(new GuiRename(this.hoverSlot.id, this.hoverSlot.getStack(), this));
		}

	private ItemClient getCheatItem(int mouseX, int mouseY)
		{
		// Only a DM with empty hands gets an item from the grid. The row offset is computed
		// exactly as in `drawSlots`, so the hit cell matches the drawn one; a pointer 80 px right
		// and 40 px down from the grid origin gives cell 2, 1.
		if (this.gm.isDm
			&& this.isPointInRegion(this.cheatX, this.cheatY, 36 * this.cheatWidth, 36 * this.cheatHeight, mouseX, mouseY)
			&& this.gm.player != null && this.getMouseItem() == null && this.cheatItem == null)
			{
			int size = (ITEM_LIST.size() + this.cheatWidth - 1) / this.cheatWidth - this.cheatHeight;
			int off = (int) (this.currentScroll * size + 0.5);

			if (off < 0)
				off = 0;

			int sx = (mouseX - this.cheatX) / 36;
			int sy = (mouseY - this.cheatY) / 36;
			int idx = sx + (sy + off) * this.cheatWidth;

			if (idx >= 0 && idx < ITEM_LIST.size())
				return ITEM_LIST.get(idx).getItem();
			}

		return null;
		}

	/**
	* Returns true if the mouse is over the slot's button.
	*/
	private boolean isMouseOverSlot(InventoryButton btn, int mouseX, int mouseY)
		{
		// The hit box starts 2 px inside the button's position.
		return this.isPointInRegion(btn.getX() + 2, btn.getY() + 2, 32, 32, mouseX, mouseY);
		}

	/**
	* Test if the 2D point is in a rectangle. Args : rectX, rectY, rectWidth, rectHeight, pointX, pointY
	*/
	protected boolean isPointInRegion(int left, int top, int right, int bottom, int pointX, int pointY)
		{
		// The third and fourth arguments are width and height, and the box is grown by 1 px on
		// each side: left 10 with width 32 accepts x from 9 to 42.
		if (pointX >= left - 1 && pointX < left + right + 1 && pointY >= top - 1 && pointY < top + bottom + 1)
			return true;
		else
			return false;
		}

	@Override
	public void updateScreen()
		{
		// Closes the screen once the player is no longer alive.
		if (this.gm != null && this.gm.player != null && (!this.gm.player.isEntityAlive() || this.gm.player.dead))
			{
			this.gm.show(null);
			return;
			}

		// A changed search text refilters the current tab, which also resets the scroll.
		if (!this.cheatSearch.getText().equals(this.cheatLast))
			{
			this.cheatLast = this.cheatSearch.getText();
			this.setCurrentTab(GuiContainer.selectedTab);
			}

		// Weight against capacity, each right-aligned in five characters, turning red once the
		// weight exceeds capacity.
		if (this.gm != null && this.gm.player != null)
			this.inventoryLabel.setText(
				(this.gm.player.getInventoryWeight() > this.gm.player.getInventoryCapacity() ? Color.RED : Color.NEON) + String.format("% 5d / % 5d",
					this.gm.player.getInventoryWeight(), this.gm.player.getInventoryCapacity()));
		}

	/**
	* Renders the ItemStack overlay including the damage bar and the stack size.
	*/
	public static void renderOverlay(ItemStackClient stack, int x, int y, String text)
		{
		// Same overlay without the second bar.
		GuiContainer.renderOverlay(stack, x, y, text, 0, 0);
		}

	/**
	 * Draws up to two bars and a count label over an item icon. The damage bar's length falls from
	 * 28 px as damage rises: max 100 and damage 25 give round(28 - 7) = 21 px and a colour value
	 * of round(255 - 63.75) = 191, shifting the fill from the green end towards red.
	 */
	public static void renderOverlay(ItemStackClient stack, int x, int y, String text, int bar2, int barMax2)
		{
		if (stack != null)
			{
			if (stack.getDamage() > 0 && stack.getItem().getMaxDamage() > 0)
				{
				int max = stack.getItem().getMaxDamage();
				int amount = stack.getDamage();
				int size = (int) Math.round(28.0D - (double) amount * 28.0D / (double) max);
				int color = (int) Math.round(255.0D - (double) amount * 255.0D / (double) max);
				draw(x + 1, y + 27, 30, 4, 0, 0, 0);
				// A darker copy 2 px longer, capped at 28, is drawn first beneath the main fill.
				draw(x + 2, y + 28, size > 26 ? 28 : size + 2, 2, (255 - color) / 4, color / 8, 64 + (255 - color) / 8);
				draw(x + 2, y + 28, size, 2, (255 - color) / 2, color / 2, 128 + (255 - color) / 4);
				}

			// The second bar runs along the top and is right-aligned: it starts at x + 2 + 28 -
			// size, so it shrinks towards the right as `bar2` approaches `barMax2`.
			if (bar2 > 0)
				{
				int size = (int) Math.round(28.0D - (double) bar2 * 28.0D / (double) barMax2);
				int color = (int) Math.round(255.0D - (double) bar2 * 255.0D / (double) barMax2);
				draw(x + 1, y + 3, 30, 4, 0, 0, 0);
				draw(x + 2, y + 4, 26, 2, (255 - color) / 8, (255 - color) / 16, color / 4);
				draw(x + 2 + 28 - size, y + 4, size, 2, (255 - color) / 2, (255 - color) / 4, color);
				}

			// Supplied text replaces the count. An empty string shows no count even on stacks
			// bigger than 1, and sizes of zero or below are shown in red.
			if (stack.getSize() != 1 || text != null)
				{
				String countText = text == null ? GuiContainer.formatAmount(stack.getSize()) : text;

				if (text == null && stack.getSize() <= 0)
					countText = Color.RED + GuiContainer.formatAmount(stack.getSize());

				// Right-aligned to the icon's bottom-right corner.
				Drawing.drawTextRight(countText, Gui.SMALLFONT, x + 32, y + 32 + 1 - Gui.SMALLFONT.getHeight(), -1);
				}
			}
		}

	private static void draw(int x, int y, int width, int height, int red, int green, int blue)
		{
		// Packs the components into an opaque ARGB colour.
		Drawing.drawRect(x, y, width, height, 255 << 24 | red << 16 | green << 8 | blue);
		}

	@Override
	public void drawMainBackground()
		{
		super.drawMainBackground();
		// Tiles the inventory background over the whole framebuffer, then darkens it with a
		// vertical gradient.
		Drawing.drawTexturedRect(-1, Textures.background_inv, 128, 128, 0, 0, 0, 0, this.gm.fbX, this.gm.fbY);
		Drawing.drawGradient(0, 0, this.gm.fbX, this.gm.fbY, 536870912, -16777216);
		}

	@Override
	public void scroll(int scr_x, int scr_y, int x, int y, boolean ctrl, boolean shift)
		{
		// Wheel input over the browser grid or its scrollbar scrolls the browser; anywhere else it
		// goes to the base list. One notch moves by 1 / (items per column count - 5), and a
		// positive `scr_y` lowers `currentScroll` towards the top.
		if (this.isPointInRegion(this.cheatX, this.cheatY, 36 * this.cheatWidth + 4 + 16, 36 * this.cheatHeight, x, y))
			{
			if (scr_y != 0 && this.needsScrollBars())
				{
				int len = ITEM_LIST.size() / this.cheatWidth - 5;
				this.currentScroll = (float) (this.currentScroll - (double) scr_y / len);
				this.currentScroll = ExtMath.clampf(this.currentScroll, 0.0F, 1.0F);
				}
			}
		else
			super.scroll(scr_x, scr_y, x, y, ctrl, shift);
		}

	/**
	* Returns {@code true} if the scrollbar needs to be drawn. Used by the renderer to determine if the scrollbar needs to be drawn.
	*/
	private boolean needsScrollBars()
		{
		// True when the items outnumber the visible cells.
		if (ITEM_LIST.size() > this.cheatWidth * this.cheatHeight)
			return true;
		else
			return false;
		}

	/**
	 * Adds one single-count stack per matching item. ALL and the specific tabs include DM-only
	 * items only when `dm` is set; ALL_BLOCKS and ALL_ITEMS split on whether the item has a block
	 * and always leave DM-only items out.
	 */
	private static void filter(CheatTab tab, List<ItemStackClient> list, boolean dm)
		{
		switch (tab)
			{
			case ALL:
				for (ItemClient item : ItemMapping.items())
					if (dm || !item.isDmOnly())
						list.add(new ItemStackClient(item, 1));

				break;
			case ALL_BLOCKS:
				for (ItemClient item : ItemMapping.items())
					if (item.getBlock() != null && !item.isDmOnly())
						list.add(new ItemStackClient(item, 1));

				break;
			case ALL_ITEMS:
				for (ItemClient item : ItemMapping.items())
					if (item.getBlock() == null && !item.isDmOnly())
						list.add(new ItemStackClient(item, 1));

				break;
			default:
				for (ItemClient item : ItemMapping.items())
					if (item.getTab() == tab && (dm || !item.isDmOnly()))
						list.add(new ItemStackClient(item, 1));

				break;
			}
		}

	/**
	 * Rebuilds the shared list for the tab, then keeps only items whose display name contains the
	 * search text, ignoring case. A blank search or a missing player skips the filter. The scroll
	 * resets so the view never points past the new list's end.
	 */
	private void setCurrentTab(CheatTab tab)
		{
		GuiContainer.selectedTab = tab;
		ITEM_LIST.clear();
		GuiContainer.filter(GuiContainer.selectedTab, ITEM_LIST, this.gm.isDm);

		if (!this.cheatLast.isBlank() && this.gm.player != null)
			{
			for (Iterator<ItemStackClient> iter = ITEM_LIST.iterator(); iter.hasNext();)
				{
				ItemStackClient stack = iter.next();

				if (!stack.getItem().getDisplay().toLowerCase().contains(this.cheatLast.toLowerCase()))
					iter.remove();
				}
			}

		this.currentScroll = 0.0F;
		// The label prefix differs for DM and non-DM players.
		this.cheatLabel.setText((this.gm.isDm ? "Schummeln" : "Stöbern") + ": " + GuiContainer.selectedTab.getName());
		}

	public void updateTab()
		{
		// A DM-only tab saved statically from an earlier screen falls back to ALL for non-DM
		// players, and DM-only tab buttons are shown only to a DM.
		this.setCurrentTab(GuiContainer.selectedTab.isDmTab() && !this.gm.isDm ? CheatTab.ALL : GuiContainer.selectedTab);

		for (final CheatTab tab : CheatTab.values())
			if (tab.isDmTab())
				this.cheatButtons[tab.ordinal()].visible = this.gm.isDm;
		}

	/**
	 * Recipe list modes. Declaration order is the left-to-right order of the mode buttons, and
	 * `display` is their text.
	 */
	public static enum SelectionMode implements BaseEnum<GuiContainer.SelectionMode>
		{
		ALL("Alle"), SKILL("Verfügbar"), MATERIALS("Vollständig"), CRAFTABLE("Herstellbar");

		public final String display;

		private SelectionMode(String display)
			{
			this.display = display;
			}
		}

	/**
	 * Builds the local slots, then appends the player's slots; with `slots` 0 or below only the
	 * player's slots exist. With `inputs >= 0`, slot indices below `inputs` are left-side inputs
	 * that accept items and cheats; the others go on the right and refuse both. With negative
	 * `inputs`, every slot is a `SlotCommonClient` sharing one list, on the left, which `init`
	 * lays out as a packed grid.
	 */
	private class ContainerTileClient extends ContainerClient
		{
		public static final int RESOURCE_SLOTS = 8;

		public ContainerTileClient(LivingClient player, int inputs, int slots)
			{
			if (slots > 0)
				{
				IInventoryClient inv = new GuiContainer.Inventory(slots);

				if (inputs >= 0)
					for (int idx = 0; idx < inv.getInventorySize(); idx++)
						{
						final int index = idx;
						this.addSlot(new SlotClient(inv, idx, index >= inputs)
							{
								@Override
								public boolean isItemValid(ItemClient item)
									{
									return index < inputs ? true : false;
									}

								@Override
								public boolean canCheatItem()
									{
									return index < inputs ? true : false;
									}
							});
						}
				else
					{
					List<SlotCommonClient> list = new ArrayList<SlotCommonClient>();

					for (int idx = 0; idx < inv.getInventorySize(); idx++)
						this.addSlot(new SlotCommonClient(list, inv, idx, false));
					}
				}

			this.addPlayerSlots(player);
			}

		/**
		 * Server data for the control area: a negative id sets the header text, ids 0 to 7 update
		 * one bar, and a negative value hides that bar. Higher ids are ignored. Header and bars
		 * exist only when `inputs >= 0`.
		 */
		@Override
		public void handleData(int id, String desc, float value)
			{
			if (id < 0)
				GuiContainer.this.header.setText(desc);
			else if (id < GuiContainer.ContainerTileClient.RESOURCE_SLOTS)
				{
				GuiContainer.this.bars[id].visible = value >= 0.0F;
				GuiContainer.this.bars[id].setText(desc);
				GuiContainer.this.bars[id].setProgress(value);
				}
			}
		}

	/**
	 * Plain array-backed store for the local slots. Reads outside the range return null, while
	 * writes are not range-checked and throw on a bad index.
	 */
	private class Inventory implements IInventoryClient
		{
		private final ItemStackClient[] items;

		public Inventory(int slots)
			{
			this.items = new ItemStackClient[slots];
			}

		@Override
		public ItemStackClient getStack(int index)
			{
			return index >= 0 && index < this.items.length ? this.items[index] : null;
			}

		@Override
		public void setStack(int index, ItemStackClient stack)
			{
			this.items[index] = stack;
			}

		@Override
		public int getInventorySize()
			{
			return this.items.length;
			}
		}

	/**
	 * One queued overlay: a stack, its icon position and an optional label replacing the count.
	 */
	private class Overlay
		{
		private final ItemStackClient stack;
		private final int x;
		private final int y;
		private final String alt;

		private Overlay(ItemStackClient stack, int x, int y, String alt)
			{
			this.stack = stack;
			this.x = x;
			this.y = y;
			this.alt = alt;
			}
		}

	/**
	 * One recipe-list row of up to 12 recipes, each in a 36 px column.
	 */
	protected class RecipeEntry implements ListEntry
		{
		private final CraftMapping.CraftRecipeClient[] recipes;

		protected RecipeEntry(CraftMapping.CraftRecipeClient[] recipes)
			{
			this.recipes = recipes;
			}

		private static String getDescription(ItemStackClient stack)
			{
			String desc = stack.getColoredName();

			// Counts other than 1 are prefixed in yellow with a separator character.
			if (stack.getSize() != 1)
				desc = "" + Color.YELLOW + stack.getSize() + " \uf000" + desc;

			return desc;
			}

		/**
		 * The amount picks the label: negative keeps the stack's own count, zero shows nothing,
		 * and a positive value is shown through `formatAmount`. The tooltip is set when the point
		 * lies over the 32 px icon.
		 */
		private void renderStack(ItemStackClient stack, int x, int y, int mouseX, int mouseY, int amount)
			{
			Draw.enableDepth();
			DrawBuf.push();
			GuiContainer.this.itemRender.zLevel = 100.0F;
			GuiContainer.this.itemRender.renderInGui(stack, x, y);
			GuiContainer.this.itemRender.zLevel = 0.0F;

			if (GuiContainer.this.isPointInRegion(x, y, 32, 32, mouseX, mouseY))
				GuiContainer.this.hover(stack, mouseX, mouseY);

			DrawBuf.pop();
			Draw.disableDepth();
			GuiContainer.renderOverlay(stack, x, y, amount < 0 ? null : amount == 0 ? "" : GuiContainer.formatAmount(amount), 0, 0);
			}

		@Override
		public void draw(int x, int y, int width, int height, int mouseX, int mouseY, boolean hovered)
			{
			for (int column = 0; column < 12; ++column)
				if (column >= this.recipes.length)
					{
					InventoryButton.drawButton(Textures.background_dark, x - 2, y - 2, 36, height + 4);
					x += 36;
					}
				else
					{
					CraftMapping.CraftRecipeClient recipe = this.recipes[column];
					// How many times the player's items satisfy the recipe, or 0 without a player;
					// the icon shows this times the first output's count.
					int available = GuiContainer.this.gm.player != null ? CraftMapping.getMatches(GuiContainer.this.gm.player, recipe, 9001) : 0;

					// `mouseX` is relative to the row; `renderStack` gets it back in absolute
					// terms because `x` has already advanced by column * 36.
					if (mouseX >= column * 36 - 2 && mouseX < (column + 1) * 36 - 2 && mouseY >= -1 && mouseY < height + 1)
						GuiContainer.this.hover(this, column);

					// Craftable recipes get the rock background, others the dark one.
					InventoryButton.drawButton(available > 0 ? Textures.background_rock : Textures.background_dark, x - 2, y - 2, 36, height + 4);

					if (recipe.getCraftedItems().length > 0)
						this.renderStack(recipe.getCraftedItems()[0], x, y, x + mouseX - column * 36, y + mouseY,
							available * recipe.getCraftedItems()[0].getSize());

					x += 36;
					}
			}

		/**
		 * Measures the panel that `drawHover` draws and must follow the same steps: level line,
		 * one line per ingredient, a 36 px icon row, and for extra outputs a line each plus
		 * another icon row. An index outside the row returns null, so `drawOverlays` draws no
		 * panel.
		 */
		public Drawing.Vec2i calcHover(int index)
			{
			if (index >= 0 && index < this.recipes.length)
				{
				CraftMapping.CraftRecipeClient recipe = this.recipes[index];
				int height = 2;
				int width = Drawing.getSize("Level " + recipe.getTier(), GuiContainer.SMALLFONT).xpos;

				height += Gui.SMALLFONT.getHeight() + 2;
				height += Gui.SMALLFONT.getHeight() * recipe.getRequiredItems().length;
				width = Math.max(width, recipe.getRequiredItems().length * 32);

				for (ItemStackClient stack : recipe.getRequiredItems())
					width = Math.max(width, Drawing.getSize(RecipeEntry.getDescription(stack), GuiContainer.SMALLFONT).xpos);

				height += 36;

				if (recipe.getCraftedItems().length > 1)
					{
					height += 2;
					height += Gui.SMALLFONT.getHeight() * (recipe.getCraftedItems().length - 1);
					width = Math.max(width, (recipe.getCraftedItems().length - 1) * 32);

					for (int craftIndex = 1; craftIndex < recipe.getCraftedItems().length; ++craftIndex)
						{
						ItemStackClient stack = recipe.getCraftedItems()[craftIndex];
						width = Math.max(width, Drawing.getSize(RecipeEntry.getDescription(stack), GuiContainer.SMALLFONT).xpos);
						}

					height += 36;
					}

				width += 8;
				height += 2;
				return new Drawing.Vec2i(width, height);
				}
			else
				return null;
			}

		public int drawHover(int index, int x, int y, int width, int height)
			{
			// The panel moves up 2 px to meet the tooltip box above it.
			y -= 2;
			CraftMapping.CraftRecipeClient recipe = this.recipes[index];
			int available = GuiContainer.this.gm.player != null ? CraftMapping.getMatches(GuiContainer.this.gm.player, recipe, 9001) : 0;
			InventoryButton.drawButton(available > 0 ? Textures.background_wood : Textures.background_dark, x, y, width, height);

			int nx = 4;
			int ny = 2;
			// The colour of the level line depends on whether 9001 reaches the recipe's tier and
			// on whether the recipe is currently craftable.
			Drawing.drawText("Level " + recipe.getTier(), Gui.SMALLFONT, x + nx, y + ny,
				9001 >= recipe.getTier() ? available > 0 ? -16711936 : -16744704 : available <= 0 && CraftMapping.getMatches(GuiContainer.this.gm.player, recipe,
					9001) <= 0 ? -8454144 : -65536);
			ny += Gui.SMALLFONT.getHeight() + 2;

			for (ItemStackClient stack : recipe.getRequiredItems())
				{
				Drawing.drawText(RecipeEntry.getDescription(stack), Gui.SMALLFONT, x + nx, y + ny, -1);
				ny += Gui.SMALLFONT.getHeight();
				}

			nx = 2;
			ny += 2;

			for (ItemStackClient stack : recipe.getRequiredItems())
				{
				// The far-off pointer position keeps these ingredient icons from setting a
				// tooltip.
				this.renderStack(stack, x + nx, y + ny, -100000, -100000, -1);
				nx += 32;
				}

			ny += 34;

			if (recipe.getCraftedItems().length > 1)
				{
				nx = 4;
				ny += 2;

				// The first crafted item is shown in the row itself, so the panel lists only the
				// extra outputs.
				for (int craftIndex = 1; craftIndex < recipe.getCraftedItems().length; ++craftIndex)
					{
					ItemStackClient stack = recipe.getCraftedItems()[craftIndex];
					Drawing.drawText(RecipeEntry.getDescription(stack), Gui.SMALLFONT, x + nx, y + ny, -1);
					ny += Gui.SMALLFONT.getHeight();
					}

				nx = 2;
				ny += 2;

				for (int craftIndex = 1; craftIndex < recipe.getCraftedItems().length; ++craftIndex)
					{
					ItemStackClient stack = recipe.getCraftedItems()[craftIndex];
					this.renderStack(stack, x + nx, y + ny, -100000, -100000, -1);
					nx += 32;
					}

				return width;
				}
			else
				return width;
			}

		@Override
		public void select(boolean dclick, int mouseX, int mouseY)
			{
			int width = GuiContainer.this.width - 6 - 4;
			int height = GuiContainer.this.getSlotHeight() - 4;
			// Column under the pointer, using the same 2 px offset as `draw`: a row-relative x of
			// 70 gives (70 + 2) / 36 = 2.
			int index = (mouseX + 2) / 36;

			// shift+ctrl sends CRAFT_ALL, shift sends CRAFT_MORE, ctrl sends CRAFT_MULTIPLE, and a
			// plain click sends CRAFT for that recipe's id.
			if (index >= 0 && index < this.recipes.length && GuiContainer.this.gm.player != null && GuiContainer.this.gm.getNetHandler() != null)
				GuiContainer.this.gm.getNetHandler().sendPacket(
					new CPacketAction(
						GuiContainer.this.gm.shift() ? GuiContainer.this.gm.ctrl() ? PlayerAction.CRAFT_ALL : PlayerAction.CRAFT_MORE : GuiContainer.this.gm.ctrl()
							? PlayerAction.CRAFT_MULTIPLE : PlayerAction.CRAFT,
						this.recipes[index].getId()));

			// The selection is cleared again after every click, so no row stays selected.
			GuiContainer.this.setSelected(-1);
			}
		}
	}
