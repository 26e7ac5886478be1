package server;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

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

	@AfterEach
	void stop() throws Exception {
		this.server.end();
		await("Serverende", () -> !this.server.isRunning());
	}

	private static void await(String what, Callable<Boolean> done) throws Exception {
		final long end = System.currentTimeMillis() + 60000L;
		while (!done.call()) {
			assertTrue(System.currentTimeMillis() < end, "Zeit\u00fcberschreitung: " + what);
			Thread.sleep(20L);
		}
	}

	private <T> T on(Callable<T> task) throws Exception {
		final CompletableFuture<T> result = new CompletableFuture<>();
		this.server.schedule(() -> {
			try {
				result.complete(task.call());
			}
			catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(30L, TimeUnit.SECONDS);
	}

	private World flatWorld() throws Exception {
		this.server = new Server(this.dir.resolve("mobs.cdt.gz").toFile());
		await("Serverstart", this.server::isStarted);
		on(() -> {
			this.server.getScriptEnvironment().execute("recreate -s 5 flachwelt", this.server);
			return null;
		});
		await("Weltgenerierung", () -> on(() -> this.server.getMainWorld() != null));
		return on(this.server::getMainWorld);
	}

	/**
	 * A zombie set on a human walks over the flat ground to it and hits it (the sight check must
	 * see through air); killed, it drops what it holds and leaves the world.
	 */
	@Test
	void zombieHuntsItsTargetAndDiesWithDrops() throws Exception {
		final World world = flatWorld();
		final Living[] mobs = on(() -> {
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
		assertTrue(on(() -> zombie.canEntityBeSeen(human)));
		await("Angriff", () -> on(() -> human.getHealth() < human.getMaxHealth()));
		assertTrue(on(() -> zombie.posX > 4.0));
		assertNotNull(on(zombie::getHeldItem));
		assertFalse(on(() -> {
			zombie.attackEntityFrom(DamageSource.generic, 1000);
			return zombie.isEntityAlive();
		}));
		assertTrue(on(() -> world.getEntities().stream().anyMatch(entity -> entity instanceof Drop && entity.getDistanceSqToEntity(zombie) < 4.0)));
		await("Entfernt", () -> on(() -> !world.getEntities().contains(zombie)));
	}
}
