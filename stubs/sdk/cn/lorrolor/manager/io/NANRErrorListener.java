// Stand-in for the maker's SDK: told when the SDK's work stalls.
package cn.lorrolor.manager.io;

public interface NANRErrorListener {
    void handleAnrError();
}
