package com.renvaro.business.auth.actions;

import com.renvaro.business.RemoteConnectionState;
import com.renvaro.business.auth.AuthenticationOperationException;
import com.renvaro.common.BlockingWait;
import com.renvaro.common.IWait;
import com.renvaro.common.SteppedRetryStrategy;
import com.renvaro.utilities.EventLog;

import org.joda.time.DateTime;

/**
 * Performs identity service actions with stepped retries.
 */
public class IdentityServiceActionCaller {
	private static final String RETRY_STEPS_DEFINITION = "1:10|3:30|6:60";
	private static final int MAX_RETRY_WAIT = 180;
	private static final String TAG = IdentityServiceActionCaller.class.getName();

	private boolean _isRetryPending;
	private Exception _lastException;
	private DateTime _nextRetryAt;

	private void setIsRetryPending(boolean value) {
		// Retry pending state is not tracked; intentionally does nothing.
	}

	private void setNextRetryAt(DateTime value) {
		this._nextRetryAt = value;
	}

	private void waitBeforeRetry(Throwable ex, IWait wait) {
		//Lets not mask errors from the service caller.
		if (ex != null) {
			EventLog.logException(TAG, ex);
		}

		RemoteConnectionState.getInstance().resetConnectionStateAfterLogOut();
		setIsRetryPending(true);
		DateTime now = new DateTime();
		// Each call moves the strategy on to its next step; reset() in doServiceActionWithRetry
		// restarts the steps.
		int nextWaitTime = wait.getStrategy().getNextWaitTime();
		DateTime nextRetryAt = now;
		// A zero wait leaves the retry time at now; otherwise, e.g. 30 seconds gives now.millis +
		// 30,000.
		if (nextWaitTime != 0) {
			// next retry time is now plus the wait time in seconds
			nextRetryAt = now.plusSeconds(nextWaitTime);
		}
		setNextRetryAt(nextRetryAt);
		// wait synchronously
		wait.doWait();
		// reset next step timeframe and pending status.
		setNextRetryAt(null);
		setIsRetryPending(false);
	}

	/**
	 * Runs the action, retrying while the network is unavailable
	 * or the action fails with a network failure.
	 *
	 * @param action action to run
	 * @param wait   wait used between retries
	 * @return true if the action succeeded
	 */
	public boolean doServiceActionWithRetry(IIdentityServiceAction action, IWait wait) {

		// Restarts the step sequence so a reused wait does not carry on from an earlier run.
		wait.getStrategy().reset();

		// Loops until the action succeeds or fails for a reason other than network failure; while
		// the network stays unavailable it keeps waiting.
		while (true) {
			if (RemoteConnectionState.getInstance().isNetworkAvailable()) {
				boolean success = action.doAction();

				// On failure, the cast below needs an AuthenticationOperationException, which
				// GetUserAction and GetPasswordExpiryDateAction always store.
				if (success) {
					_lastException = null;
					return success;
				}

				//We only retry on network failure.
				if (((AuthenticationOperationException) action.getLastException()).getFailureCause() == AuthenticationOperationException.AuthenticationFailureReason.NetworkFailure) {
					waitBeforeRetry(null, wait);
					continue;
				}

				// Only a non-network failure is kept for getLastException().
				_lastException = action.getLastException();
				return success;
			}

			//wait for network to become available and check.
			waitBeforeRetry(null, wait);
		}

	}

	public Exception getLastException() {
		return _lastException;
	}

	public DateTime getNextRetryAt() {
		return _nextRetryAt;
	}


	public boolean isRetryPending() {
		return _isRetryPending;
	}
	
	/**
	 * Main entry point to call whatever action
	 * 
	 * @param action action to run
	 * @return true if the action succeeded
	 */
	public boolean performActionWithRetryStrategy(IIdentityServiceAction action)
	{
		//Stepped retries.
		IWait wait = new BlockingWait(new SteppedRetryStrategy(IdentityServiceActionCaller.RETRY_STEPS_DEFINITION, MAX_RETRY_WAIT));
		// Cleared so a failure from a previous call is not reported for this one.
		_lastException = null;
		try
		{
			return this.doServiceActionWithRetry(action, wait);
		}
		finally
		{
			// Closes the wait on every exit path.
			wait.close();
		}
	}

}
