/*
 * Shows a scrollable list of fixed servers as cards and, for a server that has sub-servers, a
 * dialog to pick one of them. Three MutableState holders passed in by the caller are shared by the
 * body, serverClick and SubServerDialogContent: the selected server, the dialog flag and the
 * selected sub-server. A card tap runs serverClick, which either joins right away through the view
 * model or only opens the dialog. A tap in the dialog then joins the chosen sub-server and closes
 * the dialog.
 */
package com.zennotra.novaclient.router.main

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

import com.zennotra.novaclient.viewmodel.MainScreenViewModel

class ServerPageBody(
    private val mainScreenViewModel: MainScreenViewModel,
    private val selectedServer: MutableState<ServerInfo?>,
    private val showSubServers: MutableState<Boolean>,
    private val selectedSubServer: MutableState<SubServerInfo?>,
) {
    /**
     * Lets a caller use the object as a composable; the given padding is applied outside the
     * scroll, and the extra 20dp inside it.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // 主服务器列表
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                servers.forEach { server ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(
                                onClick = remember(server, mainScreenViewModel) {
                                    // serverClick builds the click lambda rather than running it,
                                    // so remember keeps one lambda per server and view model
                                    // across recompositions.
                                    serverClick(
                                        server = server,
                                        mainScreenViewModel = mainScreenViewModel,
                                        selectedServer = selectedServer,
                                        showSubServers = showSubServers,
                                        selectedSubServer = selectedSubServer
                                    )
                                },
                            )
                            .then(
                                if (selectedServer.value == server) {
                                    // Selection is found by data-class equality, so any entry
                                    // whose fields equal the selected one is outlined too.
                                    Modifier.border(
                                        width = 2.dp,
                                        color = MaterialTheme.colorScheme.primary,
                                        shape = MaterialTheme.shapes.medium
                                    )
                                } else Modifier
                            ),
                        shape = MaterialTheme.shapes.medium,
                    ) {
                        ServerCardContent(server)
                    }
                }
            }
            
            // 子服务器选择弹窗
            if (showSubServers.value) {
                // Copied to a local so the null-safe check below reads one snapshot of the state.
                val currentServer = selectedServer.value
                // If the flag is true but the server has no sub-servers, nothing is drawn and the
                // flag stays true.
                if (currentServer?.hasSubServers == true) {
                    // Dismissing only clears the flag; the selected server stays set.
                    Dialog(
                        onDismissRequest = remember { { showSubServers.value = false } },
                        content = SubServerDialogContent(
                            selectedServer = selectedServer,
                            mainScreenViewModel = mainScreenViewModel,
                            selectedSubServer = selectedSubServer,
                            showSubServers = showSubServers
                        )
                    )
                }
            }
        }
    }
}

data class SubServerInfo(val name: String, val address: String, val port: Int)

data class ServerInfo(val name: String, val address: String, val port: Int, val subServers: List<SubServerInfo> = listOf()) {
    /**
     * With the default empty list this is false, so such a server is joined directly on tap.
     */
    val hasSubServers get() = subServers.isNotEmpty()
}

/**
 * Fixed entries, shown in this order.
 */
val servers = listOf(
    ServerInfo(
        "Nova Hub", "hub.example.net", 19132,
        listOf(
            SubServerInfo("Survival", "survival.example.net", 19132),
            SubServerInfo("Skyblock", "skyblock.example.net", 19133),
        ),
    ),
    ServerInfo("Creative", "creative.example.net", 19132),
    ServerInfo("Minigames", "games.example.net", 19134),
)

/**
 * For example, tapping "Nova Hub" selects it and opens the dialog without joining. Tapping
 * "Creative" clears the sub-server and joins creative.example.net on port 19132.
 */
fun serverClick(
    server: ServerInfo,
    mainScreenViewModel: MainScreenViewModel,
    selectedServer: MutableState<ServerInfo?>,
    showSubServers: MutableState<Boolean>,
    selectedSubServer: MutableState<SubServerInfo?>,
): () -> Unit = {
    selectedServer.value = server
    if (server.hasSubServers) {
        // No join happens here, and any earlier selectedSubServer is kept until a sub-server is
        // tapped in the dialog.
        showSubServers.value = true
    } else {
        selectedSubServer.value = null
        mainScreenViewModel.join(server.address, server.port)
    }
}

@Composable
fun ServerCardContent(server: ServerInfo) {
    Column(modifier = Modifier.padding(15.dp)) {
        Text(text = server.name, style = MaterialTheme.typography.bodyLarge)
        // Shown as address:port, for example "games.example.net:19134".
        Text(text = "${server.address}:${server.port}", style = MaterialTheme.typography.bodySmall)
    }
}

/** The selected server's sub-servers; a tap makes one the server to join and closes the dialog. */
fun SubServerDialogContent(
    selectedServer: MutableState<ServerInfo?>,
    mainScreenViewModel: MainScreenViewModel,
    selectedSubServer: MutableState<SubServerInfo?>,
    showSubServers: MutableState<Boolean>,
): @Composable () -> Unit = {
    Card {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(20.dp)) {
            // Rows come from whatever server is selected at composition time; with no selection
            // the column is empty.
            selectedServer.value?.subServers?.forEach { subServer ->
                Text(
                    text = "${subServer.name} (${subServer.address}:${subServer.port})",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The sub-server is recorded first and then joined. Clearing the flag
                            // last makes the dialog leave the composition on the next
                            // recomposition.
                            selectedSubServer.value = subServer
                            mainScreenViewModel.join(subServer.address, subServer.port)
                            showSubServers.value = false
                        },
                )
            }
        }
    }
}
