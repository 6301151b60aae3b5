/*
 * Lifecycle steps handed to providers; the banner provider acts only on PAUSE, RESUME and DESTROY.
 */
package com.galnelix.common;

/**
 * Lifecycle actions handed on to the ad providers and banners.
 */
public enum ProviderUpdateAction {
    RESUME,
    PAUSE,
    START,
    STOP,
    DESTROY
}
