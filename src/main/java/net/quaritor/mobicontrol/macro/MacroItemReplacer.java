package net.quaritor.mobicontrol.macro;

/**
 * One kind of macro: gives back the text with its own tokens replaced.
 */
public interface MacroItemReplacer {

    String replace(String source);
}
