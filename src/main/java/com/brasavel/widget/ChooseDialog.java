/*
 * A bottom-anchored wheel picker for a single value: height, weight, time zone, grade or sex,
 * chosen by the type passed to the constructor. The constructor picks the title, the wheel adapter
 * and the starting index for that type, and the setCurrent variants move the wheel to match a
 * value the caller already holds. When OK is pressed, onClick reads the selected item from
 * whichever adapter the type created and passes it to the subclass's onResult before dismissing.
 * Only the adapter for the chosen type is ever created, so each method that reads an adapter
 * depends on the type.
 */
package com.brasavel.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.TimeZone;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.NumericWheelAdapter;
import com.brasavel.widget.wheel.OnWheelClickedListener;
import com.brasavel.widget.wheel.WheelAdapter;
import com.brasavel.widget.wheel.WheelView;

import java.util.List;

public abstract class ChooseDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Height wheel bounds, shown with a "cm" suffix; the lower bound becomes minValue, which
     * setCurrent(String) subtracts to turn a value into an index.
     */
    private static final int HEIGHT_MIN = 70;

    private static final int HEIGHT_MAX = 160;

    /**
     * Weight wheel bounds, shown with a "kg" suffix.
     */
    private static final int WEIGHT_MIN = 2;

    private static final int WEIGHT_MAX = 157;

    /**
     * Base text sizes for the selected item and the other items; initDialog scales both with
     * ScreenUtils.getfontsize before passing them to the wheel.
     */
    public static final int DEF_CUR_TEXTSIZE = 40;
    public static final int DEF_ITEM_TEXTSIZE = 35;

    /**
     * Values for the constructor's id argument; initDialog switches on them, and onClick uses them
     * to choose which adapter to read.
     */
    public static final int TYPE_HEIGHT = 1;

    public static final int TYPE_WEIGHT = 2;

    public static final int TYPE_TIMEZONE = 3;

    public static final int TYPE_GRADE = 4;

    public static final int TYPE_SEX = 5;

    private WheelView chooseWV;

    private TextView tvCancel, tvOk, tvTitle;

    private AlertDialog.Builder builder;

    private Context context;

    private int dataType;

    /**
     * Lower bound of the active numeric adapter; it is set only for the height and weight types
     * and stays 0 otherwise.
     */
    private int minValue = 0;

    private NumericWheelAdapter adapter;

    private ArrayWheelAdapter<String> gradeAdapter;

    private ArrayWheelAdapter<String> sexAdapter;

    private AlertDialog dialog;

    /**
     * Scratch array for the grade and sex lookups; each of those setters overwrites it before
     * searching it.
     */
    private String[] gradeList;

    private TimeZoneAdapter mTimeZoneAdapter;

    /**
     * Unit strings from resources; setCurrent strips the height unit and setWeightCurrent strips
     * the weight unit before they parse the number.
     */
    private String hightUnit, weightUnit;

    /**
     * The id must be one of the TYPE_ constants; initDialog runs here, so the wheel and adapter
     * exist as soon as the constructor returns.
     */
    public ChooseDialog(Context context, int id) {
        super(context, R.style.SW_Dialog);
        this.context = context;
        dataType = id;
        hightUnit = context.getResources().getString(R.string.hight_hint);
        weightUnit = context.getResources().getString(R.string.weight_hint);
        initDialog();
    }

    private void initDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choose,
                null);
        chooseWV = (WheelView) view.findViewById(R.id.wv_choose);
        tvCancel = (TextView) view.findViewById(R.id.setting_cancel);
        tvOk = (TextView) view.findViewById(R.id.setting_ok);
        tvTitle = (TextView) view.findViewById(R.id.setting_title);
        tvOk.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        chooseWV.setCyclic(false);
        setContentView(view);
        int defcur = ScreenUtils.getfontsize(context, DEF_CUR_TEXTSIZE);
        int defitem = ScreenUtils.getfontsize(context, DEF_ITEM_TEXTSIZE);
        chooseWV.setTextSize(defcur, defitem);
        chooseWV.setOnClickListener(this);
        // Each case sets its own starting index and visible row count; an id outside the five
        // types leaves the wheel with no adapter.
        switch (dataType) {
            case TYPE_HEIGHT:
                tvTitle.setText(R.string.choose_dialog_title_hight);
                minValue = HEIGHT_MIN;
                adapter = new NumericWheelAdapter(minValue, HEIGHT_MAX,
                        "%1s cm");
                chooseWV.setAdapter(adapter);
                // Under the index-equals-value-minus-minValue mapping that setCurrent(String)
                // assumes, index 50 is 120 cm.
                chooseWV.setCurrentItem(50);
                chooseWV.setVisibleItems(5);
                break;
            case TYPE_WEIGHT:
                tvTitle.setText(R.string.choose_dialog_title_weight);
                minValue = WEIGHT_MIN;
                adapter = new NumericWheelAdapter(minValue, WEIGHT_MAX,
                        "%1s kg", 11);

                chooseWV.setAdapter(adapter);
                chooseWV.setCurrentItem(20);
                chooseWV.setVisibleItems(5);
                break;
            case TYPE_TIMEZONE:
                tvTitle.setText(R.string.holderdetail_time_zone_title);
                mTimeZoneAdapter = new TimeZoneAdapter(context.getResources()
                        .getStringArray(R.array.time_zone_value));
                chooseWV.setAdapter(mTimeZoneAdapter);
                chooseWV.setCurrentItem(0);
                chooseWV.setVisibleItems(9);
                // The time-zone entries are longer strings, so this case overrides the sizes set
                // above with smaller ones (5 and 10 units below the item size).
                chooseWV.setTextSize(defitem - 5, defitem - 10);
                break;

            case TYPE_GRADE:
                tvTitle.setText(R.string.add_capsule_grade);
                gradeAdapter = new ArrayWheelAdapter<String>(context
                        .getResources().getStringArray(R.array.add_capsule_grade));
                chooseWV.setAdapter(gradeAdapter);
                chooseWV.setCurrentItem(3);
                chooseWV.setVisibleItems(5);
                break;
            case TYPE_SEX:
                tvTitle.setText(R.string.add_capsule_sex_hint);
                sexAdapter = new ArrayWheelAdapter<String>(context
                        .getResources().getStringArray(R.array.add_capsule_sex));
                chooseWV.setAdapter(sexAdapter);
                chooseWV.setCurrentItem(0);
                chooseWV.setVisibleItems(3);
                break;
        }
        // Tapping a visible row scrolls the wheel to that row, animated.
        chooseWV.addClickingListener(new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex, true);
            }
        });
        // Transparent window background, docked to the bottom edge, as wide as the default display
        // and as tall as its content.
        Window window = this.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        WindowManager m = getWindow().getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = d.getWidth();
        window.setAttributes(p);

    }

    /**
     * Parses a numeric height string and selects its row: "175.5" keeps the part before the dot,
     * "175", and 175 - 70 gives index 105. A string holding the height unit is cut at the unit
     * first; split treats that unit as a regular expression. A negative result leaves the wheel
     * where it was.
     */
    public void setCurrent(String current) {
        if (StringUtil.isValid(current)) {
            if (current.contains(".")) {
                current = current.split("\\.")[0];
            } else if (current.contains(hightUnit)) {
                current = current.split(hightUnit)[0];
            }
            current = current.trim();
            int cur = StringUtil.toInt(current, minValue);
            cur -= minValue;
            if (cur >= 0) {
                chooseWV.setCurrentItem(cur);
            }
        }
    }

    /**
     * Negative positions are ignored and leave the current selection as it is.
     */
    public void setCurrent(int position) {
        if (position >= 0) {
            chooseWV.setCurrentItem(position);
        }
    }

    /**
     * Maps a weight string to a row index in two bands. Up to 10 it counts half steps from 2 and
     * subtracts one, so "6" gives (6 - 2) / 0.5 - 1 = 7. Above 10 it counts whole steps from index
     * 15, so "60" gives 15 + 50 = 65. The weight unit is removed first, and Float.valueOf throws
     * NumberFormatException if anything else non-numeric remains. Empty or invalid input selects
     * index 25.
     */
    public void setWeightCurrent(String current) {
        int curPostion;
        if (StringUtil.isValid(current)) {
            String currentWithoutKg = current.replace(weightUnit, "");
            float currentWithoutTag = Float.valueOf(currentWithoutKg);
            if (currentWithoutTag <= 10) {
                curPostion = (int) ((currentWithoutTag - 2) / 0.5) - 1;
            } else {
                curPostion = (int) (15 + (currentWithoutTag - 10));
            }
            chooseWV.setCurrentItem(curPostion);
        } else {
            chooseWV.setCurrentItem(25);
        }

    }

    /**
     * Selects the first grade entry equal to the given string, or index 0 if none matches; an
     * invalid string leaves the wheel unchanged.
     */
    public void setGradeCurrent(String string) {
        if (StringUtil.isValid(string)) {

            gradeList = context.getResources().getStringArray(R.array.add_capsule_grade);

            for (int i = 0; i < gradeList.length; i++) {
                if (string.equals(gradeList[i])) {
                    chooseWV.setCurrentItem(i);
                    return;
                }
            }
            chooseWV.setCurrentItem(0);
        }
    }

    /**
     * Same exact-match lookup as setGradeCurrent, against the sex array.
     */
    public void setSexCurrent(String string) {
        if (StringUtil.isValid(string)) {

            gradeList = context.getResources().getStringArray(R.array.add_capsule_sex);

            for (int i = 0; i < gradeList.length; i++) {
                if (string.equals(gradeList[i])) {
                    chooseWV.setCurrentItem(i);
                    return;
                }
            }
            chooseWV.setCurrentItem(0);
        }
    }

    /**
     * Returns the selected item's text up to its first space, so "175 cm" yields "175"; it reads
     * the numeric adapter, which only the height and weight types create.
     */
    public String getCurrent() {
        int c = chooseWV.getCurrentItem();
        String result = "";
        if (c >= 0) {
            result = adapter.getItem(c).split(" ")[0];
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_cancel:
                this.dismiss();
                break;
            case R.id.setting_ok:
                int current = chooseWV.getCurrentItem();
                String result = "";
                // Each type reads its own adapter; height and weight both fall through to the
                // numeric one. The full item text and its index go to onResult before the dialog
                // is dismissed.
                if (dataType == TYPE_TIMEZONE) {
                    result = mTimeZoneAdapter.getItem(current);
                } else if (dataType == TYPE_GRADE) {
                    result = gradeAdapter.getItem(current);
                } else if (dataType == TYPE_SEX) {
                    result = sexAdapter.getItem(current);
                } else {
                    result = adapter.getItem(current);
                }
                onResult(dataType, result, current);
                this.dismiss();
                break;
        }
    }

    /**
     * Only for a TYPE_TIMEZONE dialog, since only that type creates mTimeZoneAdapter. A non-null
     * list replaces the adapter's data, and setting the adapter again makes the wheel pick up the
     * new count. The loop then selects the first item that equals or contains currentTimeZone,
     * falling back to index 0, and moves there without animation before showing.
     */
    public void show(String currentTimeZone, List<TimeZone> mTimeZoneList) {
        if (mTimeZoneList != null) {
            mTimeZoneAdapter.mTimeZoneList = mTimeZoneList;
            chooseWV.setAdapter(mTimeZoneAdapter);
        }
        if (!TextUtils.isEmpty(currentTimeZone)) {
            int c = 0;
            for (int i = 0; i < mTimeZoneAdapter.getItemsCount(); i++) {
                String itemTimeZone = mTimeZoneAdapter.getItem(i);
                if (itemTimeZone.equals(currentTimeZone)
                        || itemTimeZone.contains(currentTimeZone)) {
                    c = i;
                    break;
                }
            }
            chooseWV.setCurrentItem(c, false);
        }
        super.show();
    }

    /**
     * Called from onClick with the dialog type, the selected item's display text and its index.
     */
    protected abstract void onResult(int type, String value, int result);

    /**
     * Feeds time zones to the wheel from a resource array, or from a TimeZone list once show()
     * assigns one. A non-null list takes precedence over the array for both the count and the
     * items.
     */
    class TimeZoneAdapter implements WheelAdapter {

        /**
         * TimeZone array
         */
        private String[] mTimeZoneArray;

        /**
         * TimeZone list
         */
        private List<TimeZone> mTimeZoneList;

        /**
         * Constructor
         *
         * @param timeZone the time zone
         */
        public TimeZoneAdapter(String[] timeZone) {
            // The array is the fallback data source, so it must be non-null from the start.
            if (timeZone == null)
                throw new NullPointerException("TimeZoneArray cannot be null");
            mTimeZoneArray = timeZone;
        }

        @Override
        public int getItemsCount() {
            return mTimeZoneList != null ? mTimeZoneList.size() : mTimeZoneArray.length;
        }

        @Override
        public String getItem(int index) {
            // List entries are formatted as name followed by the GMT offset in parentheses, e.g.
            // "Beijing(+8:00)"; show() matches against this formatted text.
            String value;
            if (null != mTimeZoneList) {
                TimeZone tz = mTimeZoneList.get(index);
                value = String.format("%s(%s)", tz.getName(),
                        tz.getGmt());
            } else {
                value = mTimeZoneArray[index];
            }
            return value;
        }

        @Override
        public int getMaximumLength() {
            return -1;
        }

    }
}
