/*
 * Turns a list of StatItem rows into the views of a statistics and settings list. Each row's
 * layout is chosen by its type field and filled from the item or from live PhoneStat and
 * NotificationStat queries. getView inflates a layout only when no recycled view is given, caches
 * its children in a ViewHolder tag, and then binds data on every call. Chart rows build
 * MPAndroidChart data through the get...Data helpers, getTimeX and getColors, then hand it to
 * setBarchartData or setLinechartData. The context must be an Activity, because getView casts it
 * to get the inflater, and the newData flag is shared by all rows.
 */
package com.obvolia.androscreen.echo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvolia.androscreen.echo.db.NotificationStat;
import com.obvolia.androscreen.echo.db.PhoneStat;
import com.obvolia.androscreen.echo.echolistview.ArrayAdapter;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StatsAdapter extends ArrayAdapter<StatItem> {

    /**
     * Item ids, compared with StatItem.id to pick what a row shows; they are a separate number
     * space from the TYPE_ constants, which are compared with StatItem.type, so PHONE_STAT_ID and
     * TYPE_BUTTON both being 11 is no conflict.
     */
    public static final int PHONE_STAT_ID         = 11;
    public static final int NOTIFICATION_STAT_ID  = 10;

    /**
     * USE_ECHO_ID and GET_PERMISSION_ID are the only ids isEnabled makes clickable, while the
     * chart ids 0 to 2 select what a chart row draws.
     */
    public static final int USE_ECHO_ID           = 3;
    public static final int GET_PERMISSION_ID     = 4;
    public final static int UNLOCK_CHART_ID       = 0;
    public final static int DURATION_CHART_ID     = 1;
    public final static int NOTIFICATIONS_BY_HOUR_ID     = 2;

    /**
     * Starts true and is cleared by the first bar chart bind, so only that bind calls animateX;
     * later binds of either bar chart, including rebinds after scrolling, draw without animation.
     */
    private boolean newData = true;

	/**
	 * Row types, returned as-is by getItemViewType; they must stay within 0 to 13 because
	 * getViewTypeCount reports 14 and the list recycles views by this number.
	 */
	public final static int TYPE_TITLE 			= 0;
	public final static int TYPE_LARGE_NUMBER 	= 1;
	public final static int TYPE_APP 			= 2;
	public final static int TYPE_SEPARATOR 		= 3;
	public final static int TYPE_LINECHART 		= 4;
	public final static int TYPE_PIECHART 		= 5;
	public final static int TYPE_BARCHART 		= 6;
	public final static int TYPE_SEPARATOR2		= 7;
	public final static int TYPE_SEPARATOR3		= 8;
	public final static int TYPE_CHECKBOX 		= 9;
	public final static int TYPE_EMPTY			= 10;
    public final static int TYPE_BUTTON         = 11;
    public final static int TYPE_SEPARATOR4     = 12;
	public final static int TYPE_DEFAULT 		= 13;

	/**
	 * Used for resources and colours, for the App's Config and, cast to Activity, for the layout
	 * inflater.
	 */
	private Context context;

	public StatsAdapter(Context context, ArrayList<StatItem> list) {
		super(list);
		this.context = context;

	}

	/**
	 * Child views of one inflated row, stored as the row's tag; fields that a layout does not
	 * contain stay null, which is why each setter below checks for null.
	 */
	static class ViewHolder {
		TextView textView1;
		TextView textView2;
		TextView textView3;
		TextView textView4;
		LineChart linechart;
		PieChart piechart;
		BarChart barchart;
		ImageView imgView;
		CheckBox checkBox;
        RelativeLayout background;
	}

	/**
	 * Returns colour resource ids, not resolved colours, one per hour bar; setBarchartData passes
	 * them to setColors(colors, context), which resolves them. The bar whose index equals the
	 * current hour gets the darker pressed blue, e.g. at 14:20 entry 14 is dark and the other 23
	 * are plain blue.
	 */
	private int[] getColors (int length) {

		int[] colors = new int[length];
		Time now = new Time();
		now.setToNow();
		for (int i=0; i < length; i++){
			if (now.hour == i) {
				colors[i] = R.color.palette_blue_pressed_dark;
			} else {
				colors[i] = R.color.palette_blue;
			}
		}
		return colors;

	}

	/**
	 * Null-safe setters used by getView: a null view (absent from this row's layout) or a null
	 * value leaves the view unchanged, so a recycled row keeps its earlier text or image when the
	 * new item has none.
	 */
	private void setText (TextView view, String text) {

        if (view != null && text != null) {
            view.setText(text);
        }

	}

    /**
     * Size is in scaled pixels, so it follows the user's font size setting.
     */
    private void setTextSize (TextView view, int size) {

        if (view != null) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }

    }

    private void setTypeFace (TextView view, String family, int style) {

        if (view != null && family != null) {
            view.setTypeface(Typeface.create(family, style));
        }

    }

	private void setTextColor (TextView view, int color) {

		if (view != null) {
			view.setTextColor(color);
		}

	}

	private void setChecked (CheckBox check, boolean checked) {

		if (check != null) {
			check.setChecked(checked);
		}

	}

	private void setImageView (ImageView view, Drawable resource) {

		if (view != null && resource != null) {
			view.setImageDrawable(resource);
		}

	}

	/**
	 * One bar per value of PhoneStat.hourByHourCount, in order; the value's position becomes the x
	 * index that lines up with the getTimeX labels.
	 */
	private ArrayList<BarEntry> getUnlockData () {

		ArrayList<BarEntry> xy_values = new ArrayList<>();

		int index = 0;
		for (Float value: PhoneStat.hourByHourCount()){
			xy_values.add(new BarEntry(value, index++));
		}

		return xy_values;
	}

	/**
	 * Maps 1..23 to a label, e.g. 9 gives "9am", 12 gives "12pm" and 15 gives "3pm".
	 */
	private static String convertTo12hour (int value) {

		// Hour 0 would give "0am", but getTimeX never passes 0 here.
		if (value <= 12) {
			return value + (value == 12 ? "pm" : "am");
		}

		return (value - 12) + "pm";

	}

	/**
	 * Same shape as getUnlockData, fed from NotificationStat.hourByHourCount.
	 */
	private ArrayList<BarEntry> getNotificationSentData () {

		ArrayList<BarEntry> xy_values = new ArrayList<>();

		int index = 0;
		for (Float value: NotificationStat.hourByHourCount()){
			xy_values.add(new BarEntry(value, index++));
		}

		return xy_values;
	}



	/**
	 * Builds the cumulative usage line only up to the present: values are taken in order, each
	 * divided by PhoneStat.ONE_MIN, and the loop stops at the first index past the current hour.
	 */
	private ArrayList<Entry> getDurationData () {

		ArrayList<Entry> xy_values = new ArrayList<>();

		int index = 0;
        Time now = new Time();
        now.setToNow();
		for (Integer value: PhoneStat.cumulativeDurationByHour()){
            // Index 0 always passes the first test, and the current hour is left out when its
            // minute is 0. At 14:30 indexes 0 to 14 give 15 points, at 14:00 only 0 to 13 are
            // kept, and at 00:00 index 0 fails the second test so the list is empty.
            if ((index == 0 || index <= now.hour) && (now.hour != index || now.minute != 0) ){
                // BarEntry extends Entry, so it fits this list; index only advances when a point
                // is added.
                xy_values.add(new BarEntry(value / PhoneStat.ONE_MIN, index++));
            } else {
                break;
            }
		}

		return xy_values;
	}

	/**
	 * Styles one blue line with small solid dots, light grey axes, no grid, legend or value
	 * labels, and touch disabled; does nothing when chart is null.
	 */
	private void setLinechartData(LineChart chart, ArrayList<Entry> xy_values, ArrayList<String> labels, int maxYValue) {

        if (chart != null) {
            LineDataSet set1 = new LineDataSet(xy_values, "Notifications");
            set1.setColor(context.getResources().getColor(R.color.palette_blue));
            set1.setCircleColor(context.getResources().getColor(R.color.palette_blue));
            set1.setLineWidth(2f);
            set1.setCircleSize(3f);
            set1.setDrawCircleHole(false);
            set1.setDrawValues(false);

            XAxis xAxis = chart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            // With getTimeX labels, skipping 5 shows every sixth hour: "Hour", "6am", "12pm",
            // "6pm".
            xAxis.setLabelsToSkip(5);
            xAxis.setTextSize(12f);
            xAxis.setTextColor(context.getResources().getColor(R.color.light_gray2));
            xAxis.setDrawGridLines(false);
            xAxis.setAxisLineColor(context.getResources().getColor(R.color.light_gray2));

            YAxis yAxisLeft = chart.getAxisLeft();
            yAxisLeft.setGridLineWidth(1f);
            yAxisLeft.setTextColor(context.getResources().getColor(R.color.light_gray2));
            yAxisLeft.setAxisLineColor(context.getResources().getColor(R.color.light_gray2));
            yAxisLeft.setTextSize(12f);
            yAxisLeft.setDrawGridLines(false);

            // Check if we get an all straight line at 0 or < 5
            if (maxYValue == 0) {
                yAxisLeft.setDrawLabels(false);
			} else if (maxYValue < 5) {
                yAxisLeft.setValueFormatter(new SingleDecimalFormatter());
            } else {
                yAxisLeft.setValueFormatter(new MyValueFormatter());
            }

            YAxis yAxisRight = chart.getAxisRight();
            yAxisRight.setDrawLabels(false);
            yAxisRight.setDrawAxisLine(false);
            yAxisRight.setDrawGridLines(false);

            Legend legend = chart.getLegend();
            legend.setEnabled(false);

            ArrayList<LineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            // labels is read by each entry's x index, so it needs at least as many strings as
            // there are points; getView passes getTimeX(durationData.size()).
            LineData data = new LineData(labels, dataSets);
            chart.setData(data);
            chart.setDescription("");
            chart.setGridBackgroundColor(Color.WHITE);
            chart.setTouchEnabled(false);
            chart.animate();
        }

	}

	/**
	 * Same axis styling as the line chart, plus per-bar colours from getColors and 35 percent of
	 * each slot left as space between bars.
	 */
	private void setBarchartData (BarChart chart, ArrayList<BarEntry>xy_values, ArrayList<String> labels, int[] colors, int maxYValue) {

		BarDataSet set1 = new BarDataSet(xy_values, "");
		set1.setBarSpacePercent(35f);
		set1.setColors(colors, context);

		YAxis yAxisLeft = chart.getAxisLeft();
		yAxisLeft.setGridLineWidth(1f);
		yAxisLeft.setTextColor(context.getResources().getColor(R.color.light_gray2));
		yAxisLeft.setAxisLineColor(context.getResources().getColor(R.color.light_gray2));
		yAxisLeft.setTextSize(12f);
		yAxisLeft.setDrawGridLines(false);
         // Same rule as in setLinechartData: labels hidden at 0, one decimal below 5, whole
         // numbers otherwise.
         if (maxYValue == 0) {
             yAxisLeft.setDrawLabels(false);
         } else if (maxYValue < 5) {
            yAxisLeft.setValueFormatter(new SingleDecimalFormatter());
        } else {
             yAxisLeft.setValueFormatter(new MyValueFormatter());
         }



		YAxis yAxisRight = chart.getAxisRight();
		yAxisRight.setDrawLabels(false);
		yAxisRight.setDrawAxisLine(false);
		yAxisRight.setDrawGridLines(false);

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setLabelsToSkip(5);
		xAxis.setDrawGridLines(false);
		xAxis.setTextColor(context.getResources().getColor(R.color.light_gray2));
		xAxis.setTextSize(12f);
		xAxis.setAxisLineColor(context.getResources().getColor(R.color.light_gray2));

		Legend legend = chart.getLegend();
		legend.setEnabled(false);

		ArrayList<BarDataSet> dataSets = new ArrayList<>();
		dataSets.add(set1); // add the dataSets
		BarData data = new BarData(labels, dataSets);
		data.setValueFormatter(new MyValueFormatter());
		data.setDrawValues(false);
		chart.setData(data);
		chart.setGridBackgroundColor(Color.WHITE);
		chart.setDescription("");
		chart.setTouchEnabled(false);

	}

	/**
	 * Slices cycle through four resolved palette colours, and values are drawn in white as whole
	 * numbers with " %" via PercentFormatter; the legend sits centred below the chart and
	 * highlightValues(null) clears any highlighted slice.
	 */
	private void setPieChartData(PieChart chart, ArrayList<Entry> xy_values, ArrayList<String> labels) {

		int[] colorIds = {R.color.palette_blue, R.color.palette_green, R.color.palette_purple, R.color.palette_yellow};
		ArrayList<Integer> colors = new ArrayList<>();

		for (int i=0; i < colorIds.length; i++){
			colors.add(context.getResources().getColor(colorIds[i]));
		}

		PieDataSet set1 = new PieDataSet(xy_values, "");
        set1.setColors(colors);

		PieData data = new PieData(labels, set1);
		data.setValueFormatter(new PercentFormatter());
		data.setValueTextSize(12f);
		data.setValueTextColor(Color.WHITE);
		chart.setData(data);

		chart.setDescription("");
		chart.setTouchEnabled(false);

		chart.setDrawHoleEnabled(false);
		chart.setTouchEnabled(false);
		chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_CENTER);
		chart.highlightValues(null);
	}

    /**
     * When convertView is null, a layout for the item's type is inflated and its children cached
     * in a ViewHolder tag; otherwise the holder is read back from the tag. A recycled view has the
     * same type as the item because getItemViewType returns item.type. The second switch then
     * binds data: most rows from item.text and item.value, stat and chart rows from live queries.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        StatItem item = getItem(position);
        ViewHolder holder;

        //reduce the number of calls to findViewById() using view holder pattern
        if (convertView == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            holder = new ViewHolder();

            // Each of the 14 type constants has a case here; a type outside 0 to 13 matches none,
            // leaves convertView null, and setTag then throws.
            switch (item.type) {
                case TYPE_TITLE:
                    // Inflated with a null parent, so the root's layout_ attributes are not
                    // applied.
                    convertView = inflater.inflate(R.layout.stat_item_title, null);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.titleView);
                    break;
                case TYPE_APP:
                    convertView = inflater.inflate(R.layout.stat_item_app, null);
                    holder.imgView = (ImageView) convertView.findViewById(R.id.imgView);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.centerTextView);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.endTextView);
                    break;
                case TYPE_CHECKBOX:
                    convertView = inflater.inflate(R.layout.setting_item_checkbox_image, null);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.titleView);
                    holder.imgView = (ImageView) convertView.findViewById(R.id.imageView);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.subtitleView);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                    break;
                case TYPE_DEFAULT:
                    convertView = inflater.inflate(R.layout.stat_item_default, null);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.centerTextView);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.endTextView);
                    break;
                case TYPE_SEPARATOR:
                    convertView = inflater.inflate(R.layout.stat_item_separator, null);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.titleView);
                    break;
                case TYPE_SEPARATOR2:
                    convertView = inflater.inflate(R.layout.stat_item_separator2, null);
                    break;
                case TYPE_SEPARATOR3:
                    convertView = inflater.inflate(R.layout.stat_item_separator3, null);
                    break;
                case TYPE_SEPARATOR4:
                    convertView = inflater.inflate(R.layout.stat_item_separator4, null);
                    break;
                case TYPE_LARGE_NUMBER:
                    convertView = inflater.inflate(R.layout.stat_item_largenum, null);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.primaryData);
                    holder.textView2 = (TextView) convertView.findViewById(R.id.secondaryData);
                    holder.textView3 = (TextView) convertView.findViewById(R.id.primaryDataLabel);
                    holder.textView4 = (TextView) convertView.findViewById(R.id.secondaryDataLabel);
                    break;
                case TYPE_BARCHART:
                    convertView = inflater.inflate(R.layout.stat_item_barchart, null);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.titleView);
                    holder.barchart = (BarChart) convertView.findViewById(R.id.chart);
                    break;
                case TYPE_LINECHART:
                    convertView = inflater.inflate(R.layout.stat_item_linechart, null);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.titleView);
                    holder.linechart = (LineChart) convertView.findViewById(R.id.chart);
                    break;
                case TYPE_PIECHART:
                    convertView = inflater.inflate(R.layout.stat_item_piechart, null);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.titleView);
                    holder.piechart = (PieChart) convertView.findViewById(R.id.chart);
                    break;
                case TYPE_EMPTY:
                    convertView = inflater.inflate(R.layout.stat_item_empty, null);
                    break;
                case TYPE_BUTTON:
                    convertView = inflater.inflate(R.layout.stat_item_button, null);
                    holder.textView1 = (TextView) convertView.findViewById(R.id.titleView);
                    holder.background = (RelativeLayout) convertView.findViewById(R.id.background);
                    break;
            }
            // The holder is stored even for layouts with no cached views, so the else branch can
            // always cast the tag.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Bind the item's data to the views
        switch (item.type) {
            case TYPE_TITLE:
                setText(holder.textView1,item.text);
                setTextSize(holder.textView1, 16);
                setTextColor(holder.textView1, context.getResources().getColor(R.color.palette_blue));
                break;
            case TYPE_APP:
                setText(holder.textView1,item.text);
                setText(holder.textView2,item.value);
                setImageView(holder.imgView,item.icon);
                break;
            case TYPE_CHECKBOX:
                // Only the use-echo checkbox row is bound here; its checked state comes from
                // Config.shouldLockScreenActivate rather than from the item.
                if (item.id == USE_ECHO_ID){
					SimpleLogger.log("Use Echo: " + item.text);
					Config config = ((App)context.getApplicationContext()).getConfig();
					setImageView(holder.imgView,item.icon);
					setText(holder.textView1,item.text);
					setText(holder.textView2,item.value);
					setChecked(holder.checkBox, config.shouldLockScreenActivate());
				}
			case TYPE_BUTTON:
                setText(holder.textView1,item.text);
                // Button rows with USE_ECHO_ID get a green background and all other button rows
                // get blue.
                if (item.id == USE_ECHO_ID){

                    if (holder.background != null ) {
						holder.background.setBackgroundColor(context.getResources().getColor(R.color.palette_green));
					}
				} else {
					if (holder.background != null ) {
						holder.background.setBackgroundColor(context.getResources().getColor(R.color.palette_blue));
					}
				}
                break;
            case TYPE_LARGE_NUMBER:


                // Stat rows show live numbers rather than item fields: textView1 and textView2
                // take today's totals, while textView3 and textView4 take the item's text and
                // value as their labels.
                if (item.id == NOTIFICATION_STAT_ID) {
					setText(holder.textView1, NotificationStat.todayCount()+"");
					setText(holder.textView2, NotificationStat.todayOpened()+"");
					setText(holder.textView3, item.text);
					setText(holder.textView4, item.value);
				} else if (item.id == PHONE_STAT_ID) {
					// Integer division, so a duration under one minute gives 0 and is shown as
					// "<1" instead of "0".
					int minutes = PhoneStat.todayDuration() / PhoneStat.ONE_MIN;
					String minutes_text = null;
					if (minutes == 0) {
						minutes_text = "<1";
					} else {
						minutes_text = minutes + "";
					}

					int unlocks = PhoneStat.todayCount();
					setText(holder.textView1, unlocks+"");
					setText(holder.textView2, minutes_text);
					setText(holder.textView3, item.text);
					setText(holder.textView4, item.value);
				}
                break;
            case TYPE_PIECHART:
                break;
            case TYPE_BARCHART:
                // Both bar charts requery their data on every bind and get 24 hour labels, 24
                // colours and their own maximum for axis formatting.
                if (item.id == UNLOCK_CHART_ID){
                    ArrayList<BarEntry> unlockData = getUnlockData();
                    ArrayList<String> labels = getTimeX(24);
                    int colors[] = getColors(24);
                    int maxYValue = PhoneStat.maxUnlock();
                    setBarchartData (holder.barchart, unlockData, labels, colors, maxYValue);
                    // Uses the shared newData flag, so whichever bar chart binds first animates
                    // over 1000 ms and the other does not.
                    if (newData) {
                        newData = false;
                        holder.barchart.animateX(1000);
                    }
                    setText(holder.textView1,item.text);
                } else if (item.id == NOTIFICATIONS_BY_HOUR_ID){
					ArrayList<BarEntry> notificationSentData = getNotificationSentData();
					ArrayList<String> labels = getTimeX(24);
					int colors[] = getColors(24);
					int maxYValue = NotificationStat.maxHour();
					SimpleLogger.log("Max Notifications: " + maxYValue);
					setBarchartData (holder.barchart, notificationSentData, labels, colors, maxYValue);
					if (newData) {
						newData = false;
						holder.barchart.animateX(1000);
					}
					setText(holder.textView1,item.text);
				}
				break;
            case TYPE_LINECHART:
                if (item.id == DURATION_CHART_ID){
                    ArrayList<Entry> durationData = getDurationData();
                    // Labels are sized to the number of points, so the x axis ends at the current
                    // hour.
                    ArrayList<String> labels = getTimeX(durationData.size());
                    int maxYValue = Math.round(PhoneStat.maxDuration() / PhoneStat.ONE_MIN);
                    setLinechartData (holder.linechart, durationData, labels, maxYValue);
                    setText(holder.textView1,item.text);
                }
                break;
            // Covers the separator, empty and default rows, whose holders may lack some or all
            // text views; setText skips the null ones.
            default:
                setText(holder.textView1,item.text);
                setText(holder.textView2,item.value);
                break;

        }

        return convertView;
    }

    /**
     * Must match the 14 TYPE_ constants (values 0 to 13); the list sizes its recycling pools from
     * it, and getItemViewType must return a value below it.
     */
    @Override
    public int getViewTypeCount() {
        //Return the types of views that you will need
        return 14;
    }

    /**
     * Tests item.id, not type, so only rows with USE_ECHO_ID or GET_PERMISSION_ID respond to taps;
     * titles, charts and every other row are disabled.
     */
    @Override
    public boolean isEnabled(int position) {
        StatItem item = getItem(position);
        return (item.id == USE_ECHO_ID || item.id == GET_PERMISSION_ID);
    }

    @Override
    public int getItemViewType(int position) {
        StatItem item = getItem(position);
        return item.type;
    }

    /**
     * Linear scan returning the position of the first item with the given id, or -1 when none has
     * it.
     */
    public int getLocation (int itemId) {

        int location = -1;
        for (int i=0; i < getCount(); i++) {
            StatItem item = getItem(i);
            if (item.id == itemId) {
                location = i;
                break;
            }
        }

        return location;
    }

    /**
     * Counts textView from initialValue to finalValue by posting one main-thread update per
     * integer, each with its own delay, so no animator object is needed. The delay is the
     * decelerate curve times 50, times i: from 0 to 10, step 5 runs after round(0.426*50)*5 = 105
     * ms and step 10 after 50*10 = 500 ms.
     */
    public void animateTextView(int initialValue, int finalValue, TextView textView, boolean withPercent) {

        final DecelerateInterpolator interpolator = new DecelerateInterpolator(0.4f);
        final int valueAnimated = Math.min(initialValue, finalValue);
        final int finalValueAnimated = Math.max(initialValue, finalValue);
        final int difference = Math.abs(finalValue - initialValue);
        Handler handler = new Handler(Looper.getMainLooper());

        for (int i = valueAnimated; i <= finalValueAnimated; i++) {
            int delay = Math.round(interpolator.getInterpolation((float) i / difference) * 50) * i;
            int next;

            // if it's going from a high number to a lower number
            if (initialValue > finalValue) {
                // Counting down mirrors i, so it runs from initialValue down to finalValue.
                next = initialValue + finalValue - i;
            } else {
                next = i;
            }

            // E.g. from 10 down to 3, i=3 posts 10 and i=10 posts 3; larger i gets the longer
            // delay, so 3 is shown last.
            final int finalCount = next;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (withPercent && textView != null) {
                        textView.setText(finalCount + "%");
                    } else {
                        textView.setText(finalCount + "");
                    }
                }
            }, delay);
        }
    }

    /**
     * Index 0 is the axis caption "Hour" rather than a time, and the rest come from
     * convertTo12hour, so getTimeX(24) gives "Hour", "1am" ... "12pm" ... "11pm".
     */
    private ArrayList<String> getTimeX (int length) {

		ArrayList<String> x = new ArrayList<>();

		for (int i=0; i < length; i++) {
			if (i == 0) {

				x.add("Hour");
			} else {
				x.add(convertTo12hour(i));
			}
		}
		return x;
	}

    /**
     * Whole numbers with thousands grouping, rounded, e.g. 1234.6 becomes "1,235".
     */
    public class MyValueFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value);
        }
    }

    /**
     * Always one decimal place, so 2 becomes "2.0" and 1.5 stays "1.5".
     */
    public class SingleDecimalFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        public SingleDecimalFormatter() {
            mFormat = new DecimalFormat("###,###,##0.0"); // use one decimal
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value);
        }
    }

    /**
     * Whole number followed by " %", e.g. 42.4 becomes "42 %".
     */
    public class PercentFormatter implements ValueFormatter {

        protected DecimalFormat mFormat;

        public PercentFormatter() {
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value) + " %";
        }
    }
}
