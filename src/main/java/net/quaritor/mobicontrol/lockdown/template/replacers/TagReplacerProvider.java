package net.quaritor.mobicontrol.lockdown.template.replacers;

import java.util.Collections;
import java.util.List;

import net.quaritor.mobicontrol.lockdown.LockdownProfile;

/**
 * Gives the replacers that fill a profile's template, in the order they run.
 */
public class TagReplacerProvider {

    public List<TagReplacer> getTags(final LockdownProfile profile) {
        return Collections.<TagReplacer>singletonList(new MenuTagReplacer(profile.getMenuItemsList()));
    }
}
