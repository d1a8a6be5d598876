/*
 * Receives the outcome of Dorlebex.initialize; an error carries code INIT_FAILED.
 */
package net.dorlebex.sdk

interface DorlebexInitializationListener {
    fun onInitSuccess()
    fun onInitError(error: DorlebexError)
}
