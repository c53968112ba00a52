package com.zennotra.novaclient.router.main

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.Opacity
import androidx.compose.material.icons.rounded.SaveAlt
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Upload
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zennotra.novaclient.R
import com.zennotra.novaclient.ui.theme.NovaColors
import com.zennotra.novaclient.util.LocalSnackbarHostState

/**
 * Top-level lambdas are the same instance on every recomposition, so passing them as slot content
 * doesn't make the receiving composable recompose.
 */
internal val settingsTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.settings),
        color = NovaColors.onSurface,
        style = MaterialTheme.typography.headlineMedium,
    )
}

internal val topAppBarLambda: @Composable () -> Unit = {
    TopAppBar(
        title = settingsTitle,
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = NovaColors.background,
            titleContentColor = NovaColors.onSurface,
        ),
    )
}

/**
 * LocalSnackbarHostState is read when the lambda runs, so it uses the host state provided by the
 * nearest ancestor of the call site.
 */
internal val snackbarHostLambda: @Composable () -> Unit = {
    SnackbarHost(
        hostState = LocalSnackbarHostState.current,
        modifier = Modifier.animateContentSize(),
    )
}

/**
 * The ColumnScope receiver lets this fill a Column-scoped slot such as card content. The Row
 * inside sets the actual layout.
 */
internal val overlayOpacityCardContent: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(15.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Null description marks the icon as decorative, since the text beside it carries the
        // meaning.
        Icon(
            imageVector = Icons.Rounded.Opacity,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        // weight(1f) takes the width left over, so long text wraps instead of pushing the trailing
        // icon off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(R.string.overlay_opacity_settings),
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = stringResource(R.string.overlay_opacity_description),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // scale affects drawing only: the icon keeps a 20dp layout box but draws at 20 × 0.8 =
        // 16dp.
        Icon(
            imageVector = Icons.Rounded.Settings,
            contentDescription = null,
            modifier = Modifier
                .scale(0.8f)
                .size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * Same layout as the opacity card, but with no trailing icon.
 */
internal val overlayIconCardContent: @Composable ColumnScope.() -> Unit = {
    Row(
        modifier = Modifier.padding(15.dp),
        horizontalArrangement = Arrangement.spacedBy(15.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = Icons.Rounded.Image,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = stringResource(R.string.overlay_icon),
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = stringResource(R.string.overlay_icon_description),
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

internal val importConfigButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Rounded.Upload,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(8.dp))
    Text("Import Config")
}

internal val exportConfigButtonContent: @Composable RowScope.() -> Unit = {
    Icon(
        imageVector = Icons.Rounded.SaveAlt,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
    )
    Spacer(Modifier.width(8.dp))
    Text("Export Config")
}

internal val configurationNameLabel: @Composable () -> Unit = { Text("Configuration Name") }

internal val cancelButtonContent: @Composable RowScope.() -> Unit = { Text("Cancel") }

internal val saveButtonContent: @Composable RowScope.() -> Unit = { Text("Save") }

/**
 * Only this label sets its own color; Cancel and Save take the button's content color.
 */
internal val closeButtonContent: @Composable RowScope.() -> Unit = {
    Text(
        text = "Close",
        color = NovaColors.primary,
    )
}

internal val selectGuiThemeTitle: @Composable () -> Unit = {
    Text(
        text = "Select GUI Theme",
        color = NovaColors.onSurface,
        style = MaterialTheme.typography.headlineSmall,
    )
}
