package jaldaRen.android.BaseE12.autoSyncing;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Started service that, on creation, sends each regular file in the sync folder on external
 * storage to a server, one at a time; each request's callback starts the next.
 */
public class AutoSyncService extends Service {
    public static String TAG = AutoSyncService.class.getSimpleName();
    ArrayList<FileListModel> fileListModels;
    private AsyncHttpClient client;

    class FileListModel implements Comparable<FileListModel>{
        String fileName ;
        Date fileCreatedDate;
        boolean isFileSynced;
        File fileObj;

        public FileListModel(String fileName, Date date, File fileObj, boolean isFileSynced) {
            this.fileName = fileName;
            this.fileCreatedDate = date;
            this.isFileSynced = isFileSynced;
            this.fileObj =fileObj;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public Date getFileCreatedDate() {
            return fileCreatedDate;
        }

        @Override
        public int compareTo(FileListModel another) {
            // A null date on either side makes the two compare equal instead of throwing.
            if (getFileCreatedDate() != null && another.getFileCreatedDate() != null){
                return getFileCreatedDate().compareTo(another.getFileCreatedDate());}else{
                return 0;
            }
        }

        public boolean isFileSynced() {
            return isFileSynced;
        }

        public void setFileSynced(boolean fileSynced) {
            isFileSynced = fileSynced;
        }

        public File getFileObj() {
            return fileObj;
        }

        public void setFileObj(File fileObj) {
            this.fileObj = fileObj;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; bindService reaches this exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("STOP_SERVICE", "DONE");
    }

    @Override
    public void onCreate() {
        client = new AsyncHttpClient();
        // The client has to exist before the folder check, because the check can go straight on to
        // uploadData, which uses it.
        checkFolder();
        super.onCreate();
    }

    /**
     * Only the head of the list is sent. Its callback removes it and calls this again, so files go
     * out one after another. An empty list ends the chain.
     */
    private void syncronizeData() {
        if (fileListModels.size() == 0){
            return;
        }
        FileListModel fileListModel = fileListModels.get(0);
        // The last three characters of the name pick the route, ignoring case: "txt" goes as a GET
        // to the address held in the file, anything else as a multipart POST.
        if (fileListModel.getFileName().substring(fileListModel.getFileName().length() - 3).equalsIgnoreCase("txt")) {
            StringBuilder text = new StringBuilder();
            try {
                BufferedReader br = new BufferedReader(new FileReader(fileListModel.fileObj));
                String line;
                // Every line gets a newline, and trim below drops the final one. A one-line file
                // "abc" reads as "abc\n" and is sent as "abc".
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
            } catch (Exception e) {
                Log.e(TAG, "syncronizeData: ", e);
            }

            Log.e(TAG, "syncronizeData: "+text );
            // The text file content is requested as the URL
            uploadData(String.valueOf(text).trim());
        } else {
            try {
                RequestParams params = new RequestParams();
                // If the file cannot be attached, nothing is posted and no callback runs, so the
                // remaining files are not sent in this run.
                params.put("file", fileListModel.getFileObj());
                uploadFileToServer(null, params);
            } catch (Exception e) {
                Log.e(TAG, "AutoSyncData: ", e);
            }
        }

    }

    /**
     * Posts to the address from getSyncUrl, and the URL argument plays no part. Both callbacks
     * drop the head and move on.
     */
    private void uploadFileToServer(String URL, RequestParams params) {
        AsyncHttpClient client = new AsyncHttpClient();
        String URLAPI = getSyncUrl();
        client.post(URLAPI, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e(TAG, "onSuccess: " + statusCode);
                Log.e(TAG, "onSuccess Response: " + new String(responseBody));
                // The head must be removed before the next call, or syncronizeData would pick the
                // same file again.
                fileListModels.remove(0);
                syncronizeData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String str = responseBody != null ? new String(responseBody) : "";
                Log.e(TAG, "onFailure: " + str);
                Log.e(TAG, "onFailure: " + statusCode, error);
                // the file stays in the folder for the next sync; the next one is sent now
                fileListModels.remove(0);
                syncronizeData();
            }
        });

    }

    // the upload server, named by "sync_url" in assets/privateInfo.json
    private String getSyncUrl() {
        StringBuilder json = new StringBuilder();
        // try-with-resources closes the asset stream on both the return and the exception path.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open("privateInfo.json")))) {
            String line;
            while ((line = br.readLine()) != null)
                json.append(line);
            // Expects {"DETAILS":[{"sync_url":...}]}. A missing key, an empty array or bad JSON
            // ends in the catch and gives null.
            return new JSONObject(json.toString()).getJSONArray("DETAILS").getJSONObject(0).getString("sync_url");
        } catch (Exception e) {
            Log.e(TAG, "getSyncUrl: ", e);
            return null;
        }
    }

    /**
     * Uses the shared client built in onCreate. uploadFileToServer builds its own.
     */
    private void uploadData(String data) {
        client.get(data, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.e(TAG, "onSuccess: " + statusCode);
                Log.e(TAG, "onSuccess Response: " + new String(responseBody));
                fileListModels.remove(0);
                syncronizeData();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String str = responseBody != null ? new String(responseBody) : "";
                Log.e(TAG, "onFailure: " + str);
                Log.e(TAG, "onFailure: " + statusCode, error);
                // the file stays in the folder for the next sync; the next one is sent now
                fileListModels.remove(0);
                syncronizeData();
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // After the system kills the service it recreates it, so onCreate runs again and rescans
        // the folder.
        return START_STICKY;
    }

    public void checkFolder() {
        File directory = new File(Environment.getExternalStorageDirectory() + "/sync");
        if (!directory.exists()) {
            return;
        }
        // listFiles gives null when the path is not a directory or cannot be read.
        File[] listFile = directory.listFiles();
        if (listFile == null || listFile.length == 0) {
            Log.e(TAG, "checkFolder: No File exist");
            return;
        }
        try {
            // The list is created only here, after entries were found. Until then it stays null,
            // which is why syncronizeData is reached only from below.
            fileListModels = new ArrayList<>();
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isFile()) {
                    Log.e(TAG, "File " + listFile[i].getName());
                    // Each entry's date is the time of this scan.
                    Date lastModDate = new Date();
                    FileListModel listModel = new FileListModel(listFile[i].getName(), lastModDate, listFile[i], false);
                    fileListModels.add(listModel);
                }
            }
        } catch (Exception e) {

        }
        // A folder holding only subfolders ends here without any request.
        if (fileListModels.size() > 0) {
            syncronizeData();
        }

    }


}
