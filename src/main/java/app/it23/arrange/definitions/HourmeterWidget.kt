package app.it23.arrange.definitions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A hour meter widget
 *
 */
@Serializable
@SerialName("hourmeter")
class HourmeterWidget (
	/** Appwidget ID
	 *
	 */
	@SerialName("widgetID")
	val widgetId: Long,

	/** User identifier
	 *
	 */
	val userIdentify: String,

	/** Style of this hour widget
	 *
	 */
	val colorStyle: ColorStyle
): Widget()
{
	override val identity: String
		get() = userIdentify
	override val timestamp: Long
		get() = widgetId
}
