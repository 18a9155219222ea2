package com.mideria.services

/** Holds the active player session. */
class SessionStore(var active: SavedSession? = null)
