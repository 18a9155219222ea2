package com.mideria.data

import org.json.JSONObject

/** A creature of the session, as the game server sends it. */
data class Creature(val id: Int, val name: String?, val bardicInspiration: String) {
    companion object {
        /**
         * A missing or non-string name becomes null; missing inspiration becomes an empty string.
         */
        fun fromJson(json: JSONObject) =
            Creature(json.getInt("id"), json.opt("name") as? String, json.opt("bardic_inspiration") as? String ?: "")
    }
}
