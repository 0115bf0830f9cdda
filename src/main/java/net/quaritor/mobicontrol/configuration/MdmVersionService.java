package net.quaritor.mobicontrol.configuration;

import com.google.common.base.Optional;

import org.jetbrains.annotations.NotNull;

/**
 * Provides version info related to Android MDM which is installed on the device.
 */
public interface MdmVersionService {

    /**
     * Returns a string representation of the MDM version
     * 
     * @return string representation of the MDM version
     */
    @NotNull
    Optional<String> getMdmVersionInfo();
}
