/*
 * Opens a Socket.IO connection as soon as the client is constructed and sends a join with the
 * session code, player name and creature id on every connect. Each "creature" event replaces the
 * observable creature, and emitDiceRoll sends rolls over the same socket.
 */
package com.mideria.services

import androidx.compose.runtime.mutableStateOf
import com.mideria.data.Creature
import com.mideria.data.DiceRollRequest
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

/** Socket.IO connection to the session's server; joins it once connected. */
class SocketClient(session: SavedSession) {
    val creature = mutableStateOf<Creature?>(null)

    private val socket = IO.socket(session.serverUrl).apply {
        on(Socket.EVENT_CONNECT) {
            emit("join", JSONObject().put("code", session.sessionCode).put("name", session.playerName)
                .put("creatureId", session.creatureId))
        }
        // The event's first argument must be a JSONObject, or the cast throws.
        on("creature") { creature.value = Creature.fromJson(it[0] as JSONObject) }
        connect()
    }

    /**
     * The four fields go out as a flat JSON object under "dice:roll".
     */
    fun emitDiceRoll(roll: DiceRollRequest) {
        socket.emit("dice:roll", JSONObject().put("sides", roll.sides).put("count", roll.count)
            .put("modifier", roll.modifier).put("label", roll.label))
    }
}
