/*
 * Represents a service error as a numeric code plus a description, and the enum Code maps the
 * known numbers to names. Both constructors go through Code, so a constructed Error stores one of
 * the enum's values. The predicate methods and getErrorCode read that number back. equals and
 * hashCode compare the number and the description together.
 */
package net.quaritor.pocketcontroller.licensing.service.contracts;

@SuppressWarnings("UnusedDeclaration")
public class Error {

    /**
     * Boxed so that equals can use Integer.equals; the predicates below unbox it to compare with
     * the int codes.
     */
    private final Integer errorNumber;
    private final String errorDescription;

    /**
     * For example, new Error(7, ...) matches no code and stores 1, the INTERNAL_ERROR value.
     */
    public Error(final int errorCode, final String errorDescription) {
        this(Code.fromInt(errorCode), errorDescription);
    }

    /**
     * Throws NullPointerException if errorCode is null, because getValue is called on it.
     */
    public Error(final Code errorCode, final String errorDescription) {
        this.errorNumber = errorCode.getValue();
        this.errorDescription = errorDescription;
    }

    public boolean noError() {
        return errorNumber == Code.NO_ERROR.value;
    }

    public boolean isNumberOfDevicesExceeded() {
        return errorNumber == Code.NUMBER_OF_DEVICES_EXCEEDED.value;
    }

    public boolean isInternalError() {
        return errorNumber == Code.INTERNAL_ERROR.value;
    }

    public Code getErrorCode() {
        return Code.fromInt(errorNumber);
    }


    @Override
    public boolean equals(final Object o) {
        boolean isEqual = true;
        if (this == o) {
            isEqual = true;
        } else if (o == null || getClass() != o.getClass()) {
            isEqual = false;
        } else {
            Error error = (Error) o;
            if (!errorNumber.equals(error.errorNumber)) {
                isEqual = false;
            } else if (errorDescription != null ? !errorDescription.equals(error.errorDescription) : error.errorDescription != null) {
                isEqual = false;
            }
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int result = errorNumber.hashCode();
        // Uses the usual 31-multiplier combination; a null description adds 0, which matches the
        // null handling in equals.
        result = 31 * result + (errorDescription != null ? errorDescription.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Error{" +
                "errorNumber=" + errorNumber +
                ", errorDescription='" + errorDescription + '\'' +
                '}';
    }

    public enum Code {

        NO_ERROR(0),
        INTERNAL_ERROR(1),
        EMPTY_EMAIL(4),
        NUMBER_OF_DEVICES_EXCEEDED(12);

        private final int value;

        Code(final int code) {
            this.value = code;
        }

        // unknown codes map to INTERNAL_ERROR
        public static Code fromInt(int value) {
            Code result;

            result = INTERNAL_ERROR;
            // The codes 0, 1, 4 and 12 are distinct, so at most one entry matches and the scan
            // order does not change the result.
            for (Code errorCode : Code.values()) {
                if (value == errorCode.getValue()) {
                    result = errorCode;
                }
            }
            return result;
        }

        public int getValue() {
            return value;
        }
    }
}
