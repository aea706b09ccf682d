// Stand-in for the maker's SDK: the outcome of a sign-in.
package cn.lorrolor.manager.inf.outer;

public interface LorrolorLoginCallback {
    void successed();

    void failed(int error);
}
