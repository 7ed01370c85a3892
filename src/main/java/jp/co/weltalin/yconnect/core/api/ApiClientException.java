/*
 * Checked exception holding an error code and description, both starting empty; toString prints
 * them as "error: … error_description: …".
 */
package jp.co.weltalin.yconnect.core.api;

public class ApiClientException extends Exception {

    private String error;
    private String errorDescription;

    public ApiClientException() {
        error = "";
        errorDescription = "";
    }

    @Override
    public String toString() {
        return "error: " + error + " error_description: " + errorDescription;
    }
}
