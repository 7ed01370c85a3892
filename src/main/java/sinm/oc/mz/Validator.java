/*
 * Runs OVal constraint checks on an object and turns the first non-AssertValid violation into an
 * MbaasParamException with a readable message. validate stores the object so getCause can strip
 * its package and class name from the violation context. parseValidatorError maps the OVal error
 * code to a "required" or "invalid" message, and AssertValid violations recurse into their nested
 * causes. validate returns normally only when OVal reports no violation that maps to an error.
 */
package sinm.oc.mz;

import java.util.List;

import net.sf.oval.ConstraintViolation;

import sinm.oc.mz.exception.MbaasParamException;

class Validator {
    /**
     * Set by validate before any check and read by getCause, so each instance carries the state of
     * its current call.
     */
    private Object validatedObject;

    /**
     * OVal error codes carry this prefix. Removing it leaves the short names used as switch cases.
     */
    private final String ERR_CODE_PREFIX    = "net.sf.oval.constraint.";
    private final String ASSERT_VALID       = "AssertValid";
    private final String NOT_NULL           = "NotNull";
    private final String NOT_BLANK          = "NotBlank";
    private final String NOT_EMPTY          = "NotEmpty";
    private final String NOT_EMPTY_LIST     = "NotEmptyList";
    private final String NOT_NULL_BLANK_LIST= "NotNullBlankList";

    Validator() {
    }

    private String getCause(ConstraintViolation cv) {
        // For example, a context reading "sinm.oc.mz.Foo.bar" on an object of class sinm.oc.mz.Foo
        // becomes "Foo.bar" after the package is removed, then "bar".
        String value = cv.getContext().toString();
        final String packageName = validatedObject.getClass().getPackage().getName() + ".";
        value = value.replace(packageName, "");

        final String className = validatedObject.getClass().getName().replace(packageName, "") + ".";
        return value.replace(className, "");
    }

    private String getMessage(final String format, final String cause) {
        return String.format(format, cause);
    }

    private void parseValidatorError(ConstraintViolation cv) throws MbaasParamException {
        String errorCode = cv.getErrorCode();
        errorCode = errorCode.replace(ERR_CODE_PREFIX, "");
        String format;
        String cause;
        switch (errorCode) {
            case NOT_EMPTY_LIST:
            case NOT_NULL:
            case NOT_BLANK:
            case NOT_EMPTY:
                cause = getCause(cv);
                format = getMessage("%s is required.", cause);
                throw new MbaasParamException(MbaasParamException.Code.BLANK, format, cause);
            case NOT_NULL_BLANK_LIST:
                cause = getCause(cv);
                // For this constraint the violation's own message text serves as the field label
                // in both the message and the cause.
                format = getMessage("%s is required.", cv.getMessage());
                throw new MbaasParamException(MbaasParamException.Code.BLANK, format, cv.getMessage());
            case ASSERT_VALID:
                // AssertValid wraps the violations of a nested object. They are checked in turn,
                // and the first one that maps to an error throws.
                processError(cv.getCauses());
                return;
            default:
                // Any other constraint, such as a length or pattern rule, is reported with
                // Code.OTHER as invalid.
                cause = getCause(cv);
                format = getMessage("%s is invalid.", cause);
                throw new MbaasParamException(MbaasParamException.Code.OTHER, format, cause);
        }
    }

    private void processError(ConstraintViolation[] cvList) throws MbaasParamException {
        for (ConstraintViolation cv : cvList) {
            parseValidatorError(cv);
        }
    }

    public void validate(Object validatedObject) throws MbaasParamException {
        if (validatedObject == null) {
            // A null object is rejected before OVal runs, with a fixed cause label in place of a
            // field name.
            String cause = "ivo";
            String format = String.format("%s is required.", cause);
            throw new MbaasParamException(MbaasParamException.Code.BLANK, format, cause);
        }

        this.validatedObject = validatedObject;

        // A new OVal validator is made for each call; it checks the constraint annotations on the
        // object's class.
        final net.sf.oval.Validator validator = new net.sf.oval.Validator();
        final List<ConstraintViolation> cvList = validator.validate(validatedObject);
        if (cvList.size() == 0) {
            return;
        }

        // Violations are processed in the order OVal returns them, so the earliest one that maps
        // to an error decides the exception.
        processError(cvList.toArray(new ConstraintViolation[cvList.size()]));
    }
}
