/*
 * Functional interface that receives one value of type T through accept.
 */
package app.it23.arrange.view

fun interface Callback<T> {
    fun accept(param: T)
}
