/*
 * Sign-in client with no members of its own; everything comes from ApiClient.
 */
package app.pay.signin;

import app.network.api2.ApiClient;

public final class SignInApiClient extends ApiClient {
}
