/*
 * Declares the single factory a block uses to create a new TileEntity.
 */
package server.block;

import server.tileentity.TileEntity;

public interface ITileEntityProvider
{
    TileEntity createNewTileEntity();
}
