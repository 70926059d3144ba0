/*
 * Binds the card_task_later layout. inflate builds the tree, optionally adds it to parent, then
 * finds ten required child views by id and stores them as final fields beside the card root. The
 * first missing view ends the search and raises a NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.it23.progressapp.R;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textview.MaterialTextView;

public final class TaskLaterCardBinding implements androidx.viewbinding.ViewBinding {
	
	/**
	 * The card itself, returned by getRoot; every other field is one of its descendants.
	 */
	public final MaterialCardView rootCard;
	
	public final ConstraintLayout clickLayout;
	public final MaterialTextView content;
	public final ImageView drag;
	public final ImageView foot;
	public final FrameLayout footLayout;
	public final FrameLayout highlight;
	public final MaterialTextView hint;
	public final ImageView icon;
	public final LinearLayout infoLayout;
	public final MaterialTextView value;
	
	public TaskLaterCardBinding(MaterialCardView rootCard, ConstraintLayout clickLayout, MaterialTextView content
		, ImageView drag, ImageView foot, FrameLayout footLayout, FrameLayout highlight
		, MaterialTextView hint, ImageView icon, LinearLayout infoLayout, MaterialTextView value) {
		
		this.rootCard = rootCard;
		this.clickLayout = clickLayout;
		this.content = content;
		this.drag = drag;
		this.foot = foot;
		this.footLayout = footLayout;
		this.highlight = highlight;
		this.hint = hint;
		this.icon = icon;
		this.infoLayout = infoLayout;
		this.value =value;
	}
	
	public static TaskLaterCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
		// attachToRoot is false so the inflated card is returned, while parent still supplies its
		// layout params. parent must be non-null when attachToParent is true.
		var root = inflater.inflate(R.layout.card_task_later, parent, false);
		if(attachToParent)
			parent.addView(root);
		
		// viewId is reassigned before each lookup in the nested chain, so any null result drops to
		// the throw with viewId on the first missing view. content and icon use framework ids from
		// android.R.id.
		int viewId = R.id.click;
		ConstraintLayout clickLayout = root.findViewById(viewId);
		if(clickLayout != null) {
			viewId = android.R.id.content;
			MaterialTextView contentView = root.findViewById(viewId);
			if(contentView != null) {
				viewId = R.id.drag;
				ImageView dragHandle = root.findViewById(viewId);
				if(dragHandle != null) {
					viewId = R.id.foot;
					ImageView footIcon = root.findViewById(viewId);
					if(footIcon != null) {
						viewId = R.id.foot_layout;
						FrameLayout footLayout = root.findViewById(viewId);
						if(footLayout != null) {
							viewId = R.id.highlight;
							FrameLayout highlightLayout = root.findViewById(viewId);
							if(highlightLayout != null) {
								viewId = R.id.hint;
								MaterialTextView hintView = root.findViewById(viewId);
								if(hintView != null) {
									viewId = android.R.id.icon;
									ImageView iconView = root.findViewById(viewId);
									if(iconView != null) {
										viewId = R.id.info_layout;
										LinearLayout infoLayout = root.findViewById(viewId);
										if(infoLayout != null) {
											viewId = R.id.value;
											MaterialTextView valueView = root.findViewById(viewId);
											if(valueView != null) {
												// The cast requires the top view to be a
												// MaterialCardView; otherwise a ClassCastException
												// follows after all ten lookups succeeded.
												return new TaskLaterCardBinding((MaterialCardView) root
													, clickLayout, contentView, dragHandle, footIcon
													, footLayout, highlightLayout, hintView, iconView, infoLayout
													, valueView);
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
		// Resources.getResourceName gives the id's name for the message and throws
		// NotFoundException if the id is unknown.
		String missingId = root.getResources().getResourceName(viewId);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
	

	@Override
	public MaterialCardView getRoot() {
		return rootCard;
	}
}
