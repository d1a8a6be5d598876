package com.dorlebex.sdk.api.interfaces;

/**
 * The host's listener that a feed dialog is given; the dialog reports nothing to it yet.
 */
public interface IOnFeedViewEventListener {
}
