package net.quaritor.mobicontrol.multiuser;

import android.content.Context;
import android.os.UserManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.util.Assert;

import org.jetbrains.annotations.NotNull;

/**
 * Multi-user platform (Android 4.2 and later): asks the user manager which user the agent runs as.
 */
public class JbMultiUserManager implements McMultiUserManager {
    private final UserManager userManager;

    @Inject
    public JbMultiUserManager(@NotNull final Context context) {
        Assert.notNull(context, "context parameter can't be null.");
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    @Override
    public boolean isCurrentUserPrimary() {
        return userManager.isSystemUser();
    }
}
