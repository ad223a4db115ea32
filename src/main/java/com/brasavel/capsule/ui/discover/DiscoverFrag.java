package com.brasavel.capsule.ui.discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.DiscoverBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/** The discover tab: the server's list of pages for the holder; a row opens its page. */
public class DiscoverFrag extends LazyFragment implements AdapterView.OnItemClickListener {
    private HolderBean currentHolder;
    private User currentUser;
    private final List<DiscoverBean> mList = new ArrayList<DiscoverBean>();
    private ArrayAdapter<String> mAdapter;
    private boolean isPrepared;

    public static DiscoverFrag newInstance(HolderBean holder, User user) {
        DiscoverFrag f = new DiscoverFrag();
        Bundle args = new Bundle();
        args.putSerializable("current_holder", holder);
        args.putSerializable("current_user", user);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentHolder = (HolderBean) getArguments().getSerializable("current_holder");
        currentUser = (User) getArguments().getSerializable("current_user");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_discover, container, false);
        ListView list = (ListView) root.findViewById(R.id.discover_list);
        mAdapter = new ArrayAdapter<String>(getActivity(), R.layout.listitem_discover, R.id.tv_discover_title);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        isPrepared = true;
        lazyLoad();
        return root;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || currentUser == null) {
            return;
        }
        SWHttpApi.getDiscoverList(new BaseApi.SampleCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void onApiResult(boolean success, String msg, ApiEnum api, ReturnBean<?> result, Object tag) {
                if (!isAdded()) {
                    return;
                }
                if (success) {
                    mList.clear();
                    mAdapter.clear();
                    if (result.getObject() != null) {
                        mList.addAll((List<DiscoverBean>) result.getObject());
                    }
                    for (DiscoverBean d : mList) {
                        mAdapter.add(d.getTitle());
                    }
                } else {
                    ToastUtil.show(getActivity(), result != null ? result.getMessage() : getString(R.string.unknown_network_error));
                }
            }
        }, currentHolder == null ? 0 : currentHolder.getHolderId(), currentUser.getId());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DiscoverBean d = mList.get(position);
        startActivity(new Intent(getActivity(), DiscoverActivity.class)
                .putExtra(DiscoverActivity.EXTRA_URL, d.getUrl())
                .putExtra(DiscoverActivity.EXTRA_TITLE, d.getTitle()));
    }
}
