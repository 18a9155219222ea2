/*
 * Saves a death-save success count by passing n under the "death_save_successes" key to persist,
 * together with the store, client and error state.
 */
package com.mideria.ui

import androidx.compose.runtime.MutableState

import com.mideria.data.Creature
import com.mideria.services.SessionStore
import com.mideria.services.SocketClient

private suspend fun deathSaveSuccesses(
    n: Int,
    store: SessionStore,
    creature: Creature,
    client: SocketClient?,
    saveError: MutableState<String?>,
) = persist(store, creature, client, saveError, mapOf("death_save_successes" to n))
