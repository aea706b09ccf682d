/*
 * Backs a ListView of recent visitors, one row per VistorBean. Each row shows the name, the
 * region, an icon picked from the tml and source strings, and the last message time. Tapping a row
 * opens a chat window through an implicit intent. getView writes into the bean it shows: it fills
 * in a default name when the name is empty and stores the chosen icon id in userIcon.
 * toCoversation then sends both values, so they come from the row's earlier binding. setData swaps
 * in a new list and redraws.
 */
package com.norvonix.conversation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorrolor.utils.base.GlobalUtilFactory;

import com.lorrolor.nttools.NLogger.NLogger;
import com.norvonix.R;
import com.norvonix.conversation.bean.VistorBean;
import com.norvonix.core.WaiterCoreManager;
import com.norvonix.utils.GlobalParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NRecentConversationAdapter extends BaseAdapter
{


    private Context mContext = null;
    private List<VistorBean> vistorList = null;
    private Fragment fragment = null;
    /**
     * Maps the names returned by getUserIconFromSource to drawable ids. It is filled in the
     * constructor.
     */
    private Map<String, Integer> iconMap = new HashMap<String, Integer>();

    public NRecentConversationAdapter(Fragment fragment, List<VistorBean> vistorsList)
    {

        this.vistorList = vistorsList;
        // The fragment must be attached when the adapter is built, because this context is used to
        // inflate rows and to start the chat activity.
        this.mContext = fragment.getActivity();
        this.fragment = fragment;
        if (iconMap.size() == 0)
            setIconSource();
    }

    /**
     * A null list is ignored and the current rows stay. A non-null list is kept by reference, not
     * copied.
     */
    public void setData(List<VistorBean> vistorsList)
    {
        if (null != vistorsList)
        {
            this.vistorList = vistorsList;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount()
    {
        // A null list gives zero rows, as NRecentCoreFragment passes at first, so the ListView
        // shows its empty view.
        return vistorList == null ? 0 : vistorList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return vistorList == null ? null : vistorList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return vistorList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ConversationItemHolder holder;
        // Views are inflated and looked up once per row view and kept in the holder stored in the
        // tag. Recycled rows reuse that holder.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.recent_conversation_list_item, parent, false);
            holder = new ConversationItemHolder();

            holder.userIcon = (ImageView) convertView.findViewById(R.id.iv_usericon);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_lastmsg_time = (TextView) convertView.findViewById(R.id.tv_lastmsg_time);
            holder.tv_user_address = (TextView)convertView.findViewById(R.id.tv_user_address);
            holder.ll_converation_item = (LinearLayout)convertView.findViewById(R.id.ll_conversation_item);

            convertView.setTag(holder);
        } else
        {
            holder = (ConversationItemHolder) convertView.getTag();
        }


        try
        {
            if (vistorList != null)
            {
                final VistorBean vistorBean = vistorList.get(position);
                if (!TextUtils.isEmpty(vistorBean.userName))
                {
                    holder.userName.setText(vistorBean.userName);
                } else
                {
                    // The default name gets a digit from 0 to 9. Math.random()*10 lies in [0,10)
                    // and the cast drops the fraction, so 0.73 gives 7.3, which becomes 7. The
                    // name is written back into the bean, so it stays the same on later binds and
                    // is the name sent to the chat window.
                    String userName = convertView.getContext().getResources().getString(R.string.consultation_item_defaultname) + (int) (Math.random() * 10);
                    vistorBean.userName = userName;
                    holder.userName.setText(userName);
                }
                String province = vistorBean.province;
                String city = vistorBean.city;
                // The value "null" counts as empty, and so does an empty string. For example,
                // province "P" with city "null" shows "P", and both missing shows "未知地域".
                if (!isStringEmpty(vistorBean.province))
                {
                    if (!isStringEmpty(vistorBean.city))
                    {
                        holder.tv_user_address.setText(province + " " + city);
                    }else  //城市为空
                        holder.tv_user_address.setText(province);
                }else  //省为空
                {
                    if (!isStringEmpty(vistorBean.city) )
                        holder.tv_user_address.setText(city);
                    else  //城市和省都为空
                        holder.tv_user_address.setText("未知地域");
                }

                // This also stores the icon id in vistorBean.userIcon.
                holder.userIcon.setImageResource(getUserIconFromSource(vistorBean));
                try {
                    // Formatting errors are caught here so that the click listener below is still
                    // set.
                    String dateMsg = GlobalUtilFactory.getGlobalUtil().getTimeWithYear(vistorBean.lastMsgTime);
                    holder.tv_lastmsg_time.setText(dateMsg);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The listener is replaced on every bind, so a recycled row does not open the
                // previous visitor's chat.
                holder.ll_converation_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toCoversation(vistorBean);
                    }
                });
            }
        } catch (Exception e)
        {
            // If binding fails, the row is still returned and may show a recycled row's old text.
            e.printStackTrace();
        }


        return convertView;
    }


    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    private boolean isStringEmpty(String string)
    {
        // The comparison ignores case, so "NULL" also counts as empty.
        if (TextUtils.isEmpty(string) || string.equalsIgnoreCase("null"))
            return true;
        else
            return false;
    }

    class ConversationItemHolder
    {
        ImageView userIcon;
        TextView userName,tv_lastmsg_time ,tv_user_address;
        LinearLayout ll_converation_item;
    }

    /*
     *  打开聊窗
     */
    protected void toCoversation(VistorBean vistorBean) {
        NLogger.t("客服打开聊窗").i("参数 = " + vistorBean.toString());
        Intent intent = new Intent();
        // The action is the package name followed by ".chatwindow". An activity must declare a
        // matching intent filter, or startActivity throws ActivityNotFoundException.
        intent.setAction(mContext.getPackageName() + ".chatwindow");
        Bundle bundle = new Bundle();
        bundle.putString("userName", vistorBean.userName);
        bundle.putString("userId", vistorBean.userId);
        // NRecentCoreFragment sets chatstatus to -100 for every visitor it parses.
        bundle.putInt("chatstatus", vistorBean.chatstatus);
        bundle.putString("converId", vistorBean.converId);
        // This is the id that getUserIconFromSource stored while the row was drawn.
        bundle.putInt("userIcon", vistorBean.userIcon);
        bundle.putString("source", vistorBean.source);
        // As in the row, null, "" and "null" count as missing: "未知地域" when both are, else what is there.
        if (isStringEmpty(vistorBean.province) && isStringEmpty(vistorBean.city)) {
            bundle.putString("address", "未知地域");
        }else{
            // Province "P" with an empty city gives "P ", which is trimmed to "P". An empty
            // province with city "C" gives " C", which becomes "C".
            bundle.putString("address", ((isStringEmpty(vistorBean.province) ? "" : vistorBean.province) + " "
                    + (isStringEmpty(vistorBean.city) ? "" : vistorBean.city)).trim());
        }

        bundle.putString("waiterIcon", GlobalParams.waiterIcon);
        // All extras go in one bundle under the key "waiter".
        intent.putExtra("waiter", bundle);
        mContext.startActivity(intent);

        // This runs right after startActivity, which only queues the launch.
        WaiterCoreManager.getInstance().clearMsgNum(
                vistorBean);
    }


    private int getUserIconFromSource(VistorBean vistor)
    {
        String iconName = null;
        String source = vistor.source;
        String tml = vistor.tml;

        // All comparisons ignore case. An empty tml gives nt_phone. For web or wap, one of seven
        // known source strings picks its own icon, and otherwise web gives nt_pc and wap gives
        // nt_phone. Other tml values map to their own icons, and unknown ones give nt_phone. For
        // example, tml "WAP" with source "x" gives nt_phone.
        if (!TextUtils.isEmpty(tml))
        {
            if (tml.equalsIgnoreCase("web")
                    || tml.equalsIgnoreCase("wap"))
            {
                if (!TextUtils.isEmpty(source))
                {
                    if (source.equalsIgnoreCase("baidu"))
                        iconName = "nt_baidu";
                    else if (source.equalsIgnoreCase("sougou"))
                        iconName = "nt_sougou";
                    else if (source.equalsIgnoreCase("360so"))
                        iconName = "nt_360so";
                    else if (source.equalsIgnoreCase("google"))
                        iconName = "nt_google";
                    else if (source.equalsIgnoreCase("youdao"))
                        iconName = "nt_youdao";
                    else if (source.equalsIgnoreCase("soso"))
                        iconName = "nt_sousou";
                    else if (source.equalsIgnoreCase("yahoocn"))
                        iconName = "nt_yahoo";
                    else if (tml.equalsIgnoreCase("web"))
                        iconName = "nt_pc";
                    else if (tml.equalsIgnoreCase("wap"))
                        iconName = "nt_phone";
                }
                else
                {
                    if (tml.equalsIgnoreCase("web"))
                        iconName = "nt_pc";
                    else if (tml.equalsIgnoreCase("wap"))
                        iconName = "nt_phone";
                }
            }
            else if (tml.equalsIgnoreCase("weibo"))
                iconName = "nt_weibo";
            else if (tml.equalsIgnoreCase("wechat"))
                iconName = "nt_weixin";
            else if (tml.equalsIgnoreCase("alipay"))
                iconName = "nt_alipay";
            else if (tml.equalsIgnoreCase("weixinminiprogram"))
                iconName = "nt_weixin_mini";
            else if (tml.equalsIgnoreCase("baiduminiprogram"))
                iconName = "nt_baidu_mini";
            else if (tml.equalsIgnoreCase("workweixin"))
                iconName = "nt_qiye_weixin";
            else if (tml.equalsIgnoreCase("dingtalk"))
                iconName = "nt_dingding";
            else if (tml.equalsIgnoreCase("android app"))
                iconName = "nt_android";
            else if (tml.equalsIgnoreCase("ios app"))
                iconName = "nt_ios";
            else
                iconName = "nt_phone";
        }
        else
            iconName = "nt_phone";

        // Every branch sets a name that has a key in iconMap, so get never returns null here and
        // unboxing to int does not throw.
        vistor.userIcon = iconMap.get(iconName);

        return iconMap.get(iconName);
    }

    private void setIconSource()
    {
        // These keys must match the names chosen in getUserIconFromSource exactly.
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
}
