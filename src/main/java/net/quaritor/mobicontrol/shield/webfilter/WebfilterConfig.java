package net.quaritor.mobicontrol.shield.webfilter;

import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The web filter policy: the allow list, the blocked categories and the block page.
 */
public class WebfilterConfig {
    private final boolean enabled;
    private final List<WebfilterUrl> whitelist;
    private final List<Category> blockedCategories;
    private final String blockPageUrl;

    public WebfilterConfig(final boolean enabled, @NotNull final List<WebfilterUrl> whitelist,
                           @NotNull final List<Category> blockedCategories, @Nullable final String blockPageUrl) {
        this.enabled = enabled;
        this.whitelist = Collections.unmodifiableList(whitelist);
        this.blockedCategories = Collections.unmodifiableList(blockedCategories);
        this.blockPageUrl = blockPageUrl;
    }

    /**
     * Disabled, with nothing allowed or blocked and no block page.
     */
    public static WebfilterConfig empty() {
        return new WebfilterConfig(false, Collections.<WebfilterUrl>emptyList(), Collections.<Category>emptyList(), null);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<WebfilterUrl> getWhitelist() {
        return whitelist;
    }

    public List<Category> getBlockedCategories() {
        return blockedCategories;
    }

    @Nullable
    public String getBlockPageUrl() {
        return blockPageUrl;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("enabled", enabled)
                .add("whitelist", whitelist)
                .add("blockedCategories", blockedCategories)
                .add("blockPageUrl", blockPageUrl)
                .toString();
    }
}
