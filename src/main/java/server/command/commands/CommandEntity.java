/*
 * Shows or changes the saved tag data of a list of non-player entities. Without a tag it logs each
 * entity's tags; with a tag it merges the given tag over the current tags and reads the result
 * back. Only entities that are still alive are handled and counted.
 */
package server.command.commands;

import common.util.LocalPos;

import java.util.List;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.UserPolicy;
import server.entity.Entity;
import server.tags.TagObject;

public class CommandEntity extends Command
{
	public CommandEntity()
	{
		super("entity");
		// NO_PLAYERS rejects every target it checks, so players are not accepted in this list.
		this.addEntityList("entities", false, UserPolicy.NO_PLAYERS);
		this.setParamsOptional();
		this.addTag("tag");
	}
	
	public Object exec(CommandEnvironment env, Executor exec, List<Entity> entities, TagObject tag)
	{
		int done = 0;
		for (Entity entity: entities)
		{
			if (entity.isEntityAlive())
			{
				LocalPos pos = entity.getPosition();
				TagObject etag = new TagObject();
				// Current tags are written out in both modes: for display, or as the base that the
				// merge overrides.
				entity.writeTags(etag);
				if (tag == null)
				{
					exec.log("************************************************************");
					exec.log("Daten von %s bei %d, %d, %d:",
							entity.getRawName(), pos.getX(), pos.getY(), pos.getZ());
					exec.log(etag.format(4));
				}
				else
				{
					etag.merge(tag);
					// Reading the merged tags back applies the change to the live entity; keys not
					// in tag keep their values.
					entity.readTags(etag);
					exec.log("Daten von %s bei %d, %d, %d geändert",
							entity.getRawName(), pos.getX(), pos.getY(), pos.getZ());
				}
				done++;
			}
		}
		// The summary is logged only after changes, and only when more than one entity was
		// changed.
		if (tag != null && done > 1) exec.log("Daten von %d Objekten geändert", done);
		return done;
	}
}
