/*
 * Lets kotlinx.serialization store a java.util.Date as one long, the milliseconds since the epoch
 * held in Date.time, and rebuild the Date from that count.
 */
package app.model.color

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import java.util.Date

object DateSerializer : KSerializer<Date> {
	override val descriptor: SerialDescriptor =
		PrimitiveSerialDescriptor("Date", PrimitiveKind.LONG)

	/**
	 * Any long is accepted, and negative counts give instants before the epoch.
	 */
	override fun deserialize(decoder: Decoder): Date =
		Date(decoder.decodeLong())

	override fun serialize(encoder: Encoder, date: Date) =
		encoder.encodeLong(date.time)
}
