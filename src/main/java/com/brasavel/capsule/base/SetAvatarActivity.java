/*
 * Shows a grid of avatar images loaded from app assets and returns the tapped position to the
 * caller. onCreate reads the highlighted position from the launching intent under EXTRAS_RELAION
 * and installs one adapter that both builds the cells and handles clicks. For each cell, getView
 * decodes the image at avatarPath[position]; getImageFromAssetsFile also writes a PNG copy under
 * App.getAppSDDir(). A click stores the position, returns it as an OK result under the same extra
 * key and finishes the activity.
 */
package com.brasavel.capsule.base;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.widget.imageview.CircleImageView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SetAvatarActivity extends BaseActivity {
    /**
     * Asset-relative paths indexed by grid position; getImageFromAssetsFile reuses each path as
     * the file name under App.getAppSDDir(), so the "avatar/" prefix decides the subdirectory it
     * creates.
     */
    public static String[] avatarPath = new String[]{"avatar/k8_avatar_1.png"};

    @ViewInject(R.id.lv_relationlist)
    private AbsListView relationLV;
    private RelationAdapater relationAdapater;
    /**
     * Stays -1 only until onCreate overwrites it with the intent extra, or with 0 when the extra
     * is absent.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_relation, R.string.member_choose_head_iamge, true);
        ViewUtils.inject(this);
        // With no extra the default 0 outlines the first avatar.
        current = getIntent().getIntExtra(Extras.EXTRAS_RELAION, 0);
        relationLV.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        relationAdapater = new RelationAdapater();
        relationLV.setAdapter(relationAdapater);
        // Because the adapter is also the click listener, any tap ends the screen immediately.
        relationLV.setOnItemClickListener(relationAdapater);
    }

    /**
     * Serves cells by position and turns a tap into the activity's result.
     */
    private class RelationAdapater extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            // Fixed at 1 to match the single entry in avatarPath; getView indexes avatarPath and
            // getItem indexes head_image_choose by position, so both arrays need at least this
            // many entries.
            return 1;
        }

        @Override
        public String getItem(int position) {
            String[] relations = getResources().getStringArray(R.array.head_image_choose);
            return relations[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(SetAvatarActivity.this).inflate(R.layout.griditem_relation, null);
                holder = new ViewHolder();
                holder.iconIV = (CircleImageView) convertView.findViewById(R.id.iv_icon);
                holder.relationTV = (CheckedTextView) convertView.findViewById(R.id.tv_relation);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The label is hidden, but it is still filled below, so its text is set though not
            // shown.
            holder.relationTV.setVisibility(View.GONE);
            holder.relationTV.setText(getItem(position));
            // The asset is decoded again on every bind, including recycled views.
            Bitmap bp = getImageFromAssetsFile(avatarPath[position]);
            holder.iconIV.setImageBitmap(bp);
            // Red outline for the cell equal to current, transparent for the others; with current
            // 0 the only cell is outlined.
            holder.iconIV.setBorderColor(current == position ? Color.RED : Color.TRANSPARENT);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // current is set before the result is built, and finish() follows, so the adapter is
            // not redrawn with the new value.
            current = position;
            Intent request_intent = new Intent();
            request_intent.putExtra(Extras.EXTRAS_RELAION, current);
            setResult(RESULT_OK, request_intent);
            finish();
        }
    }

    private class ViewHolder {
        CheckedTextView relationTV;
        CircleImageView iconIV;
    }

    /**
     * Returns the decoded bitmap and copies it to App.getAppSDDir() + "/" + fileName. If opening
     * the asset throws, the IOException is caught and null is returned. If a step after decoding
     * throws, the decoded bitmap is still returned.
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            File tmpFile = new File(App.getAppSDDir() + "/avatar");
            // The "/avatar" directory is made first because every path in avatarPath begins with
            // "avatar/"; mkdir creates only that last level.
            if (!tmpFile.exists()) {
                tmpFile.mkdir();
            }
            File tmpFile1 = new File(App.getAppSDDir() + "/" + fileName);
            // deleteOnExit requests removal at normal JVM exit; createNewFile makes an empty file
            // only when none exists yet.
            tmpFile1.deleteOnExit();
            tmpFile1.createNewFile();
            writeBytesToFile(image, tmpFile1);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return image;

    }

    /**
     * Writes the bitmap as PNG at quality 100. Exceptions from opening the stream or from compress
     * are caught and printed. flush and close run in finally, and their IOException reaches
     * getImageFromAssetsFile, which catches it.
     */
    private void writeBytesToFile(Bitmap bitmap, File file) throws IOException {
        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            // Size is logged in whole kilobytes by integer division; for example, 2047 bytes logs
            // 1.
            LogUtils.e("Writing file: " + file + ",length:" + file.length() / 1024);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            if (bos != null) {
                bos.flush();
                bos.close();
            }

        }
    }
}
