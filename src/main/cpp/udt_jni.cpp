// JNI glue of com.cyvolio.udt.UDT over the UDT4 library (Debian's libudt).

#include <jni.h>
#include <udt/udt.h>

#include <arpa/inet.h>
#include <algorithm>
#include <cstddef>
#include <cstring>
#include <set>
#include <string>
#include <vector>

namespace {

// CPerfMon fields by Java type; each name is both the C++ member and the TRACEINFO field.
#define PERF_LONG(X) X(msTimeStamp) X(pktSentTotal) X(pktRecvTotal) X(usSndDurationTotal) \
    X(pktSent) X(pktRecv) X(usSndDuration)
#define PERF_INT(X) X(pktSndLossTotal) X(pktRcvLossTotal) X(pktRetransTotal) X(pktSentACKTotal) \
    X(pktRecvACKTotal) X(pktSentNAKTotal) X(pktRecvNAKTotal) X(pktSndLoss) X(pktRcvLoss) \
    X(pktRetrans) X(pktSentACK) X(pktRecvACK) X(pktSentNAK) X(pktRecvNAK) X(pktFlowWindow) \
    X(pktCongestionWindow) X(pktFlightSize) X(byteAvailSndBuf) X(byteAvailRcvBuf)
#define PERF_DOUBLE(X) X(mbpsSendRate) X(mbpsRecvRate) X(usPktSndPeriod) X(msRTT) X(mbpsBandwidth)

struct PerfIds {
#define PERF_DECL(n) jfieldID n;
    PERF_LONG(PERF_DECL) PERF_INT(PERF_DECL) PERF_DOUBLE(PERF_DECL)
#undef PERF_DECL
};

struct Ids {
    jmethodID collIterator, collClear, collAdd;
    jmethodID itHasNext, itNext;
    jclass integerCls;
    jmethodID intValue, intValueOf;
    jmethodID enumOrdinal;
    jobjectArray statusValues;
    jclass errmsgCls;
    jmethodID errmsgInit;
    jfieldID saFamily, saData;
    jfieldID udSet;
    jfieldID tvSec, tvUsec;
    jmethodID inSkip, inRead, inReadArr;
    jmethodID outWrite;
    PerfIds perf;
} ids;

const int SA_DATA_OFF = offsetof(struct sockaddr, sa_data);
const int SEND_BLOCK = 364000;
const int RECV_BLOCK = 7280000;

jclass findClass(JNIEnv* env, const char* name, bool global)
{
    jclass cls = env->FindClass(name);
    if (cls && global) {
        jclass g = (jclass) env->NewGlobalRef(cls);
        env->DeleteLocalRef(cls);
        return g;
    }
    return cls;
}

bool initIds(JNIEnv* env)
{
    jclass c;
    if (!(c = findClass(env, "java/util/Collection", false))) return false;
    ids.collIterator = env->GetMethodID(c, "iterator", "()Ljava/util/Iterator;");
    ids.collClear = env->GetMethodID(c, "clear", "()V");
    ids.collAdd = env->GetMethodID(c, "add", "(Ljava/lang/Object;)Z");
    if (!(c = findClass(env, "java/util/Iterator", false))) return false;
    ids.itHasNext = env->GetMethodID(c, "hasNext", "()Z");
    ids.itNext = env->GetMethodID(c, "next", "()Ljava/lang/Object;");
    if (!(ids.integerCls = findClass(env, "java/lang/Integer", true))) return false;
    ids.intValue = env->GetMethodID(ids.integerCls, "intValue", "()I");
    ids.intValueOf = env->GetStaticMethodID(ids.integerCls, "valueOf", "(I)Ljava/lang/Integer;");
    if (!(c = findClass(env, "java/lang/Enum", false))) return false;
    ids.enumOrdinal = env->GetMethodID(c, "ordinal", "()I");

    if (!(c = findClass(env, "com/cyvolio/udt/UDT$UDTSTATUS", false))) return false;
    jmethodID values = env->GetStaticMethodID(c, "values", "()[Lcom/cyvolio/udt/UDT$UDTSTATUS;");
    if (!values) return false;
    jobject arr = env->CallStaticObjectMethod(c, values);
    if (env->ExceptionCheck() || !arr) return false;
    ids.statusValues = (jobjectArray) env->NewGlobalRef(arr);
    if (!(ids.errmsgCls = findClass(env, "com/cyvolio/udt/UDT$errmsg", true))) return false;
    ids.errmsgInit = env->GetMethodID(ids.errmsgCls, "<init>", "()V");
    if (!(c = findClass(env, "com/cyvolio/udt/UDT$sockaddr", false))) return false;
    ids.saFamily = env->GetFieldID(c, "sa_family", "I");
    ids.saData = env->GetFieldID(c, "sa_data", "[B");
    if (!(c = findClass(env, "com/cyvolio/udt/UDT$udset", false))) return false;
    ids.udSet = env->GetFieldID(c, "ud_set", "Ljava/util/Set;");
    if (!(c = findClass(env, "com/cyvolio/udt/UDT$timeval", false))) return false;
    ids.tvSec = env->GetFieldID(c, "tv_sec", "J");
    ids.tvUsec = env->GetFieldID(c, "tv_usec", "J");

    if (!(c = findClass(env, "java/io/InputStream", false))) return false;
    ids.inSkip = env->GetMethodID(c, "skip", "(J)J");
    ids.inRead = env->GetMethodID(c, "read", "()I");
    ids.inReadArr = env->GetMethodID(c, "read", "([BII)I");
    if (!(c = findClass(env, "java/io/OutputStream", false))) return false;
    ids.outWrite = env->GetMethodID(c, "write", "([BII)V");

    if (!(c = findClass(env, "com/cyvolio/udt/UDT$TRACEINFO", false))) return false;
#define PERF_FIND(n, sig) if (!(ids.perf.n = env->GetFieldID(c, #n, sig))) return false;
#define PERF_FIND_J(n) PERF_FIND(n, "J")
#define PERF_FIND_I(n) PERF_FIND(n, "I")
#define PERF_FIND_D(n) PERF_FIND(n, "D")
    PERF_LONG(PERF_FIND_J) PERF_INT(PERF_FIND_I) PERF_DOUBLE(PERF_FIND_D)
    return !env->ExceptionCheck();
}

void throwNew(JNIEnv* env, const char* cls, const char* msg)
{
    jclass c = env->FindClass(cls);
    if (c) env->ThrowNew(c, msg);
}

bool notNull(JNIEnv* env, jobject o, const char* what)
{
    if (o) return true;
    throwNew(env, "java/lang/NullPointerException", what);
    return false;
}

// buf must hold len bytes
bool checkRange(JNIEnv* env, jbyteArray buf, jint len)
{
    if (!notNull(env, buf, "buf")) return false;
    if (len >= 0 && len <= env->GetArrayLength(buf)) return true;
    throwNew(env, "java/lang/ArrayIndexOutOfBoundsException", "len");
    return false;
}

// sa_data holds the bytes that follow the family in the C struct; the length handed to UDT
// follows the family, size only bounds what is read from sa_data.
bool toNative(JNIEnv* env, jobject jaddr, jint size, sockaddr_storage* ss, int* len)
{
    if (!notNull(env, jaddr, "addr")) return false;
    memset(ss, 0, sizeof *ss);
    int family = env->GetIntField(jaddr, ids.saFamily);
    ss->ss_family = (sa_family_t) family;
    int n = 0;
    jbyteArray data = (jbyteArray) env->GetObjectField(jaddr, ids.saData);
    if (data) {
        n = std::min(std::min((int) env->GetArrayLength(data), (int) size), (int) sizeof *ss - SA_DATA_OFF);
        n = std::max(n, 0);
        env->GetByteArrayRegion(data, 0, n, (jbyte*) ss + SA_DATA_OFF);
        env->DeleteLocalRef(data);
    }
    if (family == AF_INET) *len = sizeof(sockaddr_in);
    else if (family == AF_INET6) *len = sizeof(sockaddr_in6);
    else *len = SA_DATA_OFF + n;
    return true;
}

void fromNative(JNIEnv* env, jobject jaddr, jint size, const sockaddr_storage& ss, int len)
{
    env->SetIntField(jaddr, ids.saFamily, ss.ss_family);
    jbyteArray data = (jbyteArray) env->GetObjectField(jaddr, ids.saData);
    if (!data) {
        data = env->NewByteArray(std::max((int) size, 0));
        if (!data) return;
        env->SetObjectField(jaddr, ids.saData, data);
    }
    int n = std::min(std::min(len - SA_DATA_OFF, (int) size), (int) env->GetArrayLength(data));
    if (n > 0) env->SetByteArrayRegion(data, 0, n, (const jbyte*) &ss + SA_DATA_OFF);
    env->DeleteLocalRef(data);
}

template <class F>
bool forEachInt(JNIEnv* env, jobject coll, F f)
{
    jobject it = env->CallObjectMethod(coll, ids.collIterator);
    if (env->ExceptionCheck()) return false;
    while (env->CallBooleanMethod(it, ids.itHasNext) && !env->ExceptionCheck()) {
        jobject o = env->CallObjectMethod(it, ids.itNext);
        if (env->ExceptionCheck() || !notNull(env, o, "socket id")) return false;
        jint v = env->CallIntMethod(o, ids.intValue);
        if (env->ExceptionCheck()) return false;
        f(v);
        env->DeleteLocalRef(o);
    }
    env->DeleteLocalRef(it);
    return !env->ExceptionCheck();
}

template <class C>
bool replaceInts(JNIEnv* env, jobject coll, const C& values)
{
    env->CallVoidMethod(coll, ids.collClear);
    for (typename C::const_iterator i = values.begin(); i != values.end(); ++i) {
        if (env->ExceptionCheck()) return false;
        jobject o = env->CallStaticObjectMethod(ids.integerCls, ids.intValueOf, (jint) *i);
        if (env->ExceptionCheck()) return false;
        env->CallBooleanMethod(coll, ids.collAdd, o);
        env->DeleteLocalRef(o);
    }
    return !env->ExceptionCheck();
}

struct IntInserter {
    std::set<int>* s;
    void operator()(int v) { s->insert(v); }
};

// a set argument of select/epoll_wait: NULL in UDT when the Java side gives none
struct SetArg {
    jobject coll;
    std::set<int> values;
    std::set<int>* ptr() { return coll ? &values : NULL; }
};

bool softStop(int code)
{
    return code == CUDTException::EASYNCSND || code == CUDTException::EASYNCRCV
            || code == CUDTException::ETIMEOUT;
}

bool pathOf(JNIEnv* env, jbyteArray file, std::string* path)
{
    if (!notNull(env, file, "file")) return false;
    path->assign(env->GetArrayLength(file), '\0');
    if (!path->empty()) env->GetByteArrayRegion(file, 0, path->size(), (jbyte*) &(*path)[0]);
    return true;
}

// one output array of epoll_wait2 with its count: the array length is the capacity
struct ArrayOut {
    jintArray arr, num;
    std::set<int> ready;

    bool init(JNIEnv* env, jintArray a, jintArray n)
    {
        arr = a;
        num = n;
        if (a && n && env->GetArrayLength(n) < 1) {
            throwNew(env, "java/lang/ArrayIndexOutOfBoundsException", "count");
            return false;
        }
        return true;
    }
    std::set<int>* ptr() { return arr && num ? &ready : NULL; }
    void write(JNIEnv* env)
    {
        if (!arr || !num) return;
        std::vector<jint> fds(ready.begin(), ready.end());
        jint count = std::min((jint) fds.size(), env->GetArrayLength(arr));
        if (count > 0) env->SetIntArrayRegion(arr, 0, count, &fds[0]);
        env->SetIntArrayRegion(num, 0, 1, &count);
    }
};

// events: the flags of all entries together (UDT_EPOLL_IN 1, OUT 4, ERR 8); null watches every event
bool eventsOf(JNIEnv* env, jintArray events, int* flags)
{
    *flags = 0;
    if (!events) return true;
    jsize n = env->GetArrayLength(events);
    std::vector<jint> v(n + 1);
    env->GetIntArrayRegion(events, 0, n, &v[0]);
    for (jsize i = 0; i < n; i++) *flags |= v[i];
    return !env->ExceptionCheck();
}

}  // namespace

extern "C" {

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void*)
{
    JNIEnv* env;
    if (vm->GetEnv((void**) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    return initIds(env) ? JNI_VERSION_1_6 : JNI_ERR;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_startup(JNIEnv*, jobject)
{
    return UDT::startup();
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_cleanup(JNIEnv*, jobject)
{
    return UDT::cleanup();
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_socket(JNIEnv*, jobject, jint af, jint type, jint protocol)
{
    return UDT::socket(af, type, protocol);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_getlasterror_1code(JNIEnv*, jobject)
{
    return UDT::getlasterror_code();
}

JNIEXPORT jbyteArray JNICALL Java_com_cyvolio_udt_UDT_getlasterror_1desc(JNIEnv* env, jobject)
{
    const char* desc = UDT::getlasterror_desc();
    jsize n = desc ? strlen(desc) : 0;
    jbyteArray arr = env->NewByteArray(n);
    if (arr && n > 0) env->SetByteArrayRegion(arr, 0, n, (const jbyte*) desc);
    return arr;
}

JNIEXPORT jobject JNICALL Java_com_cyvolio_udt_UDT_getlasterror(JNIEnv* env, jobject)
{
    return env->NewObject(ids.errmsgCls, ids.errmsgInit);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_getsockname(JNIEnv* env, jobject, jint usock, jobject name, jint namelen)
{
    if (!notNull(env, name, "name")) return UDT::ERROR;
    sockaddr_storage ss;
    memset(&ss, 0, sizeof ss);
    int len = sizeof ss;
    int ret = UDT::getsockname(usock, (sockaddr*) &ss, &len);
    if (ret == 0) fromNative(env, name, namelen, ss, len);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_getpeername(JNIEnv* env, jobject, jint usock, jobject name, jint namelen)
{
    if (!notNull(env, name, "name")) return UDT::ERROR;
    sockaddr_storage ss;
    memset(&ss, 0, sizeof ss);
    int len = sizeof ss;
    int ret = UDT::getpeername(usock, (sockaddr*) &ss, &len);
    if (ret == 0) fromNative(env, name, namelen, ss, len);
    return ret;
}

JNIEXPORT jobject JNICALL Java_com_cyvolio_udt_UDT_getsockstate(JNIEnv* env, jobject, jint usock)
{
    // UDTSTATUS starts at INIT = 1, the Java enum at ordinal 0
    int index = (int) UDT::getsockstate(usock) - 1;
    if (index < 0 || index >= env->GetArrayLength(ids.statusValues)) return NULL;
    return env->GetObjectArrayElement(ids.statusValues, index);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_getsockopt(JNIEnv* env, jobject, jint usock, jint level,
        jobject optname, jbyteArray optval, jint optlen)
{
    if (!notNull(env, optname, "optname") || !checkRange(env, optval, optlen)) return 0;
    int opt = env->CallIntMethod(optname, ids.enumOrdinal);
    if (env->ExceptionCheck()) return 0;
    // UDT writes the option's full width whatever optlen says
    jlong buf[8];
    memset(buf, 0, sizeof buf);
    int len = sizeof buf;
    if (UDT::getsockopt(usock, level, (UDT::SOCKOPT) opt, buf, &len) == UDT::ERROR) return 0;
    env->SetByteArrayRegion(optval, 0, std::min((int) optlen, len), (const jbyte*) buf);
    return len;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_setsockopt(JNIEnv* env, jobject, jint usock, jint level,
        jobject optname, jbyteArray optval, jint optlen)
{
    if (!notNull(env, optname, "optname") || !checkRange(env, optval, optlen)) return UDT::ERROR;
    int opt = env->CallIntMethod(optname, ids.enumOrdinal);
    if (env->ExceptionCheck()) return UDT::ERROR;
    // UDT reads the option's full width whatever optlen says
    jlong buf[8];
    memset(buf, 0, sizeof buf);
    int len = std::min((int) optlen, (int) sizeof buf);
    env->GetByteArrayRegion(optval, 0, len, (jbyte*) buf);
    return UDT::setsockopt(usock, level, (UDT::SOCKOPT) opt, buf, len);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_connect(JNIEnv* env, jobject, jint usock, jobject addr, jint size)
{
    sockaddr_storage ss;
    int len;
    if (!toNative(env, addr, size, &ss, &len)) return UDT::ERROR;
    return UDT::connect(usock, (sockaddr*) &ss, len);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_listen(JNIEnv*, jobject, jint usock, jint backlog)
{
    return UDT::listen(usock, backlog);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_accept(JNIEnv* env, jobject, jint usock, jobject addr, jint size)
{
    if (!addr) return UDT::accept(usock, NULL, NULL);
    sockaddr_storage ss;
    memset(&ss, 0, sizeof ss);
    int len = sizeof ss;
    UDTSOCKET peer = UDT::accept(usock, (sockaddr*) &ss, &len);
    if (peer != UDT::INVALID_SOCK) fromNative(env, addr, size, ss, len);
    return peer;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_bind(JNIEnv* env, jobject, jint usock, jobject addr, jint size)
{
    sockaddr_storage ss;
    int len;
    if (!toNative(env, addr, size, &ss, &len)) return UDT::ERROR;
    return UDT::bind(usock, (sockaddr*) &ss, len);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_bind2(JNIEnv*, jobject, jint usock, jint port)
{
    // any local address at port; an IPv6 socket refuses the IPv4 form with EINVPARAM
    sockaddr_in in4;
    memset(&in4, 0, sizeof in4);
    in4.sin_family = AF_INET;
    in4.sin_addr.s_addr = htonl(INADDR_ANY);
    in4.sin_port = htons((uint16_t) port);
    int ret = UDT::bind(usock, (sockaddr*) &in4, sizeof in4);
    if (ret == UDT::ERROR && UDT::getlasterror_code() == CUDTException::EINVPARAM) {
        sockaddr_in6 in6;
        memset(&in6, 0, sizeof in6);
        in6.sin6_family = AF_INET6;
        in6.sin6_addr = in6addr_any;
        in6.sin6_port = htons((uint16_t) port);
        ret = UDT::bind(usock, (sockaddr*) &in6, sizeof in6);
    }
    return ret;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_send(JNIEnv* env, jobject, jint usock, jbyteArray buf, jint len, jint flags)
{
    if (!checkRange(env, buf, len)) return UDT::ERROR;
    std::vector<char> data(len + 1);
    env->GetByteArrayRegion(buf, 0, len, (jbyte*) &data[0]);
    return UDT::send(usock, &data[0], len, flags);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_recv(JNIEnv* env, jobject, jint usock, jbyteArray buf, jint len, jint flags)
{
    if (!checkRange(env, buf, len)) return UDT::ERROR;
    std::vector<char> data(len + 1);
    int n = UDT::recv(usock, &data[0], len, flags);
    if (n > 0) env->SetByteArrayRegion(buf, 0, n, (const jbyte*) &data[0]);
    return n;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_sendmsg(JNIEnv* env, jobject, jint usock, jbyteArray buf, jint len,
        jint ttl, jboolean inorder)
{
    if (!checkRange(env, buf, len)) return UDT::ERROR;
    std::vector<char> data(len + 1);
    env->GetByteArrayRegion(buf, 0, len, (jbyte*) &data[0]);
    return UDT::sendmsg(usock, &data[0], len, ttl, inorder == JNI_TRUE);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_recvmsg(JNIEnv* env, jobject, jint usock, jbyteArray buffer, jint buffer_size)
{
    if (!checkRange(env, buffer, buffer_size)) return UDT::ERROR;
    std::vector<char> data(buffer_size + 1);
    int n = UDT::recvmsg(usock, &data[0], buffer_size);
    if (n > 0) env->SetByteArrayRegion(buffer, 0, n, (const jbyte*) &data[0]);
    return n;
}

JNIEXPORT jlong JNICALL Java_com_cyvolio_udt_UDT_sendfile2(JNIEnv* env, jobject, jint usock, jbyteArray file,
        jlong offset, jlong size, jint block)
{
    std::string path;
    if (!pathOf(env, file, &path)) return UDT::ERROR;
    int64_t ofs = offset;
    return UDT::sendfile2(usock, path.c_str(), &ofs, size, block > 0 ? block : SEND_BLOCK);
}

JNIEXPORT jlong JNICALL Java_com_cyvolio_udt_UDT_recvfile2(JNIEnv* env, jobject, jint usock, jbyteArray file,
        jlong ofs, jlong size, jint block)
{
    std::string path;
    if (!pathOf(env, file, &path)) return UDT::ERROR;
    int64_t offset = ofs;
    return UDT::recvfile2(usock, path.c_str(), &offset, size, block > 0 ? block : RECV_BLOCK);
}

// The stream is read from its start: offset bytes are skipped, then up to size bytes are sent in
// block-sized chunks. A non-blocking socket or a send timeout ends the call early with the count sent.
JNIEXPORT jlong JNICALL Java_com_cyvolio_udt_UDT_sendfile(JNIEnv* env, jobject, jint usock, jobject ifs,
        jlong offset, jlong size, jint block)
{
    if (!notNull(env, ifs, "ifs")) return UDT::ERROR;
    for (jlong left = offset; left > 0; ) {
        jlong n = env->CallLongMethod(ifs, ids.inSkip, left);
        if (env->ExceptionCheck()) return UDT::ERROR;
        if (n <= 0) {
            jint b = env->CallIntMethod(ifs, ids.inRead);
            if (env->ExceptionCheck()) return UDT::ERROR;
            if (b < 0) return 0;
            n = 1;
        }
        left -= n;
    }
    if (size <= 0) return 0;
    jint unit = (jint) std::min<jlong>(block > 0 ? block : SEND_BLOCK, size);
    jbyteArray jbuf = env->NewByteArray(unit);
    if (!jbuf) return UDT::ERROR;
    std::vector<char> buf(unit);
    jlong sent = 0;
    while (sent < size) {
        jint got = env->CallIntMethod(ifs, ids.inReadArr, jbuf, 0, (jint) std::min<jlong>(unit, size - sent));
        if (env->ExceptionCheck()) return UDT::ERROR;
        if (got <= 0) break;
        env->GetByteArrayRegion(jbuf, 0, got, (jbyte*) &buf[0]);
        for (int off = 0; off < got; ) {
            int n = UDT::send(usock, &buf[off], got - off, 0);
            if (n == UDT::ERROR && !softStop(UDT::getlasterror_code())) return UDT::ERROR;
            if (n <= 0) return sent + off;
            off += n;
        }
        sent += got;
    }
    env->DeleteLocalRef(jbuf);
    return sent;
}

// An OutputStream cannot seek: it is written from where it stands, which the caller has put at
// offset. A non-blocking socket or a receive timeout ends the call early with the count written.
JNIEXPORT jlong JNICALL Java_com_cyvolio_udt_UDT_recvfile(JNIEnv* env, jobject, jint usock, jobject ofs,
        jlong, jlong size, jint block)
{
    if (!notNull(env, ofs, "ofs")) return UDT::ERROR;
    if (size <= 0) return 0;
    jint unit = (jint) std::min<jlong>(block > 0 ? block : RECV_BLOCK, size);
    jbyteArray jbuf = env->NewByteArray(unit);
    if (!jbuf) return UDT::ERROR;
    std::vector<char> buf(unit);
    jlong received = 0;
    while (received < size) {
        int n = UDT::recv(usock, &buf[0], (int) std::min<jlong>(unit, size - received), 0);
        if (n == UDT::ERROR && !softStop(UDT::getlasterror_code())) return UDT::ERROR;
        if (n <= 0) break;
        env->SetByteArrayRegion(jbuf, 0, n, (const jbyte*) &buf[0]);
        env->CallVoidMethod(ofs, ids.outWrite, jbuf, 0, n);
        if (env->ExceptionCheck()) return UDT::ERROR;
        received += n;
    }
    env->DeleteLocalRef(jbuf);
    return received;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_select(JNIEnv* env, jobject, jint nfds, jobject readfds,
        jobject writefds, jobject exceptfds, jobject timeout)
{
    jobject udsets[3] = { readfds, writefds, exceptfds };
    SetArg sets[3];
    for (int i = 0; i < 3; i++) {
        sets[i].coll = udsets[i] ? env->GetObjectField(udsets[i], ids.udSet) : NULL;
        IntInserter add = { &sets[i].values };
        if (sets[i].coll && !forEachInt(env, sets[i].coll, add)) return UDT::ERROR;
    }
    timeval tv;
    if (timeout) {
        tv.tv_sec = env->GetLongField(timeout, ids.tvSec);
        tv.tv_usec = env->GetLongField(timeout, ids.tvUsec);
    }
    int ret = UDT::select(nfds, sets[0].ptr(), sets[1].ptr(), sets[2].ptr(), timeout ? &tv : NULL);
    if (ret != UDT::ERROR) {
        for (int i = 0; i < 3; i++) {
            if (sets[i].coll && !replaceInts(env, sets[i].coll, sets[i].values)) return UDT::ERROR;
        }
    }
    return ret;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_selectEx(JNIEnv* env, jobject, jobject records, jobject readfds,
        jobject writefds, jobject exceptfds, jlong msTimeOut)
{
    if (!notNull(env, records, "records")) return UDT::ERROR;
    std::vector<int> fds;
    struct Appender {
        std::vector<int>* v;
        void operator()(int x) { v->push_back(x); }
    } append = { &fds };
    if (!forEachInt(env, records, append)) return UDT::ERROR;
    jobject lists[3] = { readfds, writefds, exceptfds };
    std::vector<int> out[3];
    int ret = UDT::selectEx(fds, readfds ? &out[0] : NULL, writefds ? &out[1] : NULL,
            exceptfds ? &out[2] : NULL, msTimeOut);
    if (ret != UDT::ERROR) {
        for (int i = 0; i < 3; i++) {
            if (lists[i] && !replaceInts(env, lists[i], out[i])) return UDT::ERROR;
        }
    }
    return ret;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_epoll_1create(JNIEnv*, jobject)
{
    return UDT::epoll_create();
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_epoll_1add_1usock(JNIEnv* env, jobject, jint eid, jint u, jintArray events)
{
    int flags;
    if (!eventsOf(env, events, &flags)) return UDT::ERROR;
    return UDT::epoll_add_usock(eid, u, events ? &flags : NULL);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_epoll_1add_1ssock(JNIEnv* env, jobject, jint eid, jint s, jintArray events)
{
    int flags;
    if (!eventsOf(env, events, &flags)) return UDT::ERROR;
    return UDT::epoll_add_ssock(eid, s, events ? &flags : NULL);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_epoll_1remove_1usock(JNIEnv*, jobject, jint eid, jint u)
{
    return UDT::epoll_remove_usock(eid, u);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_epoll_1remove_1ssock(JNIEnv*, jobject, jint eid, jint s)
{
    return UDT::epoll_remove_ssock(eid, s);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_epoll_1wait(JNIEnv* env, jobject, jint eid, jobject readfds,
        jobject writefds, jlong msTimeOut, jobject lrfds, jobject lwfds)
{
    SetArg sets[4];
    sets[0].coll = readfds;
    sets[1].coll = writefds;
    sets[2].coll = lrfds;
    sets[3].coll = lwfds;
    int ret = UDT::epoll_wait(eid, sets[0].ptr(), sets[1].ptr(), msTimeOut, sets[2].ptr(), sets[3].ptr());
    // UDT empties the sets even when it times out
    for (int i = 0; i < 4; i++) {
        if (sets[i].coll && !replaceInts(env, sets[i].coll, sets[i].values)) return UDT::ERROR;
    }
    return ret;
}

// Each socket array holds as many ids as its length; its count array gets the number written.
// Built on epoll_wait: libudt's epoll_wait2 leaves a count at its capacity when that set is empty.
JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_epoll_1wait2(JNIEnv* env, jobject, jint eid, jintArray readfds,
        jintArray writefds, jintArray lrfds, jintArray lwfds, jlong msTimeOut, jintArray rnum, jintArray wnum,
        jintArray lrnum, jintArray lwnum)
{
    ArrayOut r, w, lr, lw;
    if (!r.init(env, readfds, rnum) || !w.init(env, writefds, wnum) || !lr.init(env, lrfds, lrnum)
            || !lw.init(env, lwfds, lwnum)) {
        return UDT::ERROR;
    }
    int ret = UDT::epoll_wait(eid, r.ptr(), w.ptr(), msTimeOut, lr.ptr(), lw.ptr());
    r.write(env);
    w.write(env);
    lr.write(env);
    lw.write(env);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_epoll_1release(JNIEnv*, jobject, jint eid)
{
    return UDT::epoll_release(eid);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_close(JNIEnv*, jobject, jint usock)
{
    return UDT::close(usock);
}

JNIEXPORT jint JNICALL Java_com_cyvolio_udt_UDT_perfmon(JNIEnv* env, jobject, jint usock, jobject perf, jboolean clear)
{
    if (!notNull(env, perf, "perf")) return UDT::ERROR;
    UDT::TRACEINFO p;
    memset(&p, 0, sizeof p);
    int ret = UDT::perfmon(usock, &p, clear == JNI_TRUE);
    if (ret == UDT::ERROR) return ret;
#define PERF_SET_J(n) env->SetLongField(perf, ids.perf.n, (jlong) p.n);
#define PERF_SET_I(n) env->SetIntField(perf, ids.perf.n, (jint) p.n);
#define PERF_SET_D(n) env->SetDoubleField(perf, ids.perf.n, (jdouble) p.n);
    PERF_LONG(PERF_SET_J) PERF_INT(PERF_SET_I) PERF_DOUBLE(PERF_SET_D)
    return ret;
}

}  // extern "C"
