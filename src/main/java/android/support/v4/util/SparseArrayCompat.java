package android.support.v4.util;

public class SparseArrayCompat<E> implements Cloneable {
    // marks a slot whose entry was removed
    private static final Object a = new Object();
    // true while removed slots still wait to be compacted
    private boolean b_3 = false;
    private int[] c;
    private Object[] d;
    private int e;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return a();
    }

    public SparseArrayCompat(int initialCapacity) {
        if (initialCapacity == 0) {
            this.c = ContainerHelpers.EMPTY_INTS;
            this.d = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            int capacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            this.c = new int[capacity];
            this.d = new Object[capacity];
        }
        this.e = 0;
    }

    public SparseArrayCompat() {
        this(10);
    }

    public SparseArrayCompat<E> a() {
        SparseArrayCompat<E> map = null;
        try {
            map = (SparseArrayCompat)super.clone();
            map.c = (int[])this.c.clone();
            map.d = (Object[])this.d.clone();
        } catch (CloneNotSupportedException cloneNotSupportedException) {
            // empty catch block
        }
        return map;
    }

    public E a(int key) {
        return this.a(key, null);
    }

    public E a(int key, E valueIfKeyNotFound) {
        int i = ContainerHelpers.binarySearch(this.c, this.e, key);
        if (i < 0 || this.d[i] == a) {
            return valueIfKeyNotFound;
        }
        return (E)this.d[i];
    }

    public void b(int key) {
        int i = ContainerHelpers.binarySearch(this.c, this.e, key);
        if (i >= 0 && this.d[i] != a) {
            this.d[i] = a;
            this.b_3 = true;
        }
    }

    public void c(int key) {
        this.b(key);
    }

    // moves the live entries together and drops the removed ones
    private void d() {
        int n = this.e;
        int o = 0;
        int[] k = this.c;
        Object[] v = this.d;
        int i = 0;
        while (i < n) {
            Object val = v[i];
            if (val != a) {
                if (i != o) {
                    k[o] = k[i];
                    v[o] = val;
                    v[i] = null;
                }
                ++o;
            }
            ++i;
        }
        this.b_3 = false;
        this.e = o;
    }

    public void b(int key, E value) {
        int i = ContainerHelpers.binarySearch(this.c, this.e, key);
        if (i >= 0) {
            this.d[i] = value;
        } else if ((i ^= -1) < this.e && this.d[i] == a) {
            this.c[i] = key;
            this.d[i] = value;
        } else {
            if (this.b_3 && this.e >= this.c.length) {
                this.d();
                i = ContainerHelpers.binarySearch(this.c, this.e, key) ^ -1;
            }
            if (this.e >= this.c.length) {
                int n = ContainerHelpers.idealIntArraySize(this.e + 1);
                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];
                System.arraycopy(this.c, 0, nkeys, 0, this.c.length);
                System.arraycopy(this.d, 0, nvalues, 0, this.d.length);
                this.c = nkeys;
                this.d = nvalues;
            }
            if (this.e - i != 0) {
                System.arraycopy(this.c, i, this.c, i + 1, this.e - i);
                System.arraycopy(this.d, i, this.d, i + 1, this.e - i);
            }
            this.c[i] = key;
            this.d[i] = value;
            ++this.e;
        }
    }

    public int b() {
        if (this.b_3) {
            this.d();
        }
        return this.e;
    }

    public int d(int index) {
        if (this.b_3) {
            this.d();
        }
        return this.c[index];
    }

    public E e(int index) {
        if (this.b_3) {
            this.d();
        }
        return (E)this.d[index];
    }

    public void c() {
        int n = this.e;
        Object[] v = this.d;
        int i = 0;
        while (i < n) {
            v[i] = null;
            ++i;
        }
        this.e = 0;
        this.b_3 = false;
    }

    public String toString() {
        String s;
        if (this.b() <= 0) {
            s = "{}";
        } else {
            StringBuilder buffer = new StringBuilder(this.e * 28);
            buffer.append('{');
            int i = 0;
            while (i < this.e) {
                if (i > 0) {
                    buffer.append(", ");
                }
                int key = this.d(i);
                buffer.append(key);
                buffer.append('=');
                E value = this.e(i);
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
