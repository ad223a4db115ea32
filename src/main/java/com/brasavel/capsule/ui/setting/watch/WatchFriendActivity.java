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
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.bean.WatchFriendBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.GlideUtil;
import com.brasavel.widget.CustomAlertDialog;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.swipemenulistview.SwipeMenu;
import com.brasavel.widget.swipemenulistview.SwipeMenuCreator;
import com.brasavel.widget.swipemenulistview.SwipeMenuItem;
import com.brasavel.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The friends the watch has made with other watches. Tapping one renames it (the member form in
 * its watch-friend mode); its swipe menu deletes it.
 */
public class WatchFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final int REQUEST_EDIT = 1;
    /** The friends made watch to watch. */
    private static final int FRIEND_TYPE_WATCH = 0;

    @ViewInject(R.id.listView)
    private SwipeMenuListView mListView;
    @ViewInject(R.id.noDataLayout)
    private View noDataLayout;
    @ViewInject(R.id.tvNoData)
    private TextView tvNoData;

    private HolderBean currentHolder;
    private User currentUser;
    private List<WatchFriendBean> friends = new ArrayList<WatchFriendBean>();
    private FriendAdapter mAdapter;
    private WatchFriendBean selected;
    private CustomAlertDialog deleteDialog;
    private int[] heads = new int[]{R.drawable.avatar_1_def,
            R.drawable.avatar_1_1, R.drawable.avatar_1_2,
            R.drawable.avatar_1_3, R.drawable.avatar_1_4,
            R.drawable.avatar_1_holder_boy, R.drawable.avatar_1_holder_girl};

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
        setContentView(R.layout.act_setting_list, R.string.watch_friend, true);
        ViewUtils.inject(this);
        if (App.isBabyK7(currentHolder.getDevicetype())) {
            heads = new int[]{R.drawable.avatar_2_def,
                    R.drawable.avatar_2_1, R.drawable.avatar_2_2,
                    R.drawable.avatar_2_3, R.drawable.avatar_2_4,
                    R.drawable.avatar_2_holder_boy, R.drawable.avatar_2_holder_girl};
        }
        tvNoData.setText(R.string.watch_friend_none);
        mAdapter = new FriendAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(CommonUtils.dip2px(WatchFriendActivity.this, 90));
                deleteItem.setTitle(R.string.sos_number_delete);
                deleteItem.setTitleSize(20);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        });
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                selected = friends.get(position);
                showDeleteDialog();
                return false;
            }
        });
        mListView.setOnItemClickListener(this);
        loadFriends();
    }

    private void loadFriends() {
        ProgressHUD.showProgress(this, R.string.loading);
        SWHttpApi.getWatchFriendList(this, currentHolder.getHolderId(), currentUser.getId(), FRIEND_TYPE_WATCH);
    }

    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new CustomAlertDialog(this) {
                @Override
                public void onRightBtnClick() {
                    ProgressHUD.showProgress(WatchFriendActivity.this, R.string.zzsc);
                    SWHttpApi.deleteWatchFriend(WatchFriendActivity.this, selected.getImUserID(), selected.getImFriendID());
                    deleteDialog.dismiss();
                }
            };
            deleteDialog.setCusTitle(R.string.watch_friend_delete).setLeftBtnText(R.string.cancel).setRightBtnText(R.string.sos_number_delete);
        }
        deleteDialog.setMsg(selected.getNick());
        deleteDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AddAndSetMemberActivity.class);
        intent.putExtra("holder_friend", friends.get(position));
        startActivityForResult(intent, REQUEST_EDIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
            ProgressHUD.showProgress(this, R.string.loading);
            SWHttpApi.updateWatchFriend(this, (WatchFriendBean) data.getSerializableExtra("holder_friend"));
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
        switch (apiInt) {
            case GET_WATCH_FRIEND_LIST:
                friends = (List<WatchFriendBean>) result.getObject();
                mAdapter.notifyDataSetChanged();
                break;
            case DETELE_WATCH_FRIEND:
                friends.remove(selected);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                loadFriends();
                break;
        }
    }

    private class FriendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return friends.size();
        }

        @Override
        public WatchFriendBean getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(WatchFriendActivity.this).inflate(R.layout.listitem_follow_member, parent, false);
            }
            WatchFriendBean item = getItem(position);
            ((TextView) convertView.findViewById(R.id.item_name)).setText(item.getNick());
            ((TextView) convertView.findViewById(R.id.item_phone)).setText(item.getMobile());
            GlideUtil.showImage(WatchFriendActivity.this, item.getPhotoUrl(),
                    (ImageView) convertView.findViewById(R.id.user_head_image), heads[item.getPhotoFlag()]);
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
