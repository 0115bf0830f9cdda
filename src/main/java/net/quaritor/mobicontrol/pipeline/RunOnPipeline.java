/*
 * Marker annotation with no members, and no retention or target declared.
 */
package net.quaritor.mobicontrol.pipeline;

public @interface RunOnPipeline {
}
