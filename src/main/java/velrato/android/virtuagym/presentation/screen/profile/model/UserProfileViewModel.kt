/*
 * Loads one profile document when the view model is created and exposes it as Compose state, with
 * the profile fields in UserProfileState and the achievements kept apart. Both start empty, so
 * screens draw an empty profile until the reply arrives. A failed request leaves them empty,
 * because this class never retries.
 */
package velrato.android.virtuagym.presentation.screen.profile.model

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import velrato.android.virtuagym.ApiClient

class UserProfileViewModel(api: ApiClient, profileId: Long, clubId: Long) : ViewModel() {
    enum class Page { CLUB, PERFORMANCE, POSTS, UPDATES, ACHIEVEMENTS }

    var state by mutableStateOf(UserProfileState())
        private set
    var achievements by mutableStateOf(emptyList<ProfileItem>())
        private set

    init {
        viewModelScope.launch {
            // Any failure of the request itself, such as an HTTP error or JSON that cannot be
            // parsed, ends the load without an error.
            val json = runCatching { api.get("clubs/$clubId/profiles/$profileId") }.getOrNull() ?: return@launch
            // Parsing from here on is outside runCatching: a missing key throws JSONException, and
            // a name that is not a Page constant makes valueOf throw.
            val pages = json.getJSONArray("pages")
            state = UserProfileState(
                pages = List(pages.length()) { Page.valueOf(pages.getString(it)) },
                club = json.getString("club"),
                workouts = json.getInt("workouts"),
                activeMinutes = json.getInt("activeMinutes"),
                posts = json.items("posts"),
                updates = json.items("updates"),
            )
            achievements = json.items("achievements")
        }
    }

    private fun JSONObject.items(key: String) = getJSONArray(key).let { array ->
        List(array.length()) {
            val item = array.getJSONObject(it)
            // optInt gives 0 for a missing or non-numeric duration, so 0, negative values and a
            // missing value all become null.
            ProfileItem(item.getString("text"), item.getString("date"), item.optInt("duration").takeIf { it > 0 })
        }
    }
}

data class ProfileItem(val text: String, val date: String, val duration: Int?)

data class UserProfileState(
    val pages: List<UserProfileViewModel.Page> = emptyList(),
    val club: String = "",
    val workouts: Int = 0,
    val activeMinutes: Int = 0,
    val posts: List<ProfileItem> = emptyList(),
    val updates: List<ProfileItem> = emptyList(),
)
