package server.entity;

import common.network.PacketBuffer;
import common.util.LocalPos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import server.item.ItemStack;
import server.network.ProtocolServer;

/**
 * Server-side store of an entity's watched values. Each value has an id from 0 to 31 and a type
 * code from 0 to 7; DataWatcherClient reads the list written by writeWatchedListToPacketBuffer.
 * Changed values are marked and collected by getChanged for the next metadata packet.
 */
public class DataWatcher {
	/**
	 * Maps the exact runtime class to its type code. A subclass of a listed class is not found, so
	 * addObject rejects it.
	 */
	private static final Map<Class<?>, Integer> DATA_TYPES = new HashMap<>();
	private final Entity owner;
	private final Map<Integer, WatchableObject> objects = new HashMap<>();
	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	private boolean blank = true;
	private boolean objectChanged;

	public DataWatcher(Entity owner) {
		this.owner = owner;
	}

	public <T> void addObject(int id, T object) {
		Integer integer = DATA_TYPES.get(object.getClass());
		if (integer == null) {
			throw new IllegalArgumentException("Unknown data type: " + object.getClass());
		} else if (id > 31) {
			throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is " + 31 + ")");
		} else if (this.objects.containsKey(id)) {
			throw new IllegalArgumentException("Duplicate id value for " + id + "!");
		} else {
			WatchableObject obj = new WatchableObject(integer, id, object);
			this.lock.writeLock().lock();
			this.objects.put(id, obj);
			this.lock.writeLock().unlock();
			this.blank = false;
		}
	}

	/**
	 * Registers a slot of the given type without a value, for types like item stacks whose value
	 * may be null. Until a value is set, the slot is written as an empty stack.
	 */
	public void addObjectByDataType(int id, int type) {
		WatchableObject obj = new WatchableObject(type, id, null);
		this.lock.writeLock().lock();
		this.objects.put(id, obj);
		this.lock.writeLock().unlock();
		this.blank = false;
	}

	public byte getWatchableObjectByte(int id) {
		return ((Byte) this.getWatchedObject(id).getObject()).byteValue();
	}

	public int getWatchableObjectInt(int id) {
		return ((Integer) this.getWatchedObject(id).getObject()).intValue();
	}

	public float getWatchableObjectFloat(int id) {
		return ((Float) this.getWatchedObject(id).getObject()).floatValue();
	}

	public String getWatchableObjectString(int id) {
		return (String) this.getWatchedObject(id).getObject();
	}

	public ItemStack getWatchableObjectItemStack(int id) {
		return (ItemStack) this.getWatchedObject(id).getObject();
	}

	public int[] getWatchableObjectIntArray(int id) {
		return (int[]) this.getWatchedObject(id).getObject();
	}

	/**
	 * Returns null for an unregistered id, so the typed getters then throw NullPointerException.
	 */
	private WatchableObject getWatchedObject(int id) {
		this.lock.readLock().lock();
		WatchableObject obj;

		try {
			obj = this.objects.get(id);
		} finally {
			this.lock.readLock().unlock();
		}

		return obj;
	}

	/**
	 * Skips the update when the value is the same reference or is equal. A real change marks the
	 * value for the next packet and notifies the owner. Arrays changed in place compare as the same
	 * reference; mark those with setObjectWatched.
	 */
	public <T> void updateObject(int id, T newData) {
		WatchableObject obj = this.getWatchedObject(id);

		if (newData != obj.getObject() && (newData == null || obj.getObject() == null || !newData.equals(obj.getObject()))) {
			obj.setObject(newData);
			this.owner.onDataWatcherUpdate(id);
			obj.setWatched(true);
			this.objectChanged = true;
		}
	}

	public void setObjectWatched(int id) {
		this.getWatchedObject(id).setWatched(true);
		this.objectChanged = true;
	}

	public boolean hasObjectChanged() {
		return this.objectChanged;
	}

	/**
	 * True while nothing has been registered, so no metadata needs to be sent on spawn.
	 */
	public boolean isBlank() {
		return this.blank;
	}

	/**
	 * Collects the marked values and clears their marks. Returns null, not an empty list, when
	 * nothing changed.
	 */
	public List<WatchableObject> getChanged() {
		List<WatchableObject> lst = null;

		if (this.objectChanged) {
			this.lock.readLock().lock();

			for (WatchableObject obj : this.objects.values()) {
				if (obj.isWatched()) {
					obj.setWatched(false);

					if (lst == null) {
						lst = new ArrayList<>();
					}

					lst.add(obj);
				}
			}

			this.lock.readLock().unlock();
		}

		this.objectChanged = false;
		return lst;
	}

	/**
	 * Returns null, not an empty list, when nothing is registered.
	 */
	public List<WatchableObject> getAllWatched() {
		List<WatchableObject> lst = null;
		this.lock.readLock().lock();

		for (WatchableObject obj : this.objects.values()) {
			if (lst == null) {
				lst = new ArrayList<>();
			}

			lst.add(obj);
		}

		this.lock.readLock().unlock();
		return lst;
	}

	/**
	 * Each entry starts with a header byte holding the type in the top three bits and the id in
	 * the low five bits, followed by the value. A byte of 127 ends the list; a null list writes
	 * only that byte.
	 */
	public static void writeWatchedListToPacketBuffer(List<WatchableObject> list, PacketBuffer buffer) {
		if (list != null) {
			for (WatchableObject obj : list) {
				writeWatchableObjectToPacketBuffer(buffer, obj);
			}
		}

		buffer.writeByte(127);
	}

	private static void writeWatchableObjectToPacketBuffer(PacketBuffer buffer, WatchableObject obj) {
		buffer.writeByte((obj.getObjectType() << 5 | obj.getDataValueId() & 31) & 255);

		switch (obj.getObjectType()) {
			case 0:
				buffer.writeByte(((Byte) obj.getObject()).byteValue());
				break;
			case 1:
				buffer.writeShort(((Short) obj.getObject()).shortValue());
				break;
			case 2:
				buffer.writeInt(((Integer) obj.getObject()).intValue());
				break;
			case 3:
				buffer.writeFloat(((Float) obj.getObject()).floatValue());
				break;
			case 4:
				buffer.writeString((String) obj.getObject());
				break;
			case 5:
				// Read back with readItemStack(buf, false, true): id, size and color only.
				ProtocolServer.writeItemStack(buffer, (ItemStack) obj.getObject(), null, false, true);
				break;
			case 6:
				LocalPos pos = (LocalPos) obj.getObject();
				buffer.writeInt(pos.getX());
				buffer.writeInt(pos.getY());
				buffer.writeInt(pos.getZ());
				break;
			case 7:
				int[] array = (int[]) obj.getObject();
				// The reader keeps at most 32768 entries, so no more are written.
				int size = Math.min(array.length, 32768);
				buffer.writeVarInt(size);

				for (int idx = 0; idx < size; ++idx) {
					buffer.writeInt(array[idx]);
				}
		}
	}

	static {
		DATA_TYPES.put(Byte.class, 0);
		DATA_TYPES.put(Short.class, 1);
		DATA_TYPES.put(Integer.class, 2);
		DATA_TYPES.put(Float.class, 3);
		DATA_TYPES.put(String.class, 4);
		DATA_TYPES.put(ItemStack.class, 5);
		DATA_TYPES.put(LocalPos.class, 6);
		DATA_TYPES.put(int[].class, 7);
	}

	public static class WatchableObject {
		private final int objectType;
		private final int dataValueId;
		private Object watchedObject;
		private boolean watched;

		public WatchableObject(int type, int id, Object object) {
			this.dataValueId = id;
			this.watchedObject = object;
			this.objectType = type;
			this.watched = true;
		}

		public int getDataValueId() {
			return this.dataValueId;
		}

		public void setObject(Object object) {
			this.watchedObject = object;
		}

		public Object getObject() {
			return this.watchedObject;
		}

		public int getObjectType() {
			return this.objectType;
		}

		public boolean isWatched() {
			return this.watched;
		}

		public void setWatched(boolean watched) {
			this.watched = watched;
		}
	}
}
