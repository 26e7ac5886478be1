/*
 * Every read moves the wrapped buffer's reader index and every write moves its writer index, so
 * fields must be read in the order they were written; fixed-width numbers use Netty's big-endian
 * layout.
 */
package common.network;

import common.util.Enumeration;
import common.util.LocalPos;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;

/**
 * Reads and writes packet fields on a Netty buffer. Integers marked var take 1 to 5 bytes, 7 bits
 * each, low bits first, with the top bit set while more bytes follow.
 */
public class PacketBuffer {
	private final ByteBuf buf;

	public PacketBuffer(ByteBuf buf) {
		this.buf = buf;
	}

	/**
	 * Finds the smallest size whose 7 * size low bits hold the value: 300 needs 9 bits, so size 1
	 * fails (300 & -128 is 256) and size 2 passes. Negative values have bit 31 set and take 5.
	 */
	public static int getVarIntSize(int value) {
		for (int size = 1; size < 5; size++) {
			if ((value & (-1 << size * 7)) == 0)
				return size;
		}
		return 5;
	}

	/**
	 * Bytes 0xAC 0x02 give 44 + (2 << 7) = 300. A sixth byte throws, so a run of continuation
	 * bytes cannot go on forever.
	 */
	public int readVarInt() {
		int value = 0;
		int size = 0;
		byte b;
		do {
			b = this.buf.readByte();
			value |= (b & 0x7f) << size++ * 7;
			if (size > 5)
				throw new DecoderException("VarInt ist zu groß");
		}
		while ((b & 0x80) != 0);
		return value;
	}

	public void writeVarInt(int value) {
		// The unsigned shift lets negative values end after five bytes; 300 writes 0xAC (44 with
		// the top bit set) and then 0x02.
		while ((value & -128) != 0) {
			this.buf.writeByte(value & 0x7f | 0x80);
			value >>>= 7;
		}
		this.buf.writeByte(value);
	}

	/**
	 * UTF-8 bytes with their length in front. Longer than maxLength characters (or the bytes
	 * allow more than that) is an error.
	 */
	public String readString(int maxLength) {
		int len = this.readVarInt();
		// Checked before allocating, at 4 bytes per character, so a huge declared length fails
		// without reading the data.
		if (len > maxLength * 4)
			throw new DecoderException("Die empfangene kodierte Zeichenkette ist länger als erlaubt (" + len + " > " + (maxLength * 4) + ")");
		if (len < 0)
			throw new DecoderException("Die empfangene kodierte Zeichenkette hat eine negative Länge");
		if (len > this.buf.readableBytes())
			throw new DecoderException("Die empfangene kodierte Zeichenkette ist länger als das Paket");
		byte[] data = new byte[len];
		this.buf.readBytes(data);
		String str = new String(data, StandardCharsets.UTF_8);
		// Checked again after decoding, because maxLength 10 allows 40 bytes, which in ASCII
		// decode to 40 characters.
		if (str.length() > maxLength)
			throw new DecoderException("Die empfangene Zeichenkette ist länger als erlaubt (" + str.length() + " > " + maxLength + ")");
		return str;
	}

	public void writeString(String str) {
		// The prefix counts UTF-8 bytes, not characters, as readString expects.
		byte[] data = str.getBytes(StandardCharsets.UTF_8);
		this.writeVarInt(data.length);
		this.buf.writeBytes(data);
	}

	public byte[] readByteArray() {
		int len = this.readVarInt();
		// Bounded only by the bytes left in the buffer; unlike readString there is no limit from
		// the caller.
		if (len < 0 || len > this.buf.readableBytes())
			throw new DecoderException("Ungültige Länge des Byte-Arrays (" + len + ")");
		byte[] data = new byte[len];
		this.buf.readBytes(data);
		return data;
	}

	public void writeByteArray(byte[] data) {
		this.writeVarInt(data.length);
		this.buf.writeBytes(data);
	}

	/**
	 * No length prefix: fills the whole array, so the caller must know its size.
	 */
	public void readBytes(byte[] data) {
		this.buf.readBytes(data);
	}

	public void writeBytes(byte[] data) {
		this.buf.writeBytes(data);
	}

	/**
	 * The ordinal as a var int; values holds the constants in ordinal order (Java enums and
	 * Enumerations alike).
	 */
	public <T> T readEnumValue(T[] values) {
		int id = this.readVarInt();
		if (id < 0 || id >= values.length)
			throw new DecoderException("Ungültiger Enum-Wert (" + id + ")");
		return values[id];
	}

	public void writeEnumValue(Enum<?> value) {
		this.writeVarInt(value.ordinal());
	}

	public void writeEnumValue(Enumeration<?> value) {
		this.writeVarInt(value.ordinal());
	}

	/**
	 * 0 for null, otherwise the index in values plus one.
	 */
	public <T> T readEnumOrNull(T[] values) {
		// Subtracting one maps 0 to -1 (null); with three values, 3 gives values[2] and 4 fails.
		int id = this.readVarInt() - 1;
		if (id < -1 || id >= values.length)
			throw new DecoderException("Ungültiger Enum-Wert (" + id + ")");
		return id < 0 ? null : values[id];
	}

	public void writeEnumOrNull(Enum<?> value) {
		this.writeVarInt(value == null ? 0 : value.ordinal() + 1);
	}

	public void writeEnumOrNull(Enumeration<?> value) {
		this.writeVarInt(value == null ? 0 : value.ordinal() + 1);
	}

	public LocalPos readBlockPos() {
		// Three 4-byte ints, x then y then z; Java evaluates the arguments left to right, which
		// keeps that order.
		return new LocalPos(this.buf.readInt(), this.buf.readInt(), this.buf.readInt());
	}

	public void writeBlockPos(LocalPos pos) {
		this.buf.writeInt(pos.getX());
		this.buf.writeInt(pos.getY());
		this.buf.writeInt(pos.getZ());
	}

	public boolean readBoolean() {
		return this.buf.readBoolean();
	}

	public void writeBoolean(boolean value) {
		this.buf.writeBoolean(value);
	}

	public byte readByte() {
		return this.buf.readByte();
	}

	/**
	 * Widened so that 128 to 255 stay positive.
	 */
	public short readUnsignedByte() {
		return this.buf.readUnsignedByte();
	}

	public void writeByte(int value) {
		this.buf.writeByte(value);
	}

	public short readShort() {
		return this.buf.readShort();
	}

	public int readUnsignedShort() {
		return this.buf.readUnsignedShort();
	}

	public void writeShort(int value) {
		this.buf.writeShort(value);
	}

	public int readInt() {
		return this.buf.readInt();
	}

	public void writeInt(int value) {
		this.buf.writeInt(value);
	}

	public long readLong() {
		return this.buf.readLong();
	}

	public void writeLong(long value) {
		this.buf.writeLong(value);
	}

	public float readFloat() {
		return this.buf.readFloat();
	}

	public void writeFloat(float value) {
		this.buf.writeFloat(value);
	}

	public double readDouble() {
		return this.buf.readDouble();
	}

	public void writeDouble(double value) {
		this.buf.writeDouble(value);
	}

	public int readableBytes() {
		return this.buf.readableBytes();
	}
}
