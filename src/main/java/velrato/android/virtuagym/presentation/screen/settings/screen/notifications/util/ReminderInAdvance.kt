/*
 * Lists the reminder lead times with their label resources, and keeps the chosen lead time and a
 * route flag in private shared preferences. The controller reads both once when it is built and
 * serves later reads from memory.
 */
package velrato.android.virtuagym.presentation.screen.settings.screen.notifications.util

import android.content.Context
import androidx.annotation.StringRes
import androidx.compose.runtime.mutableStateOf
import velrato.android.virtuagym.R

enum class ReminderInAdvance(@StringRes private val label: Int) {
    NONE(R.string.reminder_none),
    MINUTES_15(R.string.reminder_15_minutes),
    HOUR_1(R.string.reminder_1_hour),
    DAY_1(R.string.reminder_1_day);

    fun toDisplayableString(context: Context) = context.getString(label)
}

// Keeps the reminder choice and the route switch on the device; the screen reads them as Compose state.
class ReminderNotificationController(context: Context) {
    private val preferences = context.getSharedPreferences("reminder_notifications", Context.MODE_PRIVATE)
    /**
     * Stores the constant's name; nothing saved means NONE, and a saved name that is not a
     * constant makes valueOf throw.
     */
    private val reminderInAdvance =
        mutableStateOf(ReminderInAdvance.valueOf(preferences.getString("reminder_in_advance", null) ?: "NONE"))
    private val includeRoute = mutableStateOf(preferences.getBoolean("include_route", false))

    fun getReminderInAdvance() = reminderInAdvance.value

    fun setReminderInAdvance(value: ReminderInAdvance) {
        reminderInAdvance.value = value
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        preferences.edit().putString("reminder_in_advance", value.name).apply()
    }

    fun isIncludeRouteEnabled() = includeRoute.value

    fun setIncludeRouteEnabled(value: Boolean) {
        includeRoute.value = value
        preferences.edit().putBoolean("include_route", value).apply()
    }
}
