/*
 * Exposes read-only block-state lookup by position.
 */
package client.world;

import common.util.LocalPos;

public interface IBlockAreaClient
{
    StateClient getState(LocalPos pos);
}
