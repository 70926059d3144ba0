/*
 * Abstract data-binding base for the policy screen. It keeps six of the views passed in as public
 * fields: the scroll view, the checkbox, and the content text and expand icon of each of the two
 * policy sections. Subclasses build the views and choose localFieldCount.
 */
package app.ui.binding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class PolicyBinding extends ViewDataBinding {

	public static final int sDefaultFlag = 0;
	
	public final CheckBox checkBox;
	public final TextView developPolicyContent;
	public final ImageView developPolicyExpand;
	public final TextView privacyPolicyContent;
	public final ImageView privacyPolicyExpand;
	public final ScrollView scrollview;
	
	public PolicyBinding(Object bindingComponent, View root, int localFieldCount
		, CheckBox checkBox, TextView developPolicyContent, ImageView developPolicyExpand
		, TextView developPolicyHeader, TextView developPolicyTitle, TextView privacyPolicyContent
		, ImageView privacyPolicyExpand, TextView privacyPolicyHeader, TextView privacyPolicyTitle
		, ScrollView scrollview) {
		// localFieldCount tells the base class how many observable fields a subclass may register;
		// the subclass shown passes 0.
		super(bindingComponent, root, localFieldCount);
		this.checkBox = checkBox;
		this.developPolicyContent = developPolicyContent;
		this.developPolicyExpand = developPolicyExpand;
		this.privacyPolicyContent = privacyPolicyContent;
		this.privacyPolicyExpand = privacyPolicyExpand;
		this.scrollview = scrollview;
	}

}
