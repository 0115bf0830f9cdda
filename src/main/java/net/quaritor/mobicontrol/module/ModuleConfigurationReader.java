/*
 * Builds a ModuleConfiguration for a Guice module class by reading its annotations. @Id is
 * mandatory, while the vendor, MDM, model, platform and signature annotations are optional and
 * default to no restriction. read calls one static helper per setting and hands all results, plus
 * the class itself, to the constructor. A missing set annotation maps to a shared unmodifiable
 * empty set; a present one is copied into an EnumSet.
 */
package net.quaritor.mobicontrol.module;

import com.google.inject.AbstractModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import net.quaritor.mobicontrol.configuration.DeviceModel;
import net.quaritor.mobicontrol.configuration.Mdm;
import net.quaritor.mobicontrol.configuration.Vendor;
import net.quaritor.mobicontrol.util.Assert;

public class ModuleConfigurationReader {
    /**
     * Sentinel arrays; the helpers compare against them by identity to tell a missing annotation
     * from a present one.
     */
    private static final Mdm[] EMPTY_MDMS = new Mdm[0];
    private static final Vendor[] EMPTY_VENDORS = new Vendor[0];
    private static final DeviceModel[] EMPTY_DEVICE_MODELS = new DeviceModel[0];
    /**
     * Shared by every configuration read without the matching annotation, so those configurations
     * hold the same set instance.
     */
    private static final Set<Mdm> EMPTY_MDM_SET = Collections.unmodifiableSet(new HashSet<Mdm>());
    private static final Set<Vendor> EMPTY_VENDOR_SET = Collections.unmodifiableSet(new HashSet<Vendor>());
    private static final Set<DeviceModel> EMPTY_DEVICE_MODEL_SET = Collections.unmodifiableSet(new HashSet<DeviceModel>());

    public ModuleConfiguration read(Class<? extends AbstractModule> clazz) {
        String id = readId(clazz);
        Set<Vendor> vendors = readVendor(clazz);
        Set<Mdm> mdms = readMdmSet(clazz);
        boolean signatureRequired = readSignatureRequiredFlag(clazz);
        boolean vendorOrSignatureRequired = readSignatureOrVendorRequiredFlag(clazz);
        int minPlatform = readMinPlatform(clazz);
        int maxPlatform = readMaxPlatform(clazz);
        Set<DeviceModel> deviceModels = readModel(clazz);

        return new ModuleConfiguration(
                id,
                clazz,
                vendors,
                mdms,
                signatureRequired,
                vendorOrSignatureRequired,
                minPlatform,
                maxPlatform,
                deviceModels
        );
    }

    private static boolean readSignatureRequiredFlag(Class<? extends AbstractModule> clazz) {
        PlatformSignatureRequired signatureRequiredMeta = clazz.getAnnotation(PlatformSignatureRequired.class);
        return signatureRequiredMeta != null;
    }

    private static boolean readSignatureOrVendorRequiredFlag(Class<? extends AbstractModule> clazz) {
        VendorOrPlatformSignatureRequired vendorOrPlatformSignatureRequiredMeta = clazz.getAnnotation(VendorOrPlatformSignatureRequired.class);
        return vendorOrPlatformSignatureRequiredMeta != null;
    }

    private static String readId(Class<? extends AbstractModule> clazz) {
        Id idMeta = clazz.getAnnotation(Id.class);
        // A module class without @Id fails here, with its class name in the message, before any
        // other annotation is read.
        Assert.state(idMeta != null, "@Id annotation is required for module classes. Check '" + clazz.getName() + "' annotations configuration.");
        return idMeta.value();
    }

    private static Set<Vendor> readVendor(Class<? extends AbstractModule> clazz) {
        Vendor[] vendors;
        CompatibleVendor compatibleVendorMeta = clazz.getAnnotation(CompatibleVendor.class);
        if (compatibleVendorMeta == null) {
            vendors = EMPTY_VENDORS;
        } else {
            vendors = compatibleVendorMeta.value();
        }

        // A present annotation with an empty array reaches EnumSet.copyOf with an empty list.
        // EnumSet.copyOf throws IllegalArgumentException there because it cannot infer the enum
        // type.
        return vendors == EMPTY_VENDORS ? EMPTY_VENDOR_SET : EnumSet.copyOf(Arrays.asList(vendors));
    }

    private static Set<Mdm> readMdmSet(Class<? extends AbstractModule> clazz) {
        Mdm[] mdms;
        CompatibleMdm compatibleMdmMeta = clazz.getAnnotation(CompatibleMdm.class);
        if (compatibleMdmMeta == null) {
            mdms = EMPTY_MDMS;
        } else {
            mdms = compatibleMdmMeta.value();
        }

        // Same handling as vendors: EMPTY_MDM_SET when there is no annotation, a fresh EnumSet
        // otherwise.
        return mdms == EMPTY_MDMS ? EMPTY_MDM_SET : EnumSet.copyOf(Arrays.asList(mdms));
    }

    private static int readMinPlatform(Class<? extends AbstractModule> clazz) {
        CompatiblePlatform compatiblePlatform = clazz.getAnnotation(CompatiblePlatform.class);

        // A non-zero value() pins the platform exactly: value 21 gives min 21 here and max 21 in
        // readMaxPlatform. With value 0 the separate min() is used, e.g. 19. No annotation gives
        // 0, which means unbounded.
        return compatiblePlatform == null ?
                0 :
                compatiblePlatform.value() == 0 ? compatiblePlatform.min() : compatiblePlatform.value();
    }

    private static int readMaxPlatform(Class<? extends AbstractModule> clazz) {
        CompatiblePlatform compatiblePlatform = clazz.getAnnotation(CompatiblePlatform.class);

        // Mirrors readMinPlatform: value 0 with max 23 gives 23, while a non-zero value overrides
        // max() entirely.
        return compatiblePlatform == null ?
                0 :
                compatiblePlatform.value() == 0 ? compatiblePlatform.max() : compatiblePlatform.value();
    }

    private static Set<DeviceModel> readModel(Class<? extends AbstractModule> clazz) {
        DeviceModel[] devices;
        CompatibleModel compatibleModel = clazz.getAnnotation(CompatibleModel.class);
        if (compatibleModel == null) {
            devices = EMPTY_DEVICE_MODELS;
        } else {
            devices = compatibleModel.value();
        }

        // Model sets follow the same sentinel-and-EnumSet pattern as vendors and MDMs.
        return devices == EMPTY_DEVICE_MODELS ? EMPTY_DEVICE_MODEL_SET : EnumSet.copyOf(Arrays.asList(devices));
    }
}
