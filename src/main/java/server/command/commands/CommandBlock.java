/*
 * Places a block state at a position and can optionally merge tag data into the tile entity there.
 * The block argument's completer suggests block names, or, after a comma, the saved states of the
 * named block. exec resolves the name to a state, sets it, then rebuilds the tile entity from its
 * current tags merged with the given ones.
 */
package server.command.commands;

import common.util.LocalPos;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import server.block.Block;
import server.command.Command;
import server.command.CommandEnvironment;
import server.command.Executor;
import server.command.RunException;
import server.command.StringCompleter;
import server.init.BlockMap;
import server.tags.TagObject;
import server.tileentity.TileEntity;
import server.world.Chunk;
import server.world.State;
import server.world.World;

public class CommandBlock extends Command
{
	public CommandBlock()
	{
		super("block");
		this.addString("block", false, new StringCompleter()
		{
			@Override
			public Collection<String> complete(CommandEnvironment env, String last)
			{
				// Input such as "foo,x" is split at the first comma, and "foo" is looked up as a
				// block so its state names can be offered.
				int idx = last.indexOf(',');
				if (idx >= 0)
				{
					Block block = BlockMap.byName(last.substring(0, idx));
					if (block != null)
					{
						List<String> list = new ArrayList<>();
						for (State state: block.getSavedStates())
						{
							list.add(BlockMap.getName(state));
						}
						return list;
					}
				}
				// Reached when there is no comma or the part before it names no block; all block
				// keys are offered then.
				return BlockMap.getKeys();
			}
		});
		this.addLocalPos("position", true);
		this.setParamsOptional();
		this.addTag("tag", 't');
	}
	
	public Object exec(CommandEnvironment env, Executor exec, String block, LocalPos position, TagObject tag)
	{
		World world = env.getWorld();
		// The same string may name a block or a specific state; null comes back when neither
		// matches.
		State state = BlockMap.byName(block, null);
		if (state == null) throw new RunException("Block '%s' existiert nicht", block);
		// success reflects only the state change so far; a tile update further down can still set
		// it to true.
		boolean success = world.setState(position, state);
		if (tag != null)
		{
			TileEntity tile = world.getTileEntity(position);
			if (tile != null)
			{
				// The tile's current tags are written out first so that merge only overrides the
				// keys given in tag and keeps the rest.
				TagObject te = new TagObject();
				tile.writeTags(te);
				te.merge(tag);
				Chunk chunk = world.getChunk(position);
				if (chunk != null)
				{
					// A fresh tile is built from the merged tags instead of loading them into the
					// existing one; the old tile is removed only if creation succeeded.
					TileEntity newTile = World.createTile(chunk, position, te);
					if (newTile != null)
					{
						world.removeTileEntity(position);
						world.setTileEntity(position, newTile);
						// A tag change counts as success even if setState left the block
						// unchanged.
						success = true;
					}
				}
			}
		}
		if (success)
		{
			exec.log("%s bei %d, %d, %d gesetzt", state.getBlock().getDisplay(), position.getX(), position.getY(), position.getZ());
		}
		else
		{
			exec.log("Block wurde nicht verändert");
		}
		return success;
	}
}
