package net.quaritor.mobicontrol.shield.webfilter;

import com.obdator.engine.UrlClassificationEnum;

/**
 * A URL of the web filter's allow list.
 */
public class WebfilterUrl {
    private final String url;
    private final UrlClassificationEnum classification;
    private final boolean ignoreDomain;

    public WebfilterUrl(final String url, final UrlClassificationEnum classification, final boolean ignoreDomain) {
        this.url = url;
        this.classification = classification;
        this.ignoreDomain = ignoreDomain;
    }

    public String getUrl() {
        return url;
    }

    public boolean isIgnoreDomain() {
        return ignoreDomain;
    }

    @Override
    public String toString() {
        return url + " (" + classification + ", ignoreDomain=" + ignoreDomain + ')';
    }
}
