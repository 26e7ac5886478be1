/*
 * Holds one copied block: its state plus tag data, which is null when built from a state alone and
 * otherwise is a given tag object or the tags a tile entity writes into a fresh one.
 */
package server.clipboard;

import server.tags.TagObject;
import server.tileentity.TileEntity;
import server.world.State;

public class ClipboardBlock
{
	private State state;
	private TagObject data;

	public ClipboardBlock(State state)
	{
		this.state = state;
	}

	public ClipboardBlock(State state, TagObject data)
	{
		this.state = state;
		this.data = data;
	}

	public ClipboardBlock(State data, TileEntity tile)
	{
		this(data);
		TagObject tag = new TagObject();
		tile.writeTags(tag);
		this.data = tag;
	}

	public State getState()
	{
		return state;
	}

	public void setState(State state)
	{
		this.state = state;
	}

	public TagObject getData()
	{
		return data;
	}
}
