/*
 * The two modes a fetched config can name; the config's sdkMode string must match one of them
 * exactly.
 */
package tv.belsario.config.api;

/**
 * The mode that a fetched config sets for the SDK.
 */
public enum SDKMode {
    ENABLED, DISABLED
}
