/*
 * Keeps the accent color in private shared preferences, with an in-memory cached copy.
 */
package app.arrange.storage

import android.content.Context
import android.content.SharedPreferences
import app.model.color.MaterialColor

class PrefsStore(val context: Context){
    val preferences: SharedPreferences = context.getSharedPreferences("repo20", Context.MODE_PRIVATE)
    var cachedAccent : MaterialColor? = null

    fun getAccent() : MaterialColor {
        if (cachedAccent == null) {
            val name = preferences.getString("color", MaterialColor.DEFAULT_ACCENT.name)
            // If the stored name matches no enum constant, valueOf throws and the default accent
            // is used.
            try {
                cachedAccent = MaterialColor.valueOf(
                        name!!
                )
            }catch (e: Exception) {e.printStackTrace(); cachedAccent = MaterialColor.DEFAULT_ACCENT }
        }
        return cachedAccent!!
    }

    /**
     * Null only clears the cache; the stored name stays, so the next getAccent reloads it.
     */
    fun setAccent(color: MaterialColor?){
        cachedAccent = color
        if (color != null) preferences.edit().putString("color", color.name).apply()
    }
}
