/*
 * Always reports enough text to filter, so suggestions are filtered and offered at any input
 * length, including empty input.
 */
package app.it23.arrange.utility

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textfield.MaterialAutoCompleteTextView

/**
 * 空の文字列に対してもフィルタリング処理を実行するMaterialAutoCompleteTextView。
 */
class MaterialAutoCompleteTextView_EmptyFilter(context : Context, attrs : AttributeSet) : MaterialAutoCompleteTextView(context, attrs) {
	override fun enoughToFilter() : Boolean {
		return true
	}
}
