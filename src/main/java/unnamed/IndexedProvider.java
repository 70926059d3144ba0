package unnamed;

import g.u.c.k_2;

import j.b.m.b_2;
import j.b.m.j_2;
import j.b.m.l_2;

/**
 * Five shared instances, one per kind 0 to 4. Each returns a static value from a different class.
 */
public final class IndexedProvider extends k_2 implements g.u.b.a {
    public static final IndexedProvider primaryInstance = new IndexedProvider(0);
    public static final IndexedProvider secondInstance = new IndexedProvider(1);
    public static final IndexedProvider thirdInstance = new IndexedProvider(2);
    public static final IndexedProvider fourthInstance = new IndexedProvider(3);
    public static final IndexedProvider fifthInstance = new IndexedProvider(4);
    public final int kind;

    @Override // g.u.b.a
    public final Object c() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    if (kind != 3) {
                        if (kind != 4) {
                            // Kinds outside 0 to 4 throw a NullPointerException.
                            throw null;
                        }
                        b_2 instance = b_2.b;
                        return b_2.a_4;
                    }
                    j.b.m.k_2 instance = j.b.m.k_2.b;
                    return j.b.m.k_2.a_4;
                }
                j.b.m.h instance = j.b.m.h.b;
                return j.b.m.h.a_4;
            }
            j_2 instance = j_2.b;
            // Unlike the other kinds, this one returns field a, not a_4.
            return j_2.a;
        }
        l_2 instance = l_2.b;
        return l_2.a_4;
    }

    public IndexedProvider(int kind) {
        super(0);
        this.kind = kind;
    }
}
