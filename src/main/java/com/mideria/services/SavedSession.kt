package com.mideria.services

/**
 * Player session: server URL, session code and creature.
 */
data class SavedSession(
    val id: String,
    val serverUrl: String,
    val sessionCode: String,
    val playerName: String,
    val creatureId: Int?,
    val creatureName: String?,
    val creatureImagePath: String?,
    val lastUsedAt: Long,
)
