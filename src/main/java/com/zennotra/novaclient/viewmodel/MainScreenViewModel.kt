/*
 * Holds the main screen's page index and chosen server as Compose state, so the UI redraws when
 * they change and both outlive activity recreation.
 */
package com.zennotra.novaclient.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel

class MainScreenViewModel : ViewModel() {
    /** 0 shows the servers, 1 the settings. */
    var page by mutableIntStateOf(0)

    /** address:port, or null before a server is chosen. */
    var serverToJoin by mutableStateOf<String?>(null)

    /**
     * join("example.org", 19132) stores "example.org:19132", which the bottom bar shows after
     * "Join: ".
     */
    fun join(address: String, port: Int) {
        serverToJoin = "$address:$port"
    }
}
