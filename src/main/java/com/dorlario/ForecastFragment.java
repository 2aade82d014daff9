/*
 * Shows a list of regional weather forecasts read from an XML feed, and opens a detail screen for
 * the row tapped. onCreate starts LoadFeed. LoadFeed's onPreExecute shows a blocking progress
 * dialog. Its doInBackground parses the feed into one map per result element in mylist. Its
 * onPostExecute wraps mylist in a SimpleAdapter and sets it on the list. onCreateView builds the
 * list inside a LinearLayout and sets the adapter field on it, and the fragment and its task share
 * the dialog, adapter and list fields.
 */
package com.dorlario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ForecastFragment extends Fragment {
    private static final String KEY_CONTENT = "TestFragment:Content";
 	 
	 /**
	  * LoadFeed fills this list and nothing clears it, so each run appends to the rows
	  * already present.
	  */
	 ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
	 
	 ListView listView;
	 String offlinesongname,offlinedesc;
	 String offlinescore,offlineicon,tempurl,tempdesc,temptopic;
	 static String templang;
	 /**
	  * Feed address read by doInBackground; onCreate sets it before starting the task, so the task
	  * reads the value set there.
	  */
	 public String RSSFEEDOFCHOICE ;
	 
	 int tlimit;
	 AlertDialog.Builder builder ;
	 
	 /**
	  * Created in LoadFeed.onPreExecute and dismissed in onPostExecute and in onDestroy.
	  */
	 private ProgressDialog pDialog;
	 /**
	  * Null until a load has finished; onCreateView sets whatever it holds on each new list view.
	  */
	 ListAdapter adapter;
	 
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);

		 RSSFEEDOFCHOICE = "http://weatherfeed.example/dorlario/wtregion.xml";
	    // Installs a thread policy that permits every operation on the calling thread before the
	    // load starts.
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy); 
		// Each creation of the fragment starts one load, whose rows reach the list only when
		// onPostExecute runs on the UI thread.
		new LoadFeed().execute();
	}
	 
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running must not leave its dialog on the window that goes away.
        pDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks the fragment as visible to the user each time its state is saved.
        setUserVisibleHint(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	 listView = new ListView(getActivity());
    	 listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
 		  
 		 // On a first view this is null and the list stays empty until onPostExecute sets an
 		 // adapter; on a later view it shows rows already loaded.
 		 listView.setAdapter(adapter);
 		 
 		 listView.setCacheColorHint(Color.parseColor("#ffffff"));
 		 listView.setTextFilterEnabled(true);
 		 
 		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 				 //Get the item you clicked on
 				 @SuppressWarnings("unchecked")
 			    HashMap<String, String> o = (HashMap<String, String>) listView.getItemAtPosition(position);
 			    
 			    Bundle mbundle = new Bundle();
 			    // The row maps come from doInBackground, so Link, name and Score are keys it puts;
 			    // Score arrives wrapped in double quotes and trim only strips outer whitespace, so
 			    // the quotes are passed on.
 			    String tempnewslink =  o.get("Link").toString();
 			    String tempnewsname =  o.get("name").toString();
 			    String tempnewsscore =  o.get("Score").toString(); 
 			    
 			    Toast.makeText(getActivity(),tempnewsname, Toast.LENGTH_SHORT).show();
 			     // The detail screen gets the row's name, link and quoted score as extras under
 			     // name, link and newspp.
 			     Intent myIntent = new Intent(getActivity(), mainweather.class);
 			  
 			     mbundle.putString("name", tempnewsname);
 	 	         mbundle.putString("link",tempnewslink); 
 	 	         mbundle.putString("newspp" ,tempnewsscore.trim());
 	 	         
					            
               myIntent.putExtras(mbundle);
 			     startActivity(myIntent);
 			}
 		});
 		
    	LinearLayout linear = new LinearLayout(getActivity());
		linear.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT));
		// The list fills a full-size LinearLayout, and that layout is the view returned.
		linear.addView(listView);
         
        return linear;
    }

	
	 // StartAsyncTask 
    class LoadFeed extends AsyncTask<String, String, String> {
        private View view;
        
        
        @Override
        protected void onPreExecute() { 
                super.onPreExecute(); 
                // Not cancelable, so it stays up until onPostExecute or onDestroy dismisses it.
                pDialog = new ProgressDialog(getActivity());
                pDialog.setMessage("พยากรณ์อากาศ โปรดรอสักครู่..");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show(); 
             
        } 

     @Override
     protected String doInBackground(String... args) {
        
        // Runs off the UI thread: XMLfunctions turns the feed address into text, then into a
        // Document whose result elements become rows.
        String xml = XMLfunctions.getXML(RSSFEEDOFCHOICE);
        
        Document doc = XMLfunctions.XMLfromString(xml);
        XMLfunctions.numResults(doc);

       	NodeList nodes = doc.getElementsByTagName("result");
        for (int i = 0; i < nodes.getLength(); i++ ) {
	       	 HashMap<String, Object> map = new HashMap<String, Object>();
	         Element e = (Element)nodes.item(i);
	         
	    	 String name =null;
	    	 String score =null;
	    	 String namecharset="ISO8859_1";
	    	 
	    	 try {
	    		 
	    		 // Re-decode the ISO-8859-1 bytes of the text as UTF-8
	    		 byte[] byteArrayName = XMLfunctions.getValue(e, "name").getBytes(namecharset);
	    	     // Encoding to ISO-8859-1 and decoding as UTF-8 rejoins UTF-8 byte pairs read as
	    	     // two Latin-1 characters, e.g. the characters Ã and © (bytes 0xC3 0xA9) become é.
	    	     name	= new String(byteArrayName, "UTF-8");
	    	     
	    		 byte[] byteArrayScore = XMLfunctions.getValue(e, "score").getBytes(namecharset);
	    		 
	    	     score =  new String(byteArrayScore, "UTF-8");
	    	     
	    	 } catch (UnsupportedEncodingException el) {
	    		 // If either charset is not supported the trace is printed and name and score stay
	    		 // null, so the row gets a null name and the score text "null" in quotes.
	    		 el.printStackTrace();
	    	 }
	    	 
	    	 // Stored wrapped in double quotes, e.g. a score of 30-35 becomes "30-35".
	    	 map.put("Score", '"' + score + '"');
	    	 map.put("id", XMLfunctions.getValue(e, "id"));
	    	 
	    	 map.put("name", name);
	    	 map.put("Link", XMLfunctions.getValue(e, "link"));
	    	 
	    	 String iconimg = XMLfunctions.getValue(e, "imgicon");
	    	 
	    	 // Starts as the empty raw resource; each test below swaps in a region image when the
	    	 // file name matches ignoring case, e.g. WNorth.PNG selects R.raw.wnorth, and any
	    	 // other name keeps the default.
	    	 Integer icon = R.raw.empty;
	    	 
	    	if(iconimg.equalsIgnoreCase("wbkk.png"))
	    		 icon = R.raw.wbkk;
	    	 
	    	 if(iconimg.equalsIgnoreCase("wnorth.png"))
	    		 icon = R.raw.wnorth;
	    	 
	    	 if(iconimg.equalsIgnoreCase("wnortheast.png"))
	    		 icon = R.raw.wnortheast;
	    	 
	    	 if(iconimg.equalsIgnoreCase("wcentral.png"))
	    		 icon = R.raw.wcentral;
	    	 
	    	 if(iconimg.equalsIgnoreCase("weast.png"))
	    		 icon = R.raw.weast;
	    	 
	    	 if(iconimg.equalsIgnoreCase("wsoutheast.png"))
	    		 icon = R.raw.wsoutheast;
	    	 
	    	 if(iconimg.equalsIgnoreCase("wsouthwest.png"))
	    		 icon = R.raw.wsouthwest;
	    	 
	    	 map.put("icon", icon);
	    	 // mylist is filled here on the background thread, and the adapter reads it only after
	    	 // onPostExecute.
	    	 mylist.add(map);
        }
		
     // The result is not used; onPostExecute reads mylist instead.
     return null;
    
    }    
    

 // After completing background task Dismiss the progress dialog and show the data in UI
    @Override
    protected void onPostExecute(String result) {
        pDialog.dismiss();
        // Destroyed while loading (rotated or left), it has no activity to show the rows in.
        if (getActivity() == null) return;

       // Binds Score, name and icon of each row map to the subtitle, title and image views of the
       // mainforecast row layout; SimpleAdapter treats the Integer icon as an image resource id.
       String[] from = new String[] {"Score","name","icon"};
       int[] to = new int[] { R.id.item_subtitle,R.id.item_title,R.id.img };
        
       // Kept in the field, which onCreateView sets on the list that a return to this page creates.
        adapter = new SimpleAdapter(getActivity(), mylist, R.layout.mainforecast,from,to);

       // The new adapter goes on the current list and is then notified so the list redraws.
       listView.setAdapter(adapter);
        
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        
    }   
    
 
}

}
