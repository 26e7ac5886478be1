/*
 * Defines the fixed set of status effects as instances of an Enumeration subclass, each with a
 * display name, a potion name, a bad flag, a colour, a maximum strength and a base duration.
 * Anonymous subclasses override hooks for per-update behaviour (onUpdate), instant impact
 * (onImpact), tooltip lines and effectiveness. The static block fills a name lookup from VALUES
 * after every constant exists, so getByName only works once the class is initialized. StatusEffect
 * holds one of these with an amplifier and passes its remaining ticks into onUpdate.
 */
package server.effect;

import common.data.Color;
import common.util.Enumeration;

import java.util.HashMap;
import java.util.Map;

import server.entity.DamageSource;
import server.entity.living.Living;
import server.entity.projectile.ThrownItem;
import server.item.ItemStack;
import server.vars.Vars;

public class Effect extends Enumeration<Effect> {

	/**
	 * Returns null for a name that no effect registered, since the lookup is a plain HashMap.
	 */
	public static Effect getByName(final String name) {
		return LOOKUP.get(name);
	}

	public static final Effect
		SPEED = new Effect("speed", 2, 180, "Schnelligkeit", "Trank der Schnelligkeit", false, 8171462) {
			@Override
			public ItemStack.ItemProperty getTooltip(final int amp) {
				// Bonus grows linearly with the amplifier: amp 0 gives +20%, amp 1 gives +40%.
				return new ItemStack.ItemProperty("mod_speed", String.format(Color.BLUE + "+%d%% Geschwindigkeit", 20 * (amp + 1)), -1);
			}
		},

		SLOWNESS = new Effect("slowness", 1, 90, "Langsamkeit", "Trank der Langsamkeit", true, 5926017) {
			@Override
			public ItemStack.ItemProperty getTooltip(final int amp) {
				return new ItemStack.ItemProperty("mod_speed", String.format(Color.RED + "-%d%% Geschwindigkeit", 15 * (amp + 1)), -1);
			}
		},

		PUNCHING = new Effect("punching", "Schlagkraft", "Trank der Schlagkraft", false, 16776960),

		STRENGTH = new Effect("strength", 2, 180, "St\u00e4rke", "Trank der St\u00e4rke", false, 9643043) {
			@Override
			public ItemStack.ItemProperty getTooltip(final int amp) {
				return new ItemStack.ItemProperty("mod_damage", String.format(Color.BLUE + "+%d%% Angriffsschaden", 50 * (amp + 1)), -1);
			}
		},

		HEAL = new Effect("health", 2, "Direktheilung", "Trank der Heilung", false, 16262179) {
			@Override
			public void onImpact(final ThrownItem potion, final Living thrower, final Living entity, final int amp, final double effect) {
				// Invertierte Trank-Effekte?
				if (entity.arePotionsInverted()) {
					if (Vars.damagePotion) {
						// Damage doubles per amplifier level and is scaled by effect, rounded half
						// up: effect 1.0 gives 6 at amp 0 and 12 at amp 1, effect 0.5 at amp 0
						// gives 3.
						final int dmg = (int) ((effect * (6 << amp)) + 0.5);
						// Without a thrown item the damage is plain magic; with one, the potion
						// and thrower are recorded as the indirect source.
						if (potion == null) {
							entity.attackEntityFrom(DamageSource.magic, dmg);
						} else {
							entity.attackEntityFrom(DamageSource.causeIndirectMagicDamage(potion, thrower), dmg);
						}
					}
				} else {
					// Heals 4 << amp scaled by effect, clamped at 0 so a negative effect never
					// heals a negative amount.
					entity.heal(Math.max((int) ((effect * (4 << amp)) + 0.5), 0));
				}
			}
		},

		DAMAGE = new Effect("damage", 2, "Direktschaden", "Trank des Schadens", true, 4393481) {
			@Override
			public void onImpact(final ThrownItem potion, final Living thrower, final Living entity, final int amp, final double effect) {
				// Invertierte Trank-Effekte?
				if (entity.arePotionsInverted()) {
					entity.heal(Math.max((int) ((effect * (4 << amp)) + 0.5), 0));
				} else {
					if (Vars.damagePotion) {
						final int dmg = (int) ((effect * (6 << amp)) + 0.5);
						if (potion == null) {
							entity.attackEntityFrom(DamageSource.magic, dmg);
						} else {
							entity.attackEntityFrom(DamageSource.causeIndirectMagicDamage(potion, thrower), dmg);
						}
					}
				}
			}
		},

		JUMP = new Effect("jump_boost", "Sprungkraft", "Trank der Sprungkraft", false, 0x22FF4C),
		NAUSEA = new Effect("nausea", "\u00dcbelkeit", "Trank der \u00dcbelkeit", true, 5578058) {
			// Overrides the 0.5 default that bad effects would otherwise get.
			@Override
			public double getEffectiveness() {
				return 0.25D;
			}
		},

		REGENERATION = new Effect("regeneration", 2, 45, "Regeneration", "Trank der Regeneration", false, 13458603) {
			@Override
			public void onUpdate(final Living entity, final int duration, final int amp) {
				// The heal interval halves per amplifier level: 50 ticks at amp 0, 25 at amp 1;
				// from amp 6 the shift yields 0 and the k <= 0 check heals on every call and
				// avoids a modulo by zero.
				final int k = 50 >> amp;
				// duration here is the remaining tick count passed from StatusEffect, so the
				// interval is counted down from the effect's remaining time.
				if (k <= 0 || duration % k == 0) {
					if (entity.getHealth() < entity.getMaxHealth()) {
						entity.heal(1);
					}
				}
			}

			@Override
			public double getEffectiveness() {
				return 0.25D;
			}
		},

		RESISTANCE = new Effect("resistance", "Resistenz", "Trank des Widerstandes", false, 10044730),
		FIRE_RESISTANCE = new Effect("fire_resistance", 1, 180, "Feuerschutz", "Trank der Feuerresistenz", false, 14981690),

		MANA_GENERATION = new Effect("mana_generation", "Manaschub", "Trank des Manaschubes", false, 3035801) {
			@Override
			public void onUpdate(final Living entity, final int duration, final int amp) {
				// Same interval scheme as regeneration but starting at 40 ticks, restoring one
				// mana point while below the maximum.
				final int k = 40 >> amp;
				if (k <= 0 || duration % k == 0) {
					if (entity.getManaPoints() < entity.getMaxMana()) {
						entity.healMana(1);
					}
				}
			}
		},

		FLOATING = new Effect("floating", "Schweben", "Trank des Schwebens", false, 8356754),
		FLYING = new Effect("flying", "Flugkraft", "Trank der Flugkraft", false, 8356754),

		BLINDNESS = new Effect("blindness", "Blindheit", "Trank der Blindheit", true, 2039587) {
			@Override
			public double getEffectiveness() {
				return 0.25D;
			}
		},

		NIGHT_VISION = new Effect("night_vision", 1, 180, "Nachtsicht", "Trank der Nachtsicht", false, 2039713),
		STABILITY = new Effect("stability", 1, 180, "Stabilit\u00e4t", "Trank der Standfestigkeit", false, 5797459),
		WEAKNESS = new Effect("weakness", 1, 90, "Schw\u00e4che", "Trank der Schw\u00e4che", true, 4738376) {
			@Override
			public ItemStack.ItemProperty getTooltip(final int amp) {
				return new ItemStack.ItemProperty("mod_damage", String.format(Color.RED + "-%d%% Angriffsschaden", 20 * (amp + 1)), -1);
			}
		},

		POISON = new Effect("poison", 2, 45, "Vergiftung", "Trank der Vergiftung", true, 5149489) {
			@Override
			public void onUpdate(final Living entity, final int duration, final int amp) {
				// Interval starts at 25 ticks (12 at amp 1); damage is only dealt while health is
				// above 1 and Vars.damagePoison is set.
				final int j = 25 >> amp;
				if (j <= 0 || duration % j == 0) {
					if (Vars.damagePoison && entity.getHealth() > 1) {
						entity.attackEntityFrom(DamageSource.magic, 1);
					}
				}
			}

			@Override
			public double getEffectiveness() {
				return 0.25D;
			}
		},

		RADIATION = new Effect("radiation", "Strahlung", "Radioaktiver Trank", true, 0x00FF00) {
			@Override
			public void onUpdate(final Living entity, final int duration, final int amp) {
				// Timed by the entity's own tick counter rather than the remaining duration, so it
				// fires every 20 entity ticks whatever the effect's length, dealing 1 + amp.
				if (entity.ticksExisted % 20 == 0) {
					if (Vars.damageRadiation) {
						entity.attackEntityFrom(DamageSource.radiation, 1 + amp);
					}
				}
			}
		},

		MANA = new Effect("mana", 2, "Mana", "Manatrank", false, 0xFF) {
			@Override
			public void onImpact(final ThrownItem potion, final Living thrower, final Living entity, final int amp, final double effect) {
				// Restores 4 << amp mana scaled by effect, ignoring potion inversion unlike HEAL
				// and DAMAGE.
				entity.healMana(Math.max((int) ((effect * (4 << amp)) + 0.5), 0));
			}
		},
		ITEM_REGENERATION = new Effect("item_regeneration", "Unendlichkeit", "Trank der Unendlichkeit", false, 0x3F00FF) {
			@Override
			public void onUpdate(final Living entity, final int duration, final int amp) {
				final int k = 40 >> amp;
				// Interval starts at 40 ticks and halves per amplifier level, as for mana
				// generation.
				if (k <= 0 || duration % k == 0) {

					// Starts at a random slot and wraps to slot 0 at the end, so the loop visits
					// each slot once and grows the first non-empty stack found that is below 100
					// items.
					int n = entity.worldObj.rand.zrange(entity.getInventory().length);
					for (int z = 0; z < entity.getInventory().length; z++) {
						final ItemStack stack = entity.getInventory()[n++];
						if (n >= entity.getInventory().length) {
							n = 0;
						}

						if (stack != null && !stack.isEmpty() && stack.getSize() < 100) {
							stack.incrSize();
							break;
						}
					}
				}
			}
		};

	/**
	 * Ordinals of these values drive getPrefix and StatusEffect.hashCode.
	 */
	public static final Effect[] VALUES = values(Effect.class);

	private static final Map<String, Effect> LOOKUP = new HashMap<>();

	static {
		// Keyed by name; a repeated name would leave only the later effect reachable.
		for (final Effect potion : VALUES) {
			LOOKUP.put(potion.name, potion);
		}
	}

	/**
	 * Indexed by amplifier - 1, so amplifier 1 shows "II" and amplifier 9 shows "X".
	 */
	private static final String[] POTENCIES = {
		"II",
		"III",
		"IV",
		"V",
		"VI",
		"VII",
		"VIII",
		"IX",
		"X"
	};

	/**
	 * Picked by ordinal modulo the array length, so effects beyond the array length reuse earlier
	 * prefixes.
	 */
	private static final String[] PREFIXES = {
		"Gew\u00f6hnlicher",
		"Langweiliger",
		"Fader",
		"Klarer",
		"Milchiger",
		"Tr\u00fcber",
		"Schlichter",
		"D\u00fcnnfl\u00fcssiger",
		"Seltsamer",
		"Flauer",
		"Wuchtiger",
		"Verpfuschter",
		"Cremiger",
		"Milder",
		"Sanfter",
		"Gef\u00e4lliger",
		"Dickfl\u00fcssiger",
		"Vornehmer",
		"Raffinierter",
		"Lieblicher",
		"Flinker",
		"Verfeinerter",
		"Belebender",
		"Prickelnder",
		"Starker",
		"Fauler",
		"Geruchloser",
		"Ranziger",
		"Rauer",
		"Bei\u00dfender",
		"Widerlicher",
		"Stinkender"
	};

	private final String potionDisplay;
	private final boolean bad;
	/**
	 * Set to true only by the six-argument constructor.
	 */
	private final boolean instant;
	private final int color;
	private final int maxStrength;
	private final int baseDuration;

	/**
	 * Timed effect with an explicit base duration.
	 */
	private Effect(final String name, final int maxStrength, final int baseDuration, final String display, final String potionDisplay, final boolean bad, final int color) {
		this(name, maxStrength, baseDuration, display, potionDisplay, bad, color, false);
	}

	/**
	 * Instant effect: base duration fixed at 0.
	 */
	private Effect(final String name, final int maxStrength, final String display, final String potionDisplay, final boolean bad, final int color) {
		this(name, maxStrength, 0, display, potionDisplay, bad, color, true);
	}

	private Effect(final String name, final int maxStrength, final int baseDuration, final String display, final String potionDisplay, final boolean bad, final int color, final boolean instant) {
		super(name, display);
		this.bad = bad;
		this.instant = instant;
		this.color = color;
		this.maxStrength = maxStrength;
		this.baseDuration = baseDuration;
		this.potionDisplay = potionDisplay;
	}

	/**
	 * Effect with no strength or base duration, not instant.
	 */
	private Effect(final String name, final String display, final String potionDisplay, final boolean bad, final int color) {
		this(name, 0, 0, display, potionDisplay, bad, color, false);
	}

	@Override
	public final String toString() {
		return name;
	}

	public final String getPrefix() {
		return PREFIXES[ordinal() % PREFIXES.length];
	}

	/**
	 * Amplifier 0 adds nothing, 1 to 9 add a numeral II to X, anything else adds amplifier + 1 as
	 * digits: 10 gives " 11", -1 gives " 0".
	 */
	public final String getPotency(final int amplifier) {
		return amplifier >= 1 && amplifier <= 9
				? " " + POTENCIES[amplifier - 1]
				: amplifier == 0 ? "" : " " + (amplifier + 1);
	}

	public final String getDisplay(final int amplifier) {
		return display + getPotency(amplifier);
	}

	public final String getPotionDisplay() {
		return potionDisplay;
	}

	public final boolean isBadEffect() {
		return bad;
	}

	public final int getColor() {
		return color;
	}

	public final int getMaxStrength() {
		return maxStrength;
	}

	public final int getBaseDuration() {
		return baseDuration;
	}

	public final boolean isInstant() {
		return instant;
	}

	/**
	 * Default has no tooltip line; only effects that change speed or damage override it.
	 */
	public ItemStack.ItemProperty getTooltip(final int amp) {
		return null;
	}

	/**
	 * No-op hooks by default; no effect in this class overrides them.
	 */
	public void removeModifiers(final Living entity, final int amp) { }

	public void addModifiers(final Living entity, final int amp) { }

	public void onUpdate(final Living entity, final int duration, final int amp) { }

	public void onImpact(final ThrownItem potion, final Living thrower, final Living entity, final int amp, final double effect) { }

	/**
	 * Bad effects default to 0.5 and others to 1.0; nausea, regeneration, blindness and poison
	 * override it with 0.25.
	 */
	public double getEffectiveness() {
		return bad ? 0.5D : 1.0D;
	}
}
