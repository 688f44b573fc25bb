/*
 * Renders one page of the profile pager by kind. The class holds every dependency the profile
 * pages use, and its invoke operator looks up the page kind at the pager index in
 * profileState.pages and calls the matching page composable with only the arguments that page
 * takes. The posts and updates pages get separate list and scroll states, so each keeps its own
 * scroll position.
 */
package velrato.android.virtuagym.presentation.screen.profile.compose

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import velrato.android.common.domain.api.media.client.PollApiRepository
import velrato.android.common.domain.conversion.DateFormatter
import velrato.android.common.domain.conversion.DurationFormatter
import velrato.android.common.presentation.image.loader.ImageLoader
import velrato.android.compose.components.collapsingscaffold.CollapsingToolbarScaffoldState
import velrato.android.virtuagym.presentation.navigation.DeeplinkHandler
import velrato.android.virtuagym.presentation.screen.profile.model.UserProfileState
import velrato.android.virtuagym.presentation.screen.profile.model.UserProfileViewModel

// Content of a single page in the profile's horizontal pager.
class UserProfilePageContent(
    private val profileState: UserProfileState,
    private val viewModel: UserProfileViewModel,
    private val scaffoldState: CollapsingToolbarScaffoldState,
    private val clubId: Long,
    private val pageListState: LazyListState,
    private val imageLoader: ImageLoader,
    private val profileId: Long,
    private val deeplinkHandler: DeeplinkHandler,
    private val durationFormatter: DurationFormatter,
    private val dateFormatter: DateFormatter,
    private val pollApiRepository: PollApiRepository,
    private val scrollState: ScrollState,
    private val updatesListState: LazyListState,
    private val updatesScrollState: ScrollState,
) {
    /**
     * This is an operator extension on PagerScope declared inside the class, so a caller needs
     * both this object and a PagerScope as receivers, for example by calling it inside a pager's
     * page lambda within with(content) { ... }.
     */
    @Composable
    operator fun PagerScope.invoke(index: Int) {
        // The order of profileState.pages decides which content shows at each pager index.
        val currentPage = profileState.pages[index]

        when (currentPage) {
            UserProfileViewModel.Page.CLUB -> {
                UserProfileClubPage(
                    profileState,
                    viewModel,
                    scaffoldState,
                    clubId
                )
            }

            // Unlike the club page, the performance page gets no clubId.
            UserProfileViewModel.Page.PERFORMANCE -> {
                UserProfilePerformancePage(
                    profileState,
                    viewModel,
                    scaffoldState
                )
            }

            UserProfileViewModel.Page.POSTS -> {
                // The current page value is passed along with pageListState and scrollState, which
                // belong to this page only.
                UserProfilePostsPage(
                    profileState,
                    currentPage,
                    pageListState,
                    viewModel,
                    imageLoader,
                    clubId,
                    profileId,
                    deeplinkHandler,
                    durationFormatter,
                    dateFormatter,
                    pollApiRepository,
                    scaffoldState,
                    scrollState
                )
            }

            UserProfileViewModel.Page.UPDATES -> {
                // The arguments match the posts page except for updatesListState and
                // updatesScrollState.
                UserProfileUpdatesPage(
                    profileState,
                    currentPage,
                    updatesListState,
                    viewModel,
                    imageLoader,
                    clubId,
                    profileId,
                    deeplinkHandler,
                    durationFormatter,
                    dateFormatter,
                    pollApiRepository,
                    scaffoldState,
                    updatesScrollState
                )
            }

            UserProfileViewModel.Page.ACHIEVEMENTS -> {
                // This page gets no profileState, only the view model, image loader, scaffold
                // state, club id and date formatter.
                UserProfileAchievementsPage(
                    viewModel,
                    imageLoader,
                    scaffoldState,
                    clubId,
                    dateFormatter
                )
            }
        }
    }
}
