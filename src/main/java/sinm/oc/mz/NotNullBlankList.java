package sinm.oc.mz;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.sf.oval.configuration.annotation.Constraint;

/**
 * この注釈が象徴する要素はnull値文字や空白であってはいけない.
 *
 */
@Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(checkWith = NullBlankListCheck.class)
public @interface NotNullBlankList {

    /**
     * 検査対象列.
     *
     * @return 検査対象列
     */
    String[] fields();

    /**
     * 配列の項目(対象列)がnullかBlankの時に出力するメッセージ.
     *
     * @return メッセージ
     */
    String message() default "net.sf.oval.constraint.NotNullBlankList.violated";

    /**
     * 配列の項目(対象列)がnullかBlankの時のエラーコード.
     *
     * @return エラーコード
     */
    String errorCode() default "net.sf.oval.constraint.NotNullBlankList";
}
