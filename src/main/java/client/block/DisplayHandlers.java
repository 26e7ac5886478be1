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

/**
 * Per-display-type callbacks for client block display effects. register() must run before get()
 * can return anything but null.
 */
public abstract class DisplayHandlers
{

	/**
	 * Each entry builds a handler from a color. Tinted types can capture the color; handlers
	 * registered without one ignore it.
	 */
	private static final Map<DisplayType, IntFunction<DisplayHandler>> MAPPING = new EnumMap<>(DisplayType.class);
	
	/**
	 * Returns null when no handler is registered for the type.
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
	
	/**
	 * Wraps a fixed handler, so the same instance is returned for every color.
	 */
	private static void register(DisplayType type, DisplayHandler handler)
	{
		register(type, color -> handler);
	}
	
	/**
	 * Registering a type twice keeps only the later entry, since the map's put replaces it.
	 */
	public static void register()
	{
		register(DisplayType.DEPTH, (worldIn, pos, state, rand) ->
		{
			// Only at a height of 5 or below, and only when rand.chance(8) passes.
			if(pos.getY() <= 5 && rand.chance(8))
				worldIn.clientParticle(ParticleType.DEPTH, (double) pos.getX() + rand.floatv(), (double)(pos.getY() + 1) + rand.floatv() * 0.5F, (double) pos.getZ() + rand.floatv());
		});
		register(DisplayType.SMOKE_TOP, (worldIn, pos, state, rand) ->
		{
			double d0 = pos.getX() + rand.floatv();
			double d1 = pos.getY() + 0.8F;
			double d2 = pos.getZ() + rand.floatv();
			worldIn.clientParticle(ParticleType.SMOKE, d0, d1, d2);
		});
		register(DisplayType.PORTAL, (worldIn, pos, state, rand) ->
		{
			//Compute the orientation
			for(int i = 0; i < 4; ++i)
	        {
	            double d0 = (double) pos.getX() + rand.floatv();
	            double d1 = (double) pos.getY() + rand.floatv();
	            double d2 = (double) pos.getZ() + rand.floatv();
	            // For zrange(2) results 0 and 1, j is -1 or +1. That puts the particle a quarter
	            // block either side of the center: 0.5 ± 0.25 gives 0.25 or 0.75.
	            int j = rand.zrange(2) * 2 - 1;

	            // If neither the west nor the east neighbour is the same block, X is pinned to one
	            // of the two offsets. Otherwise Z is pinned, and the other two coordinates stay
	            // random.
	            if (worldIn.getState(pos.west()).getBlock() != state.getBlock() && worldIn.getState(pos.east()).getBlock() != state.getBlock())
	            	d0 = (double) pos.getX() + 0.5D + 0.25D * (double)j;
	            else
	                d2 = (double) pos.getZ() + 0.5D + 0.25D * (double)j;

	            worldIn.clientParticle(ParticleType.TELEPORT, d0, d1, d2);
	        }
		});
		register(DisplayType.SMOKE_RANDOM, (worldIn, pos, state, rand) ->
		{
			double d0 = (double) pos.getX() + 0.4F + rand.floatv() * 0.2F;
			double d1 = (double) pos.getY() + 0.7F + rand.floatv() * 0.3F;
			double d2 = (double) pos.getZ() + 0.4F + rand.floatv() * 0.2F;
			worldIn.clientParticle(ParticleType.SMOKE, d0, d1, d2);
		});
		register(DisplayType.SMOKE_FACING, (worldIn, pos, state, rand) ->
		{
			// States without this FACING property get no particles, so getValue is never asked for
			// a missing key.
			if(!state.getProperties().containsKey(Rotatable.FACING))
				return;
			Side side = state.getValue(Rotatable.FACING);
            double d0 = (double)pos.getX() + 0.5D;
            // Height runs from the base up to 6/16 (0.375) of a block for doublev in 0..1.
            double d1 = (double)pos.getY() + rand.doublev() * 6.0D / 16.0D;
            double d2 = (double)pos.getZ() + 0.5D;
            // 0.52 from the center is 0.02 past the block face, so the particles appear just
            // outside the front.
            double d3 = 0.52D;
            // Sideways spread along the face, from -0.3 to 0.3 for doublev in 0..1.
            double d4 = rand.doublev() * 0.6D - 0.3D;

            switch(side)
            {
            	case NORTH:
            	    worldIn.clientParticle(ParticleType.SMOKE, d0 + d4, d1, d2 - d3);
            	    worldIn.clientParticle(ParticleType.FLAME, d0 + d4, d1, d2 - d3);
	            	break;
        	    case SOUTH:
            	    worldIn.clientParticle(ParticleType.SMOKE, d0 + d4, d1, d2 + d3);
            	    worldIn.clientParticle(ParticleType.FLAME, d0 + d4, d1, d2 + d3);
            		break;
        	    case WEST:
            	    worldIn.clientParticle(ParticleType.SMOKE, d0 - d3, d1, d2 + d4);
            	    worldIn.clientParticle(ParticleType.FLAME, d0 - d3, d1, d2 + d4);
            		break;
        	    case EAST:
            	    worldIn.clientParticle(ParticleType.SMOKE, d0 + d3, d1, d2 + d4);
            	    worldIn.clientParticle(ParticleType.FLAME, d0 + d3, d1, d2 + d4);
	            	break;
                // UP and DOWN facings emit nothing.
                default:
            }
		});
		register(DisplayType.TORCH_SMOKE, (worldIn, pos, state, rand) ->
		{
			if(!state.getProperties().containsKey(Directional.FACING))
				return;
			Side side = state.getValue(Directional.FACING);
            double d0 = pos.getX() + 0.5D;
            double d1 = pos.getY() + 0.7D;
            double d2 = pos.getZ() + 0.5D;
            double d3 = 0.22D;
            double d4 = 0.27D;

            // Wall-mounted case: particles move 0.27 along the opposite side's X/Z offset and rise
            // 0.22, to 0.92 above the base.
            if (side.getAxis().isHorizontal())
            {
                Side opposite = side.getOpposite();
        	    worldIn.clientParticle(ParticleType.SMOKE, d0 + d4 * opposite.getFrontOffsetX(), d1 + d3, d2 + d4 * opposite.getFrontOffsetZ());
        	    worldIn.clientParticle(ParticleType.FLAME, d0 + d4 * opposite.getFrontOffsetX(), d1 + d3, d2 + d4 * opposite.getFrontOffsetZ());
            }
            else
            {
            	// DOWN facing raises the point by 0.1875 (3/16), to 0.8875 above the base.
            	if (side == Side.DOWN)
            		d1 += 0.1875D;
        	    worldIn.clientParticle(ParticleType.SMOKE, d0, d1, d2);
        	    worldIn.clientParticle(ParticleType.FLAME, d0, d1, d2);
            }
		});
		// The only tinted handler. The color given to get() is captured here and passed with every
		// dust particle.
		register(DisplayType.TORCH_DUST, color -> (worldIn, pos, state, rand) ->
		{
			if(!state.getProperties().containsKey(Directional.FACING))
				return;
            // Adds ±0.1 of jitter around the same base point that TORCH_SMOKE uses.
            double d0 = pos.getX() + 0.5D + (rand.doublev() - 0.5D) * 0.2D;
            double d1 = pos.getY() + 0.7D + (rand.doublev() - 0.5D) * 0.2D;
            double d2 = pos.getZ() + 0.5D + (rand.doublev() - 0.5D) * 0.2D;
			Side side = state.getValue(Directional.FACING);
            if (side.getAxis().isHorizontal())
            {
                Side opposite = side.getOpposite();
                double d3 = 0.27D;
                d0 += d3 * opposite.getFrontOffsetX();
                d1 += 0.22D;
                d2 += d3 * opposite.getFrontOffsetZ();
            }
            else if (side == Side.DOWN)
                d1 += 0.1875D;
            worldIn.clientParticle(ParticleType.DUST, d0, d1, d2, color);
		});
		register(DisplayType.SPORES, (worldIn, pos, state, rand) ->
		{
			if(rand.chance(10))
				worldIn.clientParticle(ParticleType.SPORE, pos.getX() + rand.floatv(), pos.getY() + 1.1F, pos.getZ() + rand.floatv());
		});
		register(DisplayType.MYSTIC, (worldIn, pos, state, rand) ->
	    {
			for(int i = 0; i < 3; ++i)
			{
	            int j = rand.zrange(2) * 2 - 1;
	            int k = rand.zrange(2) * 2 - 1;
	            double d0 = pos.getX() + 0.5D + 0.25D * j;
	            double d1 = pos.getY() + rand.floatv();
	            double d2 = pos.getZ() + 0.5D + 0.25D * k;
	            worldIn.clientParticle(ParticleType.TELEPORT, d0, d1, d2);
	        }
		});
		register(DisplayType.LIQUID_FLOW, (worldIn, pos, state, rand) ->
		{
			if(!state.getProperties().containsKey(IBlockLiquid.LEVEL))
				return;
            int i = state.getValue(IBlockLiquid.LEVEL);
            // Only levels 1 to 7 can play the sound. The last argument ranges from 0.75 to 1.0.
            if (i > 0 && i < 8 && rand.chance(64))
            {
                double d0 = (double)pos.getX();
                double d1 = (double)pos.getY();
                double d2 = (double)pos.getZ();
                worldIn.clientSound(Sounds.WATER, d0 + 0.5D, d1 + 0.5D, d2 + 0.5D, rand.floatv() * 0.25F + 0.75F);
            }
		});
		register(DisplayType.LIQUID_POP, (worldIn, pos, state, rand) ->
		{
            // Returns unless the block above is air and that block is not opaque.
            if(worldIn.getState(pos.up()).getBlock() != BlockMapping.air || worldIn.getState(pos.up()).getBlock().isOpaque())
            	return;
            double d0 = (double)pos.getX();
            double d1 = (double)pos.getY();
            double d2 = (double)pos.getZ();

            if (rand.chance(100))
            {
                double d8 = d0 + rand.floatv();
                // The particle and pop start at the top of the block's bounds rather than at a
                // full block height.
                double d4 = d1 + state.getBlock().getBlockBoundsMaxY();
                double d6 = d2 + rand.floatv();
                worldIn.clientParticle(ParticleType.LAVA, d8, d4, d6);
                worldIn.clientSound(Sounds.LAVA_POP, d8, d4, d6, 0.2F + rand.floatv() * 0.2F);
            }

            // This roll is independent of the one above, so both sounds can play in one call.
            if (rand.chance(200))
                worldIn.clientSound(Sounds.LAVA, d0, d1, d2, 0.2F + rand.floatv() * 0.2F);
		});
		register(DisplayType.FIRE_SMOKE, (worldIn, pos, state, rand) ->
		{
            if (rand.chance(24))
                worldIn.clientSound(Sounds.FIRE, (float)pos.getX() + 0.5F, (float)pos.getY() + 0.5F, (float)pos.getZ() + 0.5F, 1.0F + rand.floatv());

            // Smoke appears along the flammable neighbours only when the block below is neither a
            // solid surface nor flammable. Otherwise three puffs rise in the upper half.
            if (!BlockClient.isSolidSurface(worldIn.getState(pos.down())) && !worldIn.getState(pos.down()).getBlock().isFlammable())
            {
                if (worldIn.getState(pos.west()).getBlock().isFlammable())
                    for (int j = 0; j < 2; ++j)
                    {
                        // 0.10000000149011612 is the float 0.1F widened to double. It keeps the
                        // smoke within a tenth of a block of the west face.
                        double d3 = (double)pos.getX() + rand.doublev() * 0.10000000149011612D;
                        double d8 = (double)pos.getY() + rand.doublev();
                        double d13 = (double)pos.getZ() + rand.doublev();
                        worldIn.clientParticle(ParticleType.SMOKE, d3, d8, d13);
                    }

                if (worldIn.getState(pos.east()).getBlock().isFlammable())
                    for (int k = 0; k < 2; ++k)
                    {
                        double d4 = (double)(pos.getX() + 1) - rand.doublev() * 0.10000000149011612D;
                        double d9 = (double)pos.getY() + rand.doublev();
                        double d14 = (double)pos.getZ() + rand.doublev();
                        worldIn.clientParticle(ParticleType.SMOKE, d4, d9, d14);
                    }

                if (worldIn.getState(pos.north()).getBlock().isFlammable())
                    for (int l = 0; l < 2; ++l)
                    {
                        double d5 = (double)pos.getX() + rand.doublev();
                        double d10 = (double)pos.getY() + rand.doublev();
                        double d15 = (double)pos.getZ() + rand.doublev() * 0.10000000149011612D;
                        worldIn.clientParticle(ParticleType.SMOKE, d5, d10, d15);
                    }

                if (worldIn.getState(pos.south()).getBlock().isFlammable())
                    for (int i1 = 0; i1 < 2; ++i1)
                    {
                        double d6 = (double)pos.getX() + rand.doublev();
                        double d11 = (double)pos.getY() + rand.doublev();
                        double d16 = (double)(pos.getZ() + 1) - rand.doublev() * 0.10000000149011612D;
                        worldIn.clientParticle(ParticleType.SMOKE, d6, d11, d16);
                    }

                if (worldIn.getState(pos.up()).getBlock().isFlammable())
                    for (int j1 = 0; j1 < 2; ++j1)
                    {
                        double d7 = (double)pos.getX() + rand.doublev();
                        double d12 = (double)(pos.getY() + 1) - rand.doublev() * 0.10000000149011612D;
                        double d17 = (double)pos.getZ() + rand.doublev();
                        worldIn.clientParticle(ParticleType.SMOKE, d7, d12, d17);
                    }
            }
            else
                for (int i = 0; i < 3; ++i)
                {
                    double d0 = (double)pos.getX() + rand.doublev();
                    // Height ranges from 0.5 to 1.0 above the base.
                    double d1 = (double)pos.getY() + rand.doublev() * 0.5D + 0.5D;
                    double d2 = (double)pos.getZ() + rand.doublev();
                    worldIn.clientParticle(ParticleType.SMOKE, d0, d1, d2);
                }
		});
	}
	
}
