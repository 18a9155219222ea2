package com.mideria.data

/** A roll of count dice with the given sides, plus modifier. */
data class DiceRollRequest(val sides: Int, val count: Int, val modifier: Int, val label: String)
