package net.quaritor.mobicontrol.macro;

/**
 * Replaces the %-macros of a text with their values.
 */
public class MacroReplacer {
}
