/*
 * Shows pending workflow items on the watch and sends approve or reject decisions to connected
 * nodes over the Wearable message API. Once the GoogleApiClient connects, onConnected registers
 * listeners and sends "sync"; replies arrive in onMessageReceived, which either shows a status
 * dialog that closes the activity or parses JSON rows into models for WorkFlowAdapter. Row buttons
 * call back through the Getclick instance: approve sends the row at once, while reject first runs
 * speech input and sends from onActivityResult via sendReject using the stored mPosition. Each
 * decision is serialized from sendarraystring, sent on a background thread by sendMessage, and the
 * row is removed from models.
 */
package ibase.android.Proteus.workflow;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WearableRecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import ibase.android.Proteus.MainActivity;
import ibase.android.Proteus.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import timber.log.Timber;

/**
 * Registers itself as connection, capability and message listener, so the client built in
 * initGoogleApiClient calls back into this same instance.
 */
public class WorkFlowActivity extends WearableActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        CapabilityApi.CapabilityListener,
        MessageApi.MessageListener {


    /**
     * Set by resolveNode's callback to the last node in the connected list; stays null if no node
     * is connected.
     */
    Node mNode;
    /**
     * Handed to WorkFlowAdapter so each row's approve and reject buttons report their position
     * back into this activity.
     */
    Getclick getdata;
    WorkFlowAdapter workFlowAdapter;
    WearableRecyclerView mRecyclerView;
    /**
     * Backing list shared by reference with WorkFlowAdapter; onMessageReceived appends to it and
     * the send paths remove the acted-on row, each followed by notifyDataSetChanged.
     */
    ArrayList<WorkFlowModel> models;
    /**
     * Visible while no rows are loaded; hidden once a JSON reply has been processed.
     */
    LinearLayout progressBar;
    /**
     * Static helper that logs at error level under the WORKFLOW_DATA tag.
     */
    public static void printLog(String msg)
   {
       Log.e("WORKFLOW_DATA",msg);
   }
    /**
     * Log tag used by onDestroy.
     */
    String TAG = WorkFlowActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workflow);
           Timber.d("onCreate");

        progressBar = findViewById(R.id.progressbar);

        // Row callback: position is the adapter position captured when the row was bound, and
        // status_msg is "approve" or "reject" as passed by WorkFlowAdapter.
        getdata = new Getclick() {
            @Override
            public void getclickPos(int position,String status_msg) {
                // Stored before branching so the reject path can find the row again after the
                // speech activity returns in onActivityResult.
                mPosition=position;
                // Starts empty; a status other than approve or reject falls through and sends the
                // row with this empty value.
                String sIGNSTATUS = "";
                // Approve sends immediately with status "S"; reject returns here and defers the
                // send to sendReject, which uses status "R".
                if (status_msg.equalsIgnoreCase("approve")) {
                    sIGNSTATUS = "S";
                } else if (status_msg.equalsIgnoreCase("reject")) {
                    promptSpeechInput();
                    return;
                }
                // A fresh map per send; sendMessage's thread clears it after a successful
                // delivery, which does not affect the JSON string already built from it.
                sendarraystring = new HashMap<>();

                    // Outgoing keys use this lowercase-first spelling, while onMessageReceived
                    // reads uppercase keys such as SIGNFOR; keep both spellings in mind when
                    // renaming fields.
                    sendarraystring.put("sIGNFOR",models.get(position).sIGNFOR);
                    sendarraystring.put("cONTEXT1",models.get(position).cONTEXT1);
                    sendarraystring.put("cONTEXT2",models.get(position).cONTEXT2);
                    sendarraystring.put("cONTEXT3",models.get(position).cONTEXT3);
                    sendarraystring.put("cREATEDATE",models.get(position).cREATEDATE);
                    sendarraystring.put("rOLECODESIGN",models.get(position).rOLECODESIGN);
                    sendarraystring.put("rEFSER",models.get(position).rEFSER);
                    sendarraystring.put("rEFID",models.get(position).rEFID);
                    sendarraystring.put("lINENO",models.get(position).lINENO);
                    sendarraystring.put("sIGNSTATUS",sIGNSTATUS);
                    sendarraystring.put("oBJNAME",models.get(position).oBJNAME);
                    sendarraystring.put("uSERINPUT",models.get(position).uSERINPUT);
                    sendarraystring.put("wRKFLWOPT",models.get(position).wRKFLWOPT);
                    sendarraystring.put("uPDATE_FLAG",models.get(position).uPDATE_FLAG);
                    // Sends whatever remark was received, including the literal "null" string
                    // stored when the incoming row had no SIGNREMARKS.
                    sendarraystring.put("SIGNREMARKS",models.get(position).SIGNREMARKS);


                // A JSONObject built from a HashMap has no fixed key order in the resulting
                // string.
                JSONObject jsonObjectmain = new JSONObject(sendarraystring);
                sendMessage(jsonObjectmain.toString());
                // Removed right after the send is queued, so the row disappears whether or not
                // delivery later succeeds.
                models.remove(position);
                // A full refresh rebinds every row, so each button's captured position matches the
                // shortened list again.
                workFlowAdapter.notifyDataSetChanged();

            }
        };

        mRecyclerView = findViewById(R.id.listView1);

        // Shifts rows sideways according to how far down the list they sit; see updateChild.
        CircularOffsettingHelper listLayoutHelper = new CircularOffsettingHelper();
        mRecyclerView.setOffsettingHelper(listLayoutHelper);
        // Orientation 1 is LinearLayoutManager.VERTICAL, not reversed.
        LinearLayoutManager lLayout = new LinearLayoutManager(WorkFlowActivity.this,1,false);
        mRecyclerView.setLayoutManager(lLayout);

     // build google api client
         initGoogleApiClient();

        // Starts empty; rows only arrive later through onMessageReceived.
        models = new ArrayList<WorkFlowModel>();

        workFlowAdapter = new WorkFlowAdapter(models, getdata, WorkFlowActivity.this);

        mRecyclerView.setAdapter(workFlowAdapter);

        // models was created empty just above, so this takes the else branch and the progress bar
        // shows until the first JSON reply.
        if (!(models.size() == 0) && models.size() > 0) {
            mRecyclerView.setAdapter(workFlowAdapter);
            workFlowAdapter.notifyDataSetChanged();

            progressBar.setVisibility(View.GONE);
        } else {

            progressBar.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Created once in onCreate; onResume reconnects it and onDestroy detaches the message listener
     * from it.
     */
    private GoogleApiClient mApiClient;
    /**
     * True only between onConnected and a later suspension or failure; initWtach reads it to
     * choose between syncing and the error dialog.
     */
    boolean GApiconnected;

    String approved;

    /**
     * Builds a client for the Wearable API with this activity as both callback targets and starts
     * connecting; onConnected or onConnectionFailed reports the outcome.
     */
    private void initGoogleApiClient()
    {
        mApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // A freshly built client is neither connected nor connecting, so connect() runs here.
        if( !mApiClient.isConnected() && !mApiClient.isConnecting() )
            mApiClient.connect();
    }

    /**
     * Last decision payload; rebuilt by getclickPos and sendReject, cleared by sendMessage after a
     * successful send.
     */
    HashMap<String,String> sendarraystring;

    @Override
    protected void onResume() {
        super.onResume();
        Timber.d("onResume");

        // Reconnects after a suspension or failure; skipped while already connected or connecting,
        // which covers the first resume right after onCreate started the connection.
        if( mApiClient != null && !( mApiClient.isConnected() || mApiClient.isConnecting() ) )
            mApiClient.connect();

        // Posts the /notification data item on each resume; if the client is neither connected nor
        // connecting it only logs.
        sendNotification();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.e("onConnected", "Connected !!!");
        Timber.d("onConnected : onConnect");

        GApiconnected = true;
        // Now you can use the Data Layer API
        Wearable.MessageApi.addListener(mApiClient, this);
        Wearable.CapabilityApi.addListener(
                mApiClient, this, Uri.parse("proteus_wear://"), CapabilityApi.FILTER_REACHABLE);

          // resolveNode is asynchronous, so mNode may still be null when initWtach sends;
          // sendMessage looks up nodes on its own.
          resolveNode();
            initWtach();

    }

    /**
     * Sends "sync" to request the item list when connected; otherwise shows a non-cancelable
     * dialog whose OK opens MainActivity and closes this activity.
     */
    private void initWtach() {
        Timber.d("initWtach");
        if (GApiconnected) {
            sendMessage("sync");
        } else {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("Please connect watch & phone and try again.")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(WorkFlowActivity.this, MainActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        }
                    });


            // Posted through runOnUiThread so the dialog is created on the main thread whatever
            // thread calls this.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });

        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Clearing the flag makes a later initWtach show the reconnect dialog; the client itself
        // is reconnected only by onResume.
        GApiconnected = false;
        Log.e("onConnectionSuspended", "onConnectionSuspended!!!:   " + i);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Same flag reset as a suspension; no retry happens here, only in onResume.
        GApiconnected = false;
        Log.e("onConnectionFailed", "onConnectionFailed!!!:   " + connectionResult);
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Log.d("MobileActivity", "capabilityInfo :" + capabilityInfo);
    }


    /**
     * Handles every message delivered to the listener registered in onConnected, without checking
     * its path. Fixed status strings each show a non-cancelable dialog whose OK closes the
     * activity; any other non-empty text is parsed as workflow JSON.
     */
    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        Timber.d("onMessageReceived");
        // Decoded with the platform default charset.
        String data = new String(messageEvent.getData());
        Timber.d("data : " + data);

       if (data.equals("success")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("Transaction Successful")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            // Skipped while the activity is finishing, so a late reply shows no dialog for a
            // closing window.
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }

        } else if (data.equals("server error")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("server error, Try again")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }
        } else if (data.equals("auth error")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("Authentication error, Try again")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }
        } else if (data.equals("no data")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setMessage("There is no workflow data")
                    .setCancelable(false)
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            if (!isFinishing()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        builder.create().show();
                    }
                });
            }
        } else if (data.equals("no internet")) {
            // Its OK button also hides the progress bar before dismissing the dialog and closing
            // the activity.
            final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage("Transaction Failed. Please connect your phone to internet and try again")
                    .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (progressBar.getVisibility() == View.VISIBLE)
                                progressBar.setVisibility(View.GONE);
                            dialog.dismiss();
                            finish();
                        }
                    });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });

        } else {
            // A JSONException from any missing key lands in the catch below: rows added before the
            // failure stay in models, but the progress bar and adapter refresh at the end is
            // skipped.
            try {
                boolean hasData = false;
                // An empty string yields false and nothing changes, so the progress bar stays
                // visible.
                hasData = (!data.equals(""));
                hasData = hasData & (data.length() > 0);
                if (hasData) {

                    // nextValue reads the first token to choose between a single object and an
                    // array; text that parses as some other value, such as a bare word or number,
                    // adds no rows but still reaches the refresh below.
                    Object json = new JSONTokener(data).nextValue();
                    if (json instanceof JSONObject) {
                        // Every key read with getString below is required and throws if absent.
                        JSONObject jsonobject = new JSONObject(data);

                        String sIGNFOR = jsonobject.getString("SIGNFOR");
                        String cONTEXT1 = jsonobject.getString("CONTEXT1");
                        String cONTEXT2 = jsonobject.getString("CONTEXT2");
                        String cONTEXT3 = jsonobject.getString("CONTEXT3");
                        String cREATEDATE = jsonobject.getString("CREATEDATE");
                        String rOLECODESIGN = jsonobject.getString("ROLECODESIGN");
                        String rEFSER = jsonobject.getString("REFSER");
                        String rEFID = jsonobject.getString("REFID");
                        String lINENO = jsonobject.getString("LINENO");
                        String sIGNSTATUS = jsonobject.getString("SIGNSTATUS");
                        String oBJNAME = jsonobject.getString("OBJNAME");
                        String uSERINPUT = jsonobject.getString("USERINPUT");
                        String wRKFLWOPT = jsonobject.getString("WRKFLWOPT");
                        String uPDATE_FLAG = jsonobject.getString("UPDATE_FLAG");
                        String SIGN_REMARKS="";


                        // SIGNREMARKS is optional: a missing key becomes the literal four-letter
                        // string "null", which later travels back as the outgoing SIGNREMARKS.
                        if (jsonobject.has("SIGNREMARKS")){
                            SIGN_REMARKS= jsonobject.getString("SIGNREMARKS");
                        }else {
                            SIGN_REMARKS= "null";
                        }

                        // All fifteen arguments are Strings, so their order must match
                        // WorkFlowModel's parameters exactly; a swap would still compile.
                        WorkFlowModel workFlowModel = new WorkFlowModel(sIGNFOR, cONTEXT1, cONTEXT2, cONTEXT3, cREATEDATE, rOLECODESIGN, rEFSER, rEFID, lINENO, sIGNSTATUS, oBJNAME, uSERINPUT, wRKFLWOPT, uPDATE_FLAG, SIGN_REMARKS);
                        // Appended, not replaced: a repeated reply adds the same rows again.
                        models.add(workFlowModel);

                    } else if (json instanceof JSONArray) {
                        Log.e("workFlow", data);
                        JSONArray jsonarray = new JSONArray(data);

                        // Each element must be an object; getJSONObject throws for anything else,
                        // which ends the loop through the catch.
                        for (int i = 0; i < jsonarray.length(); i++) {

                            JSONObject jsonobject = jsonarray.getJSONObject(i);

                            String sIGNFOR = jsonobject.getString("SIGNFOR");
                            String cONTEXT1 = jsonobject.getString("CONTEXT1");
                            String cONTEXT2 = jsonobject.getString("CONTEXT2");
                            String cONTEXT3 = jsonobject.getString("CONTEXT3");
                            String cREATEDATE = jsonobject.getString("CREATEDATE");
                            String rOLECODESIGN = jsonobject.getString("ROLECODESIGN");
                            String rEFSER = jsonobject.getString("REFSER");
                            String rEFID = jsonobject.getString("REFID");
                            String lINENO = jsonobject.getString("LINENO");
                            String sIGNSTATUS = jsonobject.getString("SIGNSTATUS");
                            String oBJNAME = jsonobject.getString("OBJNAME");
                            String uSERINPUT = jsonobject.getString("USERINPUT");
                            String wRKFLWOPT = jsonobject.getString("WRKFLWOPT");
                            String uPDATE_FLAG = jsonobject.getString("UPDATE_FLAG");
                            String SIGN_REMARKS;
                            // Same optional handling as the single-object case: a missing remark
                            // becomes the string "null".
                            if (jsonobject.has("SIGNREMARKS"))
                                SIGN_REMARKS= jsonobject.getString("SIGNREMARKS");
                            else
                                SIGN_REMARKS = "null";

                            WorkFlowModel workFlowModel = new WorkFlowModel(sIGNFOR, cONTEXT1, cONTEXT2, cONTEXT3, cREATEDATE, rOLECODESIGN, rEFSER, rEFID, lINENO, sIGNSTATUS, oBJNAME, uSERINPUT, wRKFLWOPT, uPDATE_FLAG, SIGN_REMARKS);
                            models.add(workFlowModel);

                        }
                    }

                    // Reached for both the object and array cases; setting the same adapter again
                    // and notifying redraws the list with the appended rows.
                    progressBar.setVisibility(View.GONE);
                    mRecyclerView.setAdapter(workFlowAdapter);
                    workFlowAdapter.notifyDataSetChanged();
                }

        } catch(
        JSONException e)
        {
            // Errors are only printed; no dialog is shown and the activity stays open.
            e.printStackTrace();
        }

    }


    }


    /**
     * Writes a /notification data item for connected nodes. The timestamp differs on every call,
     * so each call produces a changed item rather than an identical one.
     */
    private void sendNotification()
    {
        Timber.d("sendNotification");

        if( !mApiClient.isConnected() && !mApiClient.isConnecting() )
        {
            Log.e(WorkFlowActivity.class.getSimpleName(), "No connection to wearable available!");
        }
        else{
            PutDataMapRequest putRequest = PutDataMapRequest.create("/notification");
            DataMap map = putRequest.getDataMap();
            // Stored with putDouble, so a reader of this DataMap must fetch it as a double.
            map.putDouble("timestamp", System.currentTimeMillis());
            map.putString("title", "WatchHandlerApplication");
            map.putString("content", "Tap here to wakeup the application");

            PutDataRequest request = putRequest.asPutDataRequest();

            Wearable.DataApi.putDataItem(mApiClient, request);
        }
    }

    /**
     * Asks for connected nodes without blocking; when the callback fires, the loop leaves mNode as
     * the last node listed, or unchanged if the list is empty.
     */
    private void resolveNode()
    {
        Timber.d("resolveNode");

        Wearable.NodeApi.getConnectedNodes(mApiClient).setResultCallback(
                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                    @Override
                    public void onResult(NodeApi.GetConnectedNodesResult nodes) {
                        for (Node node : nodes.getNodes()) {
                            mNode = node;
                        }
                    }
                }
        );
    }

    /**
     * Runs on a new thread because await() blocks and may not be called on the main thread. Sends
     * msg as bytes on path /send_data to every connected node, one after another; with no nodes
     * nothing is sent and nothing is reported beyond the log of the count.
     */
    private void sendMessage( final String  msg)
    {
        Timber.d("sendMessage" + msg);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mApiClient).await();
                    Log.e("Nodes", ":" + nodes.getNodes().size());
                    for(Node node : nodes.getNodes()) {
                        MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(
                                mApiClient, node.getId(), "/send_data",msg.getBytes()).await();

                        Log.e("Result of Message", ":" + result.getStatus());
                        Timber.d("Result of Message : " + result.getStatus());
                        // Success on any node clears sendarraystring; failures are only logged.
                        if (result.getStatus().isSuccess())
                        {
                            if (sendarraystring!=null && sendarraystring.size()!=0)
                            {
                                sendarraystring.clear();
                            }
                        }
                    }
                }
            }).start();
    }

    /**
     * Request code matched in onActivityResult.
     */
    private static final int REQ_CODE_SPEECH_INPUT = 9001;
    /**
     * Launches free-form speech recognition in the device locale; the transcript comes back in
     * onActivityResult. If no recognizer activity exists, a toast is shown and the reject is
     * dropped, leaving the row in place.
     */
    private void promptSpeechInput() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.speech_prompt));
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            Toast.makeText(WorkFlowActivity.this,
                    getString(R.string.speech_not_supported),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds the first recognition result once confirmed with Done.
     */
    private String recordedMsg;

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Detaches the message listener so replies stop reaching this instance after it is
        // destroyed.
        Wearable.MessageApi.removeListener(mApiClient, this);

        super.onDestroy();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {

                // Cancelled or empty results do nothing, so the rejected row stays in the list and
                // can be tried again.
                if (resultCode == RESULT_OK && null != data) {
                    final ArrayList<String> results = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Shows only the top transcript; Done sends it as the remark, while Record
                    // restarts recognition and this dialog appears again with the new text.
                    new AlertDialog.Builder(this)
                            .setTitle("")
                            .setMessage(results.get(0))
                            .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    recordedMsg = results.get(0);
                                    // Uses mPosition saved in getclickPos, so the row sent is
                                    // whichever sits at that index of models now.
                                    sendReject(recordedMsg, mPosition);

                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton("Record", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    promptSpeechInput();
                                    dialog.cancel();
                                }
                            })
                            .show();

                }
                break;
            }
        }
    }
    /**
     * Index into models of the row whose reject is pending; written by getclickPos, read when the
     * speech result is confirmed.
     */
    int mPosition;
    /**
     * Same payload as the approve path in getclickPos, but with status "R" and the dictated text
     * as SIGNREMARKS instead of the stored remark.
     */
    private void sendReject(String Msg, int position) {
        sendarraystring = new HashMap<>();

            sendarraystring.put("sIGNFOR",models.get(position).sIGNFOR);
            sendarraystring.put("cONTEXT1",models.get(position).cONTEXT1);
            sendarraystring.put("cONTEXT2",models.get(position).cONTEXT2);
            sendarraystring.put("cONTEXT3",models.get(position).cONTEXT3);
            sendarraystring.put("cREATEDATE",models.get(position).cREATEDATE);
            sendarraystring.put("rOLECODESIGN",models.get(position).rOLECODESIGN);
            sendarraystring.put("rEFSER",models.get(position).rEFSER);
            sendarraystring.put("rEFID",models.get(position).rEFID);
            sendarraystring.put("lINENO",models.get(position).lINENO);
            sendarraystring.put("sIGNSTATUS","R");
            sendarraystring.put("oBJNAME",models.get(position).oBJNAME);
            sendarraystring.put("uSERINPUT",models.get(position).uSERINPUT);
            sendarraystring.put("wRKFLWOPT",models.get(position).wRKFLWOPT);
            sendarraystring.put("uPDATE_FLAG",models.get(position).uPDATE_FLAG);
            sendarraystring.put("SIGNREMARKS",Msg);

        JSONObject jsonObjectmain = new JSONObject(sendarraystring);
        sendMessage(jsonObjectmain.toString());
        // The row leaves the list once the reject is queued, whatever the later send result.
        models.remove(position);
        workFlowAdapter.notifyDataSetChanged();

    }



    /**
     * Applied by WearableRecyclerView to each visible child view.
     */
    public class CircularOffsettingHelper extends WearableRecyclerView.OffsettingHelper {
    /*
Offset the child items on the edge of the watch
 */

        @Override
        public void updateChild(View child, WearableRecyclerView parent) {
            Timber.d("updateChild");

            // Position relative to the parent's top edge, negative once the child scrolls above
            // it.
            int childTop = child.getTop();

            // calculate the distance from the top rather than from the center of the RV
            int parentHeight = parent.getHeight();

            // number of whole RV heights the view is from the top of the RV
            int offsetFactor = childTop / parentHeight;

            // Integer division truncates: with a 320 px parent, childTop 100 gives factor 0 and no
            // shift, 400 gives 1 and moves the child left by its own height, and -50 also gives 0.
            child.setTranslationX(-child.getHeight() * offsetFactor);
        }
    }

}
