package com.jaldalix.gpstracker.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The account the sync adapter syncs with, and the service that exposes its authenticator.
 * Android adds an account only for a type some app authenticates, so this service must be declared
 * for com.jaldalix.gpstracker.account. The account has no password or token: the authenticator
 * does nothing.
 */
public class LifeAccount extends Service {

    private Authenticator authenticator;

    /**
     * Account equality is by name and type, so every call for the same type denotes the same
     * account.
     */
    public static Account GetAccount(String accountType) {
        return new Account(Constants.ACCOUNT_NAME, accountType);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One authenticator per service instance, reused for every bind.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder through which the AccountManager reaches the authenticator.
        return authenticator.getIBinder();
    }

    /**
     * Answers every request with null: there are no credentials, tokens or features to handle.
     */
    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            // Nothing is collected from the user: there is no login screen for this account.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            // There are no tokens; a caller asking for one gets no result bundle.
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            return null;
        }
    }
}
