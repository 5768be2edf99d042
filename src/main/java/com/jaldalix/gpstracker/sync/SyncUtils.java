package com.jaldalix.gpstracker.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * this class contains functions that handle synchronization
 */
public class SyncUtils {


    /**
     * Create the sync account and its periodic sync configuration, and run an initial sync on first setup.
     */
    public static void CreateSyncAccount(Context context) {

        // Initialize Required Variables.
        Account account;
        // Sets up the sync account and the hourly periodic sync once, then starts a first sync.
        AccountManager acManager;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // setupComplete lets a first sync run even when the account already exists, for example
        // after prefs were cleared.
        boolean newAccount = false, setupComplete = preferences.getBoolean(Constants.PREF_SETUP_COMPLETE, false);

        // Create New Account Object For Sync Adapter.
        account = LifeAccount.GetAccount(Constants.ACCOUNT_TYPE);

        // Create New AccountManager Instance.
        acManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

        // Add The Account Explicitly To Account Manager.
        if(acManager != null){

            // Returns false when the account already exists, so the sync settings below are
            // applied only once per account.
            if(acManager.addAccountExplicitly(account, null, null)){

                // Allow Account To Sync Automatically.
                ContentResolver.setIsSyncable(account, Constants.CONTENT_AUTHORITY, 1);
                // Periodic syncs need this flag as well as addPeriodicSync; SYNC_FREQUENCY is in
                // seconds, 3600 giving one hour.
                ContentResolver.setSyncAutomatically(account, Constants.CONTENT_AUTHORITY, true);

                // Add Periodic Sync Request.
                ContentResolver.addPeriodicSync(account, Constants.CONTENT_AUTHORITY, new Bundle(), Constants.SYNC_FREQUENCY);

                newAccount = true;
            }
        }

        // The flag is written only after the sync request, and commit writes it synchronously so a
        // quick restart does not repeat setup.
        if (newAccount || !setupComplete) {
            //Run Sync
            TriggerRefresh();

            //Set Setup Complete
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(Constants.PREF_SETUP_COMPLETE, true).commit();
        }

    }


    /**
     * Kick Off SyncAdapter For Manual Sync.
     */
    public static void TriggerRefresh() {

        // Create Bundle And Pass "Force Upload/Download".
        Bundle bundle = new Bundle();
        // Manual plus expedited asks the framework to run at once, ignoring backoff and sync
        // settings.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // Request Sync.
        ContentResolver.requestSync(LifeAccount.GetAccount(Constants.ACCOUNT_TYPE), Constants.CONTENT_AUTHORITY, bundle);
    }

    /**
     * Kick Off SyncAdapter For Manual Sync.
     */
    public static void TriggerDataSync(Bundle bundle) {

        // Create Bundle And Pass "Force Upload/Download".
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // Mutates the caller's bundle; its keys reach onPerformSync as extras, so a non-null
        // bundle skips the routine sync there.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

        // Request Sync.
        ContentResolver.requestSync(LifeAccount.GetAccount(Constants.ACCOUNT_TYPE), Constants.CONTENT_AUTHORITY, bundle);
    }
}
