/*
 * Wraps Material dialogs for loading, errors and information. Each dialog shows while it is
 * composed, so visibility lives in the caller's state and the callbacks must clear it.
 */
package velrato.android.compose.dialog

import androidx.annotation.StringRes
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import velrato.android.virtuagym.R

/**
 * The dismiss callback is empty, so even when isCancelable lets a back press or an outside tap
 * request dismissal, nothing closes until the caller stops composing the dialog.
 */
@Composable
fun CircularLoadingDialog(color: Color, isCancelable: Boolean) =
    Dialog({}, DialogProperties(dismissOnBackPress = isCancelable, dismissOnClickOutside = isCancelable)) {
        CircularProgressIndicator(color = color)
    }

/**
 * A back press or an outside tap runs cancelAction, as the Cancel button does; the retry button
 * runs tryAgainAction.
 */
@Composable
fun ErrorDialogComposable(
    message: String,
    @StringRes titleRes: Int,
    primaryBackgroundColor: Color,
    accentColor: Color,
    tryAgainAction: () -> Unit,
    cancelAction: () -> Unit,
) = AlertDialog(
    onDismissRequest = cancelAction,
    confirmButton = { TextButton(tryAgainAction) { Text(stringResource(R.string.try_again), color = accentColor) } },
    dismissButton = { TextButton(cancelAction) { Text(stringResource(android.R.string.cancel), color = accentColor) } },
    title = { Text(stringResource(titleRes)) },
    text = { Text(message) },
    containerColor = primaryBackgroundColor,
)

/**
 * Dismissal and the OK button both run action, so the caller handles them the same way.
 */
@Composable
fun InformationDialog(info: String, primaryColor: Color, action: () -> Unit) = AlertDialog(
    onDismissRequest = action,
    confirmButton = { TextButton(action) { Text(stringResource(android.R.string.ok), color = primaryColor) } },
    text = { Text(info) },
)
