package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (see ShareSDK). There is no QQ or Weibo client here: a user
 * counts as signed in only when its PlatformDb holds one, and otherwise every action reports onError.
 */
public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb(name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getUserId() != null && db.getToken() != null;
    }

    public void SSOSetting(boolean disableSSO) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signing in needs the platform's client, which is not here. */
    public void authorize() {
        if (listener != null) {
            listener.onError(this, ACTION_AUTHORIZING, new IllegalStateException(name + " client is not installed"));
        }
    }

    public void showUser(String account) {
        if (listener == null) return;
        if (isAuthValid()) {
            HashMap<String, Object> user = new HashMap<>();
            user.put("userID", db.getUserId());
            user.put("nickname", db.getUserName());
            listener.onComplete(this, ACTION_USER_INFOR, user);
        } else {
            listener.onError(this, ACTION_USER_INFOR, new IllegalStateException(name + " user is not signed in"));
        }
    }
}
