/*
 * Immutable record that ties a mobiControlId to a nativeId, along with user name, email type,
 * address, container and its row id in storage. The constructor is package-private, so code
 * outside this package creates instances through EmailAccountMappingBuilder. There are two kinds
 * of equality: equals and hashCode compare the five descriptive fields and ignore databaseId and
 * container, while strictEquals also requires the same databaseId.
 */
package net.quaritor.mobicontrol.email.common;

import net.quaritor.mobicontrol.container.Container;

import org.jetbrains.annotations.NotNull;

public class EmailAccountMapping {
    private final long databaseId;
    private final String mobiControlId;
    private final String nativeId;
    private final String userName;
    private final EmailType accountType;
    private final String emailAddress;
    private final Container container;

    /**
     * Stores each argument as given with no checks, so any field except databaseId may be null
     * even though getContainer is annotated NotNull.
     */
    EmailAccountMapping(long id, String mobiControlId, String nativeId, String userName,
                               EmailType accountType, String emailAddress, Container container) {
        this.databaseId = id;
        this.mobiControlId = mobiControlId;
        this.nativeId = nativeId;
        this.userName = userName;
        this.accountType = accountType;
        this.emailAddress = emailAddress;
        this.container = container;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public String getMobiControlId() {
        return mobiControlId;
    }

    public String getNativeId() {
        return nativeId;
    }

    public String getUserName() {
        return userName;
    }

    public EmailType getAccountType() {
        return accountType;
    }

    @NotNull
    public Container getContainer() {
        return container;
    }

    public String getEmailAddress() {
        return emailAddress;
    }


    /**
     * First applies the same class check and field comparison as equals, then also requires the
     * same databaseId. A saved mapping and its unsaved copy (databaseId 0) are therefore equal
     * under equals but not here. Container is not compared in either method.
     */
    public boolean strictEquals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailAccountMapping that = (EmailAccountMapping) o;

        if (!equals(that)) return false;
        return databaseId == that.databaseId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EmailAccountMapping that = (EmailAccountMapping) o;

        // Container and databaseId take no part in this comparison. Each remaining field matches
        // when both values are null or when equals holds between them.
        if (accountType != null ? !accountType.equals(that.accountType) : that.accountType != null) return false;
        if (mobiControlId != null ? !mobiControlId.equals(that.mobiControlId) : that.mobiControlId != null)
            return false;
        if (nativeId != null ? !nativeId.equals(that.nativeId) : that.nativeId != null) return false;
        if (userName != null ? !userName.equals(that.userName) : that.userName != null) return false;

        return !(emailAddress != null ? !emailAddress.equals(that.emailAddress) : that.emailAddress != null);

    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, in the usual 31-multiplier fold, so
        // mappings that are equal always produce the same hash.
        int result = mobiControlId != null ? mobiControlId.hashCode() : 0;
        result = 31 * result + (nativeId != null ? nativeId.hashCode() : 0);
        result = 31 * result + (userName != null ? userName.hashCode() : 0);
        result = 31 * result + (accountType != null ? accountType.hashCode() : 0);
        result = 31 * result + (emailAddress != null ? emailAddress.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The label reads EmailAccountIdMapping and leaves out userName, container and databaseId.
        return "EmailAccountIdMapping{" +
                "mobiControlId='" + mobiControlId + '\'' +
                ", nativeId='" + nativeId + '\'' +
                ", accountType='" + accountType + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                '}';
    }
}
