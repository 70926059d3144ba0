/*
 * Click handler for task cards. It looks up the task at the holder's current adapter position and
 * hands it to the adapter's fragment through onTaskSelected(). Kind 1 expects obj to be a
 * NextCardViewHolder and kind 0 a LaterCardViewHolder, while any other kind throws.
 */
package unnamed;

import android.view.View;

import app.it23.arrange.ExploreFragment;

import app.arrange.dao.TaskSummary;

public final class ExploreClickListener implements View.OnClickListener {
    public final int kind;
    public final Object obj;
    public final Object adapter;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        if (kind != 0) {
            if (kind != 1) {
                throw null;
            } else {
                // The position is read at click time rather than at binding, so the lookup follows
                // rows that have moved since the holder was bound.
                TaskSummary taskSummary = ((ExploreFragment.TaskAdapter) this.adapter).getTasks().get(((ExploreFragment.NextCardViewHolder) this.obj).getAdapterPosition());
                ((ExploreFragment.TaskAdapter) this.adapter).fragment.onTaskSelected(taskSummary);
            }
        } else {
            TaskSummary taskSummary2 = ((ExploreFragment.TaskAdapter) this.adapter).getTasks().get(((ExploreFragment.LaterCardViewHolder) this.obj).getAdapterPosition());
            ((ExploreFragment.TaskAdapter) this.adapter).fragment.onTaskSelected(taskSummary2);
        }
    }

    public ExploreClickListener(int kind, Object obj, Object adapter) {
        this.kind = kind;
        this.obj = obj;
        this.adapter = adapter;
    }
}
