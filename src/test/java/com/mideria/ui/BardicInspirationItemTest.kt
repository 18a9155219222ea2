/*
 * Starts the Node script stubs/server.js on a free port, joins its room with a second socket and
 * drives two Bardic Inspiration items through Compose clicks. The watching socket collects dice
 * results and creature broadcasts to check what the server saw. The second test points persist at
 * a port where no server is expected and checks that the failure lands in saveError.
 */
package com.mideria.ui

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.mideria.data.Creature
import com.mideria.services.SavedSession
import com.mideria.services.SessionStore
import com.mideria.services.SocketClient
import io.socket.client.IO
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import java.util.concurrent.CopyOnWriteArraySet

class BardicInspirationItemTest {
    @get:Rule val rule = createComposeRule()

    /**
     * Every session uses the room code "MIDERIA" and creature id 1; only the port varies.
     */
    private fun session(port: Any) = SavedSession("s", "http://127.0.0.1:$port", "MIDERIA", "Pat", 1, null, null, 0)

    @Test
    fun spendOfAValidDieRollsAndEmptiesTheInspiration() {
        // PORT 0 lets the operating system choose a free port.
        val server = ProcessBuilder("node", "stubs/server.js").apply { environment()["PORT"] = "0" }.start()
        try {
            // The server's first output line ends in "on " followed by the port, which becomes the
            // URL.
            val session = session(server.inputStream.bufferedReader().readLine().substringAfter("on "))
            // Socket callbacks run on other threads, so the set must allow concurrent adds.
            val room = CopyOnWriteArraySet<Any>()
            IO.socket(session.serverUrl).apply {
                // This socket joins with only the room code, so it just observes broadcasts.
                on("connect") { emit("join", JSONObject().put("code", "MIDERIA")) }
                on("dice:result") { room.add((it[0] as JSONObject).getString("label")) }
                on("creature") { room.add(Creature.fromJson(it[0] as JSONObject)) }
                connect()
            }
            val client = SocketClient(session)
            // The creature arrives asynchronously from the server, so the UI is built only after
            // it is present.
            rule.waitUntil(5000) { client.creature.value != null }
            val creature = client.creature.value!!
            rule.setContent {
                val scope = rememberCoroutineScope()
                LazyColumn {
                    for (die in listOf("2d6", "d8")) item {
                        BardicInspirationItem(die, client, creature, scope, SessionStore(session), mutableStateOf(null))(this)
                    }
                }
            }
            // Spending 2d6 must leave the creature unchanged.
            rule.onAllNodesWithText("Spend")[0].performClick()
            assertEquals(creature, client.creature.value)
            // Spending d8 must clear the inspiration to an empty string.
            rule.onAllNodesWithText("Spend")[1].performClick()
            val spent = creature.copy(bardicInspiration = "")
            assertEquals(spent, client.creature.value)
            // Two entries are expected, the roll's label and the broadcast spent creature, which
            // arrive in no fixed order.
            rule.waitUntil(5000) { room.size == 2 }
            assertEquals(setOf("Bardic Inspiration (d8) — Lark consumes it.", spent), room)
        } finally {
            // The Node process is killed even when an assertion fails.
            server.destroy()
        }
    }

    @Test
    fun persistWithoutServerSetsSaveError() = runBlocking {
        val saveError = mutableStateOf<String?>(null)
        // Nothing is expected to listen on port 1, so the request fails and empty fields are never
        // saved.
        persist(SessionStore(session(1)), Creature(1, "Lark", "d8"), null, saveError, mapOf())
        assertNotNull(saveError.value)
    }
}
