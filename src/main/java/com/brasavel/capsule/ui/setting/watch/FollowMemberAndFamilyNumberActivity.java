package com.brasavel.capsule.ui.setting.watch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.brasavel.capsule.R;

/**
 * Members and numbers together (K1D "22", K1-WiFi "8"): the family numbers list, where the
 * admin's and the followers' numbers stand beside the added ones, and whose title button either
 * invites someone to follow the watch or adds a number.
 */
public class FollowMemberAndFamilyNumberActivity extends FamilyNumberActivity {

    @Override
    protected int getTitleRes() {
        return R.string.family_members;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(this)
                .setItems(new CharSequence[]{getString(R.string.sos_invite_follow), getString(R.string.sos_add)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Class<?> screen = which == 0 ? InviteFollowActivity.class : AddFamilyNumberActivity.class;
                                startActivityForResult(new Intent(FollowMemberAndFamilyNumberActivity.this, screen), REQUEST_ADD);
                            }
                        })
                .show();
    }
}
