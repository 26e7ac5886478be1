/*
 * Shows or edits the tag data of the tile entity at a block position. Without a tag it prints the
 * tile's written tags. With a tag it merges the tag over the current data, builds a replacement
 * tile from the result and swaps it in, returning whether the change happened.
 */
package server.command.commands;

import common.util.LocalPos;

import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.tags.TagObject;
import server.tileentity.TileEntity;
import server.world.Chunk;
import server.world.World;

public class CommandTile extends Command
{
	public CommandTile()
	{
		super("tile");
		this.addLocalPos("position", true);
		this.setParamsOptional();
		this.addTag("tag", 't');
	}

	public Object exec(CommandEnvironment env, Executor exec, LocalPos position, TagObject tag)
	{
		World world = env.getWorld();
		TileEntity tile = world.getTileEntity(position);

		// A position without a tile entity fails before any tag is looked at.
		if (tile == null)
		{
			throw new RunException("Kein Block-Objekt vorhanden");
		}
		else if (tag != null)
		{
            //merge source with written tags
            TagObject te = new TagObject();
			tile.writeTags(te);
			// Merging onto a full copy of the current tags keeps every field the given tag does
			// not mention.
			te.merge(tag);

            //create tile
            Chunk chunk = world.getChunk(position);
            // If there is no chunk or createTile gives null, the old tile stays in place and false
            // is returned.
            if (chunk != null) {
                TileEntity newTile = World.createTile(chunk, position, te);
                if (newTile != null) {
                    //set tile
                    world.removeTileEntity(position);
                    world.setTileEntity(position, newTile);

                    exec.log("Daten von %s bei %d, %d, %d geändert", world.getState(position).getBlock().getDisplay(), position.getX(), position.getY(), position.getZ());
                    return true;
                }
            }
            exec.log("Block-Objekt wurde nicht verändert");
            return false;
		}
        else
        {
			TagObject etag = new TagObject();
			tile.writeTags(etag);

			exec.log("************************************************************");
			exec.log("Daten von %s bei %d, %d, %d:", world.getState(position).getBlock().getDisplay(), position.getX(), position.getY(), position.getZ());
			exec.log(etag.format(4));
			return true;
		}
	}
}
