package net.quaritor.mobicontrol.container;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Top-level interface to discover containers and their policies.
 */
public interface ContainerManager {
  /**
   * Returns containers owned by this ContainerManager.
   *
   * @return collection of onwed containers.
   */
  @NotNull
  List<Container> getOwnedContainers();

  /**
   * Retrieves specific policy for the specific container if such a provider is registered in the container manager.
   *
   * @param container which policy to lookup.
   * @param policyClass class of the policy object.
   * @param <T> type of the policy object.
   *
   * @return instance of the fully initialized policy specific for requested container.
   *
   * @throws ContainerManagerException if there was an exception during policy lookup.
   */
  <T> T lookupContainerPolicy(@NotNull Container container, @NotNull Class<T> policyClass) throws ContainerManagerException;
}
