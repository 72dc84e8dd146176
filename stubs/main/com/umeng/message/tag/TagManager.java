package com.umeng.message.tag;

import com.umeng.message.common.inter.ITagManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the push service's client (a server that commands devices, not rebuilt here):
 * keeps the device's tags here instead of on the server and answers each call through its callback.
 */
public class TagManager {

    public interface TCallBack {
        void onMessage(boolean success, ITagManager.Result result);
    }

    private final Set<String> tags = new LinkedHashSet<String>();

    public void add(TCallBack callBack, String... added) {
        boolean ok = added != null && added.length > 0;
        if (ok) {
            tags.addAll(Arrays.asList(added));
        }
        answer(callBack, ok);
    }

    public void delete(TCallBack callBack, String... deleted) {
        boolean ok = deleted != null && deleted.length > 0;
        if (ok) {
            tags.removeAll(Arrays.asList(deleted));
        }
        answer(callBack, ok);
    }

    public void reset(TCallBack callBack) {
        tags.clear();
        answer(callBack, true);
    }

    /** The tags the device holds now. */
    public Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    private void answer(TCallBack callBack, boolean ok) {
        if (callBack != null) {
            callBack.onMessage(ok, new ITagManager.Result(ok ? "ok" : "fail", tags.size()));
        }
    }
}
