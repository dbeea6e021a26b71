package com.renvaro.services.identity;

import org.joda.time.DateTime;

import com.renvaro.services.InvalidResultException;
import com.renvaro.services.ResponseReceiver;
import com.renvaro.services.ServiceFaultException;

import java.util.List;

/**
 * Contract for the identity service. Several blocking calls have an Async variant whose
 * ResponseReceiver is typed like the blocking result: String for authenticateUser, User, a list of
 * Permission, a list of NameValuePair, or a byte array for the key. getPasswordExpiryTime,
 * authenticate, changePassword and resetPassword have no async variant.
 */
public interface IIdentityService {

	/**
	 * Authenticates a user.
	 *
	 * @param userName The user name.
	 * @param password The password.
	 * @return The user access token.
	 * @throws InvalidResultException if <p>The service call fails.</p>
	 * @throws NonRetryableAuthException if <p>The credentials provided are invalid</p>.
	 */

	String authenticateUser(String userName, String password)
		throws InvalidResultException, ServiceFaultException, NonRetryableAuthException;

	/**
	 * Asynchronously authenticates a user.
	 *
	 * @param userName The user name.
	 * @param password The password.
	 * @param responseReceiver The {@link ResponseReceiver} to notify once the response has been received.
	 */

	void authenticateUserAsync(String userName, String password, ResponseReceiver<String> responseReceiver);

	/**
	 * Authenticates a user.
	 *
	 * @param authenticationDetails The authentication details.
	 * @return The authentication result.
	 * @throws InvalidResultException if <p>The service call fails.</p>
	 * @throws NonRetryableAuthException Thrown when a user is deleted or locked out
	 */

	AuthenticationResult authenticate(AuthenticationDetails authenticationDetails)
		throws InvalidResultException, ServiceFaultException, NonRetryableAuthException;

	/**
	 * Gets the password expiry time for a user.
	 *
	 * @param userName The user name.
	 * @return The password expiry time.
	 * @throws InvalidResultException if <p>The service call fails.</p>
	 */

	DateTime getPasswordExpiryTime(String userName)
		throws InvalidResultException;

	/**
	 * Gets a user.
	 *
	 * @param userName The user name.
	 * @return The user.
	 * @throws InvalidResultException if <p>The service call fails.</p>
	 */

	User getUser(String userName)
		throws InvalidResultException;

	/**
	 * Asynchronously gets a user.
	 *
	 * @param userName The user name.
	 * @param responseReceiver The {@link ResponseReceiver} to notify once the response has been received.
	 */

	void getUserAsync(String userName, ResponseReceiver<User> responseReceiver);

	/**
	 * Gets a user's permissions.
	 *
	 * @param userName The user name.
	 * @return The permissions.
	 * @throws InvalidResultException if <p>The service call fails.</p>
	 */

	List<Permission> getUserPermissions(String userName)
		throws InvalidResultException;

	/**
	 * Asynchronously gets a user's permissions.
	 *
	 * @param userName The user name.
	 * @param responseReceiver The {@link ResponseReceiver} to notify once the response has been received.
	 */

	void getUserPermissionsAsync(String userName, ResponseReceiver<List<Permission>> responseReceiver);

	/**
	 * Gets a user's properties.
	 *
	 * @param userName The user name.
	 * @return The properties.
	 * @throws InvalidResultException if <p>The service call fails.</p>
	 */

	List<NameValuePair> getUserProperties(String userName)
		throws InvalidResultException;

	/**
	 * Asynchronously gets a user's properties.
	 *
	 * @param userName The user name.
	 * @param responseReceiver The {@link ResponseReceiver} to notify once the response has been received.
	 */

	void getUserPropertiesAsync(String userName, ResponseReceiver<List<NameValuePair>> responseReceiver);

	/**
	 * Change a user's password.
	 *
	 * @param userName The user name.
	 * @param oldPassword The old password.
	 * @param newPassword The new password.
	 * @throws InvalidResultException if <p>The service call fails.</p>
	 */

	void changePassword(String userName, String oldPassword, String newPassword)
		throws InvalidResultException;

	/**
	 * Resets a user's password.
	 *
	 * @param userName The user name.
	 * @param newPassword The new password.
	 * @throws InvalidResultException if <p>The service call fails.</p>
	 */

	void resetPassword(String userName, String newPassword)
		throws InvalidResultException;

	/**
	 * Gets the encryption key.
	 *
	 * @return The encryption key.
	 * @throws InvalidResultException if <p>The service call fails.</p>
	 */

	byte[] getEncryptionKey()
		throws InvalidResultException;

	/**
	 * Asynchronously gets the encryption key.
	 *
	 * @param responseReceiver The {@link ResponseReceiver} to notify once the response has been received.
	 */

	void getEncryptionKeyAsync(ResponseReceiver<byte[]> responseReceiver);

}
