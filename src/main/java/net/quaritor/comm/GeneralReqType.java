/*
 * Maps general request kinds to integer codes. fromInteger turns a wire value back into a constant
 * by scanning all values with a predicate. Any value without a match falls back to Unknown.
 */
package net.quaritor.comm;

import net.quaritor.mobicontrol.util.func.collections.FIterable;
import net.quaritor.mobicontrol.util.func.functions.Predicate;

public enum GeneralReqType {
    Unknown(0),

    /**
     * Requests the list of root certificates.
     */
    GetRootCertificateList(1),

    /**
     * Requests a root certificate.
     */
    GetRootCertificate(2),

    /**
     * Requests device attestation.
     */
    Attestation(3);

    private final int value;

    GeneralReqType(int value) {
        this.value = value;
    }

    public int asInteger() {
        return value;
    }

    /**
     * For example, 2 gives GetRootCertificate and 7 gives Unknown; 0 also gives Unknown, through
     * its own entry.
     */
    public static GeneralReqType fromInteger(int anInt) {
        Predicate<GeneralReqType> predicate = matchAsInteger(anInt);
        return FIterable.of(GeneralReqType.values())
                .findFirst(predicate)
                .or(Unknown);
    }

    /**
     * The anonymous predicate captures anInt and compares it with each candidate's code.
     */
    private static Predicate<GeneralReqType> matchAsInteger(final int anInt) {
        return new Predicate<GeneralReqType>() {
            @Override
            public Boolean f(GeneralReqType generalReqType) {
                return generalReqType.asInteger() == anInt;
            }
        };
    }
}
