package com.brasavel.capsule.ui.setting.watch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.HolderMembersForBaby2;

/**
 * First step of adding a member to an Android watch: a follower who uses the app (type 0) or a
 * contact number (type 1). The member form's result goes back to the caller as it is.
 */
public class FollowerTypeActivity extends BaseActivity {
    private static final int REQUEST_ADD = 1;

    private HolderBean currentHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentHolder = (HolderBean) getIntent().getSerializableExtra("current_holder");
        setContentView(R.layout.act_type_choose, R.string.member_choose_type, true);
        ViewUtils.inject(this);
        findViewById(R.id.iv_type0).setVisibility(View.GONE);
        findViewById(R.id.iv_type1).setVisibility(View.GONE);
    }

    @OnClick({R.id.layout_type0, R.id.layout_type1})
    public void onClick(View v) {
        HolderMembersForBaby2 member = new HolderMembersForBaby2();
        member.setType(v.getId() == R.id.layout_type0 ? 0 : 1);
        Intent intent = new Intent(this, AddAndSetMember4AndroidDeviceActivity.class);
        intent.putExtra("holder_family_member", member);
        intent.putExtra("current_holder", currentHolder);
        startActivityForResult(intent, REQUEST_ADD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
