package net.quaritor.mobicontrol.lockdown.template.replacers;

/**
 * Replaces one tag of the kiosk template with its markup.
 */
public interface TagReplacer {

    String replace(String document);
}
