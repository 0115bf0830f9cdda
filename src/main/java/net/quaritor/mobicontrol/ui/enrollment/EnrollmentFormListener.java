package net.quaritor.mobicontrol.ui.enrollment;

/**
 * Told by the {@link EnrollmentForm} what the user asked for once the input is checked.
 */
public interface EnrollmentFormListener {

    void onValidationError(String error);

    void onIdEnrollment(EnrollmentModel model);

    void onDeploymentServerEnrollment(EnrollmentModel model);
}
