/*
 * Table names shared by the schema in DataService and the data classes that query it. Tables are
 * only created when the database is first built or upgraded, so a renamed table needs a
 * DATABASE_VERSION bump before existing installs have it.
 */
package com.jaldalix.gpstracker.data;

public class Constants {

    //database tables
    public final static String TABLE_PREFER = "prefer";
    public final static String TABLE_USER = "users";
    /**
     * CircleData's positional reads depend on the column order this table is created with in
     * DataService.
     */
    public final static String TABLE_CIRCLE = "circles";
    public final static String TABLE_MEMBER = "members";
    public final static String TABLE_LOCATION = "locations";
    public final static String TABLE_PLACE = "places";
    public final static String TABLE_HELP = "emergency";
    public final static String TABLE_DISPATCHER = "dispatcher";
    public final static String TABLE_TRANSITION = "transition";
    public final static String TABLE_ALERT = "alert";
    public final static String TABLE_MONITOR = "monitor";
    public final static String TABLE_STATUS = "status";
    public final static String TABLE_HISTORY = "history";
    public final static String TABLE_ORDER = "orders";
    public final static String TABLE_SCHEDULE = "schedule";
    public final static String TABLE_RESTRICT = "restriction";
    public final static String TABLE_SENSORS = "sensors";
    public final static String TABLE_MANAGE = "support";


    /**
     * TABLE_EVENT and TABLE_TRANSITION are separate tables, each with its own create string in
     * DataService.
     */
    public final static String TABLE_EVENT = "events";
    public final static String TABLE_TIMELINE = "timeline";

}
