/*
 * Holds the fixed SKU ids: all three, plus two groups that each include "advance_edition", with
 * getters returning the same lists.
 */
package app.billing

object SkuGroups
{
    val ALL_SKUS = listOf("advance_edition", "widgets", "content_extention")
    val SKUS_WIDGETS = listOf("advance_edition", "widgets")
    val SKUS_CONTENTS = listOf("advance_edition", "content_extention")
    val allSkus get() = ALL_SKUS
    val widgetSkus get() = SKUS_WIDGETS
    val contentSkus get() = SKUS_CONTENTS
}
