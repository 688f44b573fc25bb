/*
 * Drives the scheduled notification settings screen. One MutableStateFlow of
 * SettingsNotificationState holds every flag, and each event method replaces it with an updated
 * copy. The opt-out flag lives on the server: onResume reads it each time, and the toggle writes
 * it. The reminder choice and the route switch live on the device in
 * ReminderNotificationController. Until onResume runs, the state shows loading and assumes a
 * network.
 */
package velrato.android.virtuagym.presentation.screen.settings.screen.notifications

import android.app.AlarmManager
import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONObject
import velrato.android.virtuagym.ApiClient
import velrato.android.virtuagym.R
import velrato.android.virtuagym.presentation.screen.settings.screen.notifications.util.ReminderInAdvance
import velrato.android.virtuagym.presentation.screen.settings.screen.notifications.util.ReminderNotificationController

class FitnessSettingsNotificationViewModel(private val context: Context, private val api: ApiClient) : ViewModel() {
    enum class BottomSheetState { SCHEDULE }

    val reminderNotificationController = ReminderNotificationController(context)
    /**
     * Route visibility starts from the stored reminder, so a saved choice other than NONE shows
     * the switch at once.
     */
    private val state = MutableStateFlow(SettingsNotificationState(isIncludeRouteVisible = hasReminder()))

    /**
     * Can only be called during composition; the caller recomposes on each state update.
     */
    @Composable
    fun collectState() = state.collectAsState().value

    fun onResume() {
        // Checks only that some network is active; a missing ConnectivityManager counts as
        // offline.
        val isNetworkAvailable = context.getSystemService(ConnectivityManager::class.java)?.activeNetwork != null
        state.update { it.copy(isNetworkAvailable = isNetworkAvailable, isLoading = isNetworkAvailable) }
        if (!isNetworkAvailable) return
        viewModelScope.launch {
            // A failed or malformed reply opens the error dialog and hides the opt-out row; a
            // success shows the row with the server's value.
            val optedOut = runCatching { api.get(SCHEDULED_NOTIFICATIONS).getBoolean("optedOut") }
            state.update {
                it.copy(
                    isLoading = false,
                    isErrorDialogVisible = optedOut.isFailure,
                    isOptOutVisible = optedOut.isSuccess,
                    isOptedOut = optedOut.getOrDefault(false),
                )
            }
        }
    }

    /**
     * Suspends, so the caller must launch it. The new value flips the state passed in, so that
     * state must be current: with isOptedOut false, true is PUT, and if the PUT fails the old
     * value stays and the error dialog opens.
     */
    suspend fun onOptOutClicked(state: SettingsNotificationState) {
        this.state.update { it.copy(isLoadingDialogVisible = true) }
        val optedOut = !state.isOptedOut
        val saved = runCatching { api.put(SCHEDULED_NOTIFICATIONS, JSONObject().put("optedOut", optedOut)) }.isSuccess
        this.state.update {
            it.copy(isLoadingDialogVisible = false, isOptedOut = if (saved) optedOut else state.isOptedOut, isErrorDialogVisible = !saved)
        }
    }

    /**
     * Retrying reloads through onResume, which checks the network again; it does not repeat a
     * failed save.
     */
    fun onErrorRetry() {
        onErrorDismissed()
        onResume()
    }

    fun onErrorDismissed() = state.update { it.copy(isErrorDialogVisible = false) }

    /**
     * Exact-alarm permission decides between opening the schedule sheet and showing the permission
     * message; a missing AlarmManager counts as not permitted.
     */
    fun onScheduleReminderClicked(state: SettingsNotificationState) = this.state.update {
        if (context.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() == true) {
            it.copy(activeBottomSheet = BottomSheetState.SCHEDULE)
        } else {
            it.copy(informationDialogMessage = context.getString(R.string.notifications_allow_alarms))
        }
    }

    /**
     * An empty message is what hides the information dialog.
     */
    fun dismissInformationDialog() = state.update { it.copy(informationDialogMessage = "") }

    fun onBottomSheetDismissed() = state.update { it.copy(activeBottomSheet = null) }

    fun onReminderInAdvanceSelected(value: ReminderInAdvance) {
        reminderNotificationController.setReminderInAdvance(value)
        // Recomputed after saving, so choosing NONE hides the route switch.
        state.update { it.copy(isIncludeRouteVisible = hasReminder()) }
    }

    /**
     * Changes only the controller's Compose-backed value; the flow state stays as it is.
     */
    fun onIncludeRouteClicked() =
        reminderNotificationController.setIncludeRouteEnabled(!reminderNotificationController.isIncludeRouteEnabled())

    fun isIncludeRouteEnabled(context: Context) = reminderNotificationController.isIncludeRouteEnabled()

    private fun hasReminder() = reminderNotificationController.getReminderInAdvance() != ReminderInAdvance.NONE

    private companion object {
        const val SCHEDULED_NOTIFICATIONS = "settings/notifications/scheduled"
    }
}

data class SettingsNotificationState(
    val isNetworkAvailable: Boolean = true,
    val isLoading: Boolean = true,
    val isErrorDialogVisible: Boolean = false,
    val isLoadingDialogVisible: Boolean = false,
    val informationDialogMessage: String = "",
    val isOptOutVisible: Boolean = false,
    val isOptedOut: Boolean = false,
    val isIncludeRouteVisible: Boolean = false,
    val activeBottomSheet: FitnessSettingsNotificationViewModel.BottomSheetState? = null,
) {
    val isReminderSectionVisible get() = isOptOutVisible && !isOptedOut
    val isInformationDialogVisible get() = informationDialogMessage.isNotEmpty()
    val isBottomSheetVisible get() = activeBottomSheet != null
}
