/*
 * Hosts a settings menu inside a transparent full-screen RelativeLayout and turns the menu's
 * selections into player and mirroring changes. The menu controller is built in onViewCreated only
 * when mSettingType equals SETTING_URL or SETTING_MIRROR, so setSettingType needs to be called
 * before the view is created. onResume then shows the menu. Menu callbacks reach the anonymous
 * OnChangeMenuListener, which parses each value and applies it through option codes on
 * LelinkManager, through preferences or through the current PlayController. It notifies the
 * OnChangePlayerListener where needed and mostly ends by popping the fragment back stack. The host
 * forwards keys to dispatchKeyEvent, where the device list gets the first claim on Back and the
 * menu controller gets the rest.
 */
package com.hpplay.sdk.sink.business.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.hpplay.sdk.sink.business.LelinkManager;
import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UILife;
import com.hpplay.sdk.sink.business.ads.bridge.ADProcessor;
import com.hpplay.sdk.sink.business.controller.AbsMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerMenuController;
import com.hpplay.sdk.sink.business.controller.PlayerSetController;
import com.hpplay.sdk.sink.business.player.AbsPlayerView;
import com.hpplay.sdk.sink.business.widget.LeboToast;
import com.hpplay.sdk.sink.custom.Custom;
import com.hpplay.sdk.sink.pass.Parser;
import com.hpplay.sdk.sink.player.PlayerSetting;
import com.hpplay.sdk.sink.preempt.Constants;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.BuPreference;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.Resource;

import java.util.Locale;

/**
 * desc   : 播放控制视图容器
 */
public class PlayerSetFragment extends Fragment {
    private final String TAG = "PlayerSetFragment";
    private Context mContext;
    /**
     * Created in initView by Custom.getMenuController and stays null when the setting type is
     * rejected, which is why every use checks it for null.
     */
    private AbsMenuController mSetController;

    /**
     * Created only when showDeviceListView replaces the menu, and checked first for Back in
     * dispatchKeyEvent.
     */
    private PreemptDeviceManagerView mMirrorUserListsView;
    private RelativeLayout rootView;
    private OnChangePlayerListener mChangePlayerListener;
    /**
     * Stored by setSettingType and read once in onViewCreated; values other than SETTING_URL and
     * SETTING_MIRROR only log a warning and leave the fragment empty.
     */
    private int mSettingType;
    /**
     * Main-looper handler that delays popping the fragment by 500 ms, which gives the menu's
     * dismiss call time to run.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public PlayerSetFragment() {
    }

    /**
     * Passed to the menu controller in initView; the controller reports selections, clicks and
     * close requests through it.
     */
    private OnChangeMenuListener mMenuChangeListener = new OnChangeMenuListener() {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onChangedMenu(int key, String content, String value) {
            // A parse failure, such as a non-numeric value given to Integer.parseInt, is caught
            // and only logged. Because it is thrown before closeSetFragment, the menu then stays
            // open and no toast appears.
            try {
                // 只有部分菜单在设置后弹出提示
                String toastString = "";
                // Keys that set toastString get the shared confirmation toast after the switch.
                // Keys 5, 6, 7, 105, 107, 200, 201, 300 and 302 leave it empty, and key 101 shows
                // its own toast.
                switch (key) {
                    case 1:
                        toastString = content;
                        setSurfaceType(Integer.parseInt(value));
                        closeSetFragment();
                        break;
                    case 2:
                        toastString = content;
                        setMirrorPX(value);
                        closeSetFragment();
                        break;
                    case 3:
                        toastString = content;
                        setMaxFps(Integer.parseInt(value));
                        closeSetFragment();
                        break;
                    case 4:
                        toastString = content;
                        resetMirrorPlayer(Integer.parseInt(value));
                        closeSetFragment();
                        break;
                    case 5:
                        setPinShowType(Integer.parseInt(value));
                        closeSetFragment();
                        break;
                    case 6:
                        setDisplayMode(Integer.parseInt(value));
                        closeSetFragment();
                        break;
                    case 7:
                        setDisplayMode(Integer.parseInt(value));
                        closeSetFragment();
                        break;
                    case 100:
                        // Only a real change of player type is saved and reported; choosing the
                        // type that is already stored just closes the menu without a toast.
                        int old = BuPreference.getPlayerType();
                        int next = Integer.parseInt(value);
                        if (old != next) {
                            toastString = content;
                            savePlayerChoose(Integer.parseInt(value));
                            if (mChangePlayerListener != null) {
                                mChangePlayerListener.onChangePlayerType();
                            }
                        }

                        closeSetFragment();
                        break;
                    case 101:
                        // The speed is persisted and sent through Parser only when the player view
                        // accepts it. With no controller or no video view, changeResult stays
                        // false and the failure toast is shown.
                        PlayController mPlayController = UILife.getInstance().getPlayController();
                        SinkLog.i(TAG, "onChangedMenu MENU_PLAYER_RATE " + mPlayController);
                        boolean changeResult = false;
                        if (mPlayController != null) {
                            AbsPlayerView videoView = mPlayController.getVideoMediaPlayer();
                            if (videoView != null) {
                                changeResult = videoView.setSpeed(Float.parseFloat(value));
                                if (changeResult) {
                                    PlayerSetting.getInstance().setPlaySpeed(mPlayController.getPlayInfo(), Float.parseFloat(value));
                                    Parser.getInstance().sendRateUpdateMessage(Float.parseFloat(value));
                                }
                            }
                        }

                        closeSetFragment();

                        if (!TextUtils.isEmpty(content)) {
                            // The chosen resource string serves as a format pattern, with content
                            // as its single argument.
                            LeboToast.show(mContext, String.format(Locale.getDefault(), (changeResult ? Resource.getString("play_speed_change_succeeded") : Resource.getString("play_speed_change_failed")), content), 0);
                        }
                        break;
                    case 102:
                        toastString = content;
                        if (mChangePlayerListener != null) {
                            mChangePlayerListener.onChangeVideoDecoderType(Integer.parseInt(value));
                        }
                        closeSetFragment();
                        break;
                    case 103:
                        toastString = content;
                        setVideoSurface(Integer.parseInt(value));
                        if (mChangePlayerListener != null) {
                            mChangePlayerListener.onChangeVideoSurfaceDecoderType();
                        }
                        closeSetFragment();
                        break;
                    case 105:
                        setVideoPlayer(Integer.valueOf(value));
                        closeSetFragment();
                        break;
                    case 107:
                        if (mChangePlayerListener != null) {
                            mChangePlayerListener.onChangeAudioTrack(Integer.valueOf(value));
                        }
                        closeSetFragment();
                        break;
                    case 200:
                        // Both preempt keys pass the mode together with a second argument of 100
                        // or 101. Unlike most keys, they leave the menu open.
                        setPreemptMode(Integer.parseInt(value), 100);
                        break;
                    case 201:
                        setPreemptMode(Integer.parseInt(value), 101);
                        break;
                    case 300:
                        setDisplayMode(Integer.parseInt(value));
                        closeSetFragment();
                        break;
                    case 302:
                        setShowProgress(Integer.parseInt(value));
                        closeSetFragment();
                        break;
                    default:
                        break;
                }

                // A template is chosen by key, and its _PLAYER_SET_CHOICE_ placeholder is replaced
                // with the menu content. For key 100, a value of 0 selects a different template
                // from every other value.
                if (!TextUtils.isEmpty(toastString)) {
                    String finalStr;
                    if (key == 100) {
                        if (Integer.parseInt(value) == 0) {
                            finalStr = Resource.getString("toast_url_set_choice_2");
                        } else {
                            finalStr = Resource.getString("toast_url_set_choice");
                        }
                    } else if (key == 103 || key == 102) {
                        finalStr = Resource.getString("toast_url_set_choice");
                    } else {
                        finalStr = Resource.getString("toast_mirror_set_choice");
                    }

                    // An empty template suppresses the toast.
                    if (!TextUtils.isEmpty(finalStr)) {
                        finalStr = finalStr.replace("_PLAYER_SET_CHOICE_", toastString);
                        LeboToast.show(mContext, finalStr, 0);
                    }
                }
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }

        @Override
        public void onClickMenu(int key) {
            // Keys 200 and 201 swap the menu for the cloud or local device list and 303 closes the
            // fragment; any other key is ignored.
            switch (key) {
                case 200:
                    showDeviceListView(Constants.PREEMPT_CLOUD);
                    break;
                case 201:
                    showDeviceListView(Constants.PREEMPT_LOCAL);
                    break;
                case 202:
                    SinkLog.i(TAG, "MENU_PLAYER_FEEDBACK ");
                    // Only a PlayerMenuController can show feedback; with other controllers the
                    // click does nothing.
                    if (mSetController instanceof PlayerMenuController) {
                        ((PlayerMenuController) mSetController).showFeedback();
                    }
                    break;
                case 303:
                    closeSetFragment();
                    break;
            }
        }

        @Override
        public void onCloseMenu() {
            closeSetFragment();
        }
    };

    /**
     * Maps one combined menu choice to a player type and a video decoder, then saves only the
     * values that differ. The current decoder comes from the running player's OutParameters when
     * present, otherwise from preferences. Example: value 3 gives player 2 and decoder 1. If the
     * stored player is already 2 and the current decoder is 2, only the decoder is saved, and the
     * listener receives onChangeVideoDecoderType(1). Values outside 0–3 leave player 0 and decoder
     * 0.
     */
    private void setVideoPlayer(Integer value) {
        int player = BuPreference.getPlayerType();
        int videoDecoder = BuPreference.getVideoDecode();
        OutParameters parameters = UILife.getInstance().getCurrentPlayerInfo();
        if (parameters != null) {
            videoDecoder = parameters.videoDecoder;
        }
        int nextPlayer = 0;
        int nextVideoDecoder = 0;
        switch (value) {
            case 0:
                nextPlayer = 0;
                nextVideoDecoder = 0;
                break;
            case 1:
                nextPlayer = 1;
                nextVideoDecoder = videoDecoder;
                break;
            case 2:
                nextPlayer = 2;
                nextVideoDecoder = 2;
                break;
            case 3:
                nextPlayer = 2;
                nextVideoDecoder = 1;
                break;
        }

        if (player != nextPlayer) {
            savePlayerChoose(nextPlayer);
        }

        if (videoDecoder != nextVideoDecoder) {
            BuPreference.setVideoDecode(nextVideoDecoder);
        }

        // A single notification covers a change to either value, and no notification is sent when
        // neither changed.
        if ((player != nextPlayer || videoDecoder != nextVideoDecoder) && mChangePlayerListener != null) {
            mChangePlayerListener.onChangeVideoDecoderType(nextVideoDecoder);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SinkLog.i(TAG, "onCreateView");
        // The root starts empty; the menu or the device list is added to it later by initView or
        // showDeviceListView.
        rootView = new RelativeLayout(getActivity());
        // 透明背景
        rootView.setBackgroundColor(Color.TRANSPARENT);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        SinkLog.i(TAG, "onCreateView end");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext is assigned only here, so the listener's toasts and any views built later
        // depend on onViewCreated having run.
        mContext = getActivity();
        if (mSettingType == AbsMenuController.SETTING_URL ||
                mSettingType == AbsMenuController.SETTING_MIRROR) {
            initView(mSettingType);
        } else {
            SinkLog.w(TAG, "onViewCreated invalid mSettingType" + mSettingType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the existing controller again and also calls
        // ADProcessor.dismissBackAD. Neither happens when no controller was built.
        if (mSetController != null) {
            mSetController.show();
            ADProcessor.getInstance().dismissBackAD();
        }
    }

    public void setSettingType(int type) {
        SinkLog.i(TAG, "setSettingType " + type);
        this.mSettingType = type;
    }

    private void initView(int type) {
        // Other methods branch on whether this controller is a PlayerSetController or a
        // PlayerMenuController, which decides key handling, feedback and isShow.
        mSetController = Custom.getMenuController(mContext, rootView, type);
        mSetController.setSettingType(type);
        mSetController.setOnChangeListener(mMenuChangeListener);
        rootView.addView(mSetController, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the menu with a PreemptDeviceManagerView. The controller is released and every
     * child removed before the list is added. PREEMPT_CLOUD gets list type 3 and any other network
     * type gets type 1.
     */
    private void showDeviceListView(final int networkType) {
        if (mSetController != null) {
            mSetController.release();
        }
        rootView.removeAllViews();
        mMirrorUserListsView = new PreemptDeviceManagerView(mContext);
        mMirrorUserListsView.init(networkType);
        mMirrorUserListsView.setType(networkType == Constants.PREEMPT_CLOUD ? 3 : 1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootView.addView(mMirrorUserListsView, params);
    }

    /**
     * This setter and the similar ones below forward one value to LelinkManager's iBPI.setOption
     * under a fixed option code, wrapped in an Object array.
     */
    private void setMirrorPX(String px) {
        LelinkManager.getInstance().iBPI.setOption(65537, new Object[]{px});
    }

    private void setMaxFps(int fps) {
        LelinkManager.getInstance().iBPI.setOption(65539, new Object[]{fps});
    }

    public void resetMirrorPlayer(int player) {
        LelinkManager.getInstance().iBPI.setOption(65553, new Object[]{player});
    }

    /**
     * 0 hides the pin view, and 1 and 2 show it with false or true. The preference is saved
     * whenever a MirrorTipView exists, including for other values, which change nothing on screen.
     * Without a controller or tip view, nothing is saved.
     */
    public void setPinShowType(int showType) {
        PlayController playController = UILife.getInstance().getPlayController();
        if (playController == null) {
            SinkLog.w(TAG, "set pin show failed , playController is null");
        } else {
            MirrorTipView mirrorTipView = playController.getMirrorTipView();
            if (mirrorTipView == null) {
                SinkLog.w(TAG, "set pin show failed , mirrorTipView is null");
                return;
            }
            switch (showType) {
                case 0:
                    mirrorTipView.hidePinView();
                    break;
                case 1:
                    mirrorTipView.showPinView(false);
                    break;
                case 2:
                    mirrorTipView.showPinView(true);
                    break;
            }
            BuPreference.setMirrorPinShowType(showType);
        }
    }

    private void setSurfaceType(int rpx) {
        LelinkManager.getInstance().iBPI.setOption(65585, new Object[]{rpx});
    }


    /**
     * Sends the mode and a second type value together: 100 from key 200 and 101 from key 201.
     */
    private void setPreemptMode(int mode, int type) {
        LelinkManager.getInstance().iBPI.setOption(65543, new Object[]{mode, type});
    }

    private void savePlayerChoose(int playerType) {
        LelinkManager.getInstance().iBPI.setOption(65584, new Object[]{playerType});
    }

    private void setDisplayMode(int displayType) {
        LelinkManager.getInstance().iBPI.setOption(65542, new Object[]{displayType});
    }

    /**
     * Stores the value in preferences and also passes it to UILife for the current UI.
     */
    private void setShowProgress(int showProgress) {
        BuPreference.setShowProgress(showProgress);
        UILife.getInstance().updateShowProgress(showProgress);
    }

    private void setVideoSurface(int videoSurface) {
        LelinkManager.getInstance().iBPI.setOption(65600, new Object[]{videoSurface});
    }

    /**
     * Releasing Back while the device list is shown is consumed here: list mode 1 switches the
     * list's mode, and any other mode closes the fragment. Every other case reaches the menu
     * controller, but only when it is a PlayerSetController or PlayerMenuController. The return
     * value tells the host whether the key was used.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean isHandle = false;

        SinkLog.i(TAG, "dispatchKeyEvent");

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (mMirrorUserListsView != null && mMirrorUserListsView.isShown() && event.getAction() == KeyEvent.ACTION_UP) {
                    if (mMirrorUserListsView.getMode() == 1) {
                        mMirrorUserListsView.changeMode();
                        isHandle = true;
                        break;
                    }
                    closeSetFragment();
                    isHandle = true;
                    break;
                }
                // 设备列表未处理时交给菜单处理
            default:
                if (mSetController != null && (mSetController instanceof PlayerSetController || mSetController instanceof PlayerMenuController)) {
                    isHandle = mSetController.dispatchKeyEvent(event);
                }
        }

        return isHandle;
    }

    /**
     * When the menu is on screen it is dismissed first and the pop is posted 500 ms later.
     * Otherwise, for example after the device list has replaced it, the back stack is popped at
     * once.
     */
    private void closeSetFragment() {
        if (mSetController != null && mSetController.isShown()) {
            SinkLog.i(TAG, "closeSetFragment with animation");
            mSetController.dismiss();
            if (mHandler != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popFragment();
                    }
                }, 500L);
            }
        } else {
            SinkLog.i(TAG, "closeSetFragment ");
            popFragment();
        }
    }

    private void popFragment() {
        Activity activity = getActivity();
        if (activity != null) {
            try {
                // popBackStack throws IllegalStateException once the activity has saved its state;
                // here the exception is only logged.
                activity.getFragmentManager().popBackStack();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
    }

    /**
     * Returns true only for a PlayerSetController that is on screen; a PlayerMenuController or a
     * missing controller always gives false.
     */
    public boolean isShow() {
        if (mSetController != null && mSetController instanceof PlayerSetController) {
            return mSetController.isShown();
        }
        return false;
    }

    /**
     * Only a PlayerMenuController can refresh its items; with other controllers the call does
     * nothing.
     */
    public void updateMenu() {
        if (mSetController != null && mSetController instanceof PlayerMenuController) {
            ((PlayerMenuController) mSetController).updateMenu();
        }
    }

    public void setOnChangePlayerListener(OnChangePlayerListener mChangePlayerListener) {
        this.mChangePlayerListener = mChangePlayerListener;
    }

    @Override
    public void onStop() {
        super.onStop();
        SinkLog.i(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        SinkLog.i(TAG, "onDestroyView");
        // Releases the menu controller together with the view hierarchy.
        if (mSetController != null) {
            mSetController.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SinkLog.i(TAG, "onDestroy");
    }

    /**
     * Implemented by the fragment's own listener. value arrives as a string that the fragment
     * parses as an int or a float depending on key.
     */
    public interface OnChangeMenuListener {
        void onChangedMenu(int key, String content, String value);

        void onClickMenu(int key);

        void onCloseMenu();
    }

    /**
     * Callbacks to the host, fired after a menu choice changes the player type, the video decoder,
     * the video surface or the audio track.
     */
    public interface OnChangePlayerListener {
        void onChangePlayerType();

        void onChangeVideoDecoderType(int type);

        void onChangeVideoSurfaceDecoderType();

        void onChangeAudioTrack(int index);
    }
}
