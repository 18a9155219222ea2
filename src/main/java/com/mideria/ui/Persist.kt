/*
 * Sends the fields as a JSON body in a PUT to the creature's path on the active session's server,
 * on the IO dispatcher, and parses the reply as the new creature. On success the client's creature
 * is replaced and saveError is cleared. Any exception, such as a missing session, a non-2xx status
 * or unparsable JSON, becomes a message in saveError and does not propagate.
 */
package com.mideria.ui

import androidx.compose.runtime.MutableState
import com.mideria.data.Creature
import com.mideria.services.SessionStore
import com.mideria.services.SocketClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** Saves the fields on the server, whose answer becomes the creature; a failure sets saveError. */
suspend fun persist(
    store: SessionStore,
    creature: Creature,
    client: SocketClient?,
    saveError: MutableState<String?>,
    fields: Map<String, Any?>,
) {
    try {
        // Without an active session this throws, and the catch below reports "Could not save: no
        // active session".
        val s = store.active ?: error("no active session")
        val answer = withContext(Dispatchers.IO) {
            val url = URL("${s.serverUrl}/api/sessions/${s.sessionCode}/creatures/${creature.id}")
            val conn = (url.openConnection() as HttpURLConnection).apply { requestMethod = "PUT"; doOutput = true }
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.write(JSONObject(fields).toString().toByteArray())
            // A 404, for example, ends as "Could not save: HTTP 404".
            if (conn.responseCode !in 200..299) error("HTTP ${conn.responseCode}")
            conn.inputStream.reader().readText()
        }
        // A null client skips the update, but the error is still cleared.
        client?.creature?.value = Creature.fromJson(JSONObject(answer))
        saveError.value = null
    } catch (e: Exception) {
        saveError.value = "Could not save: ${e.message}"
    }
}
