/*
 * Runs an outgoing video or voice call from the phone to a holder's device. The call logs in to
 * the signalling service if needed, asks the app server to notify the device, joins a signalling
 * channel as its creator, then joins the media channel and invites the peer. Progress arrives
 * asynchronously through onApiResult for server replies and through onSignalEvent and
 * onMediaEvent, which repost their work to the UI thread and drop events whose channel id differs
 * from the one built in initVideoData. The shared flags isAnswer, isFinish and isTimeEnd decide
 * whether ending the call uploads its duration or just tears it down. Timers bound the call: a
 * 60-second unanswered hang-up, a 180-second cap once answered and a per-second on-screen
 * countdown, while exitVideo leaves both channels and clears the App call flags.
 */
package com.brasavel.capsule.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.utils.ImageUtils;
import com.brasavel.widget.ProgressHUD;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for both the media and the signalling manager; it registers itself in
 * onCreate and hands null to the same registration calls in exitVideo.
 */
public class AgoraVideoActivity extends BaseActivity implements
        View.OnClickListener, MediaManager.MediaCallback,
        SignalManager.SignalCallback {

    private String TAG = AgoraVideoActivity.class.getSimpleName();
    private SignalManager signalManager ;
    private MediaManager mediaManager ;
    private RtcEngine rtcEngine;
    private HeadSetReceiver receiver ;

    /**
     * Remote user id taken from data[0] of media event 2; it stays -1 until that event arrives.
     */
    private int peerUid = -1;

    /**
     * Renderer for the local camera preview, created lazily in showSelf and moved between the
     * remote and local layouts as the call state changes.
     */
    private SurfaceView localView;

    @ViewInject(R.id.video_user_name)
    private TextView babyName;
    @ViewInject(R.id.video_dial_dot)
    private TextView dot;
    @ViewInject(R.id.local_view)
    private FrameLayout localLayout;
    @ViewInject(R.id.remote_view)
    private FrameLayout remoteLayout;
    @ViewInject(R.id.video_time)
    private TextView time;
    @ViewInject(R.id.voice_mute)
    private ImageView voice_mute;
    @ViewInject(R.id.voice_speaker)
    private ImageView voice_speaker;

    @ViewInject(R.id.video_end_call)
    private ImageView endBtn;

    @ViewInject(R.id.log_text)
    private TextView logText;

    /**
     * Renderer for the peer's video, created on the first media event 2 and reused on later ones.
     */
    private SurfaceView remoteView;

    private User user ;
    private HolderBean holder ;

    /**
     * Login name for the signalling service, filled from the user's mobile number in
     * initVideoData; it stays null when no user is loaded.
     */
    private String account;
    /**
     * Channel name built once per activity as the device IMEI, an underscore and the current time
     * in milliseconds; isSameChannel compares incoming channel events against it.
     */
    private String channel;
    /**
     * Device IMEI used as the signalling peer to invite and, in exitVideo, to leave the channel
     * with.
     */
    private String peer ;

    /**
     * Seconds left on the on-screen countdown. The value 180 matches MaxCallTime, and setupTime
     * decrements it once per second after the call is answered.
     */
    private int timeCount = 180;
    /**
     * Wall-clock start and end of the answered call in milliseconds; both are sent with the call
     * record in uploadVideoCallTime.
     */
    private long sTimeStamp = 0;
    private long eTimeStamp = 0;

    /**
     * Set by media event 4; every end-of-call path checks it to choose between uploading the
     * duration and simply exiting.
     */
    private boolean isAnswer = false ;
    private boolean isInvite = false ;

    /**
     * These two flags form a handshake between the call-record reply and ExitCountDown. Whichever
     * finishes second sees the other's flag already set and closes the activity.
     */
    private boolean isFinish = false;
    private boolean isTimeEnd = false;

    private Context mContext ;
    private CountDownTimer mTimer;

    private Timer mDowntimer;

    /**
     * Handler delays in milliseconds: one dot-animation step, the wait after the server accepts a
     * request before joining the signalling channel, and the pause before closing after an error
     * message.
     */
    private static final int ANIM_DELAY = 500 ;
    private static final int JOIN_DELAY = 3000 ;
    private static final int EXIT_DELAY = 2000 ;
    /**
     * ExitCountDown runs for 100 ms with a 100 ms tick.
     */
    private static final int countDownTime = 100; // ms
    private static final int tickTime = 100 ;

    /**
     * Server result codes matched in the failure branch of onApiResult to pick the toast and how
     * soon the activity closes.
     */
    private static final String ALERT = "40107" ;
    private static final String CLASS_MODE = "40405" ;
    private static final String OFFLINE = "40406" ;

    /**
     * Controls whether setLogText also shows progress in logText; onCreate turns it off.
     */
    private boolean isLogOn = false ;

    /**
     * Read from the TYPE extra. A value of 0 takes the video path (preview, sendVideoRequest,
     * record type 2), and any other value takes the voice path (mute and speaker buttons,
     * SendVoiceChannleInvite, record type 3).
     */
    private int mConversationType = 0 ;


    /**
     * Hard cap on an answered call: 3 * 60 * 1000 = 180000 ms, enforced by mTimer.
     */
    private static final long MaxCallTime = 3 * 60 * 1000 ;


    /**
     * Last countdown text written to the time view.
     */
    private String callTime ;


    /**
     * Registered in onCreate for ACTION_SHUTDOWN. It leaves the channels and clears the App call
     * flags through exitVideo, but it does not finish the activity.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AgoraVideoActivity.this.exitVideo();
        }
    };

    /**
     * Order matters here. Views must be injected before the holder data is written into them,
     * initVideoData must fill account and channel before the login or any join, and rtcEngine must
     * be fetched before showSelf uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_call_outgoing);
        // Keeps the screen on for the whole call; onDestroy clears the flag again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,  WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewUtils.inject(this);

        this.mContext = this ;

        // Marks the app as dialling; the flag is cleared when the media channel is joined or when
        // exitVideo runs.
        App.setIsVideoing(true);

        user = App.getUser(AgoraVideoActivity.this);

        // A missing holderId extra gives id 0. A null holder leaves the name blank, and the login
        // paths then close the activity instead of calling the server.
        holder = DBAdapter.getHolderById(this , getIntent()
                .getLongExtra("holderId", 0));

        mConversationType = getIntent().getIntExtra("TYPE" , 0);

        if(null != holder){
            babyName.setText(holder.getHolderName());
            ImageUtils.displayImage(this, remoteLayout, holder.getFullAvatar());
        }else{
            babyName.setText("");
        }

        setLog(false);

        // Started only by media event 4. After 180000 ms it uploads the duration if isAnswer is
        // set, otherwise it just exits; the ticks do nothing.
        mTimer = new CountDownTimer(MaxCallTime, tickTime) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if(isAnswer){
                    uploadVideoCallTime();
                }else{
                    exitActivity();
                }
            }
        };

        startDialAnimation();
        initVideoData();
        registerReceiver();

        // Its onFinish closes the activity only once the call-record reply has set isFinish;
        // otherwise it sets isTimeEnd for the reply to act on.
        countDownTimer = new ExitCountDown(countDownTime , tickTime);


        // Gives the peer 60 seconds to answer before hungUpRunnable checks isAnswer.
        hungUpHandler.postDelayed(hungUpRunnable ,60 * 1000);
        signalManager = SignalManager.getInstance(App.appContext);
        mediaManager = MediaManager.getInstance(App.appContext);
        rtcEngine = mediaManager.getRtcEngine() ;
        // Passes the conversation type to the media manager before any channel is joined.
        mediaManager.enableVideo(mConversationType);

        // Listeners are attached before the login or server request below, so their replies reach
        // this activity.
        signalManager.addSignalListener(this);
        mediaManager.addMediaListener(this);

        // Video calls show the camera preview full-size while dialling; voice calls reveal the
        // mute and speaker controls instead.
        if(mConversationType == 0){
            showSelf();
        }else{
            voice_mute.setVisibility(View.VISIBLE);
            voice_speaker.setVisibility(View.VISIBLE);
        }

        // When already online, the server request is sent right away; otherwise it is sent from
        // signal event 1 after login succeeds. Both routes then continue in onApiResult.
        boolean isOnline = signalManager.isOnline();
        if (!isOnline){
            setLogText("APP正在登录声网...");
            signalManager.login(account);
        }else{
            setLogText("APP已登录声网，跳过登陆，直接向手表发送视频通知");
            if(null == holder){
                exitActivity();
            }else if(mConversationType == 0){
                SWHttpApi.sendVideoRequest(AgoraVideoActivity.this, holder.getHolderId(), user.getId());
            }else{
                SWHttpApi.SendVoiceChannleInvite(AgoraVideoActivity.this , holder.getHolderId() , user.getId());

            }
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SHUTDOWN);
        registerReceiver(mReceiver, filter);

    }

    private int index = 0 ;
    /**
     * Shows the dialling text and starts the dot animation, which reposts itself until media event
     * 4 or onDestroy removes it.
     */
    private void startDialAnimation() {

        String str = getResources().getString(R.string.callDialing);

        time.setText(str);
        dialAnimHandler.post(dialAnimRunnable);
    }
    Handler dialAnimHandler = new Handler();
    /**
     * Cycles index through 0, 1, 2 and 3 and back to 0 every ANIM_DELAY (500 ms). The dots read
     * "", ".", "..", "..." and the cycle repeats every 2 seconds.
     */
    Runnable dialAnimRunnable = new Runnable() {
        @Override
        public void run() {
            switch (index) {
                case 0:
                    dot.setText("");
                    break;
                case 1:
                    dot.setText(".");
                    break;
                case 2:
                    dot.setText("..");
                    break;
                case 3:
                    dot.setText("...");
                default:
                    break;
            }
            index++;
            if(index > 3){
                index = 0 ;
            }
            dialAnimHandler.postDelayed(dialAnimRunnable, ANIM_DELAY);
        }
    };

    Handler hungUpHandler = new Handler();
    /**
     * Runs once, 60 seconds after onCreate; an answered call is left alone.
     */
    Runnable hungUpRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isAnswer) {
                exitActivity();
            }
            hungUpHandler.removeCallbacks(hungUpRunnable);
        }
    };

    /**
     * With a null user or holder, the matching fields stay null. The timestamp suffix gives each
     * activity instance its own channel name, even for calls to the same device.
     */
    private void initVideoData() {
        if (null != user) {
            account = user.getMobile();
        }

        if (null != holder) {
            channel = holder.getImei() + "_" + System.currentTimeMillis();
            peer = holder.getImei();
        }

    }


    /**
     * Listens for wired-headset plug events for the lifetime of the activity; onDestroy
     * unregisters it.
     */
    private void registerReceiver(){
        receiver = new HeadSetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(receiver, filter);
    }

    /**
     * Routes audio on headset changes. Unplugged (state 0) or any unknown state turns the
     * speakerphone on at volume 255, and a plugged headset (state 1) turns it off; a missing state
     * extra counts as 0.
     */
    private class HeadSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)){
                int state = intent.getIntExtra("state", 0);
                switch (state) {
                    case 0:  // 拔出，外放模式
                        rtcEngine.setEnableSpeakerphone(true) ;
                        rtcEngine.setSpeakerphoneVolume(255);
                        break;
                    case 1:  // 耳机接入，有线耳机模式
                        rtcEngine.setEnableSpeakerphone(false) ;
                        break;
                    default:
                        rtcEngine.setEnableSpeakerphone(true) ;
                        rtcEngine.setSpeakerphoneVolume(255);
                        break;
                }
            }
        }
    }


    /**
     * Only toggles the visibility; setLogText checks isLogOn again before writing any text.
     */
    private void setLog(boolean isOn){
        isLogOn = isOn ;

        if(isLogOn)
            logText.setVisibility(View.VISIBLE);
        else
            logText.setVisibility(View.GONE);

    }

    /**
     * Called only on paths where isAnswer is set. It stamps the end time and reports sTimeStamp
     * and eTimeStamp to the server; the reply returns to onApiResult as SEND_VIDEO_RECORD.
     */
    private void uploadVideoCallTime(){
        // Whichever side ends an answered call, the channels are left and the call flags cleared.
        exitVideo();
        eTimeStamp = System.currentTimeMillis();
        if(holder != null && user != null){
            int type ;
            // Type 2 is sent for conversation type 0 and type 3 for any other type.
            if(mConversationType == 0)
                type = 2;
            else
                type = 3 ;
            SWHttpApi.sendVideoCallTime(AgoraVideoActivity.this,  holder.getHolderId(), user.getId(), sTimeStamp, eTimeStamp , type);
            this.finish();
        }
    }

    /**
     * The xUtils OnClick annotation wires the end-call view to this method. The mute and speaker
     * cases delegate to the toggle helpers at the end of the class.
     */
    @OnClick(R.id.video_end_call)
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.voice_mute: // mute
                onLocalAudioMuteClicked(v);
                break;

            case R.id.voice_speaker: //speaker
                onSwitchSpeakerphoneClicked(v);
                break;

            // Before the answer this tears down and closes. After the answer it also uploads the
            // call duration, and uploadVideoCallTime then finishes the activity.
            case R.id.video_end_call:
                if (!isAnswer) {
                    exitActivity();
                }else{
                    exitVideo();
                    uploadVideoCallTime();

                }
                break;

            default:
                break;
        }
    }


    /**
     * Restarts the local preview in whichever layout fits the call state: full-size in
     * remoteLayout while dialling, and in localLayout once isAnswer is set. The renderer and the
     * channel profile are set up only on first use.
     */
    private void showSelf() {
        rtcEngine.stopPreview();
        if (localView == null) {
            rtcEngine.setChannelProfile(0);
            localView = RtcEngine.CreateRendererView(getApplicationContext());
        }

        if(isAnswer){
            // A view can have only one parent, so it is removed from the target layout before
            // being re-added. Moving it to the other layout relies on the caller removing it from
            // the first one, as media event 2 does.
            localLayout.removeView(localView);
            localLayout.addView(localView, new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
        }else{
            remoteLayout.removeView(localView);
            remoteLayout.addView(localView, new android.widget.FrameLayout.LayoutParams(android.widget.FrameLayout.LayoutParams.MATCH_PARENT, android.widget.FrameLayout.LayoutParams.MATCH_PARENT));
        }

        // Binds the engine's local video to the current surface, then restarts the preview that
        // was stopped at the top.
        rtcEngine.setupLocalVideo(new VideoCanvas(localView));
        rtcEngine.startPreview();
    }

    /**
     * Handles app-server replies, where what is true on success. A successful request or invite
     * moves on to the signalling channel, while a failure shows a message chosen by the server
     * code and closes.
     */
    @Override
    public void onApiResult(boolean what, String err, ApiEnum type,
                            ReturnBean<?> bean, Object ext) {

        if(what){
            switch (type) {
                case SEND_VIDEO_REQUEST:
                case INVITE_JOIN_VOICECHANNLE:
                    setLogText("Wherecom服务器已响应，3秒后加入信令频道");

                    // delay after send video_request, then join channel
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the join if the activity began finishing during the 3000 ms
                            // wait.
                            if (isFinishing()) {
                                return;
                            }
                            int res = rtcEngine.setVideoProfile(22, false);
                            if (res == 0) {
                                log("设置VideoProfile成功");
                            } else {
                                log("设置VideoProfile失败");
                            }

                            setLogText("APP开始加入信令频道...");
                            rtcEngine.monitorHeadsetEvent(true);

                            // This activity creates the signalling channel; the join result comes
                            // back as signal event 2, which then joins the media channel.
                            signalManager.joinChannelAsCreator(channel);
                        }
                    }, JOIN_DELAY);


                    break;
                // Success and failure both use the handshake with ExitCountDown. The activity
                // closes once both the record reply and the countdown are in, in either order.
                case SEND_VIDEO_RECORD:
                    if(isTimeEnd){
                        exitActivity();
                    }else{
                        isFinish = true ;
                    }
                    break;
                default:
                    break;
            }

        }else{
            switch (type){
                case SEND_VIDEO_REQUEST:
                case INVITE_JOIN_VOICECHANNLE:
                    // A failure without a body, or with a code other than the three constants,
                    // shows the generic failure toast and closes immediately.
                    if(bean != null){
                        String code = bean.getCode();
                        switch (code){
                            // OFFLINE and ALERT keep the activity open for EXIT_DELAY (2000 ms)
                            // before closing; CLASS_MODE closes at once.
                            case OFFLINE:
                                Toast.makeText(AgoraVideoActivity.this , R.string.callDeviceOffline , Toast.LENGTH_SHORT).show();
                                setLogText("对方不在线，即将退出");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                                break ;

                            case CLASS_MODE:
                                Toast.makeText(AgoraVideoActivity.this , R.string.callInClassMode , Toast.LENGTH_SHORT).show();
                                exitActivity();
                                break ;

                            case ALERT:
                                // ALERT shows the server's own message rather than a fixed string,
                                // and uses the long toast duration.
                                Toast.makeText(AgoraVideoActivity.this , bean.getMessage() , Toast.LENGTH_LONG ).show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                                break ;

                            default:
                                Toast.makeText(AgoraVideoActivity.this , R.string.callSendRequestFail , Toast.LENGTH_SHORT).show();
                                exitActivity();
                                break;

                        }

                    }else{
                        Toast.makeText(AgoraVideoActivity.this , R.string.callSendRequestFail , Toast.LENGTH_SHORT).show();
                        exitActivity();
                    }

                    break;

                case SEND_VIDEO_RECORD:
                    if(isTimeEnd){
                        ProgressHUD.dismissProgress(AgoraVideoActivity.this);
                        exitActivity();
                    }else{
                        isFinish = true ;
                    }
                    break;
                default:
                    break;
            }
        }


    }

    /**
     * Media callbacks are logged here and handled inside runOnUiThread because the handlers touch
     * views. For event 1, data holds a success flag, the channel id and a uid; for event 2,
     * data[0] is the peer uid.
     */
    @Override
    public void onMediaEvent(final int ev, final Object... data) {
        log("onMediaEvent：event = " + ev + ", " + "data = "
                + Arrays.toString(data));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (ev) {
                    case 1: // onJoinChannelSuccess
                        String chanID = (String) data[1];

                        // Join results for any other channel are dropped.
                        if(isSameChannel(chanID)){

                            boolean flag = (boolean)data[0];
                            if(flag){
                                int uid = (int) data[2];
                                setLogText("加入媒体频道成功，开始邀请手表["+peer+"]加入频道["+chanID+"]");
                                // Once the media channel is joined, the peer's attributes are
                                // requested and the peer is invited into this channel.
                                signalManager.getSignal().getUserAttrAll(peer);

                                signalManager.inviteUser(chanID, peer);

                                // Sets the initial audio route from the wired-headset state;
                                // HeadSetReceiver follows later plug changes.
                                AudioManager a =(AudioManager)getSystemService(Context.AUDIO_SERVICE);
                                //如果耳机为连接状态
                                if(a.isWiredHeadsetOn()){
                                    // 外放模式，扬声器关闭
                                    rtcEngine.setEnableSpeakerphone(false) ;
                                }else{
                                    // 外放模式，扬声器开启
                                    rtcEngine.setEnableSpeakerphone(true) ;
                                    rtcEngine.setSpeakerphoneVolume(255);

                                }

                                // The app now counts as being in a call rather than dialling.
                                App.setIsVideoing(false);
                                App.inVideoCalls(true);

                            }else{

                                // joinMediaCount starts at 1 and is incremented only inside the
                                // delayed retry. Failures at counts 1 to 4 each retry after 1000
                                // ms, and a failure once the count is 5 closes the activity: five
                                // attempts in all.
                                if (joinMediaCount >= 5) {
                                    log("已尝试加入媒体频道5次，均失败。");
                                    setLogText("已尝试加入媒体频道5次，均失败。即将退出。");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitActivity();
                                        }
                                    }, EXIT_DELAY);
                                    return ;
                                }

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        joinMediaCount++;
                                        setLogText("加入媒体频道失败，尝试第" + joinMediaCount + "次加入媒体频道");
                                        mediaManager.joinChannel(channel);
                                    }
                                }, 1000);
                            }
                        }
                        break;
                    case 2: // onFirstRemoteVideoDecoded

                        // Takes the preview out of remoteLayout so showSelf can place it again.
                        // With isAnswer set it goes to localLayout, and the peer's video fills
                        // remoteLayout.
                        remoteLayout.removeView(localView);
                        showSelf();

                        if (remoteView == null) {
                            SurfaceView view = RtcEngine
                                    .CreateRendererView(getApplicationContext());
                            remoteLayout.addView(view,
                                    new FrameLayout.LayoutParams(
                                            FrameLayout.LayoutParams.MATCH_PARENT,
                                            FrameLayout.LayoutParams.MATCH_PARENT));
                            remoteView = view;
                        }
                        peerUid = (int) data[0];
                        int ret = rtcEngine.setupRemoteVideo(
                                new VideoCanvas(remoteView,
                                        1, peerUid));

                        // A negative return means the bind failed. It is retried once from a new
                        // message on the UI queue, and the surface is redrawn.
                        if (ret < 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    rtcEngine.setupRemoteVideo(new VideoCanvas(
                                            remoteView,
                                            1,
                                            peerUid));
                                    remoteView.invalidate();
                                }
                            }, 0);
                        }
                        log("onFirstRemoteVideoDecoded " +Arrays.toString(data));

                        break;
                    // Event 4 is treated as the answer. It starts the 180000 ms cap and the
                    // per-second countdown, stamps the start time and stops the dot animation.
                    case 4:

                        mTimer.start();
                        isAnswer = true;
                        setupTime();
                        sTimeStamp = System.currentTimeMillis();
                        dialAnimHandler.removeCallbacks(dialAnimRunnable);
                        dot.setVisibility(View.GONE);

                        break;
                    case 5:

                        boolean flag = (int)data[0] == 0?true:false;
                        break;

                    case 6:
                        Toast.makeText(AgoraVideoActivity.this , R.string.userHangUp , Toast.LENGTH_SHORT).show();
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Signalling callbacks are handled on the UI thread, like media events. Depending on the
     * event, the channel id sits in data[0] or data[1], and isSameChannel filters out other
     * channels.
     */
    @Override
    public void onSignalEvent(final int ev, final Object... data) {
        log("onSignalEvent：event = " + ev + ", " + "data = "
                + Arrays.toString(data));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (ev) {
                    case 1: // login complete
                        // A successful login sends the same server request as the already-online
                        // path in onCreate.
                        boolean flag = (Boolean) data[0];
                        if (flag) {
                            setLogText("登录声网成功，向手表发送视频通知");

                            if(null == holder)
                                exitActivity();
                            else if(mConversationType == 0)
                                SWHttpApi.sendVideoRequest(AgoraVideoActivity.this ,  holder.getHolderId(), user.getId());
                            else
                                SWHttpApi.SendVoiceChannleInvite(AgoraVideoActivity.this , holder.getHolderId() , user.getId());
                        } else {
                            log("登陆失败");
                            // Retries the login every JOIN_DELAY (3000 ms), with the counter going
                            // 2, 3, 4, 5 across four retries. The next failure resets it to 1 and
                            // closes after EXIT_DELAY.
                            if (loginCount >= 5) {
                                loginCount = 1 ;
                                log("已尝试登录5次，均失败。");
                                setLogText("已尝试登录5次，均失败。即将退出。");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                                return;
                            }

                            loginCount++;
                            setLogText("登录声网失败，尝试第" + loginCount + "次登录声网");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    signalManager.login(account);
                                }
                            }, JOIN_DELAY);

                        }

                        break;

                    // A successful join moves on to the media channel with the same id, and media
                    // event 1 then reports that join.
                    case 2: // join channel result
                        String chanID = (String) data[1];

                        if(isSameChannel(chanID)){
                            boolean joined = (Boolean) data[0];
                            if (joined) {
                                if (chanID == null) {
                                    setLogText("加入信令频道成功，但频道ID为空，即将退出");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitActivity();
                                        }
                                    }, EXIT_DELAY);

                                    return;
                                } else {
                                    LogUtils.e("peer = " + peer);
                                    setLogText("加入信令频道成功，开始加入媒体频道...");
                                    mediaManager.joinChannel(chanID);
                                }
                            } else {
                                int ecode = (int) data[2];
                                log("加入信令频道失败，ecode = " + ecode);

                                // Uses the same scheme as the media retries: the counter starts at
                                // 1 and is incremented in the runnable delayed by 1000 ms,
                                // allowing five attempts before closing.
                                if (joinSignalCount >= 5) {
                                    log("已尝试加入信令频道5次，均失败。");
                                    setLogText("已尝试加入信令频道5次，均失败。即将退出。");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitActivity();
                                        }
                                    }, EXIT_DELAY);
                                    return;
                                }

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        joinSignalCount++;
                                        setLogText("加入信令频道失败，尝试第" + joinSignalCount + "次加入信令频道");
                                        signalManager.joinChannelAsCreator(channel);

                                    }
                                }, 1000);
                            }
                        }
                        break;

                    // Checks channel occupancy: an empty channel gets the video request, and any
                    // member already present is treated as busy.
                    case 8: // channel member count result

                        chanID = (String) data[0];
                        if(isSameChannel(chanID)){
                            int num = (int) data[2];
                            log("频道内人数为：" + num);

                            if (num == 0) {
                                SWHttpApi.sendVideoRequest(AgoraVideoActivity.this ,  holder.getHolderId(), user.getId());
                            } else {
                                Toast.makeText(AgoraVideoActivity.this , R.string.callBusy , Toast.LENGTH_SHORT).show();
                                exitActivity();
                            }
                        }
                        break;

                    case 9: // peer received

                        // Only sets isInvite and updates the log; the call waits for the answer
                        // event.
                        chanID = (String) data[0];
                        if(isSameChannel(chanID)){
                            isInvite = true ;
                            setLogText("视频电话已拨通！等待对方接听...");
                        }else{
                            setLogText("PEER_RECEIVED：忽略状态，继续进行下一步");
                        }


                        break ;
                    case 3: // peer accept
                        chanID = (String) data[0];

                        if(isSameChannel(chanID)){
                            setLogText("对方已接听！");
                        }else{
                            setLogText("PEER_ACCEPT：忽略状态，继续进行下一步");
                        }
                        break ;

                    case 4: // peer reject
                        chanID = (String) data[0];
                        if(isSameChannel(chanID)){
                            setLogText("对方拒绝接听，即将退出。");
                            Toast.makeText(AgoraVideoActivity.this , R.string.callBusy , Toast.LENGTH_SHORT).show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    exitActivity();
                                }
                            }, EXIT_DELAY);
                        }else{
                            setLogText("PEER_REJECT：忽略状态，继续进行下一步");
                        }
                        break;

                    // Ends the call without a channel check, uploading the duration if the call
                    // was answered.
                    case 6:
                        if(isAnswer){
                            uploadVideoCallTime();
                        }else{
                            exitActivity();
                        }
                        break;

                    case 10: // invite fail

                        chanID = (String) data[0];

                        // sendCount starts at 1 and is incremented before each retry. Two retries
                        // happen (counts 2 and 3), and the third failure closes after EXIT_DELAY.
                        if(isSameChannel(chanID)) {
                            // we only retry to send video request for 3 times
                            if (sendCount < 3) {
                                sendCount++;
                                setLogText("邀请失败，尝试第" + sendCount + "次向手表发送视频通知");

                                // Leaves the media channel first. The server reply then leads
                                // through onApiResult back to joinChannelAsCreator with the
                                // unchanged channel name.
                                mediaManager.leaveChannel();
                                if(mConversationType == 0)
                                    SWHttpApi.sendVideoRequest(AgoraVideoActivity.this ,  holder.getHolderId(), user.getId());
                                else
                                    SWHttpApi.SendVoiceChannleInvite(AgoraVideoActivity.this , holder.getHolderId() , user.getId());

                            } else {
                                log("已尝试邀请3次，均失败。");
                                setLogText("已尝试邀请3次，均失败。即将退出。");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitActivity();
                                    }
                                }, EXIT_DELAY);
                            }
                        }else{
                            setLogText("INVITE_FAIL：忽略状态，继续进行下一步");
                        }
                        break;

                    case 7: // invite end

                        chanID = (String) data[0];
                        if(isSameChannel(chanID)) {
                            exitActivity();
                        }else{
                            setLogText("INVITE_END：忽略状态，继续进行下一步");
                        }


                        break;

                    // The peer leaving this channel ends the call the same way the end button
                    // does.
                    case 11: // channel leave
                        chanID = (String) data[0];

                        if(isSameChannel(chanID)){
                            if(isAnswer){
                                uploadVideoCallTime();
                            }else{
                                exitActivity();

                            }
                        }else{
                            setLogText("CHANNEL_LEAVE：忽略状态，继续进行下一步");
                        }

                        break ;
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Starts a java.util.Timer that fires every second after a one-second delay. The TimerTask
     * runs on a background thread, so each tick is posted to the UI thread before touching
     * timeCount or the view. Any earlier timer is cancelled first, so only one countdown runs.
     */
    private void setupTime(){
        TimerTask task = new TimerTask(){
            public void run(){
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){

                        // At zero the channels are left without finishing the activity here.
                        if(timeCount==0){
                            exitVideo();
                        }else{
                            --timeCount;

                            // Uses hours when at least 3600 seconds remain, otherwise minutes and
                            // seconds; for example, 125 seconds gives (125 % 3600) / 60 = 2 and
                            // 125 % 60 = 5, shown as 02:05.
                            if(timeCount>=3600){
                                callTime = String.format(Locale.CHINA,"%d:%02d:%02d",timeCount/3600,(timeCount%3600)/60,(timeCount%60));
                            }else{
                                callTime = String.format(Locale.CHINA,"%02d:%02d",(timeCount%3600)/60,(timeCount%60));
                            }

                            time.setText(callTime);

                            // Shows a single warning toast when 30 seconds remain.
                            if(timeCount == 30){
                                Toast.makeText(mContext, R.string.Arrive_Max_callTime , Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });

            }

        };

        if(mDowntimer != null){
            mDowntimer.cancel();
        }
        mDowntimer = new Timer();
        mDowntimer.schedule(task, 1000, 1000);
    }
    /**
     * A null id never matches, so events without a channel id are ignored.
     */
    private boolean isSameChannel(String chan){
        log("应该的channel为：" + channel) ;
        log("实际的channel为：" + chan) ;

        return chan != null && chan.equals(channel);
    }

    /**
     * Stops local capture, playback and preview, leaves the signalling channel with the peer and
     * then the media channel, and hands null to both listener registrations. It can run more than
     * once per call; for example, the end button calls it directly and again through
     * uploadVideoCallTime.
     */
    private void exitVideo(){
        rtcEngine.stopAudioRecording();
        rtcEngine.stopPlayingStream();
        rtcEngine.stopPreview();
        signalManager.leaveChannel(channel, peer);
        signalManager.addSignalListener(null);
        mediaManager.leaveChannel();
        mediaManager.addMediaListener(null);

        App.setIsVideoing(false);
        App.inVideoCalls(false);

    }

    /**
     * Always tears the call down, but calls finish only when the activity is not already
     * finishing. Delayed exits that fire later therefore just repeat exitVideo.
     */
    private void exitActivity() {

        exitVideo();

        if (isFinishing()) {

            return;
        } else {
            AgoraVideoActivity.this.finish();
        }
    }

    /**
     * Retry counters all start at 1; the retry branches above trace how many attempts each one
     * allows.
     */
    private int joinMediaCount = 1 ;
    private int loginCount = 1 ;
    private int joinSignalCount = 1 ;
    private int sendCount = 1 ;

    private ExitCountDown countDownTimer;

    /**
     * Short countdown used only for the isFinish and isTimeEnd handshake; its ticks do nothing.
     */
    public class ExitCountDown extends CountDownTimer {

        public ExitCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture , countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            if(isFinish){
                ProgressHUD.dismissProgress(AgoraVideoActivity.this);
                exitActivity();
            }else{
                isTimeEnd = true;
            }
        }
    }

    /**
     * Back is swallowed, so the call ends only through the end button, a timer or a call event.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Unregisters both receivers, drops the pending dial and hang-up runnables and cancels all
     * three timers, so none of them fire into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        unregisterReceiver(receiver);
        unregisterReceiver(mReceiver);
        dialAnimHandler.removeCallbacks(dialAnimRunnable);
        hungUpHandler.removeCallbacks(hungUpRunnable);
        App.inVoiceCalls(false);
        if(mTimer!=null){
            mTimer.cancel();
            mTimer = null ;
        }

        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null ;
        }

        if(mDowntimer != null){
            mDowntimer.cancel();
            mDowntimer = null ;
        }
    }

    /**
     * Sends every progress message to Logcat at error level, under the class name.
     */
    private void log(String str){
        Log.e(TAG , str) ;
    }

    /**
     * Always logs, and writes to the on-screen log only when isLogOn is set, which onCreate turns
     * off.
     */
    private void setLogText(String str){
        log(str);
        if(isLogOn)
            logText.setText(str);
    }

    /**
     * Selected means muted. Each toggle tints the icon red with MULTIPLY or clears the tint, then
     * passes the new state to muteLocalAudioStream.
     */
    public void onLocalAudioMuteClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
        }

        rtcEngine.muteLocalAudioStream(iv.isSelected());
    }

    /**
     * Selected turns the speakerphone on; cleared turns it off, using the same red tint toggle as
     * the mute button.
     */
    public void onSwitchSpeakerphoneClicked(View view) {
        ImageView iv = (ImageView) view;
        if (iv.isSelected()) {
            iv.setSelected(false);
            iv.clearColorFilter();
        } else {
            iv.setSelected(true);
            iv.setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.MULTIPLY);
        }

        rtcEngine.setEnableSpeakerphone(view.isSelected());
    }

}
