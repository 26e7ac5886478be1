/*
 * Sends the player's experience state: a progress float, then the level, then the total
 * experience, each count as a var-int.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

public class SPacketSetExperience implements PacketOutgoing {
	private float progress;
	private int totalExperience;
	private int level;

	public SPacketSetExperience(float progressIn, int totalExperienceIn, int levelIn) {
		this.progress = progressIn;
		this.totalExperience = totalExperienceIn;
		this.level = levelIn;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeFloat(this.progress);
		// Level is written before total experience, the reverse of the constructor's argument
		// order; the reading side must use this written order.
		buf.writeVarInt(this.level);
		buf.writeVarInt(this.totalExperience);
	}
}
