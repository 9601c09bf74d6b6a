package com.obvolia.androscreen.echo;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obvolia.androscreen.echo.admediator.AdMediationService;
import com.obvolia.androscreen.echo.admediator.AdUnit;
import com.obvolia.androscreen.echo.admediator.IAdInteractionCallback;
import com.obvolia.androscreen.echo.admediator.IAdUnitResponseCallback;
import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.NotificationBus;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.db.NotificationStat;
import com.obvolia.androscreen.echo.echolistview.itemmanipulation.AnimateDismissAdapter;
import com.obvolia.androscreen.echo.echolistview.itemmanipulation.OnDismissCallback;
import com.obvolia.androscreen.echo.echolistview.itemmanipulation.swipedismiss.DismissableManager;
import com.obvolia.androscreen.echo.echolistview.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.obvolia.androscreen.echo.echolistview.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.obvolia.androscreen.echo.utils.AdsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the lock screen's notification list. Each group gives a title row, its shown entry
 * rows and, for long groups, a more/collapse row. It handles the row gestures (tap opens, long
 * press offers reminder or label, swipe right dismisses, swipe left reminds or labels) and is the
 * poster of the NotificationBus events.
 */
public class NotificationListViewCustomAdapter extends BaseAdapter implements OnDismissCallback, DismissableManager,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		ClassifyDialog.ClassifyDialogListener, OptionDialog.OptionDialogListener {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_ENTRY = 1;
	private static final int TYPE_MORE = 2;
	private static final int TYPE_AD = 3;
	private static final int TYPE_COUNT = 4;

	/** Row kinds as NotificationEntryGroup.getPosition reports them. */
	private static final int ROW_TITLE = -1;
	private static final int ROW_MORE = -2;
	private static final int ROW_ENTRY = -3;

	/** Alpha of the rows while the screen is dimmed; the newest entry keeps full alpha. */
	private static final float DIM_ALPHA = 0.2f;

	/** Weight sent with the NotificationBus events; negative means the default. */
	private static final int DEFAULT_WEIGHT = -1;

	/** Size of the ad image, as the service loads it. */
	private static final int AD_IMAGE_SIZE = 50;

	/** True while one of the row dialogs is on the overlay. */
	public boolean dialogShown = false;

	private final Context appContext;
	private final Context serviceContext;
	private final LayoutInflater inflater;
	private final List<NotificationEntryGroup> groups = new ArrayList<NotificationEntryGroup>();

	private LockScreenOverlay overlay;
	private SwipeDismissAdapter swipeAdapter;
	private AnimateDismissAdapter dismissAdapter;
	private AlphaInAnimationAdapter alphaAdapter;
	private boolean shouldDimRows;
	private View dialog;

	/** Row views of one row; kept as the row's tag. */
	public static class ItemViewHolder {
		public int type;
		/** Category of the row's group (the swipe colours depend on it). */
		public int category;
		public TextView title;
		public TextView content;
		public TextView time;
		public ImageView icon;
		/** The entry shown, null for title and more rows. */
		public NotificationEntry entry;
	}

	/** serviceContext is the lock screen service. */
	public NotificationListViewCustomAdapter(Context appContext, Context serviceContext) {
		this.appContext = appContext;
		this.serviceContext = serviceContext;
		this.inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setSwipeAdapter(SwipeDismissAdapter adapter) {
		swipeAdapter = adapter;
	}

	public void setOverlay(LockScreenOverlay overlay) {
		this.overlay = overlay;
	}

	public void setDismissAdapter(AnimateDismissAdapter adapter) {
		dismissAdapter = adapter;
	}

	public void setAlphaAdapter(AlphaInAnimationAdapter adapter) {
		alphaAdapter = adapter;
	}

	/**
	 * Adds the entry to the group of this category (made if missing) at index routedTo of the
	 * group: 0 for notifications, AdsUtil.INLINE_AD_POSITION for inline ads.
	 */
	public void addEntry(NotificationEntry entry, int routedTo, int category) {
		NotificationEntryGroup group = insertEntry(entry, routedTo, category);

		Config config = ((App) appContext).getConfig();
		if (LockScreenServiceLegacy.shouldExpandGroup(config, category, appContext, entry.groupType)) {
			group.setHidden(false);
		}
		notifyDataSetChanged();
	}

	/** Adds a whole group; its entries join the group of the same category if there is one. */
	public void addGroup(NotificationEntryGroup group) {
		NotificationEntryGroup existing = findGroupByCategory(group.getCategory());
		if (existing == null) {
			groups.add(group);
		} else {
			for (NotificationEntry entry : group.getEntries()) {
				existing.addEntry(entry);
			}
		}
		notifyDataSetChanged();
	}

	public boolean hasNotifications() {
		// Groups are dropped when their last entry goes, so any group means notifications.
		return !groups.isEmpty();
	}

	/** Dims every row except the newest entry; ending the dim also ends "newest". */
	public void setShouldDimRows(boolean shouldDim) {
		shouldDimRows = shouldDim;
		if (!shouldDim) {
			for (NotificationEntryGroup group : groups) {
				for (NotificationEntry entry : group.getEntries()) {
					entry.setEntryNewest(false);
				}
			}
		}
	}

	/**
	 * List position (header included) of the title row of this category, or of where its group
	 * will be added.
	 */
	public int getPrevCount(int category) {
		int index = groups.indexOf(findGroupByCategory(category));
		if (index < 0) {
			index = indexForNewGroup(category);
		}
		AbsListView listView = alphaAdapter.getAbsListView();
		int count = listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
		for (int i = 0; i < index; i++) {
			count += groups.get(i).getCount();
		}
		return count;
	}

	/** Removes the app's own entries with this notification id, from the list and the store. */
	public void removeEchoEntryByID(int notificationID) {
		for (NotificationEntry entry : getAllEntries()) {
			if (TextUtils.equals(entry.packageID, appContext.getPackageName()) && entry.notificationID == notificationID) {
				removeEntry(entry);
				entry.updateToDismissed();
			}
		}
		afterRemoval();
	}

	/**
	 * Removes the entries of a notification that left the status bar, from the list and the
	 * store. Returns whether any row went.
	 */
	public boolean removeEntryByPackage(String packageName, String tag, int notificationID) {
		boolean removed = false;
		for (NotificationEntry entry : getAllEntries()) {
			if (TextUtils.equals(entry.packageID, packageName) && TextUtils.equals(entry.tag, tag)
					&& entry.notificationID == notificationID) {
				removeEntry(entry);
				entry.updateToDismissed();
				removed = true;
			}
		}
		if (removed) {
			afterRemoval();
		}
		return removed;
	}

	/**
	 * Gives a new ad unit to every ad row that has none (restored rows) or whose unit is 45
	 * minutes old, then schedules the next update.
	 */
	public void updateAds() {
		boolean hasAds = false;
		Time now = new Time();
		now.setToNow();
		for (NotificationEntry entry : getAllEntries()) {
			if (!isAd(entry)) {
				continue;
			}
			hasAds = true;
			if (!entry.updating && (entry.mediatedAdUnit == null
					|| now.toMillis(false) - entry.getTime().toMillis(false) >= AdsUtil.FORTYFIVE_MINUTES)) {
				refreshAd(entry);
			}
		}
		AdsUtil.setLastAdUpdate();
		if (hasAds) {
			AdsUtil.scheduleNextUpdate(appContext, groups);
		}
	}

	/**
	 * The category of the first open group with enough entries and no ad yet; otherwise the
	 * promotion category, where the ad gets a group of its own.
	 */
	public int findCategoryForInlineAd() {
		for (NotificationEntryGroup group : groups) {
			if (!group.isHidden() && group.getListSize() >= AdsUtil.MIN_NOTIFICATIONS_FOR_INLINE_ADS
					&& group.getPromotionCount() == 0) {
				return group.getCategory();
			}
		}
		return NotificationEntryGroup.CATEGORY_PROMOTION;
	}

	/** The live list of groups. */
	public List<NotificationEntryGroup> getAllNotifications() {
		return groups;
	}

	/** Number of listed entries from the entry's package. */
	public int getPackageCount(NotificationEntry entry) {
		int count = 0;
		for (NotificationEntry listed : getAllEntries()) {
			if (TextUtils.equals(listed.packageID, entry.packageID)) {
				count++;
			}
		}
		return count;
	}

	/*
	 * BaseAdapter
	 */

	@Override
	public int getCount() {
		int count = 0;
		for (NotificationEntryGroup group : groups) {
			count += group.getCount();
		}
		return count;
	}

	/** The entry for entry rows, the group for title and more rows. */
	@Override
	public Object getItem(int position) {
		NotificationEntryGroup group = findGroup(position);
		int index = indexInGroup(position);
		if (group.getPosition(index) == ROW_ENTRY) {
			return group.getItem(index - 1);
		}
		return group;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		NotificationEntryGroup group = findGroup(position);
		int index = indexInGroup(position);
		switch (group.getPosition(index)) {
		case ROW_TITLE:
			return TYPE_TITLE;
		case ROW_MORE:
			return TYPE_MORE;
		default:
			return isAd(group.getItem(index - 1)) ? TYPE_AD : TYPE_ENTRY;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationEntryGroup group = findGroup(position);
		int index = indexInGroup(position);
		int type = getItemViewType(position);

		ItemViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(getLayout(type), parent, false);
			holder = new ItemViewHolder();
			holder.type = type;
			holder.title = (TextView) convertView.findViewById(R.id.notification_title);
			holder.content = (TextView) convertView.findViewById(R.id.notification_content);
			holder.time = (TextView) convertView.findViewById(R.id.notification_time);
			holder.icon = (ImageView) convertView.findViewById(R.id.notification_icon);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		holder.category = group.getCategory();
		holder.entry = null;

		switch (type) {
		case TYPE_TITLE:
			holder.title.setText(group.getTitle());
			holder.title.setTextColor(NotificationEntryGroup.getTitleColorForGroup(group.getCategory()));
			holder.content.setText(String.valueOf(group.getListSize()));
			break;
		case TYPE_MORE:
			holder.title.setText(group.getMore());
			break;
		default:
			bindEntry(holder, group.getItem(index - 1), convertView);
			break;
		}

		boolean bright = !shouldDimRows || (holder.entry != null && holder.entry.isEntryNewest());
		convertView.setAlpha(bright ? 1f : DIM_ALPHA);
		return convertView;
	}

	private int getLayout(int type) {
		switch (type) {
		case TYPE_TITLE:
			return R.layout.notification_group_title;
		case TYPE_MORE:
			return R.layout.notification_more;
		case TYPE_AD:
			return R.layout.notification_ad_item;
		default:
			return R.layout.notification_item;
		}
	}

	private void bindEntry(ItemViewHolder holder, NotificationEntry entry, View row) {
		holder.entry = entry;
		holder.title.setText(TextUtils.isEmpty(entry.title) ? entry.appName : entry.title);
		holder.content.setText(entry.content);
		holder.time.setText(entry.getTimeText(appContext));

		if (entry.image != null) {
			holder.icon.setImageBitmap(entry.image);
		} else if (isAd(entry) || TextUtils.equals(entry.packageID, appContext.getPackageName())) {
			// Ads and the app's own entries carry an icon of this app.
			holder.icon.setImageResource(entry.getImageID());
		} else {
			try {
				holder.icon.setImageDrawable(appContext.getPackageManager().getApplicationIcon(entry.packageID));
			} catch (PackageManager.NameNotFoundException e) {
				holder.icon.setImageResource(R.drawable.ic_bird);
			}
		}

		if (entry.mediatedAdUnit != null && !entry.impressionLogged) {
			entry.impressionLogged = true;
			AdMediationService.get().trackImpression(entry.mediatedAdUnit, new AdRowCallback(row));
		}
	}

	/*
	 * Row gestures
	 */

	@Override
	public boolean isDismissable(long itemId, int position) {
		return getItem(position) instanceof NotificationEntry;
	}

	/** Tap: a title row opens or hides its group, a more row shows more or collapses, an entry opens. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int adapterPosition = position - ((ListView) parent).getHeaderViewsCount();
		NotificationEntryGroup group = findGroup(adapterPosition);
		int index = indexInGroup(adapterPosition);

		switch (group.getPosition(index)) {
		case ROW_TITLE:
			group.toggleHidden();
			if (group.isHidden()) {
				group.setNotificationsNotNew();
			}
			notifyDataSetChanged();
			break;
		case ROW_MORE:
			if (group.hasMoreEntry()) {
				group.incLimit();
			} else {
				// Seen entries no longer widen the limit when new ones arrive.
				group.setNotificationsNotNew();
				group.resetLimit();
			}
			notifyDataSetChanged();
			break;
		case ROW_ENTRY:
			openEntry(group.getItem(index - 1), adapterPosition, view);
			break;
		default:
			break;
		}
	}

	/** Long press on a notification row offers a reminder or a label. */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = getItem(position - ((ListView) parent).getHeaderViewsCount());
		if (!(item instanceof NotificationEntry) || isAd((NotificationEntry) item)) {
			return false;
		}
		closeDialog();
		dialog = OptionDialog.show(appContext, this, overlay, (NotificationEntry) item);
		dialogShown = true;
		return true;
	}

	/** Swipe right: the entry is dismissed. */
	@Override
	public void onSwipeDismiss(AbsListView listView, int[] positions, boolean left) {
		List<NotificationEntry> dismissed = new ArrayList<NotificationEntry>();
		for (int position : positions) {
			dismissed.add((NotificationEntry) getItem(position));
		}

		int headers = listView instanceof ListView ? ((ListView) listView).getHeaderViewsCount() : 0;
		for (int i = 0; i < dismissed.size(); i++) {
			NotificationEntry entry = dismissed.get(i);
			if (entry.mediatedAdUnit != null) {
				View row = listView.getChildAt(positions[i] + headers - listView.getFirstVisiblePosition());
				AdMediationService.get().trackDismiss(entry.mediatedAdUnit, new AdRowCallback(row));
			}
			removeEntry(entry);
			BusProvider.getInstance().post(new NotificationBus(NotificationBus.NOTIFICATION_SHOULD_DISMISS, entry, DEFAULT_WEIGHT));
		}
		afterRemoval();
	}

	/** Short swipe left: reminder choice. */
	@Override
	public void onSwipeBounce(int position) {
		NotificationEntry entry = (NotificationEntry) getItem(position);
		if (!isAd(entry)) {
			showReminderDialog(entry);
		}
	}

	/** Long swipe left: label choice. */
	@Override
	public void onSwipeClassify(int position) {
		NotificationEntry entry = (NotificationEntry) getItem(position);
		if (!isAd(entry)) {
			showClassifyDialog(entry);
		}
	}

	/** End of a row removal started by animateDismiss. */
	@Override
	public void onAnimateDismiss(AbsListView listView, int[] positions, Object item) {
		removeEntry((NotificationEntry) item);
		afterRemoval();
	}

	/*
	 * Dialogs
	 */

	@Override
	public void onOptionDialogSelected(int option, NotificationEntry entry) {
		if (option == OptionDialog.CLASSIFY) {
			showClassifyDialog(entry);
		} else {
			showReminderDialog(entry);
		}
	}

	@Override
	public void onOptionDialogClosed() {
		closeDialog();
	}

	@Override
	public void onClassifyDialogClosed() {
		closeDialog();
	}

	/**
	 * The app goes into the chosen group: saved for its next notifications, its other rows move (or
	 * leave, for hidden), the labelled row leaves as the service dismisses it, and the classifier
	 * learns important (priority) or not.
	 */
	@Override
	public void onClassifyOptionSelected(NotificationEntry entry, int groupType, int option) {
		closeDialog();
		if (option == groupType) {
			return;
		}

		((App) appContext).getConfig().setUserDefinedGroup(entry.packageID, option);
		String appName = ((LockScreenServiceLegacy) serviceContext).getApplicationName(entry.packageID);
		overlay.showToast(NotificationEntryGroup.getToastTextForType(option, appContext, appName));

		for (NotificationEntry listed : getAllEntries()) {
			if (TextUtils.equals(listed.packageID, entry.packageID) && !isAd(listed)) {
				removeEntry(listed);
				if (option == NotificationEntryGroup.GROUPING_TYPE_BLACKLIST) {
					listed.updateToDismissed();
				} else if (listed != entry) {
					listed.setGroupType(option);
					insertEntry(listed, 0, NotificationEntryGroup.getCategoryForEntry(listed));
				}
			}
		}

		int type = option == NotificationEntryGroup.GROUPING_TYPE_PRIORITY
				? NotificationBus.NOTIFICATION_SHOULD_INC_CLASSIFIER : NotificationBus.NOTIFICATION_SHOULD_DEC_CLASSIFIER;
		BusProvider.getInstance().post(new NotificationBus(type, entry, DEFAULT_WEIGHT));
		afterRemoval();
	}

	private void showClassifyDialog(NotificationEntry entry) {
		closeDialog();
		dialog = ClassifyDialog.show(appContext, this, overlay, entry);
		dialogShown = true;
	}

	/** Overlay view listing the reminder kinds; a tap outside the list closes it. */
	private void showReminderDialog(final NotificationEntry entry) {
		closeDialog();
		dialog = inflater.inflate(R.layout.notification_reminder_dialog, overlay, false);
		dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		bindReminder(R.id.notification_reminder_hour, entry, NotificationEntry.STATUS_TO_BOUNCE_HOUR);
		bindReminder(R.id.notification_reminder_morning, entry, NotificationEntry.STATUS_TO_BOUNCE_MORNING);
		bindReminder(R.id.notification_reminder_day, entry, NotificationEntry.STATUS_TO_BOUNCE_DAY);
		bindReminder(R.id.notification_reminder_home, entry, NotificationEntry.STATUS_TO_BOUNCE_HOME);
		bindReminder(R.id.notification_reminder_work, entry, NotificationEntry.STATUS_TO_BOUNCE_WORK);
		overlay.addView(dialog);
		dialogShown = true;
	}

	private void bindReminder(int viewId, final NotificationEntry entry, final int status) {
		dialog.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
				bounce(entry, status);
			}
		});
	}

	/** The entry waits for its reminder (status 4..9) and leaves the list. */
	private void bounce(NotificationEntry entry, int status) {
		entry.setBounceType(status);
		entry.toastText = entry.getBouncingTypeReadable(appContext);
		BusProvider.getInstance().post(new NotificationBus(NotificationBus.NOTIFICATION_SHOULD_BOUNCE, entry, DEFAULT_WEIGHT));
		overlay.showToast(entry.toastText);

		int position = positionOf(entry);
		if (position < 0) {
			removeEntry(entry);
			afterRemoval();
		} else {
			dismissAdapter.animateDismiss(position, entry);
		}
	}

	private void closeDialog() {
		if (dialog != null) {
			overlay.removeView(dialog);
			dialog = null;
		}
		dialogShown = false;
	}

	/**
	 * Opens the entry (its notification's intent, or the ad), unlocks the way a tapped app does
	 * and takes the row away.
	 */
	private void openEntry(NotificationEntry entry, int position, View row) {
		if (isAd(entry)) {
			if (entry.mediatedAdUnit != null) {
				AdMediationService.get().trackOpen(entry.mediatedAdUnit, new AdRowCallback(row, true));
			}
		} else {
			NotificationStat.incOpen(entry);
			PendingIntent intent = entry.getIntent();
			if (intent != null) {
				try {
					intent.send();
				} catch (PendingIntent.CanceledException e) {
					SimpleLogger.log("intent canceled");
				}
			}
		}
		entry.updateToDismissed();
		overlay.unlockWithoutTranslation();
		dismissAdapter.animateDismiss(position, entry);
	}


	/*
	 * Ads
	 */

	/** Hands the ad providers the row of the ad. */
	private static class AdRowCallback implements IAdInteractionCallback {
		private final View row;
		/** On open the row is clicked, so the click handling the provider set on it runs. */
		private final boolean open;

		AdRowCallback(View row) {
			this(row, false);
		}

		AdRowCallback(View row, boolean open) {
			this.row = row;
			this.open = open;
		}

		@Override
		public View onBeforeLog() {
			return row;
		}

		/** A provider may have taken the row's clicks; they go back to the list. */
		@Override
		public void onAfterLog(View currentView) {
			if (currentView != null) {
				if (open) {
					currentView.performClick();
				}
				currentView.setOnClickListener(null);
				currentView.setClickable(false);
			}
		}
	}

	private void refreshAd(final NotificationEntry entry) {
		entry.updating = true;
		AdMediationService.get().getAdUnit(new IAdUnitResponseCallback() {
			@Override
			public void onSuccess(final AdUnit adUnit) {
				ImageLoader loader = ImageLoader.getInstance();
				if (adUnit.getImageUrl() == null || !loader.isInited()) {
					applyAd(entry, adUnit, null);
					return;
				}
				DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
				loader.loadImage(adUnit.getImageUrl(), new ImageSize(AD_IMAGE_SIZE, AD_IMAGE_SIZE), options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						applyAd(entry, adUnit, null);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						applyAd(entry, adUnit, loadedImage);
					}
				});
			}

			@Override
			public void onFailure(AdUnit adUnit, String errorMessage) {
				entry.updating = false;
			}
		});
	}

	private void applyAd(NotificationEntry entry, AdUnit adUnit, Bitmap image) {
		NotificationEntry.updateMediatedAdNotification(entry, adUnit, NotificationEntry.DEFAULT_AD_IMAGE, image);
		entry.mediatedAdUnit = adUnit;
		entry.impressionLogged = false;
		entry.updating = false;
		notifyDataSetChanged();
	}

	/*
	 * Groups
	 */

	private static boolean isAd(NotificationEntry entry) {
		return entry.mediatedAdUnit != null || TextUtils.equals(entry.appName, NotificationEntry.MEDIATED_AD);
	}

	/** Puts the entry in its category's group, made (and placed) if missing; no notify. */
	private NotificationEntryGroup insertEntry(NotificationEntry entry, int position, int category) {
		NotificationEntryGroup group = findGroupByCategory(category);
		if (group == null) {
			List<NotificationEntry> entries = new ArrayList<NotificationEntry>();
			entries.add(entry);
			group = new NotificationEntryGroup(category, entries, appContext);
			groups.add(indexForNewGroup(category), group);
		} else {
			group.addEntry(position, entry);
		}
		return group;
	}

	/** New groups go on top, below the priority group. */
	private int indexForNewGroup(int category) {
		if (category != NotificationEntryGroup.CATEGORY_PRIORITY && !groups.isEmpty()
				&& groups.get(0).getCategory() == NotificationEntryGroup.CATEGORY_PRIORITY) {
			return 1;
		}
		return 0;
	}

	private NotificationEntryGroup findGroupByCategory(int category) {
		for (NotificationEntryGroup group : groups) {
			if (group.getCategory() == category) {
				return group;
			}
		}
		return null;
	}

	private NotificationEntryGroup findGroup(int position) {
		for (NotificationEntryGroup group : groups) {
			if (position < group.getCount()) {
				return group;
			}
			position -= group.getCount();
		}
		return null;
	}

	private int indexInGroup(int position) {
		for (NotificationEntryGroup group : groups) {
			if (position < group.getCount()) {
				return position;
			}
			position -= group.getCount();
		}
		return -1;
	}

	/** Adapter position of the entry's row, -1 when it is not shown. */
	private int positionOf(NotificationEntry entry) {
		int position = 0;
		for (NotificationEntryGroup group : groups) {
			for (int index = 1; index < group.getCount(); index++) {
				if (group.getPosition(index) == ROW_ENTRY && group.getItem(index - 1) == entry) {
					return position + index;
				}
			}
			position += group.getCount();
		}
		return -1;
	}

	/** A copy of all listed entries, safe to change the groups while going through it. */
	private List<NotificationEntry> getAllEntries() {
		List<NotificationEntry> entries = new ArrayList<NotificationEntry>();
		for (NotificationEntryGroup group : groups) {
			entries.addAll(group.getEntries());
		}
		return entries;
	}

	/** Takes the entry out of its group; an emptied group goes too. */
	private void removeEntry(NotificationEntry entry) {
		for (NotificationEntryGroup group : groups) {
			if (group.contains(entry)) {
				group.removeEntry(entry);
				if (group.isEmpty()) {
					groups.remove(group);
				}
				return;
			}
		}
	}

	private void afterRemoval() {
		notifyDataSetChanged();
		if (!hasNotifications()) {
			overlay.unblurBackground();
		}
	}
}
