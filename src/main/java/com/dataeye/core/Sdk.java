/*
 * Collects analytics records in a static in-memory queue and ships them to the collector. Every
 * record is wrapped when it is queued with the header of the account logged in at that moment.
 * flush drains the queue under the class lock and posts it on a worker thread, one JSON body per
 * account header. Whatever cannot be sent is appended to a file that reportCached later posts and
 * deletes. Events made before a login wait in a second list with its own file and join the queue
 * at login. Begun events, levels and the current page keep millisecond start times until they are
 * closed.
 */
package com.dataeye.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.dataeye.model.EventRecord;
import com.dataeye.model.PaymentRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计核心：事件队列、开始/结束事件配对、登录前事件、会话、页面和等级时长；
 * 队列以 JSON 通过 HTTP POST 发送到采集地址（设置 DC_COLLECTOR_URL），发送不了时保存到文件稍后再发。
 */
public class Sdk {
    static final int DEFAULT_UPLOAD_INTERVAL = 60 * 1000;
    private static final String UNSENT_FILE = "dc_unsent";
    private static final String BEFORE_LOGIN_FILE = "dc_before_login";
    /**
     * Lock taken around the writes and the resend of the data files, so a save and a resend do not
     * overlap.
     */
    private static final Object FILES = new Object();

    public static boolean initialized;
    /** 1 DEFAULT, 2 AFTER (data waits for the account's login). */
    public static int reportMode = 1;
    /** Milliseconds between two timed uploads. */
    public static int uploadInterval = DEFAULT_UPLOAD_INTERVAL;
    public static String version;
    public static EventRecord currentSession;

    static Context context;
    static String appKey;
    static String channel;
    static long loginTime;
    static long pageStart;
    static boolean paying;
    static final List<JSONObject> queue = new ArrayList<JSONObject>();
    /**
     * Begun events by key, waiting for endEvent; a second begin under the same key replaces the
     * first.
     */
    static final Map<String, EventRecord> begun = new HashMap<String, EventRecord>();
    static final List<JSONObject> beforeLogin = new ArrayList<JSONObject>();
    static final Map<Integer, Long> levels = new HashMap<Integer, Long>();

    /** A null or empty key or channel is read from the manifest's meta-data (DC_APP_KEY, DC_CHANNEL). */
    public static synchronized void init(Context ctx, String key, String channelName) {
        context = ctx.getApplicationContext();
        appKey = TextUtils.isEmpty(key) ? setting(context, "DC_APP_KEY") : key;
        channel = TextUtils.isEmpty(channelName) ? setting(context, "DC_CHANNEL") : channelName;
        // Without a key the method returns with initialized still false and no account, though
        // context and channel are already set.
        if (TextUtils.isEmpty(appKey)) {
            SdkLog.warn("SDK not initialized: no app key given or set in the manifest (DC_APP_KEY)");
            return;
        }
        if (version == null) {
            VersionManager.setVersion(null);
        }
        // Saved events are loaded before AccountManager.start. In DEFAULT mode start logs in at
        // once, and that login moves them into the queue and deletes their file.
        beforeLogin.addAll(readJson(file(context, BEFORE_LOGIN_FILE)));
        AccountManager.start();
        initialized = true;
        SdkLog.info("SDK initialized, appKey:" + appKey + ", channel:" + channel + ", reportMode:" + reportMode);
    }

    /** A setting: the application's meta-data of that name, or null. */
    static String setting(Context ctx, String name) {
        try {
            Bundle meta = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Bundle.getString gives null when the meta-data value is not a String, for example
            // one the manifest states as a number.
            return meta == null ? null : meta.getString(name);
        } catch (Exception e) {
            // no context yet, or no such package
            return null;
        }
    }

    public static synchronized void addEvent(EventRecord record) {
        queue.add(entry(record.toJson()));
        SdkLog.debug("event queued: " + record.eventId);
    }

    public static synchronized void beginEvent(String key, EventRecord record) {
        // A start time the caller already set is kept; 0 means now.
        if (record.startTime == 0) {
            record.startTime = DataUtils.currentTime();
        }
        begun.put(key, record);
    }

    /** Closes the event begun under the key: its duration, and its params merged with the end's. */
    public static synchronized void endEvent(String key, EventRecord end) {
        EventRecord begin = begun.remove(key);
        if (begin == null) {
            SdkLog.warn("Event end ignored, it has no begin: " + key);
            return;
        }
        begin.endTime = DataUtils.currentTime();
        begin.duration = begin.endTime - begin.startTime;
        // The end's params win on equal keys: begin {a=1, b=2} and end {b=3} give {a=1, b=3}. When
        // the end has no params, the begin's stay as they were.
        if (end.params != null) {
            Map<String, String> merged = new HashMap<String, String>();
            if (begin.params != null) {
                merged.putAll(begin.params);
            }
            merged.putAll(end.params);
            begin.params = merged;
        }
        addEvent(begin);
    }

    public static synchronized void addBeforeLoginEvent(EventRecord record) {
        // Stored without a header; it gets one only when releaseBeforeLoginEvents wraps it at
        // login.
        beforeLogin.add(record.toJson());
    }

    /** Keeps the events waiting for the login in a file, so that they outlive the process. */
    public static synchronized void saveBeforeLoginEvents() {
        synchronized (FILES) {
            // Overwrites the file with the whole list, so an empty list leaves an empty file.
            write(file(context, BEFORE_LOGIN_FILE), beforeLogin, false);
        }
    }

    /** At login the waiting events join the queue. */
    static synchronized void releaseBeforeLoginEvents() {
        for (JSONObject record : beforeLogin) {
            queue.add(entry(record));
        }
        beforeLogin.clear();
        file(context, BEFORE_LOGIN_FILE).delete();
    }

    public static synchronized void recordPayment(PaymentRecord payment) {
        queue.add(entry(payment.toJson()));
    }

    /**
     * The record with the header of the logged-in account: it is sent under that account. A record
     * made while no account is logged in waits, like the data of AFTER mode, for the one sending it.
     */
    private static JSONObject entry(JSONObject record) {
        try {
            // Putting null into a JSONObject leaves the key out. Such an entry has no account, and
            // post files it under the account current at sending time.
            return new JSONObject().put("account", AccountManager.isLoggedIn() ? header(AccountManager.getCurrent()) : null)
                    .put("record", record);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject header(AccountManager.Account account) {
        JSONObject header = new JSONObject();
        try {
            if (account != null) {
                header.put("accountId", account.accountId).put("accountType", account.accountType)
                        .put("level", account.level).put("gameServer", account.gameServer)
                        .put("gender", account.gender).put("age", account.age)
                        .put("lastPayTime", account.lastPayTime).put("extra", account.extra);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return header;
    }

    public static void setPaying(boolean isPaying) {
        paying = isPaying;
    }

    private static synchronized List<JSONObject> drain() {
        // Copies and clears under the class lock, so every queued record goes into exactly one
        // batch.
        List<JSONObject> batch = new ArrayList<JSONObject>(queue);
        queue.clear();
        return batch;
    }

    /** Hands the queue to the upload (waiting for it when sync); what can't be sent is kept. */
    public static void flush(boolean sync) {
        final List<JSONObject> batch = drain();
        if (batch.isEmpty()) {
            return;
        }
        Runnable upload = new Runnable() {
            @Override
            public void run() {
                try {
                    // When sending is deferred (AFTER mode with no login) or the device is
                    // offline, the batch is kept instead of posted.
                    if (canSend(context)) {
                        post(context, batch);
                        return;
                    }
                } catch (IOException e) {
                    SdkLog.warn("Upload failed, data kept for later: " + e.getMessage());
                }
                // Reached on a deferral or a failed post. After a partial post, the batch holds
                // only the groups not yet sent.
                keep(batch);
            }
        };
        run(upload, sync);
    }

    /** Runs the task on a thread of its own; when sync, the caller waits for it. */
    static void run(Runnable task, boolean sync) {
        Thread thread = new Thread(task);
        thread.start();
        if (sync) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the caller stops waiting, while the task goes
                // on in its own thread.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Keeps the queue in a file, to be sent later. */
    public static void saveUnsent() {
        // Before init there is no context and so no file; the queue is left untouched then.
        if (context != null) {
            keep(drain());
        }
    }

    private static void keep(List<JSONObject> batch) {
        synchronized (FILES) {
            // Appends, so batches kept after several failures pile up in order in one file.
            write(file(context, UNSENT_FILE), batch, true);
        }
    }

    /** Sends what was kept; throws when the collector can't take it (the file stays then). */
    public static void reportCached(Context ctx) throws IOException {
        synchronized (FILES) {
            File kept = file(ctx, UNSENT_FILE);
            // Sends nothing and throws nothing when uninitialised, when nothing is kept, or when
            // sending is deferred or offline.
            if (initialized && kept.exists() && canSend(ctx)) {
                List<JSONObject> batch = readJson(kept);
                try {
                    post(ctx, batch);
                } catch (IOException e) {
                    // Only the records not yet posted are written back, replacing the file, so the
                    // groups already sent are not sent again.
                    write(kept, batch, false);
                    throw e;
                }
                kept.delete();
            }
        }
    }

    private static boolean canSend(Context ctx) {
        return !AccountManager.isUploadDeferred() && DataUtils.isNetworkAvailable(ctx);
    }

    /** Sends one body for each account that the records were made under; what is sent leaves the batch. */
    private static void post(Context ctx, List<JSONObject> batch) throws IOException {
        String current = header(AccountManager.getCurrent()).toString();
        // LinkedHashMap keeps the groups in the order of their first record. Two records share a
        // body only when their header texts are equal.
        Map<String, List<JSONObject>> byAccount = new LinkedHashMap<String, List<JSONObject>>();
        for (JSONObject entry : batch) {
            JSONObject header = entry.optJSONObject("account");
            String account = header == null ? current : header.toString();
            if (!byAccount.containsKey(account)) {
                byAccount.put(account, new ArrayList<JSONObject>());
            }
            byAccount.get(account).add(entry);
        }
        for (Map.Entry<String, List<JSONObject>> group : byAccount.entrySet()) {
            JSONArray events = new JSONArray();
            JSONObject body;
            try {
                body = new JSONObject(group.getKey());
                body.put("appKey", appKey).put("channel", channel).put("version", version)
                        .put("uid", AccountManager.getUid(ctx)).put("sendTime", DataUtils.currentTime());
                for (JSONObject entry : group.getValue()) {
                    events.put(entry.getJSONObject("record"));
                }
                body.put("events", events);
            } catch (JSONException e) {
                // A malformed entry fails the whole post like a network error, so the batch is
                // kept.
                throw new IOException(e);
            }
            request(setting(ctx, "DC_COLLECTOR_URL"), body.toString());
            // A group is removed only after its request succeeded, so if a later group throws, the
            // earlier ones are not kept again.
            batch.removeAll(group.getValue());
            SdkLog.debug("sent " + events.length() + " records of " + body.optString("accountId"));
        }
    }

    /** GET (body null) or POST of JSON; the answer's text, or IOException unless it is 2xx. */
    static String request(String address, String body) throws IOException {
        // An unset collector or config address fails as an IOException, just as a network error
        // does.
        if (TextUtils.isEmpty(address)) {
            throw new IOException("no server address set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Integer division by 100 keeps the hundreds digit: 204 passes, while 304 or 404
            // throw.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            return readText(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static File file(Context ctx, String name) {
        return new File(ctx.getFilesDir(), name);
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** The records of a file, one JSON object a line. */
    private static List<JSONObject> readJson(File file) {
        List<JSONObject> records = new ArrayList<JSONObject>();
        if (!file.exists()) {
            return records;
        }
        try {
            // One JSON object per line, as write produces, with blank lines skipped. A line that
            // does not parse ends the reading, and only the lines before it are returned.
            for (String line : readText(new FileInputStream(file)).split("\n")) {
                if (!line.isEmpty()) {
                    records.add(new JSONObject(line));
                }
            }
        } catch (IOException | JSONException e) {
            SdkLog.warn("Unreadable data file " + file + ": " + e);
        }
        return records;
    }

    private static void write(File file, List<JSONObject> records, boolean append) {
        // Appending nothing is skipped, whereas writing nothing without append still empties the
        // file.
        if (records.isEmpty() && append) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            for (JSONObject record : records) {
                // JSONObject.toString() prints no line breaks, so each record stays on one line
                // for readJson.
                out.write((record + "\n").getBytes("UTF-8"));
            }
        } catch (IOException e) {
            SdkLog.warn("Data not kept: " + e);
        }
    }

    /** The activity came to the foreground: a page starts, the online time runs again. */
    public static synchronized void resume() {
        // Also restarts the tracker's clock, so online time stopped by Tracker.finish counts again
        // from now.
        pageStart = DataUtils.currentTime();
        if (AccountManager.tracker != null) {
            AccountManager.tracker.start = pageStart;
        }
    }

    public static synchronized void pause() {
        // The page is recorded first; setting pageStart to 0 afterwards makes a second pause
        // record nothing.
        endCurrentPage();
        pageStart = 0;
    }

    /** Records the open page's time for the current account; the page goes on from now. */
    public static synchronized void endCurrentPage() {
        // Example: a page started at 1000 ms and ended at 4000 ms gives a 3000 ms page event, and
        // the next page counts from 4000.
        if (pageStart > 0) {
            addEvent(closed("_DESelf_Page", pageStart, AccountManager.getAccountId()));
            pageStart = DataUtils.currentTime();
        }
    }

    static EventRecord newSession() {
        EventRecord session = new EventRecord();
        session.eventId = "_DESelf_Session";
        session.startTime = DataUtils.currentTime();
        return session;
    }

    /** Records the session's time for the account (the placeholder has none); when it is the current one, a new one starts. */
    public static synchronized void endAccountSession(AccountManager.Account account, EventRecord session) {
        if (account == null || session == null || AccountManager.DEFAULT_ACCOUNT_ID.equals(account.accountId)) {
            return;
        }
        addEvent(closed(session.eventId, session.startTime, account.accountId));
        // Only the session held as current is replaced; ending any other session just records it.
        if (session == currentSession) {
            currentSession = newSession();
        }
    }

    /** An event that ran from start until now, for the account. */
    static EventRecord closed(String eventId, long start, String accountId) {
        EventRecord record = new EventRecord();
        record.eventId = eventId;
        record.startTime = start;
        record.endTime = DataUtils.currentTime();
        record.duration = record.endTime - start;
        record.params = Collections.singletonMap("accountId", accountId);
        return record;
    }

    /** Seconds. */
    public static long now() {
        return DataUtils.currentTimeSeconds();
    }

    /** When the current account logged in, in seconds. */
    public static long getLoginTime() {
        return loginTime;
    }

    public static synchronized void startLevel(int level) {
        levels.put(level, DataUtils.currentTime());
    }

    /** Milliseconds spent in the level since it started, 0 for a level never started. */
    public static synchronized long getLevelDuration(int level) {
        Long start = levels.get(level);
        // Example: a level started at 5000 ms and read at 8000 ms gives 3000. The start stays
        // until clearLevel, so later reads keep growing.
        return start == null ? 0 : DataUtils.currentTime() - start;
    }

    public static synchronized void clearLevel(int level) {
        levels.remove(level);
    }
}
