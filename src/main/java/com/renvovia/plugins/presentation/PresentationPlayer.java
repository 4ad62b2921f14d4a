/*
 * Cordova plugin that connects JavaScript to ScreenSlideActivity. play starts the activity with
 * player data taken from the first argument. getIndexData broadcasts the whole argument array
 * under ScreenSlideActivity.navigatorIndexDataIntentFilter. Any other action gets INVALID_ACTION.
 */
package com.renvovia.plugins.presentation;

import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import jaldaRen.android.BaseE12.presentationController.ScreenSlideActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;

import timber.log.Timber;

public class PresentationPlayer extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        //Added the below timber for printing the log.
        Timber.d("action:  " +action);
        Timber.d("args: "+args);
        Timber.d("callbackContext: "+callbackContext);
        if(action.equals("play")){
            try {
                JsonParser parser = new JsonParser();

                // args[0] must be the text of a JSON array, or the cast fails and the catch
                // reports IO_EXCEPTION; Gson's result is then re-read as an org.json JSONArray so
                // it can be indexed.
                JsonArray json = (JsonArray) parser.parse(args.get(0).toString());
                JSONArray _dataplay=new JSONArray(json.toString());
                Timber.d("Json Dataplay"+ ":" +json.toString());
                Timber.d("PARSED _DATAPLAY"+":"+_dataplay.get(0));
                Timber.d("playerData"+": "+_dataplay.get(0).toString());
                Intent intent = new Intent(cordova.getActivity(), ScreenSlideActivity.class);
                intent.putExtra("playerData",_dataplay.get(0).toString());
                // Optional instance id and the callback to run when "Done" is clicked
                if(_dataplay.length()>1){
                    intent.putExtra("instanceID",_dataplay.get(1).toString());
                    // optString with a null fallback stores null when only two elements are given,
                    // so the extra is present but holds no value.
                    intent.putExtra("functionForDoneClick",_dataplay.optString(2, null));
                }
                cordova.getActivity().startActivity(intent);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
            } catch (Exception e) {
                //Added the below for printing the log.
                Log.e("IOException", e.toString());
                Timber.e(e);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION));
            }
            // play returns true on success and on failure, because a result was sent in either
            // case.
            return true;

        }else if(action.equals("getIndexData")){
            Log.e("Json DatagetIndexData",":"+args);
            try {
                Intent intent1 = new Intent(ScreenSlideActivity.navigatorIndexDataIntentFilter);
                intent1.putExtra("navigationPlayerData",args.toString());
                this.cordova.getActivity().sendBroadcast(intent1);
            }catch (Exception e){
                Timber.e(e);
            }
            // OK is sent even when the broadcast threw, since the catch only logs.
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
        }else{
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
        }
        // getIndexData and unknown actions both return false here after their result has already
        // been sent.
        return false;
    }

}
