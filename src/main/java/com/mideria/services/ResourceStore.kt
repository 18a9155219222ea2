/*
 * Keeps per-creature, per-resource used counters as Compose state backed by a Preferences
 * DataStore. A counter is read from disk the first time it is requested, then cached so later
 * callers and UI observers share one state object. Writes update the cached state at once and
 * persist on the scope's IO dispatcher. resetAll clears stored keys and cached states for one
 * creature.
 */
package com.mideria.services

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal val Context.resourceDataStore: DataStore<Preferences> by preferencesDataStore(name = "vtt-resources")

/**
 * Resource used counters, persisted per-creature in DataStore.
 */
class ResourceStore(
    private val ctx: Context,
    private val scope: CoroutineScope,
) {
    // Composite key "vtt.res.<cid>.<rid>" -> used count.
    private val cache = mutableStateMapOf<String, MutableState<Int>>()

    private fun key(creatureId: Int, resourceId: String) = "vtt.res.$creatureId.$resourceId"

    fun used(creatureId: Int, resourceId: String): MutableState<Int> {
        val k = key(creatureId, resourceId)
        // Loads the stored count before returning it, so a bump or set starts from that count.
        return cache.getOrPut(k) {
            val st = mutableIntStateOf(0)
            // Blocks the calling thread until DataStore yields its first snapshot.
            runBlocking {
                val saved = ctx.resourceDataStore.data.first()[intPreferencesKey(k)] ?: 0
                st.value = saved
            }
            st
        }
    }

    fun setUsed(creatureId: Int, resourceId: String, value: Int) {
        val st = used(creatureId, resourceId)
        st.value = value.coerceAtLeast(0)
        scope.launch(Dispatchers.IO) {
            // Writes st.value as it is when the coroutine runs, which may be newer than the value
            // just set.
            ctx.resourceDataStore.edit { it[intPreferencesKey(key(creatureId, resourceId))] = st.value }
        }
    }

    fun bump(creatureId: Int, resourceId: String, delta: Int, max: Int) {
        val st = used(creatureId, resourceId)
        // Example: used 3, delta +2, max 4 gives 4; a negative max clamps everything to 0.
        val next = (st.value + delta).coerceIn(0, max.coerceAtLeast(0))
        // Unchanged values cause no disk write.
        if (next != st.value) setUsed(creatureId, resourceId, next)
    }

    fun resetAll(creatureId: Int) {
        scope.launch(Dispatchers.IO) {
            // The trailing dot in the prefix keeps creature 1 from matching creature 12's keys.
            ctx.resourceDataStore.edit { prefs ->
                val keys = prefs.asMap().keys.filter { it.name.startsWith("vtt.res.$creatureId.") }
                for (k in keys) prefs.remove(k)
            }
        }
        // Cached counters drop to zero immediately, before the disk edit finishes.
        cache.entries.forEach { (k, st) ->
            if (k.startsWith("vtt.res.$creatureId.")) st.value = 0
        }
    }
}
