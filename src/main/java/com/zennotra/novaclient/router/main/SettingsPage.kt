/*
 * Reads and writes the app's "settings" preferences. Three cards open a dialog or the image
 * picker, and two buttons import or export the opacity, icon and theme as one JSON object. A
 * single string state decides which dialog is drawn. Each change is written to the preferences as
 * soon as it is made. A theme change also goes into NovaColors.theme, so the whole UI recolours at
 * once. Result messages are launched as snackbars on the host state that LocalSnackbarHostState
 * provides.
 */
package com.zennotra.novaclient.router.main

import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.Opacity
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.SaveAlt
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Upload
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zennotra.novaclient.R
import com.zennotra.novaclient.ui.theme.NovaColors
import com.zennotra.novaclient.util.LocalSnackbarHostState
import kotlinx.coroutines.launch
import org.json.JSONObject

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

/**
 * The container and title colours are read from NovaColors each time this runs, so the bar follows
 * a theme change.
 */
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

/**
 * The RowScope receiver matches Button's content slot: an 18dp icon, then an 8dp gap before the
 * label.
 */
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

/**
 * Label slot for the name field in the export dialog.
 */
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

/**
 * Title for the theme dialog. It sets its colour from NovaColors, so it follows the theme while
 * the dialog is open.
 */
internal val selectGuiThemeTitle: @Composable () -> Unit = {
    Text(
        text = "Select GUI Theme",
        color = NovaColors.onSurface,
        style = MaterialTheme.typography.headlineSmall,
    )
}

/** The app's settings: opacity, icon (the overlay image's Uri) and theme. */
fun Context.settings() = getSharedPreferences("settings", Context.MODE_PRIVATE)!!

/**
 * The padding from the main screen's Scaffold is applied to this page's own Scaffold, so the
 * settings content sits above the bottom bar.
 */
@Composable
fun SettingsPage(padding: PaddingValues) {
    val context = LocalContext.current
    // The preferences object is looked up once and reused on every recomposition.
    val settings = remember { context.settings() }
    // This is captured when the page composes; say uses it later from click and picker callbacks.
    val snackbarHostState = LocalSnackbarHostState.current
    val scope = rememberCoroutineScope()
    // showSnackbar suspends until the snackbar is gone, so each message gets its own coroutine.
    // The scope belongs to this composition, and its coroutines are cancelled when the page
    // leaves.
    fun say(message: String) = scope.launch { snackbarHostState.showSnackbar(message) }
    // Default 1f when nothing is saved. This state drives the slider and is the value export
    // writes.
    var opacity by remember { mutableFloatStateOf(settings.getFloat("opacity", 1f)) }
    // "opacity", "theme", "export", or "" for no dialog.
    var dialog by remember { mutableStateOf("") }
    // "" matches no branch of the when below, so no dialog is drawn.
    val hide = { dialog = "" }
    // The name is never cleared on hide, so reopening the export dialog shows the last name typed.
    var configName by remember { mutableStateOf("") }
    // A cancelled pick gives a null uri, and nothing is stored or reported.
    val pickIcon = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            settings.edit().putString("icon", uri.toString()).apply()
            say("Overlay icon set")
        }
    }
    val pickConfig = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // The picked document is read to its end as text and parsed. It must hold "opacity",
            // "theme" and "icon", because JSONObject's get methods throw when a key is missing.
            val config = JSONObject(context.contentResolver.openInputStream(uri)!!.reader().use { it.readText() })
            // JSON numbers come back as doubles: 0.5 becomes 0.5f.
            opacity = config.getDouble("opacity").toFloat()
            NovaColors.theme = config.getString("theme")
            // One editor stores all three values in a single apply, with the theme taken from
            // NovaColors just after it was set.
            settings.edit().putFloat("opacity", opacity).putString("icon", config.getString("icon"))
                .putString("theme", NovaColors.theme).apply()
            say("Config imported")
        }
    }
    // The inner Column pads by the Scaffold's inner padding before scrolling, and by 20dp inside
    // the scroll. The outer padding stays fixed while the 20dp scrolls with the content.
    Scaffold(Modifier.padding(padding), topBar = topAppBarLambda, snackbarHost = snackbarHostLambda) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {
            // Card's first argument is its click handler. Here it only selects the dialog to show.
            Card({ dialog = "opacity" }, content = overlayOpacityCardContent)
            Card({ pickIcon.launch("image/*") }, content = overlayIconCardContent)
            // This card is built inline because its subtitle reads NovaColors.theme, so it
            // recomposes to show the current theme name.
            Card({ dialog = "theme" }) {
                Row(
                    modifier = Modifier.padding(15.dp),
                    horizontalArrangement = Arrangement.spacedBy(15.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Rounded.Palette, null, Modifier.size(24.dp))
                    Column(Modifier.weight(1f)) {
                        Text("GUI Theme", style = MaterialTheme.typography.bodyLarge)
                        Text(NovaColors.theme, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // OpenDocument takes an array of MIME types. Only JSON documents are offered, and the
            // result goes to pickConfig's callback.
            Button({ pickConfig.launch(arrayOf("application/json")) }, content = importConfigButtonContent)
            // Export goes through a dialog because it needs a file name before anything is
            // written.
            Button({ dialog = "export" }, content = exportConfigButtonContent)
        }
    }
    // The opacity and theme dialogs share this Close button, and both close through hide.
    val close = @Composable { TextButton(hide, content = closeButtonContent) }
    // Only one key is held, so at most one dialog shows. In the opacity dialog, every slider move,
    // over Slider's default range of 0 to 1, updates the state and writes the preference at once.
    when (dialog) {
        "opacity" -> AlertDialog(hide, close, text = {
            Slider(opacity, { opacity = it; settings.edit().putFloat("opacity", it).apply() })
        })
        "theme" -> AlertDialog(hide, close, title = selectGuiThemeTitle, text = {
            Column {
                // Each theme name is a full-width clickable row. A click switches and saves the
                // theme right away, and the dialog stays open until Close.
                NovaColors.themes.forEach { theme ->
                    Text(theme, Modifier.fillMaxWidth().clickable {
                        NovaColors.theme = theme
                        settings.edit().putString("theme", theme).apply()
                    }.padding(10.dp))
                }
            }
        })
        "export" -> AlertDialog(
            onDismissRequest = hide,
            confirmButton = {
                TextButton({
                    // A blank name makes Save do nothing, and the dialog stays open.
                    if (configName.isNotBlank()) {
                        // The name becomes the file name: "mine" gives filesDir/configs/mine.json.
                        val file = context.filesDir.resolve("configs/$configName.json")
                        // This creates the configs folder on the first export, so writeText has a
                        // folder to write into.
                        file.parentFile!!.mkdirs()
                        // The icon is taken from the preferences, "" if none was ever picked, and
                        // opacity is stored as a double.
                        val config = JSONObject().put("opacity", opacity.toDouble())
                            .put("icon", settings.getString("icon", "")).put("theme", NovaColors.theme)
                        // An existing file with the same name is replaced.
                        file.writeText(config.toString())
                        // The dialog closes first, then the snackbar names the file, for example
                        // "Saved mine.json".
                        hide()
                        say("Saved ${file.name}")
                    }
                }, content = saveButtonContent)
            },
            dismissButton = { TextButton(hide, content = cancelButtonContent) },
            text = { TextField(configName, { configName = it }, label = configurationNameLabel) },
        )
    }
}
