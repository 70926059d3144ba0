/*
 * Binds the card_plan layout. inflate builds the view tree, optionally adds it to parent, then
 * looks up twelve required child views by id. It returns them as final fields, with the card
 * itself as root. If any lookup fails, inflate throws a NullPointerException carrying that id's
 * resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.it23.arrange.utility.MyProgressBar;
import app.it23.progressapp.R;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textview.MaterialTextView;

public final class PlanCardBinding implements androidx.viewbinding.ViewBinding {

	/**
	 * The inflated card itself, returned by getRoot; every other field is found inside it.
	 */
	public final MaterialCardView rootCard;
	
	public final MaterialCheckBox checkbox;
	public final LinearLayout clickLayout;
	public final MaterialTextView content;
	public final MyProgressBar dateProgress;
	public final MyProgressBar doneProgress;
	public final TextView highlight;
	public final MaterialTextView infoView;
	public final MyProgressBar nextProgress;
	public final MyProgressBar periodProgress;
	public final LinearLayout progressLayout;
	public final ConstraintLayout taskLayout;
	public final MaterialTextView title;
	
	public PlanCardBinding(MaterialCardView rootCard, MaterialCheckBox checkbox, LinearLayout clickLayout
		, MaterialTextView content, MyProgressBar dateProgress, MyProgressBar doneProgress
		, TextView highlight, MaterialTextView infoView, MyProgressBar nextProgress, MyProgressBar periodProgress
		, LinearLayout progressLayout, ConstraintLayout taskLayout, MaterialTextView title) {
		
		this.rootCard = rootCard;
		this.checkbox = checkbox;
		this.clickLayout = clickLayout;
		this.content = content;
		this.dateProgress = dateProgress;
		this.doneProgress = doneProgress;
		this.highlight = highlight;
		this.infoView = infoView;
		this.nextProgress = nextProgress;
		this.periodProgress = periodProgress;
		this.progressLayout = progressLayout;
		this.taskLayout = taskLayout;
		this.title = title;
	}

	public static PlanCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// parent is passed so the root gets matching layout params. attachToRoot stays false so
		// the card, not the parent, is returned, and it is added by hand below. parent must be
		// non-null when attachToParent is true.
		var root = inflater.inflate(R.layout.card_plan, parent, false);
		if(attachToParent)
			parent.addView(root);
		
		// Lookups nest in a fixed order, and viewId is updated before each one. When a lookup
		// returns null, control falls past every closing brace to the throw, with viewId still on
		// that first missing view. checkbox, content and title are framework ids from
		// android.R.id.
		int viewId = android.R.id.checkbox;
		// View.findViewById also matches root itself, not only its descendants.
		MaterialCheckBox checkBox = root.findViewById(viewId);
		if(checkBox != null) {
			viewId = R.id.click;
			LinearLayout clickLayout = root.findViewById(viewId);
			if(clickLayout != null) {
				viewId = android.R.id.content;
				MaterialTextView contentView = root.findViewById(viewId);
				if(contentView != null) {
					viewId = R.id.date_progress;
					MyProgressBar dateProgress = root.findViewById(viewId);
					if(dateProgress != null) {
						viewId = R.id.done_progress;
						MyProgressBar doneProgress = root.findViewById(viewId);
						if(doneProgress != null) {
							viewId = R.id.highlight;
							TextView highlightView = root.findViewById(viewId);
							if(highlightView != null) {
								viewId = R.id.info;
								MaterialTextView infoView = root.findViewById(viewId);
								if(infoView != null) {
									viewId = R.id.next_progress;
									MyProgressBar nextProgress = root.findViewById(viewId);
									if(nextProgress != null) {
										viewId = R.id.period_progress;
										MyProgressBar periodProgress = root.findViewById(viewId);
										if(periodProgress != null) {
											viewId = R.id.progress_layout;
											LinearLayout progressLayout = root.findViewById(viewId);
											if(progressLayout != null) {
												viewId = R.id.task_layout;
												ConstraintLayout taskLayout = root.findViewById(viewId);
												if(taskLayout != null) {
													viewId = android.R.id.title;
													MaterialTextView titleView = root.findViewById(viewId);
													if(titleView != null) {
														// The cast requires the top view of card_plan to be
														// a MaterialCardView. Otherwise a ClassCastException
														// follows even after all twelve lookups succeeded.
														return new PlanCardBinding((MaterialCardView) root, checkBox, clickLayout
															, contentView, dateProgress, doneProgress, highlightView, infoView
															, nextProgress, periodProgress, progressLayout, taskLayout
															, titleView);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// getResourceName turns the id into its package:type/name form for the message, and throws
		// NotFoundException if the id has no resource name.
		String missingId = root.getResources().getResourceName(viewId);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	

	@Override
	public MaterialCardView getRoot() {
		return rootCard;
	}
}
