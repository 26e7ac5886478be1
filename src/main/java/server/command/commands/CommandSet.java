/*
 * Fills the calling player's current block selection with one block state and returns how many
 * positions changed. The state is either named as an argument or taken from the block item in
 * hand. An optional tag can be merged into the tile entity at each position. Only players with a
 * present entity can run it.
 */
package server.command.commands;

import common.util.MutablePos;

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
import server.network.Player;
import server.tags.TagObject;
import server.tileentity.TileEntity;
import server.world.Chunk;
import server.world.State;
import server.world.World;

public class CommandSet extends Command {
	public CommandSet() {
		super("set");
		setParamsOptional();
		addString("block", false, new StringCompleter() {

			@Override
			public Collection<String> complete(CommandEnvironment env, String last) {
				// Before any comma, every registered block key is offered. Once the text contains
				// a comma and the part before it names a block, that block's saved state names are
				// offered instead.
				int idx = last.indexOf(',');

				if (idx >= 0) {
					Block block = BlockMap.byName(last.substring(0, idx));

					if (block != null) {
						List<String> list = new ArrayList<>();

						for (State state : block.getSavedStates())
							list.add(BlockMap.getName(state));

						return list;
					}
				}

				return BlockMap.getKeys();
			}

		});
		addTag("tag", 't');
	}

	public Object exec(CommandEnvironment env, Executor exec, String block, TagObject tag) {
		if (exec.isPlayer() && ((Player) exec).getPresentEntity() != null) {
			World world = env.getWorld();
			Player player = (Player) exec;

			Iterable<MutablePos> blocks = player.getSelectedBlocks();

			if (blocks != null) {
				State state;

				// Without a block argument, the held item must exist and be backed by a block. The
				// state that block returns is used.
				if (block == null) {
					if (player.getPresentEntity().getHeldItem() == null)
						throw new RunException("Es befindet sich kein Gegenstand in der Hand");

					if (player.getPresentEntity().getHeldItem().getItem().getBlock() == null)
						throw new RunException("Der Gegenstand in der Hand ist kein Block");

					state = player.getPresentEntity().getHeldItem().getItem().getBlock().getState();
				} else {
					state = BlockMap.byName(block, null);

					if (state == null)
						throw new RunException("Block '%s' existiert nicht", block);
				}

				int changed = 0;

				for (MutablePos pos : blocks) {
					boolean success = world.setState(pos, state);

					// Tag merge: the tile's current tags are written out, overlaid with the given
					// tag, and used to build a new tile that replaces the old one. A successful
					// replacement counts as a change even when setState reported none.
					if (tag != null) {
						TileEntity tile = world.getTileEntity(pos);

						if (tile != null) {
							TagObject te = new TagObject();
							tile.writeTags(te);
							te.merge(tag);

							// If the chunk is unavailable or createTile returns null, the old tile
							// stays and only setState's result counts.
							Chunk chunk = world.getChunk(pos);

							if (chunk != null) {
								TileEntity newTile = World.createTile(chunk, pos, te);

								if (newTile != null) {
									world.removeTileEntity(pos);
									world.setTileEntity(pos, newTile);
									success = true;
								}
							}
						}
					}

					// Each position is counted at most once, whether the block, the tile, or both
					// changed.
					if (success)
						changed++;
				}

				if (changed > 0)
					exec.log("%d * %s platziert", changed, state.getBlock().getDisplay());
				else
					exec.log("Es wurden keine Blöcke verändert");

				return changed;
			} else
				throw new RunException("Es ist keine Auswahl vorhanden");
		} else
			throw new RunException("Nur Spieler können diesen Befehl ausführen");
	}
}
