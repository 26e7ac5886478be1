/*
 * Sends a form with an id, a title and a counted list of fields; each field is a label, a typed
 * value and an integer.
 */
package server.packet;

import common.network.PacketBuffer;
import common.network.PacketOutgoing;
import common.util.Triplet;

import java.io.IOException;

public class SPacketDisplayForm implements PacketOutgoing {

	private int id;
	private String title;
	private Triplet<String, Object, Integer>[] data;
	
	public SPacketDisplayForm(int id, String title, Triplet<String, Object, Integer>[] data) {
		this.id = id;
		this.title = title;
		this.data = data;
    }
    
	@Override
	public void writePacketData(PacketBuffer buf) throws IOException {
		buf.writeVarInt(this.id);
		buf.writeString(this.title);
		buf.writeVarInt(this.data.length);
		// Each field is written as its label, a type tag, the value, and then the integer from
		// third().
		for (int z = 0; z < this.data.length; z ++) {
			buf.writeString(this.data[z].first());
			// The tag is 0 for a Boolean and 1 for a String array; any other value gets tag 2 and
			// is cast to String, so it must be a String or the cast throws.
			Object obj; buf.writeByte((obj = this.data[z].second()) instanceof Boolean ? 0 : obj instanceof String[] ? 1 : 2);
			if (obj instanceof Boolean) { buf.writeBoolean((boolean) obj); }
			else if (obj instanceof String[]) { String[] strs = (String[]) obj;
				// A String array is written as its length followed by each element.
				buf.writeVarInt(strs.length);
				for (int n = 0; n < strs.length; n ++) { buf.writeString(strs[n]); }
			} else { buf.writeString((String) obj); }
			// third() is unboxed here, so a null Integer would throw a NullPointerException.
			buf.writeVarInt(this.data[z].third());
		}
    }
}
