package sinm.oc.mz;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.oval.configuration.annotation.Constraint;

/**
 * この注釈が象徴する要素は空のリストであってはいけない.
 *
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(checkWith = EmptyListCheck.class)
public @interface NotEmptyList {

    /**
     * 配列が空の時に出力するメッセージ.
     *
     * @return メッセージ
     */
    String message() default "net.sf.oval.constraint.NotEmptyList.violated";

    /**
     * 配列が空の時のエラーコード.
     *
     * @return エラーコード
     */
    String errorCode() default "net.sf.oval.constraint.NotEmptyList";
}
