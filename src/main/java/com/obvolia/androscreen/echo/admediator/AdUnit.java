package com.obvolia.androscreen.echo.admediator;

import com.obvolia.androscreen.echo.App;
import com.obvolia.androscreen.echo.utils.AdsUtil;

import java.util.Map;
import java.util.UUID;

/**
 * One ad as served by a provider: the text and image shown, the click target, and the properties
 * logged with its events. Providers subclass it to track impressions, opens and dismissals.
 */
public abstract class AdUnit
{
	private final String provider;
	private final String uniqueId = UUID.randomUUID().toString();
	private final long createdAt = System.currentTimeMillis();
	private String title;
	private String subtitle;
	private String imageUrl;
	private String clickUrl;
	private String experimentName;
	private Map<String, String> loggingProperties;

	protected AdUnit(String provider)
	{
		this.provider = provider;
	}

	protected AdUnit(String provider, String title, String subtitle, String imageUrl)
	{
		this(provider);
		this.title = title;
		this.subtitle = subtitle;
		this.imageUrl = imageUrl;
	}

	/**
	 * Returns true when this call started the unit's first impression, so the caller logs it.
	 */
	abstract boolean trackImpression(IAdInteractionCallback callback);

	abstract void trackOpen(IAdInteractionCallback callback);

	abstract boolean trackDismiss(IAdInteractionCallback callback);

	public String getProvider()
	{
		return provider;
	}

	public String getUniqueId()
	{
		return uniqueId;
	}

	/**
	 * Whole minutes since the unit was made.
	 */
	public long getAgeInMinutes()
	{
		return (System.currentTimeMillis() - createdAt) / AdsUtil.ONE_MINUTE;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getSubtitle()
	{
		return subtitle;
	}

	public void setSubtitle(String subtitle)
	{
		this.subtitle = subtitle;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getClickUrl()
	{
		return clickUrl;
	}

	public void setClickUrl(String clickUrl)
	{
		this.clickUrl = clickUrl;
	}

	/**
	 * No provider names an app of its own, so the ad is filed under this app's package.
	 */
	public String getPackageId()
	{
		return App.get().getPackageName();
	}

	public String getExperimentName()
	{
		return experimentName;
	}

	public void setExperimentName(String experimentName)
	{
		this.experimentName = experimentName;
	}

	/**
	 * May be null: no extra properties.
	 */
	public Map<String, String> getLoggingProperties()
	{
		return loggingProperties;
	}

	public void setLoggingProperties(Map<String, String> loggingProperties)
	{
		this.loggingProperties = loggingProperties;
	}
}
