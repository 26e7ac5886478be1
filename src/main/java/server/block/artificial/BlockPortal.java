/*
 * Defines a portal pane that fills a 4 by 4 inside of an obsidian frame, and the scan that finds,
 * fills and checks such frames. Each constructed portal registers itself in a static array by its
 * type's ordinal. Igniting measures a frame along X, then along Z, and fills it only when it is
 * valid and empty; each portal block re-measures on update and becomes air unless its frame is
 * valid and full.
 */
package server.block.artificial;

import common.data.DisplayType;
import common.util.Axis;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.Block;
import server.block.BlockFire;
import server.block.Pane;
import server.block.natural.BlockObsidian;
import server.entity.Entity;
import server.init.BlockMap;
import server.item.Item;
import server.world.PortalType;
import server.world.State;
import server.world.World;

public class BlockPortal extends BlockPane
{
    public  static final BlockPortal[] PORTALS = new BlockPortal[PortalType.NORMAL.length];
    public  static final int           PORTAL_SIZE = 4;

    public static BlockPortal getByType(PortalType type)
    {
        // Types whose ordinal lies past the array yield null instead of an index error.
        return type.ordinal() >= PORTALS.length ? null : PORTALS[type.ordinal()];
    }

    public static boolean tryIgnitePortal(World world, LocalPos pos, PortalType type)
    {
        BlockPortal block = getByType(type);
        Size sizeX = new Size(world, pos, Axis.X, block);

        // Ignition needs a frame with no portal blocks inside yet; a frame on the X axis is tried
        // before Z.
        if (sizeX.isValid() && sizeX.existingBlocks == 0)
        {
            sizeX.createPortal();
            return true;
        }
        else
        {
            Size sizeZ = new Size(world, pos, Axis.Z, block);

            if (sizeZ.isValid() && sizeZ.existingBlocks == 0)
            {
                sizeZ.createPortal();
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Scan directions:<br>
     * for axis X = {primary: East, secondary: West};<br>
     * for axis Z = {primary: North, secondary: South};
     */
    public static class Size
    {
        private final World world;
        private final Axis axis;
        private final Side secondaryDir;
        private final Side primaryDir;
        private final BlockPortal block;
        private int existingBlocks = 0;
        private LocalPos origin;
        private int height;
        private int width;

        public Size(World world, LocalPos basePos, Axis axis, BlockPortal block)
        {
            this.world = world;
            this.block = block;
            this.axis = axis;

            if (axis == Axis.X)
            {
                primaryDir = Side.EAST;
                secondaryDir = Side.WEST;
            }
            else
            {
                primaryDir = Side.NORTH;
                secondaryDir = Side.SOUTH;
            }

            LocalPos bpos = basePos;

            // Walks down while the cell below is still fill, at most 4 steps and never below y 0,
            // so a start anywhere inside the frame reaches its bottom row.
            for (; basePos.getY() > bpos.getY() - PORTAL_SIZE && basePos.getY() > 0 && this.isValidFillBlock(world.getState(basePos.down()).getBlock()); basePos = basePos.down()) {}

            // getMaxEdgeLength counts fill cells up to the obsidian wall, so subtracting 1 gives
            // the offset of the last inside cell; with one free cell east of the start it returns
            // 2 and origin moves 1 east. A result of 0 makes len -1 and leaves origin null.
            int len = this.getMaxEdgeLength(basePos, primaryDir) - 1;

            if (len >= 0)
            {
                origin = basePos.offset(primaryDir, len);
                width = this.getMaxEdgeLength(origin, secondaryDir);

                // Only an inside exactly 4 cells wide is accepted.
                if (width != PORTAL_SIZE)
                {
                    origin = null;
                    width = 0;
                }
            }

            if (origin != null)
            {
                height = calculateHeight();
            }
        }

        /**
         * Each counted cell must be fill with obsidian beneath it; the count stops at 5, and the
         * result is 0 unless the cell where it stopped is obsidian.
         */
        protected int getMaxEdgeLength(LocalPos pos, Side dir)
        {
            int len;
            for (len = 0; len < 5; len++)
            {
                LocalPos bpos = pos.offset(dir, len);
                if (!this.isValidFillBlock(world.getState(bpos).getBlock()) || !(world.getState(bpos.down()).getBlock() instanceof BlockObsidian))
                {
                    break;
                }
            }

            Block block = world.getState(pos.offset(dir, len)).getBlock();
            return block instanceof BlockObsidian ? len : 0;
        }

        protected int calculateHeight()
        {
            // Scans rows upward from origin; a non-fill cell, or a missing obsidian wall beside
            // the first or last column, stops the scan with height at that row, so the row where
            // it stops must be all obsidian to count as the top.
            label16:
            for (height = 0; height < PORTAL_SIZE; ++this.height)
            {
                for (int i = 0; i < width; ++i)
                {
                    LocalPos cell = this.origin.offset(this.secondaryDir, i).up(height);
                    Block block = world.getState(cell).getBlock();

                    if (!isValidFillBlock(block))
                    {
                        break label16;
                    }

                    if (block instanceof BlockPortal)
                    {
                        ++existingBlocks;
                    }

                    if (i == 0)
                    {
                        block = world.getState(cell.offset(primaryDir)).getBlock();

                        if (!(block instanceof BlockObsidian))
                        {
                            break label16;
                        }
                    }
                    else if (i == width - 1)
                    {
                        block = world.getState(cell.offset(secondaryDir)).getBlock();

                        if (!(block instanceof BlockObsidian))
                        {
                            break label16;
                        }
                    }
                }
            }

            for (int j = 0; j < this.width; ++j)
            {
                Block top = world.getState(this.origin.offset(this.secondaryDir, j).up(this.height)).getBlock();

                if (!(top instanceof BlockObsidian))
                {
                    this.height = 0;
                    break;
                }
            }

            // Only a top found exactly 4 rows up is kept; anything else clears origin, width and
            // height so isValid fails.
            if (this.height == PORTAL_SIZE)
            {
                return this.height;
            }
            else
            {
                this.origin = null;
                this.width = 0;
                this.height = 0;
                return 0;
            }
        }

        protected boolean isValidFillBlock(Block block)
        {
            return block == BlockMap.air || block instanceof BlockFire || block instanceof BlockPortal;
        }

        public boolean isValid()
        {
            return origin != null && width == PORTAL_SIZE && height == PORTAL_SIZE;
        }

        public void createPortal()
        {
            for (int i = 0; i < width; ++i)
            {
                LocalPos pos = origin.offset(secondaryDir, i);
                // Every portal cell gets the scan axis so its pane lies in the frame's plane.
                State state = block.getState().withProperty(Pane.AXIS, axis);

                for (int j = 0; j < height; ++j)
                {
                    world.setState(pos.up(j), state, false);
                }
            }
        }
    }

    private final PortalType type;

    public BlockPortal(PortalType type)
    {
        // Uses the pane base with thickness 4, no centre plane, no fixed textures and every flag
        // off.
        super(PORTAL_SIZE, false, null, null, false, false, false);
        setDisplayType(DisplayType.PORTAL);
        setForceReplaceable();
        this.type = type;
        PORTALS[type.ordinal()] = this;
    }

    public PortalType getType()
    {
        return type;
    }

    @Override
    public BoundingBox getCollisionBox(State state)
    {
        return null;
    }

    @Override
    public void onUpdate(World world, LocalPos pos, State state, Block neighbor)
    {
        // Re-measures the frame along this block's own axis from its position; it survives only if
        // the frame is valid and all 4 * 4 = 16 inner cells already hold portal blocks.
        Size size = new Size(world, pos, state.getValue(AXIS), this);

        if (!size.isValid() || size.existingBlocks < size.width * size.height)
        {
            world.setState(pos, BlockMap.air.getState());
        }
    }

    @Override
    public Item getDrop(State state, Random rand, int fortune)
    {
        return null;
    }

    @Override
    public void onCollide(World world, LocalPos pos, State state, Entity entity)
    {
        // Entities riding or carrying another entity are skipped and are not given the portal
        // type.
        if (entity.vehicle == null && entity.passenger == null)
        {
            entity.setPortal(type);
        }
    }

    @Override
    public boolean hasRegisteredItem()
    {
        return false;
    }

    @Override
    public boolean canBlockLiquids()
    {
        return true;
    }

    @Override
    public boolean canSilkHarvest()
    {
        return false;
    }
}
