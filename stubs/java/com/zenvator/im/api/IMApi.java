/*
 * Stand-in for the native IM/SIP engine (libIMApi), which can't be had here: the members that
 * IMService calls. Accounts added on it register at once and reach each other inside this process:
 * a message to another registered account is delivered to that account's callback and acknowledged
 * to the sender with 200 (404 when the peer is not registered, 503 when the sender is not); a call
 * rings at the peer, and answer, hang-up and the call states (pjsip's: 1 calling, 3 early,
 * 4 connecting, 5 confirmed, 6 disconnected by the other side, 7 hung up here) reach both sides.
 * Each side knows the call by its own id: the caller by the one it gave, the callee by that id
 * with "-in". No audio or video is carried. Callbacks run on one engine
 * thread, as a native engine's do. Each account keeps the callback that was set when it was added.
 */
package com.zenvator.im.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMApi {
    private static final SystemApi systemApi = new SystemApi();
    private static final SystemConfigApi systemConfigApi = new SystemConfigApi();
    private static final UserApi userApi = new UserApi();
    private static final ExecutorService engineThread = Executors.newSingleThreadExecutor();
    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Call> calls = new ConcurrentHashMap<>();
    private static volatile IFC_IMCallBack callBack;

    private static class Account {
        final IMAccountConfig config;
        final IFC_IMCallBack callBack;
        boolean registered;

        Account(IMAccountConfig config, IFC_IMCallBack callBack) {
            this.config = config;
            this.callBack = callBack;
        }
    }

    private static class Call {
        final String caller;
        final String callee;
        final boolean video;
        final String callerId;
        final String calleeId;

        Call(String caller, String callee, boolean video, String callerId) {
            this.caller = caller;
            this.callee = callee;
            this.video = video;
            this.callerId = callerId;
            this.calleeId = callerId + "-in";
        }
    }

    public static SystemApi IMSystemApi() {
        return systemApi;
    }

    public static SystemConfigApi IMSystemConfigApi() {
        return systemConfigApi;
    }

    public static UserApi IMUserApi() {
        return userApi;
    }

    public static void setIMCallBackApi(IFC_IMCallBack handler) {
        callBack = handler;
    }

    private static void post(Runnable event) {
        engineThread.execute(event);
    }

    /** The engine's dates are RFC 1123 strings. */
    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    private static Account registered(String account) {
        Account a = account == null ? null : accounts.get(account);
        return a != null && a.registered ? a : null;
    }

    private static void setRegistered(final Account account, final boolean registered) {
        account.registered = registered;
        post(new Runnable() {
            @Override
            public void run() {
                if (account.callBack != null) {
                    account.callBack.onRegState(registered ? 200 : 503, registered ? 1 : 0);
                }
            }
        });
    }

    private static void callState(String account, final String callId, final int state, final int code) {
        final Account a = accounts.get(account);
        if (a != null && a.callBack != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    a.callBack.onCallState(callId, state, code);
                }
            });
        }
    }

    public static class SystemApi {
        public int start(IMCommonConfig config) {
            return 0;
        }

        public int stop() {
            return 0;
        }
    }

    public static class SystemConfigApi {
        /** Adds the account, which registers when it has a server domain and a password. */
        public int addAccount(IMAccountConfig config) {
            Account account = new Account(config, callBack);
            accounts.put(config.getAccount(), account);
            boolean valid = !isEmpty(config.getImServerDomain()) && !isEmpty(config.getPassword());
            setRegistered(account, valid);
            return 0;
        }

        public int deleteAccount(String account) {
            accounts.remove(account);
            return 0;
        }

        public int modifyAccountConfig(IMAccountConfig config) {
            Account account = accounts.get(config.getAccount());
            if (account != null) {
                account.config.setToken(config.getToken());
            }
            return 0;
        }

        public int accountRegister(String account) {
            Account a = accounts.get(account);
            if (a != null) {
                setRegistered(a, true);
            }
            return 0;
        }

        public int accountUnRegister(String account) {
            Account a = accounts.get(account);
            if (a != null) {
                setRegistered(a, false);
            }
            return 0;
        }

        public IMAccountStateInfo getAccountStateInfo(String account) {
            Account a = accounts.get(account);
            boolean active = a != null && a.registered;
            return new IMAccountStateInfo(account, active, active ? 300 : 0, active);
        }

        /** The resolution of a video call, "WxH"; empty for an audio or unknown call. */
        public String getCallResolution(String callId) {
            Call call = calls.get(callId);
            return call != null && call.video ? "352x288" : "";
        }

        private static boolean isEmpty(String s) {
            return s == null || s.length() == 0;
        }
    }

    public static class UserApi {
        public int setCodecParam(IMCodecParam param) {
            return 0;
        }

        public int sendTypingIndication(final String from, String to, final boolean typing) {
            final Account peer = registered(to);
            if (peer != null && peer.callBack != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        peer.callBack.onTypingIndication(from, typing);
                    }
                });
            }
            return 0;
        }

        /**
         * Delivers the message to a registered peer and acknowledges it to the sender: 200, 404
         * when the peer is not registered, 503 when the sender is not.
         */
        public int sendMessage(final String from, final String to, final String mimeType, final String content,
                               final String callId) {
            final Account sender = accounts.get(from);
            final boolean online = sender != null && sender.registered;
            final Account peer = online ? registered(to) : null;
            final String date = now();
            post(new Runnable() {
                @Override
                public void run() {
                    if (peer != null && peer.callBack != null) {
                        peer.callBack.onReceiveMessageState(callId, from, to, mimeType, content, date);
                    }
                    if (sender != null && sender.callBack != null) {
                        sender.callBack.onSendMessageState(callId, date, !online ? 503 : peer != null ? 200 : 404);
                    }
                }
            });
            return 0;
        }

        /** Rings a registered peer; an absent peer ends the call with 404. */
        public int makeCall(final String from, final String peer, final String consultType, final String callId,
                            final boolean isVideo) {
            if (registered(from) == null) {
                return -1;
            }
            final Account callee = registered(peer);
            final Call call = new Call(from, peer, isVideo, callId);
            calls.put(callId, call);
            callState(from, callId, 1, 0);
            if (callee == null) {
                calls.remove(callId);
                callState(from, callId, 6, 404);
                return 0;
            }
            calls.put(call.calleeId, call);
            final String date = now();
            post(new Runnable() {
                @Override
                public void run() {
                    if (callee.callBack != null) {
                        callee.callBack.onIncomingCall(isVideo, call.calleeId, from, peer, consultType, date,
                                isVideo ? "352x288" : "");
                    }
                }
            });
            return 0;
        }

        /** 180 rings: both sides are early (3); 200 connects both sides. */
        public int answer(String callId, int code) {
            Call call = calls.get(callId);
            if (call == null) {
                return -1;
            }
            if (code == 180) {
                callState(call.caller, call.callerId, 3, 180);
                callState(call.callee, call.calleeId, 3, 180);
            } else if (code == 200) {
                callState(call.caller, call.callerId, 4, 200);
                callState(call.caller, call.callerId, 5, 200);
                callState(call.callee, call.calleeId, 5, 200);
            }
            return 0;
        }

        /** Ends the call: the side whose id it is hung up (7, with the code), the other side is disconnected (6). */
        public int hangup(String callId, int code) {
            Call call = calls.get(callId);
            if (call == null) {
                return -1;
            }
            calls.remove(call.callerId);
            calls.remove(call.calleeId);
            boolean byCaller = callId.equals(call.callerId);
            callState(call.caller, call.callerId, byCaller ? 7 : 6, code);
            callState(call.callee, call.calleeId, byCaller ? 6 : 7, code);
            return 0;
        }

        public int setRenderWindow(String callId, IMWindow window) {
            return calls.containsKey(callId) ? 0 : -1;
        }

        public int toggleCamera(String callId) {
            return calls.containsKey(callId) ? 0 : -1;
        }

        public int toggleCamera(String callId, int deviceId) {
            return calls.containsKey(callId) ? 0 : -1;
        }
    }
}
