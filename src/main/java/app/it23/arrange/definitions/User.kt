/*
 * A serializable user record whose equality and hash use identity alone, ignoring name, subject
 * list and timestamps.
 */
package app.it23.arrange.definitions

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class User
(
    var name: String,
    // 当前用户的列表
    @SerialName("subjectIDs") val subjectIds: List<Long>,
    // 用以在不同设备同步数据，保证唯一性
    val identity: String,
    val createTime: Long = 0,
    val updateTime: Long = 0
)
{
    override fun equals(other: Any?): Boolean
    {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as User

        // Two Users with the same identity but different names or times are equal, so a set keeps
        // only one.
        if (identity != other.identity) return false

        return true
    }

    override fun hashCode(): Int
    {
        return identity.hashCode()
    }
}
