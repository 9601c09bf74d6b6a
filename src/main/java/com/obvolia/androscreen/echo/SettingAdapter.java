/*
 * Builds the rows of a settings list from SettingItem objects. Each item carries a layout type and
 * a row id: getView uses the type to inflate and cache one of ten row layouts, then uses the id to
 * fill that row's title, subtitle, icon and checkbox. Text and checked states are read from the
 * application's Config on every bind. A few rows build their text from NotificationEntry reminder
 * counts or from saved Wi-Fi network sets. The null-tolerant setTitle, setSubtitle, setImage and
 * setChecked helpers let a row id be bound to any layout, since views a layout lacks stay null in
 * the holder.
 */
package com.obvolia.androscreen.echo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.echolistview.ArrayAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * Extends the echolistview ArrayAdapter, which receives the item list. SettingItem.type picks the
 * layout and SettingItem.id picks the content.
 */
public class SettingAdapter extends ArrayAdapter<SettingItem> {

	/**
	 * Must be an Activity whose application object is App, because getView casts it both ways: to
	 * Activity for the inflater and to App for Config.
	 */
	private Context context;
	/**
	 * Layout types, matching the values stored in SettingItem.type. They also serve as list view
	 * types, so they must stay within 0 to getViewTypeCount()-1, and each one maps to one layout
	 * in getView.
	 */
	public static final int TYPE_CHECKBOX_NOSUBTITLE          = 0;
	public static final int TYPE_IMAGE                        = 1;
	public static final int TYPE_SEPARATOR                    = 2;
	public static final int TYPE_CHECKBOX                     = 3;
	public static final int TYPE_CHECKBOX_IMAGE               = 4;
	public static final int TYPE_IMAGE_NO_SUBTITLE            = 5;
	public static final int TYPE_CHECKBOX_IMAGE_NOSUBTITLE    = 6;
	public static final int TYPE_RIGHT_TEXT                   = 7;
	public static final int TYPE_IMAGE_NO_SUBTITLE_RIGHT      = 8;
	public static final int TYPE_DEFAULT                      = 9;

	/**
	 * Row ids, matched against SettingItem.id in the second switch of getView. They pick the
	 * content, not the layout. An id with no case there gets only the default colors and checkbox
	 * state.
	 */
	public static final int USE_ECHO_ROW                  = 0;
	public static final int WIFI_HOME_ROW                 = 1;
	public static final int WIFI_WORK_ROW                 = 2;
	public static final int WALLPAPER_ROW                 = 3;
	public static final int RATE_ROW                      = 4;
	public static final int SHARE_ROW                     = 5;
	public static final int HELP_ROW                      = 6;
	public static final int PERMISSION_ROW                = 7;
	public static final int IMMERSIVE_ROW                 = 8;
	public static final int SYSTEM_LOCKSCREEN_ROW         = 9;
	public static final int WAKE_ROW                      = 10;
	public static final int MANAGE_APPS_ROW               = 11;
	public static final int SECURITY_ROW                  = 12;
	public static final int ECHO_DURATION_ROW             = 13;
	public static final int SYSTEM_DURATION_ROW           = 14;
	public static final int STATUSBAR_ROW                 = 15;
	public static final int FAQ_ROW                       = 16;
	public static final int MORE_ROW                       = 17;
	public static final int FAST_LAUNCH_ROW                      = 18;
	public static final int UPGRADE_ROW                      = 19;
	public static final int SOUND_ROW                      = 20;
	public static final int HEADER_ROW_TROUBLESHOOTING    = 21;
	public static final int HEADER_ROW_PERSONALIZE        = 22;
	public static final int HEADER_ROW_SHARE              = 23;
	public static final int HEADER_ROW_ADVANCED           = 24;
	public static final int HEADER_ROW_LOCATIONS          = 25;
	public static final int HEADER_ROW_DISPLAY            = 26;
	public static final int HEADER_ROW_HELP         	  = 27;
	public static final int REMINDER_ROW         	  	  = 28;
	public static final int DEVICEADMIN_ROW         	  = 29;
	public static final int TRANSLATE_ROW         	  	  = 30;
	public static final int SEARCH_ROW         	  	  = 31;
	public static final int DARKEN_WALLPAPER_ROW        = 32;
	public static final int STATS_ROW                    = 33;
	public static final int PRIVACY_ROW                    = 34;
	public static final int TERMS_ROW                      = 35;
	public static final int HEADER_ROW_PRIVACY = 36;
	public static final int TEST_ROW = 37;
	public static final int REMOVE_USER_ROW = 38;
	public static final int LOOP_USERID = 39;


	/**
	 * Caches the child views found after inflation so a recycled row skips findViewById. Fields
	 * the chosen layout does not bind remain null, which is why the set helpers check for null.
	 */
	static class ViewHolder {
		TextView titleView;
		TextView subtitleView;
		ImageView imgView;
		CheckBox checkBox;
	}

	/**
	 * The list hands back a convertView only for rows with the same value returned here, so a
	 * reused holder matches the layout of the row it is bound to.
	 */
	@Override
	public int getItemViewType(int position) 
	{
		return getItem(position).type;
	}

	/**
	 * Must cover every value getItemViewType can return. 10 spans TYPE_CHECKBOX_NOSUBTITLE (0)
	 * through TYPE_DEFAULT (9).
	 */
	@Override
	public int getViewTypeCount() 
	{
		return 10;
	}

	/**
	 * The items go to the superclass. The context is kept for inflating, resource lookups and
	 * Config access.
	 */
	public SettingAdapter(Context context, ArrayList<SettingItem> items) 
	{
		super(items);
		this.context = context;
	}

	/**
	 * Works in two phases: it inflates or reuses a row view by item.type, then resets shared
	 * styling and binds content by item.id.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Config is fetched on each call, so every rebind shows the current setting values.
		Config config = ((App) context.getApplicationContext()).getConfig();

		SettingItem item = getItem(position);
		ViewHolder holder;

		// Only a fresh view inflates a layout and builds a holder. A recycled view reuses the
		// holder stored in its tag.
		if (convertView == null) 
		{
			// This cast requires the adapter's context to be an Activity.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();

			holder = new ViewHolder();
			View contentView;

			switch(item.type)
			{
			case TYPE_CHECKBOX_NOSUBTITLE:
			{
				// Inflated without a parent, so the view is not attached here; the list view
				// attaches it after getView returns.
				contentView = inflater.inflate(R.layout.setting_item_checkbox_no_subtitle, null);

				holder.titleView = (TextView) contentView.findViewById(R.id.titleView);
				holder.checkBox = (CheckBox) contentView.findViewById(R.id.checkBox);

				break;
			}

			case TYPE_IMAGE:
			{
				contentView = inflater.inflate(R.layout.setting_item_image, null);

				holder.titleView = (TextView) contentView.findViewById(R.id.titleView);
				holder.subtitleView = (TextView) contentView.findViewById(R.id.subtitleView);
				holder.imgView = (ImageView) contentView.findViewById(R.id.imgView);

				break;
			}

			case TYPE_CHECKBOX_IMAGE:
			{
				contentView = inflater.inflate(R.layout.setting_item_checkbox_image, null);

				holder.titleView = (TextView) contentView.findViewById(R.id.titleView);
				holder.subtitleView = (TextView) contentView.findViewById(R.id.subtitleView);
				holder.imgView = (ImageView) contentView.findViewById(R.id.imgView);
				holder.checkBox = (CheckBox) contentView.findViewById(R.id.checkBox);

				break;
			}

			case TYPE_CHECKBOX:
			{
				contentView = inflater.inflate(R.layout.setting_item_checkbox, null);

				holder.titleView = (TextView) contentView.findViewById(R.id.titleView);
				holder.subtitleView = (TextView) contentView.findViewById(R.id.subtitleView);
				holder.checkBox = (CheckBox) contentView.findViewById(R.id.checkBox);

				break;
			}

			case TYPE_SEPARATOR:
			{
				contentView = inflater.inflate(R.layout.setting_item_separator, null);

				holder.titleView = (TextView) contentView.findViewById(R.id.titleView);

				break;
			}

			case TYPE_IMAGE_NO_SUBTITLE:
			{
				contentView = inflater.inflate(R.layout.setting_item_image_nosubtitle, null);

				holder.titleView = (TextView) contentView.findViewById(R.id.titleView);
				holder.imgView = (ImageView) contentView.findViewById(R.id.imgView);

				break;
			}

			case TYPE_CHECKBOX_IMAGE_NOSUBTITLE:
			{
				contentView = inflater.inflate(R.layout.setting_item_image_nosubtitle_checkbox, null);

				holder.titleView = (TextView) contentView.findViewById(R.id.titleView);
				holder.imgView = (ImageView) contentView.findViewById(R.id.imgView);
				holder.checkBox = (CheckBox) contentView.findViewById(R.id.checkBox);

				break;
			}

			case TYPE_RIGHT_TEXT:
			{
				contentView = inflater.inflate(R.layout.setting_item_right, null);

				holder.titleView = (TextView) contentView.findViewById(R.id.titleView);
				holder.subtitleView = (TextView) contentView.findViewById(R.id.subtitleView);

				break;
			}

			case TYPE_IMAGE_NO_SUBTITLE_RIGHT:
			{
				contentView = inflater.inflate(R.layout.setting_item_image_nosubsitle_right, null);

				holder.titleView = (TextView) contentView.findViewById(R.id.titleView);
				holder.imgView = (ImageView) contentView.findViewById(R.id.imgView);
				// The right-hand text view is stored as subtitleView, so setSubtitle writes to
				// rightView for this layout.
				holder.subtitleView = (TextView) contentView.findViewById(R.id.rightView);

				break;
			}

			case TYPE_DEFAULT:
			// Any type outside the listed constants also gets the default title-and-subtitle
			// layout.
			default:
			{
				contentView = inflater.inflate(R.layout.setting_item_default, null);

				holder.titleView = (TextView) contentView.findViewById(R.id.titleView);
				holder.subtitleView = (TextView) contentView.findViewById(R.id.subtitleView);

				break;
			}
			}

			// The holder is stored in the tag so the else branch can get it back when this view
			// returns as convertView.
			contentView.setTag(holder);
			convertView = contentView;
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Styling is reset on every bind because STATUSBAR_ROW may have grayed the text and
		// disabled the checkbox of a view that is now being reused for another row.
		if(holder.titleView != null)
			holder.titleView.setTextColor(context.getResources().getColor(R.color.Black));
		if(holder.subtitleView != null)
			holder.subtitleView.setTextColor(context.getResources().getColor(R.color.gray2));
		if(holder.checkBox != null)
		{
			// The checkbox does not take taps itself, so a touch reaches the row. Its checked
			// state is set only from Config through setChecked.
			holder.checkBox.setClickable(false);
			holder.checkBox.setEnabled(true);
		}
		
		// Separator headers get a gray bold title. This runs after the reset above, so it
		// overrides the black default.
		if(item.type == TYPE_SEPARATOR)
		{
			holder.titleView.setTextColor(context.getResources().getColor(R.color.separator_text_gray));
			holder.titleView.setTypeface(Typeface.create("sans-serif-bold", Typeface.BOLD));
		}

		// Content is chosen by id, apart from layout. Each case writes only the views it needs,
		// and the null-safe setters skip views the layout lacks.
		switch(item.id)
		{
		case WIFI_HOME_ROW:
		{
			// The title includes the count of home-location reminders, and the subtitle lists the
			// saved home networks.
			setTitle(holder.titleView, getHomeWifiTitle());
			setSubtitle(holder.subtitleView, getWifiSubtitle(true));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_house_popup));

			break;
		}

		case WIFI_WORK_ROW:
		{
			setTitle(holder.titleView, getWorkWifiTitle());
			setSubtitle(holder.subtitleView, getWifiSubtitle(false));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_work_settings));

			break;
		}

		case USE_ECHO_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_use_lockscreen));
			setChecked(holder.checkBox, config.shouldLockScreenActivate());

			break;
		}

		// Binds no content. Only the default colors and checkbox state applied above take effect
		// for this row.
		case WAKE_ROW:
		{
			break;
		}

		case MANAGE_APPS_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_notification_control_title));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_apps));

			break;
		}

		case SECURITY_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_security));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_lock2));

			break;
		}

		// The title is the same fixed string whatever the system lockscreen state.
		case SYSTEM_LOCKSCREEN_ROW:
		{
			setTitle(holder.titleView, getSystemLockscreenTitle(context));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_lock));

			break;
		}

		case WALLPAPER_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_wallpaper));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_wallpaper));

			break;
		}

		case IMMERSIVE_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_use_immersive));
			setSubtitle(holder.subtitleView, context.getResources().getString(R.string.setting_use_immersive_subtitle));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_fullscreen));
			setChecked(holder.checkBox, config.shouldUseImmersiveMode());

			break;
		}

		case ECHO_DURATION_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_echo_duration));
			// The concatenation turns the number into text, so a duration of 10 gives "10s " with
			// a trailing space.
			setSubtitle(holder.subtitleView, String.valueOf(config.getEchoDuration() + "s "));

			break;
		}

		case SYSTEM_DURATION_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_system_duration));
			setSubtitle(holder.subtitleView, String.valueOf(config.getSystemDuration() + "s "));

			break;
		}

		case STATUSBAR_ROW:
		{
			// This branch calls titleView, subtitleView and checkBox directly. The row must
			// therefore use a layout that binds all three, such as TYPE_CHECKBOX_IMAGE.
			if(config.isSystemLockscreenOn()) // if system lockscreen is on, we disable this option
			{
				holder.titleView.setTextColor(context.getResources().getColor(R.color.light_gray2));
				holder.subtitleView.setTextColor(context.getResources().getColor(R.color.light_gray2));
				setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_statusbar_disabled));

				// Disabled and forced unchecked, so the display ignores the stored status bar
				// preference while the system lockscreen is on.
				holder.checkBox.setEnabled(false);
				setChecked(holder.checkBox, false);

				setTitle(holder.titleView, context.getResources().getString(R.string.setting_use_statusbar));
				setSubtitle(holder.subtitleView, context.getResources().getString(R.string.setting_use_statusbar_subtitle_disable));
			}
			else
			{
				// Restates the defaults applied before the switch, so this row sets its colors
				// explicitly in both branches.
				holder.titleView.setTextColor(context.getResources().getColor(R.color.Black));
				holder.subtitleView.setTextColor(context.getResources().getColor(R.color.gray2));
				setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_statusbar));

				holder.checkBox.setEnabled(true);
				setChecked(holder.checkBox, config.shouldShowStatusBar());

				setTitle(holder.titleView, context.getResources().getString(R.string.setting_use_statusbar));
				setSubtitle(holder.subtitleView, context.getResources().getString(R.string.setting_use_statusbar_subtitle));
			}

			break;
		}

		case RATE_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_rate));
			setSubtitle(holder.subtitleView, context.getResources().getString(R.string.setting_rate_description));	
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_star_blue));

			break;
		}

		case HELP_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_help));
			setSubtitle(holder.subtitleView, context.getResources().getString(R.string.setting_help_description));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_email));

			break;
		}

		case FAQ_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_faq));
			setSubtitle(holder.subtitleView, context.getResources().getString(R.string.setting_faq_description));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_question));

			break;
		}

		case SHARE_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_share));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_share));

			break;
		}

		case FAST_LAUNCH_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.settings_fastlaunch_title));

			// The subtitle and the checkbox both follow shouldFastLaunch, so they always agree.
			if(config.shouldFastLaunch())
				setSubtitle(holder.subtitleView, context.getResources().getString(R.string.settings_fastlaunch_subtitle_on));
			else
				setSubtitle(holder.subtitleView, context.getResources().getString(R.string.settings_fastlaunch_subtitle_off));

			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_rocket));
			setChecked(holder.checkBox, config.shouldFastLaunch());

			break;
		}

		case UPGRADE_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_upgrade_premium));

			String subtitle = "";
			// Before purchase the subtitle offers the upgrade and the box is unchecked. After
			// purchase the subtitle reports it and the box is checked.
			if(!config.hasUpgradedToPremium())
				subtitle = context.getResources().getString(R.string.setting_upgrade_premium_subtitle);
			else
				subtitle = context.getResources().getString(R.string.setting_upgrade_premium_purchased);

			setSubtitle(holder.subtitleView, subtitle);

			setChecked(holder.checkBox, config.hasUpgradedToPremium());

			break;
		}

		case MORE_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_advanced_more));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_more2));
			setSubtitle(holder.subtitleView, context.getResources().getString(R.string.setting_advanced_more_subtitle));

			break;
		}

		case SOUND_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.unlock_sound));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_sound));
			setChecked(holder.checkBox, config.playUnlockSound());

			break;
		}

		// Header rows set only a title. Their gray bold style comes from the TYPE_SEPARATOR check
		// above, so these ids need that type to look like headers.
		case HEADER_ROW_TROUBLESHOOTING:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.troubleshooting_separator));

			break;
		}

		case HEADER_ROW_PERSONALIZE:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_customize_separator));

			break;
		}

		case HEADER_ROW_SHARE:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_share));

			break;
		}

		case HEADER_ROW_ADVANCED:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_advanced_separator));

			break;
		}

		case HEADER_ROW_LOCATIONS:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_saved_locations));

			break;
		}

		case HEADER_ROW_DISPLAY:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_timeout_separator));

			break;
		}

		case HEADER_ROW_HELP:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_help));

			break;
		}

		case HEADER_ROW_PRIVACY:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.privacy_and_terms));

			break;
		}
		case REMINDER_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.snoozed));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_reminder_blue2));

			break;
		}
		
		case DEVICEADMIN_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_device_admin));
			setSubtitle(holder.subtitleView, context.getResources().getString(R.string.setting_device_admin_subtitle));
			setChecked(holder.checkBox, config.isDeviceAdmin());
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_key));
			break;
		}
		
		case TRANSLATE_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.setting_translate));
			setSubtitle(holder.subtitleView, context.getResources().getString(R.string.setting_translate_subtitle));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_translate));
			break;
		}
		
		case SEARCH_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.search_enabled));
			setSubtitle(holder.subtitleView, context.getResources().getString(R.string.search_enabled_subtitle));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_search_blue2));
			setChecked(holder.checkBox, config.isSearchEnabled());
			break;
		}
		
		case STATS_ROW:
		{
			// The title is a literal string, not a resource, so it is not localized.
			setTitle(holder.titleView, "Notification stats");
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_piechart));
			break;
		}

		case DARKEN_WALLPAPER_ROW:
		{
			setTitle(holder.titleView, context.getResources().getString(R.string.darken_wallpaper));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_paint));
			setChecked(holder.checkBox, config.shouldDarkenBackground());
			break;
		}

		case PRIVACY_ROW:
		{
			setTitle(holder.titleView,  context.getResources().getString(R.string.privacy));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_privacy2));
			break;
		}

		case TERMS_ROW:
		{
			setTitle(holder.titleView,  context.getResources().getString(R.string.terms));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_terms));
			break;
		}

		case TEST_ROW:
		{
			// Shows a literal title with the terms icon.
			setTitle(holder.titleView,  "Add Ad");
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_terms));
			break;
		}

		case REMOVE_USER_ROW:
		{
			setTitle(holder.titleView,  context.getResources().getString(R.string.remove_user));
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_privacy2));
			break;
		}
		case LOOP_USERID:
		{
			// Binds only the icon; no title or subtitle is written for this id.
			setImage(holder.imgView, context.getResources().getDrawable(R.drawable.ic_privacy2));
			break;
		}
		}

		// Returns the recycled or newly inflated view, now bound to this position's item.
		return convertView;
	}

	private String getPermissionTitle(Context context)
	{
		// Returns a fixed resource string looked up through the given context.
		return context.getResources().getString(R.string.onboarding_grant_access);
	}

	/**
	 * Builds the home row title from the home reminder count. A count of 0 gives the plain home
	 * label; 1 appends " - 1 " and the singular word; a count of 3 gives the label, " - 3 " and
	 * the plural word.
	 */
	private String getHomeWifiTitle()
	{
		// status 4: reminders tied to the home location
		int count = NotificationEntry.getStatusCount(NotificationEntry.STATUS_TO_BOUNCE_HOME);

		if(count == 0)
			return context.getResources().getString(R.string.setting_home);
		else if(count == 1)
			return context.getResources().getString(R.string.setting_home) + " - 1 " + context.getResources().getString(R.string.reminder_singular);
		else
			return context.getResources().getString(R.string.setting_home) + " - " + count + " " + context.getResources().getString(R.string.reminder_plural);
	}

	/**
	 * Uses the same three-way count format as getHomeWifiTitle, with the work label and the
	 * work-status reminder count.
	 */
	private String getWorkWifiTitle()
	{
		// status 5: reminders tied to the work location
		int count = NotificationEntry.getStatusCount(NotificationEntry.STATUS_TO_BOUNCE_WORK);

		if(count == 0)
			return context.getResources().getString(R.string.setting_work);
		else if(count == 1)
			return context.getResources().getString(R.string.setting_work) + " - 1 " + context.getResources().getString(R.string.reminder_singular);
		else
			return context.getResources().getString(R.string.setting_work) + " - " + count + " " + context.getResources().getString(R.string.reminder_plural);
	}

	/**
	 * Lists the saved networks for home (true) or work (false) as one comma-separated string, or
	 * returns a prompt resource when none are saved.
	 */
	private String getWifiSubtitle(boolean homeWifi)
	{
		Config config = ((App) context.getApplicationContext()).getConfig();
		Set<String> wifi_networks = null;
		String networks = "";

		if(homeWifi)
			wifi_networks = config.getHomeWifi();
		else
			wifi_networks = config.getWorkWifi();

		// A null set and an empty set are treated alike and both fall back to the prompt string.
		if(wifi_networks == null || wifi_networks.size() == 0)
		{
			if(homeWifi)
				networks = context.getResources().getString(R.string.setting_home_wifi);
			else
				networks = context.getResources().getString(R.string.setting_work_wifi);
		}
		else
		{
			Iterator<String> it = wifi_networks.iterator();
			ArrayList<String> networksList = new ArrayList<String>();

			while(it.hasNext())
			{
				String s = it.next();
				// Strips one double quote at the start and one at the end if present, so "Office"
				// in quotes becomes Office. Quotes inside the name stay.
				s = s.replaceAll("^\"|\"$", "");
				networksList.add(s);
			}

			// The order follows the set's iterator. Two entries A and B give "A, B" with no
			// trailing separator.
			networks = TextUtils.join(", ", networksList);
			SimpleLogger.log("wifi_networks: " + networks);
		}

		return networks;
	}

	private String getSystemLockscreenTitle(Context context)
	{
		((App) context.getApplicationContext()).getConfig();

		return context.getResources().getString(R.string.setting_system_lockscreen_on_2);
	}

	private String getSystemLockscreenSubtitle(Context context)
	{
		// Picks the subtitle from Config.isSystemLockscreenOn: one resource when it is on, another
		// when it is off.
		Config config = ((App) context.getApplicationContext()).getConfig();

		if(config.isSystemLockscreenOn())
			return context.getResources().getString(R.string.setting_system_lockscreen_on_subtitle);
		else
			return context.getResources().getString(R.string.setting_system_lockscreen_off);
	}

	private String getSecuritySubtitle()
	{
		// Checks in priority order: app security first, then the system lockscreen, then the swipe
		// fallback. A user with both set sees the app security text.
		Config config = ((App) context.getApplicationContext()).getConfig();

		if(config.hasSecurity())
			return context.getResources().getString(R.string.setting_security_pattern);
		else if(config.isSystemLockscreenOn())
			return context.getResources().getString(R.string.setting_security_system);
		else
			return context.getResources().getString(R.string.setting_security_swipe);
	}

	private String getWakeRowSubtitle(Context context)
	{
		Config config = ((App) context.getApplicationContext()).getConfig();
		// Joins the wake groups with a space after each one, in the set's iterator order. Groups a
		// and b give "a b ", and an empty set gives an empty string.
		Iterator<String> it = config.getWakeScreenGroups().iterator();
		String groups = "";

		while(it.hasNext())
			groups += it.next() + " ";

		return groups;
	}

	private void setTitle(TextView titleView, String title)
	{
		// Null-safe so a row binding can target a layout without a title view.
		if(titleView != null)
			titleView.setText(title);
	}

	private void setSubtitle(TextView subtitleView, String subtitle)
	{
		// Null-safe so a row binding can target a layout without a subtitle or right-hand text
		// view.
		if(subtitleView != null)
			subtitleView.setText(subtitle);
	}

	private void setImage(ImageView imageView, Drawable image)
	{
		// Null-safe so a row binding can target a layout without an image view.
		if(imageView != null)
			imageView.setImageDrawable(image);
	}

	private void setChecked(CheckBox checkBox, boolean isChecked)
	{
		// Null-safe so a row binding can target a layout without a checkbox.
		if(checkBox != null)
			checkBox.setChecked(isChecked);
	}
}
