/*
 * Shows the northern weather feed as a list of tappable rows, each opening mainweather with that
 * entry's name, link and score. onCreate sets the feed address and starts LoadFeed, which shows a
 * progress dialog, parses the XML through XMLfunctions on a worker thread and appends one map per
 * result element to mylist. On the main thread it wraps mylist in a SimpleAdapter whose binder
 * renders text as HTML, keeps it in the adapter field and sets it on listView, built by
 * onCreateView. The images map links getImageHTML with DownloadImageTask, and rows are bound again
 * as each picture arrives.
 */
package com.dorlario;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LastnorthFragment extends Fragment {
	public String RSSFEEDOFCHOICE;
	private static final String KEY_CONTENT = "TestFragment:Content";
	
	/**
	 * Filled on LoadFeed's worker thread with maps keyed Score, id, name, Link and icon; the
	 * SimpleAdapter reads this same list.
	 */
	ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
	ListView listView;
	/**
	 * Null until LoadFeed finishes, so a list built before then starts empty and gets its rows
	 * only from onPostExecute.
	 */
	ListAdapter adapter;
	String offlinescore,offlinesongname,offlineicon,offlinedesc;
	String temptopic,tempdesc,tempurl;
	static String templang;
	AlertDialog.Builder builder;
	int tlimit;
	private ProgressDialog pDialog;
	
	// The pictures fetched so far by source, null while one is coming or when it failed.
	final HashMap<String, Drawable> images = new HashMap<String, Drawable>();

	/**
	 * Image getter for Html.fromHtml. Each source is downloaded once by its own DownloadImageTask;
	 * returns null until it has come, or when it failed.
	 */
	public Html.ImageGetter getImageHTML()
    {
        final Html.ImageGetter imgGetter = new Html.ImageGetter()
        {
            @Override
            public Drawable getDrawable(String source)
            {
                // The main thread never waits for the network: the first call for a source starts its
                // download and gives no picture, and the rows are bound again once it has come.
                if (!images.containsKey(source)) {
                    // Null marks the source as pending, so calls during the same download start no
                    // second task.
                    images.put(source, null);
                    new DownloadImageTask() {
                        @Override
                        protected void onPostExecute(Drawable drawable) {
                            // Stored even when null, so a failed source is not fetched again; the
                            // notify makes fromHtml ask this getter once more.
                            images.put(source, drawable);
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                    }.execute(source);
                }
                return images.get(source);
            }
        };

        return imgGetter;
    }
   
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
			
		
	   
			RSSFEEDOFCHOICE = "http://feeds.example/dorlario/wnorth.xml";
		// Started once per fragment instance, before any view exists; the task reads
		// RSSFEEDOFCHOICE, set just above.
		new LoadFeed().execute();
		
		
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running must not leave its dialog on the window that goes away.
        pDialog.dismiss();
    }

	@Override
    public void onSaveInstanceState(Bundle outState) 
	{
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// A new list each time the view is made; it gets whatever the adapter field holds at that
		// moment.
		listView = new ListView(getActivity()); 
		
	    listView.setLayoutParams(new
	    		LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    
	    listView.setAdapter(adapter);
	    listView.setCacheColorHint(Color.parseColor("#ffffff"));
	    listView.setTextFilterEnabled(true);

	     listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
					/* When Item is clicked you get the clicked item from the adapter */
					
					@SuppressWarnings("unchecked")
					HashMap<String, Object> row = (HashMap<String, Object>) listView
							.getItemAtPosition(position); 	
					
					// The row is the same map LoadFeed put in mylist, because SimpleAdapter hands
					// back list elements as items.
					Bundle bundle = new Bundle();
					String link = row.get("Link").toString();
					String name = row.get("name").toString();
					String score = row.get("Score").toString();
					Toast.makeText(getActivity(),name,Toast.LENGTH_SHORT).show();
					
				    Intent intent = new Intent(getActivity(),mainweather.class);
								
					bundle.putString("name", name);	
					bundle.putString("link", link);
							// Score was stored inside double quotes and trim removes only
							// whitespace, so a score of 31 arrives as "31" with its quotes.
							bundle.putString("newspp", score.trim()); 
									
				    intent.putExtras(bundle);
				    startActivity(intent);
				}
			});
	    
	    
		LinearLayout linearLayout = new LinearLayout(getActivity());
		LayoutParams linearLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    linearLayout.setLayoutParams(linearLayoutParams);
	     
	    linearLayout.addView(listView);
	     
	    return linearLayout;
	}
	 /**
	  * Loads one picture off the main thread; getImageHTML overrides onPostExecute to store it.
	  */
	 private class DownloadImageTask extends AsyncTask<String, Void, Drawable> 
	    {

			@Override
			protected Drawable doInBackground(String... args) {
			 Drawable d = null ;
			 if (args.length > 0)
			 {
				 String imgUrl = args[0];
					
					try 
					{
						URL url = new URL(imgUrl);
						InputStream is = url.openStream();
						d = Drawable.createFromStream(is, "src name");
						is.close();
						// An image span draws within the drawable's bounds, which start empty, so
						// each picture is given 65 by 65.
						if (d != null) d.setBounds(0, 0, 65, 65);
					} catch(IOException ex)
					{
						Log.v("IOException", ex.getMessage());
					}
					
			 }
			 return d;

			}
			
			@Override
			protected void onPostExecute(Drawable result) 
			{
				super.onPostExecute(result);
				
				
				
			}
			
	    }
	 /**
		 * Background Async Task to load the feed rows
		 * */
		class LoadFeed extends AsyncTask<String, String, String> {
		
			private View view;
		 
			/**
			 * Before starting background thread Show Progress Dialog
			 * */
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Kept in the fragment field so that onDestroy as well as onPostExecute can close
				// it.
				pDialog = new ProgressDialog(getActivity());
			  	pDialog.setMessage("อากาศล่าสุดภาคเหนือ โปรดรอสักครู่..");
		    	pDialog.setIndeterminate(false);
		    	pDialog.setCancelable(false);
		    	pDialog.show();
			}
		 
			/**
	  		 * Parsing the feed into one row per result
	 	 * */
			protected String doInBackground(String... args) {
				
					String xml = XMLfunctions.getXML(RSSFEEDOFCHOICE);		 
			   		    Document doc = XMLfunctions.XMLfromString(xml);
		        
			            XMLfunctions.numResults(doc);		
			            NodeList nodes_result = doc.getElementsByTagName("result");
			        for (int i = 0; i < nodes_result.getLength(); i++){
					    	
			           HashMap<String, Object> map = new HashMap<String, Object>();
			           
			           Element e = (Element)nodes_result.item(i);
			           
			           String name = null;
			           
			           String score = null;
			           
			           try {
			        	   // The value arrives as one char per byte; taking the bytes back and
			        	   // decoding them as UTF-8 rebuilds multi-byte characters, so the two
			        	   // chars of a two-byte letter become one letter.
			        	   byte[] utf8bytes = XMLfunctions.getValue(e,"name").getBytes("ISO8859_1");
			        	   
			        	   name = new String(utf8bytes, "UTF-8");
					       byte[] utf8byte = XMLfunctions.getValue(e,"score").getBytes("ISO8859_1");
			        	   
					       score = new String(utf8byte, "UTF-8");
			           } catch (UnsupportedEncodingException e1) {
						// If a charset is missing, whichever of name and score was not yet decoded
						// stays null.
						e1.printStackTrace();
			           }
			           
			           		       	  
			           // Wrapped in double quotes, so 31 shows as "31"; a null score becomes
			           // "null" inside the quotes.
			           map.put("Score","\"" + score + "\"");
					   map.put("id", XMLfunctions.getValue(e,"id"));
				       map.put("name",name);
				      
				       map.put("Link", XMLfunctions.getValue(e,"link"));
				     
				       String imgicon = XMLfunctions.getValue(e,"imgicon");
				       // An icon name that matches none of the tests keeps R.raw.empty; at most
				       // one test can match.
				       Integer imgid=R.raw.empty;
					    
					    if (imgicon.equalsIgnoreCase("wbkk.png"))
						     imgid = R.raw.wbkk;
					    if (imgicon.equalsIgnoreCase("wnorth.png"))
						     imgid = R.raw.wnorth;
					    if (imgicon.equalsIgnoreCase("wnortheast.png"))
						     imgid = R.raw.wnortheast;
					    if (imgicon.equalsIgnoreCase("wcentral.png"))
						     imgid = R.raw.wcentral;
					    if (imgicon.equalsIgnoreCase("weast.png"))
						     imgid = R.raw.weast;
					     if (imgicon.equalsIgnoreCase("wsoutheast.png"))
						     imgid = R.raw.wsoutheast;
					     if (imgicon.equalsIgnoreCase("wsouthwest.png"))
						     imgid = R.raw.wsouthwest;
				       map.put("icon",imgid);
					       
				        mylist.add(map);
					       }
				
				return null;
			}
		
			
		 
			/**
			 * After completing background task Dismiss the progress dialog
			 * **/
			@SuppressWarnings("deprecation")
			protected void onPostExecute(String result) {
				// dismiss the dialog after getting all rows
					 pDialog.dismiss();	 
					 // Destroyed while loading (rotated or left), it has no activity to show the rows in.
					 if (getActivity() == null) return;
			  	
					// Score, name and icon go to the subtitle, title and image views of
					// R.layout.main.
					SimpleAdapter adapter = new SimpleAdapter(getActivity(),mylist,
							R.layout.main,
							new String[] { "Score","name","icon"}, new int[] {
									R.id.item_subtitle, R.id.item_title,R.id.img });
					
					// Text views get their value parsed as HTML with getImageHTML; returning false
					// for the icon view leaves SimpleAdapter to bind its Integer resource id.
					adapter.setViewBinder(new SimpleAdapter.ViewBinder(){
						public boolean setViewValue(View aView, Object aData, String aTextRepresentation){
							if ((aView instanceof TextView)) {
				                   TextView textView = (TextView) aView;
				                   Spanned html = Html.fromHtml(aTextRepresentation,getImageHTML(),null);
				                   textView.setText(html);
				                   return true;
				            }
							return false;
						}
					});
					
					// Kept in the field, which onCreateView sets on the list that a return to this page creates.
					LastnorthFragment.this.adapter = adapter;
					  //notify the Adapter that the data has changed
					listView.setAdapter(adapter);
					((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			}
		}
	 
}
