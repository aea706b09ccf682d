/*
 * Main screen with two bottom tabs, conversations and "mine". onCreate binds the tab views,
 * registers itself as the unread-count listener, then adds both fragments to one container and
 * marks the conversation tab selected. A tab click shows one fragment, hides the other and updates
 * the tab icons and colours. Unread-count callbacks update a badge on the UI thread. The fragments
 * sit in static fields, and onResume sends the user to login if either is null.
 */
package cn.lorrolor.customerservice.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorrolor.customerservice.R;

import com.norvonix.LorrolorBaseActivity;
import com.norvonix.conversation.AllConversationFragment;
import com.norvonix.conversation.unreadmsg.LorrolorUnreadmsgNum;
import com.norvonix.mine.NMineFragment;

/**
 * 主页
 */
public class LorrolorActivityLorrolor extends LorrolorBaseActivity implements View.OnClickListener,
        LorrolorUnreadmsgNum.NotifyMsgNum {

    private ImageView iv_mine, iv_conversation;
    private TextView tv_mine, tv_conversation, tv_msgnum;

    /**
     * Static, so these references are shared by every instance of this activity and outlive it;
     * initData replaces both on each onCreate.
     */
    private static AllConversationFragment conversation;
    private static NMineFragment mine;

    // manager转换
    private FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);// 解锁显示界面
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lorrolor);

        // initView must run first, because initData ends by calling changeConversationSelectState,
        // which uses the tab views bound there.
        initView();
        initData();
    }

    /**
     * 初始化获得fragment.
     */
    private void initData() {
        // onClick reuses this manager, so it relies on initData having run.
        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Fragments restored after a rotation give way to the two new ones.
        for (Fragment restored : manager.getFragments()) {
            transaction.remove(restored);
        }
        conversation = new AllConversationFragment();
        mine = new NMineFragment();
        // Both fragments are added to the same container once per onCreate. onClick switches between
        // them with show/hide instead of replace, so neither is recreated and both keep their state.
        transaction.add(R.id.container, conversation);
        transaction.add(R.id.container, mine);
        transaction.commit();

        // 默认进入会话窗口。
        changeConversationSelectState(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both fields are assigned in initData during onCreate; if either is null here, the login
        // screen opens and this activity finishes.
        if (conversation == null || mine == null) {
            Intent intent = new Intent(this, LoginActivityLorrolor.class);
            startActivity(intent);
            finish();
        }
    }

    private void initView() {

        LinearLayout llcontainer = (LinearLayout) findViewById(R.id.container);
        LinearLayout llconversation = (LinearLayout) findViewById(R.id.conversation);
        LinearLayout llMine = (LinearLayout) findViewById(R.id.mine);

        // Clicks on the container reach onClick but match no case, so they change nothing.
        llcontainer.setOnClickListener(this);
        llconversation.setOnClickListener(this);
        llMine.setOnClickListener(this);

        iv_conversation = (ImageView) findViewById(R.id.iv_conversation);
        iv_mine = (ImageView) findViewById(R.id.iv_mine);
        tv_conversation = (TextView) findViewById(R.id.tv_conversation);
        tv_mine = (TextView) findViewById(R.id.tv_mine);
        tv_msgnum = (TextView) findViewById(R.id.tv_msgnum);

        // 注册未读消息数监听器
        LorrolorUnreadmsgNum.getInstance().setMsgNumListener(this);
    }

    /**
     * 根据所点击的按钮不同，界面的fragment也不同.底部对应 会话和我
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = manager.beginTransaction();
        switch (v.getId()) {
            case R.id.conversation: //会话
                // Falls back to a new fragment if the static reference is null.
                if (conversation == null) {
                    conversation = new AllConversationFragment();
                }
                transaction.show(conversation);
                transaction.hide(mine);
                transaction.commit();
                // The tab visuals change right after commit. commit only schedules the
                // transaction, so the icons can update before the fragments actually swap.
                changeConversationSelectState(true);

                changeMineSelectState(false);

                break;
            case R.id.mine: // 我
                if (mine == null) {
                    mine = new NMineFragment();
                }
                transaction.show(mine);
                transaction.hide(conversation);
                transaction.commit();
                changeMineSelectState(true);

                changeConversationSelectState(false);
                break;
        }
    }

    /**
     * 所有会话界面变化
     *
     * @param selected
     */
    private void changeConversationSelectState(boolean selected) {
        if (selected) {
            iv_conversation.setImageResource(R.drawable.lorrolor_icon_conversation_checked);
            tv_conversation.setTextColor(getResources().getColor(R.color.nt_conversate_textcolor_blue));
        } else {
            iv_conversation.setImageResource(R.drawable.lorrolor_icon_conversation_uncheck);
            tv_conversation.setTextColor(getResources().getColor(R.color.nt_conversate_textcolor_dark));
        }
    }

    /**
     * 我界面变化
     *
     * @param selected
     */
    private void changeMineSelectState(boolean selected) {
        if (selected) {
            iv_mine.setImageResource(R.drawable.lorrolor_icon_mine_checked);
            tv_mine.setTextColor(getResources().getColor(R.color.nt_conversate_textcolor_blue));
        } else {
            iv_mine.setImageResource(R.drawable.lorrolor_icon_mine_uncheck);
            tv_mine.setTextColor(getResources().getColor(R.color.nt_conversate_textcolor_dark));
        }
    }

    /**
     * 回到Home，挂入后台
     */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes this activity; launching HOME
        // moves its task to the background instead.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    public void onNotifyMsgNum(final int num) {
        // Views may only be touched on the UI thread. runOnUiThread runs the block at once if
        // already there, otherwise posts it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Badge rules: 1–99 shows the number, 100 or more shows "99+" (e.g. 150 gives
                // "99+"), and 0 or negative hides the badge.
                if (num > 0 && num < 100) {
                    tv_msgnum.setVisibility(View.VISIBLE);
                    tv_msgnum.setText(String.valueOf(num));
                } else if (num >= 100) {
                    tv_msgnum.setVisibility(View.VISIBLE);
                    tv_msgnum.setText("99+");
                } else {
                    tv_msgnum.setVisibility(View.GONE);
                }
            }
        });
    }

}
