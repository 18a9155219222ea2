/*
 * Checks for four command-line arguments, builds a fresh session record from them and opens one
 * desktop window that shows the creature's Bardic Inspiration once the socket client has received
 * the creature. The store, client and save-error state are created once, outside the window, so
 * every recomposition shares them.
 */
package com.mideria

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.window.singleWindowApplication
import com.mideria.services.SavedSession
import com.mideria.services.SessionStore
import com.mideria.services.SocketClient
import com.mideria.ui.BardicInspirationItem
import java.util.UUID
import kotlin.system.exitProcess

/** Desktop start: joins the session and shows the creature's Bardic Inspiration. */
fun main(args: Array<String>) {
    // Any argument count but four prints the usage line and exits with status 1.
    if (args.size != 4) {
        println("Usage: <server URL> <session code> <player name> <creature id>")
        exitProcess(1)
    }
    // The fourth argument must parse as an Int, since toInt throws on anything else.
    val session = SavedSession(UUID.randomUUID().toString(), args[0], args[1], args[2], args[3].toInt(),
        null, null, System.currentTimeMillis())
    val store = SessionStore(session)
    val client = SocketClient(session)
    val saveError = mutableStateOf<String?>(null)
    singleWindowApplication(title = "Mideria") {
        val scope = rememberCoroutineScope()
        // Reading the state value here makes the window recompose when the socket replaces the
        // creature.
        val creature = client.creature.value
        LazyColumn {
            if (creature != null && creature.bardicInspiration.isNotEmpty()) item {
                BardicInspirationItem(creature.bardicInspiration, client, creature, scope, store, saveError)(this)
            }
            // A failed save's message appears below the item until a later save clears it.
            saveError.value?.let { item { Text(it) } }
        }
    }
}
