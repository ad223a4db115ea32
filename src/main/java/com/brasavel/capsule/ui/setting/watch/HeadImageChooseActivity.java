package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.widget.imageview.CircleImageView;

/**
 * Picks a member's built-in head. In: "HeadImage" (the current head) and "isBabyweiK7" (the
 * second head set). Out: result 110 with the chosen head under "back_image".
 */
public class HeadImageChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    @ViewInject(R.id.gv_head_image)
    private GridView gvHeads;

    private int[] heads = new int[]{R.drawable.avatar_1_def,
            R.drawable.avatar_1_1, R.drawable.avatar_1_2,
            R.drawable.avatar_1_3, R.drawable.avatar_1_4,
            R.drawable.avatar_1_holder_boy, R.drawable.avatar_1_holder_girl};
    private int current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_head_image_choose, R.string.member_choose_head_iamge, true);
        ViewUtils.inject(this);
        current = getIntent().getIntExtra("HeadImage", 0);
        if (getIntent().getBooleanExtra("isBabyweiK7", false)) {
            heads = new int[]{R.drawable.avatar_2_def,
                    R.drawable.avatar_2_1, R.drawable.avatar_2_2,
                    R.drawable.avatar_2_3, R.drawable.avatar_2_4,
                    R.drawable.avatar_2_holder_boy, R.drawable.avatar_2_holder_girl};
        }
        gvHeads.setAdapter(new HeadAdapter());
        gvHeads.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        setResult(AddAndSetMemberActivity.HEAD_IAMGE_RESULT_CODE,
                new Intent().putExtra(AddAndSetMemberActivity.BACK_IMAGE, position));
        finish();
    }

    private class HeadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return heads.length;
        }

        @Override
        public Integer getItem(int position) {
            return heads[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(HeadImageChooseActivity.this).inflate(R.layout.griditem_relation, parent, false);
                convertView.findViewById(R.id.tv_relation).setVisibility(View.GONE);
            }
            CircleImageView icon = (CircleImageView) convertView.findViewById(R.id.iv_icon);
            icon.setImageResource(heads[position]);
            icon.setBorderColor(position == current ? Color.RED : Color.TRANSPARENT);
            return convertView;
        }
    }
}
