/*
 * Stand-in for the app's native library libaesutil (not served here): the JNI side of
 * com.galvito.baselib.util.EncryptUtils, over OpenSSL's libcrypto (EVP API, AES-256-GCM).
 *
 * The key is this stand-in's own fixed key, not the product's: SHA-256 of KEY_SEED below.
 * The Context argument is ignored; no caller check is made (STATE_AUTHORITY_ERROR is never
 * returned).
 *
 * encryptStr / decryptStr (MQTT frame bodies): the text is taken as UTF-8 and the answer is
 * Base64 (standard alphabet, '=' padding, no line breaks) of
 *     iv[12] | ciphertext[n] | tag[16]
 * decryptStr answers null for text it did not produce.
 *
 * encryptByteArray / decryptByteArray (picture files):
 *     offset 0   magic   "AESP"                      4 bytes
 *     offset 4   version 0 (getEncryptPicVer)         1 byte
 *     offset 5   imgW    big-endian unsigned int      4 bytes
 *     offset 9   imgH    big-endian unsigned int      4 bytes
 *     offset 13  iv                                   12 bytes
 *     offset 25  ciphertext                           n bytes (n = plain length)
 *     offset 25+n tag                                 16 bytes
 * The first 13 bytes are authenticated as additional data. decryptByteArray answers null for
 * bytes it did not produce.
 *
 * isEncryptImage: 0 (STATE_ENCRYPT_IMAGE) when the file starts with the magic and version above,
 * 1 (STATE_IMAGE_FILE) for any other readable file, -1 (STATE_FILE_ERROR) when it can't be read.
 *
 * createSecretKey(keyIndex): lowercase hex of HMAC-SHA256(key, UTF-8 of keyIndex).
 */

#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/rand.h>
#include <openssl/sha.h>

#define KEY_SEED "aesutil stand-in key (not the product's)"

#define STATE_FILE_ERROR (-1)
#define STATE_ENCRYPT_IMAGE 0
#define STATE_IMAGE_FILE 1

#define IV_LEN 12
#define TAG_LEN 16
#define PIC_MAGIC "AESP"
#define PIC_MAGIC_LEN 4
#define PIC_VERSION 0
#define PIC_HEADER_LEN (PIC_MAGIC_LEN + 1 + 4 + 4)

static void get_key(unsigned char key[32])
{
    SHA256((const unsigned char *) KEY_SEED, strlen(KEY_SEED), key);
}

/* out must hold in_len bytes; tag gets TAG_LEN bytes. Returns 1 on success. */
static int gcm_encrypt(const unsigned char *aad, int aad_len, const unsigned char *in, int in_len,
                       const unsigned char *iv, unsigned char *out, unsigned char *tag)
{
    unsigned char key[32];
    int len, ok = 0;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();

    if (ctx == NULL)
        return 0;
    get_key(key);
    if (EVP_EncryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, NULL, NULL) == 1
        && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_IVLEN, IV_LEN, NULL) == 1
        && EVP_EncryptInit_ex(ctx, NULL, NULL, key, iv) == 1
        && (aad_len == 0 || EVP_EncryptUpdate(ctx, NULL, &len, aad, aad_len) == 1)
        && (in_len == 0 || EVP_EncryptUpdate(ctx, out, &len, in, in_len) == 1)
        && EVP_EncryptFinal_ex(ctx, out + in_len, &len) == 1
        && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_GET_TAG, TAG_LEN, tag) == 1)
        ok = 1;
    EVP_CIPHER_CTX_free(ctx);
    OPENSSL_cleanse(key, sizeof(key));
    return ok;
}

/* out must hold in_len bytes. Returns 1 only when the tag checks. */
static int gcm_decrypt(const unsigned char *aad, int aad_len, const unsigned char *in, int in_len,
                       const unsigned char *iv, const unsigned char *tag, unsigned char *out)
{
    unsigned char key[32];
    int len, ok = 0;
    EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();

    if (ctx == NULL)
        return 0;
    get_key(key);
    if (EVP_DecryptInit_ex(ctx, EVP_aes_256_gcm(), NULL, NULL, NULL) == 1
        && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_IVLEN, IV_LEN, NULL) == 1
        && EVP_DecryptInit_ex(ctx, NULL, NULL, key, iv) == 1
        && (aad_len == 0 || EVP_DecryptUpdate(ctx, NULL, &len, aad, aad_len) == 1)
        && (in_len == 0 || EVP_DecryptUpdate(ctx, out, &len, in, in_len) == 1)
        && EVP_CIPHER_CTX_ctrl(ctx, EVP_CTRL_GCM_SET_TAG, TAG_LEN, (void *) tag) == 1
        && EVP_DecryptFinal_ex(ctx, out + in_len, &len) == 1)
        ok = 1;
    EVP_CIPHER_CTX_free(ctx);
    OPENSSL_cleanse(key, sizeof(key));
    return ok;
}

/* UTF-8 bytes of a Java string (String.getBytes("UTF-8")), so characters outside the BMP
 * come out as real UTF-8 rather than JNI's modified UTF-8. */
static jbyteArray utf8_bytes(JNIEnv *env, jstring str)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID mid;
    jstring charset;
    jbyteArray bytes;

    if (cls == NULL)
        return NULL;
    mid = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    charset = (*env)->NewStringUTF(env, "UTF-8");
    if (mid == NULL || charset == NULL)
        return NULL;
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, str, mid, charset);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    return bytes;
}

/* new String(bytes, "UTF-8") */
static jstring utf8_string(JNIEnv *env, const unsigned char *buf, int len)
{
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID mid;
    jstring charset, result;
    jbyteArray arr;

    if (cls == NULL)
        return NULL;
    mid = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    charset = (*env)->NewStringUTF(env, "UTF-8");
    arr = (*env)->NewByteArray(env, len);
    if (mid == NULL || charset == NULL || arr == NULL)
        return NULL;
    (*env)->SetByteArrayRegion(env, arr, 0, len, (const jbyte *) buf);
    result = (jstring) (*env)->NewObject(env, cls, mid, arr, charset);
    if ((*env)->ExceptionCheck(env))
        return NULL;
    return result;
}

static void put_be32(unsigned char *p, unsigned int v)
{
    p[0] = (unsigned char) (v >> 24);
    p[1] = (unsigned char) (v >> 16);
    p[2] = (unsigned char) (v >> 8);
    p[3] = (unsigned char) v;
}

JNIEXPORT jstring JNICALL
Java_com_galvito_baselib_util_EncryptUtils_encryptStr(JNIEnv *env, jclass clazz, jobject context,
                                                     jstring str)
{
    jbyteArray plain;
    jsize plain_len;
    int raw_len;
    unsigned char *raw = NULL;
    char *b64 = NULL;
    jbyte *p;
    jstring result = NULL;

    if (str == NULL)
        return NULL;
    plain = utf8_bytes(env, str);
    if (plain == NULL)
        return NULL;
    plain_len = (*env)->GetArrayLength(env, plain);
    raw_len = IV_LEN + plain_len + TAG_LEN;
    raw = malloc(raw_len);
    b64 = malloc(4 * ((raw_len + 2) / 3) + 1);
    p = (*env)->GetByteArrayElements(env, plain, NULL);
    if (raw != NULL && b64 != NULL && p != NULL
        && RAND_bytes(raw, IV_LEN) == 1
        && gcm_encrypt(NULL, 0, (const unsigned char *) p, plain_len, raw,
                       raw + IV_LEN, raw + IV_LEN + plain_len)) {
        EVP_EncodeBlock((unsigned char *) b64, raw, raw_len);
        result = (*env)->NewStringUTF(env, b64);
    }
    if (p != NULL)
        (*env)->ReleaseByteArrayElements(env, plain, p, JNI_ABORT);
    free(raw);
    free(b64);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_galvito_baselib_util_EncryptUtils_decryptStr(JNIEnv *env, jclass clazz, jobject context,
                                                     jstring str)
{
    const char *b64;
    size_t b64_len, pad = 0, i;
    int raw_len, plain_len;
    unsigned char *raw = NULL, *plain = NULL;
    jstring result = NULL;

    if (str == NULL)
        return NULL;
    b64 = (*env)->GetStringUTFChars(env, str, NULL);
    if (b64 == NULL)
        return NULL;
    b64_len = strlen(b64);
    if (b64_len == 0 || b64_len % 4 != 0)
        goto out;
    for (i = 0; i < b64_len; i++) {
        char c = b64[i];
        if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
              || c == '+' || c == '/' || (c == '=' && i >= b64_len - 2)))
            goto out;
    }
    if (b64[b64_len - 2] == '=' && b64[b64_len - 1] != '=')
        goto out;
    if (b64[b64_len - 1] == '=')
        pad++;
    if (b64[b64_len - 2] == '=')
        pad++;
    raw = malloc(b64_len / 4 * 3);
    if (raw == NULL)
        goto out;
    raw_len = EVP_DecodeBlock(raw, (const unsigned char *) b64, (int) b64_len);
    if (raw_len < 0)
        goto out;
    raw_len -= (int) pad;
    if (raw_len < IV_LEN + TAG_LEN)
        goto out;
    plain_len = raw_len - IV_LEN - TAG_LEN;
    plain = malloc(plain_len + 1);
    if (plain != NULL
        && gcm_decrypt(NULL, 0, raw + IV_LEN, plain_len, raw, raw + IV_LEN + plain_len, plain))
        result = utf8_string(env, plain, plain_len);
out:
    (*env)->ReleaseStringUTFChars(env, str, b64);
    free(raw);
    free(plain);
    return result;
}

JNIEXPORT jstring JNICALL
Java_com_galvito_baselib_util_EncryptUtils_createSecretKey(JNIEnv *env, jclass clazz,
                                                          jobject context, jstring keyIndex)
{
    static const char hex[] = "0123456789abcdef";
    unsigned char key[32], mac[32];
    unsigned int mac_len = 0;
    char out[65];
    jbyteArray idx;
    jsize idx_len;
    jbyte *p;
    unsigned int i;

    if (keyIndex == NULL)
        return NULL;
    idx = utf8_bytes(env, keyIndex);
    if (idx == NULL)
        return NULL;
    idx_len = (*env)->GetArrayLength(env, idx);
    p = (*env)->GetByteArrayElements(env, idx, NULL);
    if (p == NULL)
        return NULL;
    get_key(key);
    HMAC(EVP_sha256(), key, sizeof(key), (const unsigned char *) p, idx_len, mac, &mac_len);
    OPENSSL_cleanse(key, sizeof(key));
    (*env)->ReleaseByteArrayElements(env, idx, p, JNI_ABORT);
    if (mac_len != sizeof(mac))
        return NULL;
    for (i = 0; i < mac_len; i++) {
        out[2 * i] = hex[mac[i] >> 4];
        out[2 * i + 1] = hex[mac[i] & 0x0f];
    }
    out[2 * mac_len] = '\0';
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jint JNICALL
Java_com_galvito_baselib_util_EncryptUtils_isEncryptImage(JNIEnv *env, jclass clazz,
                                                         jobject context, jstring filePath)
{
    const char *path;
    FILE *f;
    unsigned char head[PIC_MAGIC_LEN + 1];
    size_t n;
    int state;

    if (filePath == NULL)
        return STATE_FILE_ERROR;
    path = (*env)->GetStringUTFChars(env, filePath, NULL);
    if (path == NULL)
        return STATE_FILE_ERROR;
    f = fopen(path, "rb");
    (*env)->ReleaseStringUTFChars(env, filePath, path);
    if (f == NULL)
        return STATE_FILE_ERROR;
    n = fread(head, 1, sizeof(head), f);
    if (ferror(f))
        state = STATE_FILE_ERROR;
    else if (n == sizeof(head) && memcmp(head, PIC_MAGIC, PIC_MAGIC_LEN) == 0
             && head[PIC_MAGIC_LEN] == PIC_VERSION)
        state = STATE_ENCRYPT_IMAGE;
    else
        state = STATE_IMAGE_FILE;
    fclose(f);
    return state;
}

JNIEXPORT jbyteArray JNICALL
Java_com_galvito_baselib_util_EncryptUtils_encryptByteArray(JNIEnv *env, jclass clazz,
                                                           jobject context, jbyteArray strInput,
                                                           jint imgW, jint imgH)
{
    jsize in_len;
    int out_len;
    unsigned char *out = NULL;
    jbyte *in;
    jbyteArray result = NULL;

    if (strInput == NULL)
        return NULL;
    in_len = (*env)->GetArrayLength(env, strInput);
    out_len = PIC_HEADER_LEN + IV_LEN + in_len + TAG_LEN;
    out = malloc(out_len);
    in = (*env)->GetByteArrayElements(env, strInput, NULL);
    if (out != NULL && in != NULL) {
        unsigned char *iv = out + PIC_HEADER_LEN;
        memcpy(out, PIC_MAGIC, PIC_MAGIC_LEN);
        out[PIC_MAGIC_LEN] = PIC_VERSION;
        put_be32(out + PIC_MAGIC_LEN + 1, (unsigned int) imgW);
        put_be32(out + PIC_MAGIC_LEN + 5, (unsigned int) imgH);
        if (RAND_bytes(iv, IV_LEN) == 1
            && gcm_encrypt(out, PIC_HEADER_LEN, (const unsigned char *) in, in_len, iv,
                           iv + IV_LEN, iv + IV_LEN + in_len)) {
            result = (*env)->NewByteArray(env, out_len);
            if (result != NULL)
                (*env)->SetByteArrayRegion(env, result, 0, out_len, (const jbyte *) out);
        }
    }
    if (in != NULL)
        (*env)->ReleaseByteArrayElements(env, strInput, in, JNI_ABORT);
    free(out);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_galvito_baselib_util_EncryptUtils_decryptByteArray(JNIEnv *env, jclass clazz,
                                                           jobject context, jbyteArray bmpSrc)
{
    jsize in_len;
    int plain_len;
    unsigned char *plain = NULL;
    const unsigned char *src;
    jbyte *in;
    jbyteArray result = NULL;

    if (bmpSrc == NULL)
        return NULL;
    in_len = (*env)->GetArrayLength(env, bmpSrc);
    if (in_len < PIC_HEADER_LEN + IV_LEN + TAG_LEN)
        return NULL;
    in = (*env)->GetByteArrayElements(env, bmpSrc, NULL);
    if (in == NULL)
        return NULL;
    src = (const unsigned char *) in;
    plain_len = in_len - PIC_HEADER_LEN - IV_LEN - TAG_LEN;
    if (memcmp(src, PIC_MAGIC, PIC_MAGIC_LEN) == 0 && src[PIC_MAGIC_LEN] == PIC_VERSION) {
        const unsigned char *iv = src + PIC_HEADER_LEN;
        plain = malloc(plain_len + 1);
        if (plain != NULL
            && gcm_decrypt(src, PIC_HEADER_LEN, iv + IV_LEN, plain_len, iv,
                           iv + IV_LEN + plain_len, plain)) {
            result = (*env)->NewByteArray(env, plain_len);
            if (result != NULL)
                (*env)->SetByteArrayRegion(env, result, 0, plain_len, (const jbyte *) plain);
        }
    }
    (*env)->ReleaseByteArrayElements(env, bmpSrc, in, JNI_ABORT);
    free(plain);
    return result;
}
