/*
 * Hosts a single message fragment built from the HolderBean passed in the intent under
 * "holderBean". onCreate sets the layout, injects views, creates the fragment, marks it visible,
 * and pushes the holder to it through MainTabActivity.UpdateAble when the fragment implements that
 * interface.
 */
package com.brasavel.capsule.ui.msg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.ui.MainTabActivity;

public class MessageActivity extends BaseActivity {
	@ViewInject(R.id.lv_fragment_container)
	private LinearLayout llFragmentContainer;
	private HolderBean holderBean;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_message, R.string.Message);
		ViewUtils.inject(this);
		holderBean = (HolderBean) getIntent().getSerializableExtra("holderBean");
		MessageFrag msgfragment = MessageFrag.newInstance(holderBean);
		// shown at once: nothing else here tells the fragment it is visible
		msgfragment.setViewVisibleHint(true);
		if (msgfragment != null && msgfragment instanceof MainTabActivity.UpdateAble) {
			((MainTabActivity.UpdateAble) msgfragment).onUpdate(holderBean);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.lv_fragment_container, msgfragment);
		// commitAllowingStateLoss does not throw if the activity state was already saved, so the
		// fragment is still placed.
		transaction.commitAllowingStateLoss();
	
	}

}
