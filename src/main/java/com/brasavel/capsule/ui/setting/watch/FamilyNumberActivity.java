package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The holder's family numbers in the order the watch calls them on SOS: the admin's own number
 * (origin 1), the followers' and the added ones. The admin adds a number from the title button,
 * edits one by tapping it, and moves it up or deletes it from its swipe menu.
 */
public class FamilyNumberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected static final int REQUEST_ADD = 1;
    private static final int REQUEST_EDIT = 2;

    @ViewInject(R.id.listView)
    private SwipeMenuListView mListView;
    @ViewInject(R.id.noDataLayout)
    private View noDataLayout;
    @ViewInject(R.id.tvNoData)
    private TextView tvNoData;

    protected HolderBean currentHolder;
    protected User currentUser;
    private List<HolderMembersForBaby2> numbers = new ArrayList<HolderMembersForBaby2>();
    private NumberAdapter mAdapter;
    private HolderMembersForBaby2 selected;
    private CustomAlertDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = (User) getIntent().getSerializableExtra("current_user");
        if (currentUser == null) {
            App.exitToLogin(this);
            return;
        }
        currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        if (currentHolder == null) {
            finish();
            return;
        }
        if (currentHolder.isAdmin()) {
            setContentViewWithRightImg(R.layout.act_setting_list, getTitleRes(), R.drawable.bg_add_security_zone, this, true);
        } else {
            setContentView(R.layout.act_setting_list, getTitleRes(), true);
        }
        ViewUtils.inject(this);
        tvNoData.setText(R.string.sos_no_number);
        mAdapter = new NumberAdapter();
        mListView.setAdapter(mAdapter);
        if (currentHolder.isAdmin()) {
            mListView.setMenuCreator(new SwipeMenuCreator() {
                @Override
                public void create(SwipeMenu menu) {
                    menu.addMenuItem(menuItem(R.string.sos_move_up, Color.rgb(0x2E, 0x9B, 0xD6)));
                    menu.addMenuItem(menuItem(R.string.sos_number_delete, Color.rgb(0xF9, 0x3F, 0x25)));
                }
            });
            mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    selected = numbers.get(position);
                    if (index == 0) {
                        if (position > 0) {
                            // sort is the number's new place, counted from 1
                            ProgressHUD.showProgress(FamilyNumberActivity.this, R.string.loading);
                            SWHttpApi.setSOSNumberIndex(FamilyNumberActivity.this, selected.getFamilyNumberId(), position, selected.getMobile());
                        }
                    } else if (selected.getOrigin() == 1) {
                        ToastUtil.show(FamilyNumberActivity.this, R.string.sos_number_delete_self);
                    } else {
                        showDeleteDialog();
                    }
                    return false;
                }
            });
            mListView.setOnItemClickListener(this);
        }
        loadNumbers();
    }

    /** The screen's title; the members-and-numbers screen has its own. */
    protected int getTitleRes() {
        return R.string.sos_set;
    }

    private SwipeMenuItem menuItem(int title, int color) {
        SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
        item.setBackground(new ColorDrawable(color));
        item.setWidth(CommonUtils.dip2px(this, 90));
        item.setTitle(title);
        item.setTitleSize(18);
        item.setTitleColor(Color.WHITE);
        return item;
    }

    protected void loadNumbers() {
        ProgressHUD.showProgress(this, R.string.loading);
        SWHttpApi.getSOSNumberList(this, currentHolder.getHolderId());
    }

    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new CustomAlertDialog(this) {
                @Override
                public void onRightBtnClick() {
                    ProgressHUD.showProgress(FamilyNumberActivity.this, R.string.zzsc);
                    SWHttpApi.deleteSOSNumber(FamilyNumberActivity.this, String.valueOf(selected.getFamilyNumberId()));
                    deleteDialog.dismiss();
                }
            };
            deleteDialog.setCusTitle(R.string.sos_delete).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.sos_number_delete);
        }
        deleteDialog.setMsg(selected.getName() + " " + CommonUtils.respaceJtoA(selected.getMobile()));
        deleteDialog.show();
    }

    /** The title button: a new number. */
    @Override
    public void onClick(View v) {
        startActivityForResult(new Intent(this, AddFamilyNumberActivity.class), REQUEST_ADD);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HolderMembersForBaby2 number = numbers.get(position);
        Intent intent = new Intent(this, AddFamilyNumberActivity.class);
        intent.putExtra("name", number.getName());
        intent.putExtra("phonenumber", number.getMobile());
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            loadNumbers();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
        if (isFinishing()) {
            return;
        }
        if (!success) {
            ProgressHUD.dismissProgress(this, false, msg);
            return;
        }
        ProgressHUD.dismissProgress(this);
        if (apiInt == ApiEnum.GET_SOSNUMBERLIST) {
            numbers = (List<HolderMembersForBaby2>) result.getObject();
            mAdapter.notifyDataSetChanged();
        } else {
            // a move or a delete: the order comes from the server
            loadNumbers();
        }
    }

    private class NumberAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return numbers.size();
        }

        @Override
        public HolderMembersForBaby2 getItem(int position) {
            return numbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(FamilyNumberActivity.this).inflate(R.layout.listitem_follow_member, parent, false);
            }
            HolderMembersForBaby2 item = getItem(position);
            ((TextView) convertView.findViewById(R.id.item_name)).setText((position + 1) + ". " + item.getName());
            ((TextView) convertView.findViewById(R.id.item_phone)).setText(CommonUtils.respaceJtoA(item.getMobile()));
            convertView.findViewById(R.id.tv_admin).setVisibility(item.getOrigin() == 1 ? View.VISIBLE : View.GONE);
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            noDataLayout.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
            mListView.setVisibility(getCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }
}
