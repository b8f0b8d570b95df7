/*
 * A sink for events; BelsarioMetrics sends each logged event to the metrics service.
 */
package tv.belsario.metrics;

public interface IMetrics {

    void log(MetricsEvent event, MetricsProperties properties);
}
