/*
 * Stand-in for the platform's request context: one user and one language for the whole run,
 * which the run may set.
 */
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {

    private static final RequestContext CONTEXT = new RequestContext();

    private long userId = 1L;

    private Lang lang = Lang.zh_CN;

    public static RequestContext get() {
        return CONTEXT;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getCurrUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }
}
