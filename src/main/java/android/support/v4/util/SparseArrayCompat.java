/*
 * Stores values under int keys in two parallel arrays kept sorted by key, so lookups use binary
 * search and inserts shift the tail to keep the order. Removal only marks a slot with DELETED and
 * sets mGarbage. Compaction by gc runs lazily: when put needs room, or before any size or
 * index-based access. As a result, indices that callers see count only live entries. Between
 * compactions mSize still counts marked slots, and every search is bounded by it.
 */
package android.support.v4.util;

public class SparseArrayCompat<E> implements Cloneable {
    // marks a slot whose entry was removed
    private static final Object DELETED = new Object();
    // true while removed slots still wait to be compacted
    private boolean mGarbage = false;
    /**
     * Sorted ascending; only the first mSize entries are meaningful, and mValues[i] belongs to
     * mKeys[i].
     */
    private int[] mKeys;
    private Object[] mValues;
    /**
     * Number of used slots, including slots marked DELETED until gc runs.
     */
    private int mSize;

    public SparseArrayCompat(int initialCapacity) {
        // A zero capacity reuses the shared empty arrays, so the first put takes the growth path.
        if (initialCapacity == 0) {
            this.mKeys = ContainerHelpers.EMPTY_INTS;
            this.mValues = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            int capacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            this.mKeys = new int[capacity];
            this.mValues = new Object[capacity];
        }
        this.mSize = 0;
    }

    public SparseArrayCompat() {
        this(10);
    }

    @Override
    public SparseArrayCompat<E> clone() {
        SparseArrayCompat<E> map = null;
        try {
            // super.clone copies the fields shallowly, so both arrays are cloned next to keep the
            // two maps from writing into the same storage; the values themselves stay shared.
            map = (SparseArrayCompat)super.clone();
            map.mKeys = this.mKeys.clone();
            map.mValues = this.mValues.clone();
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            // empty catch block
        }
        return map;
    }

    public E get(int key) {
        return this.get(key, null);
    }

    public E get(int key, E valueIfKeyNotFound) {
        int i = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
        // A marked slot keeps its key, so a search can land on it and it must count as absent.
        if (i < 0 || this.mValues[i] == DELETED) {
            return valueIfKeyNotFound;
        }
        return (E)this.mValues[i];
    }

    public void delete(int key) {
        int i = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
        // Only a live entry is marked, so deleting a missing or already deleted key leaves
        // mGarbage unchanged.
        if (i >= 0 && this.mValues[i] != DELETED) {
            this.mValues[i] = DELETED;
            this.mGarbage = true;
        }
    }

    public void remove(int key) {
        this.delete(key);
    }

    // moves the live entries together and drops the removed ones
    private void gc() {
        int n = this.mSize;
        int o = 0;
        int[] k = this.mKeys;
        Object[] v = this.mValues;
        int i = 0;
        // o is the next write position; live entries slide down in order, and vacated value slots
        // are nulled so they hold no reference.
        while (i < n) {
            Object val = v[i];
            if (val != DELETED) {
                if (i != o) {
                    k[o] = k[i];
                    v[o] = val;
                    v[i] = null;
                }
                ++o;
            }
            ++i;
        }
        this.mGarbage = false;
        this.mSize = o;
    }

    public void put(int key, E value) {
        int i = ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
        if (i >= 0) {
            this.mValues[i] = value;
        } else if ((i = ~i) < this.mSize && this.mValues[i] == DELETED) {
            this.mKeys[i] = key;
            this.mValues[i] = value;
        } else {
            // Compacting may free enough room to skip growing, but it moves entries, so the
            // insertion point is searched again.
            if (this.mGarbage && this.mSize >= this.mKeys.length) {
                this.gc();
                i = ~ContainerHelpers.binarySearch(this.mKeys, this.mSize, key);
            }
            if (this.mSize >= this.mKeys.length) {
                int n = ContainerHelpers.idealIntArraySize(this.mSize + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                // Copying the whole arrays is correct here because they are full (mSize equals
                // their length).
                System.arraycopy(this.mKeys, 0, nkeys, 0, this.mKeys.length);
                System.arraycopy(this.mValues, 0, nvalues, 0, this.mValues.length);
                this.mKeys = nkeys;
                this.mValues = nvalues;
            }
            // Shifts the tail one place right to open slot i: with keys [2,5,9], put 7 gives i =
            // 2, so 9 moves to index 3 and 7 goes in at 2.
            if (this.mSize - i != 0) {
                System.arraycopy(this.mKeys, i, this.mKeys, i + 1, this.mSize - i);
                System.arraycopy(this.mValues, i, this.mValues, i + 1, this.mSize - i);
            }
            this.mKeys[i] = key;
            this.mValues[i] = value;
            ++this.mSize;
        }
    }

    public int size() {
        // Compacting first makes the count cover live entries only.
        if (this.mGarbage) {
            this.gc();
        }
        return this.mSize;
    }

    public int keyAt(int index) {
        // Compacting first so the index counts only live entries, in ascending key order.
        if (this.mGarbage) {
            this.gc();
        }
        return this.mKeys[index];
    }

    public E valueAt(int index) {
        if (this.mGarbage) {
            this.gc();
        }
        return (E)this.mValues[index];
    }

    public void clear() {
        // Only values are nulled to drop their references; keys need no clearing because mSize
        // bounds every search.
        int n = this.mSize;
        Object[] v = this.mValues;
        int i = 0;
        while (i < n) {
            v[i] = null;
            ++i;
        }
        this.mSize = 0;
        this.mGarbage = false;
    }

    public String toString() {
        String s;
        // size() compacts, so mSize and the keyAt and valueAt calls below refer to live entries
        // only.
        if (this.size() <= 0) {
            s = "{}";
        } else {
            StringBuilder buffer = new StringBuilder(this.mSize * 28);
            buffer.append('{');
            int i = 0;
            while (i < this.mSize) {
                if (i > 0) {
                    buffer.append(", ");
                }
                int key = this.keyAt(i);
                buffer.append(key);
                buffer.append('=');
                E value = this.valueAt(i);
                // A map stored inside itself is printed as a placeholder instead of calling its
                // own toString again without end.
                if (value != this) {
                    buffer.append(value);
                } else {
                    buffer.append("(this Map)");
                }
                ++i;
            }
            buffer.append('}');
            s = buffer.toString();
        }
        return s;
    }


}
