@file:JvmName("ResourceStoreKt")

package com.mideria.services

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate, so every Context shares one "vtt-resources" DataStore.
 */
internal val Context.resourceDataStore: DataStore<Preferences> by preferencesDataStore(name = "vtt-resources")
