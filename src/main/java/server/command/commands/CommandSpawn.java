/*
 * Spawns lightning strikes or entities at a position, repeated count times (1 to 1024). Entity
 * types come from the race registry by DNA name, which builds a Living of that species, or from
 * the entity class registry through a World constructor. An optional tag is merged into each
 * entity before it enters the world and a postTag after. The command returns the spawned IDs
 * joined by commas, or null for lightning.
 */
package server.command.commands;

import common.data.CommonFlag;
import common.util.ExtMath;
import common.util.Vec3;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.entity.Entity;
import server.entity.living.Living;
import server.init.Objects;
import server.init.RaceMap;
import server.living.LivingInfo;
import server.network.Player;
import server.tags.TagObject;
import server.world.World;

public class CommandSpawn extends Command {

	public CommandSpawn() {
		super("spawn");

		// Names are collected in a TreeSet, so the type list is sorted and a name found in more
		// than one registry appears once.
		Set<String> names = new TreeSet<>();

		for (Class<? extends Entity> clazz : Objects.classes()) {
			names.add(Objects.getName(clazz));
		}

		for (LivingInfo clazz : RaceMap.dna()) {
			names.add(clazz.dna);
		}

		names.add("lightning");

		addEnum("type", String.class, names);
		addVector("position", true, true);
		setParamsOptional();
		addTag("tag");
		addFlag("noinit", 'n');
		addInt("count", 'c', 1, 1024, 1);
		addTag("postTag", 'p');
	}

	public Object exec(CommandEnvironment env, Executor exec, String type, Vec3 pos, TagObject tag,
			boolean noinit, int count, TagObject postTag) {
		World world = env.getWorld();

		if (type.equalsIgnoreCase("lightning")) {
			for (int z = 0; z < count; z++) {
				int color = 0xffffff;

				// The color comes from an int tag or a hex string such as "ff0000". An unparsable
				// string keeps the white default.
				if (tag != null && tag.hasInt("color")) {
					color = tag.getInt("color");
				} else if (tag != null && tag.hasString("color")) {
					try {
						color = Integer.parseUnsignedInt(tag.getString("color"), 16);
					} catch (NumberFormatException e) {
					}
				}

				// Damage defaults to 0 and fire to false. The player's entity is passed only when
				// a player runs the command and the tag sets summoned to true.
				world.strikeLightning(pos.x, pos.y, pos.z, color,
						tag == null || !tag.hasInt("damage") ? 0 : tag.getInt("damage"),
						tag != null && tag.hasBool("fire") && tag.getBool("fire"),
						!exec.isPlayer() || tag == null || !tag.hasBool("summoned")
								|| !tag.getBool("summoned") ? null : ((Player) exec).getPresentEntity());
			}

			exec.log("%sBlitz bei %d, %d, %d erschaffen", count == 1 ? "" : count + "x ", ExtMath.floord(pos.x),
					ExtMath.floord(pos.y), ExtMath.floord(pos.z));
		} else {
			LivingInfo info = RaceMap.byDnaName(type);
			// A DNA name takes precedence, and the class registry is consulted only when no race
			// matches.
			Class<? extends Entity> clazz = info != null ? null : Objects.byName(type);
			List<String> spawned = new ArrayList<>();
			Entity first = null;

			for (int z = 0; z < count; z++) {
				Entity entity = null;

				if (info != null) {
					entity = new Living(world, info.species);
				} else if (clazz != null) {
					try {
						entity = clazz.getConstructor(World.class).newInstance(world);
					} catch (Exception e) {
					}
				}

				// A failed constructor aborts the command, but entities spawned in earlier
				// iterations stay in the world.
				if (entity == null)
					throw new RunException("Objekt konnte nicht erzeugt werden");

				entity.setLocationAndAngles(pos.x, pos.y, pos.z, world.rand.floatv() * 360.0F, 0.0F);

				// Write, merge, then read back, so only the keys present in the tag change on the
				// entity.
				if (tag != null) {
					TagObject ent = new TagObject();
					entity.writeTags(ent);
					ent.merge(tag);
					entity.readTags(ent);
				}

				// Unless noinit is set, living entities whose species lacks the CAMERA flag copy
				// character data from the race info.
				if (!noinit && entity instanceof Living living && !living.species.hasFlag(CommonFlag.CAMERA))
					living.copyCharacter(info);

				world.spawnEntityInWorld(entity);

				// The postTag is applied after spawning, so its values act on the entity as it
				// exists in the world.
				if (postTag != null) {
					TagObject ent = new TagObject();
					entity.writeTags(ent);
					ent.merge(postTag);
					entity.readTags(ent);
				}

				spawned.add("#" + entity.getId());

				if (first == null)
					first = entity;
			}

			// The display name is the race's name or the first entity's raw name. Since count is
			// at least 1, first is set here.
			exec.log("%s%s bei %d, %d, %d erschaffen", count == 1 ? "" : count + "x ",
					info != null ? info.dnaDisplay : first.getRawName(), ExtMath.floord(pos.x), ExtMath.floord(pos.y),
					ExtMath.floord(pos.z));

			return join(",", spawned);
		}

		return null;
	}
}
