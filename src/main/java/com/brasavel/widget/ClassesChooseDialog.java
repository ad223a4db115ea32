/*
 * A bottom-anchored picker over a caller-supplied string array on a cyclic wheel, with OK, cancel
 * and add controls. The constructor builds the wheel with the first item selected, updateItems
 * swaps in a new array, and the setCurrent overloads select a row by index or by exact text. Every
 * button press dismisses the dialog. OK reports the selected item and its index through onResult,
 * while the add icon reports an empty string with index -1, which callers can use to tell the two
 * apart.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.OnWheelClickedListener;
import com.brasavel.widget.wheel.WheelView;

public abstract class ClassesChooseDialog extends Dialog implements
		View.OnClickListener {

	public static final int DEF_CUR_TEXTSIZE = 40;
	public static final int DEF_ITEM_TEXTSIZE = 35;

	private WheelView chooseWV;

	private TextView tvCancel, tvOk, tvTitle;

	private Context context;

	private ArrayWheelAdapter<String> classesAdapter;

	private String[] classesList;

	private ImageView ivAdd;

	/**
	 * items backs both the adapter and setCurrent(String)'s lookup, so it must be non-null before
	 * initDialog runs.
	 */
	public ClassesChooseDialog(Context context, String[] items) {
		super(context, R.style.SW_Dialog);
		this.context = context;
		this.classesList = items;
		initDialog();
	}

	private void initDialog() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_classes_choose, null);
		chooseWV = (WheelView) view.findViewById(R.id.wv_choose);
		tvCancel = (TextView) view.findViewById(R.id.setting_cancel);
		tvOk = (TextView) view.findViewById(R.id.setting_ok);
		tvTitle = (TextView) view.findViewById(R.id.setting_title);
		ivAdd = (ImageView) view.findViewById(R.id.ivAdd);
		tvOk.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		// Cyclic, so scrolling past the last item wraps back to the first.
		chooseWV.setCyclic(true);
		setContentView(view);
		int defcur = ScreenUtils.getfontsize(context, DEF_CUR_TEXTSIZE);
		int defitem = ScreenUtils.getfontsize(context, DEF_ITEM_TEXTSIZE);
		chooseWV.setTextSize(defcur, defitem);
		chooseWV.setOnClickListener(this);		
		classesAdapter = new ArrayWheelAdapter<String>(classesList);
		chooseWV.setAdapter(classesAdapter);
		chooseWV.setCurrentItem(0);
		chooseWV.setVisibleItems(5);
		chooseWV.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		});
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
	 * Replaces both the array and the adapter, keeping setCurrent(String) and the wheel in step.
	 */
	public void updateItems(String[] items) {
		this.classesList = items;
		classesAdapter = new ArrayWheelAdapter<String>(classesList);
		chooseWV.setAdapter(classesAdapter);
	}

	/**
	 * Any negative position selects the first item instead.
	 */
	public void setCurrent(int position) {
		if (position >= 0) {
			chooseWV.setCurrentItem(position);
		} else {
			chooseWV.setCurrentItem(0);
		}
	}

	/**
	 * Selects the first item equal to classes; a missing, invalid or unmatched name selects index
	 * 0.
	 */
	public void setCurrent(String classes) {
		if (StringUtil.isValid(classes)) {
			for (int i = 0; i < classesList.length; i++) {
				if (classes.equals(classesList[i])) {
					chooseWV.setCurrentItem(i);
					return;
				}
			}
			setCurrent(0);
		} else {
			setCurrent(0);
		}
	}

	/**
	 * Returns the selected item's text up to its first space.
	 */
	public String getCurrent() {
		int c = chooseWV.getCurrentItem();
		String result = "";
		if (c >= 0) {
			result = classesAdapter.getItem(c).split(" ")[0];
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		String result = "";
		switch (v.getId()) {
		case R.id.setting_cancel:
			this.dismiss();
			break;
		case R.id.setting_ok:
			int current = chooseWV.getCurrentItem();
			result = classesAdapter.getItem(current);

			onResult(result, current);
			this.dismiss();
			break;
		// Reports an empty name with index -1 instead of a selection.
		case R.id.ivAdd:
			onResult(result, -1);
			this.dismiss();
			break;

		}
	}


	/**
	 * index is the selected row, or -1 when the add icon was pressed.
	 */
	protected abstract void onResult(String classes, int index);
}
