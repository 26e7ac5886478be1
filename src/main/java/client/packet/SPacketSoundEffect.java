/*
 * Client-side decoder for a sound message. readPacketData fills the fields from the buffer, and
 * processPacket hands the object to ClientPlayer.handleSoundEffect, which reads it back through
 * the getters.
 */
package client.packet;

import client.init.SoundMapping;
import client.network.ClientPlayer;

import common.network.PacketBuffer;
import common.network.PacketIncoming;

import java.io.IOException;

public class SPacketSoundEffect implements PacketIncoming<ClientPlayer> {
	
	private boolean stop;
	private String sound;
	private int posX;
	private int posY;
	private int posZ;
	private float soundVolume;
	
	public void readPacketData(PacketBuffer buf) throws IOException {
		int id = buf.readVarInt();
		// Any id below -1 marks a stop message, and then no sound, position or volume is read from
		// the buffer.
		if (id < -1) {
			stop = true;
		} else {
			stop = false;
			sound = SoundMapping.byId(id);
			posX = buf.readInt();
			posY = buf.readInt();
			posZ = buf.readInt();
			soundVolume = buf.readFloat();
		}
	}
	
	public void processPacket(ClientPlayer handler) {
		handler.handleSoundEffect(this);
	}

	public boolean isStop() {
		return stop;
	}
	
	public String getSound() {
		return sound;
	}
	
	/**
	 * Positions arrive as integers counting eighths of a unit, so posX 20 gives 2.5.
	 */
	public double getX() {
		return (float) posX / 8.0f;
	}
	
	public double getY() {
		return (float) posY / 8.0f;
	}
	
	public double getZ() {
		return (float) posZ / 8.0f;
	}
	
	public float getVolume() {
		return soundVolume;
	}
}
