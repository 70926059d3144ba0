package app.it23.arrange

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`): starts the launcher activity as
 * Android would and prints what the screen shows. Left out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = Screen.launch().get()
        println("=== ${activity.javaClass.name} ===")
        print(Screen.describe(activity))
    }
}
