/* Stand-in for the game's native library libcocos2dcpp (the C++ game is not in this repo): each
   native method of AppActivity prints its call on Java's System.out as one line, e.g. cbShare(0). */
#include <jni.h>

static void print(JNIEnv *env, const char *name, jstring arg) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID concat = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    jstring line = (*env)->NewStringUTF(env, name);
    line = (*env)->CallObjectMethod(env, line, concat, (*env)->NewStringUTF(env, "("));
    line = (*env)->CallObjectMethod(env, line, concat, arg);
    line = (*env)->CallObjectMethod(env, line, concat, (*env)->NewStringUTF(env, ")"));
    (*env)->CallVoidMethod(env, out, println, line);
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_seadog_AppActivity_getPrice(JNIEnv *env, jclass c, jobjectArray prices) {
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jmethodID toString = (*env)->GetStaticMethodID(env, arrays, "toString", "([Ljava/lang/Object;)Ljava/lang/String;");
    print(env, "getPrice", (*env)->CallStaticObjectMethod(env, arrays, toString, prices));
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_seadog_AppActivity_executeCpp(JNIEnv *env, jclass c, jstring message) {
    print(env, "executeCpp", message);
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_seadog_AppActivity_savedImage(JNIEnv *env, jclass c, jstring message) {
    print(env, "savedImage", message);
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_seadog_AppActivity_duplicatePurchase(JNIEnv *env, jclass c, jstring message) {
    print(env, "duplicatePurchase", message);
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_seadog_AppActivity_expansionRestore(JNIEnv *env, jclass c, jstring message) {
    print(env, "expansionRestore", message);
}

JNIEXPORT void JNICALL Java_jp_co_dalrenex_seadog_AppActivity_cbShare(JNIEnv *env, jclass c, jint i) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(I)Ljava/lang/String;");
    print(env, "cbShare", (*env)->CallStaticObjectMethod(env, string, valueOf, i));
}
