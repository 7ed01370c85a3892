/*
 * Implements the OVal check behind the NotEmptyList annotation: a value passes only if it is a
 * non-null List with at least one element.
 */
package sinm.oc.mz;

import java.util.List;

import net.sf.oval.configuration.annotation.AbstractAnnotationCheck;
import net.sf.oval.context.OValContext;

/**
 * <p>
 * Checks for not empty.
 * </p>
 *
 */
public class EmptyListCheck extends AbstractAnnotationCheck<NotEmptyList> {
    private static final long serialVersionUID = 4218123422905489438L;

    @Override
    public boolean isSatisfied(Object validatedObject, Object valueToValidate, OValContext context,
            net.sf.oval.Validator validator) {
        if (valueToValidate == null) {
            return false;
        }
        // Any value that is not a List throws ClassCastException here.
        List<?> list = (List<?>) valueToValidate;
        return list.size() != 0;
    }
}
