/*
 * Mutable builder for EmailAccountMapping. Each with method stores one field and returns this for
 * chaining, from copies every field of an existing mapping, and build passes the current values to
 * the constructor. Storage uses it both to turn a cursor row into a mapping and to copy a saved
 * mapping with its new row id.
 */
package net.quaritor.mobicontrol.email.common;

import net.quaritor.mobicontrol.container.Container;

public final class EmailAccountMappingBuilder {
    /**
     * Stays 0 unless set; storage treats an id of 0 or less as not yet saved and leaves _id for
     * the database to assign.
     */
    private long databaseId;
    private String mobiControlId;
    private String nativeId;
    private String userName;
    private EmailType accountType;
    private String emailAddress;
    private Container container;

    /**
     * Copies all seven fields, so a following with call replaces just one of them, as
     * storeOrUpdate does with withDatabaseId. A null account throws NullPointerException.
     */
    public EmailAccountMappingBuilder from(EmailAccountMapping account) {
        return withDatabaseId(account.getDatabaseId())
                .withMobiControlId(account.getMobiControlId())
                .withNativeId(account.getNativeId())
                .withUserName(account.getUserName())
                .withAccountType(account.getAccountType())
                .withEmailAddress(account.getEmailAddress())
                .withContainer(account.getContainer());
    }

    public EmailAccountMappingBuilder withDatabaseId(long databaseId) {
        this.databaseId = databaseId;
        return this;
    }

    public EmailAccountMappingBuilder withMobiControlId(String mobiControlId) {
        this.mobiControlId = mobiControlId;
        return this;
    }

    public EmailAccountMappingBuilder withNativeId(String nativeId) {
        this.nativeId = nativeId;
        return this;
    }

    public EmailAccountMappingBuilder withUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public EmailAccountMappingBuilder withAccountType(EmailType accountType) {
        this.accountType = accountType;
        return this;
    }

    public EmailAccountMappingBuilder withEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        return this;
    }

    public EmailAccountMappingBuilder withContainer(Container container) {
        this.container = container;
        return this;
    }

    /**
     * Does no validation: fields never set stay null, or 0 for databaseId. Each call uses the
     * builder's current values, so one builder can produce several mappings.
     */
    public EmailAccountMapping build() {
        return new EmailAccountMapping(databaseId, mobiControlId, nativeId, userName, accountType, emailAddress, container);
    }
}
