/*
 * Keeps an entity's synced data slots keyed by small ids, each tagged with a type code from
 * DATA_TYPES. Entities register slots through addObject or addObjectByDataType and read them back
 * with the typed getters. Network data is decoded by readWatchedListFromPacketBuffer into detached
 * WatchableObject entries, which updateWatchedObjectsFromList copies into registered slots with
 * the same id; updateObject changes one slot locally. Both update paths call the owner's
 * onDataWatcherUpdate with the changed id, and a read-write lock guards the id map.
 */
package client.entity;

import client.item.ItemStackClient;
import client.network.ProtocolClient;

import common.network.PacketBuffer;
import common.util.LocalPos;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DataWatcherClient {
    /**
     * Maps a value's exact runtime class to its type code; the codes match the cases decoded in
     * readWatchedListFromPacketBuffer.
     */
    private static final Map<Class<?>, Integer> DATA_TYPES = new HashMap<>();
    private final EntityClient owner;
    private final Map<Integer, WatchableObject> objects = new HashMap<>();
    private final ReadWriteLock lock = new ReentrantReadWriteLock();

    public DataWatcherClient(EntityClient owner) {
        this.owner = owner;
    }

    /**
     * Registers a slot, taking its type code from the value's exact class, so the value must be
     * non-null and a subclass of a listed class is rejected. Ids above 31 and already registered
     * ids throw; the duplicate check runs before the write lock is taken.
     */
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
        }
    }

    /**
     * Registers a slot by explicit type code with a null value, to be filled later by an update;
     * unlike addObject it checks neither the id range nor duplicates, so an existing id is
     * replaced.
     */
    public void addObjectByDataType(int id, int type) {
        WatchableObject obj = new WatchableObject(type, id, (Object) null);
        this.lock.writeLock().lock();
        this.objects.put(id, obj);
        this.lock.writeLock().unlock();
    }

    /**
     * Each typed getter casts the stored value; the id must be registered and the value must be of
     * the matching class, or the dereference or cast throws.
     */
    public byte getWatchableObjectByte(int id) {
        return ((Byte) this.getWatchedObject(id).getObject()).byteValue();
    }

    public short getWatchableObjectShort(int id) {
        return ((Short) this.getWatchedObject(id).getObject()).shortValue();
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

    /**
     * Returns null while a slot registered through addObjectByDataType has not yet received a
     * value.
     */
    public ItemStackClient getWatchableObjectItemStack(int id) {
        return (ItemStackClient) this.getWatchedObject(id).getObject();
    }

    public int[] getWatchableObjectIntArray(int id)
    {
        return (int[]) (this.getWatchedObject(id)).getObject();
    }
    
    /**
     * Looks up under the read lock and returns null for an unregistered id, which the typed
     * getters then dereference.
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
     * Stores newData and notifies the owner only when it differs from the current value, by
     * reference first and then by equals; replacing Integer 5 with another Integer 5 changes
     * nothing and fires no callback. The comparison and the set happen outside the lock.
     */
    public <T> void updateObject(int id, T newData) {
        WatchableObject obj = this.getWatchedObject(id);

        if (newData != obj.getObject() && (newData == null || obj.getObject() == null || !newData.equals(obj.getObject()))) {
            obj.setObject(newData);
            this.owner.onDataWatcherUpdate(id);
        }
    }

    /**
     * Copies all registered slots into a new list under the read lock; returns null, not an empty
     * list, when no slot is registered. The entries in the list are the live slot objects.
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
     * Decodes entries until a header byte of 127. Each header packs the type code into bits 5 to 7
     * and the id into bits 0 to 4, followed by the payload for that type. Returns null when the
     * terminator comes first.
     */
    public static List<WatchableObject> readWatchedListFromPacketBuffer(PacketBuffer buffer) throws IOException {
        List<WatchableObject> lst = null;

        for (int i = buffer.readByte(); i != 127; i = buffer.readByte()) {
            if (lst == null) {
                lst = new ArrayList<>();
            }

            // Example: header 69 gives type (69 & 224) >> 5 = 2, an int, and id 69 & 31 = 5. The
            // mask also handles negative bytes, so -96 gives type 5.
            int j = (i & 224) >> 5;
            int k = i & 31;
            WatchableObject obj = null;

            switch (j) {
                case 0:
                    obj = new WatchableObject(j, k, Byte.valueOf(buffer.readByte()));
                    break;
                case 1:
                    obj = new WatchableObject(j, k, Short.valueOf(buffer.readShort()));
                    break;
                case 2:
                    obj = new WatchableObject(j, k, Integer.valueOf(buffer.readInt()));
                    break;
                case 3:
                    obj = new WatchableObject(j, k, Float.valueOf(buffer.readFloat()));
                    break;
                case 4:
                    obj = new WatchableObject(j, k, buffer.readString(32767));
                    break;
                case 5:
                    obj = new WatchableObject(j, k, ProtocolClient.readItemStack(buffer, false, true));
                    break;
                case 6:
                    int x = buffer.readInt();
                    int y = buffer.readInt();
                    int z = buffer.readInt();
                    obj = new WatchableObject(j, k, new LocalPos(x, y, z));
                    break;
                case 7:
                    int size = buffer.readVarInt();
                    // The array length is capped at 32768 elements, and only that many ints are
                    // read.
                    int[] array = new int[size > 32768 ? 32768 : size];

                    for (int idx = 0; idx < array.length; ++idx) {
                        array[idx] = buffer.readInt();
                    }

                    obj = new WatchableObject(j, k, array);
            }

            lst.add(obj);
        }

        return lst;
    }

    /**
     * Copies each decoded value into the registered slot with the same id, skipping ids that have
     * no slot, and notifies the owner per copied entry while still holding the write lock. The
     * list must be non-null, so a null result from readWatchedListFromPacketBuffer has to be
     * handled before this call.
     */
    public void updateWatchedObjectsFromList(List<WatchableObject> list) {
        this.lock.writeLock().lock();

        for (WatchableObject obj : list) {
            WatchableObject objj = this.objects.get(obj.getDataValueId());

            if (objj != null) {
                objj.setObject(obj.getObject());
                this.owner.onDataWatcherUpdate(obj.getDataValueId());
            }
        }

        this.lock.writeLock().unlock();
    }

    static {
        DATA_TYPES.put(Byte.class, 0);
        DATA_TYPES.put(Short.class, 1);
        DATA_TYPES.put(Integer.class, 2);
        DATA_TYPES.put(Float.class, 3);
        DATA_TYPES.put(String.class, 4);
        DATA_TYPES.put(ItemStackClient.class, 5);
        DATA_TYPES.put(LocalPos.class, 6);
        DATA_TYPES.put(int[].class, 7);
    }

    /**
     * One slot: a fixed type code and id, plus a mutable value that updates overwrite in place.
     */
    public static class WatchableObject {
        private final int objectType;
        private final int dataValueId;
        private Object watchedObject;

        public WatchableObject(int type, int id, Object object) {
            this.dataValueId = id;
            this.watchedObject = object;
            this.objectType = type;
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
    }
}
