/*
 * Read-only lookup from a block position to its state.
 */
package server.world;

import common.util.LocalPos;

public interface IBlockArea {
	State getState(LocalPos pos);
}
