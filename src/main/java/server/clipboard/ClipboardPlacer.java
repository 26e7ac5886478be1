/*
 * Queues block placements and applies them to a world in two passes. setBlock only queues: doors
 * go to a second list, everything else to the first. commit places the first list, then the queued
 * doors, and lets each lower door half place a queued upper half directly above it first. Every
 * placement goes through setBlockQuirk, which first empties any inventory of the block being
 * replaced. commit clears both queues, so the placer can be filled again afterwards.
 */
package server.clipboard;

import common.util.LocalPos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.block.Block;
import server.block.ITileEntityProvider;
import server.block.tech.BlockDoor;
import server.inventory.IInventory;
import server.tileentity.TileEntity;
import server.world.World;

public class ClipboardPlacer
{
	private final World world;

	private static class BlockEntry
	{
		private final LocalPos pos;
		private final ClipboardBlock block;

		private BlockEntry(LocalPos pos, ClipboardBlock block)
		{
			this.pos = pos;
			this.block = block;
		}
	}

	private final List<BlockEntry> stage1 = new ArrayList<>();
	private final List<BlockEntry> stage2 = new ArrayList<>();

	public ClipboardPlacer(World world)
	{
		this.world = world;
	}

	public void setBlock(LocalPos location, ClipboardBlock block)
	{
		Block type = block.getState().getBlock();
		if (type instanceof BlockDoor)
		{
			stage2.add(new BlockEntry(location, block));
		}
		else
		{
			stage1.add(new BlockEntry(location, block));
		}
	}

	/**
	 * Returns the world's placement result, which commit does not use.
	 */
	private boolean setBlockQuirk(LocalPos location, ClipboardBlock block)
	{
		// Vorhandene Behaelter leeren, bevor der Block ersetzt wird
		Block existing = world.getState(location).getBlock();
		if (existing instanceof ITileEntityProvider)
		{
			TileEntity tile = world.getTileEntity(location);
			if (tile instanceof IInventory inv)
			{
				int size = inv.getSizeInventory();
				for (int i = 0;i < size;i++)
					inv.setInventorySlotContents(i, null);
			}
		}

		return world.setBlock(location, block);
	}

	public void commit()
	{
		for (BlockEntry entry : stage1)
		{
			setBlockQuirk(entry.pos, entry.block);
		}
		stage1.clear();

		Set<LocalPos> blocks = new HashSet<>();
		Map<LocalPos, ClipboardBlock> blockTypes = new HashMap<>();

		// Doors are keyed by position, so a later queued door at the same position replaces an
		// earlier one.
		for (BlockEntry entry : stage2)
		{
			blocks.add(entry.pos);
			blockTypes.put(entry.pos, entry.block);
		}
		stage2.clear();

		// Bei einer unteren Tuerhaelfte wird zuerst die obere Haelfte gesetzt
		while (!blocks.isEmpty())
		{
			LocalPos current = blocks.iterator().next();
			if (!blocks.contains(current))
				continue;

			ClipboardBlock baseBlock = blockTypes.get(current);
			Block type = baseBlock.getState().getBlock();
			if (type instanceof BlockDoor && baseBlock.getState().getValue(BlockDoor.HALF) == BlockDoor.DoorHalf.LOWER)
			{
				// For example, a lower half at (3,64,7) places a queued upper half at (3,65,7)
				// before itself, and removing it from the set keeps it from being placed twice.
				LocalPos upperBlock = current.add(0, 1, 0);
				if (blocks.contains(upperBlock))
				{
					setBlockQuirk(upperBlock, blockTypes.get(upperBlock));
					blocks.remove(upperBlock);
				}
			}

			setBlockQuirk(current, baseBlock);
			blocks.remove(current);
		}
	}
}
