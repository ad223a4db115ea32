/*
 * Shows the message list of the selected holder with pull-to-refresh and load-more. msgList holds
 * every row on screen, and mSysmsglist tracks the alert rows inside it so that a refresh can take
 * them out before they are fetched again. The two HttpHandler fields double as in-flight flags: a
 * refresh sends both requests, each response clears its own field, and only when both are null is
 * the sort-and-redraw posted. onUpdate switches the holder, resets the paging ids and cancels
 * pending requests. lazyLoad does work only once the view exists and the fragment is visible.
 */
package com.brasavel.capsule.ui.msg;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SystemPushMessageData;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.lib.cptr.PtrClassicFrameLayout;
import com.brasavel.lib.cptr.PtrDefaultHandler;
import com.brasavel.lib.cptr.PtrFrameLayout;
import com.brasavel.lib.cptr.loadmore.OnLoadMoreListener;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.PushPublicUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Message tab for one holder. It merges locally stored system messages, server push messages paged
 * by message id, and alert messages from the last SYSTEM_DAY days. The merged list is sorted on
 * the main thread and redrawn through mHandler.
 */
public class MessageFrag extends LazyFragment implements MainTabActivity.UpdateAble,
        MessageAdapter.AdapterDataSetChangedListener {

    private static final String TAG = MessageFrag.class.getSimpleName();
    /**
     * Used as the days window of every alert request made by the pull handler.
     */
    public static final int SYSTEM_DAY = 7;// 获取1周内的系统消息

    /**
     * The same key PushMsgDetailMapActivity reads its PushMessageData from.
     */
    public static final String EXTRA_MESSAGE_DATA = "messagedata";
    public static final String INTENT_UPDATE_MESSAGE = "android.brasavel.message.change";
    @ViewInject(R.id.msgPullListView)
    private ListView mMessageListView;
    private MessageAdapter mAdapter;
    private Context mContext;
    private View mRootView;
    private ApiCallback mCallback;
    private User currentUser;
    private HolderBean currentHolder;
    /**
     * Non-null while the push request is pending; together with mLoadingSysHandler it decides
     * whether a pull may start new requests.
     */
    private HttpHandler mLoadingPushHandler;
    private HttpHandler mLoadingSysHandler;
    /**
     * True when the latest push request was a load-more (isAfter false). Only then does an empty
     * page turn paging off.
     */
    private boolean mLoadingMore;
    /**
     * Highest message id seen so far, used as the anchor when a refresh asks for newer messages;
     * lastMesId is the lowest, used by load-more. 0 means none yet. A first page [120..111] sets
     * them to 120 and 111; a load-more page [110..101] then moves only lastMesId, to 101.
     */
    private long mCurrentMesId = 0;
    private long lastMesId = 0;
    @ViewInject(R.id.ptrFrameLayout)
    private PtrClassicFrameLayout ptrFrameLayout;
    // 本地没有消息列表---提示语--
    @ViewInject(R.id.noDataLayout)
    private LinearLayout noDataLayout;

    /**
     * Set once the views are injected; until then lazyLoad returns at once.
     */
    public boolean isPrepared;


    public boolean isPrepared() {
        return isPrepared;
    }


    /**
     * Redraws only for messages whose what equals the current holder id, so a redraw posted for a
     * previous holder is ignored. A message carrying an object first removes that row; the adapter
     * is handed this handler in initView.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (currentHolder != null && msg.what == currentHolder.getHolderId()) {
                // While hidden, the redraw is dropped; the refresh that lazyLoad starts on
                // becoming visible posts a new one.
                if (!isVisible)
                    return;
                if (msg.obj != null) {
                    msgList.remove((PushMessageData) msg.obj);
                }
                mAdapter.updateList(msgList, currentHolder);
                mAdapter.notifyDataSetChanged();
                ptrFrameLayout.refreshComplete();
            }
        }

    };
    private List<PushMessageData> msgList = new ArrayList<PushMessageData>();
    private List<PushMessageData> mSysmsglist = new ArrayList<PushMessageData>();

    @Override
    public void onUpdate(HolderBean bean) {

        // The lists reset when bean is null or when both holders exist with different ids, e.g.
        // holder 5 to 8. 5 to 5 keeps them, and so does any switch from a null current holder.
        if (bean == null || (bean != null && currentHolder != null && bean.getHolderId() != currentHolder
                .getHolderId())) {
            msgList.clear();
            mSysmsglist.clear();
            mCurrentMesId = 0;
            lastMesId = 0;
            // Local system messages are added back right after the clear.
            getSystemMessage();
        }
        this.currentHolder = bean;
        // Requests still in flight are cancelled and forgotten. Their responses are ignored by
        // ApiCallback if their tag no longer matches the holder.
        if (mLoadingSysHandler != null || mLoadingPushHandler != null) {
            ptrFrameLayout.refreshComplete();
            if (mLoadingSysHandler != null) mLoadingSysHandler.cancel();
            if (mLoadingPushHandler != null) mLoadingPushHandler.cancel();
            mLoadingSysHandler = null;
            mLoadingPushHandler = null;
        }
        // If the fragment is visible, this starts a refresh for the new holder.
        lazyLoad();
    }

    @Override
    public int getTitleRes() {
        return currentHolder != null ? -1 : R.string.Message;
    }

    /**
     * The holder goes into the arguments under "current_holder", where onCreate reads it back.
     */
    public static MessageFrag newInstance(HolderBean selectHolder) {
        MessageFrag fragment = new MessageFrag();
        Bundle args = new Bundle();
        args.putSerializable("current_holder", selectHolder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        currentUser = App.getUser(mContext);
        mCallback = new ApiCallback();
        // Relies on the arguments that newInstance sets.
        currentHolder = (HolderBean) getArguments().getSerializable(
                "current_holder");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_message, container, false);
        ViewUtils.inject(this, mRootView);
        initView();
        isPrepared = true;
        lazyLoad();
        return mRootView;
    }

    private void initView() {
        // The adapter gets mHandler so it can post row changes back to this fragment.
        mAdapter = new MessageAdapter(mContext, mHandler);
        mAdapter.setAdapterDataSetChangedListener(this);
        mMessageListView.setOnItemClickListener(mAdapter);
        mMessageListView.setOnItemLongClickListener(mAdapter);
        mMessageListView.setAdapter(mAdapter);

        /**************************
         * 下拉刷新
         ***************************************/
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull that arrives while either request is still pending sends nothing.
                if (mLoadingPushHandler == null && mLoadingSysHandler == null) {
                    if (currentHolder != null && currentUser != null) {
                        LogUtils.e("onRefreshBegin");
                        // The previous alert rows are taken out of msgList, matched by remove's
                        // equals, so the fresh alert response does not add them twice.
                        Iterator<PushMessageData> iterator = mSysmsglist
                                .iterator();
                        while (iterator.hasNext()) {
                            msgList.remove(iterator.next());
                        }
                        mSysmsglist.clear();
                        // Asks for messages newer than mCurrentMesId; the alert request goes out
                        // at the same time.
                        requestPushDataFromServer(
                                currentUser.getMobile(),
                                currentHolder.getHolderId(),
                                mCurrentMesId, true);
                        requestSystemMsgList(
                                currentUser.getId(), currentHolder.getHolderId(), SYSTEM_DAY);
                    } else {
                        ptrFrameLayout.refreshComplete();
                    }
                }
            }
        });
        /**************************
         * 加载更多
         ***************************************/
        ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Asks for the page older than lastMesId.
                requestPushDataFromServer(currentUser.getMobile(), currentHolder.getHolderId(), lastMesId, false);
            }
        });
        // Guards against adding the local system messages a second time when the view is rebuilt
        // while msgList is kept.
        if (msgList.isEmpty()) getSystemMessage();
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }
        if (getActivity() instanceof MainTabActivity) {
            ((MainTabActivity) getActivity()).updateToolbar();
        }

        if (currentUser != null && currentHolder != null) {
            // Only asks the refresh layout to refresh; the requests themselves come from the pull
            // handler set in initView.
            ptrFrameLayout.autoRefresh(true, 100);
        }
        // Entering the tab clears the push notification and marks this holder's messages as read.
        cancelNotification();
        resetUnreadFlag();
    }

    @Override
    public void onDestroyView() {
        ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        mAdapter.stopPlay();
        mAdapter.resetCurrentPlayFlag();
        // Drops pending redraws so none of them touches the views after they are gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void dataSetChanged() {
        LogUtils.e(TAG + "->dataSetChanged->count[" + msgList.size() + "]");
        if (msgList == null || msgList.isEmpty()) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    private void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) mContext
                .getApplicationContext().getSystemService(
                        Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(PushPublicUtils.notifyId);
    }

    private void resetUnreadFlag() {
        if (currentHolder != null) {
            // Clears the new flag of tab 1 for this holder, and marks its stored push messages as
            // read.
            if (NotificationCenter.isTabNew(mContext,
                    1,
                    currentHolder.getHolderId())) {
                NotificationCenter.setTabNew(mContext,
                        1, false, currentHolder.getHolderId());
            }

            if (DBAdapter.countAllPushData(mContext,
                    currentHolder.getHolderId()) > 0) {
                DBAdapter.updatePushDataToRead(mContext,
                        currentHolder.getHolderId());
            }

        }
    }

    private void requestPushDataFromServer(String userMobile, long holderId,
                                           long mesid, boolean isAfter) {
        // isAfter true asks for newer messages, false for older ones; the page size is 10.
        mLoadingMore = !isAfter;
        mLoadingPushHandler = SWHttpApi.getPushMessageList(mCallback, holderId,
                isAfter, mesid, 10, userMobile);
    }

    private void requestSystemMsgList(long userId, long holderId, int days) {
        mLoadingSysHandler = SWHttpApi.getSystemMsgList(mCallback, userId,
                holderId, days);
    }

    /**
     * 获取系统消息
     */
    private void getSystemMessage() {
        // Rows with empty content are skipped. Each row that is kept gets the message time
        // formatted as a date string, the URL, the content as its text, and cmd as its type.
        List<SystemPushMessageData> list = DBAdapter.getList(getActivity());
        for (int i = 0; i < list.size(); i++) {
            SystemPushMessageData systemPushMessageData = list.get(i);
            if (!StringUtil.isEmpty(systemPushMessageData.getContent())) {
                PushMessageData pushMessageData = new PushMessageData();
                pushMessageData.setDate(CommonUtils
                        .time2Date(systemPushMessageData.getMessageTime(),
                                "yyyy-MM-dd HH:mm:ss"));
                pushMessageData.setFullTapUrl(systemPushMessageData
                        .getMessageUrl());
                pushMessageData.setMsg(systemPushMessageData.getContent());
                pushMessageData.setType(systemPushMessageData.getCmd());
                msgList.add(pushMessageData);
            }
        }
    }

    private void loadMoreComplete(boolean isHasMore) {
        // Load-more is switched on before loadMoreComplete is called, then stays on only when more
        // pages are expected.
        if (!ptrFrameLayout.isLoadMoreEnable()) {
            ptrFrameLayout.setLoadMoreEnable(true);
        }
        ptrFrameLayout.loadMoreComplete(isHasMore);
        ptrFrameLayout.setLoadMoreEnable(isHasMore);
    }

    class ApiCallback extends BaseApi.SampleCallback {

        @Override
        public void onApiResult(boolean success, String msg, ApiEnum apiInt,
                                ReturnBean<?> result, Object tag) {
            // The tag carries the holder id the request was made for. Responses for another holder
            // are dropped whole, and their handler fields were already nulled by onUpdate.
            if (currentHolder != null && ((Long) tag) == currentHolder.getHolderId()) {
                if (success) {
                    long holderId = (Long) tag;
                    switch (apiInt) {
                        case GET_PUSH_MESSAGE_NEW: {
                            @SuppressWarnings("unchecked")
                            List<PushMessageData> datas = (List<PushMessageData>) result
                                    .getObject();
                            LogUtils.e("datas:" + datas.size() + ",tag:" + tag
                                    + ",holder:" + holderId);
                            // Stored before the holder is checked again, so the database still
                            // gets the page.
                            DBAdapter.savePushDataList(mContext, datas,
                                    holderId);
                            if (currentHolder != null
                                    && currentHolder.getHolderId() == holderId) {
                                if (datas != null && !datas.isEmpty()) {
                                    msgList.addAll(datas);
                                    // The first element is taken as the newest and the last as the
                                    // oldest; each id only moves outward.
                                    if (datas.get(0).getMessageId() > mCurrentMesId) {
                                        mCurrentMesId = datas.get(0)
                                                .getMessageId();
                                    }

                                    if (datas.get(datas.size() - 1).getMessageId() < lastMesId
                                            || 0 == lastMesId) {
                                        lastMesId = datas.get(datas.size() - 1).getMessageId();
                                    }
                                }
                            }
                            // Load-more is re-enabled as having more after every successful page,
                            // except an empty load-more page.
                            loadMoreComplete(!mLoadingMore || (datas != null && !datas.isEmpty()));
                            break;
                        }
                        case GET_ALERT_MSG: {
                            @SuppressWarnings("unchecked")
                            List<PushMessageData> dataList = (List<PushMessageData>) result
                                    .getObject();
                            LogUtils.e("datas:" + dataList.size() + ",tag:" + tag
                                    + ",holder:" + holderId);
                            DBAdapter.savePushDataList(mContext, dataList,
                                    holderId);
                            if (currentHolder != null
                                    && currentHolder.getHolderId() == holderId) {
                                if (dataList != null && !dataList.isEmpty()) {
                                    // onRefreshBegin empties mSysmsglist before each alert
                                    // request, so here it holds just this response, which is then
                                    // appended to msgList.
                                    mSysmsglist.addAll(dataList);
                                }
                            }
                            if (mSysmsglist.size() > 0) {
                                msgList.addAll(mSysmsglist);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } else {
                    if (result != null) {
                        // A result code of "40102" shows the invalid-token text and sends the user
                        // back to login; other failures show the server message.
                        if ("40102".equals(result.getCode())) {
                            ToastUtil.show(getActivity(), getResources()
                                    .getString(R.string.invalid_token));
                            App.exitToLogin(getActivity());
                        } else {
                            ToastUtil.show(mContext, result.getMessage());
                        }
                    } else {
                        // A failure without a result is shown as a timeout.
                        ToastUtil.show(mContext, R.string.timeout);
                    }
                }

                // Each response clears its own handler. When both are done, the list is sorted on
                // the main thread and a redraw tagged with the holder id is posted.
                if (mContext != null && currentHolder != null) {
                    // GET_ALERT_MSG clears the system handler; every other api clears the push
                    // handler.
                    if (apiInt == ApiEnum.GET_ALERT_MSG) {
                        mLoadingSysHandler = null;
                    } else {
                        mLoadingPushHandler = null;
                    }
                    if (mLoadingSysHandler == null
                            && mLoadingPushHandler == null) {
                        // Marks as read the messages this response has just saved.
                        resetUnreadFlag();
                        // Sorting is done in a posted Runnable; Collections.sort uses
                        // PushMessageData's compareTo. The holder id is cast to int into what and
                        // matched in handleMessage.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The holder can be cleared between the post and the run.
                                if (currentHolder == null)
                                    return;
                                if (null != msgList && !msgList.isEmpty())
                                    Collections.sort(msgList);
                                Message msg = Message.obtain();
                                msg.what = (int) currentHolder.getHolderId();
                                mHandler.sendMessage(msg);
                            }

                        });
                    }

                }
            }

        }
    }
}
