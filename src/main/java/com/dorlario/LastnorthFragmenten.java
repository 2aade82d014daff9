/*
 * Shows a list of regional weather rows read from one XML feed, and opens a detail screen for the
 * row the user taps. onCreate starts LoadFeed, which shows a non-cancelable progress dialog,
 * parses the feed on a background thread into the mylist maps, and then builds a SimpleAdapter
 * over mylist and puts it on the list that onCreateView built. Text cells are bound as HTML, and
 * any pictures they name are downloaded by DownloadImageTask into the shared images map, which
 * refreshes the list as each one arrives. The other helpers fetch a URL as text, parse text into a
 * DOM, or pull one regex group.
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

public class LastnorthFragmenten extends Fragment
{
	/**
	 * Created anew by every onCreateView; LoadFeed's onPostExecute and the image callbacks set or
	 * refresh the adapter of whichever list is current.
	 */
	ListView listView;
	/**
	 * Null until the first load completes, so a list created before then starts empty.
	 */
	ListAdapter adapter;
	String tempdesc, offlinescore;
	String tempurl, offlineicon, offlinedesc ,offlinesongname;
	String temptopic;
	int tlimit;
	/**
	 * Feed address that LoadFeed reads in doInBackground; it must hold its final value before
	 * onCreate starts the load.
	 */
	public String RSSFEEDOFCHOICE;
	/**
	 * One map per feed result, with keys Score, id, name, Link and icon; filled on the background
	 * thread and only read by the adapter after the load ends. Rows are only appended, never
	 * removed.
	 */
	ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
	// Progress Dialog
	private ProgressDialog pDialog;
	AlertDialog.Builder builder;
	private static final String KEY_CONTENT = "TestFragment:Content";
	
	// The pictures fetched so far by source, null while one is coming or when it failed.
	final HashMap<String, Drawable> images = new HashMap<String, Drawable>();

	/**
	 * Gives a fresh getter for each Html.fromHtml call, but all getters share the images map, so
	 * each source is requested once per fragment; a failed source stays mapped to null and is not
	 * tried again.
	 */
	public android.text.Html.ImageGetter getImageHTML() {
		 
	       android.text.Html.ImageGetter imgGetter = new Html.ImageGetter() {
	           public Drawable getDrawable(String source) {
	               // The main thread never waits for the network: the first call for a source starts its
	               // download and gives no picture, and the rows are bound again once it has come.
	               if (!images.containsKey(source)) {
	                   images.put(source, null);
	                   new DownloadImageTask() {
	                       @Override
	                       protected void onPostExecute(Drawable drawable) {
	                           // Runs on the main thread; refreshing the adapter rebinds every
	                           // row, and fromHtml then finds this picture in the map.
	                           images.put(source, drawable);
	                           ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	                       }
	                   }.execute(source);
	               }
	               // Null here means the picture is still coming or its download failed.
	               return images.get(source);
	           }
	       };
	       return imgGetter;
	   }
	
	   /**
	    * Downloads one picture on a background thread; the caller overrides onPostExecute to store
	    * the result.
	    */
	   private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
	       protected Drawable doInBackground(String... urls) {
	           Drawable drawable = null;
	           // With no URL given the result is null.
	           if (urls.length > 0) {
	               String url = urls[0];
	 
	               try {
	                   InputStream is = new URL(url).openStream();
	                   drawable = Drawable.createFromStream(is, "src name");
	                   is.close();
	                   // The bounds give the picture its size inside the text: every picture is
	                   // drawn 65 by 65 pixels, whatever its own size.
	                   if (drawable != null) drawable.setBounds(0, 0, 65, 65);
	               } catch (IOException e) {
	                   Log.v("IOException", e.getMessage());
	                   // Any read failure gives null, which the getter stores as the final value
	                   // for that source.
	                   return null;
	               }
	 
	           }
	 
	           return drawable;
	       }
	       protected void onPostExecute(Drawable result) {
	           super.onPostExecute(result);
	       }
	   }
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        RSSFEEDOFCHOICE = "http://feeds.example/dorlario/wnorth_en.xml";
        // The load starts here, before any view exists; onPostExecute later attaches the rows to
        // the list.
        new LoadFeed().execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running must not leave its dialog on the window that goes away.
        pDialog.dismiss();
    }

    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Marks the fragment as visible to the user each time its state is saved.
		setUserVisibleHint(true);
	}
    
    @Override
	public View onCreateView(final LayoutInflater inflator, ViewGroup container,
			Bundle savedInstanceState) 
	{
    	// A new list for each view creation; the adapter field is put on it so rows loaded earlier
    	// appear at once.
    	listView = new ListView(getActivity());
    	listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        listView.setAdapter(adapter);
    	listView.setCacheColorHint(Color.parseColor("#ffffff"));
    	listView.setTextFilterEnabled(true);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 	        @Override
 	        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
 	          // Each item is one of the mylist maps; reading Link, name and Score as strings works
 	          // because those keys hold strings, while icon, an Integer, is not read here.
 	          Object o = listView.getItemAtPosition(position);
 	          @SuppressWarnings("unchecked")
 				HashMap<String, String> map = (HashMap<String, String>) o;
 	          Bundle bundle = new Bundle();
 	          String link=map.get("Link").toString();
 	          String name=map.get("name").toString();
 	          // Score still carries the quotes added in LoadFeed, and trim removes only
 	          // surrounding whitespace, so a score of 25 is passed on as "25" with the quote
 	          // characters.
 	          String score=map.get("Score").toString();
 	          Toast.makeText(getActivity(), name, Toast.LENGTH_SHORT).show();
 	          // The row's name, link and score go to mainweather under the extras keys name, link
 	          // and newspp.
 	          Intent intent = new Intent(getActivity(), mainweather.class);
 	          bundle.putString("name",name);
 	          bundle.putString("link", link);
 	          bundle.putString("newspp",score.trim()); 
 	            intent.putExtras(bundle);
 	            startActivity(intent);
 	          } 
 	        }); 
		// The list is wrapped in a LinearLayout that fills its parent.
		final LinearLayout mainLayout = new LinearLayout(getActivity());
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mainLayout.addView(listView);
		return mainLayout;
	}
    
    /**
     * Joins the text of every description element after the first, each followed by <br/>; three
     * elements A, B, C give B<br/>C<br/>, and one element or none gives an empty string.
     */
    private String parseWeatherDescription(Document doc) {
		String description = "";
		int weatherCount;
		// Matches description elements anywhere in the tree, in document order.
		NodeList weatherNodes = doc.getElementsByTagName("description");

		weatherCount = weatherNodes.getLength();

		if (weatherCount >= 0) {
			for (int pCount = 1; pCount < weatherNodes.getLength(); pCount++) {
				description += weatherNodes.item(pCount).getTextContent()
						+ "<br/>";
			}
		} else {
			description = "No Description!";
		}

		return description;
	}
	
	/**
	 * Runs in three phases: onPreExecute shows the dialog on the main thread, doInBackground fills
	 * mylist off it, and onPostExecute dismisses the dialog and shows the rows on the main thread.
	 */
	class LoadFeed extends AsyncTask<String, String, String> 
    {
        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading Northern lastest weather..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... args) 
        {
		// Fetching and parsing are done by XMLfunctions; every result element then becomes one
		// row.
		String xml = XMLfunctions.getXML(RSSFEEDOFCHOICE);
		Document doc = XMLfunctions.XMLfromString(xml);
		XMLfunctions.numResults(doc);
		
		NodeList nodes = doc.getElementsByTagName("result");

		for (int i = 0; i < nodes.getLength(); i++) 
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			Element e = (Element) nodes.item(i);
			String score = null;
			String name = null;
			try {
				// Re-decode the feed's Latin-1 text as UTF-8
				byte[] nameBytes = XMLfunctions.getValue(e, "name").getBytes("ISO8859_1");
				// Example: if the parser gave the two characters Ã and © for one UTF-8 letter,
				// getBytes yields C3 A9 and decoding them yields é; plain ASCII text comes out
				// unchanged.
				name = new String(nameBytes, "UTF-8");

				byte[] scoreBytes = XMLfunctions.getValue(e, "score").getBytes("ISO8859_1");
				score = new String(scoreBytes, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				// If decoding fails, name and score stay null and the row is still added, with
				// Score holding the text null in quotes.
				e1.printStackTrace();
			}
			   // The quotes become part of the shown subtitle and of the score passed on a tap.
			   map.put("Score", "\"" + score + "\"");
			   map.put("id", XMLfunctions.getValue(e, "id"));
			   map.put("name", name);
			   map.put("Link", XMLfunctions.getValue(e, "link"));
			   String tIcon = XMLfunctions.getValue(e, "imgicon");
			   // Icon file names map to bundled raw resources, ignoring case (WNORTH.PNG matches
			   // wnorth.png); any other name keeps the empty picture. An Integer lets
			   // SimpleAdapter set it as an image resource.
			   Integer icon = R.raw.empty;
			   if(tIcon.equalsIgnoreCase("wbkk.png"))
				   icon = R.raw.wbkk;
			   if(tIcon.equalsIgnoreCase("wnorth.png"))
				   icon = R.raw.wnorth;
			   if(tIcon.equalsIgnoreCase("wnortheast.png"))
				   icon = R.raw.wnortheast;
			   if(tIcon.equalsIgnoreCase("wcentral.png"))
				   icon = R.raw.wcentral;
			   if(tIcon.equalsIgnoreCase("weast.png"))
				   icon = R.raw.weast;
			   if(tIcon.equalsIgnoreCase("wsoutheast.png"))
				   icon = R.raw.wsoutheast;
			   if(tIcon.equalsIgnoreCase("wsouthwest.png"))
				   icon = R.raw.wsouthwest;				   
			   map.put("icon", icon);
			   mylist.add(map);
			  }
	
		// The rows live in mylist, which onPostExecute reads after this method returns, so the
		// result value carries nothing.
		return null;
	}

	/**
	 * Works like the description helper but wraps each title after the first in <u>...</u>
	 * followed by <br/>; titles A, B give <u>B</u><br/>.
	 */
	private String parseWeatherTopic(Document doc) {
		String Link = "";
		int weatherCount;
		NodeList weatherNodes = doc.getElementsByTagName("title");

		weatherCount = weatherNodes.getLength();

		if (weatherCount >= 0) {
			for (int pCount = 1; pCount < weatherNodes.getLength(); pCount++) {
				Link += "<u>"+weatherNodes.item(pCount).getTextContent()
						+ "</u><br/>";
			}
		} else {
			Link = "No Title!";
		}

		return Link;
	}
	
	@Override
    protected void onPostExecute(String result) 
	{
        // dismiss the dialog after getting all rows
        pDialog.dismiss();
        // Destroyed while loading (rotated or left), it has no activity to show the rows in.
        if (getActivity() == null) return;
        // Score fills the subtitle, name the title and icon the picture of each R.layout.main row.
        SimpleAdapter adapter=new SimpleAdapter(getActivity(),
        	mylist, R.layout.main, new String[] {
        	// These values are from the mylist ArrayList
        	"Score", "name", "icon" }, new int[] {
        	// These are the row contents from the main layout
        	R.id.item_subtitle , R.id.item_title , R.id.img });
        adapter.setViewBinder(new SimpleAdapter.ViewBinder() {
        @Override
        public boolean setViewValue(View arg0, Object arg1,
        	String arg2) {
        	  // Text cells are parsed as HTML with the image getter; returning false for the
        	  // picture cell lets SimpleAdapter set the icon resource itself.
        	  if(arg0 instanceof TextView) {
        	    ((TextView)arg0).setText(Html.fromHtml(arg2,getImageHTML(),null));
        	    
        	    return true;
        	  } else {
        	    return false;
        	  }
        	}
      	});
        // Kept in the field, which onCreateView sets on the list that a return to this page creates.
        LastnorthFragmenten.this.adapter = adapter;
        // Putting the adapter on the current list shows the rows now, on the list from the latest
        // onCreateView.
        listView.setAdapter(adapter);
        
        // Asks the list to redraw its rows at once.
        BaseAdapter adapter2 = (BaseAdapter) listView.getAdapter();
        adapter2.notifyDataSetChanged();
        }
    } 
	/**
	 * Encodes the text as ISO8859-1 bytes and parses them into a DOM; on any parser or read error
	 * it shows the error in a toast and returns null.
	 */
	private Document convertStringToDocument(String xmlStr) {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;

		try {
			builder = factory.newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(xmlStr.getBytes(
					"ISO8859-1")));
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

	/**
	 * Fetches a URL with HTTP GET and returns the body decoded as ISO8859-1, each line ending in
	 * \n, so CRLF lines come back with LF only. An empty string is returned when the response has
	 * no body, or after a toast with the error when the request fails.
	 */
	private String QueryThaiWeather(String queryURL) {

		// Get Http Client
		HttpClient httpclient = new DefaultHttpClient();

		// Make Get request
		String wfeedData = "";
		HttpGet httpget = new HttpGet(queryURL);
		HttpResponse response;

		try {
			response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				// Read the content stream
				InputStream instream = entity.getContent();
				InputStreamReader ir = new InputStreamReader(instream,
						"ISO8859-1");
				BufferedReader reader = new BufferedReader(ir);
				StringBuilder flatXml = new StringBuilder();
				String sLine = null;
				while ((sLine = reader.readLine()) != null) {
					flatXml.append(sLine + "\n");
				}

				wfeedData = flatXml.toString();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
		}

		return wfeedData;
	}
	
	/**
	 * Returns group iGroupNo of the first match of spattern in sinput, or an empty string when
	 * nothing matches. The flags make matching case-insensitive, let ^ and $ match at line breaks
	 * and let . cross lines; adding them equals OR-ing, as each is a separate bit. Example:
	 * pattern <b>(.*?)</b> on x<b>7</b>, group 1 gives 7.
	 */
	public String doRegexp(String spattern, String sinput, int iGroupNo) {

		String sResult;
		Pattern pattern =
				Pattern.compile(spattern, Pattern.CASE_INSENSITIVE + Pattern.MULTILINE + Pattern.DOTALL);
				Matcher regexMatcher = pattern.matcher(sinput);
				if (regexMatcher.find()) {
					sResult = regexMatcher.group(iGroupNo);
		    } else {         
		    	sResult = "";         
		    } return sResult;     
		}
}
