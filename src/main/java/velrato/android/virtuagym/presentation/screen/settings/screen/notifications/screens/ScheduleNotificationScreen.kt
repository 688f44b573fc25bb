/*
 * Renders the settings screen for scheduled-fitness notifications and routes every user action to
 * FitnessSettingsNotificationViewModel. The screen reads one state value from the view model and
 * picks between an offline view, a full-screen loader and the settings content, in that order of
 * priority. It asks the view model to refresh through onResume on each resume of the hosting
 * lifecycle. The sheet state and coroutine scope created here are shared with DisplayBottomSheet,
 * which shows the reminder lead-time picker only while the state asks for it. The error dialog is
 * driven by a local flag that mirrors the state's error flag.
 */
package velrato.android.virtuagym.presentation.screen.settings.screen.notifications.screens

import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavHostController
import velrato.android.compose.bottomsheet.SingleChoiceBottomSheetContent
import velrato.android.compose.components.BrandAwareLoader
import velrato.android.compose.components.CustomTopAppBar
import velrato.android.compose.components.NoNetworkState
import velrato.android.compose.components.SettingsListCard
import velrato.android.compose.components.SettingsTitle
import velrato.android.compose.dialog.CircularLoadingDialog
import velrato.android.compose.dialog.ErrorDialogComposable
import velrato.android.compose.dialog.InformationDialog
import velrato.android.compose.extensions.getPrimaryColor
import velrato.android.compose.extensions.getProgressBarColor
import velrato.android.compose.model.SettingsOption
import velrato.android.compose.theme.VirtuagymTypography
import velrato.android.virtuagym.R
import velrato.android.virtuagym.presentation.screen.settings.screen.notifications.FitnessSettingsNotificationViewModel
import velrato.android.virtuagym.presentation.screen.settings.screen.notifications.SettingsNotificationState
import velrato.android.virtuagym.presentation.screen.settings.screen.notifications.util.ReminderInAdvance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Composable entry point for the screen. Its RequiresApi(S) annotation means it may only be called
 * on API 31 or newer. Every branch below is chosen from the single state value collected at the
 * start, so the view model changes the screen by changing that state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@RequiresApi(Build.VERSION_CODES.S)
@Composable
fun ScheduleNotificationScreen(
    viewModel: FitnessSettingsNotificationViewModel,
    navController: NavHostController,
) {
    val context = LocalContext.current
    // Every visibility flag, dialog and section below reads from this one value rather than from
    // the view model directly. The reminder text and the include-route switch are the exceptions.
    val state = viewModel.collectState()
    val scrollState = rememberScrollState()
    // Coroutines launched from this scope are cancelled when the screen leaves composition,
    // including any pending opt-out call or sheet hide.
    val scope = rememberCoroutineScope()

    val progressBarColor = getProgressBarColor()
    val primaryColor = getPrimaryColor()
    // With skipPartiallyExpanded set to true, the sheet opens straight to its fully expanded
    // height and has no half-open stop.
    val bottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // remember keeps only the first value of the error flag. The LaunchedEffect below copies each
    // later change into it; without that effect, the dialog would stay in whatever state it had at
    // first composition.
    var showError by remember {
        mutableStateOf(state.isErrorDialogVisible)
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner, so a new owner causes the observer to be removed from the old
    // lifecycle and added to the new one. LifecycleRegistry replays events up to the current
    // state, so an owner that is already resumed triggers onResume right after the observer is
    // added.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                viewModel.onResume()
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            // Removing the observer on dispose stops the view model from receiving resume calls
            // after the screen is gone.
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
    // Restarts whenever the error flag changes and pushes the new value into showError.
    LaunchedEffect(state.isErrorDialogVisible) {
        showError = state.isErrorDialogVisible
    }

    Scaffold(
        modifier = Modifier
            .statusBarsPadding()
            .navigationBarsPadding(),
        topBar = {
            CustomTopAppBar(
                title = stringResource(R.string.notifications_fitness_scheduled_title),
                isScrolled = scrollState.value > 0,
                onBack = { navController.popBackStack() },
            )
        },
        containerColor = colorResource(R.color.bg_screen),
        content = {
            DisplayBottomSheet(bottomSheetState, state, viewModel, primaryColor, context, scope)

            when {
                // Order matters here: the offline check comes first. For example, if
                // isNetworkAvailable is false and isLoading is true, NoNetworkState is shown and
                // the loader is not.
                !state.isNetworkAvailable -> {
                    NoNetworkState(
                        color = progressBarColor,
                        scrollState = scrollState,
                    )
                }
                state.isLoading -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The loader is centred twice: the Box centres the Row, and
                        // align(CenterVertically) centres the loader within the full-height Row.
                        Row(modifier = Modifier.fillMaxHeight()) {
                            BrandAwareLoader(
                                modifier = Modifier.align(Alignment.CenterVertically),
                                color = progressBarColor,
                            )
                        }
                    }
                }
                else -> {
                    // The same scrollState drives the top bar's isScrolled flag, so the bar
                    // switches to its scrolled look once the offset is above 0. The Scaffold's
                    // inner padding is applied inside the scroll modifier, so it scrolls with the
                    // content.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(scrollState)
                            .padding(it)
                            .padding(top = dimensionResource(id = R.dimen.spacer_medium)),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // Stays visible until dismissInformationDialog changes the state. The
                        // dialog has no close path of its own here.
                        if (state.isInformationDialogVisible) {
                            InformationDialog(
                                info = state.informationDialogMessage,
                                primaryColor = primaryColor,
                                action = {
                                    viewModel.dismissInformationDialog()
                                },
                            )
                        }

                        // Reads the local mirror instead of state.isErrorDialogVisible. Retry and
                        // cancel both go to the view model, which is expected to clear the flag.
                        if (showError) {
                            ErrorDialogComposable(
                                stringResource(R.string.popup_error_body),
                                R.string.popup_error_header,
                                primaryBackgroundColor = colorResource(R.color.materialBackgroundColor),
                                accentColor = primaryColor,
                                tryAgainAction = { viewModel.onErrorRetry() },
                                cancelAction = { viewModel.onErrorDismissed() },
                            )
                        }

                        if (state.isLoadingDialogVisible) {
                            // isCancelable = false, so the user cannot dismiss this dialog; it
                            // closes only when the state hides it.
                            CircularLoadingDialog(color = progressBarColor, isCancelable = false)
                        }

                        // Tapping the row and flipping the switch both launch onOptOutClicked with
                        // the state captured in this composition. The switch's checked value comes
                        // only from state.isOptedOut, so it changes position only after the view
                        // model publishes new state.
                        if (state.isOptOutVisible) {
                            SettingsListCard(
                                listOf(
                                    SettingsOption(
                                        titleRes = R.string.notifications_fitness_scheduled_opt_out_description,
                                        titleStyle = VirtuagymTypography.body2,
                                        onClick = { scope.launch { viewModel.onOptOutClicked(state) } },
                                        content = {
                                            Switch(
                                                checked = state.isOptedOut,
                                                onCheckedChange = { scope.launch { viewModel.onOptOutClicked(state) } },
                                                colors = SwitchDefaults.colors(checkedTrackColor = progressBarColor),
                                            )
                                        },
                                    ),
                                ),
                            )
                        }

                        // Keeps a fixed gap above the reminder section, even when the opt-out card
                        // is hidden.
                        Spacer(modifier = Modifier.height(dimensionResource(id = R.dimen.spacer_xxxlarge)))

                        // The title and card are shown or hidden together. Within the card, the
                        // send-reminder row is always added, and the include-route row is added
                        // only when its own flag is set.
                        if (state.isReminderSectionVisible) {
                            SettingsTitle(messageRes = R.string.notifications_title, modifier = Modifier.align(Alignment.Start))

                            SettingsListCard(
                                buildList {
                                    // The value shown on the right comes from
                                    // reminderNotificationController rather than from state. It is
                                    // formatted with the composition-local context. Tapping the
                                    // row hands the current state to onScheduleReminderClicked.
                                    add(
                                        SettingsOption(
                                            titleRes = R.string.notifications_fitness_scheduled_send_reminder,
                                            titleStyle = VirtuagymTypography.body2,
                                            onClick = { viewModel.onScheduleReminderClicked(state) },
                                            content = {
                                                Text(
                                                    text = viewModel.reminderNotificationController.getReminderInAdvance()
                                                        .toDisplayableString(LocalContext.current),
                                                    color = progressBarColor,
                                                )
                                            },
                                            trailingContent = { _ ->
                                                Icon(Icons.Default.KeyboardArrowRight, contentDescription = null)
                                            },
                                        ),
                                    )

                                    // The switch's checked value comes from calling
                                    // isIncludeRouteEnabled(context) on each recomposition. It is
                                    // not a state field. Both the row and the switch call the same
                                    // toggle.
                                    if (state.isIncludeRouteVisible) {
                                        add(
                                            SettingsOption(
                                                titleRes = R.string.notifications_fitness_scheduled_include_route_on_reminder_title,
                                                titleStyle = VirtuagymTypography.body2,
                                                onClick = { viewModel.onIncludeRouteClicked() },
                                                content = {
                                                    Switch(
                                                        checked = viewModel.isIncludeRouteEnabled(context),
                                                        onCheckedChange = { viewModel.onIncludeRouteClicked() },
                                                        colors = SwitchDefaults.colors(checkedTrackColor = progressBarColor),
                                                    )
                                                },
                                            ),
                                        )
                                    }
                                },
                            )
                        }
                    }
                }
            }
        },
    )
}

/**
 * Adds the modal sheet to the Scaffold content only when the state says a sheet is visible. Only
 * the SCHEDULE value of activeBottomSheet produces a sheet; any other value renders nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DisplayBottomSheet(
    bottomSheetState: SheetState,
    state: SettingsNotificationState,
    viewModel: FitnessSettingsNotificationViewModel,
    primaryColor: Color,
    context: Context,
    scope: CoroutineScope,
) {
    // An early return, so no sheet is composed and the shared SheetState is left untouched.
    if (!state.isBottomSheetVisible) return

    when (state.activeBottomSheet) {
        FitnessSettingsNotificationViewModel.BottomSheetState.SCHEDULE -> {
            // The options follow the declaration order of ReminderInAdvance.entries, so a list
            // index maps straight back to an entry. For example, picking the third row gives
            // selectedIndex 2, and entries[2] is passed to onReminderInAdvanceSelected. The
            // initial selection is the index of the controller's current value.
            SingleChoiceBottomSheetContent(
                bottomSheetState = bottomSheetState,
                titleId = R.string.notifications_title,
                options = ReminderInAdvance.entries.map { it.toDisplayableString(context) },
                selectedIndex = ReminderInAdvance.entries.indexOf(viewModel.reminderNotificationController.getReminderInAdvance()),
                primaryColor = primaryColor,
                onDismiss = { viewModel.onBottomSheetDismissed() },
                onSelect = { selectedIndex ->
                    viewModel.onReminderInAdvanceSelected(ReminderInAdvance.entries[selectedIndex])
                    scope.launch {
                        // hide() suspends until the close animation finishes, and only then is the
                        // sheet flag cleared. Clearing the flag first would remove the sheet from
                        // composition before it could animate out.
                        bottomSheetState.hide()
                        viewModel.onBottomSheetDismissed()
                    }
                },
            )
        }

        else -> Unit
    }
}
