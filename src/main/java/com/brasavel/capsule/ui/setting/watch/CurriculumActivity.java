/*
 * Shows and edits a weekly timetable of five day columns by eight rows for the holder passed in
 * the "current_holder" extra. It starts from a cached copy keyed "curriculum_" plus the holder id
 * and requests the server copy at once. Each cell is a text view plus an add icon, found by
 * reflection on generated id names. The right title button toggles edit mode, and its second press
 * reads the cells back into the Curriculum and sends it to the server. Tapping a cell opens a
 * course picker whose list grows with every course seen in the grid or typed in the custom name
 * dialog, and onApiResult refreshes the cache and grid from responses.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.Curriculum;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ReservoirUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.ClassesChooseDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.edittext.CommonEditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("RedundantCast")
public class CurriculumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Grid size is ROWS periods per day by COLUMNS days, and classes is indexed [day][period].
     */
    private final static int ROWS = 8;
    private final static int COLUMNS = 5;
    /**
     * Picker entry that clears a cell instead of naming a course; it is added to the course list
     * only once.
     */
    private static final String BUTTON_REBULID_TITLE = "重置";
    @ViewInject(R.id.act_abs_tr_tv)
    private TextView tvAbsRight;
    /**
     * When false the grid is read-only; the right title button toggles it.
     */
    private boolean EDIT_MODE = false;

    private String[][] classes = new String[COLUMNS][ROWS];
    private Curriculum curriculum;
    private CourseChooseDialog courseChooseDialog;
    private CustomCourseNameDialog customCourseNameDialog;
    private HolderBean currentHolder;
    private User currentUser;
    private List<String> courseList;
    /**
     * Cell text view chosen for the open picker or custom name dialog. It is cleared after a value
     * is applied or the grid is saved.
     */
    private TextView tvSelected;

    @Override
    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);
        setContentViewWithRightText(R.layout.act_curriculum, R.string.curriculum_setting, R.string.edit,
                this, true);

        ViewUtils.inject(this);

        currentHolder = (HolderBean)getIntent().getSerializableExtra("current_holder");
        // Without a holder there is nothing to load, so the screen closes before any request is
        // made.
        if (currentHolder == null) {
            finish();
            return;
        }

        // Sent before the cached data is drawn; the server copy replaces it when onApiResult
        // receives GET_CURRICULUM.
        SWHttpApi.getCurriculum(this, currentHolder);

        initData();
        initCurriculum();
    }

    @SuppressWarnings("all")
    private void initData() {
        curriculum = (Curriculum)ReservoirUtils.getInstance().get("curriculum_" + currentHolder.getHolderId(), Curriculum.class);
        if (curriculum == null) {
            curriculum = new Curriculum();
            curriculum.setHolderId(currentHolder.getHolderId());
            String[]  courseList = getResources().getStringArray(R.array.classes);
            curriculum.setCourseList(new ArrayList<String>(Arrays.asList(courseList)));
        }

        // Each day array from the Curriculum must hold at least ROWS entries, since the loops
        // below index up to ROWS - 1.
        classes[0] = curriculum.getW1();
        classes[1] = curriculum.getW2();
        classes[2] = curriculum.getW3();
        classes[3] = curriculum.getW4();
        classes[4] = curriculum.getW5();

        courseList = curriculum.getCourseList();

        // Adds each non-empty course in the grid that the list lacks, so the picker offers every
        // course in use.
        for (int c=0; c<COLUMNS; ++c) {
            for (int r=0; r<ROWS; ++r) {
                final String course = classes[c][r];
                if (!StringUtil.isEmpty(course)) {
                    if (!courseList.contains(course)) {
                        courseList.add(course);
                    }
                }
            }
        }

        if (!courseList.contains(BUTTON_REBULID_TITLE)) {
            // Inserted at position 5, so the list must already hold at least five entries for
            // List.add to accept the index.
            courseList.add(5, BUTTON_REBULID_TITLE);
        }

        // Each dialog is created only once, and later calls to initData leave it in place. The
        // picker receives the current list through updateItems each time it opens.
        if (courseChooseDialog == null) {
            courseChooseDialog = new CourseChooseDialog(this, courseList.toArray(new String[0]));
        }

        if (customCourseNameDialog == null) {
            customCourseNameDialog = new CustomCourseNameDialog(this);
        }

    }


    /**
     * Redraws every cell from classes. In edit mode an empty cell shows only its add icon and a
     * filled cell only its name. Outside edit mode the icon is hidden and nothing is clickable. If
     * a cell's views are not found, the whole pass stops at that cell.
     */
    private void initCurriculum() {
        for (int c=0; c<COLUMNS; ++c) {
            for (int r=0; r<ROWS; ++r) {
                // Id names are built as, for example, tvRow2Cloumn3 for row 2, day 3. A name with
                // no R.id field gives -1, for which findViewById returns null.
                final int tv_view_id = getFieldResId("tv", r, c);
                final int iv_view_id = getFieldResId("iv", r , c);

                TextView tvClassesName = (TextView) findViewById(tv_view_id);
                ImageView ivAddClasses = (ImageView) findViewById(iv_view_id);

                if (tvClassesName == null || ivAddClasses == null) {
                    return;
                }

                tvClassesName.setText(classes[c][r]);

                if (EDIT_MODE) {
                    ivAddClasses.setClickable(true);
                    tvClassesName.setClickable(true);
                    if (TextUtils.isEmpty(tvClassesName.getText().toString().trim())) {
                        tvClassesName.setVisibility(View.GONE);
                        ivAddClasses.setVisibility(View.VISIBLE);
                    }
                    else {
                        tvClassesName.setVisibility(View.VISIBLE);
                        ivAddClasses.setVisibility(View.GONE);
                    }
                }
                else {
                    tvClassesName.setClickable(false);
                    ivAddClasses.setClickable(false);
                    ivAddClasses.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears any pending selection, then reads each cell's text into classes and stores each day's
     * array in the Curriculum, locking the cells as it goes. Only the in-memory object changes
     * here; the caller sends it to the server.
     */
    private void saveCurriculum() {
        if (tvSelected != null) {
            ViewGroup parent = (ViewGroup) tvSelected.getParent();
            parent.clearFocus();
            tvSelected = null;
        }
        for (int c=0; c<COLUMNS; ++c) {
            for (int r=0; r<ROWS; ++r) {
                final int tv_view_id = getFieldResId("tv", r, c);
                final int iv_view_id = getFieldResId("iv", r , c);

                TextView tvClassesName = (TextView) findViewById(tv_view_id);
                ImageView ivAddClasses = (ImageView) findViewById(iv_view_id);

                if (tvClassesName == null || ivAddClasses == null) {
                    return;
                }

                tvClassesName.setClickable(false);
                ivAddClasses.setClickable(false);
                ivAddClasses.setVisibility(View.GONE);

                classes[c][r] = tvClassesName.getText().toString();
            }

            switch (c) {
                case 0:
                    curriculum.setW1(classes[c]);
                    break;
                case 1:
                    curriculum.setW2(classes[c]);
                    break;
                case 2:
                    curriculum.setW3(classes[c]);
                    break;
                case 3:
                    curriculum.setW4(classes[c]);
                    break;
                case 4:
                    curriculum.setW5(classes[c]);
                    break;
            }
        }
        curriculum.setCourseList(courseList);
        LogUtils.e("**************saveCurriculum->" + curriculum.toString() + "**************");
    }

    /**
     * Applies a picked or typed value to the selected cell. A new value joins the course list. The
     * reset entry empties the cell and shows the add icon (child 1 of the cell), and any other
     * value shows the text and hides the icon. An empty value changes nothing, but the selection
     * is cleared either way.
     */
    private void assigningSelectedTextView(final String val) {
        if (tvSelected != null) {
            ViewGroup parent = (ViewGroup) tvSelected.getParent();
            if (!TextUtils.isEmpty(val)) {
                if (!courseList.contains(val)) {
                    courseList.add(val);
                }

                if (val.equals(BUTTON_REBULID_TITLE)) {
                    tvSelected.setText("");
                    tvSelected.setVisibility(View.GONE);
                    parent.getChildAt(1).setVisibility(View.VISIBLE);
                }
                else {
                    tvSelected.setText(val);
                    tvSelected.setVisibility(View.VISIBLE);
                    parent.getChildAt(1).setVisibility(View.GONE);
                }

            }
            parent.clearFocus();
            tvSelected = null;
        }
    }

    /**
     * Looks up the generated R.id constant by name through reflection, returning -1 when no such
     * field exists or it cannot be read.
     */
    private int getFieldResId(String type, int row, int column) {
        try {
            Field field = R.id.class.getField(type + "Row" + row + "Cloumn" + column);
            return field.getInt(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void onClick(View v) {
        // The first press enters edit mode and relabels the button Save. The second press leaves
        // edit mode, saves the grid into curriculum, shows progress and sends it, and onApiResult
        // dismisses the progress.
        if (v.getId() == R.id.act_abs_btn_right) {
            if (!EDIT_MODE) {
                EDIT_MODE = true;
                tvAbsRight.setText(getResources().getString(R.string.save));
                initCurriculum();
            }
            else {
                EDIT_MODE = false;
                tvAbsRight.setText(getResources().getString(R.string.edit));
                // Moves focus onto the title button and away from the cells before the grid is
                // read.
                tvAbsRight.requestFocusFromTouch();
                saveCurriculum();
                ProgressHUD.showProgress(this, R.string.loading, false);
                SWHttpApi.setCurriculum(this, curriculum);

            }
        }
        else if (v.getTag().equals("course")) {
            ViewGroup parent = (ViewGroup) v.getParent();
            parent.requestFocusFromTouch();
            TextView tv = (TextView) parent.getChildAt(0);
            tvSelected = tv;

            // The picker is refreshed each time because the course list may have grown since the
            // picker was built.
            courseChooseDialog.updateItems(courseList.toArray(new String[0]));
            courseChooseDialog.setCurrent(tv.getText().toString());
            courseChooseDialog.show();
        }
    }

    @Override
    public void onApiResult(boolean isSuccess, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
        if (isSuccess) {
            switch (apiInt) {
                // Caches the server copy under its own holder id, then rebuilds the course list
                // and grid from it.
                case GET_CURRICULUM:
                    if (result != null) {
                        curriculum = (Curriculum)result.getObject();
                        ReservoirUtils.getInstance().refresh("curriculum_" + curriculum.getHolderId(), curriculum);
                        initData();
                        initCurriculum();
                    }
                    break;
                case SET_CURRICULUM:
                    ProgressHUD.dismissProgress(this);
                    // The tag is taken as the saved Curriculum and cached asynchronously under the
                    // current holder's key.
                    if (tag != null) {
                        curriculum = (Curriculum) tag;
                        ReservoirUtils.getInstance().refreshAsync("curriculum_" + currentHolder.getHolderId(), curriculum);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (apiInt) {
                case SET_CURRICULUM:
                    // A failed save dismisses the progress with the message carried in result.
                    ProgressHUD.dismissProgress(this, false, result.getMessage());
                    break;
                default:
                    ProgressHUD.dismissProgress(this);
                    break;
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Picker whose choice comes back through onResult.
     */
    class CourseChooseDialog extends ClassesChooseDialog {
        public CourseChooseDialog(Context context, String[] items) {
            super(context, items);
        }

        @Override
        protected void onResult(String value, int index) {
            /**
             * Index -1 asks for a custom course name.
             */
            if (index == -1) {
                customCourseNameDialog.show();
            }
            else {
                assigningSelectedTextView(value);
            }
        }
    }

    /**
     * Dialog with one input for typing a course name that is not in the list.
     */
    private class CustomCourseNameDialog extends Dialog {

        private CommonEditText mInput;

        public CustomCourseNameDialog(Context context) {
            super(context, R.style.SW_Dialog);

            setContentView(R.layout.dialog_add_course_name);

            mInput = (CommonEditText) findViewById(R.id.cetCourseName);
            mInput.setOnKeyListener(new CommonEditText.OnCommonEditTextKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acts when the Enter key is released. A non-blank trimmed name is applied to
                    // the selected cell, and the dialog closes even when the name is blank.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        final String value = mInput.getText().toString().trim();
                        if (value.length() > 0) {
                            assigningSelectedTextView(value);
                        }
                        dismiss();
                        return true;
                    }
                    return false;

                }
            });
        }

        @Override
        public void show() {
            super.show();
            // Clears the window flags that stop a dialog from taking focus and the input method,
            // so the field can receive typing, then asks the input method manager to show the
            // keyboard for the field.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(mInput.getEditText(), 0);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }
}
