/*
 * Lets the user pick one relation from the add_capsule_relation string array, showing each row
 * with a head image. The selected row index is kept in current, which starts from the "relation"
 * extra. Tapping a row or its radio button sets current and redraws the list so that row is
 * checked. Save returns current under "relation" with RESULT_OK. Back finishes without a result,
 * so the caller gets RESULT_CANCELED.
 */
package com.brasavel.capsule.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;

/**
 * 在添加成员中选择亲情号码，可自定选择，点击保持
 * 
 */
public class RelationActivity extends Activity implements View.OnClickListener {
	@ViewInject(R.id.lv_relationlist)
	private ListView lv_relationlist;
	@ViewInject(R.id.back_button)
	private ImageButton back_button;
	@ViewInject(R.id.btn_save)
	private Button btn_save;

	
	/**
	 * A value of 5 means no row is checked. onCreate replaces it with the extra, and a missing key
	 * gives 0, which checks the first row.
	 */
	private int current = 5;
	RelationAdapater relationAdapater;
	String[] relationItems;
	/**
	 * Five drawables, read by row position in getView.
	 */
	private int head[] = { R.drawable.sos_family_head_0,R.drawable.sos_family_head_1,R.drawable.sos_family_head_2,
			R.drawable.sos_family_head_3,R.drawable.sos_family_head_4,};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_relation);
		ViewUtils.inject(this);
		back_button.setOnClickListener(this);
		relationItems = getResources().getStringArray(R.array.add_capsule_relation);
		
		relationAdapater=new RelationAdapater();
		lv_relationlist.setAdapter(relationAdapater);
	
		 // getExtras() must not be null. The value is set before the list is first laid out, so
		 // the first drawing already shows it.
		 current=getIntent().getExtras().getInt("relation");
		 lv_relationlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				current = position;
				relationAdapater.notifyDataSetChanged();
				
			}
		});
		 btn_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // This reuses the launching intent as the result, so its existing extras go back
				 // to the caller along with the new "relation" value.
				 Intent inent=getIntent();
				
				inent.putExtra("relation", current);
				setResult(RESULT_OK, inent);
				finish();
				
			}
		});
	}
	
	
	
	@Override
	public void onClick(View v) {
		
			switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;


			default:
				break;
			}
		
	}
	
	class RelationAdapater extends BaseAdapter {

		@Override
		public int getCount() {
			return relationItems.length;
		}

		@Override
		public Object getItem(int position) {
			// This returns the position itself, not the relation string.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder h=null;
			if (convertView == null) {
				h=new ViewHolder();
				convertView = LayoutInflater.from(RelationActivity.this).inflate(
						R.layout.listview_relation_items, null);
				h.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
				h.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				// The checked state of each button is set on every bind from current, not left to
				// the button's own toggling.
				h.iv_isnumber = (RadioButton) convertView.findViewById(R.id.iv_isnumber);
				convertView.setTag(h);
			} else {
				h = (ViewHolder)convertView.getTag();
			}
			if (position <= head.length || position <= relationItems.length) {
				h.tv_name.setText(relationItems[position]);
				h.iv_head.setImageResource(head[position]);
				// Example: if current is 2, row 2 is checked and the others are cleared. If
				// current is 5, every row is cleared.
				if (current != 5) {
					if (current == position) {
						h.iv_isnumber.setChecked(true);
					} else {
						h.iv_isnumber.setChecked(false);
					}
				}else{
					h.iv_isnumber.setChecked(false);
				}

				// Recycled views are re-bound, so the listener is replaced on each call to capture
				// this row's position.
				h.iv_isnumber.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						current = position;
						if (relationAdapater != null) {
							relationAdapater.notifyDataSetChanged();
						}

					}
				});

			}

			return convertView;
		}

		class ViewHolder {
			public ImageView iv_head;
			public TextView tv_name;
			public RadioButton iv_isnumber;
		}
	}
}
