/*
 * Base API model whose default validate accepts every instance; subclasses override it.
 */
package jp.co.sellalix.app.model.api;

public class APIModelBase {
	/**
	 * DTOをバリデーションする
	 * @return
	 * 	バリデーションOK(エラー無し)であればtrue、NG(バリデーションエラーあり)であればfalse
	 */
	public boolean validate(){
		return true;
	}
}
