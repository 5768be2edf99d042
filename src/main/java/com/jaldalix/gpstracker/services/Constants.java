package com.jaldalix.gpstracker.services;

/**
 * Ids shared by the tracking services: the notification ids they pass to startForeground and the
 * notification channel their notifications are posted on (utils.Notify creates it).
 */
public class Constants {

    /**
     * Id of the notification that keeps a service in the foreground (DemandService, and
     * LocationService while driving). startForeground refuses 0, and push notifications use member
     * user ids, which start at 1, so both ids are kept far above them.
     */
    public final static int FOREGROUND_SERVICE = 910001;

    /**
     * Id of the short notification that only meets the startForeground rule of API 26+ and times
     * out after 5 seconds. Different from FOREGROUND_SERVICE, so one never replaces the other.
     */
    public final static int FOREGROUND_SHORT_SERVICE = 910002;

    /**
     * Channel of every tracking-service notification.
     */
    public final static String DRIVE_NOTIFICATION_CHANNEL = "LocLiteDrive";

}
