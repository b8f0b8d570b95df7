/*
 * Holds one metrics event together with its properties so they can be passed as one value; the
 * constructor stores both references and the getters return them unchanged.
 */
package tv.belsario.atv.metrics;

import tv.belsario.metrics.MetricsEvent;
import tv.belsario.metrics.MetricsProperties;

public class MetricsModel {

    private MetricsEvent metricsEvent;
    private MetricsProperties metricsProperties;

    /**
     * Neither argument is checked, so a null passed here comes back from its getter.
     */
    public MetricsModel(MetricsEvent metricsEvent, MetricsProperties metricsProperties) {
        this.metricsEvent = metricsEvent;
        this.metricsProperties = metricsProperties;
    }

    public MetricsEvent getMetricsEvent() {
        return this.metricsEvent;
    }

    public MetricsProperties getMetricsProperties() {
        return this.metricsProperties;
    }
}
