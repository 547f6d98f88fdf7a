/*
 * Binds start and stop calls to the native clinkapi-lib library.
 */
package cn.ay.clinkapi;

public class Api {
    static {
        System.loadLibrary("clinkapi-lib");
    }

    public native int start(String config);

    public native int stop();
}
