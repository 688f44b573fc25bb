/*
 * Shows a modal bottom sheet with a title and one radio row per option, and marks the row whose
 * index equals selectedIndex. The sheet keeps no selection of its own. A tap only reports the
 * index through onSelect, so the caller must store it and pass it back as selectedIndex. The
 * caller must also hide the sheet through its own state when onDismiss fires.
 */
package velrato.android.compose.bottomsheet

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SingleChoiceBottomSheetContent(
    bottomSheetState: SheetState,
    @StringRes titleId: Int,
    options: List<String>,
    selectedIndex: Int,
    primaryColor: Color,
    onDismiss: () -> Unit,
    onSelect: (Int) -> Unit,
) = ModalBottomSheet(onDismiss, sheetState = bottomSheetState) {
    Text(stringResource(titleId), Modifier.padding(16.dp))
    options.forEachIndexed { index, option ->
        Row(Modifier.selectable(index == selectedIndex) { onSelect(index) }.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The radio takes a null onClick, so the selectable row around it handles every tap
            // and the whole row is the target; an index out of range, such as -1, marks no row.
            RadioButton(index == selectedIndex, null, colors = RadioButtonDefaults.colors(selectedColor = primaryColor))
            Text(option)
        }
    }
}
