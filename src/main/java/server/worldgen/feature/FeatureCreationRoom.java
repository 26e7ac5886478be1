/*
 * Builds one fixed furnished room around the origin xPos, yPos, zPos; setBlock offsets every write
 * from that origin and ignores the pos given to generate. The sequence clears a space with a dark
 * oak floor, beige clay walls, a white clay ceiling and a grass rim, then a carpet square. Next
 * come a window with shutters in the west wall, oak slab trim with plank corners at floor and
 * upper level, and finally a doorway with shutters in the south wall. The order matters because
 * later writes overwrite earlier ones: the ceiling replaces cleared air, and the doorway clearing
 * removes wall and trim.
 */
package server.worldgen.feature;

import common.util.Axis;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Pane;
import server.block.artificial.BlockSlab;
import server.block.tech.BlockTrapDoor;
import server.init.BlockMap;
import server.init.Blocks;
import server.world.State;
import server.worldgen.IMutableArea;

public class FeatureCreationRoom implements FeatureGenerator
{
	public final int xPos;
	public final int yPos;
	public final int zPos;
	
	public FeatureCreationRoom(int x, int y, int z)
	{
		this.xPos = x;
		this.yPos = y;
		this.zPos = z;
	}
	
    private void setBlock(IMutableArea world, int x, int y, int z, State state)
    {
    	world.setState(new LocalPos(xPos + x, yPos + y, zPos + z), state);
    }

    public void generate(IMutableArea world, Random rand, LocalPos pos)
    {
    	// only build in the chunk containing the room's position
    	if ((pos.getX() & ~15) != (xPos & ~15) || (pos.getZ() & ~15) != (zPos & ~15))
    	{
    		return;
    	}
    	
        // Interior spans x -6..6 and z -5..7; border cells get clay walls up to height 4 under the
        // ceiling at 5.
        for (int x = -6; x <= 6; ++x)
        {
            for (int z = -5; z <= 7; ++z)
            {
            	for (int y = 0; y <= 6; ++y)
            	{
            		setBlock(world, x, y, z, BlockMap.air.getState());
            	}
            	
            	setBlock(world, x, -1, z, Blocks.dark_oak_planks.getState());
            	
                if (x == -6 || x == 6 || z == -5 || z == 7)
                {
                	for (int y = 0; y <= 4; ++y)
                	{
                		setBlock(world, x, y, z, Blocks.beige_clay.getState());
                	}
                }
                
                setBlock(world, x, 5, z, Blocks.white_clay.getState());
            }
        }
        
        // The ring one cell outside the floor, at x ±7 and z -6 or 8, is floored with grass.
        for (int x = -7; x <= 7; ++x)
        {
            for (int z = -6; z <= 8; ++z)
            {
                if (x == -7 || x == 7 || z == -6 || z == 8)
                {
                	setBlock(world, x, -1, z, Blocks.grass.getState());
                }
            }
        }
        
        for (int x = -2; x <= 2; ++x)
        {
            for (int z = -2; z <= 2; ++z)
            {
            	setBlock(world, x, 0, z, ((x == -2 || x == 2 || z == -2 || z == 2) ? Blocks.dark_gray_carpet : Blocks.beige_carpet).getState());
            }
        }
        
        // Panes replace wall clay at x -6, z -3..-2, heights 1..3; open trapdoors sit inside at z
        // -4 and -1 as shutters.
        for (int y = 1; y <= 3; ++y)
        {
        	for (int z = -3; z <= -2; ++z)
            {
            	setBlock(world, -6, y, z, Blocks.glass_pane.getState().withProperty(Pane.AXIS, Axis.Z));
            }
        	
        	for (int z = -4; z <= -1; z += 3)
        	{
        		setBlock(world, -5, y, z, Blocks.wood_trapdoor.getState().withProperty(BlockTrapDoor.FACING, Side.EAST).withProperty(BlockTrapDoor.HALF, BlockTrapDoor.TrapDoorHalf.TOP).withProperty(BlockTrapDoor.OPEN, true));
        	}
        }
        
        // Slab trim runs along the inside of all four walls at heights 0 and 4; the corners at
        // (±5, -4) and (±5, 6) get planks instead.
        for (int z = -3; z <= 5; ++z)
        {
        	setBlock(world, -5, 0, z, Blocks.oak_slab.getState().withProperty(BlockSlab.FACING, Side.WEST));
        	setBlock(world, -5, 4, z, Blocks.oak_slab.getState().withProperty(BlockSlab.FACING, Side.WEST));
        	
        	setBlock(world, 5, 0, z, Blocks.oak_slab.getState().withProperty(BlockSlab.FACING, Side.EAST));
        	setBlock(world, 5, 4, z, Blocks.oak_slab.getState().withProperty(BlockSlab.FACING, Side.EAST));
        }
        
        for (int x = -4; x <= 4; ++x)
        {
            setBlock(world, x, 0, -4, Blocks.oak_slab.getState().withProperty(BlockSlab.FACING, Side.NORTH));
            setBlock(world, x, 4, -4, Blocks.oak_slab.getState().withProperty(BlockSlab.FACING, Side.NORTH));
            setBlock(world, x, 0, 6, Blocks.oak_slab.getState().withProperty(BlockSlab.FACING, Side.SOUTH));
            setBlock(world, x, 4, 6, Blocks.oak_slab.getState().withProperty(BlockSlab.FACING, Side.SOUTH));
        }
        
        for (int y = 0; y <= 4; y += 4)
        {
        	setBlock(world, -5, y, -4, Blocks.oak_planks.getState());
        	setBlock(world, -5, y, 6, Blocks.oak_planks.getState());
        	setBlock(world, 5, y, -4, Blocks.oak_planks.getState());
        	setBlock(world, 5, y, 6, Blocks.oak_planks.getState());
        }
        
        // Clears a three-wide doorway through the south wall and its trim, with open trapdoors at
        // x 0 and 4 on either side.
        for (int y = 0; y <= 3; ++y)
        {
        	for (int x = 1; x <= 3; ++x)
        	{
        		for (int z = 6; z <= 7; ++z)
        		{
        			setBlock(world, x, y, z, BlockMap.air.getState());
        		}
        	}
        }
        
        for (int y = 1; y <= 3; ++y)
        {
        	for (int x = 0; x <= 4; x += 4)
        	{
        		setBlock(world, x, y, 6, Blocks.wood_trapdoor.getState().withProperty(BlockTrapDoor.FACING, Side.NORTH).withProperty(BlockTrapDoor.HALF, BlockTrapDoor.TrapDoorHalf.TOP).withProperty(BlockTrapDoor.OPEN, true));
        	}
        }
    }
}
