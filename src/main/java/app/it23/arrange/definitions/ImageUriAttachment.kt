/*
 * Wraps an Android Uri as a serializable attachment tagged "imguri", whose equality and hash
 * depend only on that uri.
 */
package app.it23.arrange.definitions

import android.net.Uri
import app.model.color.UriSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerialName

@Serializable
@SerialName("imguri")
class ImageUriAttachment (
	@Serializable(with = UriSerializer::class)
	@JvmField val uri: Uri
) : Attachment()
{
	override fun equals(other: Any?): Boolean
	{
		if (this === other) return true
		// Compares exact runtime classes, so an instance of a subclass is never equal to this one.
		if (javaClass != other?.javaClass) return false

		other as ImageUriAttachment

		if (uri != other.uri) return false

		return true
	}

	override fun hashCode(): Int
	{
		return uri.hashCode()
	}
}
