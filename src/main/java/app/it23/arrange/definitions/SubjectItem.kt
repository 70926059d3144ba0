/*
 * Sealed serializable base for subject items, encoded polymorphically by subclass.
 */
package app.it23.arrange.definitions

import kotlinx.serialization.Serializable

@Serializable
sealed class SubjectItem
