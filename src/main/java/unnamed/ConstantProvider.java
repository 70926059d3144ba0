/*
 * Supplier whose c() returns the stored object cast to h0 for kind 0 or 1; any other kind throws a
 * NullPointerException when c() is called.
 */
package unnamed;

import g.a.a.a.w0.b.h0;
import g.u.c.k_2;

public final class ConstantProvider extends k_2 implements g.u.b.a {
    public final int kind;
    public final Object obj;

    @Override // g.u.b.a
    public final Object c() {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
        }
        h0 value = (h0) this.obj;
        return value;
    }

    public ConstantProvider(int kind, Object obj) {
        super(0);
        this.kind = kind;
        this.obj = obj;
    }
}
