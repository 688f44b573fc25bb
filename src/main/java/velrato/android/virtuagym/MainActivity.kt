/*
 * Builds one ApiClient from a string resource and shows a Compose navigation graph. The profile
 * pager is the start destination, and the notification settings screen is reached by route or by
 * deep link. Both view models share the one client.
 */
package velrato.android.virtuagym

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navDeepLink
import velrato.android.virtuagym.presentation.screen.profile.compose.UserProfilePager
import velrato.android.virtuagym.presentation.screen.profile.model.UserProfileViewModel
import velrato.android.virtuagym.presentation.screen.settings.screen.notifications.FitnessSettingsNotificationViewModel
import velrato.android.virtuagym.presentation.screen.settings.screen.notifications.screens.ScheduleNotificationScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val api = ApiClient(getString(R.string.api_base_url))
        // A missing extra reads as 0 and still goes into the profile request path.
        val profileId = intent.getLongExtra("profileId", 0)
        val clubId = intent.getLongExtra("clubId", 0)
        setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = "profile") {
                composable("profile") {
                    // viewModel { } builds the view model once per back stack entry, so its
                    // loading init runs once for that entry, not on every recomposition.
                    UserProfilePager(viewModel { UserProfileViewModel(api, profileId, clubId) }, clubId, profileId)
                }
                composable("notifications", deepLinks = listOf(navDeepLink { uriPattern = "virtuagym://settings/notifications" })) {
                    // Passes the application context, which outlives the activity, as the view
                    // model can.
                    ScheduleNotificationScreen(viewModel { FitnessSettingsNotificationViewModel(applicationContext, api) }, navController)
                }
            }
        }
    }
}
