/*
 * Saves a subject from the editor dialog under the user named "init", creating that user when
 * needed, then finishes the activity. onEventChanged does the work in a coroutine, while
 * onEventRemoved only dismisses the dialog it was given. The billing model is fetched again from
 * the activity after each user change rather than reused.
 */
package app.billing

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.it23.arrange.billing.SubjectCreatorActivity
import app.it23.arrange.definitions.DayPeriod
import app.it23.arrange.definitions.Subject
import app.it23.arrange.definitions.User
import app.model.color.MaterialColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A callback which receives notifications once a Subject is created. It
 * creates the Subject in the default user.
 */
class SubjectCreateCallback constructor(
    private val activity: SubjectCreatorActivity,
    private val dialog: DialogFragment
) :
    ScheduleCallback.Listener {
    override fun onEventChanged(
        id: Long,
        name: String,
        color: MaterialColor,
        period: DayPeriod?,
    ) {
        // The save runs on Dispatchers.IO in the activity's lifecycleScope, and finish() below is
        // called right after the launch.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            var ret = true
            var model = SubjectCreatorActivity.getBillingModel(activity)
            var user: User? = model.currentUser()
            // Example: if the current user is "guest", an existing "init" user is switched to;
            // otherwise "init" is created and looked up again.
            if (user == null || "init" != user.name) {
                user = findUserByName("init")
                if (user != null) {
                    model.switchUser(user)
                } else {
                    model = SubjectCreatorActivity.getBillingModel(activity)
                    if (model.createUser(
                            "init",
                            "init"
                        )
                    ) {
                        model = SubjectCreatorActivity.getBillingModel(activity)
                        user = findUserByName("init")
                        if (user != null) {
                            model.switchUser(user)
                        } else {
                            ret = false
                        }
                    } else {
                        ret = false
                    }
                }
            }
            // ret is false when creation fails or the new user still can't be found, and then the
            // coroutine throws instead of saving.
            if (ret) {
                model = SubjectCreatorActivity.getBillingModel(activity)
                // The subject gets id 0 and an empty list, and session is asserted non-null.
                model.session!!.addSubjectToUser(
                    Subject(
                        0,
                        name,
                        color,
                        period,
                        arrayListOf()
                    )
                )
            } else {
                throw RuntimeException("ASubjectEditor.Callback.onResult: user not found")
            }
        }
        activity.finish()
    }

    override fun onEventRemoved(
        id: Long
    ) {
        dialog.dismiss()
    }

    /**
     * A helper method to find a single user by the username
     */
    private fun findUserByName(name: String): User? {
        // Returns the first user whose name matches exactly, or null when none does.
        for (user in SubjectCreatorActivity.getBillingModel(activity).listUsers()) {
            if (user.name == name) {
                return user
            }
        }
        return null
    }
}
