// Stand-in for the maker's SDK: one shared executor for background work.
package cn.lorrolor.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NtThreadPools {
    private static final NtThreadPools INSTANCE = new NtThreadPools();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static NtThreadPools getInstance() {
        return INSTANCE;
    }

    public ExecutorService getThread() {
        return executor;
    }
}
