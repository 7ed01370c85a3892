/*
 * OVal check that follows dotted field paths from the annotated value and fails when the last
 * field is null or blank, or when a list on the way is empty. configure copies the error code and
 * the paths from the annotation. isSatisfied walks each path, keeping the current object, its
 * parent and the parent's field name in instance fields, which _isSatisfied reads and moves
 * forward one step at a time. Lists are walked element by element. A failure sets the message to
 * the declaring class name plus the field name. These fields are reset at the start of each path.
 */
package sinm.oc.mz;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import net.sf.oval.Validator;
import net.sf.oval.configuration.annotation.AbstractAnnotationCheck;
import net.sf.oval.context.OValContext;

/**
 * <p>配列の必須チェッククラス.</p>
 * <ol>
 * <li>注釈から取得する項目連鎖を自動的に分離します.</li>
 * <li>項目を順次チェックし,最終項目がnullまたは空の場合に検証エラーとします.</li>
 * <li>期待値を抽出する時は"@NotNullBlankList(fields={"test.data"})のように指定します.</li>
 * </ol>
 *
 */
@SuppressWarnings("javadoc")
public class NullBlankListCheck extends AbstractAnnotationCheck<NotNullBlankList> {

    private static final long serialVersionUID = 1L;

    private String[] fields;
    private Object value;
    private Object parentValue;
    private String parentField;

    /**
     * Only these types are tested for blankness through toString. Date here is java.sql.Date. Any
     * other type, such as Long or java.util.Date, counts as a nested object and is walked into.
     */
    private boolean _isBasicObject(final Object value) {
        if (value instanceof String) {
            return true;
        }
        if (value instanceof Integer) {
            return true;
        }
        if (value instanceof BigDecimal) {
            return true;
        }
        if (value instanceof Date) {
            return true;
        }
        if (value instanceof Timestamp) {
            return true;
        }
        if (value instanceof Boolean) {
            return true;
        }
        return false;
    }

    /**
     * One step: reads the named field from this.value. It fails on null or blank, and on success
     * either stops at a basic value or moves this.value down to the field's object.
     */
    private boolean _isSatisfied(final String field) {
        try {
            String message;
            if (this.value instanceof List) {
                String className;
                // An empty list fails with a message built from the parent's class and field name.
                if (((List<?>) this.value).size() == 0) {
                    className = this.parentValue.getClass().getName();
                    message = new StringBuilder(className).append(".").append(this.parentField).toString();
                    setMessage(message);
                    return false;
                } else {
                    // Each element is checked recursively against the same field name. After the
                    // loop, this.value holds whatever the last element's step left, so later path
                    // segments continue from that element only.
                    final Iterator<?> valueIter = ((List<?>) this.value).iterator();
                    while (valueIter.hasNext()) {
                        this.value = valueIter.next();
                        this.parentValue = this.value;
                        this.parentField = field;
                        if (!_isSatisfied(field)) {
                            return false;
                        }
                    }
                    return true;
                }

            }
            final Class<?> valueClass = this.value.getClass();
            // getDeclaredField finds only fields declared on the exact runtime class, not
            // inherited ones. A miss lands in the NoSuchFieldException branch.
            final Field f = valueClass.getDeclaredField(field);
            // Allows private fields to be read.
            f.setAccessible(true);
            final Object result = f.get(this.value);
            if (result == null) {
                final String className = valueClass.getName();
                message = new StringBuilder(className).append(".").append(field).toString();
                setMessage(message);
                return false;
            }
            if (_isBasicObject(result)) {
                // For example, "  " fails while " a" passes, and Integer 0 or Boolean false pass
                // because "0" and "false" are not blank.
                final String str = result.toString();
                int char_val;
                final int length = str.length();
                // 空白以外の文字が一つでもあれば満たす
                for (int i = 0; i < length; i++) {
                    char_val = str.charAt(i);
                    // isSpaceChar catches Unicode space separators such as the no-break space, and
                    // isWhitespace catches tabs and line breaks. One character that is neither is
                    // enough.
                    if (!Character.isSpaceChar(char_val) && !Character.isWhitespace(char_val)) {
                        return true;
                    }
                }
                final String className = valueClass.getName();
                message = new StringBuilder(className).append(".").append(field).toString();
                setMessage(message);
                return false;
            } else {
                // A non-basic result becomes the next value and counts as satisfied, so a non-null
                // object at the end of a path passes.
                this.parentValue = this.value;
                this.parentField = field;
                this.value = result;
                return true;
            }
        } catch (final NoSuchFieldException e) {
            // These failures return false without setting a message.
            return false;
        } catch (final IllegalArgumentException e) {
            return false;
        } catch (final IllegalAccessException e) {
            return false;
        }
    }

    /**
     * 必須チェックをします.
     * 設定項目の連鎖は自動的に分離されます.
     *
     */
    @Override
    public boolean isSatisfied(final Object validatedObject, final Object valueToValidate,
                               final OValContext context, final Validator validator) {

        // A null annotated value fails with the last dot-separated part of the context text as its
        // message; for example, "a.b.c" gives "c".
        if (valueToValidate == null) {
            final String[] fieldList = context.toString().split("\\.");
            setMessage(fieldList[fieldList.length - 1]);
            return false;
        }

        String[] fieldList;
        // Each configured path is walked from the annotated value again, and the first failing
        // segment ends the whole check. For example, "test.data" is walked as "test" then "data".
        for (final String field : this.fields) {
            fieldList = field.split("\\.");
            this.value = valueToValidate;
            this.parentValue = validatedObject;
            // The starting parent field is the text after the last dot of the context string.
            this.parentField = context.toString().substring(context.toString().lastIndexOf('.') + 1);
            for (final String target : fieldList) {
                if (!_isSatisfied(target)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void configure(final NotNullBlankList annotation) {
        // isSatisfied relies on fields being set here before it runs.
        setErrorCode(annotation.errorCode());
        this.fields = annotation.fields();
    }
}
