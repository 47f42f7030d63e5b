/*
 * Gives the system account framework a binder for a minimal authenticator, and builds the fixed
 * Account that sync requests use. The service creates its authenticator in onCreate, and onBind
 * hands that one instance's binder to every client. getAccount is static and separate from the
 * service: it builds the account from two string resources through the application context, so
 * that context must already be available.
 */
package pl.com.tt.msport.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import pl.com.tt.msport.MSportsApplication;
import pl.com.tt.msport.khsanok.R;

/**
 * Authenticator service for the app's local sync account. The account has no credentials: it only
 * lets the sync adapters run, so no account is added or confirmed through it and the other
 * operations are unsupported.
 */
public class GenericAccountService extends Service {

    private Authenticator authenticator;

    /**
     * The one sync account, of type @string/account_type (the type named in the authenticator and
     * sync-adapter XML), named after the app.
     */
    public static Account getAccount() {
        // Account compares by name and type, so each call's new object equals the one before;
        // changing either string resource makes it a different account.
        Context context = MSportsApplication.getAppContext();
        return new Account(context.getString(R.string.app_name), context.getString(R.string.account_type));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once per service instance and reused for every bind.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // The throwing methods reject the call outright, while addAccount and
            // confirmCredentials return null instead.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            // Returns null for every accountType and option, and creates no account.
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account,
                Bundle options) throws NetworkErrorException {
            // Returns null without looking at the account or options.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
                String[] features) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
