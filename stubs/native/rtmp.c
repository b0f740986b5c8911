/*
 * Stand-in for the push SDK's native "rtmp" library (not to be had): the JNI face of
 * com.le.share.streaming.rtmp.RtmpPublisher, handed on to Debian's librtmp, which does the RTMP
 * work. Audio and video go out as FLV-style AAC and AVC messages: a sequence header from
 * openaudio/openvideo, then one message per frame. Sends return 1 on success, connect 0.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include <librtmp/rtmp.h>

static RTMP *rtmp;
static char *url;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Sends one message of the stream; the lock is held. */
static int send_message(int type, const unsigned char *body, int size, int timestamp) {
    RTMPPacket packet;
    int ok;
    if (rtmp == NULL || !RTMP_IsConnected(rtmp) || !RTMPPacket_Alloc(&packet, size)) {
        return 0;
    }
    RTMPPacket_Reset(&packet);
    packet.m_packetType = type;
    packet.m_nChannel = type == RTMP_PACKET_TYPE_AUDIO ? 0x05 : 0x04;
    packet.m_headerType = RTMP_PACKET_SIZE_LARGE;
    packet.m_nTimeStamp = timestamp < 0 ? 0 : timestamp;
    packet.m_nInfoField2 = rtmp->m_stream_id;
    packet.m_nBodySize = size;
    memcpy(packet.m_body, body, size);
    ok = RTMP_SendPacket(rtmp, &packet, 0);
    RTMPPacket_Free(&packet);
    return ok ? 1 : 0;
}

static void close_locked(void) {
    if (rtmp != NULL) {
        RTMP_Close(rtmp);
        RTMP_Free(rtmp);
        rtmp = NULL;
    }
    free(url);
    url = NULL;
}

JNIEXPORT jint JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_rtmpconnect(JNIEnv *env, jclass cls, jstring jurl) {
    const char *chars = (*env)->GetStringUTFChars(env, jurl, NULL);
    int result = -1;
    pthread_mutex_lock(&lock);
    close_locked();
    url = strdup(chars);
    rtmp = RTMP_Alloc();
    RTMP_Init(rtmp);
    if (RTMP_SetupURL(rtmp, url)) {
        RTMP_EnableWrite(rtmp);
        if (RTMP_Connect(rtmp, NULL) && RTMP_ConnectStream(rtmp, 0)) {
            result = 0;
        }
    }
    if (result != 0) {
        close_locked();
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, jurl, chars);
    return result;
}

JNIEXPORT void JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_rtmpclose(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    close_locked();
    pthread_mutex_unlock(&lock);
}

/* The AAC sequence header: AAC LC, the rate's index, one channel. */
JNIEXPORT void JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_openaudio(JNIEnv *env, jclass cls, jint sampleRate, jint bits, jint bitrate) {
    static const int rates[] = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    int index = 4, i;
    unsigned char body[4];
    for (i = 0; i < 13; i++) {
        if (rates[i] == sampleRate) {
            index = i;
        }
    }
    body[0] = 0xAF;
    body[1] = 0x00;
    body[2] = (2 << 3) | (index >> 1);
    body[3] = ((index & 1) << 7) | (1 << 3);
    pthread_mutex_lock(&lock);
    send_message(RTMP_PACKET_TYPE_AUDIO, body, sizeof(body), 0);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_sendaudio(JNIEnv *env, jclass cls, jbyteArray frame, jint len, jint dts) {
    unsigned char *body = malloc(len + 2);
    int result;
    body[0] = 0xAF;
    body[1] = 0x01;
    (*env)->GetByteArrayRegion(env, frame, 0, len, (jbyte *) body + 2);
    pthread_mutex_lock(&lock);
    result = send_message(RTMP_PACKET_TYPE_AUDIO, body, len + 2, dts);
    pthread_mutex_unlock(&lock);
    free(body);
    return result;
}

/* The AVC sequence header: a decoder configuration record with one SPS and one PPS. */
JNIEXPORT void JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_openvideo(JNIEnv *env, jclass cls, jbyteArray jsps, jint spslen, jbyteArray jpps, jint ppslen) {
    int size = 16 + spslen + ppslen, n = 0;
    unsigned char *body = malloc(size);
    unsigned char *sps = body + 13;
    (*env)->GetByteArrayRegion(env, jsps, 0, spslen, (jbyte *) sps);
    body[n++] = 0x17;
    body[n++] = 0x00;
    body[n++] = 0;
    body[n++] = 0;
    body[n++] = 0;
    body[n++] = 0x01;
    body[n++] = spslen > 1 ? sps[1] : 0;
    body[n++] = spslen > 2 ? sps[2] : 0;
    body[n++] = spslen > 3 ? sps[3] : 0;
    body[n++] = 0xFF;
    body[n++] = 0xE1;
    body[n++] = (spslen >> 8) & 0xFF;
    body[n++] = spslen & 0xFF;
    n += spslen;
    body[n++] = 0x01;
    body[n++] = (ppslen >> 8) & 0xFF;
    body[n++] = ppslen & 0xFF;
    (*env)->GetByteArrayRegion(env, jpps, 0, ppslen, (jbyte *) body + n);
    pthread_mutex_lock(&lock);
    send_message(RTMP_PACKET_TYPE_VIDEO, body, size, 0);
    pthread_mutex_unlock(&lock);
    free(body);
}

JNIEXPORT jint JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_sendvideo(JNIEnv *env, jclass cls, jbyteArray frame, jint len, jboolean key, jint dts) {
    unsigned char *body = malloc(len + 9);
    int result;
    body[0] = key ? 0x17 : 0x27;
    body[1] = 0x01;
    body[2] = body[3] = body[4] = 0;
    body[5] = (len >> 24) & 0xFF;
    body[6] = (len >> 16) & 0xFF;
    body[7] = (len >> 8) & 0xFF;
    body[8] = len & 0xFF;
    (*env)->GetByteArrayRegion(env, frame, 0, len, (jbyte *) body + 9);
    pthread_mutex_lock(&lock);
    result = send_message(RTMP_PACKET_TYPE_VIDEO, body, len + 9, dts);
    pthread_mutex_unlock(&lock);
    free(body);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_le_share_streaming_rtmp_RtmpPublisher_getserveripaddress(JNIEnv *env, jobject self) {
    struct sockaddr_storage peer;
    socklen_t size = sizeof(peer);
    char text[INET6_ADDRSTRLEN] = "";
    pthread_mutex_lock(&lock);
    if (rtmp != NULL && getpeername(RTMP_Socket(rtmp), (struct sockaddr *) &peer, &size) == 0) {
        if (peer.ss_family == AF_INET) {
            inet_ntop(AF_INET, &((struct sockaddr_in *) &peer)->sin_addr, text, sizeof(text));
        } else {
            inet_ntop(AF_INET6, &((struct sockaddr_in6 *) &peer)->sin6_addr, text, sizeof(text));
        }
    }
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, text);
}
