/*
 * A single settable slot for an AnalyticsClient. The nested implementation returns whatever was
 * last set, or null before the first set.
 */
package com.renvozo.library.analytics;

import com.renvozo.library.analytics.client.AnalyticsClient;

public interface ConfigHolder {
    AnalyticsClient getContent();

    void setContent(AnalyticsClient content);

    class ConfigHolderImpl implements ConfigHolder {
        protected AnalyticsClient content;

        @Override
        public AnalyticsClient getContent() {
            return content;
        }

        @Override
        public void setContent(AnalyticsClient content) {
            this.content = content;
        }
    }
}
