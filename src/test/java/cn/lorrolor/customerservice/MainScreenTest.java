package cn.lorrolor.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorrolor.customerservice.activity.LorrolorActivityLorrolor;

import com.norvonix.conversation.AllConversationFragment;
import com.norvonix.conversation.unreadmsg.LorrolorUnreadmsgNum;
import com.norvonix.mine.NMineFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J5: the main screen's tabs, unread badge and back. */
public class MainScreenTest extends AppTestBase {
    private LorrolorActivityLorrolor main;

    @Before
    public void openMainScreen() {
        main = Robolectric.buildActivity(LorrolorActivityLorrolor.class).setup().get();
    }

    private boolean shown(Class<?> fragment) {
        return main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> fragment.isInstance(f) && !f.isHidden());
    }

    private int iconOf(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwitchIconColourAndFragment() {
        assertTrue(shown(AllConversationFragment.class));
        assertEquals(R.drawable.lorrolor_icon_conversation_checked, iconOf(R.id.iv_conversation));
        click(main, R.id.mine);
        assertTrue(shown(NMineFragment.class));
        assertFalse(shown(AllConversationFragment.class));
        assertEquals(R.drawable.lorrolor_icon_mine_checked, iconOf(R.id.iv_mine));
        assertEquals(R.drawable.lorrolor_icon_conversation_uncheck, iconOf(R.id.iv_conversation));
        assertEquals(main.getResources().getColor(R.color.nt_conversate_textcolor_blue),
                ((TextView) main.findViewById(R.id.tv_mine)).getCurrentTextColor());
        click(main, R.id.conversation);
        assertTrue(shown(AllConversationFragment.class));
        assertFalse(shown(NMineFragment.class));
        assertEquals(R.drawable.lorrolor_icon_mine_uncheck, iconOf(R.id.iv_mine));
        assertEquals(main.getResources().getColor(R.color.nt_conversate_textcolor_dark),
                ((TextView) main.findViewById(R.id.tv_mine)).getCurrentTextColor());
    }

    @Test
    public void afterARotationOnlyTheTwoTabsAreThere() {
        assertEquals(2, Robolectric.buildActivity(LorrolorActivityLorrolor.class).setup().recreate().get()
                .getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void badgeHidesZeroShowsNumberAndCapsAt99() {
        TextView badge = main.findViewById(R.id.tv_msgnum);
        LorrolorUnreadmsgNum.NotifyMsgNum listener = LorrolorUnreadmsgNum.getInstance().msgNumListener;
        listener.onNotifyMsgNum(1);
        idle();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        listener.onNotifyMsgNum(99);
        idle();
        assertEquals("99", badge.getText().toString());
        listener.onNotifyMsgNum(100);
        idle();
        assertEquals("99+", badge.getText().toString());
        listener.onNotifyMsgNum(0);
        idle();
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void backGoesToTheHomeScreen() {
        main.onBackPressed();
        Intent home = shadowOf(main).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }
}
