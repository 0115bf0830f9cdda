package net.quaritor.pocketcontroller.licensing.service.contracts;

/**
 * The registration form as sent to the registration service.
 */
public class RegistrationInfo {
    private String companyName;
    private String country;
    private String deviceModel;
    private String email;
    private String firstName;
    private String lastName;
    private String industry;
    private String phoneNumber;
    private String deviceId;
    private boolean subscribedToNotifications;

    public void setCompanyName(final String companyName) {
        this.companyName = companyName;
    }

    public void setCountry(final String country) {
        this.country = country;
    }

    public void setDeviceModel(final String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public void setFirstName(final String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(final String lastName) {
        this.lastName = lastName;
    }

    public void setIndustry(final String industry) {
        this.industry = industry;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSubscribedToNotifications(final boolean subscribedToNotifications) {
        this.subscribedToNotifications = subscribedToNotifications;
    }

    @Override
    public String toString() {
        return "RegistrationInfo{email='" + email + "', firstName='" + firstName + "', lastName='" + lastName
                + "', companyName='" + companyName + "', country='" + country + "', industry='" + industry
                + "', deviceModel='" + deviceModel + "', subscribedToNotifications=" + subscribedToNotifications + '}';
    }
}
