/*
 * Holds small stateless Compose pieces that screens are built from. Each draws only from its
 * arguments, the theme and string resources, so the caller computes any state, such as whether
 * content is scrolled. SettingsListCard turns SettingsOption values into rows, so each row's text,
 * style and action are fixed where the option is built.
 */
package velrato.android.compose.components

import androidx.annotation.StringRes
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import velrato.android.compose.model.SettingsOption
import velrato.android.virtuagym.R

@Composable
fun BrandAwareLoader(modifier: Modifier, color: Color) = CircularProgressIndicator(modifier, color)

/**
 * The back icon's description comes from a string resource, and tests use it to find and tap the
 * icon; the bar stays transparent until isScrolled is true, then takes the theme's
 * surfaceContainer color.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CustomTopAppBar(title: String, isScrolled: Boolean, onBack: () -> Unit) = TopAppBar(
    title = { Text(title) },
    navigationIcon = {
        IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.back)) }
    },
    colors = TopAppBarDefaults.topAppBarColors(if (isScrolled) MaterialTheme.colorScheme.surfaceContainer else Color.Transparent),
)

/**
 * Fills the available space and scrolls with the caller's ScrollState.
 */
@Composable
fun NoNetworkState(color: Color, scrollState: ScrollState) =
    Text(stringResource(R.string.no_network), Modifier.fillMaxSize().verticalScroll(scrollState).wrapContentSize(), color)

@Composable
fun SettingsListCard(options: List<SettingsOption>) = Card(Modifier.padding(horizontal = 16.dp)) {
    options.forEach { option ->
        Row(Modifier.clickable(onClick = option.onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the title all the width the other children leave, which pushes the
            // content and the trailing slot to the row's end.
            Text(stringResource(option.titleRes), Modifier.weight(1f), style = option.titleStyle)
            option.content()
            // A null trailing slot draws nothing; otherwise the slot gets an empty Modifier to
            // build on.
            option.trailingContent?.invoke(Modifier)
        }
    }
}

/**
 * The caller's modifier comes first, so its settings apply outside the added 16 dp padding.
 */
@Composable
fun SettingsTitle(@StringRes messageRes: Int, modifier: Modifier) =
    Text(stringResource(messageRes), modifier.padding(16.dp), MaterialTheme.colorScheme.primary)
