/*
 * Yields the item stack held by a player's present entity, raising an error when the hand is
 * empty.
 */
package server.command;

import server.entity.living.Living;
import server.item.ItemStack;

public class PlayerItemParser extends PlayerEntityParser {
	
	public PlayerItemParser (String name, boolean useSender, UserPolicy policy) {
		super(name, useSender, policy);
	}
	
	public Object parse (CommandEnvironment env, String input) {
		Living entity = (Living)super.parse(env, input);
		ItemStack stack = entity.getHeldItem();
		
		if (stack == null)
			throw new RunException("%s hält keinen Gegenstand in der Hand", entity.getRawName());
		
		return stack;
	}
	
	public Object getDefault (CommandEnvironment env) {
		Living entity = (Living)super.getDefault(env);
		// Unlike parse, an empty hand gives a null default instead of an error, as does a missing
		// default player.
		return (entity == null) ? null : entity.getHeldItem();
	}
	
	public Class<?> getTypeClass (boolean required) {
		return ItemStack.class;
	}
	
}
