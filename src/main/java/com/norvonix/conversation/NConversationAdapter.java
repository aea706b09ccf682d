/*
 * Binds a list of VistorBean conversation records to list rows for a Fragment. Each row shows a
 * name, unread count, last message, address, status, a source icon and transfer prompts. getView
 * recycles rows through a ConversationItemHolder kept as the view tag, fills the row from the bean
 * at that position, and attaches handlers that open the chat window through toCoversation or
 * answer a transfer. The beans are shared state: handlers and helpers write isTop,
 * isSendingTransfer, isReceivingTransfer, userName and userIcon back into them. Icon lookup relies
 * on iconMap being filled in the constructor before any row is drawn.
 */
package com.norvonix.conversation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.chatuicore.NSDKMsgUtils;
import cn.lorrolor.transferandInvite.imp.NTransfer;
import cn.lorrolor.transferandInvite.imp.NTransferBean;
import cn.lorrolor.uiview.NPhoneEmoji;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.NLogger.NLogger;
import com.norvonix.R;
import com.norvonix.conversation.api.TopListener;
import com.norvonix.conversation.bean.VistorBean;
import com.norvonix.core.WaiterCoreManager;
import com.norvonix.utils.GlobalParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows come from one layout, and long presses open a popup that toggles pinning and reports it
 * through TopListener.
 */
public class NConversationAdapter extends BaseAdapter {
    /**
     * Taken from the fragment's activity once, at construction; it inflates rows and the popup and
     * starts the chat activity, so the fragment must already be attached when the adapter is
     * built.
     */
    private Context mContext;
    /**
     * Backing list, held by reference and read live by every row. A null list gives a count of
     * zero.
     */
    private List<VistorBean> vistorList = null;
    /**
     * Kept so getView can offer long-press pinning only when this is an NConversationFragment.
     */
    private Fragment fragment = null;
    /**
     * Maps the icon names chosen by getUserIconFromSource to drawable resource ids; filled by
     * setIconSource.
     */
    private Map<String, Integer> iconMap = new HashMap<>();

    public NConversationAdapter(Fragment fragment, List<VistorBean> vistor) {
        this.vistorList = vistor;
        this.mContext = fragment.getActivity();
        this.fragment = fragment;
        // The map must be filled before the first getView, because getUserIconFromSource reads it
        // for every row.
        if (iconMap.size() == 0)
            setIconSource();
    }

    /**
     * 设置接口访问数据
     */
    public void setData(List<VistorBean> vistor) {
        // A null argument is ignored, so the old list stays and no refresh happens. A non-null
        // list replaces the reference and triggers a redraw.
        if (vistor != null) {
            this.vistorList = vistor;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return vistorList == null ? 0 : vistorList.size();
    }

    @Override
    public Object getItem(int position) {
        return vistorList == null ? null : vistorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, or 0 when there is no list.
        return vistorList == null ? 0 : position;
    }

    @Override
    public int getViewTypeCount() {
        // With a single row type, any recycled view can be rebound to any position.
        return 1;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ConversationItemHolder holder;
        // The first time a row is built, its child views are looked up once and cached in a holder
        // stored as the tag; recycled views reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.conversation_list_item, parent, false);
            holder = new ConversationItemHolder();
            holder.userIcon = convertView.findViewById(R.id.iv_usericon);
            holder.userName = convertView.findViewById(R.id.tv_username);
            holder.lastMsg = convertView.findViewById(R.id.tv_lastmsg);
            holder.tv_lastmsg_time = convertView.findViewById(R.id.tv_lastmsg_time);
            holder.tv_take = convertView.findViewById(R.id.tv_take);
            holder.tv_unreadmsg = convertView.findViewById(R.id.tv_unreadmsg);
            holder.tv_userstatus = convertView.findViewById(R.id.tv_userstatus);
            holder.tv_user_address = convertView.findViewById(R.id.tv_user_address);
            holder.ll_converation_item = convertView.findViewById(R.id.ll_conversation_item);
            holder.rl_user_status = convertView.findViewById(R.id.rl_user_status);
            holder.tv_enter_times = convertView.findViewById(R.id.tv_enter_times);
            holder.nt_conversation_transfer_tip = convertView.findViewById(R.id.nt_conversation_transfer_tip);
            holder.nt_transfer_tip_receiver_layout = convertView.findViewById(R.id.nt_transfer_tip_receiver_layout);
            holder.iv_transfer_cancel = convertView.findViewById(R.id.iv_transfer_cancel);
            holder.iv_transfer_check = convertView.findViewById(R.id.iv_transfer_check);
            holder.iv_transfer_cancel_receiver = convertView.findViewById(R.id.iv_transfer_cancel_receiver);
            holder.iv_transfer_agree_receiver = convertView.findViewById(R.id.iv_transfer_agree_receiver);
            holder.iv_transfer_check_receiver = convertView.findViewById(R.id.iv_transfer_check_receiver);
            convertView.setTag(holder);
        } else {
            holder = (ConversationItemHolder) convertView.getTag();
        }
        // Any exception while binding is printed, and the row is returned partly bound instead of
        // breaking the list.
        try {
            if (vistorList != null) {
                final VistorBean vistor = vistorList.get(position);
                // Both branches set the color, because a recycled view may still carry the
                // previous row's background.
                if (vistor.isTop)
                    holder.ll_converation_item.setBackgroundColor(Color.parseColor("#EFEFF4"));
                else
                    holder.ll_converation_item.setBackgroundColor(Color.parseColor("#FEFFFF"));

                if (!TextUtils.isEmpty(vistor.userName)) {
                    holder.userName.setText(vistor.userName);
                } else {
                    // An empty name is replaced by a default string plus a random digit from 0 to
                    // 9 (Math.random() 0.73 gives 7). The result is written back into the bean, so
                    // later binds and toCoversation reuse the same name instead of drawing a new
                    // digit.
                    vistor.userName = (convertView.getContext().getResources().
                            getString(R.string.consultation_item_defaultname) + (int) (Math.random() * 10));
                    holder.userName.setText(vistor.userName);
                }
                // A count below 100 that is not zero shows as is (5 shows "5"); 100 or more shows
                // "99+". Zero hides the badge with INVISIBLE, so the layout keeps its space.
                if (vistor.unReadMsgNum != 0 && vistor.unReadMsgNum < 100) {
                    holder.tv_unreadmsg.setVisibility(View.VISIBLE);
                    holder.tv_unreadmsg.setText(vistor.unReadMsgNum + "");
                } else if (vistor.unReadMsgNum >= 100) {
                    holder.tv_unreadmsg.setVisibility(View.VISIBLE);
                    holder.tv_unreadmsg.setText("99+");
                } else {
                    holder.tv_unreadmsg.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(vistor.lastMsg)) {
                    // The last message goes through NPhoneEmoji.decode before display; an empty
                    // message shows a fixed placeholder.
                    holder.lastMsg.setText(NPhoneEmoji.decode(vistor.lastMsg));
                } else {
                    holder.lastMsg.setText("暂无新消息");
                }

                String province = vistor.province;
                String city = vistor.city;
                // isStringEmpty also treats the text "null" as empty. Province and city are joined
                // by a space, either one shows alone, and with neither a fixed text is shown.
                // Province "A" with city "null" shows "A".
                if (!isStringEmpty(vistor.province)) {
                    if (!isStringEmpty(vistor.city)) {
                        holder.tv_user_address.setText(province + " " + city);
                    } else {
                        holder.tv_user_address.setText(province);
                    }
                } else {
                    if (!isStringEmpty(vistor.city)) {
                        holder.tv_user_address.setText(city);
                    } else {
                        holder.tv_user_address.setText("未知地域");
                    }
                }

                // Reset on every bind, so a recycled row never keeps these hidden.
                holder.tv_take.setVisibility(View.VISIBLE);
                holder.lastMsg.setVisibility(View.VISIBLE);
                // Only status 1 gets the first label; 2 and every other value get the second.
                if (vistor.chatstatus == 1) {
                    holder.tv_userstatus.setText("在线");
                } else if (vistor.chatstatus == 2) {
                    holder.tv_userstatus.setText("离开");
                } else {
                    holder.tv_userstatus.setText("离开");
                }
                // Besides returning the drawable id, getUserIconFromSource stores it in
                // vistor.userIcon, which toCoversation later puts in the bundle.
                int iconId = getUserIconFromSource(vistor);
                holder.userIcon.setImageResource(iconId);

                // Time formatting has its own try, so a failure there only leaves the time text as
                // it was while the rest of the row is still bound.
                try {
                    holder.tv_lastmsg_time.setText(GlobalUtilFactory.getGlobalUtil().getCustomTime(vistor.lastMsgTime));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                holder.tv_enter_times.setText(String.valueOf(vistor.summaryTime));
                // Listeners are set again on every bind so they capture this position's bean, not
                // the one the recycled view first showed. A row tap does nothing while either
                // transfer flag is set; the transfer prompt buttons must be used instead.
                holder.ll_converation_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vistor.isSendingTransfer || vistor.isReceivingTransfer) {
                            return;
                        }
                        toCoversation(vistor);
                    }
                });
                // The cast in the listener depends on this instanceof check; other fragments get
                // no pinning popup.
                if (fragment != null && fragment instanceof NConversationFragment) {
                    holder.ll_converation_item.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showTopPop(mContext, v, (NConversationFragment) fragment, vistor);
                            return true;
                        }
                    });
                }
                // Copied to a final local so the anonymous listener can hide this row's tip.
                final View transferTipView = holder.nt_conversation_transfer_tip;
                // Sender-side cancel: transferCancel sends option 1 and updates the bean, then the
                // pending transfer timeout for this conversation is cleared.
                holder.iv_transfer_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        transferCancel(vistor, transferTipView);
                        NTransfer.getInstance().clearTransferTimeout(vistor.converId);
                    }
                });
                holder.iv_transfer_check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toCoversation(vistor);
                    }
                });
                // The sender's tip is shown only while isSendingTransfer is true. GONE removes its
                // space so rows without a transfer keep their normal height.
                if (vistor.isSendingTransfer) {
                    holder.nt_conversation_transfer_tip.
                            setVisibility(View.VISIBLE);
                } else {
                    holder.nt_conversation_transfer_tip.
                            setVisibility(View.GONE);
                }
                NLogger.t("转接中").i("转接刷新，isReceivingTransfer=" + vistor.isReceivingTransfer);
                // The receiver's prompt follows isReceivingTransfer in the same way, independently
                // of the sender's tip.
                if (vistor.isReceivingTransfer) {
                    holder.nt_transfer_tip_receiver_layout.
                            setVisibility(View.VISIBLE);
                } else {
                    holder.nt_transfer_tip_receiver_layout.
                            setVisibility(View.GONE);
                }
                final View receiveTransferView = holder.nt_transfer_tip_receiver_layout;
                holder.iv_transfer_cancel_receiver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Receiver rejects: sends option value 3 for this converId and taskId,
                        // hides the prompt and clears the flag in the bean. It then reports a
                        // result bean carrying only converId to WaiterCoreManager.onTransferResult
                        // and clears the timeout.
                        NSDKMsgUtils.getInstance().sendConversationAssociateOption(vistor.converId, 3, vistor.taskId, 3, "");
                        receiveTransferView.setVisibility(View.GONE);
                        vistor.isReceivingTransfer = false;
                        NLogger.t("转接中").i("转接刷新，09");
                        NTransferBean bean = new NTransferBean();
                        bean.setConverId(vistor.converId);
                        WaiterCoreManager.getInstance().onTransferResult(bean);
                        NTransfer.getInstance().clearTransferTimeout(vistor.converId);
                    }
                });
                holder.iv_transfer_agree_receiver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Receiver accepts: sends option value 2, hides the prompt, clears the
                        // flag and passes the bean to transferOption. The flag is cleared before
                        // toCoversation, so the chat window receives isReceivingTransfer as false.
                        NSDKMsgUtils.getInstance().sendConversationAssociateOption(vistor.converId, 2, vistor.taskId, 3, "");
                        receiveTransferView.setVisibility(View.GONE);
                        vistor.isReceivingTransfer = false;
                        WaiterCoreManager.getInstance().transferOption(vistor);
                        NTransfer.getInstance().clearTransferTimeout(vistor.converId);
                        toCoversation(vistor);
                    }
                });
                // Opens the chat without answering the transfer, so the flag and prompt stay as
                // they are.
                holder.iv_transfer_check_receiver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toCoversation(vistor);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Sends option value 1 and hides the tip. isSendingTransfer is cleared before transferOption,
     * so WaiterCoreManager receives the bean already marked as not sending.
     */
    private void transferCancel(VistorBean vistor, View transferTipView) {
        NSDKMsgUtils.getInstance().sendConversationAssociateOption(vistor.converId, 1, vistor.taskId, 3, "");
        transferTipView.setVisibility(View.GONE);
        vistor.isSendingTransfer = false;
        WaiterCoreManager.getInstance().transferOption(vistor);
    }

    /**
     * True for null, empty, or the word "null" in any case, such as "NULL".
     */
    private boolean isStringEmpty(String str) {
        if (TextUtils.isEmpty(str) || str.equalsIgnoreCase("null")) {
            return true;
        }
        return false;
    }


    /**
     * 打开聊窗
     */
    protected void toCoversation(VistorBean vistor) {
        // Opens the chat by an implicit intent whose action is the package name plus
        // ".chatwindow", so an activity with that filter must exist. The bean's fields travel in a
        // bundle under the extra "waiter".
        NLogger.t("客服打开聊窗").i("参数 = " + vistor.toString());
        Intent intent = new Intent();
        intent.setAction(mContext.getPackageName() + ".chatwindow");
        Bundle bundle = new Bundle();
        bundle.putString("userName", vistor.userName);
        bundle.putString("userId", vistor.userId);
        bundle.putInt("chatstatus", vistor.chatstatus);/*访客状态*/
        bundle.putString("converId", vistor.converId);
        bundle.putInt("userIcon", vistor.userIcon);
        bundle.putString("source", vistor.source);//搜索引擎来源
        bundle.putBoolean("isSendingTransfer", vistor.isSendingTransfer);
        bundle.putBoolean("isReceivingTransfer", vistor.isReceivingTransfer);
        bundle.putString("taskId", vistor.taskId);
        bundle.putString("templateid", vistor.templateid);
        // The address follows the same rules as the row text but is built by trimming. An empty
        // province with city "B" gives " B", trimmed to "B"; if both are empty, the fixed text is
        // used.
        if (isStringEmpty(vistor.province) && isStringEmpty(vistor.city)) {
            bundle.putString("address", "未知地域");
        } else {
            bundle.putString("address", ((isStringEmpty(vistor.province) ? "" : vistor.province) + " "
                    + (isStringEmpty(vistor.city) ? "" : vistor.city)).trim());
        }
        bundle.putString("waiterIcon", GlobalParams.waiterIcon);
        intent.putExtra("waiter", bundle);
        // The unread count is cleared through WaiterCoreManager only after the activity is
        // started.
        mContext.startActivity(intent);
        //点击以后将消息数量重置为0
        WaiterCoreManager.getInstance().clearMsgNum(vistor);
    }


    /*************************************************************************
     * 长按会话列表实现置顶功能
     ************************************************************************/
    private void showTopPop(final Context mcontext, final View v, NConversationFragment fragment, final VistorBean vistor) {
        // Without an anchor view there is nowhere to place the popup, so nothing is shown.
        if (v == null) {
            return;
        }
        // The button label is chosen from the current isTop, so the same button both pins and
        // unpins.
        View layout = LayoutInflater.from(mcontext).inflate(R.layout.xn_popupwindow, null);
        TextView btn_top = layout.findViewById(R.id.btn_top);
        if (vistor.isTop) {
            btn_top.setText("取消置顶");
        } else {
            btn_top.setText("置顶");
        }
        // Sized to wrap its content. Outside-touchable together with the background drawable lets
        // taps outside dismiss it.
        final PopupWindow menuWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuWindow.setOutsideTouchable(true);  //设置可触摸弹出框以外的区域
        menuWindow.update();
        menuWindow.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句。
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Measured with UNSPECIFIED specs because the layout has not been laid out yet, so this
        // gives its natural height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupHeight = layout.getMeasuredHeight();
        // With RIGHT gravity the x offset counts in from the right edge. A row at screen (0, 400),
        // 1000 wide, with a popup 120 high, gives offsets 200 and 460.
        menuWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, location[0] + v.getWidth() / 5, location[1] + popupHeight / 2);

        // Highlights the pressed row while the popup is open.
        v.setBackgroundColor(Color.parseColor("#F8F8F8"));
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                //置顶
                vistor.isTop = !vistor.isTop;
                // isTop is flipped first, so the color and listener below see the new state.
                menuWindow.dismiss();
                if (!vistor.isTop) {
                    v.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    // These colors last only until the next bind, when getView applies its own
                    // pinned and unpinned colors.
                    v.setBackgroundColor(Color.parseColor("#e5e5e5"));
                }
                // The listener is optional; when it is unset, only the bean and the row change.
                if (TopListener.getInstance().ontopListener != null) {
                    TopListener.getInstance().ontopListener.isTop(vistor);
                }
            }
        });
    }



    /**
     * Matching is case-insensitive. For web or wap, a recognized source string picks its own icon;
     * otherwise web falls back to the pc icon and wap to the phone icon. Other tml values map to
     * their own icon, and an unknown or empty tml gives the phone icon. tml "WAP" with an empty
     * source gives "nt_phone". Only names without the "_2" suffix are chosen here.
     */
    private int getUserIconFromSource(VistorBean vistor) {
        String source = vistor.source;
        String tml = vistor.tml;

        String iconSource = null;
        if (!TextUtils.isEmpty(tml)) {
            if (tml.equalsIgnoreCase("web") || tml.equalsIgnoreCase("wap")) {//网站
                if (!TextUtils.isEmpty(source)) {//判断来源
                    if (source.equalsIgnoreCase("baidu")) {
                        iconSource = "nt_baidu";
                    } else if (source.equalsIgnoreCase("sougou")) {
                        iconSource = "nt_sougou";
                    } else if (source.equalsIgnoreCase("360so")) {
                        iconSource = "nt_360so";
                    } else if (source.equalsIgnoreCase("google")) {
                        iconSource = "nt_google";
                    } else if (source.equalsIgnoreCase("youdao")) {
                        iconSource = "nt_youdao";
                    } else if (source.equalsIgnoreCase("soso")) {
                        iconSource = "nt_sousou";
                    } else if (source.equalsIgnoreCase("yahoocn")) {
                        iconSource = "nt_yahoo";
                    } else {
                        //source取反
                        if (tml.equalsIgnoreCase("web")) {
                            iconSource = "nt_pc";
                        } else if (tml.equalsIgnoreCase("wap")) {
                            iconSource = "nt_phone";
                        }
                    }
                } else {
                    if (tml.equalsIgnoreCase("web")) {
                        iconSource = "nt_pc";
                    } else if (tml.equalsIgnoreCase("wap")) {
                        iconSource = "nt_phone";
                    }
                }
            } else {//其他
                if (tml.equalsIgnoreCase("weibo")) {
                    iconSource = "nt_weibo";
                } else if (tml.equalsIgnoreCase("wechat")) {
                    iconSource = "nt_weixin";
                } else if (tml.equalsIgnoreCase("alipay")) {
                    iconSource = "nt_alipay";
                } else if (tml.equalsIgnoreCase("weixinminiprogram")) {
                    iconSource = "nt_weixin_mini";
                } else if (tml.equalsIgnoreCase("baiduminiprogram")) {
                    iconSource = "nt_baidu_mini";
                } else if (tml.equalsIgnoreCase("workweixin")) {
                    iconSource = "nt_qiye_weixin";
                } else if (tml.equalsIgnoreCase("dingtalk")) {
                    iconSource = "nt_dingding";
                } else if (tml.equalsIgnoreCase("android app")) {
                    iconSource = "nt_android";
                } else if (tml.equalsIgnoreCase("ios app")) {
                    iconSource = "nt_ios";
                } else {
                    iconSource = "nt_phone";
                }
            }
        } else {
            iconSource = "nt_phone";
        }
        // Stored in the bean and also returned, so both the row and the chat bundle use the same
        // id.
        vistor.userIcon = iconMap.get(iconSource);
        return iconMap.get(iconSource);
    }

    /**
     * Each key equals its drawable's name. Base names and "_2" variants are both registered.
     */
    private void setIconSource() {
        iconMap.put("nt_baidu", R.drawable.nt_baidu);
        iconMap.put("nt_sougou", R.drawable.nt_sougou);
        iconMap.put("nt_360so", R.drawable.nt_360so);
        iconMap.put("nt_google", R.drawable.nt_google);
        iconMap.put("nt_youdao", R.drawable.nt_youdao);
        iconMap.put("nt_sousou", R.drawable.nt_sousou);
        iconMap.put("nt_yahoo", R.drawable.nt_yahoo);
        iconMap.put("nt_pc", R.drawable.nt_pc);
        iconMap.put("nt_phone", R.drawable.nt_phone);

        iconMap.put("nt_weibo", R.drawable.nt_weibo);
        iconMap.put("nt_weixin", R.drawable.nt_weixin);
        iconMap.put("nt_alipay", R.drawable.nt_alipay);
        iconMap.put("nt_weixin_mini", R.drawable.nt_weixin_mini);


        iconMap.put("nt_baidu_mini", R.drawable.nt_baidu_mini);
        iconMap.put("nt_qiye_weixin", R.drawable.nt_qiye_weixin);
        iconMap.put("nt_dingding", R.drawable.nt_dingding);
        iconMap.put("nt_android", R.drawable.nt_android);
        iconMap.put("nt_ios", R.drawable.nt_ios);


        iconMap.put("nt_baidu_2", R.drawable.nt_baidu_2);
        iconMap.put("nt_sougou_2", R.drawable.nt_sougou_2);
        iconMap.put("nt_360so_2", R.drawable.nt_360so_2);
        iconMap.put("nt_google_2", R.drawable.nt_google_2);
        iconMap.put("nt_youdao_2", R.drawable.nt_youdao_2);
        iconMap.put("nt_sousou_2", R.drawable.nt_sousou_2);
        iconMap.put("nt_yahoo_2", R.drawable.nt_yahoo_2);
        iconMap.put("nt_pc_2", R.drawable.nt_pc_2);
        iconMap.put("nt_phone_2", R.drawable.nt_phone_2);

        iconMap.put("nt_weibo_2", R.drawable.nt_weibo_2);
        iconMap.put("nt_weixin_2", R.drawable.nt_weixin_2);
        iconMap.put("nt_alipay_2", R.drawable.nt_alipay_2);
        iconMap.put("nt_weixin_mini_2", R.drawable.nt_weixin_mini_2);


        iconMap.put("nt_baidu_mini_2", R.drawable.nt_baidu_mini_2);
        iconMap.put("nt_qiye_weixin_2", R.drawable.nt_qiye_weixin_2);
        iconMap.put("nt_dingding_2", R.drawable.nt_dingding_2);
        iconMap.put("nt_android_2", R.drawable.nt_android_2);
        iconMap.put("nt_ios_2", R.drawable.nt_ios_2);
    }


    /**
     * Caches the row's child views so recycled rows skip findViewById; stored as the row view's
     * tag.
     */
    class ConversationItemHolder {
        ImageView userIcon;
        TextView userName;
        TextView lastMsg;
        TextView tv_lastmsg_time;
        TextView tv_take;
        TextView tv_unreadmsg;
        TextView tv_userstatus;
        TextView tv_user_address;
        RelativeLayout ll_converation_item;
        RelativeLayout rl_user_status;
        TextView tv_enter_times;
        RelativeLayout nt_conversation_transfer_tip;
        RelativeLayout nt_transfer_tip_receiver_layout;
        TextView iv_transfer_cancel;
        TextView iv_transfer_check;
        TextView iv_transfer_cancel_receiver;
        TextView iv_transfer_agree_receiver;
        TextView iv_transfer_check_receiver;
    }
}
