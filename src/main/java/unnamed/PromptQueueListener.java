package unnamed;

import g.u.c.j_2;
import g.u.c.u;

import java.util.LinkedList;

/**
 * Kinds 0 and 1 behave the same, and any other kind throws. On bullet index 4 or 6 it takes the
 * next item from queue and stores its c() into ref.
 */
public final class PromptQueueListener implements q.a.a.a.i.f {
    public final int kind;
    public final Object info;
    public final Object queue;
    public final Object ref;
    public final Object extra;
    public final Object data;
    public final Object tag;

    @Override
    public final void a(q.a.a.a.i messageDialog, int bulletIndex) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            j_2.f(messageDialog, "prompt");
            // Only these two index values advance the queue; all others are ignored.
            if (bulletIndex == 4 || bulletIndex == 6) {
                // poll removes the head and returns null on an empty list, so ref then keeps its
                // previous value.
                q.a.a.a.o.d next = (q.a.a.a.i.e) ((LinkedList) this.queue).poll();
                if (next != null) {
                    ((u) this.ref).f = next.c();
                }
            }
        } else {
            j_2.f(messageDialog, "prompt");
            if (bulletIndex == 4 || bulletIndex == 6) {
                q.a.a.a.o.d next2 = (q.a.a.a.i.e) ((LinkedList) this.queue).poll();
                if (next2 != null) {
                    ((u) this.ref).f = next2.c();
                }
            }
        }
    }

    /**
     * Parameter order is kind, info, queue, ref, tag, extra, data; tag comes before extra.
     */
    public PromptQueueListener(int kind, Object info, Object queue, Object ref, Object tag, Object extra, Object data) {
        this.kind = kind;
        this.info = info;
        this.queue = queue;
        this.ref = ref;
        this.tag = tag;
        this.extra = extra;
        this.data = data;
    }
}
