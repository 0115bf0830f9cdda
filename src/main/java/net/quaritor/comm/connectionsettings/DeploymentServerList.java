/*
 * Wraps a mutable ArrayList of DeploymentServer with add, shuffle, clear and lookup operations.
 * Sorting by priority and filtering to primaries return new lists and leave this one untouched.
 * Equality ignores order, and the hash sums the element hashes so it also ignores order.
 */
package net.quaritor.comm.connectionsettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.F;

import org.jetbrains.annotations.NotNull;

/** List to manage the deployment servers */
public class DeploymentServerList implements Iterable<DeploymentServer> {

    private final List<DeploymentServer> servers;

    /**
     * Copies the source, so later changes to the passed collection do not affect this list, nor
     * the reverse.
     */
    DeploymentServerList(@NotNull Collection<DeploymentServer> source) {
        servers = new ArrayList<DeploymentServer>(source);
    }

    public static DeploymentServerList empty() {
        return new DeploymentServerList(new ArrayList<DeploymentServer>());
    }

    public static DeploymentServerList forCollection(Collection<DeploymentServer> source) {
        Assert.notNull(source, "source parameter can't be null.");
        return new DeploymentServerList(source);
    }

    @Override
    public Iterator<DeploymentServer> iterator() {
        return servers.iterator();
    }

    public void addServer(DeploymentServer server) {
        servers.add(server);
    }

    public boolean contains(DeploymentServer server) {
        return servers.contains(server);
    }

    public DeploymentServer get(int index) {
        return servers.get(index);
    }

    public boolean isEmpty() {
        return servers.isEmpty();
    }

    public int size() {
        return servers.size();
    }

    /**
     * Shuffles in place, changing the order that iterator() and get() return.
     */
    public void shuffle() {
        Collections.shuffle(servers);
    }

    /**
     * Collections.sort is stable, so servers with equal priority keep their current relative
     * order, and only priority is compared here, not the backup flag or host used by compareTo.
     */
    public DeploymentServerList sortByPriority() {
        final List<DeploymentServer> deploymentServers = new ArrayList<DeploymentServer>(servers);

        Collections.sort(deploymentServers, new Comparator<DeploymentServer>() {

            @Override
            public int compare(DeploymentServer lhs, DeploymentServer rhs) {
                return lhs.getPriority() - rhs.getPriority();
            }
        });

        return new DeploymentServerList(deploymentServers);
    }

    public void clear() {
        servers.clear();
    }

    /**
     * Returns a new list of the non-backup entries in their current order.
     */
    public DeploymentServerList getPrimaryServers() {
        return forCollection(FIterable.of(servers).filter(new F<Boolean, DeploymentServer>() {
            @Override
            public Boolean f(DeploymentServer p) {
                return !p.isBackup();
            }
        }).toList());
    }

    public void addAll(DeploymentServerList serverList) {
        servers.addAll(serverList.getServers());
    }

    @Override
    @SuppressWarnings("PMD")
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeploymentServerList that = (DeploymentServerList) o;
        if (servers.size() != that.servers.size()) return false;
        for (DeploymentServer serv : servers) {
            if (!that.contains(serv)) return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Summing element hashes gives the same value for any order, in line with equals, and null
        // entries add 0.
        int hash = 0;
        if (servers != null) {
            for (DeploymentServer serv : servers) {
                hash += serv != null ? serv.hashCode() : 0;
            }
        }
        return hash;
    }

    /**
     * Read-only view used by addAll so callers in the package cannot change this list through it.
     */
    Collection<DeploymentServer> getServers() {
        return Collections.unmodifiableList(servers);
    }

}
