/*
 * Thin helpers over Netty's unpooled heap buffers: a growable one capped at maxCapacity, or one
 * that wraps an array without copying it.
 */
package common.net.buffer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public final class HeapBuffer {
	private HeapBuffer() {
	}

	public static ByteBuf heapBuffer(int initialCapacity, int maxCapacity) {
		return Unpooled.buffer(initialCapacity, maxCapacity);
	}

	public static ByteBuf wrappedBuffer(byte[] data) {
		return Unpooled.wrappedBuffer(data);
	}
}
