/*
 * Edits one member or contact record handed in by the caller and returns it as the activity
 * result, with no network call. onCreate reads the member and the current holder from the intent
 * and sends the user to add a device when either is missing. It picks the title from the member's
 * type and from whether the record already has a family number id. initView fills the fields.
 * handleTakePicture and onClick write changes into the same member object, which goes back under
 * "holder_family_member" on save.
 */
package com.brasavel.capsule.ui.setting.watch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.PictureDialogActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderMembersForBaby2;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.utils.GlideUtil;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.edittext.CommonEditText;
import com.brasavel.widget.imageview.CircleImageView;

public class AddAndSetMember4AndroidDeviceActivity extends PictureDialogActivity {
    @ViewInject(R.id.civAvatar)
    private CircleImageView civAvatar;
    @ViewInject(R.id.cetNickname)
    private CommonEditText cetNickname;
    @ViewInject(R.id.cetPhoneNum)
    private CommonEditText cetPhoneNum;
    @ViewInject(R.id.btSave)
    private Button btSave;

    @ViewInject(R.id.avatarLayout)
    private RelativeLayout avatarLayout;

    private HolderBean currentHolder;
    private HolderMembersForBaby2 mHolderMember;

    /**
     * Indexed directly by the member's photo flag, so flags 0 to 6 select these seven default
     * images.
     */
    private int[] defAvatars = new int[]{R.drawable.avatar_1_def,
            R.drawable.avatar_1_1, R.drawable.avatar_1_2,
            R.drawable.avatar_1_3, R.drawable.avatar_1_4,
            R.drawable.avatar_1_holder_boy, R.drawable.avatar_1_holder_girl};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mHolderMember = (HolderMembersForBaby2) intent.getSerializableExtra("holder_family_member");
        currentHolder = (HolderBean) intent.getSerializableExtra("current_holder");
        // Both extras are required. Without either, the user is sent to add a device and this
        // screen returns before setContentView, so no views are injected.
        if (currentHolder == null || mHolderMember == null) {
            startActivity(new Intent(this, AddCapsuleActivity.class));
            finish();
            return;
        }
        // Title example: type 0 with family number id 5 gives edit_followr_member; type 1 with id
        // 0 gives add_contact.
        setContentView(
                R.layout.act_follow_member_add,
                mHolderMember.getType() == 0 ? (
                        mHolderMember.getFamilyNumberId() > 0
                                ? R.string.edit_followr_member
                                : R.string.add_followr_member
                ) : (
                        mHolderMember.getFamilyNumberId() > 0
                                ? R.string.edit_contact
                                : R.string.add_contact
                ),
                true
        );
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        // The phone field takes focus only for a new record (id 0 or less) or type 1, so an
        // existing type 0 member keeps its number.
        cetPhoneNum.getEditText().setFocusable(mHolderMember.getFamilyNumberId() <= 0 || mHolderMember.getType() == 1);
        // The avatar row is hidden for type 0, so only type 1 records can open the picture dialog.
        avatarLayout.setVisibility(mHolderMember.getType() == 0 ? View.GONE : View.VISIBLE);
        cetPhoneNum.setText(mHolderMember.getMobile());
        cetNickname.setText(mHolderMember.getName());
        GlideUtil.showImage(this, mHolderMember.getPhotoUrl(), civAvatar, defAvatars[mHolderMember.getPhotoFlag()]);
    }

    @Override
    public void handleTakePicture(String picPath, int... photoFlag) {
        // The flag varargs may be empty; the flag changes only when one is given, while the path
        // is always stored.
        if (photoFlag != null && photoFlag.length > 0) {
            mHolderMember.setPhotoFlag(photoFlag[0]);
        }
        mHolderMember.setPhotoPath(picPath);
        // Previews the picked file, with avatar_1_1 as the placeholder.
        GlideUtil.showImage(this, picPath, civAvatar, R.drawable.avatar_1_1);
    }

    @OnClick({R.id.avatarLayout, R.id.btSave, R.id.btBack})
    public void onClick(View v) {
        // Both fields are read on every click, including avatar clicks.
        String nickname = cetNickname.getText().toString();
        String phoneNum = cetPhoneNum.getText().toString();
        switch (v.getId()) {
            case R.id.avatarLayout:
                showAvatarChooseDialog(true, mHolderMember.getPhotoFlag());
                break;
            case R.id.btSave:
                // Phone is checked before nickname, so with both empty only the missing-mobile
                // toast shows.
                if (StringUtil.isEmpty(phoneNum)) {
                    ToastUtil.show(this, R.string.member_no_mobile);
                    break;
                }
                if (StringUtil.isEmpty(nickname)) {
                    ToastUtil.show(this, R.string.member_no_nickname);
                    break;
                }
                mHolderMember.setName(nickname);
                mHolderMember.setMobile(phoneNum);
                // Returns the same object with the new name and mobile, plus any photo flag or
                // path set earlier; only this path sets RESULT_OK.
                setResult(Activity.RESULT_OK, new Intent().putExtra("holder_family_member", mHolderMember));
                finish();
                break;
            default:
                break;
        }
    }
}
