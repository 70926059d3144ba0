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
	override val widgetId: Long,

	/** User identifier
	 *
	 */
	override val userIdentify: String,

	/** Style of this hour widget
	 *
	 */
	val colorStyle: ColorStyle
): Widget()
