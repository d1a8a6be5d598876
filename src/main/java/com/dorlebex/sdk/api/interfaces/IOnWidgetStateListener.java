/*
 * A single callback; its boolean carries the lock state.
 */
package com.dorlebex.sdk.api.interfaces;

/**
 * Lets a widget's HTML content lock (false) or unlock (true) the widget's controls.
 */
public interface IOnWidgetStateListener {

    void toggleWidgetState(boolean state);
}
