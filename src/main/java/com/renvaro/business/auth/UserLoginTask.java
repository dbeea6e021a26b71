/*
 * Runs one login attempt as a Runnable and hands the result to a subclass through onPostExecute on
 * the same thread. Without a token server URL it logs in with the username and password. With one,
 * it runs a token refresh using the password field as the refresh token. On success it stores the
 * returned value as the current credentials' password.
 */
package com.renvaro.business.auth;

import android.content.Context;

import com.renvaro.business.UserLoginResult;
import com.renvaro.services.logging.LogSeverity;
import com.renvaro.utilities.EventLog;

public abstract class UserLoginTask implements Runnable
{
    private Context context;
    private String username;
    private String password;
    private String state;
    private String verificationCode;

    public UserLoginTask(
            Context   context,
            String     username,
            String     password,
            String     state,
            String     verificationCode
    )
    {
        this.context        = context;
        this.username       = username;
        this.password       = password;
        this.state          = state;
        this.verificationCode = verificationCode;
    }

    /**
     * Never throws: any Throwable is logged with the username and returned as a failed result.
     */
    public UserLoginResult authenticate() {
        try {
            if (TokenServiceUtils.getTokenServiceUrl() == null) {
                return LoginFunctions.tryLoginWithUsernameAndPassword(
                        this.context,
                        this.username,
                        this.password,
                        this.state,
                        this.verificationCode
                );
            }
            else {
                final UserLoginResult result = TokenServiceUtils.performTokenRefresh(context, this.password);
                
                // The null check covers a refresh that produced neither a response nor an error.
                if (result != null && result.isSuccess())
                    NewAuthenticator.getInstance().getCurrentCredentials().updatePassword(result.getPassword());
                
                return result;
            }
        } catch (Throwable ex) {
            EventLog.logException(LogSeverity.Warning, ex, String.format("Error authenticating user '%s'", this.username));
            return new UserLoginResult(ex);
        }
    }

    @Override
    public void run() {
        onPostExecute(authenticate());
    }

    /**
     * Only calls onCancelled; a run already in progress is not stopped.
     */
    public void cancel() {
        onCancelled();
    }

    public abstract void onPostExecute(UserLoginResult result);

    public abstract void onCancelled();
}
