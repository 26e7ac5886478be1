/*
 * Maps primitive int keys to values with separate chaining, so keys are never boxed. Each key is
 * mixed by computeHash and masked into a power-of-two slot array, and keys sharing a slot form a
 * singly linked list through Entry.next. get, containsKey, put and remove all find the slot the
 * same way. put doubles the table through grow once the count reaches the threshold, and the
 * iterator walks slots in index order and each chain from its head.
 */
package common.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class IntHashMap<V> implements Iterable<V> {
    /**
     * Load factor: threshold is kept at this fraction of the slot count, so the initial 16 slots
     * give 12.
     */
    private final static float growFactor = 0.75F;

    // spreads the higher bits of the key into the lower ones used for slot selection
    private static int computeHash(int key) {
        key = key ^ (key >>> 20) ^ (key >>> 12);
        return key ^ (key >>> 7) ^ (key >>> 4);
    }

    /**
     * Masking works as a modulo only because the slot count is always a power of two (16, then
     * doubled by grow).
     */
    private static int getSlotIndex(int key, int numEntries) {
        return key & (numEntries - 1);
    }

    private IntHashMap.Entry<V>[] slots = new IntHashMap.Entry[16];
    private int count = 0;
    private int threshold = 12;

    public V get(int key) {
        int hash = computeHash(key);
        int index = getSlotIndex(hash, this.slots.length);
        Entry<V> entry = this.slots[index];
        while (entry != null) {
            // The raw key is compared, not the hash, so distinct keys in one slot stay apart; a
            // key mapped to null and an absent key both give null, which containsKey tells apart.
            if (entry.key == key) {
                return entry.value;
            }
            entry = entry.next;
        }
        return null;
    }

    public boolean containsKey(int key) {
        int hash = computeHash(key);
        int index = getSlotIndex(hash, this.slots.length);
        Entry<V> entry = this.slots[index];
        while (entry != null) {
            if (entry.key == key) {
                return true;
            }
            entry = entry.next;
        }
        return false;
    }

    private void grow() {
        int cc = this.slots.length;
        // At 2^30 slots the array stops doubling, and threshold is raised so put never calls grow
        // again.
        if (cc == 1 << 30) {
            this.threshold = Integer.MAX_VALUE;
        } else {
            cc *= 2;
            IntHashMap.Entry<V>[] to = new IntHashMap.Entry[cc];
            IntHashMap.Entry<V>[] from = this.slots;
            for (int i = 0; i < from.length; ++i) {
                IntHashMap.Entry<V> entry = from[i];
                if (entry != null) {
                    from[i] = null;
                    IntHashMap.Entry<V> nx;
                    do {
                        nx = entry.next;
                        // The stored hash places each entry without recomputing it; each is pushed
                        // onto the head of its new chain, so entries that land in the same slot
                        // end up in reverse order.
                        int index = getSlotIndex(entry.hash, cc);
                        entry.next = to[index];
                        to[index] = entry;
                        entry = nx;
                    } while (nx != null);
                }
            }
            this.slots = to;
            this.threshold = (int) (cc * growFactor);
        }
    }

    public void put(int key, V value) {
        int hash = computeHash(key);
        int index = getSlotIndex(hash, this.slots.length);
        Entry<V> entry = this.slots[index];
        while (entry != null) {
            if (entry.key == key) {
                entry.value = value;
                return;
            }
            entry = entry.next;
        }
        entry = this.slots[index];
        this.slots[index] = new IntHashMap.Entry<>(hash, key, value, entry);
        // The count is compared before it is incremented, so with threshold 12 the 13th new key
        // (count 12) doubles the table to 32 slots with threshold 24.
        if (this.count++ >= this.threshold) {
            this.grow();
        }
    }

    public V remove(int key) {
        int hash = computeHash(key);
        int index = getSlotIndex(hash, this.slots.length);
        Entry<V> entry = this.slots[index];
        Entry<V> nx;
        // entry trails one node behind nx so a match can be unlinked; when the match is the head,
        // the slot itself is rewritten.
        for (nx = entry; nx != null; nx = nx.next) {
            if (nx.key == key) {
                --this.count;
                if (entry == nx) {
                    this.slots[index] = nx.next;
                } else {
                    entry.next = nx.next;
                }
                return nx.value;
            }
            entry = nx;
        }
        return null;
    }

    public void clear() {
        // The slot array keeps its current length and threshold is left as it was.
        IntHashMap.Entry<V>[] arr = this.slots;
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = null;
        }
        this.count = 0;
    }

    public int size() {
        return this.count;
    }

    @Override
    public Iterator<V> iterator() {
        return new Iterator<V>() {
            private int pos = 0;
            private IntHashMap.Entry<V> entry;
            public boolean hasNext() {
                if (entry != null) {
                    return true;
                }
                // Only looks ahead from pos without moving it; next does the actual advance.
                for (int i = pos; i < slots.length; ++i) {
                    if (slots[i] != null) {
                        return true;
                    }
                }

                return false;
            }

            public V next() {
                if (this.entry == null) {
                    if (this.pos >= slots.length) {
                        throw new NoSuchElementException();
                    }
                    // pos ends one past the slot just taken, so the following call resumes after
                    // it.
                    do {
                        this.entry = slots[pos++];
                    } while (this.entry == null && this.pos < slots.length);

                    if (this.entry == null) {
                        throw new NoSuchElementException();
                    }
                }
                V entry = this.entry.value;
                this.entry = this.entry.next;
                return entry;
            }
        };
    }

    private static class Entry<V> {
        private final int key;
        private final int hash;
        private V value;
        private Entry<V> next;

        private Entry(int hash, int key, V value, IntHashMap.Entry<V> next) {
            this.key = key;
            this.hash = hash;
            this.value = value;
            this.next = next;
        }

        /**
         * Equal when the keys match and the values are both null, the same object, or equal by
         * equals.
         */
        public final boolean equals(Object object) {
            if (object instanceof Entry) {
                IntHashMap.Entry<V> tuple = (IntHashMap.Entry) object;
                if (this.key == tuple.key) {
                    Object subd = this.value;
                    Object suba = tuple.value;
                    if (subd != suba && (subd == null || !subd.equals(suba))) {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }

        public final int hashCode() {
            return computeHash(this.key);
        }
    }
}
