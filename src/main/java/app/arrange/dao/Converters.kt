/*
 * Converts between stored strings or epoch-millisecond longs and LocalDate, MaterialColor,
 * ImageUriAttachment and Date values; a null input gives a null result in every direction.
 */
package app.arrange.dao

import android.net.Uri

import app.it23.arrange.definitions.ImageUriAttachment
import app.model.color.MaterialColor

import java.time.LocalDate
import java.util.Date

class Converters {
    fun parseLocalDate(value: String?) = value?.let(LocalDate::parse)

    fun localDateToString(date: LocalDate?) = date?.toString()

    /**
     * Both a real null and the literal text "null" give no color; any other text goes straight to
     * valueOf.
     */
    fun parseColorStyle(value: String?): MaterialColor? {
        return if (value != null && value != "null") {
            MaterialColor.valueOf(value)
        } else {
            null
        }
    }

    fun colorStyleToName(colorStyle: MaterialColor?) = colorStyle?.name

    /**
     * The text "null" counts as no image, as with colors; any other string is parsed as a Uri and
     * wrapped.
     */
    fun parseImageUri(value: String?): ImageUriAttachment? {
        return if (value != null && value != "null") {
            val uri = Uri.parse(value)
            ImageUriAttachment(uri)
        } else {
            null
        }
    }

    fun millisToDate(millis: Long?) = millis?.let(::Date)

    fun dateToMillis(date: Date?) = date?.time
}
