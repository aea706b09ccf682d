/*
 * Drives the agent's profile page: it shows nickname, signature, portrait, app version and current
 * status, and offers a status picker, an update check, a web page and logout. On onActivityCreated
 * it registers itself as the login manager's user-info listener, requests the profile, and only
 * then binds views. The profile may arrive before or after binding, so onUserInfo caches it in
 * kfBean and sets isNeedInitData for initView to apply later. Status changes come in through
 * onChanged, via the shared StatusChangeInstance, and through remoteNotifyUserInformation, and
 * both end in setNewUserStatus, which keeps the label and the icon in step. Cache sizing walks the
 * app cache directory plus a folder derived from the global file directory, while clearing deletes
 * only that derived folder.
 */
package com.norvonix.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.utils.common.XNExplorerActivity;
import cn.lorrolor.utils.common.XNGeneralDialog;
import cn.lorrolor.utils.imageutil.ImageShow;
import cn.lorrolor.whitelist.WhiteListManager;

import com.lorrolor.nttools.MD5Util;
import com.lorrolor.nttools.NLogger.NLogger;
import com.norvonix.NtBaseFragment;
import com.norvonix.R;
import com.norvonix.common.KFBean;
import com.norvonix.conversation.bean.VistorBean;
import com.norvonix.core.WaiterCoreManager;
import com.norvonix.login.XNLoginManager;
import com.norvonix.mine.changeStatus.OnKFStatusChangedListenner;
import com.norvonix.mine.changeStatus.StatusChangeInstance;
import com.norvonix.utils.GlobalParams;
import com.norvonix.view.WaiterRoundedImageView;

import java.io.File;
import java.math.BigDecimal;
import java.util.List;

/**
 * 新的我的界面
 */
public class NMineFragment extends NtBaseFragment implements View.OnClickListener, XNLoginManager.KFUserInfoListener, OnKFStatusChangedListenner {
    private TextView tv_user_status;
    private RelativeLayout update_version;
    private ImageView updateImgView;
    /**
     * Parallel to statusIcon: index i holds the label and icon for status code i+1, so codes 1, 2
     * and 3 select entries 0, 1 and 2.
     */
    private String[] textStatus = {"在线", "忙碌", "离开"};
    private int[] statusIcon = {R.drawable.lorrolor_user_status_online_text, R.drawable.lorrolor_user_status_bazy_text, R.drawable.lorrolor_user_status_leave_text};
    private ImageView iv_user_status;
    // 版本号
    private TextView tv_version;
    // 用户头像
    private WaiterRoundedImageView iv_usericon;
    private TextView username_inner;
    private TextView username_outer;

    /**
     * Last profile delivered to onUserInfo; while it is still null, onHiddenChanged requests the
     * profile again.
     */
    private KFBean kfBean;
    /**
     * True when a profile arrived before initView had bound the name views, so initView must apply
     * kfBean itself.
     */
    private boolean isNeedInitData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; initView later finds these views through the activity, which
        // works only once this view is in the activity's hierarchy.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The listener is set before the request, so the reply has somewhere to go even if it
        // comes back at once.
        XNLoginManager.getInstance().setKFUserInfoListener(this);
        XNLoginManager.getInstance().getWaiterInfo();
        // Runs after onCreateView, so the activity's findViewById can already resolve this
        // fragment's views.
        initView();
    }


    /**
     * Only while no profile has been received does showing the fragment request it again; once
     * kfBean is set, becoming visible does nothing here.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (kfBean == null) {
            if (!hidden) {
                XNLoginManager.getInstance().getWaiterInfo();
            }
        }

    }

    private void initView() {
        FragmentActivity activity = getActivity();
        RelativeLayout update_version = (RelativeLayout) activity.findViewById(R.id.update_version);

        iv_usericon = (WaiterRoundedImageView) activity.findViewById(R.id.kf_icon);
        // Draws the portrait above any sibling views it overlaps in the layout.
        iv_usericon.bringToFront();
        username_inner = (TextView) activity.findViewById(R.id.username_inner);
        username_outer = (TextView) activity.findViewById(R.id.username_outer);

        tv_user_status = (TextView) activity.findViewById(R.id.tv_user_status);
        TextView exit = (TextView) activity.findViewById(R.id.m_exit);
        ImageView iv_arraw = (ImageView) activity.findViewById(R.id.iv_arraw);

        updateImgView = (ImageView) activity.findViewById(R.id.update_tip_img);
        iv_user_status = (ImageView) activity.findViewById(R.id.iv_user_status);

        tv_version = (TextView) activity.findViewById(R.id.tv_version);
        tv_version.setText(GlobalParams.app_version);

        update_version.setOnClickListener(this);
        iv_usericon.setOnClickListener(this);
        tv_user_status.setOnClickListener(this);
        exit.setOnClickListener(this);
        iv_arraw.setOnClickListener(this);

        RelativeLayout rl_secret = (RelativeLayout) activity.findViewById(R.id.rl_secret);
        rl_secret.setOnClickListener(this);

        // Makes this fragment the shared status listener; onDetach removes it again.
        StatusChangeInstance.getInstance().setOnKFStatusChangedListenner(this);

        // Applies a profile that arrived before the views existed.
        if (isNeedInitData && kfBean != null) {
            setKFInfo(kfBean);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.update_version == id) { // 版本升级
            // Both whitelist checks run, default first and then by template.
            WhiteListManager.getInstance().checkAPPWhiteListDefault(getContext());
            WhiteListManager.getInstance().checkAPPWhiteListByTml(getContext());
        } else if (R.id.kf_icon == id) {

        } else if (R.id.tv_user_status == id) {
            // The status text and the arrow open the same picker.
            changeUserStatus();
        } else if (R.id.m_exit == id) {
            showDialogLogoutAndQuit();
        } else if (R.id.iv_arraw == id) {
            changeUserStatus();
        } else if (R.id.rl_secret == id) {
            // Opens the fixed page in the in-app browser, passing the address under the
            // "urlintextmsg" extra.
            Intent intent = new Intent(getActivity(), XNExplorerActivity.class);
            String url = "https://www.vendor.example/readtemplate.html";
            intent.putExtra("urlintextmsg", url);
            startActivity(intent);
        }
    }

    /**
     * Opens KFStatusActivity with the current code read back from the label; does nothing when the
     * fragment is detached and getActivity is null. The picker slides in from the bottom with no
     * exit animation.
     */
    private void changeUserStatus() {
        FragmentActivity activity = getActivity();
        if (null != activity) {
            Intent intent = new Intent(activity, KFStatusActivity.class);
            intent.putExtra("userstatus", getUserStatus());
            startActivity(intent);
            activity.overridePendingTransition(com.lorrolor.xnchatui.R.anim.push_bottom_in, 0);
        }
    }


    /**
     * Reverse of setNewUserStatus: the three textStatus labels give 1, 2 and 3, and any other
     * text, such as a label never set, gives 0.
     */
    private int getUserStatus() {
        String stringStatus = tv_user_status.getText().toString().trim();
        if ("在线".equals(stringStatus)) {
            return 1;
        } else if ("忙碌".equals(stringStatus)) {
            return 2;
        } else if ("离开".equals(stringStatus)) {
            return 3;
        } else {
            return 0;
        }
    }

    /**
     * 设置新的客服状态
     *
     * @param status
     */
    private void setNewUserStatus(int status) {
        // Codes outside 1 to 3 leave both the label and the icon unchanged.
        if (1 == status) {
            tv_user_status.setText(textStatus[0]);
            iv_user_status.setImageResource(statusIcon[0]);
        } else if (2 == status) {
            tv_user_status.setText(textStatus[1]);
            iv_user_status.setImageResource(statusIcon[1]);
        } else if (3 == status) {
            tv_user_status.setText(textStatus[2]);
            iv_user_status.setImageResource(statusIcon[2]);
        }
    }

    /**
     * 显示退出对话框提示
     */
    private void showDialogLogoutAndQuit() {
        // Uses getActivity directly, so the fragment must be attached when the exit button is
        // pressed.
        String ok = getActivity().getResources().getString(R.string.ok_str);
        String cancel = getActivity().getResources().getString(R.string.cancel_str);
        String quit = getActivity().getResources().getString(R.string.quit);
        XNGeneralDialog xnGeneralDialog = new XNGeneralDialog(getActivity(), R.style.XNDialog);
        // Confirming the dialog calls customDialogListener.confirm; cancelling does nothing.
        xnGeneralDialog.builder(xnGeneralDialog, quit, ok, cancel, customDialogListener).show();
    }


    private XNGeneralDialog.OnCustomDialogListener customDialogListener = new XNGeneralDialog.OnCustomDialogListener() {
        @Override
        public void back(String result) {

        }

        @Override
        public void confirm(String info) {
            // Status is set to 0 and push is unregistered before logout() runs the login manager's
            // logout.
            SDKCoreManager.getInstance().changeUserStatus(0);
            SDKCoreManager.getInstance().unRegistePush();
            logout();
        }
    };


    private void clearCache() {
        clearAllCache(getActivity());
    }



    /**
     * 退出登陆
     */
    private void logout() {
        // Ends the session, starts whatever activity answers the implicit action
        // com.lorrolor.login, then finishes the host so it leaves the back stack.
        XNLoginManager.getInstance().logout();
        Intent intent = new Intent();
        intent.setAction("com.lorrolor.login");
        startActivity(intent);

        FragmentActivity activity = getActivity();
        if (null != activity) {
            activity.finish();
        }
    }


    /**
     * 获得缓存大小
     *
     * @param context
     * @return
     */
    public String getTotalCacheSize(Context context) {
        // Returns null when no GlobalUtil exists. An exception inside this block is printed and
        // the size counted so far is still formatted.
        GlobalUtil util = GlobalUtilFactory.getGlobalUtil();
        if (util == null) return null;
        long cacheSize = 0;
        try {
            cacheSize = getFolderSize(context.getCacheDir());
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                // Removing every "file/" from filedir gives its parent folder, e.g. a filedir
                // ending in /app/file/ gives /app/; this part is added only while external storage
                // is mounted.
                String filedirTest = util.filedir.replace("file/", "");
                cacheSize += getFolderSize(new File(filedirTest));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getFormatSize(cacheSize);
    }

    /**
     * 清除缓存
     *
     * @param context
     */
    private void clearAllCache(Context context) {
        // Deletes the same derived folder that getTotalCacheSize measures, and only while external
        // storage is mounted; the app cache directory is not touched here.
        GlobalUtil util = GlobalUtilFactory.getGlobalUtil();
        if (util == null) return;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String filedirTest = util.filedir.replace("file/", "");
            deleteFile(new File(filedirTest));
        }
    }

    /**
     * Depth-first: children are removed first so the folder is empty when the final delete runs,
     * since File.delete fails on a non-empty directory. Missing paths are skipped and failed
     * deletes are not reported.
     */
    private void deleteFile(File mFile) {
        if (mFile.exists()) {
            if (mFile.isFile()) {
                mFile.delete();
            } else if (mFile.isDirectory()) {
                File files[] = mFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        deleteFile(file);
                    }
                }
            }
            mFile.delete();
        }
    }

    // 获取文件大小
    private long getFolderSize(File file) throws Exception {
        // listFiles gives null for a plain file or an unreadable folder, which counts as 0;
        // subfolders recurse and files add their length.
        long size = 0;
        try {
            File[] fileList = file.listFiles();
            if (fileList == null) {
                return size;
            }
            for (File sonFile : fileList) {
                // 如果下面还有文件
                if (sonFile.isDirectory()) {
                    size = size + getFolderSize(sonFile);
                } else {
                    size = size + sonFile.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 格式化单位
     *
     * @param size
     */
    private String getFormatSize(double size) {
        // Divides by 1024 per step and stops at the first unit whose value is below 1024, rounding
        // half up to two places: 1536 bytes gives 1.50KB, 5242880 gives 5.00MB, and anything under
        // 1024 bytes gives 0K.
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Going through Double.toString gives BigDecimal the short decimal form, so 1.005
            // rounds to 1.01 rather than to 1.00 from its binary expansion.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }

    @Override
    public void notifyRefreshUI(final List<VistorBean> list) {

    }

    @Override
    public void remoteNotifyUserInformation(final int status) {
        // Posts to the UI thread because views may only change there; nothing happens once
        // detached. Codes are remapped: 1 stays 1, 2 and 3 both become 2, and anything else, e.g.
        // 0, becomes 3.
        Activity activity = getActivity();
        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int newStatus = 3;
                    if (status == 1) {
                        newStatus = 1;
                    } else if (status == 2 || status == 3) {
                        newStatus = 2;
                    }
                    setNewUserStatus(newStatus);
                }
            });
        }
    }

    @Override
    public void onUserInfo(KFBean kfBean) {
        // kfBean must not be null, since toString is called on it for the log.
        NLogger.i("个人信息" + kfBean.toString());
        this.kfBean = kfBean;
        // A bound username_inner means initView has already run, so the profile can be shown now.
        if (username_inner != null) {
            isNeedInitData = false;
            setKFInfo(kfBean);
        } else {
            isNeedInitData = true;
        }

    }

    /**
     * A null or empty nickname, signature or portrait leaves that view as it was.
     */
    private void setKFInfo(KFBean kfBean) {
        //设置昵称
        String nickname = kfBean.getNickName();
        if (!TextUtils.isEmpty(nickname)) {
            username_inner.setText(nickname);
        }
        //设置个性签名
        String signature = kfBean.getSignature();
        if (!TextUtils.isEmpty(signature)) {
            username_outer.setText(signature);
        }
        //加载头像
        String portrait = kfBean.getPortrait();
        if (!TextUtils.isEmpty(portrait)) {
            loadPicture(portrait, iv_usericon, R.drawable.lorrolor_kf_portrait_default);
        }
    }

    private void loadPicture(final String path, final ImageView view, final int icon) {
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) return;
        // The thumbnail path is picthumbdir plus MD5Util.encode of the portrait URL plus .png, so
        // each URL maps to one cache file; the default portrait is passed for both icon arguments.
        String filaPath = globalUtil.picthumbdir + MD5Util.encode(path) + ".png";
        ImageShow imageShow = ImageShow.getInstance(getContext());
        imageShow.DisplayImageNoPlace(filaPath, path, view, icon, icon, 2);
    }


    /**
     * Forwards the code to the core manager's listener only when one is set.
     */
    private void updateKFStatus(int status) {
        if (WaiterCoreManager.getInstance().kfStatusChangedListerner != null) {
            WaiterCoreManager.getInstance().kfStatusChangedListerner.onChanged(status);
        }
    }

    @Override
    public void onChanged(int status) {
        // Arrives through the StatusChangeInstance registration made in initView; updates label
        // and icon first, then forwards the same code.
        NLogger.i("回传状态 : " + status);
        setNewUserStatus(status);
        updateKFStatus(status);
    }

    @Override
    public void onIM_FAILED() {

    }

    @Override
    public void onIM_OK() {

    }

    @Override
    public void updateNetStatus(int status) {

    }

    @Override
    public void clientOffline() {

    }

    @Override
    public void onDetach() {
        // Clears the shared listener only if it still points at this fragment, so a newer instance
        // that registered in the meantime keeps its hook.
        if (StatusChangeInstance.getInstance().listenner == this) {
            StatusChangeInstance.getInstance().setOnKFStatusChangedListenner(null);
        }
        super.onDetach();
    }

}
