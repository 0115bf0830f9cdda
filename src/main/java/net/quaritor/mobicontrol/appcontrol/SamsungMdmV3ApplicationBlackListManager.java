/*
 * Extends the default application blacklist with Samsung MDM permission and signature blacklists.
 * Apply and remove both follow the same order. They first delegate the whole ApplicationList to
 * the default manager. Then they walk the list's permissions and after that its signatures,
 * calling the matching ApplicationPolicy add or remove method for each entry. A false return from
 * the policy is logged and the loop continues. A SecurityException ends the operation with an
 * ApplicationBlacklistManagerException, and changes already made, including the default manager's,
 * stay in place.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.enterprise.ApplicationPolicy;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * Samsung MDM v3 black list manager.
 */
public class SamsungMdmV3ApplicationBlackListManager implements ApplicationBlackListManager {

    /**
     * Handles the part of the blacklist that is not permission or signature based; it is always
     * called before the Samsung policy steps.
     */
    @NotNull
    private final ApplicationBlackListManager defaultApplicationBlackListManager;

    @NotNull
    private final ApplicationPolicy applicationPolicy;

    @NotNull
    private final Logger logger;

    @Inject
    public SamsungMdmV3ApplicationBlackListManager(@NotNull DefaultApplicationBlackListManager defaultApplicationBlackListManager,
                                                   @NotNull ApplicationPolicy applicationPolicy,
                                                   @NotNull Logger logger) {
        this.defaultApplicationBlackListManager = defaultApplicationBlackListManager;
        this.applicationPolicy = applicationPolicy;
        this.logger = logger;
    }


    @Override
    public void applyBlacklist(@NotNull ApplicationList applicationList) throws ApplicationBlacklistManagerException {
        logger.debug("[SamsungMdmV3ApplicationBlackListManager][applyBlacklist] begin");

        // If the default manager throws, the exception propagates and no permission or signature
        // is touched.
        defaultApplicationBlackListManager.applyBlacklist(applicationList);

        // One try surrounds the whole permission loop, so the first SecurityException skips every
        // remaining permission and all signatures.
        try {
            for (String permission : applicationList.getPermissions()) {
                // A false result only logs; for example, if the second of three permissions is
                // refused, the third is still added.
                if (!applicationPolicy.addAppPermissionToBlackList(permission)) {
                    logger.error("[SamsungMdmV3ApplicationBlackListManager][applyBlacklist] failed to add permission[%s] to blacklist", permission);
                }
            }
        } catch (SecurityException e) {
            throw new ApplicationBlacklistManagerException("Failed to apply blacklist", e);
        }

        for (String signature : applicationList.getSignatures()) {
            // Although the try sits inside the loop, the catch rethrows, so a SecurityException
            // still ends the signature loop at that entry.
            try {
                if (!applicationPolicy.addAppSignatureToBlackList(signature)) {
                    logger.error("[SamsungMdmV3ApplicationBlackListManager][applyBlacklist] failed to add signature[%s] to blacklist", signature);
                }
            } catch (SecurityException e) {
                throw new ApplicationBlacklistManagerException("Failed to apply blacklist", e);
            }
        }

        logger.debug("[SamsungMdmV3ApplicationBlackListManager][applyBlacklist] end");
    }

    @Override
    public void removeBlacklist(@NotNull ApplicationList applicationList) throws ApplicationBlacklistManagerException {
        logger.debug("[SamsungMdmV3ApplicationBlackListManager][removeBlacklist] begin");

        // Removal mirrors applyBlacklist: the default manager first, then permissions, then
        // signatures, with the same abort rules.
        defaultApplicationBlackListManager.removeBlacklist(applicationList);

        try {
            for (String permission : applicationList.getPermissions()) {
                // A false result is logged and the loop moves on to the next permission.
                if (!applicationPolicy.removeAppPermissionFromBlackList(permission)) {
                    logger.error("[SamsungMdmV3ApplicationBlackListManager][removeBlacklist] failed to add permission[%s] to blacklist", permission);
                }
            }
        } catch (SecurityException e) {
            throw new ApplicationBlacklistManagerException("Failed to apply blacklist", e);
        }

        for (String signature : applicationList.getSignatures()) {
            try {
                // A false result here is logged as well, and the remaining signatures are still
                // processed.
                if (!applicationPolicy.removeAppSignatureFromBlackList(signature)) {
                    logger.error("[SamsungMdmV3ApplicationBlackListManager][removeBlacklist] failed to add signature[%s] to blacklist", signature);
                }
            } catch (SecurityException e) {
                throw new ApplicationBlacklistManagerException("Failed to apply blacklist", e);
            }
        }

        logger.debug("[SamsungMdmV3ApplicationBlackListManager][removeBlacklist] end");
    }
}
