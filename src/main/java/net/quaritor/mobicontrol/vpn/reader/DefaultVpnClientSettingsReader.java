/*
 * Builds the client settings for one VPN profile index from three semicolon-separated storage
 * values: forward routes, DNS servers and DNS domains. Each value is split into a list, and a
 * missing or empty value gives an empty list. The result is tagged with DEFAULT_CLIENT, the same
 * key VpnProfileReader falls back to when no client type is stored.
 */
package net.quaritor.mobicontrol.vpn.reader;

import android.text.TextUtils;

import com.google.android.collect.Lists;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.settings.StorageKey;
import net.quaritor.mobicontrol.vpn.DefaultVpnClientSettings;
import net.quaritor.mobicontrol.vpn.VpnClientSettings;

import org.jetbrains.annotations.NotNull;

public class DefaultVpnClientSettingsReader implements VpnClientSettingsReader {
    /**
     * VpnProfileReader also uses this as the fallback client type when an index has no stored
     * client type.
     */
    public static final String DEFAULT_CLIENT = "D";

    private static final StorageKey FORWARD_ROUTES = StorageKey.forSectionAndKey(Section.NAME, "ForwardRoutes");
    private static final StorageKey DNS_SERVERS = StorageKey.forSectionAndKey(Section.NAME, "DnsServers");
    private static final StorageKey DNS_DOMAINS = StorageKey.forSectionAndKey(Section.NAME, "DnsDomains");

    private final SettingsStorage storage;

    @Inject
    public DefaultVpnClientSettingsReader(@NotNull final SettingsStorage storage) {
        this.storage = storage;
    }

    @Override
    public VpnClientSettings read(int index) {
        final List<String> forwardRules = readList(FORWARD_ROUTES.at(index));
        final List<String> dnsServers = readList(DNS_SERVERS.at(index));
        final List<String> dnsDomains = readList(DNS_DOMAINS.at(index));

        // The constructor takes domains, servers, then routes, which is the reverse of the read
        // order above.
        return new DefaultVpnClientSettings(DEFAULT_CLIENT, dnsDomains, dnsServers, forwardRules);
    }

    private List<String> readList(final StorageKey key) {
        final String list = storage.getValue(key).getString().or("");

        // An absent value becomes "" and, like a stored empty string, yields an immutable empty
        // list; otherwise String.split drops trailing empty pieces, so "a;" gives one entry while
        // "a;;b" keeps an empty middle entry.
        return TextUtils.isEmpty(list)
                ? Collections.<String>emptyList()
                : Lists.newArrayList(list.split(";"));
    }
}
