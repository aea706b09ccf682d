/*
 * Holds the app's custom push-receive permission name as a string constant.
 */
package cn.lorrolor.customerservice;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "cn.lorrolor.customerservice.permission.MIPUSH_RECEIVE";
    }
}
