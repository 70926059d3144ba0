/*
 * Advances a queue of prompt builders by one step each time the observed prompt changes to one of
 * two states, so a series of prompts appears one after another. The LinkedList and the ObjectRef
 * are shared with the code that built this listener, which sees each newly shown prompt through
 * ref.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import java.util.LinkedList;

/**
 * Kinds 0 and 1 behave the same, and any other kind throws. On bullet index 4 or 6 it takes the
 * next item from queue, shows it and stores the prompt into ref.
 */
public final class PromptQueueListener implements MaterialTapTargetPrompt.PromptStateChangeListener {
    public final int kind;
    public final Object info;
    public final Object queue;
    public final Object ref;
    public final Object extra;
    public final Object data;
    public final Object tag;

    @Override
    public final void onPromptStateChanged(MaterialTapTargetPrompt messageDialog, int bulletIndex) {
        int kind = this.kind;
        // Both valid kinds reach the same steps, so kind only decides between running them and
        // throwing.
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            }
            // A null prompt fails this check before the queue is touched.
            Intrinsics.checkNotNullParameter(messageDialog, "prompt");
            if (bulletIndex == 4 || bulletIndex == 6) {
                MaterialTapTargetPrompt.Builder next = (MaterialTapTargetPrompt.Builder) ((LinkedList) this.queue).poll();
                if (next != null) {
                    ((Ref.ObjectRef) this.ref).element = next.show();
                }
            }
        } else {
            Intrinsics.checkNotNullParameter(messageDialog, "prompt");
            if (bulletIndex == 4 || bulletIndex == 6) {
                // poll() both reads and removes the head, so each builder is shown at most once.
                // On an empty queue it returns null and nothing more happens.
                MaterialTapTargetPrompt.Builder next2 = (MaterialTapTargetPrompt.Builder) ((LinkedList) this.queue).poll();
                if (next2 != null) {
                    ((Ref.ObjectRef) this.ref).element = next2.show();
                }
            }
        }
    }

    /**
     * queue is the second Object argument and ref the third. Swapping them makes the casts in
     * onPromptStateChanged fail with a ClassCastException.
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
