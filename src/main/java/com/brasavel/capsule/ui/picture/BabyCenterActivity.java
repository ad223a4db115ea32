package com.brasavel.capsule.ui.picture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.BabyZonePictureBean;
import com.brasavel.capsule.bean.PaipaiPictureBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.widget.LoadScrollView;
import com.brasavel.widget.MeasureGridView;
import com.brasavel.widget.imageview.CircleImageView;

import java.util.ArrayList;

/**
 * A holder's space in the picture show (extra "PaipaiPictureBean": a picture shared there): its
 * pictures, paged as the page scrolls; a picture opens CenterSinglePictureActivity, and a deletion
 * there reloads the space.
 */
public class BabyCenterActivity extends BaseActivity {
    private static final int ROWS = 12;
    private static final int REQUEST_PICTURE = 1;

    private PaipaiPictureBean paipaiBean;
    private final ArrayList<BabyZonePictureBean> pictureList = new ArrayList<BabyZonePictureBean>();
    private int page = 1;
    private int itemWidth;
    private LoadScrollView scrollView;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_baby_center, R.string.baby_pic_show, true);
        paipaiBean = (PaipaiPictureBean) getIntent().getSerializableExtra("PaipaiPictureBean");
        setTitle(paipaiBean.getName());
        GlideUtil.showImage(this, paipaiBean.getAvatar(), (CircleImageView) findViewById(R.id.baby_center_avatar),
                R.drawable.icon_default_avatar);
        ((TextView) findViewById(R.id.baby_center_name)).setText(paipaiBean.getName());
        itemWidth = (ScreenUtils.getScreenWidth(this) - ScreenUtils.dpToPxInt(this, 20)) / 3;

        MeasureGridView gridView = (MeasureGridView) findViewById(R.id.baby_center_grid);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return pictureList.size();
            }

            @Override
            public Object getItem(int position) {
                return pictureList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(BabyCenterActivity.this);
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
                }
                GlideUtil.showImage(BabyCenterActivity.this, pictureList.get(position).getUrl(), view);
                return view;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(BabyCenterActivity.this, CenterSinglePictureActivity.class);
                intent.putExtra("pictureList", pictureList);
                intent.putExtra("position", position);
                startActivityForResult(intent, REQUEST_PICTURE);
            }
        });

        scrollView = (LoadScrollView) findViewById(R.id.baby_center_scroll);
        scrollView.setLoadDataListener(new LoadScrollView.OnLoadDataListener() {
            @Override
            public void onLoadMore() {
                scrollView.setLoading(true);
                loadPage();
            }
        });
        scrollView.setLoading(true);
        loadPage();
    }

    private void loadPage() {
        SWHttpApi.getBabyZoneList(this, App.getUser(this).getId(), paipaiBean.getPaipaiId(), page, ROWS);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onApiResult(boolean isSuccess, String msg, ApiEnum apiInt, ReturnBean<?> result, Object tag) {
        if (apiInt != ApiEnum.GET_BABY_ZONE_LIST) {
            return;
        }
        if (!isSuccess) {
            scrollView.setLoading(false);
            return;
        }
        ArrayList<BabyZonePictureBean> list = (ArrayList<BabyZonePictureBean>) result.getObject();
        if (page == 1) {
            pictureList.clear();
        }
        pictureList.addAll(list);
        page++;
        // A short page is the last one: the space stops asking for more.
        scrollView.setLoading(list.size() < ROWS);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE && resultCode == BabyPictureActivity.DELETE_CODE) {
            page = 1;
            scrollView.setLoading(true);
            loadPage();
        }
    }
}
