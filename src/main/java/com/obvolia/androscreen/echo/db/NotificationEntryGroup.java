package com.obvolia.androscreen.echo.db;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import com.obvolia.androscreen.echo.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** This class represents a group of notifications. The group type may be of various types, for which 
 *  getStringByCategory gives the title of the group. 
 */
public class NotificationEntryGroup {
	
	// types of categories
	public static final int CATEGORY_PRIORITY = 1;
	public static final int CATEGORY_SOCIAL = 3;
	public static final int CATEGORY_WORK = 4;
	public static final int CATEGORY_MEDIA = 5;
	public static final int CATEGORY_OTHER = 6;
	public static final int CATEGORY_PROMOTION = 7;
	
	public static final int GROUPING_TYPE_AUTO = 0;
	public static final int GROUPING_TYPE_PRIORITY = 1;
	public static final int GROUPING_TYPE_BLACKLIST = 2;
	public static final int GROUPING_TYPE_SOCIAL = 3;
	public static final int GROUPING_TYPE_WORK = 4;
	public static final int GROUPING_TYPE_MEDIA = 5;
	public static final int GROUPING_TYPE_OTHER = 6;
	public static final int GROUPING_TYPE_PROMOTION = 7;
	public static final int NUM_GROUP_TYPE = 8;
    
    public static int DEFAULT_DISPLAY_LIMIT = 5;
    public static int DEFAULT_INCREMENT = 5;
	
	/** Whether the list should be display hidden */
	private boolean hidden;
	
	/** Whether this group is animating */
	private boolean isAnimating;
	
	/** The type of this group */
	private int category;
	
	/** The title of this group */
    private String title;
	
	/** The entries in the group */
	private List<NotificationEntry> entries;
	
	/** The number of entries currently displayed */
    private int limit;
    
    /** The context used to look up resources */
    private Context context;
    
    public static String getStringByCategory(int type, Context context) {
    	switch (type) {
    	case CATEGORY_PRIORITY:
    		return context.getResources().getString(R.string.priority_title);
    	case CATEGORY_SOCIAL:
    		return context.getResources().getString(R.string.social_title);
    	case CATEGORY_WORK: 
    		return context.getResources().getString(R.string.work_title);
    	case CATEGORY_PROMOTION:
    		return context.getResources().getString(R.string.promotion_title);
    	case CATEGORY_MEDIA:
    		return context.getResources().getString(R.string.media_title);
    	case CATEGORY_OTHER: 
    		return context.getResources().getString(R.string.other_title);
    	default:
    		// There is no title for -1 or for unknown categories, so callers get null.
    		return null;
    	}
    }
    
    public static String getTitleForGroupType(int type, Context context) {
    	switch (type) {
    	case GROUPING_TYPE_AUTO:
    		return context.getResources().getString(R.string.auto_title);
    	case GROUPING_TYPE_BLACKLIST:
    		return context.getResources().getString(R.string.hidden_title);
    	case GROUPING_TYPE_PRIORITY:
    		return context.getResources().getString(R.string.priority_title);
    	case GROUPING_TYPE_SOCIAL:
    		return context.getResources().getString(R.string.social_title);
    	case GROUPING_TYPE_WORK: 
    		return context.getResources().getString(R.string.work_title);
    	case GROUPING_TYPE_MEDIA:
    		return context.getResources().getString(R.string.media_title);
    	case GROUPING_TYPE_OTHER:
    		return context.getResources().getString(R.string.other_title);
    	default:
    		// Unknown types, including PROMOTION, fall back to the auto title, so this never
    		// returns null for a valid context.
    		return context.getResources().getString(R.string.auto_title);
    	}
    }
    
    public static String getToastTextForType(int type, Context context, String appName) {
    	switch (type) {
    	case GROUPING_TYPE_AUTO:
    		return appName + " " + context.getResources().getString(R.string.toast_category_auto);
    	case GROUPING_TYPE_PRIORITY:
    		return appName + " " + context.getResources().getString(R.string.toast_category_priority);
    	case GROUPING_TYPE_SOCIAL:
    		return appName + " " + context.getResources().getString(R.string.toast_category_social);
    	case GROUPING_TYPE_WORK: 
    		return appName + " " + context.getResources().getString(R.string.toast_category_work);
    	case GROUPING_TYPE_MEDIA:
    		return appName + " " + context.getResources().getString(R.string.toast_category_media);
    	case GROUPING_TYPE_OTHER:
    		return appName + " " + context.getResources().getString(R.string.toast_category_other);
    	case GROUPING_TYPE_BLACKLIST:
    		return appName + " " + context.getResources().getString(R.string.toast_category_blacklist);
    	default:
    		// Only for unknown types, including PROMOTION, is this fixed text used rather than a
    		// localized resource.
    		return "Notification Grouped";
    	}
    }
    
    public static int getCategoryForType(int groupType) {
    	switch (groupType) {
    	case GROUPING_TYPE_PRIORITY:
    		return CATEGORY_PRIORITY;
    	case GROUPING_TYPE_SOCIAL:
    		return CATEGORY_SOCIAL;
    	case GROUPING_TYPE_WORK: 
    		return CATEGORY_WORK;
    	case GROUPING_TYPE_MEDIA:
    		return CATEGORY_MEDIA;
    	case GROUPING_TYPE_OTHER:
    		return CATEGORY_OTHER;
    	case GROUPING_TYPE_PROMOTION:
    		return CATEGORY_PROMOTION;
    	default:
    		// AUTO, BLACKLIST and any unknown type have no category. getCategoryForEntry treats -1
    		// as "decide from the entry".
    		return -1;
    	}
    }
    
    public static int getCategoryForEntry(NotificationEntry e) {
    	int category = -1;
    	// A negative groupType, or one that has no mapped category, such as AUTO or BLACKLIST,
    	// leaves the category at -1. Such an entry then goes through the importance, package and
    	// store category checks.
    	if (e.groupType >= 0)
    	    category = getCategoryForType(e.groupType);
    	// An important entry whose group type maps to promotion is moved to priority. Any other
    	// mapped category returns at once, without the checks below. Note that this branch falls
    	// through to the final return, not to the early one.
    	if (category == CATEGORY_PROMOTION && e.important) {
    		// always treat as personal notification
    		category = CATEGORY_PRIORITY;
    	} else if (category >= 0) {
    		return category;
    	} else {
    		// check for important notifications
    		if (e.important) {
    			category = CATEGORY_PRIORITY;
    			return category;
    		}
    	    // now check for categories
    	    String cat = e.category;
    	    // Package rules are checked before e.category. A listed package gets its fixed
    	    // category whatever its store category is. For packages not listed, e.category is
    	    // dereferenced and must not be null.
    	    if (TextUtils.equals(e.packageID, "com.yahoo.mobile.client.android.mail") ||
    	    		TextUtils.equals(e.packageID, "com.yahoo.mobile.client.android.im") ||
    	    		TextUtils.equals(e.packageID, "com.yahoo.mobile.client.android.weather")) {
    	    	// these packages are treated as priority
    	    	category = CATEGORY_PRIORITY;
    	    } else if (TextUtils.equals(e.packageID, "com.yahoo.mobile.client.android.atom") ||
    	    		TextUtils.equals(e.packageID, "com.yahoo.mobile.client.android.flickr") ||
    	    		TextUtils.equals(e.packageID, "com.yahoo.mobile.client.android.yahoo") ||
    	    		TextUtils.equals(e.packageID, "com.protrade.sportacular") ||
    	    		TextUtils.equals(e.packageID, "com.yahoo.mobile.client.android.fantasyfootball") ||
    	    		TextUtils.equals(e.packageID, "com.yahoo.mobile.client.android.screen") ||
    	    		TextUtils.equals(e.packageID, "com.yahoo.mobile.client.android.fantasy_football")) {
    	    	// these packages are treated as media
    	    	category = CATEGORY_MEDIA;
    	    } else if (TextUtils.equals(e.packageID, "com.yahoo.mobile.client.android.finance")) {
    	    	// yahoo finance is work
    	    	category = CATEGORY_WORK;
    	    } else if (TextUtils.equals(e.packageID, "com.yahoo.cricket.ui") ||
    	    		TextUtils.equals(e.packageID, "com.yahoo.hkdeals") || 
    	    		TextUtils.equals(e.packageID, "com.yahoo.mobile.client.android.ecshopping")) {
    	    	// these packages are treated as other
    	    	category = CATEGORY_OTHER;
    	    } else if (cat.equals("BOOKS_AND_REFERENCE") ||
    	    	cat.equals("COMICS") ||
	    	    cat.equals("ENTERTAINMENT") ||
	    	    cat.equals("MEDIA_AND_VIDEO") ||
	    	    cat.equals("MUSIC_AND_AUDIO") ||
	    	    cat.equals("NEWS_AND_MAGAZINES") ||
	    		cat.equals("PHOTOGRAPHY") ||
	    		cat.equals("LIFESTYLE") ||
	    		cat.equals("HEALTH_AND_FITNESS") ||
	    		cat.equals("SPORTS") || 
	    		cat.equals("MEDICAL") || 
	    		cat.equals("SHOPPING") ||
	    		cat.equals("TRAVEL_AND_LOCAL")) {
	    	    category = CATEGORY_MEDIA;
    	    } else if (cat.equals("COMMUNICATION") || cat.equals("SOCIAL")) {
    		    category = CATEGORY_SOCIAL;
    	    } else if (cat.equals("BUSINESS") || 
    	    		cat.equals("FINANCE") ||
    	    		cat.equals("EDUCATION") ||
    	    		cat.equals("PRODUCTIVITY") ||
    	    		cat.equals("TOOLS")) {
    	    	category = CATEGORY_WORK;
    	    } else {
    	    	// Any store category not listed, including an empty one, ends up in the other
    	    	// group, so this path never returns -1.
    	    	category = CATEGORY_OTHER;
    	    }
    	}
    	return category;
    }
    
    public static List<NotificationEntryGroup> getGroups(List<NotificationEntry> entries, Context context) {
    	// LinkedHashMap keeps groups in the order in which each category first appears in the
    	// input list. The result is therefore ordered by first occurrence and not by category
    	// number.
    	Map<Integer, NotificationEntryGroup> groupMap = new LinkedHashMap<Integer, NotificationEntryGroup>();
        for (NotificationEntry e : entries) {
        	int category = getCategoryForEntry(e);
            if (groupMap.containsKey(category)) {
            	groupMap.get(category).addEntry(e);
            } else {
	        	List<NotificationEntry> groupEntries = new ArrayList<NotificationEntry>();
	            groupEntries.add(e);
	            // The new group takes ownership of this list and later adds to it and removes from
	            // it.
	            NotificationEntryGroup group = new NotificationEntryGroup(category, groupEntries, context);
	            groupMap.put(category, group);
            }
        }
        return new ArrayList<NotificationEntryGroup>(groupMap.values());
    }
    
    /**
     * Unknown categories, including -1, get the last colour. The same holds for the two colour
     * methods below.
     */
    public static int getLongSwipeColor(int category) {
    	if (category == CATEGORY_PRIORITY) {
    		return Color.parseColor("#1a4060");
    	} else if (category == CATEGORY_MEDIA) {
    		return Color.parseColor("#8C5958");
    	} else if (category == CATEGORY_SOCIAL) {
    		return Color.parseColor("#58307f");
    	} else if (category == CATEGORY_WORK) {
    		return Color.parseColor("#676767");
    	} else if (category == CATEGORY_PROMOTION) {
    		return Color.parseColor("#236C57");
    	}  else {
    		return Color.parseColor("#af8400");
    	}
    }
    
    public static int getSwipeColorForGroup(int category) {
    	if (category == CATEGORY_PRIORITY) {
    		return Color.parseColor("#589BD2");
    	} else if (category == CATEGORY_MEDIA) {
    		return Color.parseColor("#cf8482");
    	} else if (category == CATEGORY_SOCIAL) {
    		return Color.parseColor("#BC95E7");
    	} else if (category == CATEGORY_WORK) {
    		return Color.parseColor("#a6a6a6");
    	} else if (category == CATEGORY_PROMOTION) {
    		return Color.parseColor("#76cc9a");
    	}  else {
    		return Color.parseColor("#cfb566");
    	}
    }
    
    public static int getTitleColorForGroup(final int category) {
    	if (category == CATEGORY_PRIORITY) {
    		return Color.parseColor("#33B5E5");
    	} else if (category == CATEGORY_MEDIA) {
    		return Color.parseColor("#E69391");
    	} else if (category == CATEGORY_SOCIAL) {
    		return Color.parseColor("#BC95E7");
    	} else if (category == CATEGORY_WORK) {
    		return Color.parseColor("#9a9a9a");
    	} else if (category == CATEGORY_PROMOTION) {
    		return Color.parseColor("#81DBA8");
    	}  else {
    		return Color.parseColor("#ffc516");
    	}
    }
    
    public NotificationEntryGroup(int category, List<NotificationEntry> entries, Context c) {
    	this.category = category;
    	// A category with no title, such as -1, leaves the title null.
    	this.title = getStringByCategory(category, c);
        this.entries = entries;
        this.isAnimating = false;
        this.context = c;
        
        // Only the priority group starts expanded; every other category starts hidden.
        this.hidden = (category == CATEGORY_PRIORITY) ? false : true;
        // The limit grows to reach the newest entry, so new notifications are never cut off. For
        // example, with the last new entry at index 7, the limit is max(5, 8) = 8. When no entry
        // is new, getLastNewNotificationIndex returns 0, so the limit stays at 5.
        this.limit = Math.max(DEFAULT_DISPLAY_LIMIT, getLastNewNotificationIndex() + 1);
    }
    
    /** Sets whether the group is currently hidden */
    public void setHidden(boolean b) {
    	hidden = b;
    }
    
    /** Whether the group is currently animating */
    public boolean isAnimating() {
    	return isAnimating;
    }
    
    /** Sets whether the group is currently animating */
    public void setIsAnimating(boolean b) {
    	isAnimating = b;
    }
    
    /** Gets the new notification count of the entries of this group */
    public int getNewNotificationCount() {
    	int count = 0;
    	for (NotificationEntry e : entries) {
    		if (e.isEntryNew()) {
    			count++;
    		}
    	}
    	
    	return count;
    }
    
    /** Gets the promotion count of the entries of this group */
    public int getPromotionCount() {
    	int count = 0;
    	// This guard is the only place where entries is checked for null. The other methods assume
    	// a list is present.
    	if (entries != null) {
            for (NotificationEntry e : entries) {
            	// Entries with one of these appName markers are counted as ads.
            	if (TextUtils.equals(e.appName, NotificationEntry.MEDIATED_AD) || 
            			TextUtils.equals(e.appName, NotificationEntry.FB_AD) || 
            			TextUtils.equals(e.appName, NotificationEntry.YH_AD) ||
            			TextUtils.equals(e.appName, NotificationEntry.HEYZAP_AD)) {
            		count++;
            	}
            }
    	}
    	
    	return count;
    }
    
    /** Gets the group title */
    public String getTitle() {
    	return title;
    }
    
    /** Gets the more title */
    public String getMore() {
    	// When every entry fits under the limit, the footer row offers to collapse instead of
    	// showing more.
    	if (this.limit >= this.entries.size()) {
    		return context.getResources().getString(R.string.collapse_string);
    	} else {
    	    return context.getResources().getString(R.string.see_more_string);
    	}
    }
    
    /** Gets the more all title */
    public String getAll() {
    	return context.getResources().getString(R.string.see_all_string);
    }
    
    /** Gets the position of Show More or Show All relative to the list */
    public int getMorePosition() {
    	if (hidden) {
    		return -1;
    	} else if (getListSize() > DEFAULT_DISPLAY_LIMIT) {
    		return getCount() - 1;
    	} else {
    		return -1;
    	}
    }
    
    /** Marks all entries of this group as no longer new */
    public void setNotificationsNotNew() {
    	for (NotificationEntry e : entries) {
    		e.setEntryNew(false);
    	}
    }
    
    /** Appends an entry to the group */
    public void addEntry(NotificationEntry e) {
    	entries.add(e);
        // The limit is recomputed after each add so that a newly added new entry stays visible.
        limit = Math.max(DEFAULT_DISPLAY_LIMIT, getLastNewNotificationIndex() + 1);
    }
    
    /** Inserts an entry at the given position unless an identical entry is already present */
    public void addEntry(int position, NotificationEntry e) {
    	for (NotificationEntry entry : entries) {
    		// Entries count as duplicates when they share package, title and content, and then the
    		// insert is silently skipped. All three fields must be non-null on the entries already
    		// in the list.
    		if (entry.packageID.equals(e.packageID) && entry.title.equals(e.title) && entry.content.equals(e.content)) {
    			return;
    		}
    	}
    	// The position is clamped into the range 0 to size, so an out-of-range index appends or
    	// prepends instead of throwing.
    	if (position > entries.size()) {
    		position = entries.size();
    	}
    	if (position < 0) {
    		position = 0;
    	}
    	entries.add(position, e);
        limit = Math.max(DEFAULT_DISPLAY_LIMIT, getLastNewNotificationIndex() + 1);
    }
    
    public int getLastNewNotificationIndex() {
    	int last = entries.size() - 1;
    	for (int i = last; i >= 0; i--) {
    		if (entries.get(i).isEntryNew()) {
    			return i;
    		}
    	}
    	// Returns 0 rather than -1 when no entry is new, including an empty list. Callers add 1,
    	// so this yields 1 and never pulls the limit below DEFAULT_DISPLAY_LIMIT.
    	return 0;
    }
    
    /** Returns the size of the entries list. */
    public int getListSize() {
    	return this.entries.size();
    }

    /** Toggle the hidden state of the entries of this group */
    public void toggleHidden() {
    	hidden = !hidden;
    	// The check on isHidden() is the same as hidden. The limit is reset only when the group is
    	// collapsed, not when it is expanded.
    	if (isHidden() && hidden) {
    		limit = DEFAULT_DISPLAY_LIMIT;
    	}
    }
    
    public int getDimmedGroupColor(String appName) {
    	return Color.parseColor("#505d77d2");
    }
    
    /** Returns true if the group is hidden */
    public boolean isHidden() {
    	return hidden;
    }
    
    /** Returns whether the group is empty */
    public boolean isEmpty() {
    	return entries.isEmpty();
    }
    
    /** Return whether the entries have more entries than the display limit */
    public boolean hasMoreEntry() {
    	return entries.size() > limit;
    }
    
    /** Get rid of the entry at the specified index */
    public void removeEntryAtPosition(int position) {
    	// Indexes out of range are ignored. The limit is not adjusted after a removal, so allShown
    	// and hasMoreEntry show the shorter list against the old limit.
    	if (position < entries.size() && position >= 0) {
    	    entries.remove(position);
    	}
    }
    
    /** 
     * Return if all the entries have been shown.
     */
    public boolean allShown() {
    	return (limit >= entries.size());
    }
    
    /**
     * Increment display limit
     */
    public void incLimit() {
    	// This can raise the limit past the list size. allShown and getMore then treat the group
    	// as fully shown.
    	limit += DEFAULT_INCREMENT;
    }
    
    /** 
     * Resets limit.
     */
    public void resetLimit() {
    	limit = DEFAULT_DISPLAY_LIMIT;
    }
    
    /** 
     * Show all entries.
     */
    public void showAll() {
    	// This matches the current size only. Entries added later can exceed it again unless
    	// addEntry raises the limit.
    	limit = this.entries.size();
    }
    
    /** Return the type of this group */
    public int getCategory() {
    	return category;
    }
    
    /** Gets the number of things that are in this group. */
    public int getCount() {
    	// This counts list rows. With 12 entries and a limit of 5, the count is 1 + 5 + 1 = 7,
    	// meaning the title, five entries and a "more" row. With 7 entries all shown, it is 1 + 7
    	// + 1 = 9, where the last row collapses the list. With 3 entries it is 4.
    	if (this.hidden) {
    		// hidden groups just have their title
    		return 1;
    	} else if (this.entries.size() > limit) {
    	    return 1 + this.limit + 1; // title plus the number of entries plus more title
    	} else if (this.entries.size() > DEFAULT_DISPLAY_LIMIT) {
    		return 1 + this.entries.size() + 1; // title plus entries plus hide all title
    	} else {
    	    return 1 + this.entries.size(); // title plus entries
    	}
    }
    
    /**
     * Get actual position with relation to the group:
     * -1 group title, -2 more title, -3 entry, -4 disabled.
     */
    public int getPosition(int p) {
    	// The header row is always the group title, even when the group is hidden. Every other row
    	// of a hidden group is reported as disabled.
    	if (p == 0) {
    		return -1;
    	} else if (hidden) {
    		return -4;
    	} else if (p == getCount() - 1 && getMorePosition() > 0) {
    		return -2;
    	} else if (p > 0 && p < getCount()) {
    		return -3;
    	} else{
    		return -4;
    	}
    }
    
    /** Gets the entry at position [i] */
    public NotificationEntry getItem(int i) {
    	// Returns null for an index out of range instead of throwing.
    	if (i < entries.size() && i >= 0) {
    	    return this.entries.get(i);
    	} else {
    		return null;
    	}
    }
    
    /** Gets the list of entries */
    public List<NotificationEntry> getEntries() {
    	return entries;
    }
    
    public boolean contains(NotificationEntry e) {
    	return entries.contains(e);
    }
    
    public int getLimit() {
    	return limit;
    }
    
    /** Removes the given notification entry */
    public void removeEntry(NotificationEntry e) {
        entries.remove(e);
    }
    
}
