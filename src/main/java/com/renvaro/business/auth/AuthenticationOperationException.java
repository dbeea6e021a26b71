/*
 * Login-failure exception that classifies its cause into a small reason enum used for user-facing
 * summaries. The public constructors map a wrapped exception to a reason by its type and keep its
 * class and message. Wrapping another instance of this class copies its reason and root class, so
 * the classification survives repeated wrapping. Factory methods create a rejected-credentials
 * instance or repackage a message with an existing reason.
 */
package com.renvaro.business.auth;

import com.renvaro.android.extensions.ApplicationBase;
import com.renvaro.business.R;
import com.renvaro.exceptions.ServiceUnavailableException;
import com.renvaro.services.FaultException;
import com.renvaro.services.SecurityTokenExpiredException;
import com.renvaro.services.ServiceCallFailedException;
import com.renvaro.services.ServiceFaultException;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class AuthenticationOperationException extends Exception {
	
	private static final long serialVersionUID = -4386467253247811774L;

	public enum AuthenticationFailureReason {
		CredentialsRejected, NetworkFailure, Unknown;

		/**
		 * Resolves the localized summary through the global context; Unknown and any unlisted
		 * value share the default string.
		 */
		public String getSummaryText() {
			int stringId;
			switch (this) {
			case CredentialsRejected:
				stringId = R.string.auth_failure_reason_rejected;
				break;
			case NetworkFailure:
				stringId = R.string.auth_failure_reason_comms;
				break;
			case Unknown:
			default:
				stringId = R.string.auth_failure_reason_unknown;
			}
			return ApplicationBase.getGlobalContext().getString(stringId);
		}
	}

	private AuthenticationFailureReason failureCause;
	private String message;
	/**
	 * Class of the first exception that is not of this type; the summary shows it only when the
	 * reason is Unknown.
	 */
	private Class<?> rootExceptionClass;

	private AuthenticationOperationException(final AuthenticationFailureReason failureCause) {
		super();
		this.failureCause = failureCause;
	}

	public AuthenticationOperationException(final Exception e) {
		this(e, null);
	}

	/**
	 * When message is null, the wrapped exception's message is used. A null exception gives a null
	 * message and a null root class, and because null matches no instanceof test it also gives the
	 * Unknown reason.
	 */
	public AuthenticationOperationException(final Exception e, String message) {
		if (message == null) {
			this.message = e == null ? null : e.getMessage();
		} else {
			this.message = message;
		}
		boolean isBusinessException = e instanceof AuthenticationOperationException;
		if (isBusinessException) {
			AuthenticationOperationException authEx = (AuthenticationOperationException) e;
			this.rootExceptionClass = authEx.rootExceptionClass;
		} else {
			this.rootExceptionClass = e == null ? null : e.getClass();
		}
		// The first matching test wins. For example, a ServiceFaultException whose fault has error
		// code 54004 becomes CredentialsRejected, while any other code becomes NetworkFailure.
		if (isBusinessException) {
			this.failureCause = ((AuthenticationOperationException) e).failureCause;
		} else if (e instanceof ServiceUnavailableException) {
			this.failureCause = AuthenticationFailureReason.NetworkFailure;
		} else if (e instanceof SocketTimeoutException) {
			this.failureCause = AuthenticationFailureReason.NetworkFailure;
		} else if (e instanceof ServiceFaultException) {
			ServiceFaultException serviceExc = (ServiceFaultException) e;
			if (serviceExc.getFault().getErrorCode() == 54004) {
				this.failureCause = AuthenticationFailureReason.CredentialsRejected;
			} else {
				this.failureCause = AuthenticationFailureReason.NetworkFailure;
			}
		} else if (e instanceof ServiceCallFailedException) {
			this.failureCause = AuthenticationFailureReason.NetworkFailure;
		} else if (e instanceof FaultException) {
			this.failureCause = AuthenticationFailureReason.NetworkFailure;
		} else if (e instanceof SecurityTokenExpiredException) {
			this.failureCause = AuthenticationFailureReason.CredentialsRejected;
		} else if (e instanceof IOException) {
			this.failureCause = AuthenticationFailureReason.NetworkFailure;
		} else {
			this.failureCause = AuthenticationFailureReason.Unknown;
		}
	}

	public static AuthenticationOperationException createExceptionForRejectedAuth() {
		return new AuthenticationOperationException(AuthenticationFailureReason.CredentialsRejected);
	}

	/**
	 * Keeps only the reason of an existing instance of this class and uses Unknown otherwise; the
	 * root class is not carried over, so Unknown summaries built here have no class suffix.
	 */
	public static AuthenticationOperationException repackageAuthException(String message, Exception e) {
		AuthenticationOperationException baseLoginException = e instanceof AuthenticationOperationException ? (AuthenticationOperationException) e : null;

		AuthenticationFailureReason authFailureReason = baseLoginException == null ? AuthenticationFailureReason.Unknown : baseLoginException.failureCause;
		AuthenticationOperationException ex = new AuthenticationOperationException(authFailureReason);
		ex.message = message;
		return ex;
	}

	public AuthenticationFailureReason getFailureCause() {
		return failureCause;
	}

	@Override
	public String getMessage() {
		// super.getMessage() is null for every constructor here, because none of them passes a
		// message to Exception.
		if (this.message != null) {
			return this.message;
		}
		return super.getMessage();
	}

	public String getSummaryText() {
		// For example, an Unknown reason with root class IllegalArgumentException shows the
		// unknown text followed by " (IllegalArgumentException)".
		if (failureCause == AuthenticationFailureReason.Unknown && rootExceptionClass != null) {
			return failureCause.getSummaryText() + " (" + rootExceptionClass.getSimpleName() + ")";
		} else {
			return failureCause.getSummaryText();
		}
	}

}
