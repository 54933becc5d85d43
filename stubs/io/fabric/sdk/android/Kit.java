package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric SDK's kit type: what Fabric.with is handed.
 */
public abstract class Kit {
}
