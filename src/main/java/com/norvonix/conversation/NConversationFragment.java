/*
 * Shows the current conversations in a list and passes transfer events on to WaiterCoreManager.
 * When the activity is created, the loading dialog is closed, the list view is looked up, and an
 * adapter is bound to it. If IM is already connected, the tip view is hidden and the list is
 * requested with type 2. If not, the first onIM_OK call requests it with type 3. The fragment
 * registers itself with the NTransfer singleton for three kinds of transfer callback.
 * notifyRefreshUI and onIM_OK change views by posting them to the UI thread.
 */
package com.norvonix.conversation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.transferandInvite.imp.NTransfer;
import cn.lorrolor.transferandInvite.imp.NTransferBean;

import com.norvonix.NtBaseFragment;
import com.norvonix.R;
import com.norvonix.conversation.bean.VistorBean;
import com.norvonix.core.WaiterCoreManager;
import com.norvonix.utils.GlobalParams;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class NConversationFragment extends NtBaseFragment implements NTransfer.NTransferListener,
        NTransfer.NTransferCancelListener,
        NTransfer.NTransferNotifyReceiveListener
{

    private ListView consultationListView = null;
    /**
     * Starts empty and is handed to the adapter in initData. Later lists reach the adapter through
     * setData in notifyRefreshUI.
     */
    private List<VistorBean> vistorList = new CopyOnWriteArrayList<VistorBean>();
    private NConversationAdapter adapter;
    private static final String TAG = "NConversationFragment";
    private static   String defautMsg = "";
    private int count= 0;                 //连接成功后是否已请求过会话列表
    private int netStatus ;              //记录当前网络状态
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consultation, container, false);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GlobalParams.closeLoadingDialog();
        // initView must run first, because initData calls setAdapter on the list view that
        // initView finds. In the other order that call hits a null field.
        initView();
        initData();
    }

    @Override
    public void updateNetStatus(int status) {
        // The value is only stored here.
        netStatus = status;
    }

    private void initData()
    {
        adapter = new NConversationAdapter(this, vistorList);
        consultationListView.setAdapter(adapter);
        // This covers a connection that was already up when the fragment was created. Type 2 here
        // and type 3 in onIM_OK let WaiterCoreManager tell the two paths apart.
        if(GlobalParams.IM_OK){
            AllConversationFragment.ll_conversation_tip.setVisibility(View.GONE);
            SDKCoreManager.getInstance().changeUserStatus(1);
            /**
             * 当im已连接时，获取当前会话列表
             */
            getCoversationList(2);
        }
        NTransfer.getInstance().addTransferListener(this);
        NTransfer.getInstance().setTransferCancelListener(this);
        NTransfer.getInstance().setnTransferNotifyReceiveListener(this);
    }

    /**
     * 获取当前会话列表
     * @param getType   获取方式
     */
    public void getCoversationList(int getType)
    {
        // getType is passed through unchanged: 2 from initData and 3 from onIM_OK.
        WaiterCoreManager.getInstance().getCoversationList(getType);
    }

    private void initView() {
        // The views are looked up in the activity's hierarchy, not in the inflated fragment view.
        // requireNonNull throws at once if the fragment has no activity.
        consultationListView = (ListView) Objects.requireNonNull(getActivity()).findViewById(R.id.consultation_list);
        consultationListView.setEmptyView(getActivity().findViewById(R.id.no_data_view));
        // Reset so that a recreated view makes the first-connect request again on the next
        // onIM_OK.
        count = 0;
    }

    @Override
    public void onIM_OK() {
        // Only the first call after initView sends the status and requests type 3. Later calls
        // only hide the tip.
        if (count == 0) {
            /** 首次连接成功时 向服务器发送上线请求
             *   状态为1（在线）
             */
            SDKCoreManager.getInstance().changeUserStatus(1);
            getCoversationList(3);
            count = 1;
        }
       // The view change is posted with runOnUiThread. It is skipped when getActivity returns null
       // because the fragment is detached.
       final FragmentActivity activity =  getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    AllConversationFragment.ll_conversation_tip.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onIM_FAILED() {
    }

    @Override
    public void remoteNotifyUserInformation(int status)
    {

    }

    @Override
    public void notifyRefreshUI(final List<VistorBean> vistorsList) {
        FragmentActivity activity =   getActivity();
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run() {
                    try
                    {
                        // If no adapter exists yet, one is built around the new list. It is not
                        // attached to the list view here.
                        if (adapter != null)
                            adapter.setData(vistorsList);
                        else
                        {
                            adapter = new NConversationAdapter(NConversationFragment.this,vistorsList);
                            adapter.setData(vistorsList);
                        }

                    }catch (Exception e)
                    {
                        // Errors are printed and swallowed, so the list keeps its previous rows.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onStartTransder(NTransferBean bean)
    {
        WaiterCoreManager.getInstance().setTransferBean(bean);
    }

    @Override
    public void transferCancel(NTransferBean bean)
    {
        WaiterCoreManager.getInstance().setTransferBeanCancel(bean);
    }

    @Override
    public void onNotifyTransferOption(NTransferBean bean, int option)
    {
        // Option 1 hides the notice with value 3, option 0 reports the transfer result, and any
        // other option is ignored.
        if (1 == option)
            WaiterCoreManager.getInstance().setTransferNotifyDisappear(bean,3);
        else if (option == 0)
        {
           WaiterCoreManager.getInstance().onTransferResult(bean);
        }
    }
}
