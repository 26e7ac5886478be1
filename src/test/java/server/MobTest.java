/*
 * Each test starts its own server in a temporary directory, has it build a flat world by script
 * command, then spawns a zombie aimed at a human and follows the chase, the hit, the kill, the
 * drops and the removal. Every server call runs on the server thread through on, and await polls
 * until a condition holds. The registries are loaded once for the class, and each server is ended
 * after its test.
 */
package server;

import static server.ServerTasks.await;
import static server.ServerTasks.on;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import server.entity.DamageSource;
import server.entity.item.Drop;
import server.entity.living.Living;
import server.init.Races;
import server.world.World;

/** Mobs in a flat world; the registries come from RegisteredData. */
class MobTest {
	@TempDir
	Path dir;
	private Server server;

	@BeforeAll
	static void registerData() {
		RegisteredData.register();
	}

	/**
	 * Only flatWorld sets server, so every test must call it first.
	 */
	@AfterEach
	void stop() throws Exception {
		this.server.end();
		await("Serverende", () -> !this.server.isRunning());
	}

	/**
	 * A fresh save file in the temp dir means the server starts with no world, so the world exists
	 * only once getMainWorld is non-null.
	 */
	private World flatWorld() throws Exception {
		this.server = new Server(this.dir.resolve("mobs.cdt.gz").toFile());
		await("Serverstart", this.server::isStarted);
		on(server, () -> {
			this.server.getScriptEnvironment().execute("recreate -s 5 flachwelt", this.server);
			return null;
		});
		await("Weltgenerierung", () -> on(server, () -> this.server.getMainWorld() != null));
		return on(server, this.server::getMainWorld);
	}

	/**
	 * A zombie set on a human walks over the flat ground to it and hits it (the sight check must
	 * see through air); killed, it drops what it holds and leaves the world.
	 */
	@Test
	void zombieHuntsItsTargetAndDiesWithDrops() throws Exception {
		final World world = flatWorld();
		final Living[] mobs = on(server, () -> {
			final Living zombie = new Living(world, Races.zombie_species);
			zombie.setLocationAndAngles(0.5, 4.0, 0.5, 0.0f, 0.0f);
			zombie.copyCharacter(Races.zombie);
			world.spawnEntityInWorld(zombie);
			final Living human = new Living(world, Races.human);
			human.setLocationAndAngles(8.5, 4.0, 0.5, 0.0f, 0.0f);
			world.spawnEntityInWorld(human);
			zombie.node.setAttackTarget(human);
			return new Living[] {zombie, human};
		});
		final Living zombie = mobs[0], human = mobs[1];
		assertTrue(on(server, () -> zombie.canEntityBeSeen(human)));
		await("Angriff", () -> on(server, () -> human.getHealth() < human.getMaxHealth()));
		// The zombie started at x 0.5 and the human at 8.5, so being past 4.0 shows it walked more
		// than halfway.
		assertTrue(on(server, () -> zombie.posX > 4.0));
		assertNotNull(on(server, zombie::getHeldItem));
		assertFalse(on(server, () -> {
			zombie.attackEntityFrom(DamageSource.generic, 1000);
			return zombie.isEntityAlive();
		}));
		// Distance squared below 4.0 means the drop lies within 2 blocks of the zombie.
		assertTrue(on(server, () -> world.getEntities().stream().anyMatch(entity -> entity instanceof Drop && entity.getDistanceSqToEntity(zombie) < 4.0)));
		// Removal is awaited because it need not happen at the moment of death.
		await("Entfernt", () -> on(server, () -> !world.getEntities().contains(zombie)));
	}
}
