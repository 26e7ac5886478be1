/*
 * Defines explosive blocks at several power levels, and each instance registers itself in TNTS
 * under its power. Every path to detonation spawns a Tnt entity that carries the power and the
 * block state. Power gives an immediate blast with fuse 0, and a nearby explosion gives a
 * shortened random fuse. Ignition, burning arrows, fire and breaking go through explode. explode
 * spawns only when EXPLODE is true, so a plain break with EXPLODE false leaves nothing behind.
 */
package server.block.tech;

import common.assets.Model;
import common.data.CheatTab;
import common.data.Color;
import common.data.PropertyBool;
import common.util.ExtMath;
import common.util.LocalPos;

import server.entity.Entity;
import server.entity.item.Tnt;
import server.entity.living.Living;
import server.entity.projectile.Arrow;
import server.init.SoundsAll;
import server.world.State;
import server.world.World;

public class BlockTNT extends BlockControllable
{
    public static final PropertyBool EXPLODE = PropertyBool.create("explode");
    /**
     * There are eight slots indexed by power, and the constructor stores itself at TNTS[power]. A
     * power outside 0 to 7 throws ArrayIndexOutOfBoundsException, and any power never constructed
     * leaves its slot null.
     */
    public static final BlockTNT[] TNTS = new BlockTNT[8];
    private final int power;

    public static BlockTNT getByPower(int power)
    {
        // Out-of-range powers are clamped rather than rejected: -3 gives TNTS[0] and 12 gives
        // TNTS[7].
        return TNTS[ExtMath.clampi(power, 0, TNTS.length - 1)];
    }

    public BlockTNT(int power)
    {
        super(EXPLODE);
        this.power = power;
        this.setDefaultState(this.getBaseState().withProperty(EXPLODE, false));
        this.setTab(CheatTab.TECHNOLOGY);
        this.setFlammable(15, 100);
        this.setXrayVisible();
        this.setFuelAmount(300);
        TNTS[power] = this;
    }

    public boolean setState(World world, LocalPos pos, State state, boolean powered)
    {
        // When powered, the block becomes air and a Tnt with fuse 0 spawns. This is the only
        // branch that returns false; the unpowered case returns true.
        if (powered)
        {
            world.setBlockToAir(pos);
            // The entity is centered on the block in x and z at its base y, with no igniter.
            Tnt tntprimed = new Tnt(world, pos.getX() + 0.5F, pos.getY(), pos.getZ() + 0.5F, null, power, state);
            tntprimed.fuse = 0;
            world.spawnEntityInWorld(tntprimed);
            return false;
        }

        return true;
    }

    public int getExplosionPower()
    {
        return power;
    }

    public void onDestroyedExplosion(World worldIn, LocalPos pos, Living source, State prevState)
    {
        // This path shortens the fuse. With integer division, a fuse of 80 becomes zrange(20) plus
        // 10.
        Tnt tntprimed = new Tnt(worldIn, pos.getX() + 0.5F, pos.getY(), pos.getZ() + 0.5F, source, power, prevState);
        // 1/4 der normalen Zeit
        tntprimed.fuse = worldIn.rand.zrange(tntprimed.fuse / 4) + tntprimed.fuse / 8;
        worldIn.spawnEntityInWorld(tntprimed);
    }

    public void onBroken(World worldIn, LocalPos pos, State state)
    {
        this.explode(worldIn, pos, state, null);
    }

    public void explode(World worldIn, LocalPos pos, State state, Living igniter)
    {
        // EXPLODE is the gate. onIgnite, onCollide and onDestroyedFire force it to true before
        // calling, while onBroken passes the state through unchanged.
        if (state.getValue(EXPLODE))
        {
            Tnt tntprimed = new Tnt(worldIn, pos.getX() + 0.5F, pos.getY(), pos.getZ() + 0.5F, igniter, power, state);
            worldIn.spawnEntityInWorld(tntprimed);
            worldIn.playSoundAtEntity(tntprimed, SoundsAll.FUSE, 1.0F);
        }
    }

    public boolean onIgnite(World worldIn, LocalPos pos, State state, Living playerIn, boolean ready)
    {
        // Only a ready ignition detonates and clears the block, but true is returned either way.
        if (ready)
        {
            this.explode(worldIn, pos, state.withProperty(EXPLODE, true), playerIn);
            worldIn.setBlockToAir(pos);
        }

        return true;
    }

    public void onCollide(World worldIn, LocalPos pos, State state, Entity entityIn)
    {
        if (entityIn instanceof Arrow)
        {
            Arrow entityarrow = (Arrow)entityIn;

            if (entityarrow.isBurning())
            {
                // The state is read again from the world, and the shooter is credited as igniter
                // only when it is Living; otherwise the igniter is null.
                this.explode(worldIn, pos, worldIn.getState(pos).withProperty(EXPLODE, true), entityarrow.shootingEntity instanceof Living ? (Living)entityarrow.shootingEntity : null);
                worldIn.setBlockToAir(pos);
            }
        }
    }

    public boolean canExplosionDrop()
    {
        return false;
    }

    public Model getModel(String name, State state)
    {
        // Power 0 uses the bare texture names, while power 3 uses tnt_side_3, tnt_bottom_3 and
        // tnt_top_3.
        String s = this.power == 0 ? "" : "_" + this.power;
        return (new Model("tnt_side" + s)).add().nswe().d("tnt_bottom" + s).u("tnt_top" + s);
    }

    public void onDestroyedFire(World worldIn, LocalPos pos, State state)
    {
        this.onBroken(worldIn, pos, state.withProperty(EXPLODE, true));
    }

    public Color getItemColor()
    {
        return Color.RED;
    }

    public int getExplosive()
    {
        // The value is offset by one, so power 0 reports 1 and power 7 reports 8.
        return 1 + this.power;
    }
}
