/*
 * Startup loads the saved theme into NovaColors before any content is set, so the first frame
 * already uses it. It then gets a MainScreenViewModel and hands it to MainScreen. MainScreen
 * builds a Material theme from NovaColors and provides one SnackbarHostState to whichever page is
 * shown. A bottom bar switches the view model's page: 0 draws the server page body, anything else
 * draws the settings page. The server selection states live here and are passed down to the server
 * page.
 */
package com.zennotra.novaclient

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.*
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import com.zennotra.novaclient.router.main.*
import com.zennotra.novaclient.ui.theme.NovaColors
import com.zennotra.novaclient.util.LocalSnackbarHostState
import com.zennotra.novaclient.viewmodel.MainScreenViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The default is themes[0], "Dark", when no theme has been saved, so the non-null
        // assertion always holds.
        NovaColors.theme = settings().getString("theme", NovaColors.themes[0])!!
        // The provider is scoped to this activity, so the same view model, with its page and
        // chosen server, comes back after the activity is recreated.
        val mainScreenViewModel = ViewModelProvider(this)[MainScreenViewModel::class.java]
        setContent { MainScreen(mainScreenViewModel) }
    }
}

@Composable
fun MainScreen(mainScreenViewModel: MainScreenViewModel) {
    // These are held by remember rather than by the view model, so they reset when the activity is
    // recreated, while page and serverToJoin do not.
    val selectedServer = remember { mutableStateOf<ServerInfo?>(null) }
    val showSubServers = remember { mutableStateOf(false) }
    val selectedSubServer = remember { mutableStateOf<SubServerInfo?>(null) }
    val colorScheme = if (NovaColors.dark) darkColorScheme() else lightColorScheme()
    val bottomBar = @Composable {
        Column {
            // The join line appears only once a server has been chosen, above the navigation
            // items.
            mainScreenViewModel.serverToJoin?.let { Text("Join: $it", Modifier.padding(8.dp), maxLines = 1) }
            NavigationBar {
                // The list index is the page number, so Servers is 0 and Settings is 1, matching
                // the values of the view model's page.
                listOf("Servers" to Icons.Rounded.Dns, "Settings" to Icons.Rounded.Settings).forEachIndexed { page, (label, icon) ->
                    NavigationBarItem(mainScreenViewModel.page == page, { mainScreenViewModel.page = page }, { Icon(icon, null) }, label = { Text(label) })
                }
            }
        }
    }
    // The dark flag picks the base scheme, and copy then overrides primary, background and
    // onSurface with the theme's own colours.
    MaterialTheme(colorScheme.copy(NovaColors.primary, background = NovaColors.background, onSurface = NovaColors.onSurface)) {
        // The state is remembered so every recomposition provides the same instance, and the
        // settings page's snackbar host and its messages share it.
        CompositionLocalProvider(LocalSnackbarHostState provides remember { SnackbarHostState() }) {
            Scaffold(bottomBar = bottomBar) { padding ->
                if (mainScreenViewModel.page == 0) {
                    // ServerPageBody's result is called with the Scaffold's padding so the body
                    // stays clear of the bottom bar.
                    ServerPageBody(mainScreenViewModel, selectedServer, showSubServers, selectedSubServer)(padding)
                } else {
                    SettingsPage(padding)
                }
            }
        }
    }
}
