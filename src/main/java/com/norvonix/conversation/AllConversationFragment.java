/*
 * Hosts the agent's two conversation lists in a ViewPager under a two-tab header, and shows the
 * agent's status icon and connection state in the top bar. onActivityCreated finds the views,
 * wires the tab clicks, builds the pager and registers a screen on/off receiver. onDetach undoes
 * the receiver, the animator and the listener registration. The fragment registers itself as
 * WaiterCoreManager's status listener, so status, network and IM-connection callbacks land here
 * and are posted to the UI thread to change icons. Status choices from the popup go through
 * confirm dialogs to SDKCoreManager.changeUserStatus, and clickPopupWindowItem both sets the icon
 * and closes the popup.
 */
package com.norvonix.conversation;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.XNGeneralDialog;

import com.norvonix.NtBaseFragment;
import com.norvonix.R;
import com.norvonix.conversation.bean.VistorBean;
import com.norvonix.core.WaiterCoreManager;
import com.norvonix.login.XNLoginManager;
import com.norvonix.mine.KFStatusActivity;
import com.norvonix.utils.GlobalParams;

import java.util.ArrayList;
import java.util.List;

public class AllConversationFragment extends NtBaseFragment implements WaiterCoreManager.KFStatusChanged {
    private static final String TAG = "AllConversationFragment";
    private Activity context;
    private LinearLayout topbarLayout;
    private ImageView iv_back;
    /**
     * The background resource of this view is the only record of which status icon is shown. Every
     * status path, whether a user choice or a server callback, changes it through
     * clickPopupWindowItem.
     */
    private ImageView statusImage = null;
    private TextView tv_kf_title;
    /**
     * Non-null only while a status popup exists. onDismiss resets it to null, so the dismiss
     * checks in clickPopupWindowItem and the dialog listeners do nothing once the popup has
     * closed.
     */
    private PopupWindow popupWindow = null;
    private ViewPager viewPager = null;
    private TextView dealingConversationTV = null;
    private TextView undealConversationTV = null;
    /**
     * Static and reassigned on every initView call. updateNetStatus shows it while the network is
     * down and hides it otherwise.
     */
    public static LinearLayout ll_conversation_tip = null;
    private RelativeLayout rl_conversation;
    private RelativeLayout rl_old_conversation;
    private ImageView pb_im_status;

    private NConversationFragment conversationFragment = null;
    private NRecentCoreFragment undealConversationFragment = null;

    private int height = 0;
    private int statusBarHeight = 0;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Created once in initView and left running until onDetach cancels it. The spinner is turned
     * on and off only by its visibility.
     */
    ObjectAnimator objectAnimator;
    /**
     * Starts at 0, so the first non-zero status always passes the repeat check in
     * onWaiterstatusListener.
     */
    private int lastStatus;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_conversation, container, false);
    }

    /**
     * initView must run first because initClick and setDefaultFragment use the views it assigns.
     * setDefaultFragment also calls changeLeaveMsgTypeStyle, which needs rl_conversation and
     * rl_old_conversation.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initClick();
        setDefaultFragment();
        setScreenListener();
    }
    /**
     * Keeps WaiterCoreManager.isScreenOn in step with the screen. Only the screen-off and
     * screen-on actions change the flag.
     */
    private void setScreenListener(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if(Intent.ACTION_SCREEN_OFF.equals(action)) {
                    WaiterCoreManager.getInstance().isScreenOn = false;
                } else if(Intent.ACTION_SCREEN_ON.equals(action)) {
                    WaiterCoreManager.getInstance().isScreenOn = true;
                }
            }
        };

        // The receiver is registered on the Activity, and onDetach unregisters it from the same
        // Activity.
        context.registerReceiver(mBroadcastReceiver, filter);
    }


    /**
     * Releases the receiver, stops the endless rotation and drops the listener before the fragment
     * loses its Activity.
     */
    @Override
    public void onDetach() {
        if(mBroadcastReceiver != null){
            context.unregisterReceiver(mBroadcastReceiver);
        }
        if (objectAnimator != null) {
            objectAnimator.cancel();
        }
        // The listener is cleared only if it still points at this fragment, so a registration made
        // later by another instance is not wiped out.
        if (WaiterCoreManager.getInstance().kfStatusChangedListerner == this) {
            WaiterCoreManager.getInstance().setKFStatusChangedListerner(null);
        }
        super.onDetach();
    }

    /**
     * Views are looked up through the Activity rather than through the fragment's root view. This
     * finds any matching id in the Activity's hierarchy, which includes this fragment's layout
     * once it is attached.
     */
    private void initView() {
        WaiterCoreManager.getInstance().setKFStatusChangedListerner(this);
        context = getActivity();
        // Sets the library-wide application context that GlobalUtilFactory holds.
        GlobalUtilFactory.appContext = context.getApplicationContext();
        topbarLayout = (LinearLayout) context.findViewById(R.id.topbarLayout);
        statusImage = (ImageView) context.findViewById(R.id.user_status);
        dealingConversationTV = (TextView) context.findViewById(R.id.dealing_conversation_text);
        undealConversationTV = (TextView) context.findViewById(R.id.undeal_conversation_text);
        viewPager = (ViewPager) context.findViewById(R.id.all_conversation_viewpager);
        ll_conversation_tip = (LinearLayout) context.findViewById(R.id.ll_conversation_tip);
        rl_conversation = (RelativeLayout) context.findViewById(R.id.rl_conversation);
        rl_old_conversation = (RelativeLayout) context.findViewById(R.id.rl_old_conversation);
        context.findViewById(R.id.tv_kf_title).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Toast.makeText(context, "version: " + GlobalParams.app_version,Toast.LENGTH_LONG).show();
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        statusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeStatus();
            }
        });
        pb_im_status = (ImageView) context.findViewById(R.id.pb_im_status);

        // Only client type 1 shows a back button; changeStatus opens KFStatusActivity for type 1
        // and the status popup otherwise.
        if(GlobalParams.kfClientType == 1){
            iv_back = (ImageView) context.findViewById(R.id.iv_back);
            iv_back.setVisibility(View.VISIBLE);
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.finish();
                }
            });
        }
        // The rotation starts here and stops in onDetach. startAnim and stopAnim only show or hide
        // the spinning icon.
        initAnim();

        /**
         * 长连接未连接时显示加载图标
         */
        if (GlobalParams.IM_OK) {
            stopAnim();
        } else {
            startAnim();
        }
    }

    /**
     * Rotates the icon to 360 degrees every 1200 ms and repeats forever. The spinner starts as
     * soon as the view exists, and only visibility decides whether the user sees it.
     */
    private void initAnim(){
        objectAnimator = ObjectAnimator.ofFloat(pb_im_status, "rotation", 360);
        objectAnimator.setDuration(1200);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
    }
    private void stopAnim(){
        pb_im_status.setVisibility(View.INVISIBLE);
    }
    private void startAnim(){
        pb_im_status.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new popup on every call. The strings are read first so that the click handlers
     * below can capture them.
     */
    private void initPopupWindow(Context context, View view) {

        final String busyLoginStatus = context.getResources().getString(R.string.change_login_status_to_busy);
        final String leaveLoginStatus = context.getResources().getString(R.string.change_login_status_to_leave);
        final String exitTip = context.getResources().getString(R.string.quit);
        final String ok = context.getResources().getString(R.string.ok_str);
        final String cancel = context.getResources().getString(R.string.cancel_str);
        View pop = View.inflate(context, R.layout.pop_window, null);

        LinearLayout onlineBtn = (LinearLayout) pop
                .findViewById(R.id.ll_online);
        LinearLayout busyBtn = (LinearLayout) pop.findViewById(R.id.ll_busy);
        LinearLayout leaveBtn = (LinearLayout) pop.findViewById(R.id.ll_leave);
        LinearLayout exitBtn = (LinearLayout) pop.findViewById(R.id.ll_exit);
        popupWindow = new PopupWindow(pop,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The empty BitmapDrawable background together with focusability lets a touch outside
        // close the popup. That close runs onDismiss, which clears the field.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow != null) {
                    popupWindow = null;
                }
            }
        });
        popupWindow.update();
        // Anchored top-right, 12 dp in from the right edge. The vertical offset is the top bar's
        // current height plus statusBarHeight, so the popup opens just below the bar.
        popupWindow.showAtLocation(
                view, Gravity.TOP | Gravity.RIGHT, GlobalParams.dip2px(context, 12),
                topbarLayout.getHeight() + statusBarHeight);


        onlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing online needs no confirmation: the icon changes, the popup closes and
                // status 1 is sent at once.
                clickPopupWindowItem(statusImage, R.drawable.nt_userstatus_online);
                SDKCoreManager.getInstance().changeUserStatus(1);

            }
        });
        busyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Busy, leave and exit each open a confirm dialog. The popup stays open until the
                // dialog is answered.
                XNGeneralDialog customDialog = new XNGeneralDialog(v.getContext(), R.style.XNDialog);
                customDialog.builder(customDialog, busyLoginStatus, ok, cancel, busyStatusCustomDialogListener).show();
            }
        });
        leaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XNGeneralDialog customDialog = new XNGeneralDialog(v.getContext(), R.style.XNDialog);
                customDialog.builder(customDialog, leaveLoginStatus, ok, cancel, leaveStatusCustomDialogListener).show();
            }
        });
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XNGeneralDialog customDialog = new XNGeneralDialog(v.getContext(), R.style.XNDialog);
                customDialog.builder(customDialog, exitTip, ok, cancel, exitCustomDialogListener).show();

            }
        });

    }


    /**
     * back only closes the popup and leaves the icon and status unchanged. confirm sets the busy
     * icon, closes the popup and sends status 3.
     */
    private XNGeneralDialog.OnCustomDialogListener busyStatusCustomDialogListener = new XNGeneralDialog.OnCustomDialogListener() {
        @Override
        public void back(String str) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        @Override
        public void confirm(String str) {
            clickPopupWindowItem(statusImage, R.drawable.busy);
            SDKCoreManager.getInstance().changeUserStatus(3);
        }
    };

    /**
     * Same pattern as the busy listener, but confirm sets the leave icon and sends status 4.
     */
    private XNGeneralDialog.OnCustomDialogListener leaveStatusCustomDialogListener = new XNGeneralDialog.OnCustomDialogListener() {
        @Override
        public void back(String str) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        @Override
        public void confirm(String str) {
            clickPopupWindowItem(statusImage, R.drawable.leave);
            SDKCoreManager.getInstance().changeUserStatus(4);
        }
    };

    /**
     * back closes the popup and leaves the agent logged in.
     */
    private XNGeneralDialog.OnCustomDialogListener exitCustomDialogListener = new XNGeneralDialog.OnCustomDialogListener() {
        @Override
        public void back(String str) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }

        // Logs out, opens the login screen through the implicit "com.lorrolor.login" action, then
        // closes this Activity.
        @Override
        public void confirm(String str) {
            clickPopupWindowItem(statusImage, R.drawable.exit);
            XNLoginManager.getInstance().logout();
            Intent intent = new Intent();
            intent.setAction("com.lorrolor.login");
            startActivity(intent);
            context.finish();
        }
    };

    /**
     * Sets the icon first and then closes any open popup. If the image view is null, it returns
     * without touching the popup.
     */
    private void clickPopupWindowItem(ImageView dropdownImage, int
            resourceId) {
        if (dropdownImage == null) {
            return;
        }
        dropdownImage.setBackgroundResource(resourceId);
        // 隐藏弹窗
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Pages are created in a fixed order: index 0 is the conversation list and index 1 is the
     * pending list. changeLeaveMsgTypeStyle relies on these same indices. The child fragment
     * manager ties both pages to this fragment's lifecycle.
     */
    private void setDefaultFragment() {
        FragmentManager fm = getChildFragmentManager();
        ArrayList<Fragment> fragmentList = new ArrayList<>();
        conversationFragment = new NConversationFragment();
        undealConversationFragment = new NRecentCoreFragment();
        fragmentList.add(conversationFragment);
        fragmentList.add(undealConversationFragment);
        FragmentViewPagerAdapter viewPagerAdapter = new FragmentViewPagerAdapter(fm, fragmentList);
        viewPager.setAdapter(viewPagerAdapter);
        // The page listener is attached only after this point, so the style for the first page is
        // applied directly.
        viewPager.setCurrentItem(0);
        changeLeaveMsgTypeStyle(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changeLeaveMsgTypeStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Each tab click also applies the style directly. This covers clicking the tab whose page is
     * already showing, where setCurrentItem reports no page change.
     */
    private void initClick() {
        dealingConversationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                changeLeaveMsgTypeStyle(0);
            }
        });
        undealConversationTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                changeLeaveMsgTypeStyle(1);
            }
        });
    }

    /**
     * Type 0 highlights the left tab and type 1 highlights the right one. Any other value changes
     * nothing.
     */
    private void changeLeaveMsgTypeStyle(int type) {
        if (type == 0) {
            dealingConversationTV.setTextColor(getResources().getColor(R.color.xn_white));
            undealConversationTV.setTextColor(getResources().getColor(R.color.nt_title_unselected));
            rl_conversation.setBackgroundResource(R.drawable.lorrolor_conversation_title_left_light_background_shape);
            rl_old_conversation.setBackgroundResource(R.drawable.lorrolor_conversation_title_right_black_background_shape);
        } else if (type == 1) {

            undealConversationTV.setTextColor(getResources().getColor(R.color.xn_white));
            dealingConversationTV.setTextColor(getResources().getColor(R.color.nt_title_unselected));
            rl_conversation.setBackgroundResource(R.drawable.lorrolor_conversation_title_left_black_background_shape);
            rl_old_conversation.setBackgroundResource(R.drawable.lorrolor_conversation_title_right_light_background_shape);

            // Switching to the pending page asks that fragment to load its list, but only while
            // the IM connection is up.
            if (GlobalParams.IM_OK) {
                undealConversationFragment.getPendingCoversationList();
            }
        }
    }

    /**
     * The type argument does not affect the result. Example: status 3 arrives while lastStatus is
     * 0, so 3 is stored and the busy icon is posted. A second 3 returns at once, and a later 4
     * posts the leave icon. The work is posted with runOnUiThread because these callbacks may
     * arrive off the UI thread.
     */
    private void onWaiterstatusListener(int status, int type) {
        if (lastStatus == status){
            return;
        }else {
            lastStatus = status;
        }
        switch (status) {
            case 1://在线
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clickPopupWindowItem(statusImage, R.drawable.nt_userstatus_online);
                    }
                });
                break;
            // Statuses 2 and 3 both show the busy icon.
            case 2:
            case 3://繁忙
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clickPopupWindowItem(statusImage, R.drawable.nt_userstatus_busy);
                    }
                });
                break;
            case 4://离开
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clickPopupWindowItem(statusImage, R.drawable.nt_userstatus_leave);
                    }
                });
                break;
            // Any status not handled above, including negative values, shows the online icon.
            default:
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clickPopupWindowItem(statusImage, R.drawable.nt_userstatus_online);
                    }
                });
                break;
        }
    }

    @Override
    public void onChanged(int status) {
        onWaiterstatusListener(status, 2);
    }

    @Override
    public void clientOffline() {

    }

    @Override
    public void notifyRefreshUI(List<VistorBean> vb)  {

    }

    @Override
    public void remoteNotifyUserInformation(int status) {
        onWaiterstatusListener(status, 1);
    }
    /**
     * 0 means no outage has been seen, 1 means the network is down, and 2 means a relogin was
     * started after recovery.
     */
    private int netstate = 0;
    /**
     * Example: net_stat 0 shows the tip and sets netstate to 1. The next non-zero value hides the
     * tip, starts one relogin and sets netstate to 2. Further non-zero values only hide the tip,
     * and another 0 returns netstate to 1. A non-zero value before any outage does not trigger a
     * relogin.
     */
    @Override
    public void updateNetStatus(int net_stat) {
        if (net_stat == 0) {
            ll_conversation_tip.setVisibility(View.VISIBLE);
            netstate = 1;
        } else {
            ll_conversation_tip.setVisibility(View.GONE);
            if (netstate == 1) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        SDKCoreManager.getInstance().autoLoginIM(4);
                    }
                };
                // The relogin runs on a pool thread, not on the caller's thread.
                NtThreadPools.getInstance().getThread().execute(runnable);
                netstate = 2;
            }
        }
    }

    /**
     * getActivity is checked because the callback can arrive after the fragment has detached, when
     * there is no Activity to post to. A connected IM link hides the spinner, and onIM_FAILED
     * shows it again.
     */
    @Override
    public void onIM_OK() {
        FragmentActivity activity = getActivity();
        if (activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    stopAnim();
                }
            });
        }
    }

    @Override
    public void onIM_FAILED() {
        FragmentActivity activity = getActivity();
        if (activity != null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startAnim();
                }
            });
        }
    }

    /**
     * The status screen slides in from the bottom with no exit animation for the current screen.
     */
    private void changeStatus() {
        if(GlobalParams.kfClientType == 1) {
            Intent intent = new Intent(getActivity(), KFStatusActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(com.lorrolor.xnchatui.R.anim.push_bottom_in, 0);
        } else {
            initPopupWindow(context, statusImage);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
