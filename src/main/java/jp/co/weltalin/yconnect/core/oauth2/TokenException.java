/*
 * Checked exception holding an error code and description, both starting empty; toString joins
 * them with fixed labels.
 */
package jp.co.weltalin.yconnect.core.oauth2;

public class TokenException extends Exception {

    private String error;
    private String errorDescription;

    public TokenException() {
        error = "";
        errorDescription = "";
    }

    @Override
    public String toString() {
        return "error: " + error + " error_description: " + errorDescription;
    }
}
