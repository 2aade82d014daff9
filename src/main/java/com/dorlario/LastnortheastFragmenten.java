/*
 * Loads one fixed weather feed in the background, lists each of its result entries with a
 * subtitle, a title and an icon, and opens the mainweather activity for the entry that is tapped.
 * onCreate starts LoadFeed. Its doInBackground fills mylist with one map per entry, and its
 * onPostExecute wraps mylist in a SimpleAdapter, keeps it in the adapter field and sets it on the
 * list that onCreateView built. Text cells are rendered as HTML, and the pictures they name are
 * downloaded by DownloadImageTask, cached in images, and shown when a finished download rebinds
 * the rows. The progress dialog is shown while the load runs and is closed when it ends or when
 * the fragment is destroyed.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LastnortheastFragmenten extends  Fragment {
	
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Address of the feed, set in onCreate and read by LoadFeed.doInBackground on the background
	 * thread.
	 */
	public String RSSFEEDOFCHOICE;
	/**
	 * Created and shown in LoadFeed.onPreExecute, then dismissed in onPostExecute and again in
	 * onDestroy.
	 */
	private ProgressDialog pDialog;
	/**
	 * Rows of the list, one map per result element with the keys Score, id, name, Link and icon;
	 * it is filled on the background thread before any adapter wraps it.
	 */
	ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String,Object>>();
	ListView listView;
	/**
	 * Null until the first load has finished; onCreateView sets it on each new list it makes, so a
	 * list built before then starts empty.
	 */
	ListAdapter adapter;
	
	AlertDialog.Builder builder;
	String tempdesc,tempurl,temptopic,offlinesongname,offlinedesc,offlinescore,offlineicon;
	static String templang;

	int tlimit;
	
	// The pictures fetched so far by source, null while one is coming or when it failed.
	final HashMap<String, Drawable> images = new HashMap<String, Drawable>();

	/**
	 * A new getter is built on each call, but every getter shares the images map, so a source is
	 * downloaded once however many rows or binds ask for it.
	 */
	public Html.ImageGetter getImageHTML() {
	    Html.ImageGetter imgGetter = new Html.ImageGetter() {

	       
	        public Drawable getDrawable(String source) {
	            // The main thread never waits for the network: the first call for a source starts its
	            // download and gives no picture, and the rows are bound again once it has come.
	            if (!images.containsKey(source)) {
	                // Storing null at once marks the source as in progress, so binds before the
	                // download ends start no second task; a failed download also leaves null, and
	                // because the key is then present it is not tried again.
	                images.put(source, null);
	                new DownloadImageTask() {
	                    @Override
	                    protected void onPostExecute(Drawable drawable) {
	                        // onPostExecute runs on the main thread, as getDrawable does, so the
	                        // map is only touched there; notifying the adapter rebinds the rows,
	                        // and the new getDrawable call then finds the picture.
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
	
	/**
	 * Downloads one picture from the first URL given and decodes it into a Drawable; with no URL,
	 * or when the stream cannot be decoded, the result is null.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
	   

	    protected Drawable doInBackground(String... urls) {
	        Drawable d = null;
	        if( urls.length > 0){
	        String url = urls[0];
	        
	         
	            try {
	                InputStream is = new URL(url).openStream();              
	                d = Drawable.createFromStream(is, "src name");
	                is.close();
	                // Html only draws an image whose bounds are set, so every picture is given a
	                // fixed 65 by 65 box whatever its own size.
	                if (d != null) d.setBounds(0, 0, 65, 65);
	            } catch (IOException e) {
	                Log.v("IOException", e.getMessage());
	                // An unreachable or broken address yields null instead of an exception, and
	                // the caller stores that null as the result for this source.
	                return null;
	            }

	        
	        }
	        return d;
	    }


	    /**
	     * The getter in getImageHTML overrides this with the step that caches the picture and
	     * refreshes the list.
	     */
	    protected void onPostExecute(Drawable result) {
	        super.onPostExecute(result);     
	        
	    }
	}
	
	
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    
	   
			// The one feed this page shows; LoadFeed reads it, so it must be set before the task
			// starts.
			RSSFEEDOFCHOICE = "http://siamfeeds.example/dorlario/wnortheast_en.xml";
		
		// The load starts when the fragment is created, before onCreateView, and runs once per
		// instance; its onPostExecute expects listView to exist by the time it finishes.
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
	  setUserVisibleHint(true);
	}

	/**
	 * Makes a fresh ListView each time the view is built, gives it whatever adapter the last
	 * finished load left, and returns it inside a full-size LinearLayout.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		
		// Get a reference to the List
		
		    listView = new ListView(getActivity());
		    listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		    listView.setAdapter(adapter);
		    
		    listView.setCacheColorHint(Color.parseColor("#ffffff"));

		    // Use this to enable filtering of the list as you type
		    listView.setTextFilterEnabled(true);
		    
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

		      @SuppressWarnings({ "unchecked" })
		      
		      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	  // This method will be called when particular item is clicked
		    	  
		    	  /* GET CLICK LISTVIEW ITEM */
		    	    Object o = listView.getItemAtPosition(position);
		    	    // The item is the map that doInBackground put in mylist; its values are read
		    	    // as plain strings through toString.
		    	    final HashMap<String,String> row = (HashMap<String,String>)o;
		    	    Bundle bundle = new Bundle() ;
		    	    
		    	    // doInBackground puts all three of these keys in every row, so each lookup
		    	    // finds an entry.
		    	    String link = row.get("Link").toString();
		    	    String name = row.get("name").toString();
		    	    // This is the quoted form built in doInBackground; trim removes only
		    	    // surrounding whitespace, so a stored "31" keeps its quote marks when it is
		    	    // passed on as newspp.
		    	    String score = row.get("Score").toString();
		    	    
		    		  // Start New Intent
		    	      Toast.makeText(getActivity(), name, Toast.LENGTH_SHORT).show();
		    	      // mainweather receives the entry under the keys name, link and newspp.
		    	      final Intent intent = new Intent(getActivity(), mainweather.class); 
		    	      bundle.putString("name", name);
		    	      bundle.putString("link",link);
		    	      bundle.putString("newspp", score.trim());
		    	      intent.putExtras(bundle);
		    	      startActivity(intent);
		    	      
		          }
		});
		
		LinearLayout layout = new LinearLayout(getActivity());
	    layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	    		LinearLayout.LayoutParams.FILL_PARENT));
	    layout.addView(listView);
	    return layout;
	}
	
	/**
	* Parse XML data and return a description
	* @param doc XML Doc
	* @return description of RSS feed in XML
	*/
	private String parseWeatherDescription(Document doc) {
		// Joins the text of every description element except the first, each followed by <br/>;
		// with three elements a, b and c the result is "b<br/>c<br/>", and with one or none it is
		// the empty string.
		String description = "";
		NodeList items = doc.getElementsByTagName("description");
		    if(items.getLength() >= 0) {
		    for(int i=1;i<items.getLength();i++) {
		            description += items.item(i).getTextContent() + "<br/>";
		      }
		    } else {
		       description = "No Description!";
		    }
		   return description;
	}
	/**
	 * Convert a String to org.w3c.dom.Document object
	 *
	 * @param  xml String to convert to document
	 * @return The XML string as a Document
	 */
	private Document convertStringToDocument(String xml) {

	    // Encodes the string as ISO-8859-1 bytes and parses them; on any failure a toast shows the
	    // exception and null is returned, so callers have to check for null.
	    Document doc = null;

	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    DocumentBuilder db;
	    try {
	        db = factory.newDocumentBuilder();
	        doc = db.parse(new ByteArrayInputStream
	                (xml.getBytes("ISO8859-1")));

	    } catch (ParserConfigurationException e) {
	        e.printStackTrace();
	        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
	    } catch (SAXException e) {
	        e.printStackTrace();
	        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
	    } catch (IOException e) {
	        e.printStackTrace();
	        Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
	    }

	    return doc;
	}
	private String QueryThaiWeather(String urlString) {
		
		// Sends a GET and reads the body line by line, adding \n after each line, so CRLF endings
		// become \n and non-empty text always ends with one; with no body or on a failed request
		// the result stays the empty string.
		String reponseString = "";
	   
	    HttpClient httpClient = new DefaultHttpClient();
	    HttpGet httpGet = new HttpGet(urlString);
	    
	    try {
	    	HttpResponse response = httpClient.execute(httpGet);
	    	HttpEntity entity = response.getEntity();

	    	if (entity != null) {

	    		InputStream instream = entity.getContent();
	    		// ISO-8859-1 maps each byte to one char, so the text can later be turned back into
	    		// its bytes and re-read as UTF-8, as doInBackground does.
	    		InputStreamReader tmp = new InputStreamReader(instream, "ISO8859-1");
	    		BufferedReader reader = new BufferedReader(tmp);

	    		StringBuilder str = new StringBuilder();
	    		String line = null;
	              
	             while((line = reader.readLine()) != null)  {
	            	 str.append(line + "\n");
	             }           
	      	     reponseString = str.toString();

	    	}
	    	
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
		}
		
	    return reponseString;
	}
	public String doRegexp(String Key, String HTML, int GroupID) {
       	// Returns group GroupID of the first match anywhere in HTML, or the empty string if
       	// nothing matches; DOTALL lets a dot cross line breaks and case is ignored, so the key
       	// <b>(.*?)</b> with group 1 on <B>x</B> gives x. A GroupID above the pattern's group count
       	// throws IndexOutOfBoundsException.
       	Pattern compiledPattern = Pattern.compile(Key, Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

        Matcher matcherFinder = compiledPattern.matcher(HTML);
       

       	if (matcherFinder.find())	
			return matcherFinder.group(GroupID);
		else	
			return "";
	}
	
	/**
	 * onPreExecute shows the dialog on the main thread, doInBackground fills mylist off it, and
	 * onPostExecute builds the adapter back on the main thread.
	 */
	class LoadFeed extends AsyncTask<String, String, String> {
		 
        /**
         * Before starting background thread Show Progress Dialog
         * */
		private View view;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading Northeastern lastest weather..");
            pDialog.setIndeterminate(false);
            // The back key cannot close this dialog, so it stays until onPostExecute or onDestroy
            // dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
        }
 
        /**
         * getting all feed rows from url
         * */
        protected String doInBackground(String... args) {
            // The feed text is fetched and turned into a DOM document through XMLfunctions, all on
            // the background thread.
            String xml = XMLfunctions.getXML(RSSFEEDOFCHOICE);
    		/* Get a XML doc for method calls */
    		Document doc = XMLfunctions.XMLfromString(xml);
    		XMLfunctions.numResults(doc);
    		
            // Each result element becomes one row, in document order.
            NodeList nodes = doc.getElementsByTagName("result"); 
            for (int i = 0; i < nodes.getLength(); i++) {
                   HashMap<String, Object> map = new HashMap<String, Object>();
                  Element e = (Element) nodes.item(i);
                  String name = null,score = null;
                  try {
                	 // The value is turned back into ISO-8859-1 bytes and decoded as UTF-8, which
                	 // restores text whose UTF-8 bytes had been read one byte per char: é read
                	 // that way as Ã© gives back the bytes C3 A9, hence é. A char outside
                	 // ISO-8859-1 is replaced by a question mark when encoded.
                	 name  =  new String(XMLfunctions.getValue(e, "name").getBytes("ISO8859_1"), "UTF-8");
                	 score = new String(XMLfunctions.getValue(e, "score").getBytes("ISO8859_1"), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					// If this is thrown, whichever of name and score was not yet set stays null,
					// and a null score becomes the word null in quotes.
					e1.printStackTrace();
				}
                
                // The score is shown wrapped in double quotes, so 31 appears as "31" in the
                // subtitle.
                map.put("Score", '"' + score + '"');
                map.put("id", XMLfunctions.getValue(e, "id"));
                map.put("name", name);
                map.put("Link", XMLfunctions.getValue(e, "link"));

                String imgicon = XMLfunctions.getValue(e, "imgicon");
                // R.raw.empty is the icon when imgicon matches none of the seven names below; the
                // names are compared ignoring case and all differ, so at most one check replaces
                // it.
                Integer icon = R.raw.empty;
                
                if(imgicon.equalsIgnoreCase("wbkk.png"))
                {
                	icon  = R.raw.wbkk;
                }
                if(imgicon.equalsIgnoreCase("wnorth.png"))
                {
                	icon  = R.raw.wnorth;
                }
                if(imgicon.equalsIgnoreCase("wnortheast.png"))
                {
                	icon  = R.raw.wnortheast;
                }
                if(imgicon.equalsIgnoreCase("wcentral.png"))
                {
                	icon  = R.raw.wcentral;
                }
                if(imgicon.equalsIgnoreCase("weast.png"))
                {
                	icon  = R.raw.weast;
                }
                if(imgicon.equalsIgnoreCase("wsoutheast.png"))
                {
                	icon  = R.raw.wsoutheast;
                }
                if(imgicon.equalsIgnoreCase("wsouthwest.png"))
                {
                	icon  = R.raw.wsouthwest;
                }
                
                // The icon is stored as a resource id, which SimpleAdapter's own binding places in
                // the image view.
                map.put("icon", icon);
                
                // mylist grows here off the main thread while no adapter holds it yet.
                mylist.add(map);
            }
            
            return null;
        }
		
      /**
      * Parse XML data and return the titles
      * @param doc XML Doc
      * @return titles of RSS feed in XML
      */
    	private String parseWeatherTopic(Document doc) {
    		 // Works like parseWeatherDescription for title elements: it skips the first and wraps
    		 // each other one in u tags followed by <br/>, so titles a and b give "<u>b</u><br/>".
    		 String title = "";
    	     NodeList items = doc.getElementsByTagName("title");
    	     if(items.getLength() >= 0) {
    	       for(int i=1;i<items.getLength();i++) {
    	        title += "<u>" + items.item(i).getTextContent() + "</u><br/>";
    	              }
    	     } else {
    	        title = "No Title!";
    	     }
    	     return title;
    	 }
    	
    	
      /*
       * After completing background task Dismiss the progress dialog
       * **/
       protected void onPostExecute(String result) {
           // dismiss the dialog after getting all rows
           pDialog.dismiss();
           // Destroyed while loading (rotated or left), it has no activity to show the rows in.
           if (getActivity() == null) return;
          
           // Binds the Score, name and icon entries of each map to the subtitle, title and image
           // views of the row layout, pairing the two arrays by position.
           SimpleAdapter adapter = new SimpleAdapter(
                        /** The context where the data comes from */
                   getActivity(),
                        /** A List of HashMap<String, ?> 
                         *  Keys in HashMap: "Score", "name", "icon"
                         */
                  mylist,
                        /** Resource file representing a single ListView item */
                        R.layout.main,
                        new String[] {"Score", "name", "icon"},
                        /** 
                         * These below are 3 ids in main.xml 
                         */
                        new int[] {R.id.item_subtitle, R.id.item_title, R.id.img}
                   );
           
           adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
  			   
  	            // Text views get their value parsed as HTML, with img tags resolved through
  	            // getImageHTML; returning false for the image view leaves it to SimpleAdapter's
  	            // own binding of the icon id.
  	            public boolean setViewValue(View view, Object data,
  	                    String textRepresentation) {
  	                    if(view instanceof TextView) {
  	                        	((TextView) view).setText(Html.fromHtml(textRepresentation,getImageHTML(),null));
  	                             return true;
  	                    }
  	                    else return false;
  	             }
  	            });
           
           // Kept in the field, which onCreateView sets on the list that a return to this page creates.
           LastnortheastFragmenten.this.adapter = adapter;
           // The list that the current view shows gets the adapter now, and notifyDataSetChanged
           // then makes it bind the rows.
           listView.setAdapter(adapter);
           
           ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();	
           
       }
 
    }
}
