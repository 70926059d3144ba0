/*
 * Serializable sealed base for subject items in an example, each subclass naming its JSON type.
 */
package app.it23.arrange.example

import kotlinx.serialization.Serializable

@Serializable sealed class SubjectItemExample
