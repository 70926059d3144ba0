/*
 * Chains tap-target prompts. When the watched prompt reaches state 4 or 6, the next builder is
 * polled from the LinkedList held in info and shown. The prompt it returns is stored in the
 * ObjectRef held in ref, so whoever shares that ref sees the prompt currently on screen. Kinds 0
 * and 1 run the same steps, and other kinds throw.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import java.util.LinkedList;

public final class PromptQueueDrainer implements MaterialTapTargetPrompt.PromptStateChangeListener {
    public final int kind;
    public final Object info;
    public final Object obj;
    public final Object ref;
    public final Object tag;
    public final Object extra;
    public final Object data;

    @Override
    public final void onPromptStateChanged(MaterialTapTargetPrompt messageDialog, int bulletIndex) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            // A null prompt fails this check before the queue is touched.
            Intrinsics.checkNotNullParameter(messageDialog, "prompt");
            // All other states are ignored, so the queue advances only once per prompt reaching
            // one of these two states.
            if (bulletIndex == 4 || bulletIndex == 6) {
                MaterialTapTargetPrompt.Builder next = (MaterialTapTargetPrompt.Builder) ((LinkedList) this.info).poll();
                if (next != null) {
                    ((Ref.ObjectRef) this.ref).element = next.show();
                }
            }
        } else {
            Intrinsics.checkNotNullParameter(messageDialog, "prompt");
            if (bulletIndex == 4 || bulletIndex == 6) {
                // poll() returns null on an empty queue, so once every builder has been shown the
                // chain stops and ref keeps the last prompt.
                MaterialTapTargetPrompt.Builder next2 = (MaterialTapTargetPrompt.Builder) ((LinkedList) this.info).poll();
                if (next2 != null) {
                    ((Ref.ObjectRef) this.ref).element = next2.show();
                }
            }
        }
    }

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
