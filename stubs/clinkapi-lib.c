// Stand-in for the prebuilt native library clinkapi-lib: its JNI calls, over real sockets.
#include <jni.h>
#include <errno.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define JNI(type, cls, name, ...) JNIEXPORT type JNICALL Java_cn_ay_clinkapi_##cls##_##name(JNIEnv *env, jobject self, ##__VA_ARGS__)

static char err[256], *log_buf, data[4096];
static int link_fd = -1, log_len;

static int fail(const char *what) {
    snprintf(err, sizeof err, "%s: %s", what, errno ? strerror(errno) : "connection closed");
    return -1;
}

static int open_link(const char *host, const char *port) {
    struct addrinfo hints = {.ai_socktype = SOCK_STREAM}, *res;
    int rc = getaddrinfo(host, port, &hints, &res);
    if (rc) return snprintf(err, sizeof err, "getaddrinfo: %s", gai_strerror(rc)), -1;
    if (link_fd >= 0) close(link_fd);
    link_fd = socket(res->ai_family, SOCK_STREAM, 0);
    if (connect(link_fd, res->ai_addr, res->ai_addrlen)) rc = fail("connect"), close(link_fd), link_fd = -1;
    freeaddrinfo(res);
    return rc;
}

static int io_all(int fd, char *buf, int n, int sending) {
    errno = 0;
    for (int done = 0, k; done < n; done += k)
        if ((k = sending ? send(fd, buf + done, n - done, MSG_NOSIGNAL) : recv(fd, buf + done, n - done, 0)) <= 0)
            return fail(sending ? "send" : "recv");
    return n;
}

static void *serve(void *arg) {
    char buf[4096];
    for (long fd, n; (fd = accept((long) arg, NULL, NULL)) >= 0; close(fd))
        while ((n = recv(fd, buf, sizeof buf, 0)) > 0 && io_all(fd, buf, n, 1) == n);
    return NULL;
}

JNI(jint, Api, start, jstring config) {
    char host[256] = "", port[16] = "";
    const char *cfg = (*env)->GetStringUTFChars(env, config, NULL);
    sscanf(cfg, "%255[^:]:%15s", host, port);
    (*env)->ReleaseStringUTFChars(env, config, cfg);
    return open_link(host, port);
}

JNI(jint, Api, stop) {
    int rc = close(link_fd) ? fail("close") : 0;
    link_fd = -1;
    return rc;
}

JNI(jint, ApiTest, link, jstring hostname, jint port) {
    char service[16];
    const char *host = (*env)->GetStringUTFChars(env, hostname, NULL);
    snprintf(service, sizeof service, "%d", port);
    int rc = open_link(host, service);
    (*env)->ReleaseStringUTFChars(env, hostname, host);
    return rc;
}

JNI(jint, ApiTest, closeLink) {
    return Java_cn_ay_clinkapi_Api_stop(env, self);
}

JNI(jint, ApiTest, ping) {
    struct timespec a, b;
    clock_gettime(CLOCK_MONOTONIC, &a);
    if (io_all(link_fd, "ping", 4, 1) < 0 || io_all(link_fd, data, 4, 0) < 0) return -1;
    clock_gettime(CLOCK_MONOTONIC, &b);
    return (b.tv_sec - a.tv_sec) * 1000 + (b.tv_nsec - a.tv_nsec) / 1000000;
}

JNI(jint, ApiTest, sendData) {
    return io_all(link_fd, data, sizeof data, 1);
}

JNI(jint, ApiTest, recvData) {
    return io_all(link_fd, data, sizeof data, 0);
}

JNI(jstring, ApiTest, getLastErrMsg) {
    return (*env)->NewStringUTF(env, err);
}

JNI(jint, ApiTest, addLog, jstring str) {
    const char *s = (*env)->GetStringUTFChars(env, str, NULL);
    log_buf = realloc(log_buf, log_len + strlen(s) + 2);
    log_len += sprintf(log_buf + log_len, "%s\n", s);
    (*env)->ReleaseStringUTFChars(env, str, s);
    return 0;
}

JNI(jint, ApiTest, clearLog) {
    return log_len = 0;
}

JNI(jstring, ApiTest, getLog) {
    return (*env)->NewStringUTF(env, log_len ? log_buf : "");
}

JNI(jboolean, ApiTest, emptyLog) {
    return log_len == 0;
}

JNI(jint, ApiTest, startTestServer, jint port) {
    struct sockaddr_in addr = {AF_INET, htons(port), {htonl(INADDR_LOOPBACK)}};
    long fd = socket(AF_INET, SOCK_STREAM, 0);
    pthread_t t;
    if (bind(fd, (struct sockaddr *) &addr, sizeof addr) || listen(fd, 8)) return fail("bind"), close(fd), -1;
    pthread_create(&t, NULL, serve, (void *) fd);
    return pthread_detach(t);
}
