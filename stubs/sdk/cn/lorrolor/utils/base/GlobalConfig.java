// Stand-in for the maker's SDK: what the app hands NSDKMsgUtils.init4app.
package cn.lorrolor.utils.base;

public class GlobalConfig {
    public String siteId;
    public String serverHeader;
}
