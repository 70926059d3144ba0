/*
 * A sealed, serializable base for widgets; equality needs the same concrete class plus matching
 * timestamp and identity, and the hash mixes both.
 */
package app.it23.arrange.definitions

import kotlinx.serialization.Serializable

@Serializable
sealed class Widget
{
    abstract val identity: String
    abstract val timestamp: Long

    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Widget

        if (timestamp != other.timestamp) return false
        return identity == other.identity
    }

    override fun hashCode(): Int
    {
        // Hash is timestamp.hashCode() * 31 + identity.hashCode(), so equal widgets always hash
        // alike.
        var result = timestamp.hashCode()
        result *= 31
        result += identity.hashCode()
        return result
    }
}
