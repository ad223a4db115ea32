/*
 * Shows a bottom-anchored dialog with three wheels for picking a year, month and day, and reports
 * the pick as a hyphen-joined string. The constructor builds the views and sizes the window;
 * show() then builds the year and month adapters, attaches scroll listeners that rebuild the day
 * adapter whenever the year or month wheel stops, and finally applies a given date.
 * valueDayAdapter recomputes the day wheel's length from the month and, for February, from the
 * year on the year wheel. The label suffixes and the year range are static, so every instance
 * shares them, and each constructor overwrites the suffixes.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.wheel.NumericWheelAdapter;
import com.brasavel.widget.wheel.OnWheelClickedListener;
import com.brasavel.widget.wheel.OnWheelScrollListener;
import com.brasavel.widget.wheel.WheelView;

import java.util.Calendar;

public class DateWindow extends Dialog implements View.OnClickListener {
    /**
     * Suffixes appended to wheel items in Chinese locales and stripped again before parsing;
     * because they are static, the strings from the last constructed instance apply to all
     * instances.
     */
    private static String TEXT_YEAR;
    private static String TEXT_MONTH;
    private static String TEXT_DAY;
    /**
     * Bounds of the year wheel, where item index equals year minus YEAR_START; YEAR_END is
     * assigned only for the birthday type, otherwise it keeps its previous static value, which is
     * 0 before any assignment.
     */
    private static int YEAR_START = 1900;
    private static int YEAR_END;
    public static int BIRTHDAY_YEAR_VALUE = 1;
    private NumericWheelAdapter yearAdapter;
    private NumericWheelAdapter monthAdapter;
    private NumericWheelAdapter dayAdapter;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private Button okBtn;
    private Button cancelBtn;
    private int screenWidth;
    private Calendar rightNow;
    private int curYear;
    private int defYear;
    private int curMonth;
    private int defMonth = 1;
    private int curDay;
    private int defDay = 1;
    private DataListener listener;
    private Context context;
    /**
     * Base sizes for the selected row and the other rows, scaled through ScreenUtils.getfontsize
     * before being applied to each wheel.
     */
    private int defCurTvSize = 40;
    private int defCurItemSize = 35;

    public interface DataListener {
        void setData(String mData);
    }

    public DateWindow(Context context, int type) {
        super(context, R.style.SW_Dialog);
        this.context = context;
        screenWidth = ScreenUtils.getScreenWidth(context);
        // createDialog only builds views and listeners, so it can run before the calendar fields
        // and suffixes are set; adapters that read the suffixes are created later in show().
        createDialog();
        rightNow = Calendar.getInstance();
        curYear = rightNow.get(Calendar.YEAR);
        curMonth = rightNow.get(Calendar.MONTH);
        curDay = rightNow.get(Calendar.DATE);

        // Must follow the curYear assignment, since the birthday type uses the current year as
        // YEAR_END.
        initDateWindowValue(type);
        TEXT_YEAR = context.getString(R.string.date_window_year);
        TEXT_MONTH = context.getString(R.string.date_window_month);
        TEXT_DAY = context.getString(R.string.date_window_day);
        setDialogFormat();
    }

    private void initDateWindowValue(int type) {
        if (type == BIRTHDAY_YEAR_VALUE) {
            YEAR_START = 1900;
            YEAR_END = curYear;
        }
    }

    private void setDialogFormat() {
        Window dialogWindow = getWindow();
        // A transparent background and bottom gravity let the layout's own shape sit at the
        // screen's foot.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        dialogWindow.setGravity(Gravity.BOTTOM);

        // 获取屏幕宽、高
        WindowManager windowManager = getWindow().getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is set to the full display width so the wheels span the screen; height follows the
        // content.
        lp.width = display.getWidth();
        dialogWindow.setAttributes(lp);
    }

    private void createDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.date_choose, null);// 获取date_choose.xml视图
        yearWheel = (WheelView) view.findViewById(R.id.wv_year);
        monthWheel = (WheelView) view.findViewById(R.id.wv_month);
        dayWheel = (WheelView) view.findViewById(R.id.wv_day);

        okBtn = (Button) view.findViewById(R.id.okbtn);
        cancelBtn = (Button) view.findViewById(R.id.cancelbtn);

        // Each wheel shows five rows at once.
        yearWheel.setVisibleItems(5);
        monthWheel.setVisibleItems(5);
        dayWheel.setVisibleItems(5);
        int curTextSize = ScreenUtils.getfontsize(context, defCurTvSize);
        int itemSize = ScreenUtils.getfontsize(context, defCurItemSize);
        yearWheel.setTextSize(curTextSize, itemSize);// 字体大小
        monthWheel.setTextSize(curTextSize, itemSize);
        dayWheel.setTextSize(curTextSize, itemSize);

        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Cyclic wheels wrap, so scrolling past the last item continues at the first.
        yearWheel.setCyclic(true);
        monthWheel.setCyclic(true);
        dayWheel.setCyclic(true);

        setContentView(view);
    }

    public void setDataListener(DataListener l) {
        this.listener = l;
    }

    /**
     * Adapters must be set before the dialog appears; setDate runs last so its positions override
     * today's date, and a null, blank or malformed curDate leaves today's date selected.
     */
    public void show(String curDate) {
        setupAdapter();
        super.show();
        setDate(curDate);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.okbtn: //点击确定按钮
                // listener is used without a null check, so setDataListener must be called before
                // the OK button can be tapped.
                listener.setData(getChooseDate());
                dismiss();
                break;
            case R.id.cancelbtn:
                dismiss();
                break;
        }
    }

    private void setupAdapter() {
        if (App.isChineseLocale(getContext())) {
            // "%1s" renders each number as a string at least one character wide; the appended
            // suffix is removed again in getChooseDate and valueDayAdapter.
            yearAdapter = new NumericWheelAdapter(YEAR_START, YEAR_END, "%1s" + TEXT_YEAR);
            monthAdapter = new NumericWheelAdapter(1, 12, "%1s" + TEXT_MONTH);
        } else {
            yearAdapter = new NumericWheelAdapter(YEAR_START, YEAR_END, "%1s");
            monthAdapter = new NumericWheelAdapter(1, 12, "%1s");
        }

        yearWheel.setAdapter(yearAdapter);
        monthWheel.setAdapter(monthAdapter);

        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {

            }

            // The year only affects February's length, but the day adapter is rebuilt for
            // whichever month is selected.
            public void onScrollingFinished(WheelView wheel) {
                //设置一个月中天数
                valueDayAdapter(monthWheel.getCurrentItem() + 1);
            }
        });

        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            public void onScrollingStarted(WheelView wheel) {

            }

            public void onScrollingFinished(WheelView wheel) {
                // Wheel index 0 is month 1, so the index is shifted up by one before the day count
                // is chosen.
                int month = wheel.getCurrentItem() + 1;
                //设置一个月中天数
                valueDayAdapter(month);
            }
        });

        OnWheelClickedListener click = new OnWheelClickedListener() {
            public void onItemClicked(WheelView wheel, int itemIndex) {
                // Tapping a visible row scrolls that row to the center with animation.
                wheel.setCurrentItem(itemIndex, true);
            }
        };

        yearWheel.addClickingListener(click);
        monthWheel.addClickingListener(click);
        dayWheel.addClickingListener(click);

        Calendar calendar = Calendar.getInstance();
        // Converts the current year to a wheel index, e.g. 2024 - 1900 = 124.
        curYear = calendar.get(Calendar.YEAR) - YEAR_START;
        curMonth = calendar.get(Calendar.MONTH);
        curDay = calendar.get(Calendar.DAY_OF_MONTH);

        yearWheel.setCurrentItem(curYear - YEAR_START);
        yearWheel.setCurrentItem(curYear);
        // Calendar.MONTH is zero-based, so it is already the month wheel's index.
        monthWheel.setCurrentItem(curMonth);

        // Adds one to turn the zero-based month into the 1–12 value valueDayAdapter expects.
        valueDayAdapter(curMonth + 1);
    }

    /**
     * 设置天Adapter
     *
     * @param month 月
     */
    private void valueDayAdapter(int month) {
        // If called before setupAdapter, for example through setDate before show, nothing happens.
        if (yearAdapter == null || yearWheel == null) {
            return;
        }
        // A month outside 1–12 falls to the default branch and leaves day at 0.
        int day = 0;

        boolean isBy = true;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                day = 31;
                break;
            case 2:
                // February reads the year from the year wheel's current item text with the suffix
                // removed, so the year wheel must already point at the intended year;
                // StringUtil.isRunNian decides 28 or 29 days.
                int index = yearWheel.getCurrentItem();
                String itemText = yearAdapter.getItem(index);
                int year = Integer.parseInt(itemText.replace(TEXT_YEAR, ""));
                isBy = StringUtil.isRunNian(year);
                day = 28;
                if (isBy) {
                    day = 29;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                day = 30;
                break;
            default:
                break;
        }

        // A new day adapter replaces the old one on every call, with the same suffix rule as the
        // year and month wheels.
        if (App.isChineseLocale(getContext())) {
            dayAdapter = new NumericWheelAdapter(1, day, "%1s" + TEXT_DAY);
        } else {
            dayAdapter = new NumericWheelAdapter(1, day, "%1s");
        }

        dayWheel.setAdapter(dayAdapter);
    }

    /**
     * 获取选择的日期
     *
     * @return 选择日期，格式 yyyy-MM-DD
     */
    public String getChooseDate() {
        // Each wheel's item text has its locale suffix removed, leaving plain digits.
        String year = yearAdapter.getItem(yearWheel.getCurrentItem()).replace(TEXT_YEAR, "");
        String month = monthAdapter.getItem(monthWheel.getCurrentItem()).replace(TEXT_MONTH, "");
        String day = dayAdapter.getItem(dayWheel.getCurrentItem()).replace(TEXT_DAY, "");
        // Month and day pass through StringUtil.getFormatValue before being joined as
        // year-month-day with hyphens.
        month = StringUtil.getFormatValue(month);
        day = StringUtil.getFormatValue(day);
        return year + "-" + month + "-" + day;
    }

    public void setDate(String date) {
        // A null or blank date returns early and leaves the wheels unchanged.
        if (date == null || "".equals(date.trim())) {
            return;
        }

        // Expects exactly three hyphen-separated parts; any other shape returns early.
        String[] ymd = date.split("-");
        if (ymd.length != 3) {
            return;
        }

        int m = getIntValue(ymd[1]);
        int d = getIntValue(ymd[2]);

        // The day adapter is rebuilt for the target month first, so the day index set below falls
        // within the new length.
        valueDayAdapter(m);

        // For "1990-05-07": year index 1990 - 1900 = 90, month index 4, day index 6 on a 31-day
        // wheel.
        yearWheel.setCurrentItem(Integer.parseInt(ymd[0]) - YEAR_START);
        monthWheel.setCurrentItem(m - 1);
        dayWheel.setCurrentItem(d - 1);
    }

    private int getIntValue(String str) {
        // A leading zero is dropped before conversion, e.g. "05" becomes "5" and then 5, while
        // "12" passes through unchanged; 0 is passed to StringUtil.toInt as the fallback.
        return StringUtil.toInt(str.startsWith("0") ? str.replace("0", "") : str, 0);
    }

}
