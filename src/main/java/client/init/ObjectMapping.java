/*
 * Links numeric object ids to client entity classes, and those classes to display info with action
 * names. register numbers the built-in classes from 1 in call order, from DropClient at 1 to
 * MimicClient at 16, so reordering its calls changes the ids. map and clear manage only the info
 * table; clear leaves the id table in place.
 */
package client.init;

import client.entity.EntityClient;
import client.entity.item.BoatClient;
import client.entity.item.CrystalClient;
import client.entity.item.DropClient;
import client.entity.item.FallingClient;
import client.entity.item.MimicClient;
import client.entity.item.MinecartClient;
import client.entity.item.NukeClient;
import client.entity.item.TntClient;
import client.entity.projectile.ArrowClient;
import client.entity.projectile.BoxClient;
import client.entity.projectile.BulletClient;
import client.entity.projectile.ChargeClient;
import client.entity.projectile.DieClient;
import client.entity.projectile.FireballClient;
import client.entity.projectile.HookClient;
import client.entity.projectile.ThrownItemClient;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public abstract class ObjectMapping
{
	public static record ObjectInfo(String display, String[] actions)
	{
		
	}
	
	private static final Map<Integer, Class<? extends EntityClient>> MAPPING = new HashMap<>();
	/**
	 * Keyed by class identity, so a subclass has no entry unless it is mapped itself.
	 */
	private static final Map<Class<? extends EntityClient>, ObjectInfo> INFO = new IdentityHashMap<>();
	
	private static void register(Class<? extends EntityClient> clazz)
	{
		// The next id is the current size plus one, so ids stay consecutive from 1 as long as
		// nothing is removed.
		MAPPING.put(Integer.valueOf(MAPPING.size() + 1), clazz);
	}

	public static Class<? extends EntityClient> byId(int id)
	{
		// Ids that were never registered give null.
		return MAPPING.get(id);
	}
	
	public static void map(Class<? extends EntityClient> clazz, ObjectInfo info)
	{
		INFO.put(clazz, info);
	}
	
	public static void clear()
	{
		INFO.clear();
	}
	
	public static ObjectInfo getInfo(Class<? extends EntityClient> clazz)
	{
		return INFO.get(clazz);
	}
	
	public static void register()
	{
		register(DropClient.class);
		register(ThrownItemClient.class);
		register(DieClient.class);
		register(ArrowClient.class);
		register(FireballClient.class);
		register(ChargeClient.class);
		register(BoxClient.class);
		register(TntClient.class);
		register(FallingClient.class);
		register(BoatClient.class);
		register(MinecartClient.class);
		register(HookClient.class);
		register(NukeClient.class);
		register(CrystalClient.class);
		register(BulletClient.class);
		register(MimicClient.class);
	}
}
