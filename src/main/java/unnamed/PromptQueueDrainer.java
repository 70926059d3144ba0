package unnamed;

import g.u.c.j_2;
import g.u.c.u;

import java.util.LinkedList;

/**
 * Same behaviour as PromptQueueListener, except the queue is held in info.
 */
public final class PromptQueueDrainer implements q.a.a.a.i.f {
    public final int kind;
    public final Object info;
    public final Object obj;
    public final Object ref;
    public final Object tag;
    public final Object extra;
    public final Object data;

    @Override
    public final void a(q.a.a.a.i messageDialog, int bulletIndex) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            j_2.f(messageDialog, "prompt");
            if (bulletIndex == 4 || bulletIndex == 6) {
                // poll returns null once the list is empty, leaving ref unchanged.
                q.a.a.a.o.d next = (q.a.a.a.i.e) ((LinkedList) this.info).poll();
                if (next != null) {
                    ((u) this.ref).f = next.c();
                }
            }
        } else {
            j_2.f(messageDialog, "prompt");
            if (bulletIndex == 4 || bulletIndex == 6) {
                q.a.a.a.o.d next2 = (q.a.a.a.i.e) ((LinkedList) this.info).poll();
                if (next2 != null) {
                    ((u) this.ref).f = next2.c();
                }
            }
        }
    }

    /**
     * The queue is the third argument, stored in info, while the second is stored in obj.
     */
    public PromptQueueDrainer(int kind, Object obj, Object info, Object ref, Object tag, Object extra, Object data) {
        this.kind = kind;
        this.obj = obj;
        this.info = info;
        this.ref = ref;
        this.tag = tag;
        this.extra = extra;
        this.data = data;
    }
}
