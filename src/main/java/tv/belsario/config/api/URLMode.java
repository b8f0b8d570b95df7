/*
 * Resolves the services base address for a mode, and lets a system property override it while the
 * app runs.
 */
package tv.belsario.config.api;

/**
 * Where the Belsario services (config and metrics) are reached. The system property
 * belsario.services.url, read each time the address is used, replaces the mode's address.
 */
public enum URLMode {
    PRODUCTION("https://services.belsario.tv");

    public static final String SERVICES_URL_PROPERTY = "belsario.services.url";

    private final String mServicesURL;

    URLMode(String servicesURL) {
        mServicesURL = servicesURL;
    }

    /**
     * Reads the property on every call, so setting it later redirects every request built after
     * that point; a test that sets it before init sends both config and metrics there.
     */
    public String getServicesURL() {
        return System.getProperty(SERVICES_URL_PROPERTY, mServicesURL);
    }
}
