/*
 * A plain value class, not a Throwable; toString prints both fields.
 */
package net.dorlebex.sdk

/**
 * An error reported to the app: its code (KPError's codes) and message.
 */
class DorlebexError(val code: Int, val message: String?) {

    override fun toString(): String = "DorlebexError(code=$code, message=$message)"
}
