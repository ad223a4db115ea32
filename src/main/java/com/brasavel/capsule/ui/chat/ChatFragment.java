/*
 * Shows a chat between the current user and a selected holder, lets the user record and send voice
 * clips, and offers emoji and sticker pages and a text mode. Messages come from a per-pair chat
 * database through getCursor, newest first, capped at LOAD_SIZE rows. Pull-to-refresh, sent
 * messages and received messages change that cap before each requery. A press on ivRecord starts
 * the recorder, and run() ticks once per second until release or mMaxVoiceTime, when the clip is
 * checked and passed to AmrManager. The holder and user come from the arguments set by
 * newInstance, and the holder can later be replaced by onUpdate, which rebuilds the toolbar and
 * pages.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.LazyFragment;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.lib.cptr.PtrClassicFrameLayout;
import com.brasavel.lib.cptr.PtrDefaultHandler;
import com.brasavel.lib.cptr.PtrFrameLayout;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.EmojiFilter;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * 聊天
 */
public class ChatFragment extends LazyFragment implements MainTabActivity.UpdateAble, AmrRecorder.RecordListener, View.OnTouchListener, View.OnClickListener, Runnable, ChatListAdapter.UpdateListListener, AmrManager.SendMessageListener, EmojiGridAdapter.EmojiAdapterOnItemClickListener, StickerGridAdapter.StickerAdapterOnItemClickListener {

    private static final String TAG = ChatFragment.class.getSimpleName();

    /**
     * Row limit for the database query: grows by PER_SIZE on each pull, by one for each sent or
     * received message, and drops by one in onUpdateList but never below zero.
     */
    public int LOAD_SIZE = 10;
    /**
     * Amount added to LOAD_SIZE on each pull-to-refresh, so the limit goes 10, 20, 30 and so on.
     */
    public int PER_SIZE = 10;

    /**
     * Recording states. IDLE makes later UP and MOVE touches be ignored, and LIMIT_ERROR is
     * entered when the recorder reports state -1.
     */
    enum State {IDLE, RECORD, CANCEL, LIMIT_ERROR}

    /**
     * Recording overlay. It also carries the one-second tick: postDelayed(this, ...) schedules
     * run(), and removeCallbacks(this) on this view cancels it.
     */
    @ViewInject(R.id.frag_chat_layout_record)
    private View mRecordRootView;

    /**
     * Holds the page indicator dots, which MyPagerAdapter rebuilds each time a pager adapter is
     * created.
     */
    @ViewInject(R.id.point_container)
    private LinearLayout pointContainer;

    @ViewInject(R.id.AudioRecord_AudioLevel)
    private ImageView mLevelImg;
    @ViewInject(R.id.AudioRecord_Text)
    private TextView mRecordTv;
    @ViewInject(R.id.AudioRecord_Cancel)
    private View mCancelImg;
    @ViewInject(R.id.AudioRecord_Text_Bg)
    private View mTextBg;

    /**
     * Bottom bar controls whose visibility initToolBar, onClick and showEmojiFrame switch between
     * voice mode and text mode.
     */
    @ViewInject(R.id.ivVoice)
    private ImageView ivVoice;
    @ViewInject(R.id.ivText)
    private ImageView ivText;
    @ViewInject(R.id.ivRecord)
    private ImageView ivRecord;
    @ViewInject(R.id.etContent)
    private EditText etContent;
    @ViewInject(R.id.ivCall)
    private ImageView ivCall;

    /**
     * Pages come from mGridViewList and are built by getGridViewList.
     */
    @ViewInject(R.id.emojiViewPager)
    private ViewPager emojiViewPager;
    @ViewInject(R.id.emojiFrame)
    private LinearLayout emojiFrame;
    @ViewInject(R.id.ivEmoji)
    private ImageView ivEmoji;

    @ViewInject(R.id.refresh_view)
    private PtrClassicFrameLayout ptrClassicFrameLayout;

    @ViewInject(R.id.msg_list)
    private ListView msgList;

    /**
     * Set to RECORD directly on ACTION_DOWN. Otherwise it is set through setRecordViewState or
     * reset to IDLE after a clip is sent or discarded.
     */
    private State mState;
    private View mRootView;

    /**
     * Path of the clip just stopped, read in updateVoiceViews. It is set back to null once the
     * clip is sent or discarded.
     */
    private String mCurrentFilePath;

    /**
     * Created lazily on the first touch by initRecorder and released in onDestroyView.
     */
    private AmrRecorder mRecorder;
    private ChatListAdapter mAdapter;
    private InputMethodManager mInputMethodManager;

    private User currentUser;
    private HolderBean currentHolder;

    /**
     * String form of the user id, cached in onCreate. It is the sender of outgoing messages and
     * part of the recording path.
     */
    private String currentUserId;
    /**
     * Main-thread handler created in onCreate. It runs the delayed pull-to-refresh work and
     * delivers the ResultReceiver callbacks from the input method.
     */
    private Handler mHandler;

    private List<View> mGridViewList = new ArrayList<>();

    /**
     * Index of the selected emoji page, used to pick which indicator dot is highlighted.
     */
    private int pageNumber;

    /**
     * Whole seconds recorded so far. It is -1 when no recording is active and 0 right after
     * ACTION_DOWN, and run() raises it by one each second.
     */
    private int mVoiceLength = -1;
    /**
     * Recording cap in seconds: 60 for Android-type holders, otherwise 15. onCreate does not set
     * it, so it stays 15 until lazyLoad or onUpdate runs.
     */
    private int mMaxVoiceTime = 15;
    /**
     * False when there is no holder or the holder's device type is "6" or "23". It picks the
     * record button backgrounds and, for non-Android holders, whether the emoji button is shown.
     */
    private boolean emojiFlag = true;
    /**
     * True only when a holder exists and App reports its device type as Android. It selects the
     * toolbar layout, the page count and the dot count.
     */
    private boolean androidDeviceFlag = false;

    /**
     * Set once onCreateView has injected the views. Before that, lazyLoad and the view work in
     * onUpdate are skipped.
     */
    public boolean isPrepared;

    public boolean isPrepared() {
        return isPrepared;
    }

    /**
     * Takes the newly selected holder, which may be null, and recomputes the flags and voice cap
     * as onCreate does. Once views exist, it rebuilds the pages and toolbar. If the fragment is
     * also visible, it clears the NotificationCenter new-message marker for tab 2 of this holder,
     * rebinds the adapter to the pair, reloads with the current LOAD_SIZE and scrolls to the end
     * after 100 ms.
     */
    @Override
    public void onUpdate(HolderBean holder) {
        this.currentHolder = holder;
        this.emojiFlag = currentHolder != null && !"6".equals(currentHolder.getDevicetype()) && !"23".equals(currentHolder.getDevicetype());

        androidDeviceFlag = currentHolder != null && App.isAndroidDevice(currentHolder.getDevicetype());
        if (androidDeviceFlag) {
            mMaxVoiceTime = 60;
        } else {
            mMaxVoiceTime = 15;
        }

        if (isPrepared) {
            initViewPager();
            initToolBar();
            if (isVisible && currentUser != null && currentHolder != null) {
                if (NotificationCenter.isTabNew(getActivity(), 2, currentHolder.getHolderId())) {
                    NotificationCenter.setTabNew(getActivity(), 2, false, currentHolder.getHolderId());
                }
                if (mAdapter != null) {
                    mAdapter.refreshUser(getActivity(), String.valueOf(currentUser.getId()),
                            String.valueOf(currentHolder.getHolderId()), currentUser.getMobile(), currentHolder);
                    mAdapter.refreshList(getCursor(LOAD_SIZE));
                    postSetListViewLastSelection(100);
                    mAdapter.release();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public int getTitleRes() {
        // Returns -1 when a holder is selected; otherwise it returns the voice chat title string.
        return currentHolder != null ? -1 : R.string.voice_chat;
    }

    /**
     * Stores both objects as Serializable arguments under the keys that onCreate reads back. The
     * holder may be null, but the user must not be, because onCreate calls getId on it.
     */
    public static ChatFragment newInstance(HolderBean selectHolder, User currentUser) {
        ChatFragment chatfragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_holder", selectHolder);
        bundle.putSerializable("current_user", currentUser);
        chatfragment.setArguments(bundle);
        return chatfragment;
    }

    /**
     * Needs the arguments bundle from newInstance and a non-null user. It only computes the flags,
     * because the views and the adapter do not exist until onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        Bundle bundle = getArguments();
        currentHolder = (HolderBean) bundle.getSerializable("current_holder");
        currentUser = (User) bundle.getSerializable("current_user");
        currentUserId = String.valueOf(currentUser.getId());

        this.emojiFlag = currentHolder != null && !"6".equals(currentHolder.getDevicetype()) && !"23".equals(currentHolder.getDevicetype());
        androidDeviceFlag = currentHolder != null && App.isAndroidDevice(currentHolder.getDevicetype());
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_chat, container, false);
        // Injection fills every @ViewInject field and binds @OnClick, so it has to run before any
        // of the init calls below touch a view.
        ViewUtils.inject(this, mRootView);

        ivRecord.setOnTouchListener(this);

        initViewPager();
        initToolBar();

        // Creates the adapter only when both user and holder exist. Every other use of mAdapter
        // checks it for null for this reason.
        initListView(mRootView);
        ((MainTabActivity) getActivity()).updateToolbar();
        // Set before lazyLoad, whose first check needs it to be true.
        isPrepared = true;
        lazyLoad();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing until views exist and the fragment is visible. With a user and a holder, it
     * sets the voice cap for the holder's device type, rebinds and reloads the adapter, and clears
     * the holder's tab-2 new marker. Without them, it empties the list by passing a null cursor.
     * It ends by scrolling to the last row in every case.
     */
    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }

        if (currentUser != null && currentHolder != null) {
            if (App.isAndroidDevice(currentHolder.getDevicetype())) {
                mMaxVoiceTime = 60;
            } else {
                mMaxVoiceTime = 15;
            }
            if (mAdapter != null) {
                mAdapter.refreshUser(getActivity(), String.valueOf(currentUser.getId()),
                        String.valueOf(currentHolder.getHolderId()), currentUser.getMobile(), currentHolder);
                mAdapter.refreshList(getCursor(LOAD_SIZE));
            }

            if (NotificationCenter.isTabNew(getActivity(), 2, currentHolder.getHolderId())) {
                NotificationCenter.setTabNew(getActivity(), 2, false, currentHolder.getHolderId());
            }
        } else if (mAdapter != null) {
            mAdapter.refreshList(null);
        }

        postSetListViewLastSelection(0);

    }

    /**
     * Builds the adapter on the first cursor and registers this fragment as both the adapter's
     * update listener and the send listener of AmrManager's shared manager. It also wires
     * pull-to-refresh, which loads older history. After a 1500 ms pause, the handler raises
     * LOAD_SIZE by PER_SIZE, so 10 becomes 20, and requeries, so PER_SIZE more rows from further
     * back appear.
     */
    private void initListView(View rootView) {
        if (currentUser != null && currentHolder != null) {
            mAdapter = new ChatListAdapter(getActivity(), String.valueOf(currentUser
                    .getId()), String.valueOf(currentHolder.getHolderId()), currentUser
                    .getMobile(), getCursor(LOAD_SIZE), currentHolder);
            mAdapter.setUpdateListListener(this);
            mAdapter.registerListener();
            AmrManager.getManager(getActivity()).setSendMessageListener(this);

            // Closes the keyboard and emoji pages when a touch on the list ends.
            msgList.setOnTouchListener(new MyTouchListener());
            msgList.setAdapter(mAdapter);

            // The automatic refresh runs 150 ms later, by which time the handler set just below is
            // already in place.
            ptrClassicFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ptrClassicFrameLayout.autoRefresh(true);
                }
            }, 150);

            ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(final PtrFrameLayout frame) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LOAD_SIZE += PER_SIZE;
                            mAdapter.refreshList(getCursor(LOAD_SIZE));
                            ptrClassicFrameLayout.refreshComplete();
                        }
                    }, 1500);
                }
            });
        }
    }

    /**
     * Hides the emoji frame and rebuilds the pager. It makes 3 indicator dots for Android holders
     * and 2 for others. The adapter reads mGridViewList lazily in getCount, so the pages can be
     * built after the adapter is constructed.
     */
    private void initViewPager() {
        emojiFrame.setVisibility(View.GONE);
        MyPagerAdapter mPagerAdapter;
        if (androidDeviceFlag) {
            mPagerAdapter = new MyPagerAdapter(3);
        } else {
            mPagerAdapter = new MyPagerAdapter(2);
        }
        getGridViewList();
        emojiViewPager.setAdapter(mPagerAdapter);
        emojiViewPager.setOnPageChangeListener(mPagerAdapter);
    }

    /**
     * Replaces the page list according to the holder. Sale channel "20012" gets two sticker pages.
     * Android-type holders get an emoji RecyclerView followed by two sticker pages. All others get
     * two sticker pages. With no holder, the existing list is left as it is.
     */
    private void getGridViewList() {
        if (currentHolder == null) {
            return;
        }
        if (mGridViewList == null) {
            mGridViewList = new ArrayList<>();
        }
        mGridViewList.clear();
        if (!TextUtils.isEmpty(currentHolder.getSaleChannel()) && currentHolder.getSaleChannel().equals("20012")) {
            MyGridView mGridPage = new MyGridView(getActivity());
            mGridPage.setNumColumns(4);
            // Sticker pages use 4 columns and no selector highlight. The two pages differ only in
            // the fourth constructor argument, 0 or 1, and this fragment receives their item
            // clicks.
            StickerGridAdapter stickerGridAdapter = new StickerGridAdapter(getActivity(), currentUser, currentHolder, 0, 8);
            mGridPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mGridPage.setAdapter(stickerGridAdapter);
            mGridPage.setOnItemClickListener(stickerGridAdapter);
            stickerGridAdapter.setOnItemClickListener(this);
            mGridViewList.add(mGridPage);

            MyGridView mGridPage1 = new MyGridView(getActivity());
            mGridPage1.setNumColumns(4);
            StickerGridAdapter stickerGridAdapter1 = new StickerGridAdapter(getActivity(), currentUser, currentHolder, 1, 8);
            mGridPage1.setSelector(new ColorDrawable(Color.TRANSPARENT));
            mGridPage1.setAdapter(stickerGridAdapter1);
            mGridPage1.setOnItemClickListener(stickerGridAdapter1);
            stickerGridAdapter1.setOnItemClickListener(this);
            mGridViewList.add(mGridPage1);
        } else {
            if (App.isAndroidDevice(currentHolder.getDevicetype())) {
                // Seven-column grid where only item 19 spans two columns. Items 0 to 6 fill row
                // one, 7 to 13 fill row two, 14 to 18 take columns 0 to 4 of row three, and item
                // 19 takes columns 5 and 6.
                GridLayoutManager manager = new GridLayoutManager(getActivity(), 7);
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return position == 19 ? 2 : 1;
                    }
                });
                RecyclerView mRecyclerView = new RecyclerView(getActivity());
                mRecyclerView.setLayoutManager(manager);
                EmojiGridAdapter emojiGridAdapter = new EmojiGridAdapter(getActivity(), currentUser, currentHolder, etContent);
                mRecyclerView.setAdapter(emojiGridAdapter);
                // The emoji adapter also receives editor actions from the text field.
                etContent.setOnEditorActionListener(emojiGridAdapter);
                emojiGridAdapter.setOnItemClickListener(this);
                mGridViewList.add(mRecyclerView);

                MyGridView mGridPage = new MyGridView(getActivity());
                mGridPage.setNumColumns(4);
                StickerGridAdapter stickerGridAdapter = new StickerGridAdapter(getActivity(), currentUser, currentHolder, 0, 8);
                mGridPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
                mGridPage.setAdapter(stickerGridAdapter);
                mGridPage.setOnItemClickListener(stickerGridAdapter);
                stickerGridAdapter.setOnItemClickListener(this);
                mGridViewList.add(mGridPage);

                MyGridView mGridPage1 = new MyGridView(getActivity());
                mGridPage1.setNumColumns(4);
                StickerGridAdapter stickerGridAdapter1 = new StickerGridAdapter(getActivity(), currentUser, currentHolder, 1, 8);
                mGridPage1.setSelector(new ColorDrawable(Color.TRANSPARENT));
                mGridPage1.setAdapter(stickerGridAdapter1);
                mGridPage1.setOnItemClickListener(stickerGridAdapter1);
                stickerGridAdapter1.setOnItemClickListener(this);
                mGridViewList.add(mGridPage1);
            } else {
                MyGridView mGridPage = new MyGridView(getActivity());
                mGridPage.setNumColumns(4);
                StickerGridAdapter stickerGridAdapter = new StickerGridAdapter(getActivity(), currentUser, currentHolder, 0, 8);
                mGridPage.setSelector(new ColorDrawable(Color.TRANSPARENT));
                mGridPage.setAdapter(stickerGridAdapter);
                mGridPage.setOnItemClickListener(stickerGridAdapter);
                stickerGridAdapter.setOnItemClickListener(this);
                mGridViewList.add(mGridPage);

                MyGridView mGridPage1 = new MyGridView(getActivity());
                mGridPage1.setNumColumns(4);
                StickerGridAdapter stickerGridAdapter1 = new StickerGridAdapter(getActivity(), currentUser, currentHolder, 1, 8);
                mGridPage1.setSelector(new ColorDrawable(Color.TRANSPARENT));
                mGridPage1.setAdapter(stickerGridAdapter1);
                mGridPage1.setOnItemClickListener(stickerGridAdapter1);
                stickerGridAdapter1.setOnItemClickListener(this);
                mGridViewList.add(mGridPage1);

            }
        }
    }

    /**
     * Pager adapter over the shared mGridViewList views. It also acts as the page listener that
     * moves the highlighted dot.
     */
    class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {


        private List<View> pointViews;

        public MyPagerAdapter(int size) {
            createPointView(size);
        }

        /**
         * Creates size dots of 10 by 10 dp, with the first shown yellow as the selected page and
         * the rest gray. One LayoutParams object is shared, so the 10 dp left margin set while
         * making the first dot applies to every dot.
         */
        private void createPointView(int size) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    Utility.dip2px(getActivity(), 10), Utility.dip2px(
                    getActivity(), 10));

            pointViews = new ArrayList<>(size);

            // Removes dots from a previous adapter, because initViewPager runs again on each
            // onUpdate.
            pointContainer.removeAllViews();
            for (int i = 0; i < size; i++) {
                View pointView = new View(getActivity());
                if (i == 0) {
                    pointView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.point_yellow));
                    params.setMargins(Utility.dip2px(getActivity(), 10), 0, 0, 0);
                } else {
                    pointView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.point_gray));
                }
                pointView.setLayoutParams(params);
                pointContainer.addView(pointView);
                pointViews.add(pointView);
            }
        }


        @Override
        public int getCount() {
            return mGridViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Adds the prebuilt view straight to the pager and returns the view itself as the key,
         * which isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int i = position % mGridViewList.size();
            View gv = mGridViewList.get(i);
            emojiViewPager.addView(gv);
            return gv;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            int i = position % mGridViewList.size();
            View gv = mGridViewList.get(i);
            emojiViewPager.removeView(gv);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Highlights the dot whose index equals the selected page and grays the others.
            pageNumber = position % mGridViewList.size();

            int i = 0;
            for (View pointView : pointViews) {
                pointView.setBackgroundDrawable(getResources().getDrawable(
                        pageNumber == i ? R.drawable.point_yellow
                                : R.drawable.point_gray));
                i++;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Android holders get a text/voice toggle and no call button. Other holders get a call button
     * and the record button, plus the emoji button only when emojiFlag is true. Both layouts start
     * in voice mode with the text field hidden and cleared.
     */
    private void initToolBar() {
        if (androidDeviceFlag) {
            ivCall.setVisibility(View.GONE);
            ivVoice.setVisibility(View.GONE);
            etContent.setVisibility(View.GONE);
            ivText.setVisibility(View.VISIBLE);
            ivRecord.setVisibility(View.VISIBLE);
            ivEmoji.setVisibility(View.VISIBLE);
            etContent.setText("");
            ivRecord.setBackgroundResource(R.color.login_btn_default);
        } else {
            ivCall.setVisibility(View.VISIBLE);
            ivVoice.setVisibility(View.GONE);
            etContent.setVisibility(View.GONE);
            ivText.setVisibility(View.GONE);
            ivRecord.setVisibility(View.VISIBLE);
            etContent.setText("");
            if (emojiFlag) {
                ivEmoji.setVisibility(View.VISIBLE);
                ivRecord.setBackgroundResource(R.color.login_btn_default);
            } else {
                ivEmoji.setVisibility(View.GONE);
                ivRecord.setBackgroundResource(R.drawable.btn_corner_record_def);
            }
        }
    }

    /**
     * Opens the database for this user and holder pair and asks for at most load_size rows, newest
     * first by _id. For example, 10 returns the 10 latest messages. It returns null when no
     * database is available. Both currentUser and currentHolder must be non-null here.
     */
    private Cursor getCursor(int load_size) {
        ChatDatabase db = ChatDbFactory.createDbWrapper(getActivity(), String
                .valueOf(currentUser.getId()), String.valueOf(currentHolder
                .getHolderId()));
        return db == null ? null : db.query(null, null, null, "_id DESC", String
                .valueOf(load_size));
    }

    /**
     * Lowers the row limit by one, with a floor of zero, then requeries.
     */
    @Override
    public void onUpdateList() {
        if (LOAD_SIZE > 0) {
            LOAD_SIZE--;
        }
        if (mAdapter != null) {
            mAdapter.refreshList(getCursor(LOAD_SIZE));
        }
    }

    /**
     * Requeries with the same limit and scrolls to the newest row.
     */
    @Override
    public void onSendMessage() {
        if (mAdapter != null) {
            mAdapter.refreshList(getCursor(LOAD_SIZE));
            postSetListViewLastSelection(0);
        }
    }

    @Override
    public void onSendMessageSuccess() {
        // A new row sorts first in _id DESC order, so raising the limit by one, for example from
        // 20 to 21, keeps the oldest shown row in the window.
        LOAD_SIZE++;
        if (mAdapter != null) {
            mAdapter.refreshList(getCursor(LOAD_SIZE));
            postSetListViewLastSelection(0);
        }
    }

    @Override
    public void onGetMessage() {
        LOAD_SIZE++;
        if (mAdapter != null) {
            mAdapter.refreshList(getCursor(LOAD_SIZE));
            postSetListViewLastSelection(0);
        }
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {
        // Stops any voice playback when the fragment is hidden.
        LogUtils.e(TAG + "->onInvisible");
        stopPlayer();
        super.onInvisible();
    }

    /**
     * Cancels any recording in progress. It restores the record button, stops the tick, and when
     * mVoiceLength shows an active recording, reads the path, stops the recorder and deletes the
     * partial file. It then hides the overlay in the IDLE state.
     */
    @Override
    public void onPause() {
        ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_default : R.drawable.btn_corner_record_def);
        mRecordRootView.removeCallbacks(this);
        if (mRecorder != null && mVoiceLength >= 0) {
            String path = mRecorder.getRecordPath();
            mRecorder.stopRecord();
            deleteFile(path);
            mVoiceLength = -1;
        }
        mState = State.IDLE;
        setRecordViewState(mState);
        super.onPause();
    }

    /**
     * Stops playback, detaches the root view from its parent and releases the recorder and the
     * adapter. It also clears the AmrManager listener, so send callbacks no longer reach this
     * fragment.
     */
    @Override
    public void onDestroyView() {
        stopPlayer();
        ViewGroup vg = (ViewGroup) mRootView.getParent();
        if (vg != null) {
            vg.removeView(mRootView);
            if (mAdapter != null) {
                mAdapter.setUpdateListListener(null);
            }
        }
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mAdapter != null) {
            AmrManager.getManager(getActivity()).setSendMessageListener(null);
            mAdapter.release();
            mAdapter = null;
        }
        super.onDestroyView();
    }

    /**
     * Creates the recorder once, only when user and holder exist, with a file path that
     * ChatDbFactory builds from the pair. If the recorder cannot be created, onTouch returns false
     * and no recording starts.
     */
    private void initRecorder() {
        if (mRecorder == null && currentUser != null && currentHolder != null) {
            mRecorder = new AmrRecorder(ChatDbFactory.generateFilePath(currentUserId,
                    String.valueOf(currentHolder.getHolderId())), this);
        }
    }

    /**
     * Shows the overlay for the given state and stores that state in mState. LIMIT_ERROR also
     * cancels the one-second tick before hiding the overlay.
     */
    private void setRecordViewState(State state) {
        switch (state) {
            case IDLE:
                mRecordRootView.setVisibility(View.GONE);
                break;
            case LIMIT_ERROR:
                mRecordRootView.removeCallbacks(this);
                mRecordRootView.setVisibility(View.GONE);
                break;
            case RECORD:
                mRecordRootView.setVisibility(View.VISIBLE);
                mLevelImg.setVisibility(View.VISIBLE);
                mCancelImg.setVisibility(View.INVISIBLE);
                mRecordTv.setText(R.string.press_talk_and_release_to_send);
                mRecordTv.setTextColor(getResources().getColor(R.color.black));
                mTextBg.setVisibility(View.GONE);
                break;
            case CANCEL:
                mRecordRootView.setVisibility(View.VISIBLE);
                mLevelImg.setVisibility(View.INVISIBLE);
                mCancelImg.setVisibility(View.VISIBLE);
                mRecordTv.setText(R.string.release_figure_to_canel_send);
                mRecordTv.setTextColor(getResources().getColor(R.color.white));
                mTextBg.setVisibility(View.VISIBLE);
                break;
        }
        mState = state;
    }

    @Override
    public void onRecordStateChanged(int oldState, int state) {
        // -1: recorder error, 1: recording
        if (state == -1) {
            // The recorder's error state hides the overlay and stops the tick through LIMIT_ERROR.
            // State 1 shows the recording overlay, and any other value hides it.
            setRecordViewState(State.LIMIT_ERROR);
        } else if (state == 1) {
            setRecordViewState(State.RECORD);
        } else {
            setRecordViewState(State.IDLE);
        }
    }

    /**
     * Ignored unless the fragment is resumed. Levels are bucketed by five: 0 to 4 give icon 1, 12
     * gives bucket 2 and icon 3, and 20 or more falls to icon 5.
     */
    @Override
    public void onRecordMicStatusUpdate(int level) {
        if (!isResumed()) {
            return;
        }
        switch (level / 5) {
            case 0:
                mLevelImg.setImageResource(R.drawable.icon_vol_1);
                break;
            case 1:
                mLevelImg.setImageResource(R.drawable.icon_vol_2);
                break;
            case 2:
                mLevelImg.setImageResource(R.drawable.icon_vol_3);
                break;
            case 3:
                mLevelImg.setImageResource(R.drawable.icon_vol_4);
                break;
            case 4:
                mLevelImg.setImageResource(R.drawable.icon_vol_5);
                break;
            default:
                mLevelImg.setImageResource(R.drawable.icon_vol_5);
                break;
        }
    }

    /**
     * Drives push-to-talk on ivRecord and consumes every event while a recorder exists. DOWN
     * starts recording, sets the length to 0 and schedules the first tick. MOVE switches the
     * overlay to CANCEL whenever the finger is outside the button's bounds. UP stops the clip and
     * then chooses its fate.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops playback and creates the recorder if needed, on every touch event, before anything
        // else.
        stopPlayer();
        initRecorder();
        if (mRecorder != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mState = State.RECORD;
                mRecorder.reset();
                mRecorder.startRecord();
                mVoiceLength = 0;
                mRecordRootView.postDelayed(this, 1000L);
                ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_enter : R.drawable.btn_corner_record_pre);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // IDLE here means run() already handled the clip at the time limit, or the tick
                // was cancelled after an error, so the release has nothing left to do.
                if (mState == State.IDLE) {
                    return false;
                }

                updateVoiceViews();

                // The checks run in order: no file or a recorder error shows a failure toast;
                // under one tick is too short, so a 0.8 s press leaves mVoiceLength at 0 and the
                // file is deleted; release outside the button deletes it as cancelled; anything
                // else is uploaded.
                if (mCurrentFilePath == null || mState == State.LIMIT_ERROR) {
                    ToastUtil.show(getActivity(), getActivity().getResources()
                            .getString(R.string.record_failed));
                } else if (mVoiceLength < 1) {
                    deleteFile(mCurrentFilePath);
                    ToastUtil.show(getActivity(), getActivity().getResources()
                            .getString(R.string.record_time_short));
                } else if (event.getX() < 0 || event.getX() > v.getWidth()
                        || event.getY() < 0 || event.getY() > v.getHeight()) {
                    deleteFile(mCurrentFilePath);
                    ToastUtil.show(getActivity(), getActivity().getResources()
                            .getString(R.string.record_cacle_send));
                } else {
                    uploadAmr(mCurrentFilePath);
                    postSetListViewLastSelection(0);
                }

                // Reset after uploadAmr, which reads mVoiceLength as the clip length.
                mCurrentFilePath = null;
                mVoiceLength = -1;
                mState = State.IDLE;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mState == State.IDLE) {
                    return false;
                }
                if (event.getX() < 0 || event.getX() > v.getWidth()
                        || event.getY() < 0 || event.getY() > v.getHeight()) {
                    setRecordViewState(State.CANCEL);
                } else {
                    setRecordViewState(State.RECORD);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Restores the button background, reads the recording path before stopping the recorder and
     * cancels the one-second tick.
     */
    private void updateVoiceViews() {
        ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_default : R.drawable.btn_corner_record_def);
        mCurrentFilePath = mRecorder.getRecordPath();
        mRecorder.stopRecord();
        mRecordRootView.removeCallbacks(this);
    }

    private void stopPlayer() {
        if (mAdapter != null) {
            mAdapter.stopPlayVoice();
        }
    }

    /**
     * Builds a voice message of type 1 from the current user to the holder and hands it to
     * AmrManager. Its name is the user's mobile, an underscore, a twelve-digit timestamp from
     * two-digit year to seconds, and ".amr". Its length is mVoiceLength in seconds, so callers
     * reset that field only after this call. It returns early without a path, user or holder.
     */
    private void uploadAmr(String path) {
        if (path == null) {
            return;
        }
        if (currentUser == null || currentHolder == null) {
            LogUtils.e("user:" + currentUser + ",holder:" + currentHolder);
            return;
        }
        long time = System.currentTimeMillis();
        String msg = currentUser.getMobile() + "_"
                + CommonUtils.time2Date(time, "yyMMddHHmmss") + ".amr";

        ChatMsgBean msgBean = new ChatMsgBean();
        msgBean.setFrom(currentUserId);
        msgBean.setTo(String.valueOf(currentHolder.getHolderId()));
        msgBean.setPath(path);
        msgBean.setMsg(msg);
        msgBean.setMsgTime(time);
        msgBean.setLength(mVoiceLength);
        msgBean.setMsgType(1);

        boolean flag = App.isAndroidDevice(currentHolder.getDevicetype());

        // The second argument tells the manager whether the holder is an Android-type device.
        AmrManager.getManager(getActivity()).uploadAmr(msgBean, flag, false);
    }

    /**
     * Ignores a null or empty path and deletes the file only if it exists. The result of delete is
     * not checked.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * One-second recording tick. With a cap of 15, DOWN sets the length to 0 and the fifteenth
     * tick reaches 15. The clip is then stopped and uploaded with length 15, and the state becomes
     * IDLE, so the later UP is ignored. If the recorder is gone or has errored, it resets the
     * overlay and button. Otherwise it schedules the next tick.
     */
    @Override
    public void run() {
        mVoiceLength++;
        if (mVoiceLength >= mMaxVoiceTime) {
            if (mRecorder != null) {
                updateVoiceViews();
                if (mCurrentFilePath != null) {
                    uploadAmr(mCurrentFilePath);
                    mCurrentFilePath = null;
                    mVoiceLength = -1;
                    mState = State.IDLE;
                }
            }
        } else if (mRecorder == null || mState == State.LIMIT_ERROR) {
            mState = State.IDLE;
            setRecordViewState(mState);
            ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_default : R.drawable.btn_corner_record_def);
            mRecordRootView.removeCallbacks(this);
        } else {
            mRecordRootView.postDelayed(this, 1000L);
        }
    }

    @Override
    @OnClick({R.id.ivCall, R.id.ivVoice, R.id.ivText, R.id.etContent,
            R.id.ivEmoji})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCall:
                if (currentHolder == null) {
                    App.showAddCapsule(getActivity());
                    return;
                }
                String sim = currentHolder.getSim();
                if (TextUtils.isEmpty(sim)) {
                    ToastUtil.show(App.appContext, getString(R.string.home_no_phone));
                    return;
                }
                // Calls the holder's SIM number directly. ACTION_CALL needs the platform's
                // call-phone permission.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + sim));
                startActivity(phoneIntent);
                break;
            case R.id.ivEmoji:
                judgeShowOrHiddenEmojiPager(etContent.getText().toString());
                break;
            case R.id.etContent:
                judgeShowOrHiddenSoftInput(etContent.getText().toString());
                break;
            case R.id.ivVoice:
                // toggleSoftInput returns false when the keyboard is already closed. The emoji
                // frame is then hidden at once; otherwise it is hidden after the keyboard reports
                // back.
                if (!toggleSoftInput(false, new ResultReceiver(mHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        hideEmojiFrame();
                    }
                })) {
                    hideEmojiFrame();
                }

                // Switches to voice mode by hiding the text field and showing the record button
                // and the text toggle.
                ivVoice.setVisibility(View.GONE);
                ivText.setVisibility(View.VISIBLE);
                etContent.setVisibility(View.GONE);
                etContent.requestFocus();
                etContent.setFocusable(true);
                etContent.setFocusableInTouchMode(true);
                ivRecord.setVisibility(View.VISIBLE);
                postSetListViewLastSelection(0);

                break;
            case R.id.ivText:
                // Switches to text mode, then opens or closes the keyboard according to the
                // current text.
                ivVoice.setVisibility(View.VISIBLE);
                ivText.setVisibility(View.GONE);
                ivRecord.setVisibility(View.GONE);
                etContent.setVisibility(View.VISIBLE);
                postSetListViewLastSelection(0);
                judgeShowOrHiddenSoftInput(etContent.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmojiItemClick() {
        hideEmojiFrame();
        toggleSoftInput(false, null);
        postSetListViewLastSelection(0);
    }

    @Override
    public void onStickerItemClick() {
        etContent.setText("");
        postSetListViewLastSelection(0);
    }

    private boolean isEmojiFrameVisible() {
        return emojiFrame.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the emoji pages. For Android holders it also switches the bar to text mode and focuses
     * the field. The scroll waits 100 ms, giving the layout time to settle.
     */
    private void showEmojiFrame() {
        emojiFrame.setVisibility(View.VISIBLE);
        if (androidDeviceFlag) {
            ivVoice.setVisibility(View.VISIBLE);
            ivText.setVisibility(View.GONE);
            ivRecord.setVisibility(View.GONE);
            etContent.setVisibility(View.VISIBLE);
            etContent.requestFocus();
            etContent.setFocusable(true);
            etContent.setFocusableInTouchMode(true);
        }
        postSetListViewLastSelection(100);
    }

    private void hideEmojiFrame() {
        emojiFrame.setVisibility(View.GONE);
    }

    /**
     * @param open     true为打开软键盘
     * @param callback 回调，可为null
     * @return 是否打开或关闭软键盘。true:是，false:否。
     */
    private boolean toggleSoftInput(boolean open, ResultReceiver callback) {
        // The callback is used only when hiding the keyboard. A false result means the keyboard
        // was already in the requested state, so callers then do their follow-up directly.
        if (mInputMethodManager == null) {
            return false;
        }
        if (ScreenUtils.softInputActive(getActivity())) {
            if (!open) {
                mInputMethodManager.hideSoftInputFromWindow(etContent.getWindowToken(),
                        0, callback);
                return true;
            }
        } else if (open) {
            mInputMethodManager.showSoftInput(etContent, InputMethodManager.SHOW_FORCED);
            return true;
        }

        return false;
    }

    /**
     * Posts after delayMillis a selection of the list's last row, after the list takes focus.
     */
    private void postSetListViewLastSelection(int delayMillis) {
        msgList.postDelayed(new Runnable() {
            @Override
            public void run() {
                msgList.requestFocusFromTouch();
                msgList.setSelection(msgList.getCount() - 1);
            }
        }, delayMillis);
    }

    /**
     * When a touch on the list ends, closes the keyboard and hides the emoji frame after it
     * closes, or hides the frame at once if the keyboard was not open. It returns false, so the
     * list still handles the touch.
     */
    class MyTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP
                    && !toggleSoftInput(false, new ResultReceiver(mHandler) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    hideEmojiFrame();
                }
            })) {
                hideEmojiFrame();
            }
            return false;
        }
    }

    /**
     * Strips blanks from the text, then opens the keyboard when EmojiFilter.isWherecomEmoji is
     * false for the result and closes it when true. It scrolls to the newest row once the keyboard
     * has closed, or at once when nothing changed.
     */
    private void judgeShowOrHiddenSoftInput(String content) {
        content = StringUtil.replaceBlank(content);
        if (!toggleSoftInput(!EmojiFilter.isWherecomEmoji(content),
                new ResultReceiver(mHandler) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        postSetListViewLastSelection(0);
                    }
                })) {
            postSetListViewLastSelection(0);
        }
    }

    /**
     * Decides what the emoji button does. With text entered and the keyboard open, it only
     * scrolls. With no text and the keyboard open, it closes the keyboard and then shows the
     * frame. With the keyboard closed, it toggles the frame, and when opening, it clears the text
     * unless EmojiFilter.isWherecomEmoji accepts it.
     */
    private void judgeShowOrHiddenEmojiPager(String content) {
        content = StringUtil.replaceBlank(content);
        boolean softInputIsShow = ScreenUtils.softInputActive(getActivity());
        if (!StringUtil.isEmpty(content) && softInputIsShow) {
            //do nothing
        } else if (StringUtil.isEmpty(content) && softInputIsShow) {
            if (!toggleSoftInput(false, new ResultReceiver(mHandler) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (!isEmojiFrameVisible()) {
                        showEmojiFrame();
                    }
                }
            })) {
                if (!isEmojiFrameVisible()) {
                    showEmojiFrame();
                }
            }
        } else {
            if (isEmojiFrameVisible()) {
                hideEmojiFrame();
            } else {
                if (!EmojiFilter.isWherecomEmoji(content)) {
                    etContent.setText("");
                }
                showEmojiFrame();
            }
        }
        postSetListViewLastSelection(0);
    }
}
