/*
 * Names the two lifetimes a stored page value can have; the enum has no behavior of its own.
 */
package com.dorlebex.sdk.api.general.utils;

/**
 * How long a value that a page stores lives: for the SDK session, or until its widget closes.
 */
public enum StorageLife {
    SESSION, WIDGET
}
