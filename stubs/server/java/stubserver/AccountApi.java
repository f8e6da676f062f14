/*
 * Part of the stand-in for the app's back-end server: the account paths (users.json, feedback).
 * Passwords are kept as the MD5 text the app sends.
 */
package stubserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

class AccountApi {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(StubServer server) {
        final Store store = server.getStore();

        // loginName + MD5 password -> the user, or {} when either is wrong
        server.route("login", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                Map<String, String> user = store.find("users", "loginName", call.get("loginName"));
                Map<String, String> reply = new LinkedHashMap<String, String>();
                if (user != null && user.get("password").equalsIgnoreCase(call.get("password"))) {
                    for (String key : new String[] {"id", "name", "password", "phone", "headImg"}) {
                        reply.put(key, user.get(key) == null ? "" : user.get(key));
                    }
                }
                return reply;
            }
        });

        // 1 registered, 2 name taken, 0 refused
        server.route("regUser", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                String loginName = call.get("loginName");
                if (loginName.isEmpty() || call.get("password").isEmpty()) {
                    return "0";
                }
                if (store.find("users", "loginName", loginName) != null) {
                    return "2";
                }
                Map<String, String> user = new LinkedHashMap<String, String>();
                user.put("id", store.nextId("users"));
                user.put("loginName", loginName);
                user.put("name", call.get("name"));
                user.put("email", call.get("email"));
                user.put("phone", call.get("phone"));
                user.put("password", call.get("password"));
                user.put("headImg", "");
                store.table("users").add(user);
                return "1";
            }
        });

        // a matching name and phone get a new six-digit password; the SMS gateway is not rebuilt, so it is logged
        server.route("getSmsPassword", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                Map<String, String> user = store.find("users", "loginName", call.get("userNum"));
                Map<String, String> reply = new LinkedHashMap<String, String>();
                if (user == null || !call.get("phoneNum").equals(user.get("phone"))) {
                    reply.put("msg", "用户名与手机号不匹配");
                    reply.put("newPwd", "");
                    return reply;
                }
                String newPwd = String.format("%06d", RANDOM.nextInt(1000000));
                user.put("password", md5(newPwd));
                StubServer.log("SMS to " + user.get("phone") + ": new password " + newPwd);
                reply.put("msg", "1");
                reply.put("newPwd", newPwd);
                return reply;
            }
        });

        // 1 when the old MD5 password matches the user's
        server.route("resetPassword", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                Map<String, String> user = store.find("users", "id", call.get("userNum"));
                if (user == null || !user.get("password").equalsIgnoreCase(call.get("oldPassword"))
                        || call.get("newPassword").isEmpty()) {
                    return "0";
                }
                user.put("password", call.get("newPassword"));
                return "1";
            }
        });

        // 1 updated, 2 the name is another user's, 0 no such user
        server.route("updateUserInfo", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                Map<String, String> user = store.find("users", "id", call.get("id"));
                if (user == null) {
                    return "0";
                }
                Map<String, String> other = store.find("users", "name", call.get("name"));
                if (other != null && other != user) {
                    return "2";
                }
                user.put("name", call.get("name"));
                user.put("email", call.get("email"));
                return "1";
            }
        });

        server.route("sendUserBackInfo", new StubServer.Route() {
            public Object answer(StubServer.Call call) {
                Map<String, String> feedback = new LinkedHashMap<String, String>();
                feedback.put("id", store.nextId("feedback"));
                feedback.put("userId", call.get("userId"));
                feedback.put("backInfo", call.get("backInfo"));
                store.table("feedback").add(feedback);
                return "1";
            }
        });
    }

    /** Lower-case hex MD5 of the UTF-8 text, as the app sends passwords. */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
