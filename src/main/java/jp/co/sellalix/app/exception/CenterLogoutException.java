/*
 * Checked exception with no fields, message or added behavior.
 */
package jp.co.sellalix.app.exception;

public class CenterLogoutException extends Exception {
}
