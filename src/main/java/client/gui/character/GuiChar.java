/*
 * Implements the character editor screen. A column of navigation buttons on the left switches
 * between a general page, a presets page and one page per body-part slot that the player's model
 * supports. load fills the list with SkinEntry rows. Selecting a row applies a preset or a part to
 * the local player and sends matching packets. The color and position sliders edit the selected
 * row's PartInfo in place and only mark it as updated; updateScreen sends that change, and any
 * description change, every ten ticks. The static drawEntity and drawEntityPart render the player
 * with a temporary pose or part set and then restore the player's own state.
 */
package client.gui.character;

import client.entity.living.LivingClient;
import client.gui.Gui;
import client.gui.element.ActButton;
import client.gui.element.Area;
import client.gui.element.ButtonCallback;
import client.gui.element.ColorButton;
import client.gui.element.Element;
import client.gui.element.Field;
import client.gui.element.FieldAction;
import client.gui.element.FieldCallback;
import client.gui.element.GuiList;
import client.gui.element.Label;
import client.gui.element.ListEntry;
import client.gui.element.NavButton;
import client.gui.element.PressType;
import client.gui.element.SelectableButton;
import client.gui.element.Slider;
import client.gui.element.SliderCallback;
import client.init.PartMapping;
import client.init.RaceMapping;
import client.input.Button;
import client.living.LivingInfoClient;
import client.living.SpeciesClient;
import client.packet.CPacketAction;
import client.packet.CPacketMessage;
import client.packet.CPacketPart;
import client.renderer.DrawBuf;
import client.renderer.Drawing;
import client.renderer.RenderManager;
import client.renderer.Shader;
import client.renderer.data.ModelRenderer;
import client.renderer.living.ModelLiving;
import client.window.Draw;

import common.assets.ModelType;
import common.assets.Part;
import common.assets.PartCategory;
import common.assets.PartInfo;
import common.assets.PartSlot;
import common.data.Alignment;
import common.data.Color;
import common.data.CommonFlag;
import common.data.Constants;
import common.data.MessageType;
import common.data.PlayerAction;
import common.util.ExtMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts both as the list screen and as the callback for the HSV, RGB, alpha and position sliders
 * and the hex color field; the height slider and the name field have callbacks of their own.
 */
public class GuiChar extends GuiList<GuiChar.SkinEntry> implements SliderCallback, FieldCallback {
	/**
	 * The single shared screen; the constructor is private.
	 */
	public static final GuiChar INSTANCE = new GuiChar();
	/**
	 * Scratch map that drawEntityPart uses to hold an entity's real parts while they are swapped
	 * out; it is emptied again at the end of each call.
	 */
	private static final Map<PartSlot, PartInfo> TEMP_PARTS = new IdentityHashMap<>();
	/**
	 * Largest number of colors a part can have on this screen; it sizes colorBtns and matches the
	 * four layouts in SkinEntry.COLOR_RECTS and the four slots of SkinEntry.TEMP_COLORS.
	 */
	private static final int MAX_COLORS = 4;
	/**
	 * Maps each Page or PartSlot constant to its navigation button; identity keys let constants of
	 * the two enum types share one map.
	 */
	private final Map<Object, SelectableButton> pageButtons = new IdentityHashMap<>();
	/**
	 * Current page; it becomes null while a part slot is shown, because setPage receives a null
	 * page together with a slot.
	 */
	private Page page;
	private PartSlot selectedSlot;
	/**
	 * Counts updateScreen calls; it is reset each time it reaches ten.
	 */
	private int updateTimer;
	private PartCategory selectedCategory;
	/**
	 * Index of the color being edited within the selected part's colors, 0 to MAX_COLORS - 1;
	 * SkinEntry.updateButtons clamps it to the part.
	 */
	private int selectedColor;
	/**
	 * Description text last sent or loaded; updateScreen compares the text area against it.
	 */
	private String lastDescription = "";
	/**
	 * Preset row to return to after a species change, or -1 for none. SkinEntry.select sets it
	 * together with lastScroll and lastModel, and updateFields consumes it.
	 */
	private int presetSelected = -1;
	private float lastScroll;
	private ModelType lastModel;
	/**
	 * Navigation buttons in display order: pages first, then slots.
	 */
	private SelectableButton[] slotBtns = new SelectableButton[0];
	/**
	 * Null when init stopped early because RenderManager.gm was unset; updateScreen uses this to
	 * re-show the screen later.
	 */
	private DragAdjust adjust;
	private ActButton doneButton;
	private Label speciesLabel;
	private NavButton speciesButton;
	private Label subspeciesLabel;
	private ActButton subspeciesButton;
	private Label classLabel;
	private ActButton classButton;
	private Label nameLabel;
	private Field nameField;
	private Slider heightSlider;
	private Label alignLabel;
	private SelectableButton[] alignBtns = new SelectableButton[Alignment.values().length];
	private Label descLabel;
	private Area descArea;
	private ActButton filterSelector;
	private ActButton clearPartsButton;
	private ColorButton[] colorBtns = new ColorButton[MAX_COLORS];
	private Slider hueSlider;
	private Slider saturationSlider;
	private Slider valueSlider;
	private Slider redSlider;
	private Slider greenSlider;
	private Slider blueSlider;
	private Slider alphaSlider;
	private Field colorEditor;
	private Slider xSlider;
	private Slider ySlider;
	private Slider zSlider;

	private GuiChar() {
	}

	/**
	 * Shows the slot-editing controls only while a part slot is selected, and the general-page
	 * controls only on GENERAL. It must run after init has created every one of these elements.
	 * updateSliders and SkinEntry.updateButtons then refine the slot controls for the selected
	 * part.
	 */
	private void setButtonVisibility() {
		boolean vis = this.selectedSlot != null;
		this.filterSelector.visible = vis;
		this.clearPartsButton.visible = vis;
		for (ColorButton btn : this.colorBtns)
			btn.visible = vis;
		this.hueSlider.visible = vis;
		this.saturationSlider.visible = vis;
		this.valueSlider.visible = vis;
		this.redSlider.visible = vis;
		this.greenSlider.visible = vis;
		this.blueSlider.visible = vis;
		this.alphaSlider.visible = vis;
		this.colorEditor.visible = vis;
		this.xSlider.visible = vis;
		this.ySlider.visible = vis;
		this.zSlider.visible = vis;
		vis = this.page == Page.GENERAL;
		this.speciesLabel.visible = vis;
		this.speciesButton.visible = vis;
		this.subspeciesLabel.visible = vis;
		this.subspeciesButton.visible = vis;
		this.classLabel.visible = vis;
		this.classButton.visible = vis;
		this.nameLabel.visible = vis;
		this.nameField.visible = vis;
		this.heightSlider.visible = vis;
		this.alignLabel.visible = vis;
		for (ActButton btn : this.alignBtns)
			btn.visible = vis;
		this.descLabel.visible = vis;
		this.descArea.visible = vis;
		vis = this.page == Page.PRESETS;
	}

	@Override
	public void init(int width, int height) {
		super.init(width, height);
		this.gm.thirdPersonView = 1;
		this.setDimensions(134, 390, height, 28, height - 24 - 4);
		// Without a render manager, the list is emptied, adjust is set to null and the rest of
		// init is skipped, so updateScreen shows the screen again once rendering is available.
		if (RenderManager.gm == null) {
			this.unload();
			this.adjust = null;
			return;
		}
		// Without a player the humanoid model decides which slots appear; a slot gets a button
		// only if its models list contains the model.
		final ModelType model = this.gm.player == null ? ModelType.HUMANOID : this.gm.player.species.model;
		final List<PartSlot> slots = new ArrayList<>();
		for (final PartSlot slot : PartSlot.VALUES)
			if (slot.models.contains(model))
				slots.add(slot);
		// Each init starts on the general page with no slot or category selected.
		this.page = Page.GENERAL;
		this.selectedSlot = null;
		this.selectedCategory = null;
		// Example: with two pages and five matching slots there are seven buttons. Indexes 0 and 1
		// are GENERAL and PRESETS at y 30 and 56, and index 2 is the first slot at y 82.
		this.slotBtns = new SelectableButton[Page.values().length + slots.size()];
		this.pageButtons.clear();
		for (int btnIndex = 0; btnIndex < this.slotBtns.length; ++btnIndex) {
			// Exactly one of slot and page is non-null for each button; the callback captures both
			// and hands them to setPage.
			final PartSlot slot = btnIndex < Page.values().length ? null : slots.get(btnIndex - Page.values().length);
			final Page page = btnIndex >= Page.values().length ? null : Page.values()[btnIndex];
			this.slotBtns[btnIndex] = this.add(new SelectableButton(2, 30 + 26 * btnIndex, 130, 0, new ButtonCallback() {
				@Override
				public void use(final ActButton elem, final PressType action) {
					GuiChar.this.setPage(slot, page);
				}
			}, slot == null ? page.name : slot.getDisplay(), slot == null ? page == this.page : slot == this.selectedSlot));
			this.pageButtons.put(slot == null ? page : slot, this.slotBtns[btnIndex]);
		}
		this.clearPartsButton = this.add(new ActButton(386, 2, 138, 0, new ButtonCallback() {
			@Override
			public void use(final ActButton elem, final PressType action) {
				// Removes every non-required slot through the iterator and sends a removal packet,
				// with a null part, for each one; required slots stay.
				if (GuiChar.this.gm.player != null && !GuiChar.this.gm.player.parts.isEmpty()) {
					for (final Iterator<PartSlot> iter = GuiChar.this.gm.player.parts.keySet().iterator(); iter.hasNext();) {
						final PartSlot slot = iter.next();
						if (!slot.required) {
							GuiChar.this.gm.getNetHandler().sendPacket(new CPacketPart(slot, null));
							iter.remove();
						}
					}
					// If the visible slot was just cleared, row 0 is its empty choice (load adds
					// it first for non-required slots), so selecting it keeps the list in step
					// with the player.
					if (GuiChar.this.getSize() > 0 && GuiChar.this.selectedSlot != null && !GuiChar.this.selectedSlot.required) {
						GuiChar.this.setSelected(0);
						GuiChar.this.scrollToSelected();
					}
					GuiChar.this.updateClearButton();
				}
			}
		}, Color.RED + "Alle entfernen"));
		this.filterSelector = this.add(new ActButton(134, 2, 250, 0, new ButtonCallback() {
			@Override
			public void use(final ActButton elem, final PressType action) {
				if (GuiChar.this.gm.player == null || GuiChar.this.selectedSlot == null)
					return;
				// A tertiary press resets the filter to all categories.
				if (action == PressType.TERTIARY) {
					GuiChar.this.selectedCategory = null;
					GuiChar.this.load();
				} else {
					// A primary press steps forward and a secondary press steps backward through
					// the slot's categories, with null (all) between the last and the first. With
					// categories A, B and C: from null, primary gives A and secondary gives C;
					// from C, primary passes the end and gives null; from A, secondary reaches -1
					// and gives null.
					final List<PartCategory> categories = PartMapping.getCategories(GuiChar.this.selectedSlot);
					int index = categories.indexOf(GuiChar.this.selectedCategory);
					if (index < 0)
						index = (action == PressType.SECONDARY ? categories.size() - 1 : 0);
					else if (action == PressType.SECONDARY) {
						--index;
						if (index < 0)
							index = -1;
					} else {
						++index;
						if (index >= categories.size())
							index = -1;
					}
					GuiChar.this.selectedCategory = (index < 0 ? null : categories.get(index));
					GuiChar.this.load();
				}
			}
		}, ""));
		// Layout of the color column: 250-wide sliders against the right edge, 130-wide color
		// buttons to their left, rows 26 px apart starting at y 32.
		final int nw = 250, nx = width - nw - 2;
		int ny = 32;
		final int cw = 130;
		for (int i = 0; i < this.colorBtns.length; ++i) {
			final int index = i;
			this.colorBtns[i] = this.add(new ColorButton(nx - 2 - cw, ny, cw, 0, new ButtonCallback() {
				@Override
				public void use(final ActButton elem, final PressType action) {
					// Choosing a different color index reselects the buttons and reloads the
					// sliders from the entry's value at that index.
					if (GuiChar.this.gm.player != null && GuiChar.this.selectedColor != index) {
						for (final SelectableButton btn : GuiChar.this.colorBtns)
							btn.setSelected(btn == elem);
						GuiChar.this.selectedColor = index;
						GuiChar.this.updateSliders();
					}
				}
			}, "" + (i + 1), i == this.selectedColor, 0));
			ny += 26;
		}
		ny = 32;
		// All HSV, RGB and alpha sliders run from 0 to 255 and report to this screen's use(Slider,
		// int).
		this.hueSlider = this.add(new Slider(nx, ny, nw, 0, 0, 0, 255, 255, 255, this, "Farbton"));
		ny += 26;
		this.saturationSlider = this.add(new Slider(nx, ny, nw, 0, 0, 0, 255, 255, 255, this, "Sättigung"));
		ny += 26;
		this.valueSlider = this.add(new Slider(nx, ny, nw, 0, 0, 0, 255, 255, 255, this, "Helligkeit"));
		ny += 26;
		this.redSlider = this.add(new Slider(nx, ny, nw, 0, 0, 0, 255, 255, 255, this, "Rot"));
		ny += 26;
		this.greenSlider = this.add(new Slider(nx, ny, nw, 0, 0, 0, 255, 255, 255, this, "Grün"));
		ny += 26;
		this.blueSlider = this.add(new Slider(nx, ny, nw, 0, 0, 0, 255, 255, 255, this, "Blau"));
		ny += 26;
		this.alphaSlider = this.add(new Slider(nx, ny, nw, 0, 0, 0, 255, 255, 255, this, "Deckung"));
		ny += 26;
		// Hex color field of up to 8 characters that accepts only hex digits; use(Field,
		// FieldAction) validates it.
		this.colorEditor = this.add(new Field(nx, ny, nw, 0, 8, this, ch -> ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'f' || ch >= 'A' && ch <= 'F', "000000"));
		// The position sliders take the three rows above the bottom margin. Their range starts at
		// 0..0 and is set per part by SkinEntry.updateButtons.
		ny = height - 26 - 4;
		ny -= 78;
		this.xSlider = this.add(new Slider(nx, ny, nw, 0, 0, 0, 0, 0, 0, this, "Seite"));
		ny += 26;
		this.ySlider = this.add(new Slider(nx, ny, nw, 0, 0, 0, 0, 0, 0, this, "Höhe"));
		ny += 26;
		this.zSlider = this.add(new Slider(nx, ny, nw, 0, 0, 0, 0, 0, 0, this, "Tiefe"));
		// load runs before DragAdjust is added; on GENERAL with no slot selected it only clears
		// the list.
		this.load();
		// Windows at least 1244 wide and 768 tall get a 460-wide drag area centered horizontally;
		// smaller windows get a 115 by 160 area at x 271 near the bottom.
		if (width >= 1244 && height >= 192 * 4)
			this.adjust = this.add(new DragAdjust(width / 2 - 230, 56, 460, height - 112));
		else
			this.adjust = this.add(new DragAdjust(271, height - 28 - 160 - 4, 115, 160));
		int y = 44;
		// Each general-page label is created at the same position as the control that follows it,
		// and rows step by 42 px.
		this.speciesLabel = this.add(new Label(134, y, 388, " Spezies: " + (this.gm.player == null ? "<?>" : this.gm.player.getBaseSpecies().display), true));
		this.speciesButton = this.add(new NavButton(134, y, 388, 0, GuiSpecies.INSTANCE, "Spezies ändern"));
		y += 42;
		this.subspeciesLabel = this.add(new Label(134, y, 388,
				" Unterspezies: " + (this.gm.player == null || this.gm.player.getSpecies().base == null ? "<Keine>" : this.gm.player.getSpecies().display), true));
		// The subspecies label and button are enabled only when the player's current species has a
		// base set.
		this.subspeciesLabel.enabled = this.gm.player != null && this.gm.player.getSpecies().base != null;
		this.subspeciesButton = this.add(
				new ActButton(134, y, 388, 0, (elem, action) -> this.gm.show(new GuiSubspecies(this.gm.player.getBaseSpecies())), "Unterspezies ändern"));
		this.subspeciesButton.enabled = this.gm.player != null && this.gm.player.getSpecies().base != null;
		y += 42;
		this.classLabel = this.add(new Label(134, y, 388, " ", true));
		this.classButton = this.add(new ActButton(134, y, 388, 0, (elem, action) -> this.gm.show(new GuiClass()), "Klasse ändern"));
		y += 42;
		this.nameLabel = this.add(new Label(134, y, 388, " Name", true));
		this.nameField = this.add(new Field(134, y, 388, 0, 32, new FieldCallback() {
			@Override
			public void use(final Field elem, final FieldAction value) {
				// Text is applied on send or unfocus. Empty text is reverted to the current
				// display name, or "..." without a player. Any other text is sent as a DISPLAY
				// message and set on the player right away.
				if (value == FieldAction.SEND || value == FieldAction.UNFOCUS) {
					final String name = elem.getText();
					if (name.isEmpty())
						elem.setText(GuiChar.this.gm.player == null ? "..." : GuiChar.this.gm.player.getDisplayName());
					else if (GuiChar.this.gm.player != null) {
						GuiChar.this.gm.getNetHandler().sendPacket(new CPacketMessage(MessageType.DISPLAY, name));
						GuiChar.this.gm.player.setDisplayName(name);
					}
				}
			}
		}, Constants.VALID_STRING, this.gm.player == null ? "" : this.gm.player.getDisplayName()));
		y += 34;
		// The height slider runs from 105 to 385. The two values after the range are the model
		// height and the player's height, in whole centimetres, rounded: a height of 1.75 gives
		// 175.5, which truncates to 175.
		this.heightSlider = this.add(new Slider(134, y, 388, 0, 0, 105, 385, this.gm.player == null ? 180 : (int) (this.gm.player.species.model.height * 100.0f + 0.5f),
				this.gm.player == null ? 180 : (int) (this.gm.player.getHeight() * 100.0f + 0.5f), new SliderCallback() {
					@Override
					public void use(final Slider elem, final int value) {
						if (GuiChar.this.gm.player != null) {
							// The slider works in centimetres. The server receives the integer,
							// and the player is set in metres, so 175 becomes 1.75.
							GuiChar.this.gm.getNetHandler().sendPacket(new CPacketAction(PlayerAction.SET_HEIGHT, value));
							GuiChar.this.gm.player.setHeight(value * 0.01f);
						}
					}
				}, "Körpergröße", "cm"));
		y += 42;
		this.alignLabel = this.add(new Label(134, y, 388, " Ausrichtung", true));
		// Alignment buttons sit three per row: index 3 starts a new row 26 px lower, and x is 134
		// plus 130 times the index mod 3.
		for (int alignIndex = 0; alignIndex < Alignment.values().length; ++alignIndex) {
			if (alignIndex != 0 && alignIndex % 3 == 0)
				y += 26;
			final Alignment align = Alignment.values()[alignIndex];
			this.alignBtns[alignIndex] = this.add(new SelectableButton(134 + alignIndex % 3 * 130, y, 128, 0, new ButtonCallback() {
				@Override
				public void use(final ActButton elem, final PressType action) {
					// Clicking the alignment that is already set does nothing and sends nothing.
					if (GuiChar.this.gm.player == null || GuiChar.this.gm.player.getAlignment() == align)
						return;
					GuiChar.this.gm.getNetHandler().sendPacket(new CPacketAction(PlayerAction.SET_ALIGN, align.ordinal()));
					GuiChar.this.gm.player.setAlignment(align);
					for (final SelectableButton btn : GuiChar.this.alignBtns)
						btn.setSelected(btn == elem);
				}
			}, align.color + align.display, this.gm.player != null && this.gm.player.getAlignment() == align));
		}
		y += 42;
		this.descLabel = this.add(new Label(134, y, 388, " Beschreibung", true));
		this.descArea = this.add(new Area(134, y, 388, 252, 4096, ""));
		// Resets lastDescription so that updateFields and updateScreen compare against the freshly
		// created area.
		this.lastDescription = "";
		// The done button sends the description at once, instead of waiting for updateScreen, and
		// then asks the server to close the editor.
		this.doneButton = this.add(new ActButton(width - 195, height - 26, 193, 0, new ButtonCallback() {
			@Override
			public void use(final ActButton elem, final PressType action) {
				if (GuiChar.this.gm.player != null) {
					GuiChar.this.gm.getNetHandler().sendPacket(new CPacketMessage(MessageType.INFO, GuiChar.this.descArea.getText()));
					GuiChar.this.gm.getNetHandler().sendPacket(new CPacketAction(PlayerAction.CLOSE_EDITOR));
				}
			}
		}, "Welt betreten"));
		this.updateFields();
		this.setButtonVisibility();
	}

	/**
	 * Switches to a page, or to a part slot, by highlighting its button, storing both arguments,
	 * clearing the category filter, updating visibility and reloading the list. Nothing happens
	 * without a player or when the target is already shown.
	 */
	private void setPage(final PartSlot slot, final Page page) {
		final SelectableButton elem = this.pageButtons.get(slot == null ? page : slot);
		if (this.gm.player == null || (slot == null ? (this.page == page) : (this.selectedSlot == slot)))
			return;
		for (final SelectableButton btn : this.slotBtns)
			btn.setSelected(btn == elem);
		this.page = page;
		this.selectedSlot = slot;
		this.selectedCategory = null;
		this.setButtonVisibility();
		this.load();
	}

	/**
	 * Edits the selected entry's PartInfo in place, then stores a fresh PartInfo filled by copy in
	 * the player's parts so the rendered player shows the change. entry.updated leaves the packet
	 * to updateScreen. The empty row (null info) is ignored.
	 */
	@Override
	public void use(final Slider elem, final int value) {
		final SkinEntry entry = this.getSelected();
		if (entry == null || entry.info == null)
			return;
		// Each position slider applies only when the part can move along that axis.
		if (elem == this.xSlider) {
			if (entry.info.part.moveableX) {
				entry.info.xPos = value;
				final PartInfo info = new PartInfo(entry.info.part);
				info.copy(entry.info);
				this.gm.player.parts.put(PartMapping.getSlot(entry.info.part), info);
				entry.updated = true;
			}
		} else if (elem == this.ySlider) {
			if (entry.info.part.moveableY) {
				entry.info.yPos = value;
				final PartInfo info = new PartInfo(entry.info.part);
				info.copy(entry.info);
				this.gm.player.parts.put(PartMapping.getSlot(entry.info.part), info);
				entry.updated = true;
			}
		} else if (elem == this.zSlider) {
			if (entry.info.part.moveableZ) {
				entry.info.zPos = value;
				final PartInfo info = new PartInfo(entry.info.part);
				info.copy(entry.info);
				this.gm.player.parts.put(PartMapping.getSlot(entry.info.part), info);
				entry.updated = true;
			}
		} else if (this.selectedColor < entry.info.part.colors) {
			final boolean alpha = entry.info.part.alphaMask[this.selectedColor];
			// The alpha slider is ignored for colors without an alpha channel.
			if (!alpha && elem == this.alphaSlider)
				return;
			int color = entry.info.colors[this.selectedColor];
			// An HSV edit rebuilds RGB from all three HSV sliders, each scaled from 0..255 to
			// 0..1. Only the low 24 bits are replaced, so the alpha byte survives.
			if (elem == this.hueSlider || elem == this.saturationSlider || elem == this.valueSlider) {
				color &= ~0xffffff;
				color |= (java.awt.Color.HSBtoRGB(this.hueSlider.getValue() / 255.0f, this.saturationSlider.getValue() / 255.0f, this.valueSlider.getValue() / 255.0f)
						& 0xffffff);
			} else {
				// An RGB or alpha edit clears that channel's byte and ORs in the slider value,
				// shifted by 16 for red, 8 for green, 0 for blue or 24 for alpha. Example: setting
				// red to 170 on a color whose red byte is 17 makes the red byte 170 and leaves the
				// other bytes unchanged.
				color &= ~(elem == this.redSlider ? 16711680
						: elem == this.greenSlider ? 65280 : elem == this.blueSlider ? 255 : -16777216);
				color |= value << (elem == this.redSlider ? 16 : elem == this.greenSlider ? 8 : elem == this.blueSlider ? 0 : 24);
			}
			entry.info.colors[this.selectedColor] = color;
			final PartInfo info = new PartInfo(entry.info.part);
			info.copy(entry.info);
			this.gm.player.parts.put(PartMapping.getSlot(entry.info.part), info);
			entry.updated = true;
			// The hex text shows 8 digits for colors with alpha and 6 for the others.
			this.colorEditor.setText(String.format(alpha ? "%08x" : "%06x", color));
			this.colorBtns[this.selectedColor].setColor(color);
			// After an RGB change, setSliders(true) recomputes the HSV sliders; after an HSV
			// change, setSliders(false) recomputes the RGB ones. An alpha change refreshes
			// neither.
			if (elem != this.alphaSlider)
				entry.setSliders(elem != this.hueSlider && elem != this.saturationSlider && elem != this.valueSlider);
		}
	}

	/**
	 * Applies the hex field on send or unfocus. Text of the wrong length (8 digits with alpha, 6
	 * without) or unparsable text is replaced by the stored color's text. parseUnsignedInt accepts
	 * values above Integer.MAX_VALUE, so an 8-digit value with a high top byte becomes a negative
	 * int. A color without alpha is rejected if any top-byte bit is set.
	 */
	@Override
	public void use(final Field elem, final FieldAction action) {
		if (action == FieldAction.SEND || action == FieldAction.UNFOCUS) {
			final SkinEntry entry = this.getSelected();
			if (entry == null || entry.info == null || this.selectedColor >= entry.info.part.colors)
				return;
			final boolean alpha = entry.info.part.alphaMask[this.selectedColor];
			if (elem.getText().length() != (alpha ? 8 : 6))
				elem.setText(String.format(alpha ? "%08x" : "%06x", entry.info.colors[this.selectedColor]));
			else {
				int color;
				try {
					color = Integer.parseUnsignedInt(elem.getText(), 16);
				} catch (final NumberFormatException e) {
					elem.setText(String.format(alpha ? "%08x" : "%06x", entry.info.colors[this.selectedColor]));
					return;
				}
				if (alpha || (color & 0xff000000) == 0) {
					entry.info.colors[this.selectedColor] = color;
					final PartInfo info = new PartInfo(entry.info.part);
					info.copy(entry.info);
					this.gm.player.parts.put(PartMapping.getSlot(entry.info.part), info);
					entry.updated = true;
					// updateButtons refreshes the sliders, the buttons and the text from the new
					// color.
					entry.updateButtons();
				} else
					elem.setText(String.format("%08x", entry.info.colors[this.selectedColor]));
			}
		}
	}

	@Override
	public boolean canDrawListBackground() {
		return false;
	}

	@Override
	public void drawMainBackground() {
		// The background image is drawn only when no world is loaded.
		if (this.gm.world == null)
			Drawing.drawScaled("internal/background", 0, 0, this.gm.fbX, this.gm.fbY, -1);
	}

	@Override
	public void onGuiClosed() {
		// The description is saved to characterDesc, and updateFields puts it back the next time
		// the screen is built.
		this.unload();
		if (this.descArea != null)
			this.gm.characterDesc = this.descArea.getText();
	}

	@Override
	public void updateScreen() {
		// An aborted init is retried by showing the screen again once RenderManager.gm exists.
		if (this.adjust == null) {
			if (RenderManager.gm != null)
				this.gm.show(this);
		} else if (++this.updateTimer >= 10) {
			this.updateTimer = 0;
			final SkinEntry entry = this.getSelected();
			if (entry == null || entry.info == null || !entry.updated)
				;
			else {
				entry.updated = false;
				if (this.gm.player != null)
					this.gm.getNetHandler().sendPacket(new CPacketPart(entry.type, entry.info));
			}
			if (!this.lastDescription.equals(this.descArea.getText())) {
				if (this.gm.player != null)
					this.gm.getNetHandler().sendPacket(new CPacketMessage(MessageType.INFO, this.descArea.getText()));
				// characterDesc is kept in step with the area even without a player.
				this.gm.characterDesc = this.descArea.getText();
				this.lastDescription = this.descArea.getText();
			}
		}
	}

	@Override
	public String getTitle() {
		return "Charakter anpassen";
	}

	/**
	 * Copies client and player state into the general-page widgets; it returns early when init has
	 * not built them. If a preset of another species was chosen and the player's model still
	 * equals the one recorded then, it reopens the presets page, reselects that row and restores
	 * the scroll. After that, the pending index is always cleared.
	 */
	public void updateFields() {
		if (this.descArea == null)
			return;
		if (this.gm.characterDesc != null) {
			this.descArea.setText(this.gm.characterDesc);
			this.lastDescription = this.gm.characterDesc;
		}
		if (this.gm.player != null) {
			this.nameField.setText(this.gm.player.getDisplayName());
			this.heightSlider.setValue((int) (this.gm.player.getHeight() * 100.0f + 0.5f));
			for (int alignIndex = 0; alignIndex < Alignment.values().length; ++alignIndex)
				this.alignBtns[alignIndex].setSelected(Alignment.values()[alignIndex] == this.gm.player.getAlignment());
		}
		this.updateClassLabel();
		this.updateClearButton();
		if (this.presetSelected >= 0 && this.lastModel == (this.gm.player == null ? ModelType.HUMANOID : this.gm.player.species.model)) {
			this.setPage(null, Page.PRESETS);
			this.setSelected(this.presetSelected);
			this.setAmountScrolled(this.lastScroll);
		}
		this.presetSelected = -1;
	}

	/**
	 * The clear button is enabled only while at least one non-required part is equipped.
	 */
	private void updateClearButton() {
		if (this.clearPartsButton == null)
			return;
		this.clearPartsButton.enabled = false;
		if (this.gm.player != null)
			for (final PartSlot slot : this.gm.player.parts.keySet())
				if (!slot.required) {
					this.clearPartsButton.enabled = true;
					break;
				}
	}

	private void updateClassLabel() {
		this.classLabel.setText(" Klasse: " + (this.gm.characterClass == null ? "<Keine>" : this.gm.characterClass.display));
	}

	/**
	 * Rebuilds the list for the current page or slot. The presets page lists every character
	 * preset of every species that shares the player's model. A slot page lists its parts,
	 * filtered by category. GENERAL, or a missing player, leaves the list empty.
	 */
	public void load() {
		this.unload();
		if ((this.selectedSlot != null || this.page == Page.PRESETS) && this.gm.player != null) {
			if (this.selectedSlot == null) {
				final ModelType model = this.gm.player.species.model;
				for (final SpeciesClient species : RaceMapping.species())
					if (species.model == model)
						for (final LivingInfoClient charinfo : species.chars)
							this.elements.add(new SkinEntry(null, null, charinfo));
			} else {
				// For a non-required slot, row 0 is the empty choice, and it is selected when the
				// slot has nothing equipped.
				final PartInfo selected = this.gm.player.parts.get(this.selectedSlot);
				if (!this.selectedSlot.required) {
					this.elements.add(new SkinEntry(this.selectedSlot, null, null));
					if (selected == null)
						this.setSelected(0);
				}
				for (final Part part : PartMapping.getParts(this.selectedSlot)) {
					if (this.selectedCategory != null && PartMapping.getCategory(part) != this.selectedCategory)
						continue;
					this.elements.add(new SkinEntry(this.selectedSlot, part, null));
					// The equipped part's row gets the player's PartInfo copied into it and
					// becomes the selected row.
					if (selected != null && part == selected.part) {
						this.elements.getLast().info.copy(selected);
						this.setSelected(this.elements.size() - 1);
					}
				}
				// Selection happens first, so scrolling, sliders and the filter label all reflect
				// it.
				this.scrollToSelected();
				this.updateSliders();
				this.updateFilter();
			}
		}
	}

	/**
	 * The filter button is disabled when the slot has no categories.
	 */
	private void updateFilter() {
		this.filterSelector.setText("Kategorie: " + (this.selectedCategory == null ? "Alle" : this.selectedCategory.name()));
		this.filterSelector.enabled = this.selectedSlot != null && !PartMapping.getCategories(this.selectedSlot).isEmpty();
	}

	/**
	 * With no row selected, every color and position control is disabled, hidden and reset to
	 * zero, and the position ranges shrink to 0..0. Otherwise the selected entry configures them.
	 */
	private void updateSliders() {
		final SkinEntry entry = this.getSelected();
		if (entry == null) {
			final Slider xSlider = this.xSlider, ySlider = this.ySlider, zSlider = this.zSlider;
			final Slider hueSlider = this.hueSlider;
			final Slider saturationSlider = this.saturationSlider;
			final Slider valueSlider = this.valueSlider;
			final Slider redSlider = this.redSlider;
			final Slider greenSlider = this.greenSlider;
			final Slider blueSlider = this.blueSlider;
			final Slider alphaSlider = this.alphaSlider;
			this.colorEditor.enabled = false;
			alphaSlider.enabled = false;
			blueSlider.enabled = false;
			greenSlider.enabled = false;
			redSlider.enabled = false;
			valueSlider.enabled = false;
			saturationSlider.enabled = false;
			hueSlider.enabled = false;
			zSlider.enabled = false;
			ySlider.enabled = false;
			xSlider.enabled = false;
			final Slider xSlider2 = this.xSlider, ySlider2 = this.ySlider, zSlider2 = this.zSlider;
			final Slider hueSlider2 = this.hueSlider;
			final Slider saturationSlider2 = this.saturationSlider;
			final Slider valueSlider2 = this.valueSlider;
			final Slider redSlider2 = this.redSlider;
			final Slider greenSlider2 = this.greenSlider;
			final Slider blueSlider2 = this.blueSlider;
			final Slider alphaSlider2 = this.alphaSlider;
			this.colorEditor.visible = false;
			alphaSlider2.visible = false;
			blueSlider2.visible = false;
			greenSlider2.visible = false;
			redSlider2.visible = false;
			valueSlider2.visible = false;
			saturationSlider2.visible = false;
			hueSlider2.visible = false;
			zSlider2.visible = false;
			ySlider2.visible = false;
			xSlider2.visible = false;
			for (final ColorButton btn : this.colorBtns) {
				btn.enabled = false;
				btn.visible = false;
			}
			this.redSlider.setValue(0);
			this.greenSlider.setValue(0);
			this.blueSlider.setValue(0);
			this.alphaSlider.setValue(0);
			this.colorEditor.setText("000000");
			this.hueSlider.setValue(0);
			this.saturationSlider.setValue(0);
			this.valueSlider.setValue(0);
			this.xSlider.setRange(0, 0);
			this.ySlider.setRange(0, 0);
			this.zSlider.setRange(0, 0);
			this.xSlider.setValue(0);
			this.ySlider.setValue(0);
			this.zSlider.setValue(0);
		} else
			entry.updateButtons();
	}

	/**
	 * Clears the rows and the list state; load always begins with this.
	 */
	public void unload() {
		this.elements.clear();
		this.resetList();
	}

	@Override
	public int getSlotHeight() {
		// Rows are 132 px high, which leaves room for the 192 by 128 preview area that SkinEntry
		// highlights.
		return 132;
	}

	/**
	 * Renders ent at a GUI position with the given yaw and pitch. The entity's yaw offset, yaw,
	 * pitch and head yaw fields are overridden for the render and restored afterwards, so a
	 * preview leaves its real pose unchanged. Pitch turns the model around its mid-height: it is
	 * translated up by half its height, rotated and translated back.
	 */
	public static void drawEntity(final int posX, final int posY, final float scale, final float yaw, final float pitch, final LivingClient ent) {
		Draw.enableDepth();
		DrawBuf.push();
		DrawBuf.translate(posX, posY, 200.0f);
		DrawBuf.scale(-scale, scale, scale);
		DrawBuf.rotateZ(180.0f);
		final float savedYawOffset = ent.yawOffset;
		final float savedRotYaw = ent.rotYaw;
		final float savedRotPitch = ent.rotPitch;
		final float savedPrevHeadYaw = ent.prevHeadYaw;
		final float savedHeadYaw = ent.headYaw;
		DrawBuf.rotateY(135.0f);
		DrawBuf.rotateY(-135.0f);
		DrawBuf.translate(0.0f, ent.height / 2.0f, 0.0f);
		DrawBuf.rotateX(-pitch);
		ent.yawOffset = yaw;
		ent.rotYaw = yaw;
		ent.rotPitch = 0.0f;
		ent.headYaw = ent.rotYaw;
		ent.prevHeadYaw = ent.rotYaw;
		DrawBuf.translate(0.0f, -(ent.height / 2.0f), 0.0f);
		DrawBuf.shade();
		// The shader is TEXTURED only for this render and is set to LIGHTING afterwards.
		ModelRenderer.shader = Shader.TEXTURED;
		RenderManager.yaw = 180.0f;
		RenderManager.renderEntity(ent, 0.0, 0.0, 0.0, 1.0f, 0);
		ModelRenderer.shader = Shader.LIGHTING;
		DrawBuf.noShade();
		ent.yawOffset = savedYawOffset;
		ent.rotYaw = savedRotYaw;
		ent.rotPitch = savedRotPitch;
		ent.prevHeadYaw = savedPrevHeadYaw;
		ent.headYaw = savedHeadYaw;
		DrawBuf.pop();
		Draw.disableDepth();
	}

	/**
	 * Temporarily replaces ent's parts with the given list, each keyed by its part's slot, draws,
	 * then restores the original map. TEMP_PARTS is static, so it has to be empty on entry, and
	 * this method empties it again. A later list entry for the same slot replaces an earlier one.
	 */
	public static void drawEntityPart(final int posX, final int posY, final float scale, final float yaw, final float pitch, final LivingClient ent, final List<PartInfo> parts) {
		GuiChar.TEMP_PARTS.putAll(ent.parts);
		ent.parts.clear();
		for (final PartInfo info : parts)
			ent.parts.put(PartMapping.getSlot(info.part), info);
		drawEntity(posX, posY, scale, yaw, pitch, ent);
		ent.parts.clear();
		ent.parts.putAll(GuiChar.TEMP_PARTS);
		GuiChar.TEMP_PARTS.clear();
	}

	/**
	 * Non-slot pages; name is the label shown on their navigation buttons.
	 */
	private enum Page {
		GENERAL("Allgemein"), PRESETS("Vorlagen");

		public final String name;

		private Page(final String name) {
			this.name = name;
		}
	}

	/**
	 * A list row in one of three forms: a preset (preset set, type and info null), the empty
	 * choice for a slot (type set, info null), or a part (type and info set).
	 */
	protected class SkinEntry implements ListEntry {
		private static final int COLOR_SIZE = 16;
		private static final int COLOR_COLS = 10;
		private static final int COLOR_X = 194;
		private static final int COLOR_Y = 22;
		/**
		 * Holds the row's real colors while a hovered swatch is being previewed.
		 */
		private static final int[] TEMP_COLORS = new int[4];
		/**
		 * Sub-rectangles of a 16 by 16 swatch, indexed by color count minus one. One color fills
		 * the swatch. Two colors split it into top and bottom halves. Three use a full top half
		 * and two bottom quarters. Four use quarters.
		 */
		private static final int[][][] COLOR_RECTS = { { { 0, 0, 16, 16 } }, { { 0, 0, 16, 8 }, { 0, 8, 16, 8 } }, { { 0, 0, 16, 8 }, { 0, 8, 8, 8 }, { 8, 8, 8, 8 } },
				{ { 0, 0, 8, 8 }, { 8, 0, 8, 8 }, { 0, 8, 8, 8 }, { 8, 8, 8, 8 } } };
		private final PartSlot type;
		private final PartCategory category;
		private final PartInfo info;
		/**
		 * Distinct color sets offered as swatches; null unless the part has color.
		 */
		private final List<int[]> colorPresets;
		private final LivingInfoClient preset;
		/**
		 * Parts drawn in this row's preview: the preset's own list for presets, otherwise a new
		 * list holding info.
		 */
		private final List<PartInfo> draw;
		private boolean updated;

		/**
		 * Skips sets already present by content. The first set added also becomes the row's
		 * starting colors, copying info.colors.length values.
		 */
		private void addColor(final int[] color) {
			for (final int[] ecolor : this.colorPresets)
				if (Arrays.equals(ecolor, color))
					return;
			if (this.colorPresets.isEmpty())
				System.arraycopy(color, 0, this.info.colors, 0, this.info.colors.length);
			this.colorPresets.add(color);
		}

		/**
		 * Collects color sets from the entries in list that use this row's part: every
		 * randomColors option when there are any, otherwise the fixed colors.
		 */
		private void addColors(final List<PartInfo> list) {
			for (final PartInfo info : list) {
				if (info.part != this.info.part)
					continue;
				if (info.randomColors == null || info.randomColors.isEmpty())
					this.addColor(info.colors);
				else
					for (final int[] rcolor : info.randomColors)
						this.addColor(rcolor);
			}
		}

		protected SkinEntry(final PartSlot type, final Part part, final LivingInfoClient preset) {
			this.preset = preset;
			this.type = type;
			this.info = (part == null ? null : new PartInfo(part));
			this.draw = (this.preset != null ? this.preset.parts : new ArrayList<>());
			if (this.info != null)
				this.draw.add(this.info);
			this.category = (this.info == null ? null : PartMapping.getCategory(this.info.part));
			// Swatches come from the character presets of every species not flagged CAMERA,
			// MONSTER or ANIMAL.
			if (this.info != null && this.info.part.hasColor) {
				this.colorPresets = new ArrayList<>();
				for (final SpeciesClient species : RaceMapping.species()) {
					if (species.hasFlag(CommonFlag.CAMERA) || species.hasFlag(CommonFlag.MONSTER) || species.hasFlag(CommonFlag.ANIMAL))
						continue;
					for (final LivingInfoClient charinfo : species.chars)
						this.addColors(charinfo.parts);
				}
			} else
				this.colorPresets = null;
		}

		@Override
		public void draw(final int x, final int y, final int width, final int height, final int mouseX, final int mouseY, final boolean hovered) {
			if (this.preset != null) {
				Drawing.drawText(this.preset.display, Gui.FONT, x + 3, y + height - Gui.FONT.getHeight(), -1);
				if (!this.preset.display.equals(this.preset.species.display))
					Drawing.drawText(this.preset.species.display, Gui.FONT, x + 3, y, -1);
				if (GuiChar.this.gm.player != null)
					this.drawTextureAt(x, y);
			} else {
				// idx is the hovered swatch, or -1 when the row is not hovered or the mouse is
				// outside the grid.
				final int idx = (hovered && this.info != null) ? this.getColorGridIndex(mouseX, mouseY) : -1;
				Drawing.drawText((this.info == null) ? "*ohne*" : this.info.part.name, Gui.FONT, x + 3, y + height - Gui.FONT.getHeight(), -1);
				if (this.category != null && GuiChar.this.selectedCategory == null)
					Drawing.drawText(this.category.name(), Gui.FONT, x + 3, y, -1);
				if (this.info != null && GuiChar.this.gm.developerMode)
					Drawing.drawText(this.info.part.texture, Gui.SMALLFONT, x + 3, y + height - Gui.FONT.getHeight() - Gui.SMALLFONT.getHeight(), 1627389951);
				if (this.info != null && this.info.part.hasColor) {
					// While a swatch is hovered, the hex labels show that swatch's values.
					final int[] colors = (idx >= 0) ? this.colorPresets.get(idx) : this.info.colors;
					// Hex labels are right-aligned 60 px apart, with the last color at the right
					// edge; with three colors, color 0 ends 120 px to the left of it.
					for (int c = 0; c < this.info.part.colors; ++c)
						Drawing.drawTextRight("#" + String.format(this.info.part.alphaMask[c] ? "%08x" : "%06x", colors[c]), Gui.SMALLFONT, x + width - 2 - (this.info.part.colors - (1 + c)) * 60, y, 0xff000000 | colors[c]);
				}
				int pidx = -1;
				if (this.colorPresets != null) {
					// Swatches fill a 10-column grid of 16 px cells starting at (194, 22) within
					// the row. Swatch c sits at column c mod 10 and row c / 10, so c = 12 is at
					// column 2, row 1.
					final int[][] rects = SkinEntry.COLOR_RECTS[this.info.part.colors - 1];
					for (int c = 0; c < this.colorPresets.size(); ++c) {
						final int[] preset = this.colorPresets.get(c);
						for (int n = 0; n < preset.length; ++n) {
							final int[] rect = rects[n];
							Drawing.drawRect(x + 194 + c % 10 * 16 + rect[0], y + 22 + c / 10 * 16 + rect[1], rect[2], rect[3], 0xff000000 | preset[n]);
						}
						// pidx is the first swatch equal to the row's current colors.
						if (pidx < 0)
							if (Arrays.equals(preset, this.info.colors))
								pidx = c;
					}
					if (pidx >= 0 && GuiChar.this.getSelected() == this) {
						Drawing.drawFrame(x + 194 + pidx % 10 * 16 - 1, y + 22 + pidx / 10 * 16 - 1, 18, 18, 1, -16777216);
						Drawing.drawFrame(x + 194 + pidx % 10 * 16, y + 22 + pidx / 10 * 16, 16, 16, 1, -1);
					}
				}
				int[] altColor = null;
				if (hovered && this.info != null) {
					if (idx >= 0) {
						Drawing.drawRect(x + 194 + idx % 10 * 16, y + 22 + idx / 10 * 16, 16, 16, -1601138544);
						altColor = this.colorPresets.get(idx);
					}
					// The preview area is highlighted when no swatch is hovered or when the
					// hovered swatch is the current one. An unselected row also marks its current
					// swatch while another swatch is hovered.
					if (idx < 0 || idx == pidx)
						Drawing.drawRect(x, y, 192, 128, -1601138544);
					if (pidx >= 0 && idx != pidx && GuiChar.this.getSelected() != this)
						Drawing.drawRect(x + 194 + pidx % 10 * 16, y + 22 + pidx / 10 * 16, 16, 16, -1601138544);
				}
				if (this.info != null && GuiChar.this.gm.player != null) {
					// A hovered swatch is previewed by swapping its colors into info.colors for
					// the draw and copying the saved values back afterwards.
					if (altColor != null) {
						System.arraycopy(this.info.colors, 0, SkinEntry.TEMP_COLORS, 0, this.info.colors.length);
						System.arraycopy(altColor, 0, this.info.colors, 0, this.info.colors.length);
					}
					this.drawTextureAt(x, y);
					if (altColor != null)
						System.arraycopy(SkinEntry.TEMP_COLORS, 0, this.info.colors, 0, this.info.colors.length);
				}
			}
		}

		/**
		 * Draws two views of the player wearing this row's parts, 96 px apart, at yaw -45 and 135,
		 * which is half a turn apart. The scale is 40 times min(1.8 / height, 1.5 / width): a
		 * player 1.8 tall and 0.6 wide gets min(1, 2.5) = 1, so 40.
		 */
		protected void drawTextureAt(final int x, final int y) {
			Draw.enableBlend();
			Draw.enableDepth();
			final float scale = 40.0f * Math.min(1.8f / GuiChar.this.gm.player.height, 1.5f / GuiChar.this.gm.player.width);
			final int yoffset = 26;
			drawEntityPart(x + 48, y + 128 - yoffset, scale, -45.0f, -20.0f, GuiChar.this.gm.player, this.draw);
			drawEntityPart(x + 144, y + 128 - yoffset, scale, 135.0f, -20.0f, GuiChar.this.gm.player, this.draw);
			Draw.disableBlend();
			Draw.disableDepth();
		}

		/**
		 * Loads the HSV sliders (hsv true) or the RGB sliders from the selected color. When the
		 * index exceeds the part's colors they show white (value 1, or 255 per channel); without
		 * info they show 0. HSV values are scaled from 0..1 to 0..255 and truncated.
		 */
		public void setSliders(final boolean hsv) {
			if (hsv) {
				final float[] hsb = new float[3];
				if (this.info != null && GuiChar.this.selectedColor < this.info.part.colors)
					java.awt.Color.RGBtoHSB(this.info.colors[GuiChar.this.selectedColor] >> 16 & 0xFF, this.info.colors[GuiChar.this.selectedColor] >> 8 & 0xFF, this.info.colors[GuiChar.this.selectedColor] & 0xFF, hsb);
				else if (this.info != null)
					hsb[2] = 1;
				GuiChar.this.hueSlider.setValue((int) (hsb[0] * 255));
				GuiChar.this.saturationSlider.setValue((int) (hsb[1] * 255));
				GuiChar.this.valueSlider.setValue((int) (hsb[2] * 255));
			} else {
				GuiChar.this.redSlider.setValue((this.info == null) ? 0 : (GuiChar.this.selectedColor < this.info.part.colors ? (this.info.colors[GuiChar.this.selectedColor] >> 16 & 0xFF) : 255));
				GuiChar.this.greenSlider.setValue((this.info == null) ? 0 : (GuiChar.this.selectedColor < this.info.part.colors ? (this.info.colors[GuiChar.this.selectedColor] >> 8 & 0xFF) : 255));
				GuiChar.this.blueSlider.setValue((this.info == null) ? 0 : (GuiChar.this.selectedColor < this.info.part.colors ? (this.info.colors[GuiChar.this.selectedColor] & 0xFF) : 255));
			}
		}

		public void updateButtons() {
			// selectedColor is clamped before anything reads it. For example, index 3 on a
			// two-color part becomes 1, and any positive index becomes 0 when the row has no
			// colored part.
			if (GuiChar.this.selectedColor > 0 && (this.info == null || GuiChar.this.selectedColor >= this.info.part.colors))
				GuiChar.this.selectedColor = ((this.info != null && this.info.part.hasColor) ? (this.info.part.colors - 1) : 0);
			final Slider hueSlider = GuiChar.this.hueSlider, saturationSlider = GuiChar.this.saturationSlider, valueSlider = GuiChar.this.valueSlider;
			final Slider redSlider = GuiChar.this.redSlider, greenSlider = GuiChar.this.greenSlider, blueSlider = GuiChar.this.blueSlider;
			final Field colorEditor = GuiChar.this.colorEditor;
			final boolean hasSelectedColor = (this.info != null && GuiChar.this.selectedColor < this.info.part.colors);
			colorEditor.enabled = hasSelectedColor;
			blueSlider.enabled = hasSelectedColor;
			greenSlider.enabled = hasSelectedColor;
			redSlider.enabled = hasSelectedColor;
			valueSlider.enabled = hasSelectedColor;
			saturationSlider.enabled = hasSelectedColor;
			hueSlider.enabled = hasSelectedColor;
			GuiChar.this.alphaSlider.enabled = (this.info != null && GuiChar.this.selectedColor < this.info.part.colors && this.info.part.alphaMask[GuiChar.this.selectedColor]);
			GuiChar.this.xSlider.enabled = (this.info != null && this.info.part.moveableX);
			GuiChar.this.ySlider.enabled = (this.info != null && this.info.part.moveableY);
			GuiChar.this.zSlider.enabled = (this.info != null && this.info.part.moveableZ);
			final Slider xSlider = GuiChar.this.xSlider, ySlider = GuiChar.this.ySlider, zSlider = GuiChar.this.zSlider;
			// Position sliders are shown whenever the part is moveable, but each one is enabled
			// only for its own axis.
			final boolean movable = this.info != null && this.info.part.moveable;
			zSlider.visible = movable;
			ySlider.visible = movable;
			xSlider.visible = movable;
			final Slider hueSlider2 = GuiChar.this.hueSlider, saturationSlider2 = GuiChar.this.saturationSlider, valueSlider2 = GuiChar.this.valueSlider;
			final Slider redSlider2 = GuiChar.this.redSlider, greenSlider2 = GuiChar.this.greenSlider, blueSlider2 = GuiChar.this.blueSlider;
			final Field colorEditor2 = GuiChar.this.colorEditor;
			final boolean hasColor = this.info != null && this.info.part.hasColor;
			colorEditor2.visible = hasColor;
			blueSlider2.visible = hasColor;
			greenSlider2.visible = hasColor;
			redSlider2.visible = hasColor;
			valueSlider2.visible = hasColor;
			saturationSlider2.visible = hasColor;
			hueSlider2.visible = hasColor;
			GuiChar.this.alphaSlider.visible = (this.info != null && this.info.part.hasColor);
			// Color button labels come from the model renderer when both a part and a player
			// exist.
			final ModelLiving model = (this.info == null || GuiChar.this.gm.player == null) ? null : RenderManager.getRenderObject(GuiChar.this.gm.player.species.model);
			for (int colorIndex = 0; colorIndex < GuiChar.MAX_COLORS; ++colorIndex) {
				final ColorButton btn = GuiChar.this.colorBtns[colorIndex];
				btn.enabled = (this.info != null && colorIndex < this.info.part.colors);
				btn.visible = (this.info != null && colorIndex < this.info.part.colors);
				btn.setSelected(colorIndex == GuiChar.this.selectedColor);
				btn.setText((model == null) ? ("Farbe " + colorIndex) : model.getColorName(this.type, this.info.part, colorIndex));
				btn.setColor(this.info != null && colorIndex < this.info.part.colors ? this.info.colors[colorIndex] : 0);
			}
			this.setSliders(false);
			this.setSliders(true);
			// The unsigned shift turns a top byte of 255 into 255 rather than -1. Colors without
			// alpha show 255.
			GuiChar.this.alphaSlider.setValue((this.info == null) ? 0 : ((GuiChar.this.selectedColor < this.info.part.colors && this.info.part.alphaMask[GuiChar.this.selectedColor]) ? (this.info.colors[GuiChar.this.selectedColor] >>> 24) : 255));
			// The editor shows 8 or 6 hex digits for a valid index, or 'ffffff' to match the white
			// sliders otherwise.
			GuiChar.this.colorEditor.setText((this.info == null) ? "000000" : ((GuiChar.this.selectedColor < this.info.part.colors) ? (String.format(this.info.part.alphaMask[GuiChar.this.selectedColor] ? "%08x" : "%06x", this.info.colors[GuiChar.this.selectedColor])) : "ffffff"));
			// Each axis slider takes the part's min..max range and the stored position, or
			// collapses to 0..0.
			if (this.info != null && this.info.part.moveableX) {
				GuiChar.this.xSlider.setRange(this.info.part.minX, this.info.part.maxX);
				GuiChar.this.xSlider.setValue(this.info.xPos);
			} else {
				GuiChar.this.xSlider.setRange(0, 0);
				GuiChar.this.xSlider.setValue(0);
			}
			if (this.info != null && this.info.part.moveableY) {
				GuiChar.this.ySlider.setRange(this.info.part.minY, this.info.part.maxY);
				GuiChar.this.ySlider.setValue(this.info.yPos);
			} else {
				GuiChar.this.ySlider.setRange(0, 0);
				GuiChar.this.ySlider.setValue(0);
			}
			if (this.info != null && this.info.part.moveableZ) {
				GuiChar.this.zSlider.setRange(this.info.part.minZ, this.info.part.maxZ);
				GuiChar.this.zSlider.setValue(this.info.zPos);
			} else {
				GuiChar.this.zSlider.setRange(0, 0);
				GuiChar.this.zSlider.setValue(0);
			}
		}

		@Override
		public void select(final boolean dclick, final int mouseX, final int mouseY) {
			if (this.preset != null) {
				GuiChar.this.gm.getNetHandler().sendPacket(new CPacketAction(PlayerAction.SET_CLASS, RaceMapping.getId(this.preset.clazz)));
				GuiChar.this.gm.characterClass = this.preset.clazz;
				// Non-required parts are cleared before the preset's parts are added, so parts the
				// preset lacks do not remain. Required slots change only if the preset supplies
				// them.
				for (final Iterator<PartSlot> iter = GuiChar.this.gm.player.parts.keySet().iterator(); iter.hasNext();) {
					final PartSlot slot = iter.next();
					if (!slot.required) {
						GuiChar.this.gm.getNetHandler().sendPacket(new CPacketPart(slot, null));
						iter.remove();
					}
				}
				for (final PartInfo part : this.preset.parts) {
					GuiChar.this.gm.getNetHandler().sendPacket(new CPacketPart(PartMapping.getSlot(part.part), part));
					// The player's parts receive a new PartInfo filled by copy, not the preset's
					// own object.
					final PartInfo info = new PartInfo(part.part);
					info.copy(part);
					GuiChar.this.gm.player.parts.put(PartMapping.getSlot(part.part), info);
				}
				GuiChar.this.gm.getNetHandler().sendPacket(new CPacketMessage(MessageType.DISPLAY, this.preset.display));
				GuiChar.this.gm.player.setDisplayName(this.preset.display);
				GuiChar.this.nameField.setText(this.preset.display);
				GuiChar.this.gm.getNetHandler().sendPacket(new CPacketAction(PlayerAction.SET_HEIGHT, this.preset.height));
				GuiChar.this.gm.player.setHeight(this.preset.height * 0.01f);
				GuiChar.this.heightSlider.setValue(this.preset.height);
				GuiChar.this.gm.getNetHandler().sendPacket(new CPacketAction(PlayerAction.SET_ALIGN, this.preset.align.ordinal()));
				GuiChar.this.gm.player.setAlignment(this.preset.align);
				for (int alignIndex = 0; alignIndex < Alignment.values().length; ++alignIndex)
					GuiChar.this.alignBtns[alignIndex].setSelected(Alignment.values()[alignIndex] == this.preset.align);
				GuiChar.this.updateClassLabel();
				GuiChar.this.updateClearButton();
				// The species change is only requested from the server here. The current row, the
				// scroll amount and the model are saved so that updateFields can return to this
				// row when it next runs.
				if (this.preset.species != GuiChar.this.gm.player.species) {
					GuiChar.this.gm.getNetHandler().sendPacket(new CPacketAction(PlayerAction.SET_SPECIES, RaceMapping.getId(this.preset.species)));
					GuiChar.this.presetSelected = GuiChar.this.selectedElement;
					GuiChar.this.lastScroll = GuiChar.this.amountScrolled;
					GuiChar.this.lastModel = ((GuiChar.this.gm.player == null) ? ModelType.HUMANOID : GuiChar.this.gm.player.species.model);
				}
				return;
			}
			// A click on a swatch first adopts its colors; a click elsewhere keeps the current
			// ones.
			final int idx = this.getColorGridIndex(mouseX, mouseY);
			if (idx >= 0)
				System.arraycopy(this.colorPresets.get(idx), 0, this.info.colors, 0, this.info.colors.length);
			if (GuiChar.this.gm.player != null) {
				// A null info in the packet clears the slot, and locally the slot is removed from
				// the player's parts.
				GuiChar.this.gm.getNetHandler().sendPacket(new CPacketPart(this.type, this.info));
				if (this.info != null) {
					final PartInfo localInfo = new PartInfo(this.info.part);
					localInfo.copy(this.info);
					GuiChar.this.gm.player.parts.put(this.type, localInfo);
				} else
					GuiChar.this.gm.player.parts.remove(this.type);
			}
			GuiChar.this.updateClearButton();
			this.updateButtons();
		}

		/**
		 * Grid columns in use, at most 10.
		 */
		private int getColorGridWidth() {
			return Math.min(this.colorPresets.size(), 10);
		}

		/**
		 * Grid rows: the swatch count divided by 10, rounded up, so 13 swatches need 2 rows.
		 */
		private int getColorGridHeight() {
			return (this.colorPresets.size() + 10 - 1) / 10;
		}

		/**
		 * Maps a row-relative mouse position to a swatch index, or -1. Example: (229, 42) gives
		 * column 35 / 16 = 2 and row 20 / 16 = 1, so index 12, which is valid only with at least
		 * 13 swatches. Empty cells in the last row also give -1.
		 */
		private int getColorGridIndex(final int mouseX, final int mouseY) {
			if (this.colorPresets != null && mouseX >= 194 && mouseX < 194 + this.getColorGridWidth() * 16 && mouseY >= 22 && mouseY < 22 + this.getColorGridHeight() * 16) {
				final int idx = (mouseX - 194) / 16 + (mouseY - 22) / 16 * 10;
				if (idx < this.colorPresets.size())
					return idx;
			}
			return -1;
		}
	}

	/**
	 * Invisible area that turns the player by dragging. Dragging 30 px to the right lowers yaw by
	 * 60 degrees. Pitch changes by 2 degrees per pixel of vertical movement and is clamped to
	 * -15..15.
	 */
	private class DragAdjust extends Element {
		private int mouseX;
		private int mouseY;
		private float yawOffset;
		private float pitchOffset;

		public DragAdjust(final int x, final int y, final int w, final int h) {
			super(x, y, w, h, null);
		}

		@Override
		protected void drawBackground() {
		}

		@Override
		protected void drawForeground(final int x1, final int y1, final int x2, final int y2) {
		}

		@Override
		public void drag(final int x, final int y) {
			if (GuiChar.this.gm.player != null) {
				GuiChar.this.gm.player.rotYaw = this.yawOffset + (this.mouseX - x) * 2.0f;
				GuiChar.this.gm.player.rotPitch = ExtMath.clampf(this.pitchOffset - (this.mouseY - y) * 2.0f, -15.0f, 15.0f);
			}
		}

		@Override
		public void mouse(final Button btn, final int x, final int y, final boolean ctrl, final boolean shift) {
			// A press stores the press point and the player's current rotation; later drag calls
			// measure from these, so each new press resets the reference.
			this.mouseX = x;
			this.mouseY = y;
			this.yawOffset = ((GuiChar.this.gm.player == null) ? 0.0f : GuiChar.this.gm.player.rotYaw);
			this.pitchOffset = ((GuiChar.this.gm.player == null) ? 0.0f : GuiChar.this.gm.player.rotPitch);
		}

		@Override
		public boolean canHover() {
			// The drag area never takes hover highlighting.
			return false;
		}
	}
}
