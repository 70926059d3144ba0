/*
 * Lets kotlinx.serialization store a java.time.LocalDate as its ISO-8601 text, written by toString
 * and read back by LocalDate.parse, so no time zone takes part in the round trip.
 */
package app.model.color

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import java.time.LocalDate

object LocalDateSerializer : KSerializer<LocalDate> {
	override val descriptor: SerialDescriptor =
		PrimitiveSerialDescriptor("LocalDate", PrimitiveKind.STRING)

	/**
	 * Text not in the date form that toString writes makes parse throw DateTimeParseException,
	 * which fails the whole decode.
	 */
	override fun deserialize(decoder: Decoder): LocalDate =
		LocalDate.parse(decoder.decodeString())

	override fun serialize(encoder: Encoder, date: LocalDate) =
		encoder.encodeString(date.toString())
}
