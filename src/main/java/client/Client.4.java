package client;
import client.block.BlockClient;
import client.entity.EntityClient;
import client.entity.living.LivingClient;
import client.gui.Gui;
import client.gui.GuiConsole;
import client.gui.element.InventoryButton;
import client.gui.ingame.GuiContainer;
import client.init.BlockMapping;
import client.init.EffectMapping;
import client.init.StatusEffectClient;
import client.input.Bind;
import client.item.ItemStackClient;
import client.renderer.Drawing;
import client.renderer.item.RenderItem;
import client.util.CrosshairType;
import client.vars.CVarCategory;
import client.vars.Variable;
import client.window.Draw;
import client.world.HitPositionClient;
import client.world.StateClient;
import client.world.WorldClient;
import common.assets.Textures;
import common.data.Color;
import common.data.CommonFlag;
import common.data.Energy;
import common.data.ItemCategory;
import common.data.ItemControl;
import common.network.IThreadListener;
import common.util.LocalPos;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class Client implements IThreadListener {
	private final Map<Integer, Long> bars = new TreeMap<>();
	private boolean drawDebug;
	public boolean isDm;
	private int itemUseCooldown;
	private int itemUseCooldownMax;
	public int thirdPersonView;
	public int fbX;
	public int fbY;
	private double tickFraction;
	private RenderItem renderItem;
	public Gui open;
	private EntityClient viewEntity;
	public WorldClient world;
	public LivingClient player;
	public HitPositionClient pointed;
	public LocalPos pointedLiquid;
	public LocalPos lookedBlock;

	public ItemCategory itemSelection = null;
	@Variable(name = "hud_margin", category = CVarCategory.GUI, min = 0, max = 120, unit = "px", display = "Seitenabstand der HUD")
	private int hudMargin = 4;
	@Variable(name = "crosshair_style", category = CVarCategory.GUI, display = "Fadenkreuz")
	private CrosshairType crosshair = CrosshairType.MOSAIC;
	@Variable(name = "info_overlay", category = CVarCategory.GUI, display = "Informations-Overlay")
	private boolean infoOverlay = true;
	private float lostHp;

	private void renderWorldHud(boolean crosshair) {
		// With no own player in view, selected is -1 and size 1, so no slot is highlighted.
		int selected = world != null && player != null && viewEntity == player ? player.getSelectedIndex() : -1;
		int size = world != null && player != null && viewEntity == player ? player.getHotbarSize() : 1;
		int total = 1;
		if(world != null && player != null && viewEntity == player && itemSelection != null) {
			total = 0;
			for(int z = 0; z < player.getHotbarSize(); z++)
				if(player.getStack(z) != null && player.getStack(z).getItem().getCategory() == itemSelection)
					total++;
			// If nothing matches, total is forced back to 1 so the width division above never
			// divides by zero.
			if(total == 0)
				total = 1;
		}
		int width = (fbX - 40) / total;
		int by = fbY - 40;
		// When the slots do not fit at 40 px, each one is squeezed to width, but the selected slot
		// and the one before it keep the full 40. For example, with fbX 800 and total 30, width is
		// 25, the row is 28*25+80+12 = 792 px wide, and xoff is 0, or 15 when slot 0 is selected.
		int xoff = (fbX - (width < 40 ? (total - 2) * width + 80 + width / 2 : total * 40 - 4)) / 2 + (width < 40 && selected == 0 ? 40 - width : 0) - 4;
		// An open console hides the whole world HUD.
		if(world != null && !(open instanceof GuiConsole) && player != null && viewEntity == player) {
			if(open == null) {
				if(crosshair && thirdPersonView == 0) {
					if(drawDebug)
						renderWorldDirections((float) tickFraction);
					else if(this.crosshair.getSize() != 0) {
						// -1 is opaque white, used while the cursor hits a block or entity.
						int color = pointed != null && pointed.type != HitPositionClient.ObjectType.MISS ? -1 : 0xffcfcfcf;
						int crosshairSize = this.crosshair.getSize();
						// A positive size draws two bars. Any other non-zero size uses the texture
						// instead.
						if(crosshairSize > 0) {
							Drawing.drawRect(fbX / 2 - 1, fbY / 2 - crosshairSize, 2, crosshairSize * 2, color);
							Drawing.drawRect(fbX / 2 - crosshairSize, fbY / 2 - 1, crosshairSize * 2, 2, color);
						}
						else {
							Drawing.drawTexturedRect(color, Textures.crosshair, 32, 32, fbX / 2 - 16, fbY / 2 - 16, 0, 0, 32, 32);
						}
					}
				}

				if(itemSelection != null) {
					int x = xoff;
					for(int n = 0; n < size; n++) {
						if(player.getStack(n) != null && player.getStack(n).getItem().getCategory() == itemSelection) {
							if(selected == n) {
								Drawing.drawRect(x - 4, by - 4, 40, 40, -0x1000000);
								Drawing.drawRect(x - 3, by - 3, 38, 38, -1);
							}
							InventoryButton.drawButton(Textures.background_wood, x - 2, by - 2, 36, 36);
							// This advance must match the ones in the two item passes below, or
							// the backgrounds, icons and overlays will drift apart.
							x += width < 40 && selected != n && selected != n + 1 ? width : 40;
						}
					}
				}

				String current = getHotbarText();
				if(current != null && !current.isEmpty()) {
					Drawing.drawTextUpward(current, Gui.FONT, fbX / 2, fbY - 60, -1);
				}

				if(itemSelection != null) {
					int cwidth = 120;
					int cheight = 16;
					int btx = (fbX - ItemCategory.values().length * cwidth) / 2;
					int bty = fbY - 100;
					for(int z = 0; z < ItemCategory.values().length; z++) {
						InventoryButton.drawButton(Textures.background_rock, btx + z * cwidth + 1, bty, cwidth - 2, cheight);
						Drawing.drawTextRight(ItemCategory.values()[z].toString(), Gui.SMALLFONT, btx + z * cwidth + cwidth - 2 - 4 + 1, bty + (cheight - Gui.SMALLFONT.getHeight()) / 2, itemSelection == ItemCategory.values()[z] ? -1 : 0xff808080);
						// keyBindsHotbar is indexed by category ordinal and needs at least as many
						// entries as there are categories.
						Bind bind = keyBindsHotbar[z].first();
						String ctl = bind.getInput() == null ? "n/a" : bind.getInput().getShortDescription();
						Drawing.drawText(ctl, Gui.SMALLFONT, btx + z * cwidth + 4 + 1, bty + (cheight - Gui.SMALLFONT.getHeight()) / 2, -1);
					}
				}
			}

			int x = fbX / 2;
			int y = 0;
			Iterator<Map.Entry<Integer, Long>> iter = bars.entrySet().iterator();
			long now = System.currentTimeMillis();
			while(iter.hasNext()) {
				Map.Entry<Integer, Long> status = iter.next();
				EntityClient ent;
				// A boss bar stays for 10 seconds after its last update. It is removed as soon as
				// it expires or its entity is gone or not living. The TreeMap stacks the bars 40
				// px apart in entity-id order.
				if(player != null && now - status.getValue() < 10000 && (ent = player.worldObj.getEntityByID(status.getKey())) instanceof LivingClient) {
					LivingClient entity = (LivingClient) ent;
					String s = entity.getName() + Color.GRAY + " [" + LivingClient.getHealthColor(entity.getHealth(), entity.getMaxHealth()) + entity.getHealth() + Color.GRAY + " / " + LivingClient.getMaxHpColor(entity.getMaxHealth()) + entity.getMaxHealth() + Color.GRAY + "]";
					Drawing.drawTextboxCentered(s, Gui.FONT, x, y, 0x3f000000);
					Drawing.drawRectBorder(x - 200, y + 20, 400, 10, 0xff000000, 0xff202020, 0xffcfcfcf, 0xff6f6f6f);
					Drawing.drawGradient(x - 200 + 2, y + 20 + 2, (int)(396f * ((float)entity.getHealth() / entity.getMaxHealth())), 6, entity.getColor() | 0xff000000, Drawing.mixColor(entity.getColor() | 0xff000000, 0xff000000));

					y += 40;
				}
				else {
					iter.remove();
				}
			}

			LivingClient entity = player;
			int w = 540;
			x = hudMargin;
			y = hudMargin;

			int hp = entity.getHealth();
			int max = entity.getMaxHealth();
			// A negative lostHp shortens the fill by that fraction and paints the gap in the
			// second colour. For example, 15/20 hp with lostHp -0.1 gives a fill of 0.65 plus a
			// 0.1 strip.
			drawStatBar(x, y, w, 24, (float)hp / max + Math.min(lostHp, 0), Math.abs(lostHp), 0xff0000, lostHp < 0 ? 0x9fcf : 0xcf9f00, Color.RED + "%d " + Color.DARK_GRAY + "/" + Color.DARK_RED + " %d", hp, max);
			if(entity.vehicle instanceof LivingClient) {
				LivingClient living = (LivingClient)entity.vehicle;
				int vh = living.getHealth();
				int vhMax = living.getMaxHealth();
				// The vehicle's health sits in the lower half of the player's health bar, 200 px
				// in.
				drawStatBar(x + 200, y + 24 - 12, w - 12 - 200, 12, (float)vh / vhMax, 0, living.species.color, 0, "");
			}
			y += 26;
			if(entity.hasFlag(CommonFlag.MOISTURED)) {
				int moist = entity.getMoisture();
				int maxm = entity.getMaxMoisture();
				w = 500;
				drawStatBar(x, y, w, 12, (float)moist / maxm, 0, 0x4f4fff, 0, "");
				y += 14;
			}
			if(entity.getMaxMana() > 0) {
				int mana = entity.getManaPoints();
				int maxm = entity.getMaxMana();
				w = 420;
				drawStatBar(x, y, w, 16, (float)mana / maxm, 0, 0xbf, 0, Color.VIOLET + "%d " + Color.DARK_GRAY + "/" + Color.DARK_VIOLET + " %d", mana, maxm);
				y += 18;
			}
			int nx = 0;
			for(Energy type : Energy.values()) {
				int energy = entity.getEnergy(type);
				if(energy > 0) {
					int emax = entity.getEnergyCap(type);
					w = 170;

					// Energy bars run two per row: the second starts at x+250, so its right edge
					// lines up with the 420 px mana bar.
					drawStatBar(x + nx * (420 - w), y, w, 16, (float)energy / emax, 0, entity.hasEnergyEffect(type) ? type.effect : type.effect, 0, Color.rgb(type.effect) + "%d " + Color.DARK_GRAY + "/" + Color.rgb(type.color) + " %d", energy, emax);

					if(++nx == 2) {
						nx = 0;
						y += 18;
					}
				}
			}
			// A half-filled last row still needs its line advance.
			if(nx != 0) {
				y += 18;
			}
			int armor = entity.getTotalArmorValue();
			if(armor > 0) {
				// Armor is scaled against a fixed 1024, not a per-entity maximum.
				int maxm = 1024;
				w = 480;
				drawStatBar(x, y, w, 16, (float)armor / maxm, 0, 0x707070, 0, Color.GRAY + "%d", armor);
				y += 18;
			}
			y += 6;
			w = 300;
			// experience is the filled fraction, so cap times fraction gives the points. For
			// example, 0.37 of 100 gives 37.
			drawStatBar(x, y, w, 16, player.experience, 0, 0x00af00, 0, Color.GREEN + "%d " + Color.DARK_GRAY + "/" + Color.DARK_GREEN + " %d   " + Color.ACID + "Level " + Color.ORK + "%d", (int)(player.xpBarCap() * player.experience), player.xpBarCap(), player.experienceLevel);
			y += 18;

			if(player.isRidingVehicle() && player.getHorseJumpPower() != 0.0F) {
				// The jump bar is pinned to the screen bottom, whatever the bars above it took up.
				y = fbY - hudMargin - 16;
				w = 240;
				drawStatBar(x, y, w, 16, player.getHorseJumpPower(), 0, 0x4040FF, 0, "");
				y += 18;
			}

			y += 6;
			y += 2;
			for(StatusEffectClient effect : player.getEffects()) {
				x += 6;
				EffectMapping potion = effect.getPotion();
				int color = potion.getColor();
				String desc = (potion.isBadEffect() ? Color.ORANGE : Color.ACID) + effect.getDurationString();
				Drawing.drawRectBorder(x - 2, y - 2, 36, 36, 0xff000000, 0xff202020, 0xffcfcfcf, 0xff6f6f6f);
				Drawing.drawGradient(x, y, 32, 32, color | 0xff000000, Drawing.mixColor(color | 0xff000000, 0xff000000));
				// A dark strip from the top covers the elapsed share. With 30 of 120 ticks left,
				// 24 of the 32 px are darkened. Infinite effects get a strip of height 0.
				Drawing.drawGradient(x, y, 32, 32 - (effect.isInfinite() ? 32 : (int)(32f * ((float)effect.getRemaining() / effect.getDuration()))), 0xff202020, 0xff202020);
				Drawing.drawTexturedRect(-1, potion.getIcon(), 32, 32, x, y, 0, 0, 32, 32);
				Drawing.drawTextRight(Color.NEON + potion.getPotency(effect.getAmplifier()), Gui.SMALLFONT, x + 32 - 1, y, -1);
				Drawing.drawTextCentered(desc, Gui.SMALLFONT, x + 16, y + 32 + 2 + 2, -1);
				x += 40;
			}
		}

		if(infoOverlay && world != null && open == null && player != null && viewEntity == player) {
			String desc = null;
			String line1 = null;
			String line2 = null;
			BlockClient blk = null;
			EntityClient entity = null;
			// A liquid under the cursor wins unless the block being looked at is itself a liquid.
			boolean isLiquid = pointedLiquid != null && (lookedBlock == null || !world.getState(lookedBlock).getBlock().isLiquid());
			if(pointed != null && pointed.type == HitPositionClient.ObjectType.BLOCK && pointed.block != null || isLiquid) {
				LocalPos pos = isLiquid ? pointedLiquid : pointed.block;
				StateClient state = world.getState(pos);
				BlockClient block = state.getBlock();
				// A liquid target must still be liquid, and a block target must not be air.
				// Otherwise no info box is drawn.
				if(isLiquid ? block.isLiquid() : block != BlockMapping.air) {
					blk = block;
					desc = block.getDisplay();
					line1 = block.getInfo();

					if(!block.isLiquid()) {
						// With the punching effect, the tool requirement is ignored and the tool
						// line is drawn in grey.
						boolean toolReq = !player.hasEffect(EffectMapping.punching);
						boolean harvestable = player.canHarvestBlock(block);
						line2 = Color.BLUE + "Werkzeug" + Color.DARK_GRAY + ": " + (block.getMiningTool() != null ? ((toolReq ? (harvestable ? Color.GREEN : Color.RED) : Color.LIGHT_GRAY) + block.getMiningTool().getDisplay()) + (block.getMiningTool().isLevelled() ? (toolReq ? (harvestable ? Color.ORK : Color.CRIMSON) : Color.DARK_GRAY) + " Level " + (toolReq ? (harvestable ? Color.DARK_GREEN : Color.DARK_RED) : Color.GRAY) + (block.getMiningLevel() + 1) : "") : (Color.GRAY + "Keins"));
					}
				}
			}
			else if(pointed != null && pointed.type == HitPositionClient.ObjectType.ENTITY && pointed.entity != null) {
				entity = pointed.entity;
				desc = entity instanceof LivingClient ? Color.rgb(((LivingClient)entity).getColor()) + Color.stripCodes(((LivingClient)entity).getName()) : Color.LIGHT_GRAY + entity.getName();
				line1 = entity.getInfo(player);
				// The species is shown only when the stripped name differs from it.
				line2 = entity instanceof LivingClient && !Color.stripCodes(((LivingClient)entity).getName()).equals(((LivingClient)entity).getSpecies().display) ? Color.CYAN + ((LivingClient)entity).getSpecies().display : null;
			}

			if(desc != null) {
				int nh = 50;
				Drawing.drawRectBorder(fbX / 2 - 180, hudMargin, 360, nh, 0xff6f6f6f, 0xff000000, 0xffafafaf, 0xff4f4f4f);
				Draw.enableBlend();
				Drawing.drawTexturedRect(0x3fffffff, Textures.background_rock, 32, 32, fbX / 2 - 180 + 2, hudMargin + 2, 0, 0, 360 - 4, nh - 4);
				Draw.disableBlend();
				Drawing.drawTextCentered(desc, Gui.FONT, fbX / 2, hudMargin + 4, -1);
				if(line1 != null)
					Drawing.drawTextCentered(line1, Gui.SMALLFONT, fbX / 2, hudMargin + nh - 4 - Gui.SMALLFONT.getHeight() * 2 - 2, -1);
				if(line2 != null)
					Drawing.drawTextCentered(line2, Gui.SMALLFONT, fbX / 2, hudMargin + nh - 4 - Gui.SMALLFONT.getHeight(), -1);

				int pos = 0;
				int w = 360;
				int h = 16;
				for(int z = 0; z < ItemControl.values().length; z++) {
					ItemControl action = ItemControl.values()[z];
					String act = blk != null ? blk.getBlockAction(action) : (entity != null ? entity.getActionDesc(action) : null);
					// An action that begins with the marker has no part for non-DMs, so it is
					// skipped for them.
					if(act != null && (isDm || !act.startsWith("\uf002"))) {
						int x = fbX / 2 - w / 2;
						int y = hudMargin + nh + 2 + pos * (h + 2);

						InventoryButton.drawButton(Textures.background_rock, x, y, w, h);
						// Block and entity actions use the first ItemControl.values().length
						// entries of keyBindsAction.
						Bind bind = keyBindsAction[z].first();
						String ctl = bind.getInput() == null ? "n/a" : bind.getInput().getShortDescription();
						Drawing.drawText(ctl, Gui.SMALLFONT, x + 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);
						// the part from the marker on is shown to DMs only, the part before it to everyone else
						int idx = act.indexOf((char)61442);
						Drawing.drawTextRight(idx < 0 ? act : (isDm ? act.substring(idx) : act.substring(0, idx)), Gui.SMALLFONT, x + w - 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);

						pos++;
					}
				}
			}
			if(itemSelection != null) {
				ItemStackClient stack = player.getHeldItem();
				if(stack != null) {
					int pos = 0;
					int w = 360;
					int h = 16;
					for(int z = 0; z < ItemControl.values().length; z++) {
						// Item actions are read in reverse and stacked upward from above the
						// category bar, so the first action ends up on top.
						ItemControl action = ItemControl.values()[ItemControl.values().length - 1 - z];
						String act = stack.getItem().getItemAction(action);
						if(act != null && (isDm || !act.startsWith("\uf002"))) {
							int x = fbX / 2 - w / 2;
							int y = fbY - 104 - h - 2 - pos * (h + 2);

							InventoryButton.drawButton(Textures.background_rock, x, y, w, h);
							// Item actions use the second half of keyBindsAction. With 4 controls,
							// z 0 is action 3 and bind 7.
							Bind bind = keyBindsAction[ItemControl.values().length * 2 - 1 - z].first();
							String ctl = bind.getInput() == null ? "n/a" : bind.getInput().getShortDescription();
							Drawing.drawText(ctl, Gui.SMALLFONT, x + 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);
							int idx = act.indexOf((char)61442);
							Drawing.drawTextRight(idx < 0 ? act : (isDm ? act.substring(idx) : act.substring(0, idx)), Gui.SMALLFONT, x + w - 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);

							pos++;
						}
					}
					Bind[] binds = new Bind[] {Bind.THROW, Bind.DISPOSE, Bind.DESELECT, Bind.INVENTORY, Bind.SELECT_PREV, Bind.SELECT_NEXT};
					// This must stay parallel to binds, one label per entry.
					String[] names = new String[] {"Werfen", "Ablegen", "Abwahl", "\u00d6ffnen", "<<", ">>"};
					int x = (fbX - ItemCategory.values().length * 120) / 2 + 1;
					// The six buttons take (6-2+1)/2 = 2 rows above the item-action base plus one
					// more. Even entries go at the left end of the category row and odd ones at
					// its right end.
					int y = fbY - 104 - h - 2 - (binds.length - 2 + 1) / 2 * (h + 2);
					w = 120 - 2;
					for(int z = 0; z < binds.length; z++) {
						Bind bind = binds[z];
						InventoryButton.drawButton(Textures.background_rock, x, y, w, h);
						String ctl = bind.getInput() == null ? "n/a" : bind.getInput().getShortDescription();
						Drawing.drawText(ctl, Gui.SMALLFONT, x + 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);
						Drawing.drawTextRight(names[z], Gui.SMALLFONT, x + w - 4, y + (h - Gui.SMALLFONT.getHeight()) / 2, -1);
						if((z & 1) == 0)
							x += (ItemCategory.values().length - 1) * 120;
						else {
							x -= (ItemCategory.values().length - 1) * 120;
							y += h + 2;
						}
					}
				}
			}
		}

		if(world != null && open == null && player != null && viewEntity == player) {
			Draw.enableBlend();
			if(itemSelection != null) {
				int xPos = xoff;
				int cnt = 0;
				for(int index = 0; index < size; ++index) {
					ItemStackClient itemstack = player.getStack(index);
					if(itemstack != null && itemstack.getItem().getCategory() == itemSelection) {
						// A squeezed icon is clipped to width-2 so the next icon can overlap it.
						// The last visible icon, the selected one and the one before the selection
						// stay whole.
						if(width < 40 && selected != index && selected != index + 1 && cnt != total - 1)
							scissor(xPos, fbY - (by + 32), width - 2, 32);
						Draw.enableDepth();
						renderItem.renderInGui(itemstack, xPos, by);
						if(width < 40 && selected != index && selected != index + 1 && cnt != total - 1)
							Draw.endScissor();
						xPos += width < 40 && selected != index && selected != index + 1 ? width : 40;
						cnt++;
					}
				}
			}
			Draw.disableBlend();
		}

		// The overlays are drawn after this with depth testing off, so they always cover the
		// icons.
		Draw.disableCull();
		Draw.enableBlend();
		Draw.disableDepth();

		if(world != null && open == null && player != null && viewEntity == player && itemSelection != null) {
			int xPos = xoff;
			for(int index = 0; index < size; ++index) {
				ItemStackClient itemstack = player.getStack(index);
				if(itemstack != null && itemstack.getItem().getCategory() == itemSelection) {
					// In a squeezed row, the count and cooldown overlay only fits when the slot is
					// at least 34 px wide, so narrower slots show it only when selected.
					if(width >= 34 || index == selected) {
						// The cooldown is shown only on the slot the player really holds, not on
						// the slot that is shown as selected.
						GuiContainer.renderOverlay(itemstack, xPos, by, null, index == player.getSelectedIndex() ? itemUseCooldown : 0, itemUseCooldownMax);
					}
					xPos += width < 40 && selected != index && selected != index + 1 ? width : 40;
				}
			}
		}
	}
}
