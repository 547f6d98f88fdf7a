/*
 * Declares native calls for a test link, its error text, a text log and a test server; it loads no
 * library itself, so clinkapi-lib must be loaded first.
 */
package cn.ay.clinkapi;

public class ApiTest {
    public native int link(String hostname, int port);

    public native int closeLink();

    public native int ping();

    public native int sendData();

    public native int recvData();

    public native String getLastErrMsg();

    // 面向log的接口

    public native int addLog(String str);

    public native int clearLog();

    public native String getLog();

    public native boolean emptyLog();

    // 启动一个测试服务器
    public native int startTestServer(int port);
}
