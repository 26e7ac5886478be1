/*
 * Builds a static table from DisplayType to client-side ambient effects, each spawning particles
 * or playing sounds around one block position. register() must run before get(), or every lookup
 * returns null. get() looks up a factory for the type and applies the caller's color. Only
 * TORCH_DUST uses that color; every other type is stored as one shared handler. Each handler
 * receives the world, position, block state and random source, reads neighbor states where it
 * needs them, and calls clientParticle or clientSound.
 */
package client.block;

import client.init.BlockMapping;

import common.assets.Sounds;
import common.data.Directional;
import common.data.DisplayType;
import common.data.IBlockLiquid;
import common.data.ParticleType;
import common.data.Rotatable;
import common.util.Side;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.IntFunction;

public abstract class DisplayHandlers
{

	/**
	 * An EnumMap keyed by type, whose values turn a color into a handler; it is filled only by the
	 * register methods below.
	 */
	private static final Map<DisplayType, IntFunction<DisplayHandler>> MAPPING = new EnumMap<>(DisplayType.class);
	
	/**
	 * Returns null for a type with no entry, including any lookup made before register() runs. For
	 * TORCH_DUST each call builds a new handler that captures the color; for other types the color
	 * is ignored and the same instance comes back.
	 */
	public static DisplayHandler get(DisplayType type, int color)
	{
		IntFunction<DisplayHandler> func = MAPPING.get(type);
		return func == null ? null : func.apply(color);
	}
	
	private static void register(DisplayType type, IntFunction<DisplayHandler> func)
	{
		MAPPING.put(type, func);
	}
	
	private static void register(DisplayType type, DisplayHandler handler)
	{
		// Wraps the fixed handler in a function that discards its color argument.
		register(type, color -> handler);
	}
	
	/**
	 * Each put replaces any earlier entry for the same type, so a second call rebuilds the table
	 * with fresh handler instances.
	 */
	public static void register()
	{
		register(DisplayType.DEPTH, (worldIn, pos, state, rand) ->
		{
			// Only blocks at Y 5 or lower emit, and only when rand.chance(8) passes; the particle
			// starts above the top face, with half the vertical spread of the horizontal spread.
			if(pos.getY() <= 5 && rand.chance(8))
				worldIn.clientParticle(ParticleType.DEPTH, (double) pos.getX() + rand.floatv(), (double)(pos.getY() + 1) + rand.floatv() * 0.5F, (double) pos.getZ() + rand.floatv());
		});
		register(DisplayType.SMOKE_TOP, (worldIn, pos, state, rand) ->
		{
			double x = pos.getX() + rand.floatv();
			// The height is fixed at 0.8 into the block; only x and z vary.
			double y = pos.getY() + 0.8F;
			double z = pos.getZ() + rand.floatv();
			worldIn.clientParticle(ParticleType.SMOKE, x, y, z);
		});
		register(DisplayType.PORTAL, (worldIn, pos, state, rand) ->
		{
			//Compute the orientation
			for(int i = 0; i < 4; ++i)
	        {
	            double x = (double) pos.getX() + rand.floatv();
	            double y = (double) pos.getY() + rand.floatv();
	            double z = (double) pos.getZ() + rand.floatv();
	            // For zrange(2) results 0 and 1, sign is -1 or +1. That puts the particle a quarter
	            // block either side of the center: 0.5 ± 0.25 gives 0.25 or 0.75.
	            int sign = rand.zrange(2) * 2 - 1;

	            // When neither the west nor the east neighbor is the same block, x is pinned and z
	            // stays random; otherwise z is pinned. For example, sign -1 at X=10 gives x=10.25.
	            if (worldIn.getState(pos.west()).getBlock() != state.getBlock() && worldIn.getState(pos.east()).getBlock() != state.getBlock())
	            	x = (double) pos.getX() + 0.5D + 0.25D * (double)sign;
	            else
	                z = (double) pos.getZ() + 0.5D + 0.25D * (double)sign;

	            worldIn.clientParticle(ParticleType.TELEPORT, x, y, z);
	        }
		});
		register(DisplayType.SMOKE_RANDOM, (worldIn, pos, state, rand) ->
		{
			// This keeps smoke in a narrow central column: a floatv of 0.5 gives x = X+0.5 and y =
			// Y+0.85.
			double x = (double) pos.getX() + 0.4F + rand.floatv() * 0.2F;
			double y = (double) pos.getY() + 0.7F + rand.floatv() * 0.3F;
			double z = (double) pos.getZ() + 0.4F + rand.floatv() * 0.2F;
			worldIn.clientParticle(ParticleType.SMOKE, x, y, z);
		});
		register(DisplayType.SMOKE_FACING, (worldIn, pos, state, rand) ->
		{
			// States without a Rotatable FACING property emit nothing, so the getValue below never
			// reads a missing key.
			if(!state.getProperties().containsKey(Rotatable.FACING))
				return;
			Side side = state.getValue(Rotatable.FACING);
            double x = (double)pos.getX() + 0.5D;
            // The height stays within the lowest 6/16 of the block.
            double y = (double)pos.getY() + rand.doublev() * 6.0D / 16.0D;
            double z = (double)pos.getZ() + 0.5D;
            double offset = 0.52D;
            // The spread is centered on zero; a doublev of 0.5 gives no sideways offset.
            double spread = rand.doublev() * 0.6D - 0.3D;

            // Each case puts the smoke and flame pair 0.52 from center, just past the block's face
            // on that side, and spreads it along the face. UP and DOWN fall through to the default
            // and emit nothing.
            switch(side)
            {
            	case NORTH:
            	    worldIn.clientParticle(ParticleType.SMOKE, x + spread, y, z - offset);
            	    worldIn.clientParticle(ParticleType.FLAME, x + spread, y, z - offset);
	            	break;
        	    case SOUTH:
            	    worldIn.clientParticle(ParticleType.SMOKE, x + spread, y, z + offset);
            	    worldIn.clientParticle(ParticleType.FLAME, x + spread, y, z + offset);
            		break;
        	    case WEST:
            	    worldIn.clientParticle(ParticleType.SMOKE, x - offset, y, z + spread);
            	    worldIn.clientParticle(ParticleType.FLAME, x - offset, y, z + spread);
            		break;
        	    case EAST:
            	    worldIn.clientParticle(ParticleType.SMOKE, x + offset, y, z + spread);
            	    worldIn.clientParticle(ParticleType.FLAME, x + offset, y, z + spread);
	            	break;
                default:
            }
		});
		register(DisplayType.TORCH_SMOKE, (worldIn, pos, state, rand) ->
		{
			if(!state.getProperties().containsKey(Directional.FACING))
				return;
			Side side = state.getValue(Directional.FACING);
            double x = pos.getX() + 0.5D;
            double y = pos.getY() + 0.7D;
            double z = pos.getZ() + 0.5D;
            double rise = 0.22D;
            double offset = 0.27D;

            // On a horizontal facing, both particles move 0.27 along the opposite side's front
            // offsets and rise 0.22, ending at Y+0.92.
            if (side.getAxis().isHorizontal())
            {
                Side opposite = side.getOpposite();
        	    worldIn.clientParticle(ParticleType.SMOKE, x + offset * opposite.getFrontOffsetX(), y + rise, z + offset * opposite.getFrontOffsetZ());
        	    worldIn.clientParticle(ParticleType.FLAME, x + offset * opposite.getFrontOffsetX(), y + rise, z + offset * opposite.getFrontOffsetZ());
            }
            else
            {
            	// Only DOWN is raised by 0.1875 (3/16); UP stays at Y+0.7.
            	if (side == Side.DOWN)
            		y += 0.1875D;
        	    worldIn.clientParticle(ParticleType.SMOKE, x, y, z);
        	    worldIn.clientParticle(ParticleType.FLAME, x, y, z);
            }
		});
		// This is the only entry registered as a factory, so the color given to get() reaches
		// every DUST particle. Each axis is jittered by (doublev - 0.5) * 0.2, which is zero when
		// doublev returns 0.5.
		register(DisplayType.TORCH_DUST, color -> (worldIn, pos, state, rand) ->
		{
			if(!state.getProperties().containsKey(Directional.FACING))
				return;
            double x = pos.getX() + 0.5D + (rand.doublev() - 0.5D) * 0.2D;
            double y = pos.getY() + 0.7D + (rand.doublev() - 0.5D) * 0.2D;
            double z = pos.getZ() + 0.5D + (rand.doublev() - 0.5D) * 0.2D;
			// FACING is read after the jitter; a horizontal facing then adds the same 0.27 shift
			// and 0.22 rise as TORCH_SMOKE.
			Side side = state.getValue(Directional.FACING);
            if (side.getAxis().isHorizontal())
            {
                Side opposite = side.getOpposite();
                double offset = 0.27D;
                x += offset * opposite.getFrontOffsetX();
                y += 0.22D;
                z += offset * opposite.getFrontOffsetZ();
            }
            else if (side == Side.DOWN)
                y += 0.1875D;
            worldIn.clientParticle(ParticleType.DUST, x, y, z, color);
		});
		register(DisplayType.SPORES, (worldIn, pos, state, rand) ->
		{
			// Spores appear above the top face only when rand.chance(10) passes.
			if(rand.chance(10))
				worldIn.clientParticle(ParticleType.SPORE, pos.getX() + rand.floatv(), pos.getY() + 1.1F, pos.getZ() + rand.floatv());
		});
		register(DisplayType.MYSTIC, (worldIn, pos, state, rand) ->
	    {
			for(int i = 0; i < 3; ++i)
			{
	            // Signs are drawn separately, so each of the three particles lands on one of four
	            // points a quarter block from center on both axes, at a random height.
	            int signX = rand.zrange(2) * 2 - 1;
	            int signZ = rand.zrange(2) * 2 - 1;
	            double x = pos.getX() + 0.5D + 0.25D * signX;
	            double y = pos.getY() + rand.floatv();
	            double z = pos.getZ() + 0.5D + 0.25D * signZ;
	            worldIn.clientParticle(ParticleType.TELEPORT, x, y, z);
	        }
		});
		register(DisplayType.LIQUID_FLOW, (worldIn, pos, state, rand) ->
		{
			if(!state.getProperties().containsKey(IBlockLiquid.LEVEL))
				return;
            int level = state.getValue(IBlockLiquid.LEVEL);
            // The sound plays only for levels 1 to 7; level 0 and levels of 8 or more stay silent.
            // The last argument is floatv * 0.25 + 0.75.
            if (level > 0 && level < 8 && rand.chance(64))
            {
                double x = (double)pos.getX();
                double y = (double)pos.getY();
                double z = (double)pos.getZ();
                worldIn.clientSound(Sounds.WATER, x + 0.5D, y + 0.5D, z + 0.5D, rand.floatv() * 0.25F + 0.75F);
            }
		});
		register(DisplayType.LIQUID_POP, (worldIn, pos, state, rand) ->
		{
            // Returns unless the block above is air and not opaque; both reads are of pos.up().
            if(worldIn.getState(pos.up()).getBlock() != BlockMapping.air || worldIn.getState(pos.up()).getBlock().isOpaque())
            	return;
            double x = (double)pos.getX();
            double y = (double)pos.getY();
            double z = (double)pos.getZ();

            if (rand.chance(100))
            {
                double px = x + rand.floatv();
                // The particle starts at the block's maximum bounds height, not at a fixed height.
                double py = y + state.getBlock().getBlockBoundsMaxY();
                double pz = z + rand.floatv();
                worldIn.clientParticle(ParticleType.LAVA, px, py, pz);
                worldIn.clientSound(Sounds.LAVA_POP, px, py, pz, 0.2F + rand.floatv() * 0.2F);
            }

            // This check is separate from the pop above, so both can fire in one call. The sound
            // is placed at the block's corner coordinates, not its center.
            if (rand.chance(200))
                worldIn.clientSound(Sounds.LAVA, x, y, z, 0.2F + rand.floatv() * 0.2F);
		});
		register(DisplayType.FIRE_SMOKE, (worldIn, pos, state, rand) ->
		{
            // The crackle is placed at the block center.
            if (rand.chance(24))
                worldIn.clientSound(Sounds.FIRE, (float)pos.getX() + 0.5F, (float)pos.getY() + 0.5F, (float)pos.getZ() + 0.5F, 1.0F + rand.floatv());

            // When the block below is neither a solid surface nor flammable, smoke comes only from
            // faces next to flammable neighbors, two puffs each, up to ten in all. Otherwise three
            // puffs rise in the upper half of the block.
            if (!BlockClient.isSolidSurface(worldIn.getState(pos.down())) && !worldIn.getState(pos.down()).getBlock().isFlammable())
            {
                if (worldIn.getState(pos.west()).getBlock().isFlammable())
                    for (int i = 0; i < 2; ++i)
                    {
                        // 0.10000000149011612 is the float 0.1 widened to double, so this smoke
                        // stays within about a tenth of a block of the west face.
                        double x = (double)pos.getX() + rand.doublev() * 0.10000000149011612D;
                        double y = (double)pos.getY() + rand.doublev();
                        double z = (double)pos.getZ() + rand.doublev();
                        worldIn.clientParticle(ParticleType.SMOKE, x, y, z);
                    }

                if (worldIn.getState(pos.east()).getBlock().isFlammable())
                    for (int i = 0; i < 2; ++i)
                    {
                        // Mirrors the west case by measuring inward from X+1, so the smoke hugs
                        // the east face.
                        double x = (double)(pos.getX() + 1) - rand.doublev() * 0.10000000149011612D;
                        double y = (double)pos.getY() + rand.doublev();
                        double z = (double)pos.getZ() + rand.doublev();
                        worldIn.clientParticle(ParticleType.SMOKE, x, y, z);
                    }

                if (worldIn.getState(pos.north()).getBlock().isFlammable())
                    for (int i = 0; i < 2; ++i)
                    {
                        double x = (double)pos.getX() + rand.doublev();
                        double y = (double)pos.getY() + rand.doublev();
                        // Here the small offset is on z, which keeps the smoke near the north face
                        // at Z.
                        double z = (double)pos.getZ() + rand.doublev() * 0.10000000149011612D;
                        worldIn.clientParticle(ParticleType.SMOKE, x, y, z);
                    }

                if (worldIn.getState(pos.south()).getBlock().isFlammable())
                    for (int i = 0; i < 2; ++i)
                    {
                        double x = (double)pos.getX() + rand.doublev();
                        double y = (double)pos.getY() + rand.doublev();
                        // Measured inward from Z+1, so the smoke hugs the south face.
                        double z = (double)(pos.getZ() + 1) - rand.doublev() * 0.10000000149011612D;
                        worldIn.clientParticle(ParticleType.SMOKE, x, y, z);
                    }

                if (worldIn.getState(pos.up()).getBlock().isFlammable())
                    for (int i = 0; i < 2; ++i)
                    {
                        double x = (double)pos.getX() + rand.doublev();
                        // Measured down from Y+1, so the smoke hugs the top face.
                        double y = (double)(pos.getY() + 1) - rand.doublev() * 0.10000000149011612D;
                        double z = (double)pos.getZ() + rand.doublev();
                        worldIn.clientParticle(ParticleType.SMOKE, x, y, z);
                    }
            }
            else
                for (int i = 0; i < 3; ++i)
                {
                    double x = (double)pos.getX() + rand.doublev();
                    // A doublev of 0.5 places the puff at Y+0.75; y never drops below Y+0.5.
                    double y = (double)pos.getY() + rand.doublev() * 0.5D + 0.5D;
                    double z = (double)pos.getZ() + rand.doublev();
                    worldIn.clientParticle(ParticleType.SMOKE, x, y, z);
                }
		});
	}
	
}
