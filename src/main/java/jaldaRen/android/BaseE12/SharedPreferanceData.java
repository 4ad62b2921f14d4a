/*
 * Saves, reads and clears one JSON string under a fixed key in the private "BasePrefs" file. Each
 * method looks the file up again through the Activity given to the constructor, so that Activity
 * must stay usable while the object is used.
 */
package jaldaRen.android.BaseE12;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferanceData {
	
	
	 Activity _session_acti;
	 Context _session_context;
	 SharedPreferences sharedpreferences;
	 public static boolean SESSION_FLAG=false;
	 
	 
	 
	
	public SharedPreferanceData(Activity activity) {
		_session_acti= activity;
		
	}

	
	
	 public static final String BASEPREFERENCES = "BasePrefs" ;
	 public static final String JSONDATAAPPRESUME = "jsonDataAppReaume";
	
	 public void StoreJsonData(String data){
		 
		  sharedpreferences = _session_acti.getSharedPreferences(BASEPREFERENCES,
		            Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = sharedpreferences.edit();
		 editor.putString(JSONDATAAPPRESUME, data);
		 // commit writes synchronously on the calling thread; its success flag is ignored.
		 editor.commit();
		 
		 
	 }
	 
	 
	 public void SessionClear(){
		 sharedpreferences = _session_acti.getSharedPreferences(BASEPREFERENCES,
		            Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = sharedpreferences.edit();
		 // clear empties the whole BasePrefs file, not only the JSON entry.
		 editor.clear();
		 editor.commit();
		 
	 }
	 
	 
	 public String getValue(){
		 sharedpreferences = _session_acti.getSharedPreferences(BASEPREFERENCES,
				 Context.MODE_PRIVATE);
		 String jsonstr= null;
		       // Returns null when nothing was stored or after SessionClear.
		       if (sharedpreferences.contains(JSONDATAAPPRESUME))
		       {
		    	   jsonstr= sharedpreferences.getString(JSONDATAAPPRESUME,null);
		       } 
		       
		       return jsonstr;
		 
	 }
	 
}
