/*
 * Creates and drops the four tables that hold a calendar snapshot: events, reminders, attendees
 * and instances. create issues plain CREATE TABLE statements without IF NOT EXISTS, so it expects
 * the tables to be absent. remove drops each table only if it exists, so calling remove and then
 * create rebuilds all four empty. Every table has an autoincrement _id and a user_id column, and
 * the other three tables carry an event_id column.
 */
package com.chinamobile.mcloud.sdk.backup.db;

import android.database.sqlite.SQLiteDatabase;


public class SnapshotCalDB
{
	/**
	 * These names are public static and not final, and the SQL below reads them at call time, so
	 * reassigning one changes which table create and remove affect.
	 */
	public static String TABLE_EVENTS = "snapshot_events";
	public static String TABLE_REMINDERS = "snapshot_reminders";
	public static String TABLE_ATTENDEES = "snapshot_attendees";
	public static String TABLE_INSTANCES = "snapshot_instances";

	public static void create(SQLiteDatabase db)
	{
		createEventsTable(db);
		createRemindersTable(db);
		createAttendeesTable(db);
		createInstancesTable(db);
	}

	public static void remove(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ATTENDEES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_INSTANCES);
	}

	private static void createEventsTable(SQLiteDatabase db)
	{
		// Start and end times such as dtstart and dtend are integer columns, while duration and
		// rrule are stored as text.
		db.execSQL("create table " + SnapshotCalDB.TABLE_EVENTS + "(_id INTEGER primary key autoincrement," +
                "user_id text," +
                "calendar_id integer," +
                "catalog_id integer," +
                "event_id integer," +
                "uid integer," +
                "title text," +
                "description text," +
                "eventLocation text," +
                "eventTimezone text," +
                "dtstart integer," +
                "dtend integer," +
                "duration text," +
                "allDay integer," +
                "hasAlarm integer," +
                "hasAttendeeData integer," +
                "organizer text," +
                "rrule text," +
                "selfAttendeeStatus integer)");
	}

	private static void createRemindersTable(SQLiteDatabase db)
	{
		db.execSQL("create table " + SnapshotCalDB.TABLE_REMINDERS
				+ "(_id INTEGER primary key autoincrement,user_id text,event_id integer,minutes integer,method integer)");

	}

	private static void createAttendeesTable(SQLiteDatabase db)
	{
		db.execSQL("create table " + SnapshotCalDB.TABLE_ATTENDEES
				+ "(_id INTEGER primary key autoincrement,user_id text,event_id integer,attendeeEmail text," +
                "attendeeName text,attendeeRelationship integer,attendeeStatus integer,attendeeType integer)");

	}

	private static void createInstancesTable(SQLiteDatabase db)
	{
		// Each row holds begin and end values plus separate day and minute columns, linked to an
		// event through event_id.
		db.execSQL("create table " + SnapshotCalDB.TABLE_INSTANCES + "(_id INTEGER primary key autoincrement,user_id text," +
                "event_id integer,begin integer,end integer,startDay integer,endDay integer,startMinute integer,endMinute integer)");
	}
}
