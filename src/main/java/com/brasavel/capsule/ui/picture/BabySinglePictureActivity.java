package com.brasavel.capsule.ui.picture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.DayPictureBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.GlideUtil;
import com.brasavel.widget.CustomAlertDialog;

import java.util.ArrayList;

/**
 * One day's pictures ("dayPictureList") one at a time from "position"; swiping pages through
 * them. The holder's admin may delete the shown one, which answers BabyPictureActivity.DELETE_CODE
 * with its "position".
 */
public class BabySinglePictureActivity extends Activity {
    private ArrayList<DayPictureBean> pictureList;
    private ViewPager pager;
    private CustomAlertDialog alertDialog;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_baby_single_picture);
        pictureList = (ArrayList<DayPictureBean>) getIntent().getSerializableExtra("dayPictureList");
        final User user = App.getUser(this);
        final HolderBean holder = DBAdapter.getCurrentHolder(this);

        pager = (ViewPager) findViewById(R.id.picture_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pictureList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView view = new ImageView(BabySinglePictureActivity.this);
                GlideUtil.showImage(BabySinglePictureActivity.this, pictureList.get(position).getUrl(), view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));

        View delete = findViewById(R.id.baby_picture_delete);
        delete.setVisibility(holder != null && holder.isAdmin() ? View.VISIBLE : View.GONE);
        alertDialog = new CustomAlertDialog(this) {
            @Override
            public void onRightBtnClick() {
                final int position = pager.getCurrentItem();
                String fileIds = "[" + pictureList.get(position).getFileId() + "]";
                SWHttpApi.deleteBabyPicture(new BaseApi.SampleCallback() {
                    @Override
                    public void onApiResult(boolean success, String msg, ApiEnum apiInt, ReturnBean<?> result,
                            Object tag) {
                        if (success) {
                            Toast.makeText(BabySinglePictureActivity.this, R.string.baby_picture_delete_success,
                                    Toast.LENGTH_SHORT).show();
                            setResult(BabyPictureActivity.DELETE_CODE, new Intent().putExtra("position", position));
                            finish();
                        }
                    }
                }, user.getId(), holder.getHolderId(), fileIds);
            }
        };
        alertDialog.setCusTitle(R.string.confirm_Delete).setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.sos_number_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.show();
            }
        });
    }
}
