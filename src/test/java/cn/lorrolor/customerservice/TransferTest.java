/*
 * Checks the conversation list's handling of transfers, both received from the service and sent by
 * the signed-in waiter. received signs in and has the service push the visitor's conversation to
 * WAITER with a given expiry. Each test then acts on the single row's buttons and watches three
 * things: the answer code the service records for the transfer's taskId, the row's transfer flags,
 * and the visibility of the tip views. The assertions fix the codes: 2 for agree, 3 for refuse, 1
 * for a cancelled sent transfer.
 */
package cn.lorrolor.customerservice;

import static cn.lorrolor.customerservice.ConversationTest.count;
import static cn.lorrolor.customerservice.ConversationTest.row;
import static cn.lorrolor.customerservice.ConversationTest.rowView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import cn.lorrolor.customerservice.activity.LorrolorActivityLorrolor;
import cn.lorrolor.transferandInvite.imp.NTransfer;

import org.junit.Test;

/** J13: transfers received (agree, refuse, expiry) and sent (cancel, result). */
public class TransferTest extends AppTestBase {
    /**
     * nanoTime makes the visitor id unique for each test instance, so conversations left by other
     * tests are not mistaken for this one.
     */
    private final String visitor = "t_" + System.nanoTime();

    /**
     * Waits until the list has exactly one row flagged as receiving, then for background work, so
     * the row's views are drawn before a test reads them.
     */
    private LorrolorActivityLorrolor received(int expireSeconds) throws Exception {
        LorrolorActivityLorrolor main = signIn();
        service.transferToWaiter(SITE, visitor, "Tom", WAITER, expireSeconds);
        waitFor(() -> count(main) == 1 && row(main, 0).isReceivingTransfer);
        awaitBackgroundWork();
        return main;
    }

    /**
     * Visibility of a view inside the first row of the list.
     */
    private static int shown(LorrolorActivityLorrolor main, int id) {
        return rowView(main, 0).findViewById(id).getVisibility();
    }

    @Test
    public void agreeingTellsTheServiceAndOpensTheChat() throws Exception {
        LorrolorActivityLorrolor main = received(60);
        assertEquals(View.VISIBLE, shown(main, R.id.nt_transfer_tip_receiver_layout));
        String taskId = row(main, 0).taskId;
        // While the transfer is pending, tapping the row body opens nothing; only the agree button
        // opens the chat.
        rowView(main, 0).findViewById(R.id.ll_conversation_item).performClick();
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
        rowView(main, 0).findViewById(R.id.iv_transfer_agree_receiver).performClick();
        assertEquals("cn.lorrolor.customerservice.chatwindow", awaitNext(main).getAction());
        // Agreeing is recorded as answer 2, and the conversation then belongs to WAITER.
        waitFor(() -> Integer.valueOf(2).equals(service.transferAnswer(taskId)));
        assertEquals(WAITER, service.waiterOf(row(main, 0).converId));
        assertEquals(View.GONE, shown(main, R.id.nt_transfer_tip_receiver_layout));
    }

    @Test
    public void refusingTellsTheServiceAndDropsTheRow() throws Exception {
        LorrolorActivityLorrolor main = received(60);
        String taskId = row(main, 0).taskId;
        rowView(main, 0).findViewById(R.id.iv_transfer_cancel_receiver).performClick();
        // Refusing is recorded as 3, and the row is removed from the list.
        waitFor(() -> count(main) == 0 && Integer.valueOf(3).equals(service.transferAnswer(taskId)));
    }

    @Test
    public void unansweredTransferTipGoesAtExpiry() throws Exception {
        // A 1-second expiry lets the row's receiving flag clear on its own within the wait.
        LorrolorActivityLorrolor main = received(1);
        waitFor(() -> !row(main, 0).isReceivingTransfer);
        assertEquals(View.GONE, shown(main, R.id.nt_transfer_tip_receiver_layout));
    }

    @Test
    public void sentTransferShowsItsTipUntilCancelledAndAResultDropsTheRow() throws Exception {
        LorrolorActivityLorrolor main = signIn();
        // visitorSends returns the id of the conversation it opened.
        String converId = service.visitorSends(SITE, visitor, "Ann", 11, "hi", "", "", "web", "");
        waitFor(() -> count(main) == 1);
        // The transfer is sent through the NTransfer singleton, not through the row; the row must
        // still pick up the sending flag and show its tip.
        NTransfer.getInstance().startTransfer(converId, "other_waiter");
        waitFor(() -> row(main, 0).isSendingTransfer);
        awaitBackgroundWork();
        assertEquals(View.VISIBLE, shown(main, R.id.nt_conversation_transfer_tip));
        String taskId = row(main, 0).taskId;
        rowView(main, 0).findViewById(R.id.iv_transfer_cancel).performClick();
        // Cancelling is recorded as 1 and clears the row's sending flag.
        waitFor(() -> Integer.valueOf(1).equals(service.transferAnswer(taskId)) && !row(main, 0).isSendingTransfer);
        assertEquals(View.GONE, shown(main, R.id.nt_conversation_transfer_tip));

        NTransfer.getInstance().startTransfer(converId, "other_waiter");
        waitFor(() -> row(main, 0).isSendingTransfer);
        // A new transfer gets its own taskId, so it is read from the row again; once the other
        // side accepts, the row goes and the conversation is no longer WAITER's.
        service.answerTransfer(row(main, 0).taskId, true);
        waitFor(() -> count(main) == 0);
        assertFalse(WAITER.equals(service.waiterOf(converId)));
    }
}
