/*
 * Sends a sound to play at a point in the world. The sound is written as its SoundMap id, or as
 * the marker -2 when there is no sound. Coordinates are sent as ints in eighths of a block.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;

import java.io.IOException;

import server.init.SoundMap;

public class SPacketSoundEffect implements PacketOutgoing {
	private String sound;
	private int posX, posY, posZ;
	private float soundVolume;

	public SPacketSoundEffect() {
		// The no-argument form leaves sound null, so only the -2 marker is written.
		sound = null;
	}

	public SPacketSoundEffect(String sound, double soundX, double soundY, double soundZ, float volume) {
		this.sound = sound;
		if (this.sound == null) return;
		// Each coordinate is scaled by 8 and cast to int, which truncates toward zero; for
		// example, x = 10.3 becomes 82.
		this.posX = (int) (soundX * 8.0D);
		this.posY = (int) (soundY * 8.0D);
		this.posZ = (int) (soundZ * 8.0D);
		this.soundVolume = volume;
	}

	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeVarInt(sound == null ? -2 : SoundMap.getId(sound));
		// Nothing follows the -2 marker, so a reader must stop after it.
		if (sound != null) {
			buf.writeInt(this.posX);
			buf.writeInt(this.posY);
			buf.writeInt(this.posZ);
			buf.writeFloat(this.soundVolume);
		}
	}

}
