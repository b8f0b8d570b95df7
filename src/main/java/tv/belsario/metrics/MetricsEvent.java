package tv.belsario.metrics;

public enum MetricsEvent {
    SCREEN_LAUNCHED, SCREEN_TV_VIEW_START, SCREEN_TV_VIEW_DURATION, SCREEN_AD_VIEW
}
