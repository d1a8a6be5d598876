package net.dorlebex.omid

/**
 * The Open Measurement service under the newer API's name.
 */
typealias DorlebexOMService = com.dorlebex.sdk.omid.OMServiceImpl
