/*
 * Keeps tracking records in a private app file and posts them as one JSON report through
 * MbaasTrackerResource. A single shared instance does the work. send drains the saved records,
 * appends the new one and posts the batch on an AsyncTask. saveLog drains, appends and writes
 * everything back. If a post fails with a system or IO error, the batch is written back and merged
 * with anything saved in the meantime, so it goes out with a later send; other failures drop the
 * batch after logging it.
 */
package sinm.oc.mz;

import android.content.Context;
import android.os.AsyncTask;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONArray;
import org.json.JSONObject;

import sinm.oc.mz.exception.MbaasException;
import sinm.oc.mz.exception.MbaasIOException;
import sinm.oc.mz.exception.MbaasSystemException;

class Tracker {
    /**
     * Created lazily in getTracker, which synchronizes on the class so only one instance is made.
     */
    static private Tracker instance;
    private MbaasTrackerResource resource;

    /**
     * Name of the file in the app's private files directory; it holds one serialized List of
     * MbaasTrackerData.
     */
    private final String logFileName = "pageviewlog";
    private static final String TAG = "Tracker";

    private Tracker() {
        resource = MbaasTrackerResource.getInstance();
    }

    static synchronized Tracker getTracker() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    // Reads the logs saved earlier; the file is deleted afterwards in every case.
    private synchronized List<MbaasTrackerData> getSavedLogs() {
        final Context context = MbaasEnvironment.getContext();
        // With no file there is nothing pending. A new mutable list is returned so callers can add
        // to it.
        if (!context.getFileStreamPath(logFileName).exists()) {
            return new ArrayList<>();
        }

        // Stays empty if reading fails, so the records in an unreadable file are lost rather than
        // blocking new ones.
        List<MbaasTrackerData> log = new ArrayList<>();

        DataInputStream in = null;
        ObjectInputStream oin = null;
        try {
            in = new DataInputStream(context.openFileInput(logFileName));

            oin = new ObjectInputStream(in);
            @SuppressWarnings("unchecked")
            final List<MbaasTrackerData> tempLog = (List<MbaasTrackerData>) oin.readObject();
            log = tempLog;
        } catch (IOException | ClassNotFoundException e) {
            MbaasLog.e(TAG, e.toString(), e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    MbaasLog.e(TAG, e.toString(), e);
                }
            }
            if (oin != null) {
                try {
                    oin.close();
                } catch (IOException e) {
                    MbaasLog.e(TAG, e.toString(), e);
                }
            }

            // Deleting the file even after a failed read means a broken file does not make every
            // later read fail.
            final File dir = context.getFilesDir();
            final File file = new File(dir, logFileName);
            file.delete();
        }

        return log;
    }

    private synchronized void saveLogs(List<MbaasTrackerData> log) {
        final Context context = MbaasEnvironment.getContext();

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            // The given list is copied, so the caller's list is left unchanged. Records saved
            // since the last read are appended after it; for example, a failed batch of 3 plus 2
            // newly saved records gives 5.
            final List<MbaasTrackerData> merged = new ArrayList<>(log);
            merged.addAll(getSavedLogs());
            // getSavedLogs has just deleted the file, so afterwards the file holds only the merged
            // list.
            fos = context.openFileOutput(logFileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(merged);
        } catch (IOException e) {
            MbaasLog.e(TAG, e.toString(), e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    MbaasLog.e(TAG, e.toString(), e);
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    MbaasLog.e(TAG, e.toString(), e);
                }
            }
        }
    }

    private void sendLogs(final List<MbaasTrackerData> log) {
        // The post runs off the calling thread. saveLogs, called from here on failure, is
        // synchronized on the tracker, so it does not interleave with other file access.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    final JSONObject req = new JSONObject();
                    final JSONArray list = new JSONArray();
                    // Each record becomes one element of the "trackingReport" array, in list
                    // order.
                    for (MbaasTrackerData data : log) {
                        list.put(data.toJson());
                    }

                    req.put("trackingReport", list);

                    resource.postRequest(req);
                } catch (JSONException e) {
                    MbaasLog.e(TAG, e.toString(), e);
                } catch (MbaasException e) {
                    MbaasLog.e(TAG, e.toString(), e);
                    // Only system and IO errors put the batch back in the file. A JSONException or
                    // any other MbaasException discards it.
                    if (e instanceof MbaasSystemException || e instanceof MbaasIOException) {
                        saveLogs(log);
                    }
                }
                return null;
            }
        }.execute();
    }

    void saveLog(MbaasTrackerData data) {
        // Reading clears the file, so the rewrite below holds the old records plus this one in a
        // single list.
        final List<MbaasTrackerData> log = getSavedLogs();

        log.add(data);

        saveLogs(log);
    }

    void send(MbaasTrackerData data) {
        // Pending records go out in the same request as the new one. Because the file was cleared
        // on read, they return to it only through the failure path in sendLogs.
        final List<MbaasTrackerData> log = getSavedLogs();

        log.add(data);
        sendLogs(log);
    }
}
