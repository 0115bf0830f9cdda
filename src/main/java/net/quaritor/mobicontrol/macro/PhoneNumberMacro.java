/*
 * Resolves the phonenumber macro from TelephonyInfo, which is read once in the constructor.
 */
package net.quaritor.mobicontrol.macro;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.hardware.TelephonyInfo;

public class PhoneNumberMacro extends MacroItem {
    private final String phoneNumber;

    @Inject
    public PhoneNumberMacro(final TelephonyInfo telephonyInfo) {
        super("phonenumber");
        // The number is captured at construction only, so a later change is not seen by this
        // instance.
        this.phoneNumber = telephonyInfo.getPhoneNumber();
    }

    @Override
    public String getValue() {
        // A missing number yields "" rather than null.
        return (this.phoneNumber == null ? "" : this.phoneNumber);
    }
}
