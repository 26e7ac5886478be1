/*
 * Stair block whose shape is rebuilt from its neighbours each time the world asks for it.
 * getCollision stacks a half-slab, a step that shrinks to a quarter at outer corners, and an extra
 * quarter at inner corners, changing the shared block bounds and restoring a full cube afterwards.
 * Ray tracing splits the cube into eight half-size octants and traces only the ones the stair
 * fills, steering setBounds through the static hasRaytraced and rayTracePass fields. Placement
 * takes FACING from the placer and HALF from where the face was hit, and getModel builds a model
 * from SHAPE and rotates it to FACING and HALF.
 */
package server.block;

import common.assets.GuiPosition;
import common.assets.Model;
import common.assets.ModelRotation;
import common.data.IBlockStairs;
import common.data.Property;
import common.util.BoundingBox;
import common.util.LocalPos;
import common.util.Side;
import common.util.Vec3;

import java.util.Arrays;
import java.util.List;

import server.entity.living.Living;
import server.init.BlockMap;
import server.world.HitPosition;
import server.world.State;
import server.world.World;

public class BlockStairs extends Block implements IBlockStairs
{
    /**
     * Holds one ascending pair of octant numbers for each FACING horizontal index, plus 4 for top
     * stairs, naming the two octants left empty. Octant n starts at x 0.5*(n%2), z 0.5*(n/2%2) and
     * y 0.5*(n/4%2). For a bottom stair with index 0, the pair {4, 5} is the two upper octants
     * with z below 0.5. The pairs must stay sorted because rayTrace looks them up with
     * Arrays.binarySearch.
     */
    public static final int[][] MATRIX = new int[][] {{4, 5}, {5, 7}, {6, 7}, {4, 6}, {0, 1}, {1, 3}, {2, 3}, {0, 2}};
    /**
     * Static and shared by every stair. While it is true, setBounds shrinks the block to the
     * octant in rayTracePass, and the instance rayTrace falls through to the plain Block trace.
     */
    public static boolean hasRaytraced = false;
    public static int rayTracePass = 0;
    private final Block base;
    /**
     * Optional texture overrides; where one is null, getModel uses the primary texture of base's
     * model.
     */
    private final String downTex;
    private final String upTex;
    private final String sideTex;

    /**
     * With hasRaytraced set, decodes rayTracePass into a half-size box. Pass 5 gives x 0.5-1, y
     * 0.5-1 (5/4 = 1) and z 0-0.5 (5/2 = 2, which is even). Otherwise the block gets the full
     * cube.
     */
    public static void setBounds(World world, LocalPos pos, Block block)
    {
        if (hasRaytraced)
        {
            block.setBlockBounds(0.5F * (rayTracePass % 2), 0.5F * (rayTracePass / 4 % 2), 0.5F * (rayTracePass / 2 % 2),
                    0.5F + 0.5F * (rayTracePass % 2), 0.5F + 0.5F * (rayTracePass / 4 % 2), 0.5F + 0.5F * (rayTracePass / 2 % 2));
        }
        else
        {
            block.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    /**
     * Sets the solid half-slab: the upper half for a TOP stair, the lower half otherwise.
     */
    private static void setBaseCollisionBounds(State state, Block block)
    {
        if (state.getValue(HALF) == IBlockStairs.StairHalf.TOP)
        {
            block.setBlockBounds(0.0F, 0.5F, 0.0F, 1.0F, 1.0F, 1.0F);
        }
        else
        {
            block.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 0.5F, 1.0F);
        }
    }

    public static boolean isBlockStairs(Block blockIn)
    {
        return blockIn instanceof IBlockStairs;
    }

    /**
     * The && order means HALF and FACING are read only from states whose block is a stair.
     */
    public static boolean isSameStair(World worldIn, LocalPos pos, State state)
    {
        State s = worldIn.getState(pos);
        Block b = s.getBlock();
        return isBlockStairs(b) && s.getValue(HALF) == state.getValue(HALF) && s.getValue(FACING) == state.getValue(FACING);
    }

    /**
     * Sets the step box, the half opposite the slab, on the side FACING names: NORTH z 0-0.5,
     * SOUTH z 0.5-1, EAST x 0.5-1, WEST x 0-0.5. If the block in front is a stair of the same HALF
     * turned sideways, and the block that turn points away from is not a matching stair, the step
     * is cut to a quarter and the method returns false for an outer corner. Example: a bottom EAST
     * stair whose east neighbour faces NORTH, with no match to its south, ends at (0.5, 0.5, 0, 1,
     * 1, 0.5).
     */
    public static boolean setBaseBlockBounds(World world, LocalPos pos, Block block)
    {
        State state = world.getState(pos);
        Side side = state.getValue(FACING);
        IBlockStairs.StairHalf half = state.getValue(HALF);
        boolean top = half == IBlockStairs.StairHalf.TOP;
        // The defaults describe a BOTTOM stair facing NORTH; the branches below overwrite only
        // what differs.
        float fromY = 0.5F;
        float toY = 1.0F;

        if (top)
        {
            fromY = 0.0F;
            toY = 0.5F;
        }

        float fromX = 0.0F;
        float toX = 1.0F;
        float fromZ = 0.0F;
        float toZ = 0.5F;
        boolean fullStep = true;

        if (side == Side.EAST)
        {
            fromX = 0.5F;
            toZ = 1.0F;
            State neighbour = world.getState(pos.east());
            Block b = neighbour.getBlock();

            if (isBlockStairs(b) && half == neighbour.getValue(HALF))
            {
                Side neighbourFacing = neighbour.getValue(FACING);

                if (neighbourFacing == Side.NORTH && !isSameStair(world, pos.south(), state))
                {
                    toZ = 0.5F;
                    fullStep = false;
                }
                else if (neighbourFacing == Side.SOUTH && !isSameStair(world, pos.north(), state))
                {
                    fromZ = 0.5F;
                    fullStep = false;
                }
            }
        }
        else if (side == Side.WEST)
        {
            toX = 0.5F;
            toZ = 1.0F;
            State neighbour = world.getState(pos.west());
            Block b = neighbour.getBlock();

            if (isBlockStairs(b) && half == neighbour.getValue(HALF))
            {
                Side neighbourFacing = neighbour.getValue(FACING);

                if (neighbourFacing == Side.NORTH && !isSameStair(world, pos.south(), state))
                {
                    toZ = 0.5F;
                    fullStep = false;
                }
                else if (neighbourFacing == Side.SOUTH && !isSameStair(world, pos.north(), state))
                {
                    fromZ = 0.5F;
                    fullStep = false;
                }
            }
        }
        else if (side == Side.SOUTH)
        {
            fromZ = 0.5F;
            toZ = 1.0F;
            State neighbour = world.getState(pos.south());
            Block b = neighbour.getBlock();

            if (isBlockStairs(b) && half == neighbour.getValue(HALF))
            {
                Side neighbourFacing = neighbour.getValue(FACING);

                if (neighbourFacing == Side.WEST && !isSameStair(world, pos.east(), state))
                {
                    toX = 0.5F;
                    fullStep = false;
                }
                else if (neighbourFacing == Side.EAST && !isSameStair(world, pos.west(), state))
                {
                    fromX = 0.5F;
                    fullStep = false;
                }
            }
        }
        else if (side == Side.NORTH)
        {
            State neighbour = world.getState(pos.north());
            Block b = neighbour.getBlock();

            if (isBlockStairs(b) && half == neighbour.getValue(HALF))
            {
                Side neighbourFacing = neighbour.getValue(FACING);

                if (neighbourFacing == Side.WEST && !isSameStair(world, pos.east(), state))
                {
                    toX = 0.5F;
                    fullStep = false;
                }
                else if (neighbourFacing == Side.EAST && !isSameStair(world, pos.west(), state))
                {
                    fromX = 0.5F;
                    fullStep = false;
                }
            }
        }

        block.setBlockBounds(fromX, fromY, fromZ, toX, toY, toZ);
        return fullStep;
    }

    /**
     * Looks behind the stair (west for EAST, east for WEST, north for SOUTH, south for NORTH) for
     * a stair of the same HALF turned sideways. When the block that turn points to is not a
     * matching stair, it sets a quarter box at step height next to the step and returns true for
     * an inner corner; on false the bounds are left untouched. Example: a bottom EAST stair whose
     * west neighbour faces NORTH gets (0, 0.5, 0, 0.5, 1, 0.5).
     */
    private static boolean setCollisionBlockBounds(World world, LocalPos pos, Block block)
    {
        State state = world.getState(pos);
        Side side = state.getValue(FACING);
        IBlockStairs.StairHalf half = state.getValue(HALF);
        boolean top = half == IBlockStairs.StairHalf.TOP;
        float fromY = 0.5F;
        float toY = 1.0F;

        if (top)
        {
            fromY = 0.0F;
            toY = 0.5F;
        }

        float fromX = 0.0F;
        float toX = 0.5F;
        float fromZ = 0.5F;
        float toZ = 1.0F;
        boolean innerCorner = false;

        if (side == Side.EAST)
        {
            State neighbour = world.getState(pos.west());
            Block b = neighbour.getBlock();

            if (isBlockStairs(b) && half == neighbour.getValue(HALF))
            {
                Side neighbourFacing = neighbour.getValue(FACING);

                if (neighbourFacing == Side.NORTH && !isSameStair(world, pos.north(), state))
                {
                    fromZ = 0.0F;
                    toZ = 0.5F;
                    innerCorner = true;
                }
                else if (neighbourFacing == Side.SOUTH && !isSameStair(world, pos.south(), state))
                {
                    fromZ = 0.5F;
                    toZ = 1.0F;
                    innerCorner = true;
                }
            }
        }
        else if (side == Side.WEST)
        {
            State neighbour = world.getState(pos.east());
            Block b = neighbour.getBlock();

            if (isBlockStairs(b) && half == neighbour.getValue(HALF))
            {
                fromX = 0.5F;
                toX = 1.0F;
                Side neighbourFacing = neighbour.getValue(FACING);

                if (neighbourFacing == Side.NORTH && !isSameStair(world, pos.north(), state))
                {
                    fromZ = 0.0F;
                    toZ = 0.5F;
                    innerCorner = true;
                }
                else if (neighbourFacing == Side.SOUTH && !isSameStair(world, pos.south(), state))
                {
                    fromZ = 0.5F;
                    toZ = 1.0F;
                    innerCorner = true;
                }
            }
        }
        else if (side == Side.SOUTH)
        {
            State neighbour = world.getState(pos.north());
            Block b = neighbour.getBlock();

            if (isBlockStairs(b) && half == neighbour.getValue(HALF))
            {
                fromZ = 0.0F;
                toZ = 0.5F;
                Side neighbourFacing = neighbour.getValue(FACING);

                if (neighbourFacing == Side.WEST && !isSameStair(world, pos.west(), state))
                {
                    innerCorner = true;
                }
                else if (neighbourFacing == Side.EAST && !isSameStair(world, pos.east(), state))
                {
                    fromX = 0.5F;
                    toX = 1.0F;
                    innerCorner = true;
                }
            }
        }
        else if (side == Side.NORTH)
        {
            State neighbour = world.getState(pos.south());
            Block b = neighbour.getBlock();

            if (isBlockStairs(b) && half == neighbour.getValue(HALF))
            {
                Side neighbourFacing = neighbour.getValue(FACING);

                if (neighbourFacing == Side.WEST && !isSameStair(world, pos.west(), state))
                {
                    innerCorner = true;
                }
                else if (neighbourFacing == Side.EAST && !isSameStair(world, pos.east(), state))
                {
                    fromX = 0.5F;
                    toX = 1.0F;
                    innerCorner = true;
                }
            }
        }

        if (innerCorner)
        {
            block.setBlockBounds(fromX, fromY, fromZ, toX, toY, toZ);
        }

        return innerCorner;
    }

    /**
     * Adds to list each of up to three boxes that intersects mask: the half-slab, the full or
     * quarter step, and the inner-corner quarter. Each box is read with getCurrentBox right after
     * its setBlockBounds, because the bounds are one mutable value on the block. Example: a lone
     * bottom NORTH stair yields (0,0,0,1,0.5,1) and (0,0.5,0,1,1,0.5) and no third box.
     */
    public static void getCollision(World world, LocalPos pos, State state, BoundingBox mask, List<BoundingBox> list, Block block)
    {
        setBaseCollisionBounds(state, block);
        BoundingBox box = block.getCurrentBox(pos);

        if (mask.intersectsWith(box))
        {
            list.add(box);
        }

        boolean fullStep = setBaseBlockBounds(world, pos, block);
        box = block.getCurrentBox(pos);

        if (mask.intersectsWith(box))
        {
            list.add(box);
        }

        // An outer corner (fullStep false) never also gets the inner quarter.
        if (fullStep && setCollisionBlockBounds(world, pos, block))
        {
            box = block.getCurrentBox(pos);

            if (mask.intersectsWith(box))
            {
                list.add(box);
            }
        }

        // Restores the full cube so later reads of the block's bounds do not see the last partial
        // box.
        block.setBlockBounds(0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Traces each of the eight octants except the two that MATRIX marks empty for this FACING and
     * HALF. It does this by setting rayTracePass and calling block.rayTrace, whose bounds
     * setBounds shapes to that octant. It returns the hit whose point lies farthest from end, or
     * null if nothing was hit. A hit exactly at end has distance 0 and is never chosen, because
     * maxDist starts at 0.
     */
    public static HitPosition rayTrace(World worldIn, LocalPos pos, Vec3 start, Vec3 end, Block block)
    {
        HitPosition[] hits = new HitPosition[8];
        State state = worldIn.getState(pos);
        // Example: FACING index 2 on a TOP stair selects MATRIX[6] = {2, 3}, so passes 2 and 3 are
        // skipped.
        int i = state.getValue(FACING).getHorizontalIndex();
        boolean top = state.getValue(HALF) == IBlockStairs.StairHalf.TOP;
        int[] skipped = MATRIX[i + (top ? 4 : 0)];
        // Must be set before the loop. It sends block.rayTrace to the plain Block trace, which
        // would otherwise re-enter this method, and it makes setBounds use the octant.
        hasRaytraced = true;

        for (int l = 0; l < 8; ++l)
        {
            rayTracePass = l;

            if (Arrays.binarySearch(skipped, l) < 0)
            {
                hits[l] = block.rayTrace(worldIn, pos, start, end);
            }
        }

        // Cleared so that later setBounds calls and traces of any stair use the whole cube again.
        hasRaytraced = false;

        for (int k : skipped)
        {
            hits[k] = null;
        }

        HitPosition farthest = null;
        double maxDist = 0.0D;

        for (HitPosition hit : hits)
        {
            if (hit != null)
            {
                double dist = hit.vec.distanceSq(end);

                if (dist > maxDist)
                {
                    farthest = hit;
                    maxDist = dist;
                }
            }
        }

        return farthest;
    }

    public BlockStairs(Block base, Property... extra)
    {
        this(base, null, null, extra);
    }

    public BlockStairs(Block base, String down, String up, Property... extra)
    {
        this(base, down, up, null, extra);
    }

    /**
     * The default state is a BOTTOM, STRAIGHT stair facing NORTH. Fuel is three quarters of base's
     * with integer division, so 300 becomes 225 and 1 becomes 0.
     */
    public BlockStairs(Block base, String down, String up, String side, Property... extra)
    {
        super(new Property[] {SHAPE}, Block.union(extra, FACING, HALF, SHAPE));
        this.setDefaultState(this.getBaseState().withProperty(FACING, Side.NORTH).withProperty(HALF, IBlockStairs.StairHalf.BOTTOM).withProperty(SHAPE, IBlockStairs.StairShape.STRAIGHT));
        this.setNoCube();
        this.setItemPosition(GuiPosition.STAIRS);
        this.copyBasicProperties(base);
        this.setFuelAmount(base.getFuelAmount() * 3 / 4);
        this.base = base;
        this.downTex = down;
        this.upTex = up;
        this.sideTex = side;
    }

    public void setBounds(World world, LocalPos pos)
    {
        BlockStairs.setBounds(world, pos, this);
    }

    public void getCollision(World world, LocalPos pos, State state, BoundingBox mask, List<BoundingBox> list)
    {
        BlockStairs.getCollision(world, pos, state, mask, list, this);
    }

    /**
     * hasRaytraced is true only inside the static rayTrace, so this takes the plain trace for a
     * single octant there and the octant-splitting trace everywhere else.
     */
    public HitPosition rayTrace(World worldIn, LocalPos pos, Vec3 start, Vec3 end)
    {
        return BlockStairs.hasRaytraced ? super.rayTrace(worldIn, pos, start, end) : BlockStairs.rayTrace(worldIn, pos, start, end, this);
    }

    /**
     * HALF is BOTTOM when the top face was clicked, or a side face at or below hitY 0.5. It is TOP
     * when the bottom face was clicked or a side face above that height, so clicking a side at
     * hitY 0.7 gives TOP.
     */
    public State getPlacedState(World worldIn, LocalPos pos, Side facing, float hitX, float hitY, float hitZ, Living placer)
    {
        State state = super.getPlacedState(worldIn, pos, facing, hitX, hitY, hitZ, placer);
        state = state.withProperty(FACING, placer.getHorizontalFacing()).withProperty(SHAPE, IBlockStairs.StairShape.STRAIGHT);
        return facing != Side.DOWN && (facing == Side.UP || hitY <= 0.5D) ? state.withProperty(HALF, IBlockStairs.StairHalf.BOTTOM) : state.withProperty(HALF, IBlockStairs.StairHalf.TOP);
    }

    /**
     * Builds the shape in sixteenths: a full lower slab, then either an upper quarter at the
     * high-x, high-z corner (outer) or an upper half on the high-x side, plus an upper low-x,
     * high-z quarter when inner. It then rotates through getEastRot toward dir, or toward the side
     * three horizontal indices on for left shapes, passing upper, and uv-locks the result.
     */
    private static Model makeModel(Model model, boolean upper, boolean inner, boolean outer, boolean left, Side dir, String down, String up)
    {
        model.add(0.0F, 0.0F, 0.0F, 16.0F, 8.0F, 16.0F).d(down).uv(0.0F, 0.0F, 16.0F, 16.0F).u(up).noCull().uv(0.0F, 0.0F, 16.0F, 16.0F).nswe().uv(0.0F, 8.0F, 16.0F, 16.0F);

        if (outer)
        {
            model.add(8.0F, 8.0F, 8.0F, 16.0F, 16.0F, 16.0F).d(down).uv(8.0F, 0.0F, 16.0F, 8.0F).u(up).uv(8.0F, 8.0F, 16.0F, 16.0F).n().noCull().uv(0.0F, 0.0F, 8.0F, 8.0F).s().uv(8.0F, 0.0F, 16.0F, 8.0F).w().noCull().uv(8.0F, 0.0F, 16.0F, 8.0F).e().uv(0.0F, 0.0F, 8.0F, 8.0F);
        }
        else
        {
            model.add(8.0F, 8.0F, 0.0F, 16.0F, 16.0F, 16.0F).d(down).uv(inner ? 8 : 0, 0.0F, 16.0F, 16.0F).u(up).uv(inner ? 8 : 0, 0.0F, 16.0F, 16.0F).n().uv(0.0F, 0.0F, 8.0F, 8.0F).s().uv(8.0F, 0.0F, 16.0F, 8.0F).w().noCull().uv(0.0F, 0.0F, 16.0F, 8.0F).e().uv(0.0F, 0.0F, 16.0F, 8.0F);
        }

        if (inner)
        {
            model.add(0.0F, 8.0F, 8.0F, 8.0F, 16.0F, 16.0F).d(down).uv(0.0F, 0.0F, 8.0F, 8.0F).u(up).uv(0.0F, 8.0F, 8.0F, 16.0F).n().noCull().uv(8.0F, 0.0F, 16.0F, 8.0F).s().uv(0.0F, 0.0F, 8.0F, 8.0F).w().uv(8.0F, 0.0F, 16.0F, 8.0F).e().uv(0.0F, 0.0F, 8.0F, 8.0F);
        }

        return model.rotate(ModelRotation.getEastRot(left ? Side.getHorizontal(dir.getHorizontalIndex() + 3) : dir, upper)).uvLock();
    }

    /**
     * INNER_* shapes set inner, OUTER_* shapes set outer, and both *_LEFT shapes also set left.
     */
    public Model getModel(String name, State state)
    {
        String tex = this.base.getModel(BlockMap.getName(this.base), this.base.getState()).getPrimary();
        return makeModel(new Model(this.sideTex != null ? this.sideTex : tex), state.getValue(HALF) == IBlockStairs.StairHalf.TOP, state.getValue(SHAPE) == IBlockStairs.StairShape.INNER_RIGHT || state.getValue(SHAPE) == IBlockStairs.StairShape.INNER_LEFT, state.getValue(SHAPE) == IBlockStairs.StairShape.OUTER_RIGHT || state.getValue(SHAPE) == IBlockStairs.StairShape.OUTER_LEFT, state.getValue(SHAPE) == IBlockStairs.StairShape.INNER_LEFT || state.getValue(SHAPE) == IBlockStairs.StairShape.OUTER_LEFT, state.getValue(FACING), this.downTex != null ? this.downTex : tex, this.upTex != null ? this.upTex : tex);
    }
}
