/*
 * Stores captured notifications and app-made ad or promo items as ActiveAndroid rows in the
 * NotificationEntries table, and reads them back. Static factories copy a parsed result or caller
 * arguments into a new entry, fill fixed defaults and save it, while the update helpers rewrite an
 * existing entry in place. Query helpers filter on the integer status code, the important flag and
 * groupType, and getAllEntries splits visible rows into one priority group plus groups built by
 * NotificationEntryGroup. Instance setters either save the whole row or run a one-column UPDATE
 * keyed by the row Id, so the entry must have been saved first to have an Id.
 */
package com.obvolia.androscreen.echo.db;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.text.format.Time;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.obvolia.androscreen.echo.NotificationParserResult;
import com.obvolia.androscreen.echo.R;
import com.obvolia.androscreen.echo.SimpleLogger;
import com.obvolia.androscreen.echo.admediator.AdUnit;

import java.util.ArrayList;
import java.util.List;

@Table(name = "NotificationEntries")
public class NotificationEntry extends Model {

	@Column(name = "packageID", notNull = true)
	public String packageID;

	/**
	 * May be null. exists() matches a null tag with IS NULL, because a plain equality test in SQL
	 * never matches NULL.
	 */
	@Column(name = "tag")
	public String tag;	
	
	@Column(name = "notificationID", notNull = true)
	public int notificationID;

	@Column(name = "title", notNull = true)
	public String title;

	@Column(name = "content", notNull = true)
	public String content;

	@Column(name = "appName", notNull = true)
	public String appName;
	
	/**
	 * Held in memory only; the column-backed imageID is what a reloaded entry keeps.
	 */
	public Bitmap image;

	@Column(name = "category", notNull = true)
	public String category;

	/**
	 * Not persisted, so every entry loaded from the database starts with null here until
	 * getUpdateTime() fills it.
	 */
	private Time lastupdate;

	/**
	 * Sort key for every time-ordered query and the target moment for timed bounces set in
	 * setBounceType().
	 */
	@Column(name = "time", notNull = true)
	private Time time;

	/**
	 * Stored by SQLite as 0 or 1, which is why the queries compare it with integer literals.
	 */
	@Column(name = "important", notNull = true)
	public boolean important;

	@Column(name = "pinned", notNull = true)
	public boolean pinned;

	/**
	 * One of the STATUS_* codes below; queries treat values up to STATUS_SHOWN_DEFAULT as still
	 * live and 4 to 9 as scheduled bounces.
	 */
	@Column(name = "status", notNull = true)
	public int status;

	@Column(name = "imageID")
	public int imageID;

	@Column(name = "classified", notNull = true)
	public boolean classified;

	@Column(name = "groupType", notNull = true)
	public int groupType;

	public String toastText;

	public AdUnit mediatedAdUnit;

	/**
	 * In-memory display flags, reset to their defaults whenever an entry is loaded again.
	 */
	private boolean isNew = true;

	private boolean isNewest = false;

	private PendingIntent intent;

	private String notificationKey;

	public static final String PRIORITY = "PRIORITY";
	public static final String PERSONALIZATION = "PERSONALIZATION";
	public static final String PROMOTION = "PROMOTION";
	public static final String FB_AD = "FB_AD";
	public static final String MEDIATED_AD = "MEDIATED_AD";
	public static final String HEYZAP_AD = "HEYZAP_AD";
	public static final String YH_AD = "YH_AD";
	public static final String INMOBI_AD = "INMOBI_AD";
	
	public static final int DEFAULT_AD_IMAGE = R.drawable.ic_bird;
	public static final int ECHO_AD_IMAGE = 1;

	/**
	 * The order matters: the duplicate checks use status <= STATUS_SHOWN_DEFAULT, which covers
	 * codes 0, 1 and 2 only.
	 */
	public static final int STATUS_READY_TO_DISPLAY = 0;
	public static final int STATUS_DISMISSED = 1;
	public static final int STATUS_SHOWN_DEFAULT = 2;
	public static final int STATUS_SHOWN_IMPORTANT = 3;
	/**
	 * Codes 4 to 9 mark an entry as parked for a later reminder; setBounceType() writes them and
	 * getBounceEntries()/getTimeBounceEntries() read them back.
	 */
	public static final int STATUS_TO_BOUNCE_HOME = 4;
	public static final int STATUS_TO_BOUNCE_WORK = 5;
	public static final int STATUS_TO_BOUNCE_OUT = 6;
	public static final int STATUS_TO_BOUNCE_HOUR = 7;
	public static final int STATUS_TO_BOUNCE_MORNING = 8;
	public static final int STATUS_TO_BOUNCE_DAY = 9;

	/**
	 * Runtime-only tracking flags with no column, so they reset to false for each loaded instance.
	 */
	public boolean impressionLogged = false;
	public boolean impressionTrackDecided = false;
	public boolean impressionNotTrack = false;
	public boolean updating = false;

	/**
	 * Builds and saves an entry from a parsed system notification. The category is looked up from
	 * the package, the item starts unpinned, unclassified and ready to display, and groupType
	 * comes from the parser.
	 */
	public static NotificationEntry add(NotificationParserResult result) {
		final NotificationEntry entry = new NotificationEntry();

		entry.packageID = result.getPackageName();
		entry.tag = result.getTagName();		
		entry.notificationID = result.getNotificationID();
		entry.title = result.getTitleText();
		entry.content = result.getContentText();
		entry.appName = result.getAppName();
		entry.category = AppStat.getCategoryByPackage(result.getPackageName());
		entry.time = result.getTime();
		entry.important = result.isImportant();
		entry.pinned = false;
		entry.status = STATUS_READY_TO_DISPLAY;
		entry.imageID = result.getSmallIconID();
		entry.classified = false;

		entry.groupType = result.getGroupType();

		// save() inserts the row and assigns the Id that the one-column setters below rely on.
		entry.save();

		return entry;
	}
	
	/**
	 * Creates a saved ad entry under this app's own package with appName YH_AD. It is marked
	 * classified, so it skips whatever classification step handles unclassified entries.
	 */
	public static NotificationEntry addYHNotification(String title, String content, int emptyIcon, Bitmap image,
			int groupType, boolean important) {
		final NotificationEntry entry = new NotificationEntry();

		entry.packageID = "com.obvolia.androscreen.echo";
		entry.tag = null;			
		// The random ID falls in 0 to 999999; it is not checked against existing rows.
		entry.notificationID = (int) (Math.random() * 1E06);
		entry.title = title;
		entry.content = content;
		entry.appName = YH_AD;
		entry.category = PERSONALIZATION;
		entry.groupType = groupType;
		entry.important = important;

		final Time time = new Time();
		time.setToNow();
		entry.time = time;
		// lastupdate is set here but is not persisted, so only this instance keeps it.
		entry.lastupdate = time;

		entry.pinned = false;
		entry.status = STATUS_READY_TO_DISPLAY;
		entry.classified = true;
		entry.imageID = emptyIcon;
		entry.image = image;

		entry.save();

		return entry;
	}

	/**
	 * Same defaults as addYHNotification() except appName is FB_AD.
	 */
	public static NotificationEntry addFBNotification(String title, String content, int emptyIcon, Bitmap image,
			int groupType, boolean important) {
		final NotificationEntry entry = new NotificationEntry();

		entry.packageID = "com.obvolia.androscreen.echo";
		entry.tag = null;			
		entry.notificationID = (int) (Math.random() * 1E06);
		entry.title = title;
		entry.content = content;
		entry.appName = FB_AD;
		entry.category = PERSONALIZATION;
		entry.groupType = groupType;
		entry.important = important;

		final Time time = new Time();
		time.setToNow();
		entry.time = time;
		entry.lastupdate = time;

		entry.pinned = false;
		entry.status = STATUS_READY_TO_DISPLAY;
		entry.classified = true;
		entry.imageID = emptyIcon;
		entry.image = image;

		entry.save();

		return entry;
	}

	/**
	 * Unlike the other ad factories, the caller's package name is stored as packageID, which
	 * getResourcesForApp() later uses to look up that package's resources.
	 */
	public static NotificationEntry addMediatedAdNotification(String packageName, String title, String content, int emptyIcon, Bitmap image,
			int groupType, boolean important) {
		final NotificationEntry entry = new NotificationEntry();

		entry.packageID = packageName;
		entry.tag = null;			
		entry.notificationID = (int) (Math.random() * 1E06);
		entry.title = title;
		entry.content = content;
		entry.appName = MEDIATED_AD;
		entry.category = PERSONALIZATION;
		entry.groupType = groupType;
		entry.important = important;

		final Time time = new Time();
		time.setToNow();
		entry.time = time;
		entry.lastupdate = time;

		entry.pinned = false;
		entry.status = STATUS_READY_TO_DISPLAY;
		entry.classified = true;
		entry.imageID = emptyIcon;
		entry.image = image;

		entry.save();

		return entry;
	}

	/**
	 * Overwrites an existing entry's text, image and timestamps and saves it. notificationID,
	 * important and groupType are kept.
	 */
	public static void updateFBNotification(NotificationEntry entry, String title, String content, int emptyIcon, Bitmap image) {
		entry.packageID = "com.obvolia.androscreen.echo";
		entry.tag = null;
		entry.title = title;
		entry.content = content;
		entry.appName = FB_AD;
		entry.category = PERSONALIZATION;			
		final Time time = new Time();
		time.setToNow();
		entry.lastupdate = time;
		entry.time = time;
		entry.pinned = false;			
		// status is left unchanged
		entry.classified = true;
		entry.imageID = emptyIcon;			
		entry.image = image;		
		entry.save();  
	}
	
	/**
	 * Same as updateFBNotification() but tags the entry with appName YH_AD.
	 */
	public static void updateYHNotification(NotificationEntry entry, String title, String content, int emptyIcon, Bitmap image) {
		entry.packageID = "com.obvolia.androscreen.echo";
		entry.tag = null;
		entry.title = title;
		entry.content = content;
		entry.appName = YH_AD;
		entry.category = PERSONALIZATION;
		final Time time = new Time();
		time.setToNow();
		entry.lastupdate = time;
		entry.time = time;
		entry.pinned = false;			
		// status is left unchanged
		entry.classified = true;
		entry.imageID = emptyIcon;			
		entry.image = image;		
		entry.save();
	}

	/**
	 * Title and content come from the ad unit's title and subtitle. packageID is reset to this
	 * app's package, even if the entry was created with another package name.
	 */
	public static void updateMediatedAdNotification(NotificationEntry entry, AdUnit adunit, int emptyIcon, Bitmap image) {
		entry.packageID = "com.obvolia.androscreen.echo";
		entry.tag = null;
		entry.title = adunit.getTitle();
		entry.content = adunit.getSubtitle();
		entry.appName = MEDIATED_AD;
		entry.category = PERSONALIZATION;			
		final Time time = new Time();
		time.setToNow();
		entry.lastupdate = time;
		entry.time = time;
		entry.pinned = false;			
		// status is left unchanged
		entry.classified = true;
		entry.imageID = emptyIcon;			
		entry.image = image;		
		entry.save();  
	}
	
	/**
	 * Unlike the other update helpers, the original time is kept when present, so the item holds
	 * its place in time-ordered lists; it is set to now only when missing. groupType is forced to
	 * promotion.
	 */
	public static void updateHeyzapNotification(NotificationEntry entry, String title, String content, int emptyIcon, Bitmap image, 
			String adTag, boolean important) {
		entry.packageID = "com.obvolia.androscreen.echo";
		entry.tag = null;
		entry.title = title;
		entry.content = content;
		entry.appName = HEYZAP_AD;
		entry.category = PERSONALIZATION;
		
		final Time time = new Time();
		time.setToNow();
		
		if (entry.time == null) {
			entry.time = time;
		}

		entry.important = important;
		entry.pinned = false;			
		// status is left unchanged
		entry.classified = true;
		entry.imageID = emptyIcon;
		entry.image = image;		
		entry.groupType = NotificationEntryGroup.GROUPING_TYPE_PROMOTION;
		entry.save();
	}

	/**
	 * Saves a promotion-group ad entry with appName HEYZAP_AD. lastupdate is left null here, so
	 * getUpdateTime() will fill it on first call.
	 */
	public static NotificationEntry addHeyzapNotification(String title, String content, int emptyIcon, Bitmap image,
		String tag, boolean important) {
		final NotificationEntry entry = new NotificationEntry();

		entry.packageID = "com.obvolia.androscreen.echo";
		entry.tag = null;	
		entry.notificationID = (int) (Math.random() * 1E06);
		entry.title = title;
		entry.content = content;
		entry.appName = HEYZAP_AD;
		entry.category = PERSONALIZATION;			
		final Time time = new Time();
		time.setToNow();
		entry.time = time;
		entry.important = important;
		entry.pinned = false;			
		entry.status = STATUS_READY_TO_DISPLAY;
		entry.classified = true;
		entry.imageID = emptyIcon;
		entry.image = image;
		entry.groupType = NotificationEntryGroup.GROUPING_TYPE_PROMOTION;
		entry.save();
		return entry;
	}
	
	/**
	 * Saves a promotion-group ad entry with the same field layout as addHeyzapNotification();
	 * appName is set to FB_AD.
	 */
	public static NotificationEntry addInmobiNotification(String title, String content, int emptyIcon, Bitmap image, 
			boolean important) {
		final NotificationEntry entry = new NotificationEntry();

		entry.packageID = "com.obvolia.androscreen.echo";
		entry.tag = null;	
		entry.notificationID = (int) (Math.random() * 1E06);
		entry.title = title;
		entry.content = content;
		entry.appName = FB_AD;
		entry.category = PERSONALIZATION;			
		final Time time = new Time();
		time.setToNow();
		entry.time = time;
		entry.important = important;
		entry.pinned = false;			
		entry.status = STATUS_READY_TO_DISPLAY;
		entry.classified = true;
		entry.imageID = emptyIcon;
		entry.image = image;
		entry.groupType = NotificationEntryGroup.GROUPING_TYPE_PROMOTION;
		entry.save();
		return entry;
	}
	
	/**
	 * Saves an app-made message as important and auto-grouped. Because important is true,
	 * getAllEntries() puts it in the priority group while its status is 0 or 2.
	 */
	public static NotificationEntry addEchoNotification(String title, String content, int imageResourceID) {
		final NotificationEntry entry = new NotificationEntry();

		entry.packageID = "com.obvolia.androscreen.echo";
		entry.tag = null;			
		entry.notificationID = (int) (Math.random() * 1E06);
		entry.title = title;
		entry.content = content;
		entry.appName = "Echo";
		entry.category = PERSONALIZATION;
		final Time time = new Time();
		time.setToNow();
		entry.time = time;
		entry.important = true;
		entry.pinned = false;
		entry.status = STATUS_READY_TO_DISPLAY;
		entry.classified = false;
		entry.imageID = imageResourceID;

		entry.groupType = NotificationEntryGroup.GROUPING_TYPE_AUTO;

		entry.save();

		return entry;
	}

	/**
	 * Builds exactly the same entry as addEchoNotification().
	 */
	public static NotificationEntry addMSNotification(String title, String content, int imageResourceID) {
		final NotificationEntry entry = new NotificationEntry();

		entry.packageID = "com.obvolia.androscreen.echo";
		entry.tag = null;			
		entry.notificationID = (int) (Math.random() * 1E06);
		entry.title = title;
		entry.content = content;
		entry.appName = "Echo";
		entry.category = PERSONALIZATION;
		final Time time = new Time();
		time.setToNow();
		entry.time = time;
		entry.important = true;
		entry.pinned = false;
		entry.status = STATUS_READY_TO_DISPLAY;
		entry.classified = false;
		entry.imageID = imageResourceID;

		entry.groupType = NotificationEntryGroup.GROUPING_TYPE_AUTO;

		entry.save();

		return entry;
	}

	/**
	 * Saves a non-important, classified promotion entry that counts toward getNumAds() and
	 * getNumNonPriorityAds().
	 */
	public static NotificationEntry addPromotionNotification(String title, String content, int imageResourceID) {
		final NotificationEntry entry = new NotificationEntry();

		entry.packageID = "com.obvolia.androscreen.echo";
		entry.tag = null;			
		entry.notificationID = (int) (Math.random() * 1E06);
		entry.title = title;
		entry.content = content;
		entry.appName = PROMOTION;
		entry.category = PERSONALIZATION;
		final Time time = new Time();
		time.setToNow();
		entry.time = time;
		entry.important = false;
		entry.pinned = false;
		entry.status = STATUS_READY_TO_DISPLAY;
		entry.classified = true;
		entry.imageID = imageResourceID;
		entry.groupType = NotificationEntryGroup.GROUPING_TYPE_PROMOTION;
		
		entry.save();
		
		return entry;
	}

	/**
	 * Returns the first live row with the same package, title and content, ignoring tag and
	 * notificationID, or null if none. A live row is status 0, 1 or 2.
	 */
	public static NotificationEntry getDuplicate(NotificationParserResult result) {
		return new Select().from(NotificationEntry.class)
						   .where("packageID = ? AND title = ? AND content = ? AND status <= ?", 
								   result.getPackageName(), result.getTitleText(), 
								   result.getContentText(), STATUS_SHOWN_DEFAULT)
						   .executeSingle();
	}

	/**
	 * Same query as getDuplicate(), reduced to whether a match exists.
	 */
	public static boolean isKikDuplicate(NotificationParserResult result) {
		return new Select().from(NotificationEntry.class)
						   .where("packageID = ? AND title = ? AND content = ? AND status <= ?", 
								   result.getPackageName(), result.getTitleText(), 
								   result.getContentText(), STATUS_SHOWN_DEFAULT)
						   .executeSingle() != null;
	}

	/**
	 * A stricter match than getDuplicate(): tag and notificationID must also agree, and all six
	 * conditions must hold on a row with status 0 to 2.
	 */
	public static boolean exists(NotificationParserResult result) {
		NotificationEntry match;
		// Two query forms are needed, since binding null to "tag = ?" would compare with NULL and
		// match nothing.
		if (result.getTagName() == null) {
			match = new Select().from(NotificationEntry.class)
						   		   					   .where("packageID = ? AND tag IS NULL AND notificationID = ? AND title = ? AND " +
									   		   					   "content = ? AND status <= ?", 
											   		           result.getPackageName(), result.getNotificationID(), result.getTitleText(), 
											   		           result.getContentText(), STATUS_SHOWN_DEFAULT)
											   			   .executeSingle();
		}
		else {
			match = new Select().from(NotificationEntry.class)
														   .where("packageID = ? AND tag = ? AND notificationID = ? AND title = ? AND " +
																	   "content = ? AND status <= ?", 
															   result.getPackageName(), result.getTagName(), result.getNotificationID(), 
															   result.getTitleText(), 
															   result.getContentText(), STATUS_SHOWN_DEFAULT)
														   .executeSingle();
		}

		return match != null;

	}

	/**
	 * Returns the list that gets displayed. Important rows with status 0 or 2, newest first, form
	 * one priority group at index 0. Non-important rows with the same statuses follow, split by
	 * NotificationEntryGroup.getGroups(). Dismissed and bounced rows are excluded.
	 */
	public static List<NotificationEntryGroup> getAllEntries(Context context) {
		List<NotificationEntryGroup> notiGroupList = new ArrayList<NotificationEntryGroup>();

		List<NotificationEntry> entries = new Select().from(NotificationEntry.class)
													  .where("(status = ? OR status = ?) AND important = ?", 
															  STATUS_READY_TO_DISPLAY, STATUS_SHOWN_DEFAULT, 1)
													  .orderBy("time DESC")
													  .execute();

		// Priority Group
		if (entries.size() > 0) {
			NotificationEntryGroup priorityGroup = new NotificationEntryGroup(NotificationEntryGroup.CATEGORY_PRIORITY, entries, context);
			
			notiGroupList.add(priorityGroup);
		}

		entries = new Select().from(NotificationEntry.class)
							  .where("(status = ? OR status = ?) AND important = ?", 
									  STATUS_READY_TO_DISPLAY, STATUS_SHOWN_DEFAULT, 0)
							  .orderBy("time DESC")
							  .execute();

		notiGroupList.addAll(NotificationEntryGroup.getGroups(entries, context));

		return notiGroupList;
	}

	/**
	 * Any status is returned, including dismissed and bounced rows, in no set order.
	 */
	public static List<NotificationEntry> getAllEntriesWithGroupType(int groupType) {
		List<NotificationEntry> entries = new Select().from(NotificationEntry.class)
											          .where("groupType = ?", groupType)
											          .execute();

		return entries;
	}

	/**
	 * Returns the rows parked under one bounce code, newest time first; getTimeBounceEntries()
	 * adds the time filter.
	 */
	public static List<NotificationEntry> getBounceEntries(int bounceType) {
		List<NotificationEntry> entries = new Select().from(NotificationEntry.class)
											          .where("status = ?", bounceType)
											          .orderBy("time DESC")
											          .execute();

		return entries;
	}

	/**
	 * Counts promotion-group rows of every status and importance.
	 */
	public static int getNumAds() {
		List<NotificationEntry> adEntries = new Select().from(NotificationEntry.class)
												        .where("groupType = ?", NotificationEntryGroup.GROUPING_TYPE_PROMOTION)
												        .execute();

		return adEntries.size();
	}

	/**
	 * Like getNumAds() but only rows with important = 0.
	 */
	public static int getNumNonPriorityAds() {
		List<NotificationEntry> adEntries = new Select().from(NotificationEntry.class)
												        .where("groupType = ? AND important = ?", NotificationEntryGroup.GROUPING_TYPE_PROMOTION, 0)
												        .execute();

		return adEntries.size();
	}

	public static List<NotificationEntry> getEntriesWithTitle(String title) {
		return new Select().from(NotificationEntry.class)
						   .where("title = ?", title)
						   .execute();
	}

	/**
	 * Returns 0 for a null entry. Otherwise it counts rows sharing both notificationID and
	 * packageID, and the entry's own saved row is counted too.
	 */
	public static int getNumEntriesWithSameID(NotificationEntry entry) {
		int count = 0;
		if (entry != null) {
			List<NotificationEntry> entries = new Select().from(NotificationEntry.class)
														  .where("notificationID = ? AND packageID = ?", 
																  entry.notificationID, entry.packageID)
														  .execute();
			
			count = entries.size();
		}

		return count;
	}

	/**
	 * Counts important rows across all statuses, including dismissed and bounced ones.
	 */
	public static int getNumPriority() {
		List<NotificationEntry> priorityItems = new Select().from(NotificationEntry.class)
														    .where("important = ?", 1)
													        .execute();

		return priorityItems.size();
	}

	/**
	 * Every count helper here loads the matching rows and takes the list size instead of running a
	 * COUNT query.
	 */
	public static int getStatusCount(int status) {
		return new Select().from(NotificationEntry.class)
						   .where("status = ?", status)
						   .execute().size();
	}

	public static int getCategoryCount(String category) {
		return new Select().from(NotificationEntry.class)
						   .where("category = ?", category)
						   .execute().size();
	}

	public static int getEntryTypeCount(int groupType) {
		return new Select().from(NotificationEntry.class)
						   .where("groupType = ?", groupType)
						   .execute().size();
	}

	/**
	 * Returns rows with the given bounce status whose time is earlier than now. Now is passed as
	 * milliseconds from toMillis(false), so the comparison is against the current instant.
	 */
	public static List<NotificationEntry> getTimeBounceEntries(int status) {
		final Time time = new Time();
		time.setToNow();

		final List<NotificationEntry> bounceTimeEntries = new Select().from(NotificationEntry.class)
																	  .where("status = ? AND time < ?", 
																			  status, time.toMillis(false))
																      .orderBy("time DESC")
																      .execute();

		return bounceTimeEntries;
	}

	/**
	 * Deletes every unpinned row whatever its status, so pinned rows are the only ones kept.
	 */
	public static void dismissAllUnpinned() {
		new Delete().from(NotificationEntry.class)
					.where("pinned = ?", 0)
					.execute();
	}

	/**
	 * Seeds one entry per category, 13 in all. Content cycles through the four samples by i % 4,
	 * so category index 5 gets content index 1. IDs here fall in 0 to 99999.
	 */
	public static void addTestSample(Context context) {
		final ArrayList<String> titleArray = new ArrayList<String>();
		titleArray.add("Social title");
		titleArray.add("Personalization title");
		titleArray.add("News title");
		titleArray.add("Other title");

		final ArrayList<String> contentArray = new ArrayList<String>();
		contentArray.add("Social content");
		contentArray.add("Personalization content");
		contentArray.add("News content");
		contentArray.add("Other content");

		final ArrayList<String> categoryArray = new ArrayList<String>();
		categoryArray.add(PRIORITY);
		categoryArray.add(PERSONALIZATION);
		categoryArray.add("EDUCATION");
		categoryArray.add("SOCIAL");
		categoryArray.add("ENTERTAINMENT");
		categoryArray.add("MEDIA");
		categoryArray.add("LIFESTYLE");
		categoryArray.add("FINANCE");
		categoryArray.add("LOCAL");
		categoryArray.add("NAVIGATION");
		categoryArray.add("PRODUCTIVITY");
		categoryArray.add("SYSTEM");
		categoryArray.add("OTHER");

		for (int i = 0; i < categoryArray.size(); i++) {
			final NotificationEntry entry = new NotificationEntry();

			entry.packageID = context.getPackageName();
			entry.tag = null;			
			entry.notificationID = (int) (Math.random() * 100000.0);
			entry.title = categoryArray.get(i);
			entry.content = contentArray.get(i % contentArray.size());
			entry.appName = "Echo";
			entry.category = categoryArray.get(i);
			final Time time = new Time();
			time.setToNow();
			entry.time = time;
			entry.important = false;
			entry.pinned = false;
			entry.status = STATUS_READY_TO_DISPLAY;
			entry.classified = false;
			entry.imageID = R.drawable.ic_bird;

			entry.groupType = NotificationEntryGroup.GROUPING_TYPE_AUTO;
			entry.save();
		}
	}

	/**
	 * ActiveAndroid builds loaded rows through this no-argument constructor, and the static
	 * factories use it too.
	 */
	public NotificationEntry() { }

	/**
	 * The bounce type is the status code itself, so non-bounce statuses 0 to 3 are returned as
	 * they are.
	 */
	public int getBouncingType() {
		return status;
	}

	/**
	 * Maps bounce codes 4 to 9 to localized confirmation strings. Other statuses keep the fixed
	 * fallback text. The context is only dereferenced for codes 4 to 9.
	 */
	public String getBouncingTypeReadable(Context context) {
		String bounceTypeStr = "Reminder set";

		SimpleLogger.log("context is null %b", context == null);
		
		switch (status) {
			case STATUS_TO_BOUNCE_HOME:
				bounceTypeStr = context.getResources().getString(R.string.home_confirmation);
				break;
			case STATUS_TO_BOUNCE_WORK:
				bounceTypeStr = context.getResources().getString(R.string.work_confirmation);
				break;
			case STATUS_TO_BOUNCE_OUT:
				bounceTypeStr = context.getResources().getString(R.string.out_confirmation);
				break;
			case STATUS_TO_BOUNCE_HOUR:
				bounceTypeStr = context.getResources().getString(R.string.echo_hour_confirmation);
				break;
			case STATUS_TO_BOUNCE_MORNING:
				bounceTypeStr = context.getResources().getString(R.string.morning_confirmation);
				break;
			case STATUS_TO_BOUNCE_DAY:
				bounceTypeStr = context.getResources().getString(R.string.day_confirmation);
				break;
			default:
				break;
		}

		return bounceTypeStr;
	}

	public int getImageID() {
		return imageID;
	}

	public PendingIntent getIntent() {
		return intent;
	}

	public String getNotificationKey() {
		return notificationKey;
	}

	/**
	 * Returns null when the package manager throws for packageID, for example when no installed
	 * app has that package, so callers must handle null.
	 */
	public Resources getResourcesForApp(Context context) {
		Resources resources = null;

		try {
			resources = context.getPackageManager().getResourcesForApplication(packageID);
		} catch (Exception e) {
			// resources stay null when the app can't be found
		}
		return resources;
	}

	public Time getTime() {
		return time;
	}

	/**
	 * Today's local midnight is used as the cut-off. An entry timed after it shows a clock time:
	 * "14:05" in 24-hour mode or "2:05 PM" otherwise. Older entries show the abbreviated month and
	 * day of month.
	 */
	public String getTimeText(Context context) {
		final Time current = new Time();
		current.setToNow();
		// Zeroing hour, minute and second turns the current moment into the start of today.
		current.hour = 0;
		current.minute = 0;
		current.second = 0;		
		final String notificationTimeStr;
		if (current.before(time)) {
			if (DateFormat.is24HourFormat(context)) {
				notificationTimeStr = time.format("%H:%M");
			} else {
				notificationTimeStr = time.format("%-l:%M %p");
			}
		} else {
			notificationTimeStr = time.format("%b %-d");
		}
		return notificationTimeStr;
	}
	
	/**
	 * Lazily fills lastupdate with the current time on the first call and returns that same value
	 * afterwards. It is not saved, so a reloaded entry gets a fresh value.
	 */
	public Time getUpdateTime() {
		Time returnValue;
		if (lastupdate != null) {
			returnValue = lastupdate;
		} else {
			Time current = new Time();
			current.setToNow();
			lastupdate = current;
			
			returnValue = lastupdate;
		}
		return returnValue;
	}

	public boolean isClassified() {
		return classified;
	}

	public boolean isEntryNew() {
		return isNew;
	}

	public boolean isEntryNewest() {
		return isNewest;
	}

	public boolean isImportant() {
		return important;
	}

	public boolean isPinned() {
		return pinned;
	}

	/**
	 * Parks the entry under a bounce code, always marks it important, sets the target time for
	 * timed codes, then saves the whole row.
	 */
	public void setBounceType(int type) {

		status = type;
		important = true;

		Time now = new Time();
		now.setToNow();

		switch (type) {
			case STATUS_TO_BOUNCE_MORNING:
				// After 07:59 the reminder moves to tomorrow. At 09:30 monthDay is advanced by
				// one, giving tomorrow 06:55. At 05:00 the day is kept, giving 06:55 today.
				if (now.hour > 7) {
					now.monthDay += 1;
				}
				now.hour = 6;
				now.minute = 55;
				// normalize(true) carries an overflowing monthDay into the next month or year, for
				// example day 31 plus one becomes day 1 of the following month.
				now.normalize(true);
				time = now;
				Time current = new Time();
				current.setToNow();
				SimpleLogger.log("now diff %d", now.toMillis(false) - current.toMillis(false));
				break;
		  case STATUS_TO_BOUNCE_HOUR:
				// 55 minutes are added to the minute field with no normalize call here, so at
				// 14:30 the held fields read hour 14, minute 85.
				now.minute += 55;
				time = now;
				break;
		  case STATUS_TO_BOUNCE_DAY:
				// The target is 23 hours 55 minutes from now, set through the raw fields without
				// normalize.
				now.minute += 55;
				now.hour += 23;
				time = now;
				break;
			// Location-based codes keep the existing time; only status and important change.
			case STATUS_TO_BOUNCE_HOME:
			case STATUS_TO_BOUNCE_WORK:
			case STATUS_TO_BOUNCE_OUT:
			default:
				break;
		}

		save();
		
		// After the save, the loop only logs the current hour-bounce rows.
		List<NotificationEntry> bounceEntries = NotificationEntry.getBounceEntries(STATUS_TO_BOUNCE_HOUR);
		for (NotificationEntry entry: bounceEntries) {
			SimpleLogger.log("Bounce entry: " + entry.title + " " + entry.content);
		}
		
		SimpleLogger.log("Saved bounce type: " + type);
	}

	/**
	 * Changes only the classified column through a direct UPDATE by Id, so other unsaved field
	 * changes on this instance are not written.
	 */
	public void setClassified() {
		classified = true;

		new Update(NotificationEntry.class)
		.set("classified = ?", 1)
		.where("Id = ?", getId())
		.execute();
	}

	public void setEntryNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setEntryNewest(boolean isNewest) {
		this.isNewest = isNewest;
	}

	/**
	 * Writes only groupType, the same way setClassified() writes only its column.
	 */
	public void setGroupType(int type) {
		groupType = type;

		new Update(NotificationEntry.class)
		.set("groupType = ?", type)
		.where("Id = ?", getId())
		.execute();
	}

	/**
	 * Booleans are written as 1 or 0 to match how the queries read the important column.
	 */
	public void setImportant(boolean important) {
		
		this.important = important;

		new Update(NotificationEntry.class)
		.set("important = ?", important ? 1 : 0)
		.where("Id = ?", getId())
		.execute();
	}

	public void setIntent(PendingIntent intent) {
		this.intent = intent;
	}

	public void setNotificationKey(String key) {
		notificationKey = key;
	}

	/**
	 * Pinned rows are the ones dismissAllUnpinned() keeps.
	 */
	public void setPinned(boolean pin) {
		pinned = pin;

		new Update(NotificationEntry.class)
		.set("pinned = ?", pin ? 1 : 0)
		.where("Id = ?", getId())
		.execute();
	}

	/**
	 * Deletes the row outright instead of setting STATUS_DISMISSED, so the in-memory object
	 * outlives its database row.
	 */
	public void updateToDismissed() {
		new Delete().from(NotificationEntry.class)
					.where("Id = ?", getId())
					.execute();
	}

	/**
	 * Status 2 keeps the entry visible in getAllEntries() and still matched by the duplicate
	 * checks, and save() writes all columns.
	 */
	public void updateToShown() {
		status = STATUS_SHOWN_DEFAULT;
		save();
	}
}
