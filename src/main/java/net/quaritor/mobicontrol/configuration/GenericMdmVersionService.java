package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Implementation of {@link MdmVersionService} for generic Android platform
 */

public class GenericMdmVersionService implements MdmVersionService {

    @Override
    @NotNull
    public Optional<String> getMdmVersionInfo() {
        // The generic platform has no MDM version source, so this is always absent.
        return Optional.absent();
    }
}
