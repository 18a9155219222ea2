/*
 * Renders the creature's bardic inspiration die as a lazy-list item and lets the user spend it.
 * Construction captures every dependency, and invoking the instance with a LazyItemScope draws the
 * row. A valid spend does three things: it replaces the client's live creature with a copy whose
 * die is empty, launches a coroutine that saves the empty value under "bardic_inspiration", and
 * emits a one-die roll. When client is null, the safe calls skip the local update and the roll,
 * but the save is still launched. saveError is shared state passed through to persist.
 */
package com.mideria.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.mideria.data.Creature
import com.mideria.services.SessionStore
import com.mideria.services.SocketClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One list item showing the creature's bardic inspiration die with a Spend button. Callers invoke an
 * instance from the item lambda: `item { BardicInspirationItem(...)(this) }`.
 */
class BardicInspirationItem(
    private val biDie: String,
    private val client: SocketClient?,
    private val creature: Creature,
    private val scope: CoroutineScope,
    private val store: SessionStore,
    private val saveError: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {

    /**
     * Builds only UI; all side effects happen in the button's click handler, not during
     * composition.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The card sits inside the content lambda given to Section, under the title "Bardic
        // Inspiration".
        Section("Bardic Inspiration") {
        Card(modifier = Modifier.fillMaxWidth()) {
            // Padding is applied before fillMaxWidth, so the 12.dp inset is kept inside the
            // full-width row.
            Row(modifier = Modifier.padding(12.dp).fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically) {
                Text("🎵", modifier = Modifier.padding(end = 8.dp), fontSize = 18.sp)
                // The die text is shown exactly as stored and takes all the width left over by
                // weight(1f), which pushes the Spend button to the row's end. For "d8", a click
                // parses 8 sides and sends a roll labelled "Bardic Inspiration (d8)", naming the
                // creature or falling back to "character". The roll is emitted right after the
                // save is launched, without waiting for the save to finish.
                Text(biDie, modifier = Modifier.weight(1f), fontFamily = FontFamily.Monospace)
                // Anything other than "d" plus a positive integer, e.g. "d0" or "2d6", becomes 0,
                // and then the click does nothing.
                Button(onClick = {
                    val sides = biDie.removePrefix("d").toIntOrNull() ?: 0
                    if (sides <= 0) return@Button
                    // Spend locally, persist the spend, then emit a d(N) roll.
                    client?.creature?.value = creature.copy(bardicInspiration = "")
                    scope.launch { bardicInspirationConsume(store, creature, client, saveError) }
                    client?.emitDiceRoll(
                        com.mideria.data.DiceRollRequest(
                            sides, 1, 0,
                            "Bardic Inspiration ($biDie) — ${creature.name ?: "character"} consumes it.",
                        )
                    )
                }) { Text("Spend") }
            }
        }
        }
    }

}

/** Persists the spent inspiration. */
suspend fun bardicInspirationConsume(
    store: SessionStore,
    creature: Creature,
    client: SocketClient?,
    saveError: MutableState<String?>,
) = persist(store, creature, client, saveError, mapOf("bardic_inspiration" to ""))
