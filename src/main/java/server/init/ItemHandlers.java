/*
 * Static handlers that give items their behaviour when thrown, fired from traps, used to break
 * blocks or used by a player. They are lambdas for the ThrownHandler, TrapHandler,
 * DestroyedHandler, InteractionHandler and WandHandler interfaces, either as constants or built by
 * factory methods that capture parameters. Interaction handlers share one contract: they test the
 * control, position and target first and return -1 when they do not apply, and they act on the
 * world, stack or player only when ready is true, so a call with ready false reports the outcome
 * without acting. Private helpers such as grow, placeOrb and tryPlaceContainedLiquid follow the
 * same check-or-perform rule. Many actions are gated by Vars switches that the dm flag bypasses.
 */
package server.init;

import common.data.Color;
import common.data.CommonFlag;
import common.data.Equipment;
import common.data.IBlockRail;
import common.data.ItemControl;
import common.data.ParticleType;
import common.util.BoundingBox;
import common.util.ExtMath;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;
import common.util.Vec3;

import java.util.List;
import java.util.function.Predicate;

import server.block.Block;
import server.block.BlockDynamicLiquid;
import server.block.BlockFire;
import server.block.BlockLiquid;
import server.block.artificial.BlockFence;
import server.block.artificial.BlockPortalFrame;
import server.block.foliage.BlockSapling;
import server.block.foliage.BlockSoil;
import server.block.natural.BlockCompressable;
import server.block.natural.BlockOre;
import server.block.tech.BlockChest;
import server.block.tech.BlockRail;
import server.block.tech.BlockRestricted;
import server.effect.Effect;
import server.effect.StatusEffect;
import server.enchantment.Enchantment;
import server.enchantment.EnchantmentHelper;
import server.entity.DamageSource;
import server.entity.Entity;
import server.entity.item.Boat;
import server.entity.item.Drop;
import server.entity.item.Minecart;
import server.entity.living.Living;
import server.entity.projectile.Arrow;
import server.entity.projectile.Bullet;
import server.entity.projectile.Charge;
import server.entity.projectile.Die;
import server.entity.projectile.Hook;
import server.entity.projectile.ThrownItem;
import server.inventory.Container;
import server.item.DestroyedHandler;
import server.item.InteractionHandler;
import server.item.Item;
import server.item.ItemStack;
import server.item.ThrownHandler;
import server.item.TrapHandler;
import server.item.WandHandler;
import server.living.AiFlag;
import server.living.LivingInfo;
import server.living.SpeciesFlag;
import server.packet.SPacketSoundEffect;
import server.rng.RngItem;
import server.rng.WeightedList;
import server.tileentity.TileEntity;
import server.tileentity.TileEntityChest;
import server.tileentity.TileEntityRestricted;
import server.vars.Vars;
import server.world.HitPosition;
import server.world.State;
import server.world.World;

/**
 * Helper handlers for items.
 */
public abstract class ItemHandlers
{
    /**
     * Generic particle effect common to many projectiles impacting.
     */
    private static final void makeImpactParticles(Item item, World world, double x, double y, double z)
    {
        // The item's numeric map id is passed as the particle parameter so the crack particles can
        // depict this item.
        int id = ItemMap.getId(item);

        // All eight particles spawn at the same point; no spread is added here.
        for (int n = 0; n < 8; ++n)
        {
            world.spawnParticles(ParticleType.ITEM_CRACK, x, y, z, id);
        }
    }

    /**
     * Particle effect for a thrown potion.
     */
    private static void makePotionParticles(Item item, World world, double x, double y, double z)
    {
        // A potion impact shows the generic crack particles first and then adds fifteen coloured
        // potion particles.
        makeImpactParticles(item, world, x, y, z);

        ItemTag tag;
        // The effect is read only when the item's tag is a PotionInfo; any other tag, or null,
        // fails the instanceof test and leaves effect null.
        StatusEffect effect = ((tag = item.getTag()) instanceof ItemTag.PotionInfo
            ? ((ItemTag.PotionInfo)tag).effect() : null);
        // Without an effect the colour stays -1, and that value goes to spawnParticles unchanged.
        int id = (effect == null ? -1 : effect.getPotion().getColor());

        for (int n = 0; n < 15; ++n)
        {
            world.spawnParticles(ParticleType.POTION, x, y, z, id);
        }
    }

    /**
     * Egg impact: crack particles, an optional zero-damage hit on a struck entity, and a chance of
     * hatching chickens at the impact point.
     */
    public static final ThrownHandler THROW_EGG =
    (entity, stack, thrower, world, x, y, z, pos) ->
    {
        makeImpactParticles(stack.getItem(), world, x, y, z);

        // The hit carries 0 damage, so it only brings in whatever attackEntityFrom does for a
        // thrown hit with no amount.
        if (pos.entity != null && Vars.knockEgg)
        {
            pos.entity.attackEntityFrom(DamageSource.causeThrownDamage(entity, thrower), 0);
        }

        // rand.chance(8) is evaluated before the Vars checks, so the projectile's random generator
        // advances even when mobs or egg chickens are switched off.
        if (entity.rand.chance(8) && Vars.mobs && Vars.eggChicken)
        {
            // The number of chickens comes from chance(1, 4, 32), and the loop spawns exactly that
            // many.
            int amount = entity.rand.chance(1, 4, 32);

            for (int n = 0; n < amount; ++n)
            {
                Living chicken = new Living(world, Races.undead_chicken_species);
                chicken.copyCharacter(Races.undead_chicken);
                // A negative growing age marks the chicken as not grown, which is the opposite of
                // the getGrowingAge() >= 0 test that makeLiquidPlacer uses for milking.
                chicken.setGrowingAge(-24000);
                // Each chicken takes the projectile's yaw and zero pitch, so a group spawns
                // stacked at one point facing the same way.
                chicken.setLocationAndAngles(x, y, z, entity.rotYaw, 0.0F);
                world.spawnEntityInWorld(chicken);
            }
        }
    };

    /**
     * Snowball impact works like the egg without hatching: particles and, when Vars.knockSnowball
     * is set, a zero-damage hit on a struck entity.
     */
    public static final ThrownHandler THROW_SNOWBALL =
    (entity, stack, thrower, world, x, y, z, pos) ->
    {
        makeImpactParticles(stack.getItem(), world, x, y, z);

        if (pos.entity != null && Vars.knockSnowball)
        {
            pos.entity.attackEntityFrom(DamageSource.causeThrownDamage(entity, thrower), 0);
        }
    };

    /**
     * Charged orb impact: teleports the thrower to the impact point, or onto the struck entity
     * when telefrag is on, then damages that entity.
     */
    public static final ThrownHandler THROW_CHARGED_ORB =
    (entity, stack, thrower, world, x, y, z, pos) ->
    {
        // Teleport particles are spread 0.25 to either side horizontally and from 0 up to 2 blocks
        // above the impact point.
        for (int i = 0; i < 32; ++i)
        {
            world.spawnParticles(ParticleType.TELEPORT,
                x - 0.25 + entity.rand.doublev() * 0.5,
                y + entity.rand.doublev() * 2.0,
                z - 0.25 + entity.rand.doublev() * 0.5);
        }

        // With telefrag on, the destination moves from the impact point to the struck entity's
        // position, so the thrower lands inside the victim.
        if (pos.entity != null && Vars.telefrag)
        {
            x = pos.entity.posX;
            y = pos.entity.posY;
            z = pos.entity.posZ;
        }

        // A thrower of null, such as one gone before impact, skips both the move and the sounds.
        if (thrower != null)
        {
            world.playSoundAtEntity(thrower, SoundsAll.TELEPORT_REV, 0.5F);

            // The thrower moves only if it is in the world where the orb landed; a thrower in
            // another world still gets the sounds but stays where it is.
            if (thrower.worldObj == world)
            {
                // The order is: dismount, move, clear the fall distance so the jump does not count
                // as a fall, then apply the configured self damage as fall damage.
                if (thrower.isRiding())
                {
                    thrower.mountEntity(null);
                }

                thrower.setPositionAndUpdate(x, y, z);
                thrower.fallDistance = 0.0F;

                // An orbDamageSelf of zero or less skips the self damage entirely.
                if (Vars.orbDamageSelf > 0)
                {
                    thrower.attackEntityFrom(DamageSource.fall, Vars.orbDamageSelf);
                }
            }
        }

        if (thrower != null)
        {
            // This sound plays after the move, so it sounds at the thrower's new position; for a
            // thrower in another world it plays where the thrower stands.
            world.playSoundAtEntity(thrower, SoundsAll.TELEPORT, 10.0F);
        }

        if (pos.entity != null)
        {
            if (Vars.telefrag)
            {
                // Telefrag deals a fixed 10000 damage plus an explosion sound; without telefrag,
                // knockOrb decides whether the configurable orbDamageOther is dealt.
                pos.entity.attackEntityFrom(DamageSource.causeTeleFragDamage(entity, thrower), 10000);
                world.playSoundAtEntity(pos.entity, SoundsAll.EXPLODE, 20.0F);
            }
            else if (Vars.knockOrb)
            {
                pos.entity.attackEntityFrom(DamageSource.causeThrownDamage(entity, thrower), Vars.orbDamageOther);
            }
        }
    };

    /**
     * Builds a dynamite impact handler whose blast radius grows with power.
     */
    public static final ThrownHandler makeDynamiteThrow(int power)
    {
        return (entity, stack, thrower, world, x, y, z, pos) ->
        {
            makeImpactParticles(stack.getItem(), world, x, y, z);

            if (pos.entity != null && Vars.knockDynamite)
            {
                pos.entity.attackEntityFrom(DamageSource.causeThrownDamage(entity, thrower), 0);
            }

            // Radius is 4 * (power + 1): power 0 gives 4, power 2 gives 12.
            float radius = 4.0F * (power + 1.0F);
            // The blast centre is lifted by half the projectile's height above the impact point.
            world.explode(thrower, entity, x, y + entity.height / 2.0F, z, radius, false, true, true);
        };
    }

    /**
     * Splash potion: applies the item's effect to every living within 4 blocks, scaled by
     * distance, or extinguishes them when the item has no effect.
     */
    public static final ThrownHandler THROW_POTION =
    (entity, stack, thrower, world, x, y, z, pos) ->
    {
        ItemTag tag;
        StatusEffect effect = ((tag = stack.getItem().getTag()) instanceof ItemTag.PotionInfo
            ? ((ItemTag.PotionInfo)tag).effect() : null);

        // The box reaches 4 blocks sideways and 2 vertically; the squared-distance test below then
        // narrows it to a 4-block sphere.
        BoundingBox bb = entity.getEntityBoundingBox().expand(4.0D, 2.0D, 4.0D);
        List<Living> list = world.<Living>getEntitiesWithinAABB(Living.class, bb);

        if (!list.isEmpty())
        {
            for (Living living : list)
            {
                double dist = entity.getDistanceSqToEntity(living);

                if (dist < 16.0D)
                {
                    if (effect != null)
                    {
                        // Strength falls off linearly with distance: at a squared distance of 4 (2
                        // blocks), sqrt gives 2 and strength is 1 - 2/4 = 0.5.
                        double strength = 1.0D - Math.sqrt(dist) / 4.0D;

                        // The entity that was struck directly always gets full strength, however
                        // far its centre is from the projectile.
                        if (living == pos.entity)
                        {
                            strength = 1.0D;
                        }

                        Effect type = effect.getPotion();

                        // Entities that reject this potion at this amplifier are skipped without
                        // any effect.
                        if (!living.isPotionApplicable(type, effect.getAmplifier()))
                        {
                            continue;
                        }

                        if (type.isInstant())
                        {
                            type.onImpact(entity, thrower, living, effect.getAmplifier(), strength);
                        }
                        else
                        {
                            // Duration is strength times three quarters of the base, rounded: base
                            // 800 and strength 0.5 give 600 * 0.5 + 0.5 = 300.5, which truncates
                            // to 300. The 3/4 uses integer division first, so a base of 10 gives
                            // 7.
                            int duration = (int)(strength * (effect.getDuration() * 3 / 4) + 0.5);

                            // Results of 20 ticks or less are dropped rather than applied as very
                            // short effects.
                            if (duration > 20)
                            {
                                living.addEffect(new StatusEffect(type, duration, effect.getAmplifier()));
                            }
                        }
                    }
                    else
                    {
                        // A potion item with no effect info puts out the fire on every living in
                        // range instead.
                        living.extinguish();
                    }
                }
            }
        }

        // Particles and the glass sound happen whether or not anything was in range.
        makePotionParticles(stack.getItem(), world, x, y, z);
        world.sendSound(SoundsAll.GLASS, x, y, z, 1.0F);
    };

    /**
     * Builds a die handler with the given side count and colour that branches on whether a
     * projectile entity exists.
     */
    public static ThrownHandler makeDieThrow(int sides, int color)
    {
        return (entity, stack, thrower, world, x, y, z, pos) ->
        {
            // With no entity, a new Die is launched from the thrower and carries the result of
            // stack.copy() as its stored item.
            if (entity == null)
            {
                Die die = new Die(world, thrower, sides);
                die.setDieColor(color);
                die.setStoredItem(stack.copy());
                world.spawnEntityInWorld(die);
            }
            else
            {
                // With an entity, the stack is dropped as an item at the impact point instead.
                world.spawnEntityInWorld(new Drop(world, x, y, z, stack.copy()));
            }
        };
    }

    /**
     * Arrow trap: fires along the facing's X and Z offsets with a small upward component of 0.1.
     */
    public static final TrapHandler TRAP_ARROW =
    (world, source, position, blockpos, facing, stack) ->
    {
        Arrow arrow = new Arrow(world, position.x, position.y, position.z);
        // Only the horizontal offsets are used, so a trap facing up or down fires with direction
        // (0, 0.1, 0).
        arrow.setThrowableHeading(facing.getFrontOffsetX(), 0.1D,
            facing.getFrontOffsetZ(), 1.1F, 6.0F);
        world.spawnEntityInWorld(arrow);
    };

    /**
     * Fireball trap: spawns a Charge 0.3 blocks ahead along the facing.
     */
    public static final TrapHandler TRAP_FIREBALL =
    (world, source, position, blockpos, facing, stack) ->
    {
        double x = position.x + facing.getFrontOffsetX() * 0.3F;
        double y = position.y;
        double z = position.z + facing.getFrontOffsetZ() * 0.3F;
        // The heading is the facing direction plus Gaussian noise scaled by 0.05 on each axis, so
        // consecutive shots scatter slightly.
        double ax = world.rand.gaussian() * 0.05D + facing.getFrontOffsetX();
        double ay = world.rand.gaussian() * 0.05D;
        double az = world.rand.gaussian() * 0.05D + facing.getFrontOffsetZ();
        world.spawnEntityInWorld(new Charge(world, x, y, z, ax, ay, az));
    };

    /**
     * Builds a potion trap that throws a new stack of the dispensed item along the facing.
     */
    public static TrapHandler makePotionTrap(StatusEffect effect)
    {
        return (world, source, position, blockpos, facing, stack) ->
        {
            // A new ItemStack is built from the item alone, so the thrown potion carries the
            // item's own tag rather than any data on the dispensed stack.
            ThrownItem thrown = new ThrownItem(world, position.x, position.y, position.z,
                new ItemStack(stack.getItem()));
            thrown.setThrowableHeading(facing.getFrontOffsetX(), 0.1D,
                facing.getFrontOffsetZ(), 1.375F, 3.0F);
            world.spawnEntityInWorld(thrown);
        };
    }

    /**
     * When a block is broken, damages the tool by the block's hardness, but only for blocks that
     * name a mining tool and only when the player lacks the punching effect.
     */
    public static final DestroyedHandler DESTROY_WITH_TOOL =
    (stack, world, state, pos, player) ->
    {
        if (state.getBlock().getMiningTool() != null)
        {
            if (!player.hasEffect(Effect.PUNCHING))
            {
                player.damageItem(stack, state.getBlock().getHardness(), true);
            }
        }
    };

    /**
     * Attempt converting the block at the given position.
     * If <code>index</code> is -1, dirt is turned into soil and soil back into its base block.
     * Otherwise index 0 grows saplings or turns soil back into dirt, and other indices select a soil type.
     * If <code>ready</code> is false, will only check whether it is possible and return the result
     * respectively. If <code>ready</code> is true, this will actually be executed.
     */
    private static boolean grow(World world, LocalPos pos, int index, boolean ready)
    {
        // The state is read once, and every branch below compares against this snapshot.
        State state = world.getState(pos);

        // Index -1 is the toggle path: plain dirt becomes soil, and any BlockSoil reverts to its
        // own base block.
        if (index == -1)
        {
            Block block;

            if (state.getBlock() == Blocks.dirt)
            {
                if (ready)
                {
                    // The last argument to setState is false here, as it is in each grow branch.
                    world.setState(pos, Blocks.soil.getState(), false);
                }

                return true;
            }
            else if ((block = state.getBlock()) instanceof BlockSoil)
            {
                BlockSoil soil = (BlockSoil)block;

                if (ready)
                {
                    world.setState(pos, soil.getBase().getState(), false);
                }

                return true;
            }
        }
        else
        {
            Block block;

            // Saplings respond only to index 0; any other index falls through to return false.
            if ((block = state.getBlock()) instanceof BlockSapling)
            {
                if (index == 0)
                {
                    if (ready)
                    {
                        BlockSapling.generateTree(world, pos, world.rand, ((BlockSapling)block).getWoodType());
                    }

                    return true;
                }
            }
            else if (state.getBlock() == Blocks.soil)
            {
                if (index == 0)
                {
                    if (ready)
                    {
                        world.setState(pos, Blocks.dirt.getState(), false);
                    }

                    return true;
                }
            }
            else
            {
                // Any other block looks up the soils built on it, and the index picks one: with
                // three soils, index 2 picks the third and index 3 fails. A null list also fails.
                List<BlockSoil> soils = BlockSoil.getSoils(state.getBlock());

                if (soils != null && index < soils.size())
                {
                    if (ready)
                    {
                        world.setState(pos, soils.get(index).getState(), false);
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Sickle: on a primary use against a block, toggles dirt and soil through grow with index -1
     * and costs one durability.
     */
    public static final InteractionHandler SICKLE =
    (stack, player, world, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        // Requires a targeted block; using it in the air or at an entity alone returns -1.
        if (control != ItemControl.PRIMARY || pos == null) return -1;

        // dm bypasses both world switches; otherwise block breaking and block placing must both be
        // enabled.
        if (dm || (Vars.blockBreaking && Vars.blockPlacing))
        {
            if (stack.isBroken()) return -1;

            // The state is read before grow changes the block, so the sound played is that of the
            // original block.
            State state = world.getState(pos);

            if (grow(world, pos, -1, ready))
            {
                if (ready)
                {
                    world.playSoundAtPos(pos, state.getBlock().getSound(), 1.0F);
                    player.damageItem(stack, 1, false);
                }

                return 6;
            }
        }

        return -1;
    };

    /**
     * Fertilizer: dm-only block conversion through grow, with the control choosing the conversion.
     */
    public static final InteractionHandler FERTILIZER =
    (itemStackIn, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (pos == null || !dm)
        {
            return -1;
        }

        // QUARTERNARY maps to the toggle path -1; any other control passes its enum ordinal as the
        // index, so the declaration order of ItemControl decides what each control does. The
        // control with ordinal 0 grows saplings or reverts soil.
        if (grow(worldIn, pos, control == ItemControl.QUARTERNARY ? -1 : control.ordinal(), ready))
        {
            if (ready)
            {
                worldIn.playSoundAtPos(pos, SoundsAll.PLANT, 1.0F);
            }

            return 0;
        }

        return -1;
    };

    /**
     * Builds a placer for the given block that works only on a primary use with no entity
     * targeted.
     */
    public static InteractionHandler makeBlockPlacer(Block block)
    {
        return (stack, player, world, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            if (control != ItemControl.PRIMARY || target != null) return -1;

            // With dm anything may be placed; without it, only non-dm items, and only when
            // Vars.blockPlacing is set.
            if (dm || (Vars.blockPlacing && !stack.getItem().isDmItem()))
            {
                if (ready)
                {
                    // dm items hand place the result of stack.copy() instead of the held stack
                    // itself.
                    block.place(stack.getItem().isDmItem() ? stack.copy() : stack,
                        player, world, pos, side, hitX, hitY, hitZ);
                }

                // The result differs by item kind: 0 for dm items, 4 for others.
                return stack.getItem().isDmItem() ? 0 : 4;
            }

            return -1;
        };
    }

    /**
     * Boat: traces 5 blocks from the eyes, refuses if an entity box encloses the eye position, and
     * places a boat on the hit block if it fits.
     */
    public static final InteractionHandler SPAWN_BOAT =
    (itemStackIn, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (control != ItemControl.PRIMARY) return -1;

        if (dm || Vars.vehicleSpawning)
        {
            // With partialTicks fixed at 1, each interpolation below yields the current rotation
            // and position.
            float partialTicks = 1.0F;

            float lookPitch = playerIn.prevPitch + (playerIn.rotPitch - playerIn.prevPitch) * partialTicks;
            float lookYaw = playerIn.prevYaw + (playerIn.rotYaw - playerIn.prevYaw) * partialTicks;
            double eyeX = playerIn.prevX + (playerIn.posX - playerIn.prevX) * partialTicks;
            double eyeY = playerIn.prevY + (playerIn.posY - playerIn.prevY) * partialTicks + playerIn.getEyeHeight();
            double eyeZ= playerIn.prevZ + (playerIn.posZ - playerIn.prevZ) * partialTicks;

            Vec3 eyePos = new Vec3(eyeX, eyeY, eyeZ);
            // 0.017453292 is pi/180 and converts degrees to radians. For yaw 0 and pitch 0: cosYaw
            // = cos(-pi) = -1, sinYaw is about 0, negCosPitch = -1, so dirX is 0, dirZ is 1 and
            // the ray points along +Z.
            float cosYaw = ExtMath.cos(-lookYaw * 0.017453292F - (float)Math.PI);
            float sinYaw = ExtMath.sin(-lookYaw * 0.017453292F - (float)Math.PI);
            float negCosPitch = -ExtMath.cos(-lookPitch * 0.017453292F);
            float sinPitch = ExtMath.sin(-lookPitch * 0.017453292F);
            float dirX = sinYaw * negCosPitch;
            float dirZ = cosYaw * negCosPitch;
            double reach = 5.0D;
            Vec3 reachPos = eyePos.add(dirX * reach, sinPitch * reach, dirZ * reach);

            // Liquids count as hits here, so a boat can be placed on water.
            HitPosition hit = worldIn.rayTraceBlocks(eyePos, reachPos, true);

            if (hit == null)
            {
                return -1;
            }

            Vec3 look = playerIn.getLook(partialTicks);
            boolean hasEntity = false;
            float expand = 1.0F;

            // Candidates are the entities near the player's box extended 5 blocks along the look
            // vector and grown by 1; the player is excluded.
            List<Entity> entities = worldIn.getEntitiesWithinAABBExcludingEntity(playerIn,
                playerIn.getEntityBoundingBox().addCoord(look.x * reach, look.y * reach, look.z * reach).expand(
                    (double)expand, (double)expand, (double)expand));

            for (int i = 0; i < entities.size(); ++i)
            {
                Entity entity = (Entity)entities.get(i);

                if (entity.canBeCollidedWith())
                {
                    float borderSize = entity.getCollisionBorderSize();
                    BoundingBox entityBox = entity.getEntityBoundingBox().expand((double)borderSize, (double)borderSize, (double)borderSize);

                    // An entity counts only if its border-expanded box contains the eye position
                    // itself, not merely the path of the ray.
                    if (entityBox.isVecInside(eyePos))
                    {
                        hasEntity = true;
                    }
                }
            }

            if (hasEntity)
            {
                return -1;
            }

            if (hit.type == HitPosition.ObjectType.BLOCK)
            {
                LocalPos boatPos = hit.block;

                // On a snow layer the boat is placed from the block under it: snow at y gives
                // boatPos y - 1, and the boat spawns at (y - 1) + 1 = y.
                if (worldIn.getState(boatPos).getBlock() == Blocks.snow_layer)
                {
                    boatPos = boatPos.down();
                }

                Boat boat = new Boat(worldIn, boatPos.getX() + 0.5F, boatPos.getY() + 1.0F, boatPos.getZ() + 0.5F);
                // Yaw snaps to quarter turns: player yaw 180 gives floor(2.5) = 2, &3 = 2, minus 1
                // = 1, so 90; player yaw 0 gives floor(0.5) = 0, minus 1, so -90.
                boat.rotYaw = ((ExtMath.floord(playerIn.rotYaw * 4.0F / 360.0F + 0.5D) & 3) - 1) * 90;

                // The box is shrunk by 0.1 so blocks that only touch the boat's faces do not count
                // as collisions.
                if (!worldIn.getCollidingBoundingBoxes(boat, boat.getEntityBoundingBox().expand(-0.1D, -0.1D, -0.1D)).isEmpty())
                {
                    return -1;
                }

                if (ready)
                {
                    worldIn.spawnEntityInWorld(boat);
                    itemStackIn.decrSize();
                }

                return 10;
            }
        }

        return -1;
    };

    /**
     * Minecart: spawns a cart centred on a rail block when vehicle spawning is allowed or dm is
     * set.
     */
    public static final InteractionHandler SPAWN_MINECART =
    (itemStackIn, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (control == ItemControl.PRIMARY && pos != null)
        {
            if (dm || Vars.vehicleSpawning)
            {
                State state = worldIn.getState(pos);

                if (BlockRail.isRailBlock(state))
                {
                    // Rails that are not BlockRail have no SHAPE property and are treated as
                    // NORTH_SOUTH.
                    IBlockRail.RailDirection railDirection = state.getBlock() instanceof BlockRail
                        ? state.getValue(BlockRail.SHAPE) : IBlockRail.RailDirection.NORTH_SOUTH;

                    double slopeOffset = 0.0D;

                    if (railDirection.isAscending())
                    {
                        // Ascending rails raise the cart by half a block so it starts on the
                        // slope.
                        slopeOffset = 0.5D;
                    }

                    if (ready)
                    {
                        // The cart is centred on the block and sits 0.0625 above its base, plus
                        // any slope offset.
                        Minecart minecart = new Minecart(worldIn, pos.getX() + 0.5D, pos.getY() + 0.0625D + slopeOffset, pos.getZ() + 0.5D);
                        worldIn.spawnEntityInWorld(minecart);
                        itemStackIn.decrSize();
                    }

                    return 10;
                }
            }
        }

        return -1;
    };

    /**
     * Attempts to place the contained liquid block in the world at the given location.
     */
    private static boolean tryPlaceContainedLiquid(BlockDynamicLiquid liquid, World worldIn,
        LocalPos pos, boolean ready)
    {
        if (liquid == null)
        {
            return false;
        }
        else
        {
            Block block = worldIn.getState(pos).getBlock();
            // Any non-opaque block counts as replaceable, which includes liquids and thin plants.
            boolean replaceable = !block.isOpaque();

            // Placement fails only for a non-air block that is also opaque.
            if (!worldIn.isAirBlock(pos) && !replaceable)
            {
                return false;
            }
            else if (ready)
            {
                // In a world where water vaporizes, a cold liquid produces fizz and eight smoke
                // particles and no block, yet the method still returns true, so the caller still
                // empties the bucket.
                if (worldIn.doesWaterVaporize(pos) && liquid.isColdLiquid())
                {
                    int blockX = pos.getX();
                    int blockY = pos.getY();
                    int blockZ = pos.getZ();
                    worldIn.sendSound(SoundsAll.FIZZ, (float)blockX + 0.5F, (float)blockY + 0.5F, (float)blockZ + 0.5F, 0.5F);

                    for (int particle = 0; particle < 8; ++particle)
                    {
                        worldIn.spawnParticles(ParticleType.SMOKE, (double)blockX + Math.random(),
                            (double)blockY + Math.random(), (double)blockZ + Math.random());
                    }
                }
                else
                {
                    // Replaceable non-liquid blocks are destroyed first; an existing liquid is
                    // overwritten directly by setState.
                    if (replaceable && !block.isLiquid())
                    {
                        worldIn.destroyBlock(pos, true, false);
                    }

                    worldIn.setState(pos, liquid.getState(), true);
                }

                return true;
            }
            else
            {
                return true;
            }
        }
    }

    /**
     * Builds a bucket handler; a null liquid makes it an empty bucket that can milk or scoop,
     * otherwise it pours the given liquid.
     */
    public static InteractionHandler makeLiquidPlacer(BlockDynamicLiquid liquid)
    {
        return (itemStackIn, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            if (control != ItemControl.PRIMARY) return -1;

            // Milking needs an empty bucket, a MILKABLE living and a growing age of at least 0,
            // and it takes precedence over any block action.
            if (liquid == null && target instanceof Living &&
                ((Living)target).hasFlag(SpeciesFlag.MILKABLE) &&
                ((Living)target).getGrowingAge() >= 0)
            {
                if (ready)
                {
                    // When decrSize returns true, the milk bucket replaces the held item;
                    // otherwise it goes to the inventory and is dropped if the inventory refuses
                    // it.
                    if (itemStackIn.decrSize())
                    {
                        playerIn.setHeldItem(new ItemStack(Items.milk_bucket));
                    }
                    else if (!playerIn.addItemStackToInventory(new ItemStack(Items.milk_bucket)))
                    {
                        playerIn.dropItem(new ItemStack(Items.milk_bucket), false);
                    }
                }

                return 10;
            }
            else if (dm || Vars.blockPlacing)
            {
                // An empty bucket traces with liquids so it can hit them; a filled bucket traces
                // through them to the solid block behind.
                HitPosition hit = getMovingObjectPositionFromPlayer(worldIn, playerIn, liquid == null);

                if (hit == null)
                {
                    return -1;
                }
                else
                {
                    if (hit.type == HitPosition.ObjectType.BLOCK)
                    {
                        LocalPos hitPos = hit.block;

                        // Hits outside the valid horizontal world range are refused.
                        if (!World.isValidXZ(hitPos))
                        {
                            return -1;
                        }

                        if (liquid == null)
                        {
                            State state = worldIn.getState(hitPos);
                            Block blockAt = state.getBlock();

                            // Only a liquid whose LEVEL is 0 can be scooped.
                            if (blockAt.isLiquid() && ((Integer)state.getValue(BlockLiquid.LEVEL)) == 0)
                            {
                                if (ready)
                                {
                                    // The block is removed first, and then the matching full
                                    // bucket comes from the BlockLiquid's getBucket.
                                    worldIn.setBlockToAir(hitPos);
                                    Block liquidBlock = state.getBlock();
                                    ItemStack fullBucket = new ItemStack(((BlockLiquid)liquidBlock).getBucket());

                                    if (itemStackIn.decrSize())
                                    {
                                        playerIn.setHeldItem(fullBucket);
                                    }
                                    else if (!playerIn.addItemStackToInventory(fullBucket))
                                    {
                                        playerIn.dropItem(fullBucket, false);
                                    }
                                }

                                return 5;
                            }
                        }
                        else
                        {
                            // Pouring targets the block next to the face that was hit, not the hit
                            // block itself.
                            LocalPos adjacentPos = hitPos.offset(hit.side);

                            if (tryPlaceContainedLiquid(liquid, worldIn, adjacentPos, ready))
                            {
                                if (ready)
                                {
                                    // Both paths return 5; the early return only skips the
                                    // inventory fallback once the held item is replaced.
                                    if (itemStackIn.decrSize())
                                    {
                                        playerIn.setHeldItem(new ItemStack(Items.bucket));
                                        return 5;
                                    }

                                    if (!playerIn.addItemStackToInventory(new ItemStack(Items.bucket)))
                                    {
                                        playerIn.dropItem(new ItemStack(Items.bucket), false);
                                    }
                                }

                                return 5;
                            }
                        }
                    }

                    return -1;
                }
            }

            return -1;
        };
    }

    /**
     * Charges a portal frame block and builds the floor portal once the surrounding frame is fully charged.
     * If <code>ready</code> is false, only checks whether the block is an uncharged frame.
     */
    private static boolean placeOrb(World world, LocalPos pos, boolean ready)
    {
        // The charge applies only to an uncharged portal frame; any other block returns false.
        State state = world.getState(pos);

        if (state.getBlock() == Blocks.portal_frame &&
            !state.getValue(BlockPortalFrame.CHARGED))
        {
            if (!ready)
            {
                return true;
            }

            // The frame is marked charged before the rest of the frame is checked, so this block
            // counts as charged in the scans below.
            world.setState(pos, state.withProperty(BlockPortalFrame.CHARGED, true), false);

            for (int i = 0; i < 16; ++i)
            {
                // Smoke appears on the top face at 13/16 height, within 5/16 to 11/16 of the block
                // on both horizontal axes.
                double particleX = pos.getX() + (5.0F + world.rand.floatv() * 6.0F) / 16.0F;
                double particleY = pos.getY() + 0.8125F;
                double particleZ = pos.getZ() + (5.0F + world.rand.floatv() * 6.0F) / 16.0F;
                world.spawnParticles(ParticleType.SMOKE, particleX, particleY, particleZ);
            }

            Side side = state.getValue(BlockPortalFrame.FACING);

            int min = 0;
            int max = 0;
            boolean anyFrame = false;
            boolean allOrbs = true;
            // adjacent runs along the row of frames, perpendicular to the facing; the portal
            // interior lies in the facing direction.
            Side adjacent = side.rotateY();

            // Scans seven positions from -3 to 3 along the row, this block included. Non-frame
            // positions are skipped, min and max record the first and last frame, and any
            // uncharged frame aborts the scan.
            for (int n = -3; n <= 3; ++n)
            {
                LocalPos bpos = pos.offset(adjacent, n);
                State bstate = world.getState(bpos);

                if (bstate.getBlock() == Blocks.portal_frame)
                {
                    if (!bstate.getValue(BlockPortalFrame.CHARGED))
                    {
                        allOrbs = false;
                        break;
                    }

                    max = n;
                    if (!anyFrame)
                    {
                        min = n;
                        anyFrame = true;
                    }
                }
            }

            // The row must span exactly four columns: frames at -1 to 2 give max = min + 3 and
            // pass.
            if (allOrbs && max == min + 4 - 1)
            {
                // The row facing this one lies 5 blocks along the facing, and each of its columns
                // from min to max must be a charged frame.
                LocalPos opposite = pos.offset(side, 5);

                for (int col = min; col <= max; ++col)
                {
                    LocalPos framePos = opposite.offset(adjacent, col);
                    State frame = world.getState(framePos);

                    if (frame.getBlock() != Blocks.portal_frame ||
                        !frame.getValue(BlockPortalFrame.CHARGED))
                    {
                        allOrbs = false;
                        break;
                    }
                }

                // The side columns are min - 1 and max + 1. Starting at min - 1 and stepping by 5
                // reaches min + 4 = max + 1, then min + 9, which exceeds max + 1 and ends the
                // loop. Each side column is checked at depths 1 to 4.
                int sideCol = min - 1;

                while (true)
                {
                    if (sideCol > max + 1)
                    {
                        if (allOrbs)
                        {
                            // With the whole frame charged, the 4 by 4 interior (columns min to
                            // max, depths 1 to 4) is filled with floor portal blocks.
                            for (int col = min; col <= max; ++col)
                            {
                                opposite = pos.offset(adjacent, col);

                                for (int depth = 1; depth <= 4; ++depth)
                                {
                                    LocalPos interior = opposite.offset(side, depth);
                                    world.setState(interior, Blocks.floor_portal.getState(), false);
                                }
                            }

                            return true;
                        }

                        // The frame itself was charged either way, so true is returned even when
                        // the portal is not built.
                        return true;
                    }

                    opposite = pos.offset(adjacent, sideCol);

                    for (int depth = 1; depth <= 4; ++depth)
                    {
                        LocalPos framePos = opposite.offset(side, depth);
                        State frame = world.getState(framePos);

                        if (frame.getBlock() != Blocks.portal_frame ||
                            !frame.getValue(BlockPortalFrame.CHARGED))
                        {
                            allOrbs = false;
                            break;
                        }
                    }

                    sideCol += 5;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Charged orb placement: consumes one orb for each frame charged through placeOrb.
     */
    public static final InteractionHandler PLACE_CHARGED_ORB =
    (stack, player, world, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (control != ItemControl.PRIMARY || pos == null)
        {
            return -1;
        }
        else if (ItemHandlers.placeOrb(world, pos, ready))
        {
            if (ready)
            {
                stack.decrSize();
            }

            return 4;
        }

        return -1;
    };

    /**
     * Builds a drinkable potion: a secondary use applies the effect to the player and hands back
     * an empty bottle.
     */
    public static InteractionHandler makePotionHandler(StatusEffect effect)
    {
        return (stack, player, world, control, block, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            if (control != ItemControl.SECONDARY) return -1;

            if (ready)
            {
                world.playSoundAtEntity(player, SoundsAll.DRINK, 0.5F);
                // The stack is reduced before the bottle is handed out, so stack.isEmpty below
                // decides between replacing the held item and adding a bottle.
                stack.decrSize();

                if (effect != null)
                {
                    if (effect.getPotion().isInstant())
                    {
                        // Instant effects fire at full strength 1.0 with no projectile and no
                        // thrower.
                        effect.getPotion().onImpact(null, null, player, effect.getAmplifier(), 1.0D);
                    }
                    else
                    {
                        // A new StatusEffect is built on each drink, so the effect captured by the
                        // factory is never itself attached to a player.
                        player.addEffect(new StatusEffect(effect.getPotion(),
                            effect.getDuration(), effect.getAmplifier()));
                    }
                }

                if (stack.isEmpty())
                {
                    player.setHeldItem(new ItemStack(Items.bottle));
                }
                else if (!player.addItemStackToInventory(new ItemStack(Items.bottle)))
                {
                    player.dropItem(new ItemStack(Items.bottle), false);
                }
            }

            return 10;
        };
    }

    /**
     * Applies a consumable: plays its sound, heals or harms by the scaled heal value, then may
     * apply all its effects together.
     */
    public static void consumeItem(ItemTag.ConsumableInfo info, Living entity)
    {
        entity.worldObj.playSoundAtEntity(entity, info.sound(), 0.5F + 0.5F * entity.getRNG().zrange(2));

        if (info.heal() < 0)
        {
            // A negative heal deals magic damage of -heal * 0.5 * (1 + r), where r is from floatv;
            // with heal -8 and r = 0.5 that is 8 * 0.5 * 1.5 = 6. A heal of 0 does neither.
            entity.attackEntityFrom(DamageSource.magic, (int)(-info.heal() * 0.5F * (1.0F + entity.worldObj.rand.floatv())));
        }
        else if (info.heal() > 0)
        {
            // A positive heal uses the same scaling: heal 8 with r = 0.5 heals 6, truncated to an
            // int.
            entity.heal((int)(info.heal() * 0.5F * (1.0F + entity.worldObj.rand.floatv())));
        }

        // Effects are all or nothing: a single chance roll decides, and every listed effect is
        // applied as a new StatusEffect.
        if (info.effects().length > 0 && entity.worldObj.rand.chance(info.chance()))
        {
            for (StatusEffect effect : info.effects())
            {
                entity.addEffect(new StatusEffect(effect.getPotion(), effect.getDuration(), effect.getAmplifier()));
            }
        }
    }

    /**
     * Builds a food-style handler: on a secondary use, applies the info to the player and removes
     * one item.
     */
    public static InteractionHandler makeConsumable(ItemTag.ConsumableInfo info)
    {
        return (stack, player, world, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            if (control != ItemControl.SECONDARY) return -1;

            if (ready)
            {
                consumeItem(info, player);
                stack.decrSize();
            }

            return 10;
        };
    }

    /**
     * Seed placer: plants crops above the clicked block when the top face is used and the space
     * above is free.
     */
    public static final InteractionHandler SEED_PLACER =
    (stack, player, world, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (control == ItemControl.PRIMARY && pos != null)
        {
            if (dm || Vars.blockPlacing)
            {
                // The top face is required, the crops must be able to stay above the block, and
                // that space must be air; the last test runs only after canBlockStay passes.
                if (side == Side.UP && Blocks.crops.canBlockStay(world, pos.up(), world.getState(pos.up())) &&
                    world.isAirBlock(pos.up()))
                {
                    if (ready)
                    {
                        world.setState(pos.up(), Blocks.crops.getState());
                        stack.decrSize();
                    }

                    return 4;
                }
            }
        }

        return -1;
    };

    /**
     * Fishing rod: a primary use retracts the player's existing hook if there is one, otherwise
     * casts a new one.
     */
    public static final InteractionHandler FISHING_HANDLER =
    (itemStackIn, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (control != ItemControl.PRIMARY)
        {
            return -1;
        }
        else
        {
            if (ready)
            {
                // A player's fishEntity marks an active hook; handleHookRetraction clears it, so
                // the next use casts again.
                if (playerIn.fishEntity != null)
                {
                    handleHookRetraction(playerIn.fishEntity);
                    playerIn.swingItem();
                }
                else
                {
                    worldIn.playSoundAtEntity(playerIn, SoundsAll.THROW, 0.5F);
                    worldIn.spawnEntityInWorld(new Hook(worldIn, playerIn));
                    playerIn.swingItem();
                }
            }

            return 10;
        }
    };

    /**
     * Builds a fire tool. In order, it tries to ignite an explosion-attacking living, then to let
     * the clicked block handle ignition, then to place fire on the next block.
     */
    public static InteractionHandler makeFirePlacer(BlockFire fireBlock, boolean ignite, String sound)
    {
        return (itemStackIn, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            // Broken stacks refuse all three actions.
            if (control != ItemControl.PRIMARY || itemStackIn.isBroken()) return -1;

            // Only livings with ATTACK_EXPLOSION can be ignited directly, and only when ignite is
            // set.
            if (ignite && target instanceof Living && ((Living)target).hasFlag(AiFlag.ATTACK_EXPLOSION))
            {
                if (ready)
                {
                    ((Living)target).worldObj.sendSound(sound, ((Living)target).posX, ((Living)target).posY + 0.5D,
                        ((Living)target).posZ, 1.0F);
                    playerIn.swingItem();
                    ((Living)target).ignite();

                    // Damageable items lose durability; others are consumed one at a time. The
                    // same rule applies to all three actions.
                    if (itemStackIn.getItem().canBeDamaged())
                    {
                        playerIn.damageItem(itemStackIn, 1, false);
                    }
                    else
                    {
                        itemStackIn.decrSize();
                    }
                }

                return 8;
            }

            if (pos == null) return -1;

            // onIgnite receives ready, so the block itself can answer a dry run without changing
            // anything.
            if (ignite && worldIn.getState(pos).getBlock().onIgnite(
                worldIn, pos, worldIn.getState(pos), playerIn, ready))
            {
                if (ready)
                {
                    if (itemStackIn.getItem().canBeDamaged())
                    {
                        playerIn.damageItem(itemStackIn, 1, false);
                    }
                    else
                    {
                        itemStackIn.decrSize();
                    }
                }

                return 8;
            }

            // A null fire block gives an item that only ignites and never places fire.
            if (fireBlock == null) return -1;

            pos = pos.offset(side);

            // Fire is placed only into air next to the clicked face; any other block there
            // refuses.
            if (worldIn.getState(pos).getBlock() == BlockMap.air)
            {
                if (ready)
                {
                    worldIn.sendSound(sound, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, 1.0F);
                    worldIn.setState(pos, fireBlock.getState());

                    if (itemStackIn.getItem().canBeDamaged())
                    {
                        playerIn.damageItem(itemStackIn, 1, false);
                    }
                    else
                    {
                        itemStackIn.decrSize();
                    }
                }

                return 8;
            }

            return -1;
        };
    }

    public static InteractionHandler makeArmorHandler(Equipment type)
    {
        return (itemStackIn, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            //Valid if control is primary
            //Must target a Living
            //Must be an animal
            //Must have a free chestplate slot that accepts this armor
            if (control != ItemControl.PRIMARY || !(target instanceof Living)) return -1;

            Living living = (Living)target;

            if (!living.hasFlag(CommonFlag.ANIMAL) ||
                !living.hasArmorSlot(Equipment.CHESTPLATE) ||
                living.getArmor(Equipment.CHESTPLATE) != null ||
                !Container.canUseInSlot(type, living, Equipment.CHESTPLATE))
            {
                return -1;
            }

            if (ready)
            {
                // The animal receives a one-item stack made by copy(1), and the held stack then
                // loses one.
                living.setArmor(Equipment.CHESTPLATE, itemStackIn.copy(1));
                itemStackIn.decrSize();
            }

            return 10;
        };
    }

    /**
     * Glass bottle: fills from water in the traced block, giving a water bottle.
     */
    public static final InteractionHandler BOTTLE_HANDLER =
    (itemStackIn, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (control != ItemControl.PRIMARY || target != null) return -1;

        // The trace includes liquids, so the water surface itself is hit.
        HitPosition hit = getMovingObjectPositionFromPlayer(worldIn, playerIn, true);

        if (hit == null)
        {
            return -1;
        }
        else if (hit.type == HitPosition.ObjectType.BLOCK)
        {
            LocalPos hitPos = hit.block;

            if (!World.isValidXZ(hitPos))
            {
                return -1;
            }
            else if (worldIn.getState(hitPos).getBlock() == Blocks.water ||
                worldIn.getState(hitPos).getBlock() == Blocks.water.getFlowingBlock())
            {
                if (ready)
                {
                    if (itemStackIn.decrSize())
                    {
                        playerIn.setHeldItem(new ItemStack(Items.water_bottle));
                    }
                    else if (!playerIn.addItemStackToInventory(new ItemStack(Items.water_bottle)))
                    {
                        playerIn.dropItem(new ItemStack(Items.water_bottle), false);
                    }
                }

                return 10;
            }
        }

        return -1;
    };

    /**
     * Builds a dm-only spawner for the given character, placing it against a clicked block or,
     * without a block, on a traced liquid.
     */
    public static InteractionHandler makeCharacterSpawner(LivingInfo charinfo)
    {
        return (stack, player, world, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            if (control != ItemControl.PRIMARY || !dm) return -1;

            if (pos != null)
            {
                State state = world.getState(pos);
                // The NPC appears in the block next to the clicked face; on the top of a fence it
                // is raised by half a block.
                pos = pos.offset(side);
                double y = 0.0D;

                if (side == Side.UP && state.getBlock() instanceof BlockFence)
                {
                    y = 0.5D;
                }

                if (ready)
                {
                    // spawnNpc is called with check false, so collisions are not tested. It still
                    // returns null for CAMERA species, which the instanceof test below handles.
                    Entity entity = spawnNpc(
                        world, charinfo,
                        pos.getX() + 0.5D,
                        pos.getY() + y,
                        pos.getZ() + 0.5D, false);

                    if (entity instanceof Living && stack.hasDisplayName())
                    {
                        ((Living)entity).setDisplayName(stack.getDisplayName());
                    }
                }

                return 2;
            }
            else
            {
                // With no clicked block, the trace includes liquids, and spawning happens only
                // when the hit block is a BlockLiquid, centred half a block up.
                HitPosition position = getMovingObjectPositionFromPlayer(world, player, true);

                if (position == null || position.type != HitPosition.ObjectType.BLOCK)
                {
                    return -1;
                }

                pos = position.block;

                if (!World.isValidXZ(pos)) return -1;

                if (world.getState(pos).getBlock() instanceof BlockLiquid)
                {
                    if (ready)
                    {
                        Entity entity = spawnNpc(
                            world, charinfo,
                            pos.getX() + 0.5D,
                            pos.getY() + 0.5D,
                            pos.getZ() + 0.5D, false);

                        if (entity instanceof Living && stack.hasDisplayName())
                        {
                            ((Living)entity).setDisplayName(stack.getDisplayName());
                        }
                    }

                    return 2;
                }
            }

            return -1;
        };
    }

    /**
     * Bow: fires an arrow with random draw power and enchantment bonuses, using up an arrow unless
     * the bow has Infinity.
     */
    public static final InteractionHandler BOW_HANDLER =
    (stack, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (control != ItemControl.PRIMARY) return -1;

        boolean infinite = EnchantmentHelper.getEnchantmentLevel(Enchantment.INFINITY, stack) > 0;

        // With no arrows and no Infinity, the result is 5 instead of -1, though nothing is fired.
        if (!infinite && !playerIn.hasItem(Items.arrow))
        {
            return 5;
        }
        else
        {
            // The arrow is built even on a dry run, so this random draw also happens when ready is
            // false; it is only spawned when ready.
            float drawPower = playerIn.getRNG().frange(0.85F, 1.0F);

            if (drawPower > 1.0F)
            {
                drawPower = 1.0F;
            }

            Arrow arrow = new Arrow(worldIn, playerIn, drawPower * 2.0F);

            // Draws of 0.99 or more make a critical arrow.
            if (drawPower >= 0.99F)
            {
                arrow.setIsCritical(true);
            }

            int power = EnchantmentHelper.getEnchantmentLevel(Enchantment.POWER, stack);

            if (power > 0)
            {
                // Power adds 0.5 per level plus 0.5: level 2 adds 1.5 to the base damage.
                arrow.setDamage(arrow.getDamage() + (double)power * 0.5D + 0.5D);
            }

            int punch = EnchantmentHelper.getEnchantmentLevel(Enchantment.PUNCH, stack);

            if (punch > 0)
            {
                arrow.setKnockbackStrength(punch);
            }

            if (EnchantmentHelper.getEnchantmentLevel(Enchantment.FLAME, stack) > 0)
            {
                arrow.setFire(100);
            }

            if (ready)
            {
                worldIn.playSoundAtEntity(playerIn, SoundsAll.THROW, 1.0F);

                // Infinity arrows are marked noPickup and use no ammo.
                if (infinite)
                {
                    arrow.noPickup = true;
                }
                else
                {
                    playerIn.consumeInventoryItem(Items.arrow);
                }

                worldIn.spawnEntityInWorld(arrow);
            }

            return 20;
        }
    };

    /**
     * Camera: a primary use only plays a click sound.
     */
    public static final InteractionHandler CAMERA_HANDLER =
    (stack, player, world, control, block, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (control == ItemControl.PRIMARY)
        {
            if (ready)
            {
                world.playSoundAtEntity(player, SoundsAll.CLICK, 1.0F);
            }

            return 10;
        }

        return -1;
    };

    /**
     * Editor wand, dm only: QUARTERNARY enters select mode, while SECONDARY and TERTIARY set the
     * two selection points from the clicked block.
     */
    public static final InteractionHandler EDITOR_HANDLER =
    (stack, player, world, control, block, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (ready && control == ItemControl.QUARTERNARY && dm)
        {
            player.connection.setSelectMode();
        }

        if (ready && (control == ItemControl.SECONDARY || control == ItemControl.TERTIARY) && dm)
        {
            // The first argument is true for SECONDARY and false for TERTIARY; the clicked block
            // may be null here.
            player.connection.setSelection(control == ItemControl.SECONDARY, block);
        }

        // Any non-primary control under dm returns 0, including QUARTERNARY, whether or not ready
        // is set.
        return (dm && control != ItemControl.PRIMARY) ? 0 : -1;
    };

    /**
     * Builds a magnet that pulls entities within 38 blocks toward the player; with chicken set,
     * only undead chickens are pulled.
     */
    public static InteractionHandler makeMagnetHandler(boolean chicken)
    {
        return (itemStackIn, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            if (control != ItemControl.PRIMARY) return -1;

            float speed = 1.0F;

            if (ready)
            {
                // With chicken set, the query is restricted to Living, which the cast in the
                // predicate relies on; otherwise every entity is tested for isMagnetic.
                List<Entity> list = worldIn.getEntitiesWithinAABB(
                    chicken ? Living.class : Entity.class,
                    new BoundingBox(
                        playerIn.posX - 40.0D,
                        playerIn.posY + playerIn.getEyeHeight() - 40.0D,
                        playerIn.posZ - 40.0D,
                        playerIn.posX + 40.0D,
                        playerIn.posY + playerIn.getEyeHeight() + 40.0D,
                        playerIn.posZ + 40.0D),
                    new Predicate<Entity>()
                    {
                        @Override
                        public boolean test(Entity entity)
                        {
                            // The 40-block box is a fast pre-filter, and this test narrows it to a
                            // 38-block sphere around the player.
                            return ((chicken ? ((Living)entity).getSpecies() == Races.undead_chicken_species
                                : entity.isMagnetic()) && entity.getDistanceToEntity(playerIn) <= 38.0F);
                        }
                    }
                );

                for (Entity entity : list)
                {
                    // Entities within 2 blocks of the eyes have their motion scaled to about a
                    // tenth, so they settle instead of overshooting.
                    if (entity.getDistance(playerIn.posX, playerIn.posY + (double)playerIn.getEyeHeight(),
                        playerIn.posZ) <= 2.0D)
                    {
                        entity.motionX *= 0.10000000149011612D;
                        entity.motionY *= 0.10000000149011612D;
                        entity.motionZ *= 0.10000000149011612D;
                    }
                    else
                    {
                        // Farther entities get a unit vector times speed 1 added to their
                        // velocity, aimed at the player's feet rather than the eyes.
                        Vec3 vec = new Vec3(
                            playerIn.posX - entity.posX,
                            playerIn.posY - entity.posY,
                            playerIn.posZ - entity.posZ);
                        vec = vec.normalize();
                        entity.addVelocity(vec.x * (double)speed, vec.y * (double)speed, vec.z * (double)speed);
                    }
                }

                return 4;
            }

            return 4;
        };
    }

    /**
     * Name tag, dm only: renames a non-player living and uses up the tag, or renames a chest
     * without using it up.
     */
    public static final InteractionHandler NAMETAG_HANDLER =
    (stack, player, world, control, block, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (control != ItemControl.PRIMARY || !dm) return -1;

        TileEntity tileEntity;

        // A tag with no display name does nothing.
        if (stack.hasDisplayName())
        {
            if (target instanceof Living && !((Living)target).isPlayer())
            {
                if (ready)
                {
                    ((Living)target).setDisplayName(stack.getDisplayName());
                    stack.decrSize();
                }

                return 0;
            }
            else if (block != null && world.getState(block).getBlock() instanceof BlockChest
                && (tileEntity = world.getTileEntity(block)) instanceof TileEntityChest)
            {
                TileEntityChest chest = (TileEntityChest)tileEntity;

                if (ready)
                {
                    chest.setChestName(stack.getDisplayName());
                }

                return 0;
            }
        }

        return -1;
    };

    /**
     * Key: works only on a BlockRestricted whose tile is a TileEntityRestricted, and the control
     * selects unlock, lock or clear.
     */
    public static final InteractionHandler KEY_HANDLER = (stack, player, world, control, block, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (block == null) return -1;

        Block blockAtPos = world.getState(block).getBlock();
        TileEntityRestricted tileEntity;

        if (!(blockAtPos instanceof BlockRestricted)) return -1;

        BlockRestricted restricted = (BlockRestricted)blockAtPos;

        // The tile must be a TileEntityRestricted; null also fails this test.
        if (!((tileEntity = restricted.getTile(world, block)) instanceof TileEntityRestricted)) return -1;

        TileEntityRestricted lockable = (TileEntityRestricted)tileEntity;

        if (control == ItemControl.PRIMARY)
        {
            if (ready)
            {
                // A primary use only tries to unlock, passing dm through to tryUnlock.
                restricted.tryUnlock(world, block, player, dm);
            }

            return 0;
        }
        else if ((dm && control == ItemControl.SECONDARY) || control == ItemControl.TERTIARY)
        {
            if (ready)
            {
                // A key with a non-empty display name locks by that name; otherwise null is passed
                // with the item.
                lockable.setLocked(stack.getItem(),
                    (stack.hasDisplayName() && !stack.getDisplayName().isEmpty() ? stack.getDisplayName() : null),
                    control == ItemControl.TERTIARY);
                player.connection.addHotbar(Color.ORANGE + "%s wurde mit %s verriegelt",
                    lockable.getName(), stack.getDisplayName());
                // Feedback goes only to this player, as a hotbar message and a door sound packet.
                player.connection.sendPacket(new SPacketSoundEffect(SoundsAll.DOOR, player.posX, player.posY, player.posZ, 1.0F));
            }

            return 0;
        }
        else if (dm && control == ItemControl.QUARTERNARY && lockable.isLocked())
        {
            if (ready)
            {
                lockable.clearLocked();
                player.connection.addHotbar(Color.BLUE + "%s wurde entriegelt", lockable.getName());
                player.connection.sendPacket(new SPacketSoundEffect(SoundsAll.DOOR, player.posX, player.posY, player.posZ, 1.0F));
            }

            return 0;
        }

        return -1;
    };

    /**
     * Lead: unleashes a living held by this player, or leashes a new one when the stack has enough
     * leads.
     */
    public static final InteractionHandler LEASH_HANDLER =
    (itemStackIn, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
    {
        if (control != ItemControl.PRIMARY) return -1;

        // Unleashing is checked first, so a primary use on your own leashed creature always
        // releases it.
        if (target instanceof Living && ((Living)target).getLeashed() &&
            ((Living)target).getLeashedTo() == playerIn)
        {
            if (ready)
            {
                ((Living)target).clearLeashed(true, true);
            }

            return 10;
        }
        else if (target instanceof Living)
        {
            Living leashable = (Living)target;

            // Each lead in the stack allows one leashed creature: a stack of 3 with 3 already
            // leashed refuses a fourth.
            if (!leashable.isPlayer() &&
                leashable.hasFlag(SpeciesFlag.LEASHABLE) &&
                !leashable.getLeashed() &&
                itemStackIn.getSize() > playerIn.numLeashed)
            {
                if (ready)
                {
                    leashable.setLeashedTo(playerIn, true);
                }

                return 10;
            }
        }

        return -1;
    };

    /**
     * Builds a weather item: a secondary use consumes it and sets the world weather.
     */
    public static InteractionHandler makeWeatherChanger(Weather weather)
    {
        return (itemStackIn, playerIn, worldIn, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            if (control != ItemControl.SECONDARY) return -1;

            if (ready)
            {
                itemStackIn.decrSize();
                worldIn.playSoundAtEntity(playerIn, SoundsAll.SPELL, 0.5F);
                // setWeather runs before resetWeather.
                worldIn.setWeather(weather);
                worldIn.resetWeather();
            }

            return 6;
        };
    }

    /**
     * Builds a gun that fires bullets with the given speed, damage and explosion and uses the
     * given ammo item unless the gun has Infinity.
     */
    public static InteractionHandler makeGunHandler(float velocity, int cooldown, int damage,
        float explosion, boolean flames, Item ammo)
    {
        return (stack, player, world, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            if (control != ItemControl.PRIMARY) return -1;

            boolean infinite = EnchantmentHelper.getEnchantmentLevel(Enchantment.INFINITY, stack) > 0;

            // With no ammo and no Infinity, the result is 5 instead of -1, though nothing is
            // fired.
            if (!infinite && !player.hasItem(ammo))
            {
                return 5;
            }

            // Unlike the bow, the bullet is created only when ready, so a dry run uses no
            // randomness.
            if (ready)
            {
                Bullet bullet = createBullet(world, player, flames, velocity);
                bullet.setDamage(damage);
                bullet.setExplosive(explosion);

                int power = EnchantmentHelper.getEnchantmentLevel(Enchantment.POWER, stack);

                if (power > 0)
                {
                    // Power adds its level as flat damage: level 3 adds 3.
                    bullet.setDamage(bullet.getDamage() + power);
                }

                world.playSoundAtEntity(player, getLaunchSound(explosion), 1.0F);

                if (!infinite)
                {
                    player.consumeInventoryItem(ammo);
                }

                world.spawnEntityInWorld(bullet);
            }

            // The result is the cooldown parameter given to the factory.
            return cooldown;
        };
    }

    public static String getLaunchSound(float explosion)
    {
        // Explosive bullets use the fireball sound; others use the alternate explosion sound.
        return explosion > 0.0F ? SoundsAll.FIREBALL : SoundsAll.EXPLODE_ALT;
    }

    private static Bullet createBullet(World world, Living player, boolean flames, float velocity)
    {
        // The third Bullet argument is a random integer from range(25, 40).
        return new Bullet(world, player, player.getRNG().range(25, 40), flames, velocity);
    }

    public static Bullet createBulletFor(World world, Living shooter, Living target, boolean flames, float velocity)
    {
        // Same as createBullet but aimed at a target, with 0.75F as an extra final argument.
        return new Bullet(world, shooter, target, shooter.getRNG().range(25, 40), flames, velocity, 0.75F);
    }

    /**
     * Builds a wand handler that resolves a world point and passes it to the given WandHandler.
     */
    public static InteractionHandler makeWandHandler(final WandHandler wand, final int range)
    {
        return (stack, player, world, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            if (control != ItemControl.PRIMARY) return -1;
            if (ready)
            {
                // With no clicked block, the block traced within range is used, and the point sits
                // at the centre of its top face: x + 0.5, y + 1, z + 0.5.
                if (pos == null)
                {
                    LocalPos vec = world.getBlockTrace(player, range);

                    if (vec != null)
                    {
                        wand.onUse(stack, player, world,
                            new Vec3(ExtMath.floord(vec.getX()) + 0.5F,
                                ExtMath.floord(vec.getY()) + 1.0F,
                                ExtMath.floord(vec.getZ()) + 0.5F));
                    }
                }
                else
                {
                    // With a clicked block, the exact hit point is used, made from the block
                    // position plus the hit offsets.
                    wand.onUse(stack, player, world,
                        new Vec3(pos.getX() + hitX, pos.getY() + hitY, pos.getZ() + hitZ));
                }
            }
            // Returns 10 even when the trace finds nothing and no wand action happens.
            return 10;
        };
    }

    public static final WandHandler WAND_SCANNER =
    (stack, player, world, vec) ->
    {
        LocalPos pos = new LocalPos(vec);
        // Shows the point's coordinates and its temperature in Kelvin and Celsius in the player's
        // hotbar.
        player.connection.addHotbar(Color.NEON + "* Position: %.1f %.1f %.1f, %.1f K, %.1f \u00b0C",
            vec.x, vec.y, vec.z, world.getTemperatureK(pos), world.getTemperatureC(pos));
    };

    public static final WandHandler WAND_BANHAMMER =
    (stack, player, world, vec) ->
    {
        // Every living in a 3.5-block box around the point except the user takes 1200 damage.
        List<Living> list = world.getEntitiesWithinAABB(Living.class, new BoundingBox(
            vec.x - 3.5D, vec.y - 3.5D, vec.z - 3.5D, vec.x + 3.5D, vec.y + 3.5D, vec.z + 3.5D));

        for (Living entity : list)
        {
            if (entity != player)
            {
                entity.attackEntityFrom(DamageSource.causeExterminatusDamage(player), 1200);
            }
        }

        for (int z = 0; z < 8; ++z)
        {
            // Eight lightning strikes land within 2.5 blocks of the point on each horizontal axis,
            // shifted by -0.5.
            world.strikeLightning(vec.x - 0.5D + world.rand.drange(-2.5D, 2.5D), vec.y,
                vec.z - 0.5D + world.rand.drange(-2.5D, 2.5D), 7274496, 0, false, player);
        }
    };

    public static final WandHandler WAND_TRIDENT =
    (stack, player, world, vec) ->
    {
        // The strike happens only when useMana(5) succeeds.
        if (player.useMana(5))
        {
            world.strikeLightning(vec.x - 0.5D, vec.y, vec.z - 0.5D, 5448576, 230, true, player);
        }
    };

    /**
     * Performs all the necessary operations on a Hook's pull.
     */
    public static void handleHookRetraction(Hook hook)
    {
        // A hooked entity is pulled toward the angler by adding to its motion: 0.1 of the offset
        // plus an upward sqrt(distance) * 0.08. An angler 16 blocks away along x adds 1.6 on x and
        // 4 * 0.08 = 0.32 upward.
        if (hook.caughtEntity != null)
        {
            double dx = hook.angler.posX - hook.posX;
            double dy = hook.angler.posY - hook.posY;
            double dz = hook.angler.posZ - hook.posZ;
            double distance = ExtMath.sqrtd(dx * dx + dy * dy + dz * dz);
            double pull = 0.1D;

            hook.caughtEntity.motionX += dx * pull;
            hook.caughtEntity.motionY += dy * pull + ExtMath.sqrtd(distance) * 0.08D;
            hook.caughtEntity.motionZ += dz * pull;
        }
        else if (hook.ticksCatchable > 0)
        {
            Drop drop = new Drop(hook.worldObj, hook.posX, hook.posY, hook.posZ,
                getFishingResult(hook.rand, hook.angler));
            double dx = hook.angler.posX - hook.posX;
            double dy = hook.angler.posY - hook.posY;
            double dz = hook.angler.posZ - hook.posZ;
            double distance = ExtMath.sqrtd(dx * dx + dy * dy + dz * dz);
            double pull = 0.1D;

            // The drop's motion is set rather than added, using the same pull formula, so it flies
            // toward the angler.
            drop.motionX = dx * pull;
            drop.motionY = dy * pull + ExtMath.sqrtd(distance) * 0.08D;
            drop.motionZ = dz * pull;

            hook.worldObj.spawnEntityInWorld(drop);

            if (Vars.fishingXp)
            {
                // With fishingXp on, the angler gains experience from roll(6).
                hook.angler.increaseExperience(hook.rand.roll(6));
            }
        }

        // The hook is always removed and the angler's fishEntity cleared, even when nothing was
        // caught, so the next rod use casts anew.
        hook.setDead();
        hook.angler.fishEntity = null;
    }

    /**
     * Items that can be grabbed by using the fishing handler. Handles grabbing from different loot tables
     * such as junk, fish and treasure.
     */
    private static class RngFishable extends RngItem
    {
        /**
         * Junk weights total 63, so a leather item with weight 10 comes up 10 times in 63, while
         * ink sacks (weight 1, stack of 10) are rarest.
         */
        public static final WeightedList<RngFishable> FISHING_JUNK = new WeightedList<RngFishable>(new RngFishable[]
        {
            new RngFishable(new ItemStack(Items.leather_boots), 10),
            new RngFishable(new ItemStack(Items.leather), 10),
            new RngFishable(new ItemStack(Items.bone), 10),
            new RngFishable(new ItemStack(Items.water_bottle), 10),
            new RngFishable(new ItemStack(Items.string), 5),
            new RngFishable(new ItemStack(Items.fishing_rod), 2),
            new RngFishable(new ItemStack(Items.stick), 5),
            new RngFishable(new ItemStack(Items.ink_sack, 10), 1),
            new RngFishable(new ItemStack(Items.skin), 10)
        });
        /**
         * All five treasures have equal weight; the bow, the rod and the book receive a random
         * enchantment.
         */
        public static final WeightedList<RngFishable> FISHING_TREASURE = new WeightedList<RngFishable>(new RngFishable[]
        {
            new RngFishable(new ItemStack(Items.waterlily), 1),
            new RngFishable(new ItemStack(Items.leather_horse_armor), 1),
            new RngFishable(new ItemStack(Items.bow), 1).setEnchantable(),
            new RngFishable(new ItemStack(Items.fishing_rod), 1).setEnchantable(),
            new RngFishable(new ItemStack(Items.book), 1).setEnchantable()
        });
        /**
         * With a single entry, its weight of 60 has no effect on the pick.
         */
        public static final WeightedList<RngFishable> FISH_TYPES = new WeightedList<RngFishable>(new RngFishable[]
        {
            new RngFishable(new ItemStack(Items.fish), 60)
        });
        private final ItemStack returnStack;
        private boolean enchantable;

        public RngFishable(ItemStack returnStackIn, int itemWeightIn)
        {
            super(itemWeightIn);
            this.returnStack = returnStackIn;
        }

        public ItemStack getItemStack(Random random)
        {
            // Each catch is built from returnStack.copy() rather than from the template stack
            // itself.
            ItemStack itemstack = this.returnStack.copy();

            if (this.enchantable)
            {
                // Enchantable entries get addRandomEnchantment at level 30.
                RandomEnchantments.addRandomEnchantment(random, itemstack, 30);
            }

            return itemstack;
        }

        /**
         * Returns this so it can be chained in the table initialisers above.
         */
        public RngFishable setEnchantable()
        {
            this.enchantable = true;
            return this;
        }
    }

    private static ItemStack getFishingResult(Random rand, Living angler)
    {
        // One roll is split into stacked bands: junk first, then treasure, then fish.
        float roll = rand.floatv();
        int luck = EnchantmentHelper.getLuckOfSeaModifier(angler);
        int lure = EnchantmentHelper.getLureModifier(angler);
        // Luck of the Sea shrinks junk by 0.025 per level and grows treasure by 0.01; Lure shrinks
        // both by 0.01 per level. Both are clamped to 0 to 1.
        float junkChance = 0.1F - (float)luck * 0.025F - (float)lure * 0.01F;
        float treasureChance = 0.05F + (float)luck * 0.01F - (float)lure * 0.01F;
        junkChance = ExtMath.clampf(junkChance, 0.0F, 1.0F);
        treasureChance = ExtMath.clampf(treasureChance, 0.0F, 1.0F);

        if (roll < junkChance)
        {
            return (RngFishable.FISHING_JUNK.pick(rand)).getItemStack(rand);
        }
        else
        {
            // The junk band is subtracted so treasure is measured from its end: with no
            // enchantments, a roll of 0.12 is not below 0.1, becomes 0.02, and is below 0.05, so
            // it gives treasure.
            roll = roll - junkChance;

            if (roll < treasureChance)
            {
                return (RngFishable.FISHING_TREASURE.pick(rand)).getItemStack(rand);
            }
            else
            {
                float remaining = roll - treasureChance;
                return (RngFishable.FISH_TYPES.pick(rand)).getItemStack(rand);
            }
        }
    }

    /**
     * Traces blocks from the entity's eye position along its look direction up to a reach of 5 blocks,
     * optionally hitting liquids.
     */
    public static HitPosition getMovingObjectPositionFromPlayer(World worldIn, Living playerIn, boolean useLiquids)
    {
        // Current rotation and position are used without interpolation, unlike the boat trace.
        float pitch = playerIn.rotPitch;
        float yaw = playerIn.rotYaw;
        double eyeX = playerIn.posX;
        double eyeY = playerIn.posY + playerIn.getEyeHeight();
        double eyeZ = playerIn.posZ;

        Vec3 eyePos = new Vec3(eyeX, eyeY, eyeZ);
        float cosYaw = ExtMath.cos(-yaw * 0.017453292F - (float)Math.PI);
        float sinYaw = ExtMath.sin(-yaw * 0.017453292F - (float)Math.PI);
        float negCosPitch = -ExtMath.cos(-pitch * 0.017453292F);
        float sinPitch = ExtMath.sin(-pitch * 0.017453292F);
        float dirX = sinYaw * negCosPitch;
        float dirZ = cosYaw * negCosPitch;
        double reach = 5.0D;
        Vec3 reachPos = eyePos.add(dirX * reach, sinPitch * reach, dirZ * reach);

        // useLiquids also decides the next flag, which is its negation.
        return worldIn.rayTraceBlocks(eyePos, reachPos, useLiquids, !useLiquids, false);
    }

    /**
     * Spawns an NPC using the given character.
     */
    public static Living spawnNpc(World worldIn, LivingInfo character, double x, double y, double z, boolean check)
    {
        // CAMERA species are never spawned and return null.
        if (character.species.hasFlag(CommonFlag.CAMERA))
        {
            return null;
        }

        Living entity = new Living(worldIn, character.species);
        // The NPC gets a random yaw wrapped by wrapf and zero pitch.
        entity.setLocationAndAngles(x, y, z, ExtMath.wrapf(worldIn.rand.floatv() * 360.0F), 0.0F);

        // With check set, a colliding NPC is not spawned and null is returned; with check false it
        // is always spawned.
        if (!check || entity.isNotColliding())
        {
            // Head and body offset are aligned with the random yaw so the NPC starts facing one
            // way.
            entity.headYaw = entity.rotYaw;
            entity.yawOffset = entity.rotYaw;
            entity.copyCharacter(character);
            worldIn.spawnEntityInWorld(entity);
            return entity;
        }
        else
        {
            return null;
        }
    }

    /**
     * Allows for replacing an ore block with any ore specified in the given list, and optionally
     * upgrading a compressed block to a more compressed level.
     */
    public static InteractionHandler makeOreHandler(final BlockOre[] blocks, final BlockCompressable... compressed)
    {
        return (stack, player, world, control, pos, side, hitX, hitY, hitZ, target, ready, dm) ->
        {
            //Only valid on primary usage
            //DM uses only.
            //Must have a valid position.
            if (control != ItemControl.PRIMARY || !dm || pos == null) return -1;

            State state = world.getState(pos);

            //Check if this block can be replaced with allowed ore blocks
            for (BlockOre ore : blocks)
            {
                // A block matches an ore when it is that ore's base or another ore on the same
                // base. The first matching ore decides the result, because every path inside
                // returns.
                if (ore.getBase() == state.getBlock() ||
                    (state.getBlock() instanceof BlockOre && ore.getBase() == ((BlockOre)state.getBlock()).getBase()))
                {
                    // A different ore is swapped in; the same ore moves on to compressed[0] when
                    // compressed blocks are given, otherwise the result is -1.
                    if (state.getBlock() != ore)
                    {
                        if (ready)
                        {
                            world.setState(pos, ore.getState(), false);
                        }

                        return 0;
                    }
                    else if (compressed.length > 0)
                    {
                        if (ready)
                        {
                            world.setState(pos, compressed[0].getState(), false);
                        }

                        return 0;
                    }

                    return -1;
                }
            }

            //Check if this block can be compressed further
            Block block;

            if (compressed.length > 0 &&
                (block = state.getBlock()) instanceof BlockCompressable)
            {
                BlockCompressable other = (BlockCompressable)block;

                // The compressed block must share compressed[0]'s base, and the next level must
                // exist: with three entries, level 1 moves to compressed[2], while level 2 fails
                // because 3 is not below 3.
                if (compressed[0].getBase() == other.getBase() &&
                    other.getCompressionLevel() + 1 < compressed.length)
                {
                    if (ready)
                    {
                        world.setState(pos,
                            compressed[other.getCompressionLevel() + 1].getState(), false);
                    }

                    return 0;
                }
            }

            return -1;
        };
    }
}
