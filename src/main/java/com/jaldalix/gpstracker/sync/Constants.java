package com.jaldalix.gpstracker.sync;

/**
 * Constants for the SyncAdapter. This class controls how often syncs occur (configured to sync every hour) as well as the account type,
 * authority, and user's displayed name.
 */
public class Constants {

    /**
     * Content provider authority
     */
    public static final String CONTENT_AUTHORITY = "com.jaldalix.gpstracker.sync.provider";

    /**
     * Account type string
     */
    public static final String ACCOUNT_TYPE = "com.jaldalix.gpstracker.account";

    /**
     * Account
     */
    public static final String ACCOUNT_NAME = "LocLite";


    /**
     * Time for synchronization in secs
     */
    public static final long SYNC_FREQUENCY = 60 * 60;  // 1 hour (in seconds)


    /**
     * Sync on install or not
     */
    public final static String PREF_SETUP_COMPLETE = "setup_complete";

}
