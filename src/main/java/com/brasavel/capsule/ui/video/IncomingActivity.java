/*
 * Runs the incoming call screen: it wakes and unlocks the device, loops the ringtone, and shows
 * the caller's name and avatar from the local database until the user answers or refuses, or 60
 * seconds pass. Answering logs in to the signalling service if needed, then accepts the invitation
 * and joins the signalling channel. A successful signal event 2 then joins the media channel, and
 * media events route audio, render the two video views and start the call timer. Both manager
 * callbacks are moved to the UI thread, and every way the call can end goes through exitVideo.
 */
package com.brasavel.capsule.ui.video;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.utils.ImageUtils;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as both a media and a signalling listener in onCreate, and the onClick
 * annotation binds both call buttons to the same handler.
 */
public class IncomingActivity extends BaseActivity implements View.OnClickListener, MediaManager.MediaCallback, SignalManager.SignalCallback {

    /**
     * Milliseconds to wait before exitVideo after retries run out or a signalling join reports no
     * channel id.
     */
    private static final int EXIT_DELAY = 2000;
    /**
     * Milliseconds between a failed signalling channel join and the next attempt.
     */
    private static final int JOIN_DELAY = 1000;

    @ViewInject(R.id.incoming_video_answer)
    private ImageView answer;

    @ViewInject(R.id.incoming_video_hangup)
    private ImageView hangup;

    @ViewInject(R.id.watch_image)
    private ImageView mWatchImage;

    @ViewInject(R.id.incoming_video_user_name)
    private TextView babyName;

    //视频通话中会替换
    @ViewInject(R.id.incoming_local_view)
    private FrameLayout localLayout;

    private KeyguardManager km;
    private KeyguardManager.KeyguardLock kl;
    private PowerManager pm;
    private PowerManager.WakeLock wl;
    private String TAG = "IncomingActivity";
    /**
     * Taken from the launching intent, and compared against every event and broadcast so that
     * calls on other channels are ignored.
     */
    private String channel;
    private String peer;
    private HolderBean holder;
    private MediaPlayer player;
    private User user;
    /**
     * Stays -1 until media event 2 supplies the remote user's id.
     */
    private int peerUid = -1;
    private int peerID;
    /**
     * Seconds of call time, advanced once per tick by setupTime's timer.
     */
    private int videoTime = 0;
    /**
     * Set only by answer(), and read by the hang-up button and the 60-second timeout to choose
     * between refusing and ending.
     */
    private boolean isAnswer = false;
    private SurfaceView remoteView;
    @ViewInject(R.id.incoming_remote_view)
    private FrameLayout videoView;
    private SurfaceView localView;
    private RtcEngine rtcEngine;
    private Timer timer;

    /**
     * A cancel broadcast ends the call only when both its "channel" and "imei" extras match this
     * call; the only other registered action is shutdown, which reaches the default branch and
     * exits at once.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "cancel_video":
                case "cancel_voice":
                    if (intent.getExtras().getString("channel").equals(channel) && intent.getExtras().getString("imei").equals(peer))
                        exitVideo();
                    break;
                default:
                    exitVideo();
            }
        }
    };
    /**
     * The "TYPE" extra, 0 when absent, handed unchanged to MediaManager.enableVideo.
     */
    private int mType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_call_incoming);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Views must be injected before setData, which writes to babyName and mWatchImage.
        ViewUtils.inject(this);
        user = App.getUser(this);
        App.setIsVideoing(true);
        channel = getIntent().getStringExtra("channel");
        peer = getIntent().getStringExtra("invitee");
        peerID = getIntent().getIntExtra("inviteeID", 0);
        mType=getIntent().getIntExtra("TYPE",0);
        log("peer=" + peer);
        // Looks up the caller by the invitee id, so an unknown caller leaves holder null.
        holder = DBAdapter.getHolderByIMEI(this, peer);
        setData();
        lightUpScreen();
        playRingtone();
        // Arms the no-answer timeout; the runnable hangs up only if the call is still unanswered.
        handler.postDelayed(runnable, 60 * 1000);
        //信令解析
        SignalManager.getInstance(App.appContext).addSignalListener(this);
        //媒体解析
        MediaManager.getInstance(App.appContext).addMediaListener(this);
        // Kept for exitVideo and showSelf, which call the engine directly.
        rtcEngine = MediaManager.getInstance(App.appContext).getRtcEngine();
        MediaManager.getInstance(App.appContext).enableVideo(mType);
        // The result is only logged; a failure here does not stop the call.
        int profileResult = MediaManager.getInstance(App.appContext).getRtcEngine().setVideoProfile(22, false);
        if (profileResult == 0) {
            log("设置VideoProfile成功");
        } else {
            log("设置VideoProfile失败");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("cancel_video");
        filter.addAction("cancel_voice");
        filter.addAction(Intent.ACTION_SHUTDOWN);
        // Unregistered in onDestroy, not in exitVideo.
        registerReceiver(mReceiver, filter);
    }

    /**
     * Fills the header with the caller's name and avatar, or a blank name when no row exists; once
     * the call starts, setupTime overwrites the same text with the elapsed time.
     */
    private void setData() {
        if (holder != null) {
            babyName.setText(holder.getHolderName());
            ImageUtils.displayImage(this, mWatchImage, holder.getFullAvatar());
        } else {
            babyName.setText("");
        }
    }


    /**
     * ACQUIRE_CAUSES_WAKEUP makes the full wake lock turn the screen on, and disabling the
     * keyguard lets the call show over the lock screen; exitVideo releases the lock and re-enables
     * the keyguard.
     */
    private void lightUpScreen() {
        //点亮屏幕
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.FULL_WAKE_LOCK, "Tag");
        // 点亮屏幕
        wl.acquire();
        //解锁屏幕
        km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard(); //解锁屏幕
    }

    /**
     * The ringtone loops on the ring stream until stopRingtone; any failure is printed and the
     * player released, and the call continues without sound.
     */
    private void playRingtone() {
        try {
            player = new MediaPlayer();
            Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            player.setDataSource(this, ringtone);
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }


    /**
     * Answers in one of two ways: if the signalling service is offline it only starts a login, and
     * the accept and join run later from signal event 1; otherwise it accepts and joins right
     * away. Either way the flow continues at signal event 2.
     */
    public void answer() {
        isAnswer = true;
        answer.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        stopRingtone();
        App.setIsVideoing(false);
        isOnline = SignalManager.getInstance(App.appContext).isOnline();
        if (!isOnline) {//如果没登陆好，先登录声网
            SignalManager.getInstance(App.appContext).login(user.getMobile());//登陆
        } else {
            SignalManager.getInstance(App.appContext).getSignal().channelInviteAccept(channel, peer, peerID);//连接
            SignalManager.getInstance(App.appContext).joinChannelAsInvitee(channel);//加入声网频道
        }
    }

    public void hangUp() {
        exitVideo();
    }

    /**
     * Sends a refusal with an empty message so the caller learns of it, then tears down; it is
     * used only before answering.
     */
    private void refuse() {
        SignalManager.getInstance(App.appContext).getSignal().channelInviteRefuse(channel, peer, peerID, "");
        exitVideo();
    }

    @Override
    @OnClick({R.id.incoming_video_answer, R.id.incoming_video_hangup})
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.incoming_video_answer://接听
                answer();
                break;
            case R.id.incoming_video_hangup:
                // Before answering, the hang-up button refuses the invitation; after answering, it
                // just ends the call.
                if (isAnswer)
                    hangUp();
                else
                    refuse();
                break;
            default:
                break;
        }
    }

    /**
     * Manager callbacks may arrive off the UI thread, so all handling is posted there because it
     * touches views. Event 1 is a media join result (data[0] success, data[1] channel), 2 is the
     * first decoded remote frame (data[0] uid), 4 starts the timer and 6 means the peer hung up.
     */
    @Override
    public void onMediaEvent(final int event, final Object... data) {
        log("onMediaEvent：event = " + event + ", data = " + Arrays.toString(data));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 1: // 加入媒体频道结果
                        String chanID1 = (String) data[1];
                        if (isSameChannel(chanID1)) {
                            boolean success = (boolean) data[0];
                            if (success) { // 成功
                                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                // With a wired headset the audio stays off the loudspeaker;
                                // otherwise it goes to the speakerphone at volume 255.
                                if (audioManager.isWiredHeadsetOn()) {
                                    MediaManager.getInstance(App.appContext).getRtcEngine().setEnableSpeakerphone(false);
                                } else {
                                    MediaManager.getInstance(App.appContext).getRtcEngine().setEnableSpeakerphone(true);
                                    MediaManager.getInstance(App.appContext).getRtcEngine().setSpeakerphoneVolume(255);
                                }
                                App.inVideoCalls(true);
                            }
                        } else {
                            log("忽略状态");
                        }
                        break;
                    case 6: // 对方挂断
                        Toast.makeText(IncomingActivity.this, R.string.userHangUp, Toast.LENGTH_SHORT).show();
                        exitVideo();
                        break;
                    case 5:
                        int uid = (Integer) data[0];
                        break;
                    // showSelf moves the local preview into localLayout, since isAnswer is true by
                    // now; the remote renderer is created once, kept in the field and reused on
                    // later frames.
                    case 2: // 首帧远端视频已解码
                        videoView.removeView(localView);
                        showSelf();
                        if(remoteView == null) {
                            FrameLayout remoteViewContainter = (FrameLayout) findViewById(R.id.incoming_remote_view);
                            SurfaceView remoteView = RtcEngine.CreateRendererView(getApplicationContext());
                            remoteViewContainter.addView(remoteView, new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            IncomingActivity.this.remoteView = remoteView;
                        }
                        peerUid = (int) data[0];
                        int successCode = MediaManager.getInstance(App.appContext).getRtcEngine().setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, peerUid));
                        // A negative return from setupRemoteVideo triggers one retry 10 ms later
                        // with the same view and uid; the retry's result is not checked.
                        if(successCode < 0){
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MediaManager.getInstance(App.appContext).getRtcEngine().setupRemoteVideo(new VideoCanvas(remoteView, VideoCanvas.RENDER_MODE_HIDDEN, peerUid));
                                    remoteView.invalidate();
                                }
                            },10);
                        }
                        log("onFirstRemoteVideoDecoded " + Arrays.toString(data));
                        break;
                    case 4: // 开始计时
                        setupTime();
                        break;
                }
            }
        });
    }

    /**
     * Signal event 1 is the login result, 2 the signalling join result (data[0] success, data[1]
     * channel), 4 a refusal and 7 the peer leaving, while 6 and 11 also end the call. Event 6
     * exits whatever the channel, but 4, 7 and 11 check it first.
     */
    @Override
    public void onSignalEvent(final int event, final Object... data) {
        log("onSignalEvent：event = " + event + ", data = " + Arrays.toString(data));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 1: // 登录结果
                        boolean loginsuccess = (boolean) data[0];
                        if (loginsuccess) {
                            log("登录声网成功，向手表发送视频通知");
                            SignalManager.getInstance(App.appContext).getSignal().channelInviteAccept(channel, peer, peerID);
                            SignalManager.getInstance(App.appContext).joinChannelAsInvitee(channel);
                        } else {
                            log("登陆失败");
                            // loginCount starts at 1 and rises on each failure, with a retry 3 s
                            // later, so the failures at counts 1 to 4 lead to attempts 2 to 5, and
                            // the failure at count 5 resets it and exits after EXIT_DELAY: five
                            // attempts in all.
                            if (loginCount >= 5) {
                                loginCount = 1;
                                log("已尝试登录5次，均失败。");
                                log("已尝试登录5次，均失败。即将退出。");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitVideo();
                                    }
                                }, EXIT_DELAY);
                            } else {
                                loginCount++;
                                log("登录声网失败，尝试第" + loginCount + "次登录声网");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        SignalManager.getInstance(App.appContext).login(user.getMobile());//登陆
                                    }
                                }, 3000);
                            }
                        }
                        break;
                    case 2: // 加入信令频道结果
                        String chanID1 = (String) data[1];
                        if (isSameChannel(chanID1)) {
                            boolean success = (boolean) data[0];
                            if (success) { // 成功
                                String chanID = (String) data[1];
                                if (chanID != null) {
                                    log("加入信令频道成功，开始加入媒体频道...");
                                    // Joining the media channel produces media event 1, which sets
                                    // up the audio route.
                                    MediaManager.getInstance(App.appContext).joinChannel(chanID);
                                } else {
                                    log("加入信令频道成功，但频道ID为空，即将退出");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitVideo();
                                        }
                                    }, EXIT_DELAY);
                                }
                            } else {
                                log("加入频道失败");
                                // joinSignalCount rises inside the delayed runnable, so, as with
                                // login, five joins are tried before exiting; the counter is never
                                // reset.
                                if (joinSignalCount >= 5) {
                                    log("已尝试加入信令频道5次，均失败。即将退出。");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitVideo();
                                        }
                                    }, EXIT_DELAY);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            joinSignalCount++;
                                            log("加入信令频道失败，尝试第" + joinSignalCount + "次加入信令频道");
                                            SignalManager.getInstance(App.appContext).joinChannelAsInvitee(channel);
                                        }
                                    }, JOIN_DELAY);
                                }
                            }
                        } else {
                            log("忽略状态");
                        }
                        break;
                    case 4: // 对方拒绝
                        String chanID3 = (String) data[0];
                        if (isSameChannel(chanID3)) {
                            log(peer + " Refused");
                            exitVideo();
                        } else {
                            log("忽略状态");
                        }
                        break;
                    case 6:
                        log(peer + " Left");
                        exitVideo();
                        break;
                    case 7: // 对方离开频道
                        String chanID4 = (String) data[0];
                        if (isSameChannel(chanID4)) {
                            log(peer + " Left");
                            exitVideo();
                        } else {
                            log("忽略状态");
                        }
                        break;
                    case 11:
                        String chanID2 = (String) data[0];
                        if (isSameChannel(chanID2)) {
                            exitVideo();
                        } else {
                            log("忽略状态");
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Cancels any earlier timer so that a repeated event 4 does not double the count, then ticks
     * every second after a one-second delay. Example: videoTime 75 gives "01:15", and 3725 gives
     * 3725/3600=1, 125/60=2, 125%60=5, so "1:02:05".
     */
    private void setupTime() {

        if (timer != null)
            timer.cancel();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                // TimerTask runs on the timer's own thread, so the TextView update is posted to
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoTime++;
                        if (videoTime >= 3600) {
                            babyName.setText(String.format(Locale.CHINA, "%d:%02d:%02d", (videoTime / 3600), (videoTime % 3600 / 60), videoTime % 60));
                        } else {
                            babyName.setText(String.format(Locale.CHINA, "%02d:%02d", (videoTime % 3600 / 60), videoTime % 60));
                        }
                    }
                });
            }
        };
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Returns false for a null channel id, so events without one are ignored.
     */
    private boolean isSameChannel(String chan) {
        return chan != null && chan.equals(channel);
    }

    private int loginCount = 1;
    private int joinSignalCount = 1;

    /**
     * Removes the timeout first so it cannot call hangUp again after teardown. It stops the
     * ringtone as well, which covers refusing before answering, then leaves both channels and
     * passes null to both listener setters before clearing the screen flag and the app-wide call
     * flags and finishing.
     */
    private void exitVideo() {
        handler.removeCallbacks(runnable);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (pm != null)
            pm = null;
        if (wl != null) {
            wl.release();
            wl = null;
        }
        if (kl != null)
            kl.reenableKeyguard(); //恢复锁屏
        stopRingtone();
        rtcEngine.stopAudioRecording();
        rtcEngine.stopPlayingStream();
        rtcEngine.stopPreview();
        SignalManager.getInstance(App.appContext).leaveChannel(channel, peer);
        SignalManager.getInstance(App.appContext).addSignalListener(null);
        MediaManager.getInstance(App.appContext).leaveChannel();
        MediaManager.getInstance(App.appContext).addMediaListener(null);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        App.setIsVideoing(false);
        App.inVideoCalls(false);
        finish();
    }

    /**
     * Acts only while the ringtone is playing, and nulls the player, so repeated calls from answer
     * and exitVideo do nothing; a player that failed to start is already null.
     */
    private void stopRingtone() {
        if (player != null && player.isPlaying()) {
            player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    /**
     * Posted for 60 seconds from onCreate and removed in exitVideo.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {//60秒互动,无人接听
        public void run() {
            if (!isAnswer) {
                hangUp();
                handler.removeCallbacks(runnable);
            }
        }
    };

    /**
     * Back is ignored, so the call can end only through the buttons, the timeout, events or
     * broadcasts.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    private void log(String text) {
        Log.e(TAG, text);
    }

    /**
     * Stops the preview before rebinding. The local renderer is created once, and the
     * communication channel profile is set at that moment. Removing the view before adding it is
     * needed because Android throws when a view that already has a parent is added again; after
     * answering the view moves into localLayout, and before that it sits in videoView.
     */
    private void showSelf() {
        rtcEngine.stopPreview();
        if (localView == null) {
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
            localView = RtcEngine.CreateRendererView(getApplicationContext());
        }

        if (isAnswer) {
            localLayout.removeView(localView);
            localLayout.addView(localView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            videoView.removeView(localView);
            videoView.addView(localView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        rtcEngine.setupLocalVideo(new VideoCanvas(localView));
        rtcEngine.startPreview();
    }

    /**
     * Filled in by answer() from the signalling manager to choose between logging in and accepting
     * at once.
     */
    boolean isOnline;
}
