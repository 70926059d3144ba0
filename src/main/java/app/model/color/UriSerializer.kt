/*
 * Lets kotlinx.serialization store an android.net.Uri as the text from its toString and rebuild it
 * with Uri.parse, so the Uri round-trips through its string form.
 */
package app.model.color

import android.net.Uri

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object UriSerializer : KSerializer<Uri> {
	override val descriptor: SerialDescriptor =
		PrimitiveSerialDescriptor("Uri", PrimitiveKind.STRING)

	override fun deserialize(decoder: Decoder): Uri =
		Uri.parse(decoder.decodeString())

	override fun serialize(encoder: Encoder, uri: Uri) =
		encoder.encodeString(uri.toString())
}
