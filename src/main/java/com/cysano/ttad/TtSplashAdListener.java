package com.cysano.ttad;

/**
 * Hears a Pangle launch ad.
 */
public interface TtSplashAdListener {
}
