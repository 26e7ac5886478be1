/*
 * Defines a dm-only spawner block backed by a DeviceSpawner tile entity, which it creates and then
 * controls in two ways. As a BlockControllable it receives power changes through setState, which
 * copies the powered flag onto the spawner's active flag. A dm player can open the spawner with
 * SECONDARY or flip its active flag with TERTIARY. All other uses go to the superclass. It drops
 * nothing and cannot be silk-harvested.
 */
package server.block.tech;

import common.data.CheatTab;
import common.data.Color;
import common.data.Equipment;
import common.data.ItemControl;
import common.util.LocalPos;
import common.util.Random;
import common.util.Side;

import server.block.ITileEntityProvider;
import server.entity.living.Living;
import server.tileentity.DeviceSpawner;
import server.tileentity.TileEntity;
import server.world.State;
import server.world.World;

public class BlockSpawner extends BlockControllable implements ITileEntityProvider
{
    public BlockSpawner()
    {
        this.setMiningTool(Equipment.PICKAXE, 0);
        this.setTab(CheatTab.DM_BLOCKS);
    }

    public TileEntity createNewTileEntity()
    {
        return new DeviceSpawner();
    }

    /**
     * Returns true whatever tile entity is found. Because the powered flag overwrites the active
     * flag, a manual TERTIARY toggle lasts only until the next setState call.
     */
    public boolean setState(World world, LocalPos pos, State state, boolean powered)
    {
        TileEntity tileentity = world.getTileEntity(pos);

        if (tileentity instanceof DeviceSpawner)
        {
            ((DeviceSpawner)tileentity).setActive(powered);
        }

        return true;
    }

    public boolean onUse(World worldIn, LocalPos pos, State state, Living playerIn, ItemControl control, Side side, float hitX, float hitY, float hitZ, boolean dm)
    {
        // Both dm controls are claimed here and return true even when no DeviceSpawner is found.
        // Players without dm fall through to super.onUse.
        if ((control == ItemControl.SECONDARY || control == ItemControl.TERTIARY) && dm)
        {
            TileEntity tileentity = worldIn.getTileEntity(pos);

            if (tileentity instanceof DeviceSpawner)
            {
                DeviceSpawner tileentityspawner = (DeviceSpawner)tileentity;

                if (control == ItemControl.SECONDARY)
                {
                    playerIn.connection.show(tileentityspawner);
                }
                else
                {
                    // The flag is flipped first and read back afterwards, so the hotbar message
                    // reports the new state: dark green when now active, red when now inactive.
                    tileentityspawner.setActive(!tileentityspawner.isActive());
                    playerIn.connection.addHotbar(tileentityspawner.isActive() ? Color.DARK_GREEN + "Spawner aktiviert" : Color.RED + "Spawner deaktiviert");
                }
            }

            return true;
        }
        else
        {
            return super.onUse(worldIn, pos, state, playerIn, control, side, hitX, hitY, hitZ, dm);
        }
    }

    protected int getDropAmount(Random rand)
    {
        return 0;
    }

    public boolean canSilkHarvest()
    {
        return false;
    }

    public String getBlockAction(ItemControl action)
    {
        // The labels mirror onUse: SECONDARY opens the spawner and TERTIARY toggles it, both
        // prefixed with Color.DM. Other actions use the superclass label.
        return action == ItemControl.SECONDARY ? Color.DM + "Spawner ändern" : (action == ItemControl.TERTIARY ? Color.DM + "Spawner (de)aktivieren" : super.getBlockAction(action));
    }

    public boolean hasDmItem()
    {
        return true;
    }

    public boolean canContainDmItems()
    {
        return true;
    }
}
