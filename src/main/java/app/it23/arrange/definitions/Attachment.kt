package app.it23.arrange.definitions

import kotlinx.serialization.Serializable

/** Abstract attachment
 *
 */
@Serializable
sealed class Attachment
