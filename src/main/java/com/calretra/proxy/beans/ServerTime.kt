/*
 * Holds a response made of a string code, an integer result and a message.
 */
package com.calretra.proxy.beans

data class ServerTime(
    val code: String,
    val result: Int,
    val msg: String
)
