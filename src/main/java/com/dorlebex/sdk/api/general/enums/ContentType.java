/*
 * Lists the kinds of content item the SDK tells apart.
 */
package com.dorlebex.sdk.api.general.enums;

/**
 * The kind of a content item.
 */
public enum ContentType {
    HTML, PROMOTED_PLAY_APPLICATION, ROVIO_ITEM
}
