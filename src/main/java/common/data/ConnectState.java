/*
 * Lists the connection phases: handshake, sync and play.
 */
package common.data;

import common.util.BaseEnum;

public enum ConnectState implements BaseEnum<ConnectState> {
	HANDSHAKE, SYNC, PLAY;
}
