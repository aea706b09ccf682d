/*
 * Fetches recent visitors through SDKCoreManager and lists them. At setup, the adapter gets a null
 * list, so the empty view shows. getPendingCoversationList requests one page and hands the JSON
 * reply to parserResult. parserResult builds one VistorBean per customer and stores it in the
 * shared static map keyed by userId. refreshConversationList then copies the map's values in order
 * and posts them to the adapter on the UI thread. Most of the NtBaseFragment callbacks have empty
 * bodies here.
 */
package com.norvonix.conversation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.lorrolor.conversation.restful.nearestList.RequestCallback;
import cn.lorrolor.manager.SDKCoreManager;

import com.norvonix.NtBaseFragment;
import com.norvonix.R;
import com.norvonix.conversation.bean.VistorBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NRecentCoreFragment extends NtBaseFragment
{

    private ListView consultationListView = null;
    private NRecentConversationAdapter adapter;
    /**
     * Static, so every instance shares it and it outlives the fragment. A LinkedHashMap keeps
     * first-insertion order, and putting an existing userId again replaces the value in the same
     * position. Nothing here removes entries, so visitors build up across requests.
     */
    private static volatile Map<String,VistorBean> clistMap = new LinkedHashMap<String,VistorBean>();
    /**
     * Nothing here changes rowsPerPage or page, so each request asks for page 1 with 50 rows.
     */
    private int rowsPerPage = 50;
    private int page = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pending_consultation, container, false);
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
    }

    @Override
    public void clientOffline() {

    }

    private void initData()
    {
        // A null list gives zero rows until the first result arrives.
        adapter = new NRecentConversationAdapter(this, null);
        consultationListView.setAdapter(adapter);

    }

    @Override
    public void notifyRefreshUI(List<VistorBean> vistorBeans) {

    }

    @Override
    public void onIM_OK() {

    }

    @Override
    public void onIM_FAILED() {

    }

    @Override
    public void remoteNotifyUserInformation(int status) {

    }

    @Override
    public void updateNetStatus(int status) {

    }

    /**
     * 获取最近访客列表
     */
    public void getPendingCoversationList()
    {
        SDKCoreManager.getInstance().getNearestCustomers(rowsPerPage, page, new RequestCallback() {
            @Override
            public void requestCallback(String result) {
                parserResult(result);
            }
        });
    }

    // A tap on the tab sends two requests (the click and onPageSelected), answered on two threads,
    // and clistMap is not thread-safe.
    private synchronized void parserResult(String result)
    {
        // A null or empty response is ignored.
        if (TextUtils.isEmpty(result))
            return;
        try
        {
            JSONObject resultJson = new JSONObject(result);
            // optInt returns 0 when "code" is missing, so only an explicit 200 goes on.
            int code = resultJson.optInt("code");
            if (200 == code)
            {
                JSONObject data = resultJson.optJSONObject("data");
                int totalcount = data.optInt("totalcount");
                int pagenumbers = data.optInt("pagenumbers");
                String message = data.optString("message");
                // If "data" or "customers" is missing, the opt call returns null and the next
                // access throws. The catch below swallows that, and the list is not refreshed.
                JSONArray customers = data.optJSONArray("customers");
                int coversationCount = customers.length();
                for (int i = 0; i < coversationCount; i++)
                {
                    JSONObject coversation = customers.getJSONObject(i);
                    VistorBean vistor = new VistorBean();
                    vistor.dv = coversation.optString("dv");
                    vistor.tml = coversation.optString("tml");
                    vistor.province = coversation.optString("province");
                    vistor.city = coversation.optString("city");
                    vistor.source = coversation.optString("source");
                    vistor.userId = coversation.optString("userid");
                    vistor.userName = coversation.optString("username");
                    vistor.forbidden = coversation.optInt("forbidden");
                    vistor.isvip = coversation.optInt("isvip");
                    // A customer without "conversation" throws here and ends the loop. Earlier
                    // customers stay in clistMap, but the refresh is skipped.
                    JSONObject converationJson = coversation.optJSONObject("conversation");
                    vistor.converId = converationJson.optString("converid");
                    vistor.summarized = converationJson.optInt("summarized");
                    vistor.starttime = converationJson.optLong("starttime");
                    vistor.templateid = converationJson.optString("templateid");
                    // Every parsed visitor gets -100. The adapter passes it on as chatstatus.
                    vistor.chatstatus = -100;
                    // A repeated userid replaces the earlier bean. Missing userids all become ""
                    // and so share one entry.
                    clistMap.put(vistor.userId,vistor);
                }
                refreshConversationList();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private void initView() {
        // getActivity is not null-checked here, so the fragment must be attached.
        consultationListView = (ListView) getActivity().findViewById(R.id.pending_consultation_list);
        consultationListView.setEmptyView(getActivity().findViewById(R.id.pending_no_data_view));
    }

    private void refreshConversationList()
    {
        // A new ArrayList is built while parserResult holds the lock, so the adapter gets a
        // snapshot that later map changes do not touch.
        final  List<VistorBean> vistors = new ArrayList<>();
        Set<Map.Entry<String,VistorBean>> entries = clistMap.entrySet();
        for (Map.Entry<String,VistorBean> entry : entries)
        {
            vistors.add(entry.getValue());
        }

        // If the fragment is detached, getActivity returns null. The exception goes up to the
        // catch in parserResult.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If no adapter exists yet, a new one is built with the list. It is not attached
                // to the list view here.
                if (adapter != null )
                    adapter.setData(vistors);
                else
                {
                    adapter = new NRecentConversationAdapter(NRecentCoreFragment.this,null);
                    adapter.setData(vistors);
                }
            }
        });

    }


}
