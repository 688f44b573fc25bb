/*
 * Shows the user profile as a horizontal pager with one page per name the server listed.
 * UserProfilePager gathers state holders and helpers into a UserProfilePageContent and calls it
 * with each pager index. The page composables read UserProfileState or the view model. The list
 * pages share ProfileItems, which draws each item's text above a line joining its date and, when a
 * duration formatter is given, its duration.
 */
package velrato.android.virtuagym.presentation.screen.profile.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import velrato.android.common.domain.api.media.client.PollApiRepository
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.domain.conversion.DurationFormatter
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.compose.components.collapsingscaffold.CollapsingToolbarScaffoldState
import velrato.android.virtuagym.R
import velrato.android.virtuagym.presentation.navigation.DeeplinkHandler
import velrato.android.virtuagym.presentation.screen.profile.model.ProfileItem
import velrato.android.virtuagym.presentation.screen.profile.model.UserProfileState
import velrato.android.virtuagym.presentation.screen.profile.model.UserProfileViewModel

@Composable
fun UserProfilePager(viewModel: UserProfileViewModel, clubId: Long, profileId: Long) {
    // state is Compose state, so the pager recomposes when the profile arrives; until then pages
    // is empty and the pager has no pages.
    val profileState = viewModel.state
    // The helper objects and the scaffold state are built anew on every recomposition; only the
    // remembered list and scroll states keep their positions.
    val pageContent = UserProfilePageContent(
        profileState, viewModel, CollapsingToolbarScaffoldState(), clubId, rememberLazyListState(), ImageLoader(), profileId,
        DeeplinkHandler(), DurationFormatter(), DateFormatter(), PollApiRepository(), rememberScrollState(),
        rememberLazyListState(), rememberScrollState(),
    )
    // The count lambda is read again as the state changes, so five listed names give pages 0 to 4.
    HorizontalPager(rememberPagerState { profileState.pages.size }) { index ->
        with(pageContent) { invoke(index) }
    }
}

@Composable
fun UserProfileClubPage(
    profileState: UserProfileState,
    viewModel: UserProfileViewModel,
    scaffoldState: CollapsingToolbarScaffoldState,
    clubId: Long,
) = Text(profileState.club)

@Composable
fun UserProfilePerformancePage(
    profileState: UserProfileState,
    viewModel: UserProfileViewModel,
    scaffoldState: CollapsingToolbarScaffoldState,
) = Column {
    // The counts fill string resource formats; in the English strings the tests read, 42 workouts
    // shows as Workouts: 42.
    Text(stringResource(R.string.profile_workouts, profileState.workouts))
    Text(stringResource(R.string.profile_active_minutes, profileState.activeMinutes))
}

@Composable
fun UserProfilePostsPage(
    profileState: UserProfileState,
    page: UserProfileViewModel.Page,
    listState: LazyListState,
    viewModel: UserProfileViewModel,
    imageLoader: ImageLoader,
    clubId: Long,
    profileId: Long,
    deeplinkHandler: DeeplinkHandler,
    durationFormatter: DurationFormatter,
    dateFormatter: DateFormatter,
    pollApiRepository: PollApiRepository,
    scaffoldState: CollapsingToolbarScaffoldState,
    scrollState: ScrollState,
) = ProfileItems(profileState.posts, listState, dateFormatter, durationFormatter)

/**
 * Works as the posts page does, but over updates; an item of 45 minutes shows its date, a dot and
 * 45 min.
 */
@Composable
fun UserProfileUpdatesPage(
    profileState: UserProfileState,
    page: UserProfileViewModel.Page,
    listState: LazyListState,
    viewModel: UserProfileViewModel,
    imageLoader: ImageLoader,
    clubId: Long,
    profileId: Long,
    deeplinkHandler: DeeplinkHandler,
    durationFormatter: DurationFormatter,
    dateFormatter: DateFormatter,
    pollApiRepository: PollApiRepository,
    scaffoldState: CollapsingToolbarScaffoldState,
    scrollState: ScrollState,
) = ProfileItems(profileState.updates, listState, dateFormatter, durationFormatter)

/**
 * Reads achievements from the view model rather than from UserProfileState and passes no duration
 * formatter, so durations never show on this page; its list state is remembered here.
 */
@Composable
fun UserProfileAchievementsPage(
    viewModel: UserProfileViewModel,
    imageLoader: ImageLoader,
    scaffoldState: CollapsingToolbarScaffoldState,
    clubId: Long,
    dateFormatter: DateFormatter,
) = ProfileItems(viewModel.achievements, rememberLazyListState(), dateFormatter, null)

@Composable
private fun ProfileItems(
    items: List<ProfileItem>,
    listState: LazyListState,
    dateFormatter: DateFormatter,
    durationFormatter: DurationFormatter?,
) = LazyColumn(state = listState) {
    items(items) { item ->
        Text(item.text)
        // listOfNotNull drops a missing or unformatted duration and leaves only the date; a
        // duration of 65 minutes adds 1 h 05 min after a dot. Every item's date is parsed, so a
        // malformed date throws during composition.
        Text(listOfNotNull(dateFormatter.format(item.date), item.duration?.let { durationFormatter?.format(it) }).joinToString(" · "))
    }
}
