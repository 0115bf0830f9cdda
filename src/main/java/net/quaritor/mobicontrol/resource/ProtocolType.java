/*
 * URI schemes matched by lowercase constant name; forName delegates the lookup to EnumUtils and
 * returns an Optional.
 */
package net.quaritor.mobicontrol.resource;

import com.google.common.base.Optional;

import net.quaritor.mobicontrol.util.EnumUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

enum ProtocolType
{
    http,
    https,
    ftp,
    ftps;

    @NotNull
    public static Optional<ProtocolType> forName(@Nullable String name)
    {
        return EnumUtils.forName(ProtocolType.class, name);
    }
}
