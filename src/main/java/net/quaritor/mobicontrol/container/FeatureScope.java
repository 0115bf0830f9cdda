/*
 * Names the two scopes a feature can apply to: the whole device or a container.
 */
package net.quaritor.mobicontrol.container;

public enum FeatureScope {
	Device,
	Container
}
