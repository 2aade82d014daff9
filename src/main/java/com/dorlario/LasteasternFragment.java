/*
 * Shows a list of weather items read from one XML feed and opens a detail screen for the tapped
 * item. onCreate sets the feed address and starts LoadFeed. LoadFeed's background step turns each
 * result element into a map in mylist. Its main-thread step wraps mylist in a SimpleAdapter, keeps
 * it in the adapter field and puts it on the list. onCreateView builds the list inside a linear
 * layout and attaches whatever adapter the field holds, so a view made after loading shows the
 * rows at once. Row text is drawn as HTML, and any pictures it names are fetched by
 * DownloadImageTask and cached in images before the rows are redrawn.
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

public class LasteasternFragment extends Fragment {

	String tempurl,tempdesc,temptopic,offlinedesc,offlinesongname,offlineicon,offlinescore;
	private ProgressDialog pDialog;
	/**
	 * Filled by LoadFeed off the main thread and handed to an adapter only in onPostExecute, after
	 * filling ends; each map holds the keys Score, id, name, Link and icon.
	 */
	ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
	ListView listView;
	/**
	 * Null until the first load finishes, so a list built before then stays empty until
	 * onPostExecute sets the new adapter on it.
	 */
	ListAdapter adapter;
	AlertDialog.Builder builder;
	private static final String KEY_CONTENT = "TestFragment:Content";
	static String templang;
	int tlimit;
	/**
	 * Read by LoadFeed.doInBackground, so onCreate must set it before the task starts.
	 */
	public String RSSFEEDOFCHOICE;

    // The pictures fetched so far by source, null while one is coming or when it failed.
    final HashMap<String, Drawable> images = new HashMap<String, Drawable>();

	// Implementation of ImageGetter interface that the Html.fromHtml method requires //
    public Html.ImageGetter getImageHTML() {
        // Each call makes a new getter, but all of them share the images cache, so each source is
        // fetched at most once per fragment.
        Html.ImageGetter imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The main thread never waits for the network: the first call for a source starts its
                // download and gives no picture, and the rows are bound again once it has come.
                if (!images.containsKey(source)) {
                    // The null placeholder makes containsKey true at once, so calls made while the
                    // download runs start no second one.
                    images.put(source, null);
                    new DownloadImageTask() {
                        @Override
                        protected void onPostExecute(Drawable drawable) {
                            // Runs on the main thread; rebinding makes getDrawable run again for
                            // the rows, which now finds the picture, while a failed download stays
                            // null and is never retried.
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
	
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	RSSFEEDOFCHOICE = "http://feeds.example/dorlario/weast.xml";
    	// execute runs onPreExecute here at once, before any view exists, so pDialog is already
    	// set when onDestroy dismisses it.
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		LinearLayout layout = new LinearLayout(getActivity());
		// The layout and the list both take the full width and height of their parent.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    	layout.setLayoutParams(params);
    	listView = new ListView(getActivity());
        listView.setLayoutParams(params);        
        listView.setAdapter(adapter);
        listView.setCacheColorHint(Color.parseColor("#ffffff"));
    	listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {            		
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
            	// getting values from selected ListItem 
            	final HashMap item = (HashMap) listView.getItemAtPosition(position);
            			Bundle bundle = new Bundle();
    					// getItemAtPosition gives back the map from mylist bound to this row, so
    					// these keys are the ones doInBackground stored.
    					String tag_Link = ((String) item.get("Link")).toString();
    					String tag_name = ((String) item.get("name")).toString();
    					// Score holds the feed's score wrapped in double quotes, and trim removes
    					// only surrounding whitespace, so the quotes reach the newspp extra, e.g.
    					// "32".
    					String tag_newspp = ((String) item.get("Score")).toString();
    					Toast.makeText(getActivity(), tag_name, Toast.LENGTH_SHORT).show();
    					// Opens mainweather with the tapped item's name, link and quoted score as
    					// extras.
    					Intent intent = new Intent(getActivity(), mainweather.class);	
						bundle.putString("name", tag_name);
						bundle.putString("link", tag_Link);
						bundle.putString("newspp", tag_newspp.trim());
						intent.putExtras(bundle);	
						startActivity(intent);
            }            		
    	});
        layout.addView(listView);
        
        return layout;
			}
    
	/**
	 * Loads the feed into mylist. onPreExecute shows a modal progress dialog, doInBackground
	 * parses off the main thread, and onPostExecute closes the dialog and binds the rows; the
	 * String result is always null.
	 */
	class LoadFeed extends AsyncTask<String, String, String> {
 	   private View view;
		
       @Override
       protected void onPreExecute() {
           super.onPreExecute();
           pDialog = new ProgressDialog(getActivity());
           pDialog.setMessage("อากาศล่าสุดภาคตะวันออก โปรดรอสักครู่..");
           pDialog.setIndeterminate(false);
           // Not cancelable, so only onPostExecute or onDestroy closes it.
           pDialog.setCancelable(false);
           pDialog.show();
       }
       
       protected String doInBackground(String... args) {      	        
     		// Fetches and parses the feed on the background thread; the document is then walked
     		// for result elements.
     		Document doc = XMLfunctions.XMLfromString(XMLfunctions.getXML(RSSFEEDOFCHOICE));

     		XMLfunctions.numResults(doc);
     		
     		// Check for all Nodes called "result"
     		NodeList nl = doc.getElementsByTagName("result");
     	    
     		// looping through all result nodes
     		for (int i = 0; i < nl.getLength(); i++) {		
     			// creating new HashMap
     			HashMap map = new HashMap();
     			Element e = (Element) nl.item(i);					

     			String name = null;
     			String score = null;

     			try {
     					// Each char of the value becomes one byte (chars above U+00FF become '?')
     					// and those bytes are read as UTF-8, so the two chars Ã and © turn into
     					// the single é.
     					byte[] nameBytes = XMLfunctions.getValue(e, "name").getBytes("ISO8859_1");
					    name = new String(nameBytes, "UTF-8");
					    // The score is re-read the same way, then stored wrapped in quotes: 32
					    // becomes "32", and a null score becomes "null".
					    byte[] scoreBytes = XMLfunctions.getValue(e, "score").getBytes("ISO8859_1");
					    score = new String(scoreBytes, "UTF-8");
     			} catch (UnsupportedEncodingException e1) {
     				// If either encoding is unsupported, name and score stay null.
     				e1.printStackTrace();
     			}
     			
     			// adding each child node to HashMap key => value
     			map.put("Score", "\"" + score + "\"");
     			map.put("id", XMLfunctions.getValue(e, "id"));
     			map.put("name", name);
     			map.put("Link", XMLfunctions.getValue(e, "link"));
     			String imgicon = XMLfunctions.getValue(e, "imgicon");
     			// The default picture when imgicon names none of the seven files below; the
     			// comparison ignores case, so WEAST.PNG matches too.
     			Integer NewsImage = R.raw.empty;
         		if(imgicon.equalsIgnoreCase("wbkk.png")) {
         			NewsImage = R.raw.wbkk;
         		}
         		if(imgicon.equalsIgnoreCase("wnorth.png")) {
         			NewsImage = R.raw.wnorth;
         		}
         		if(imgicon.equalsIgnoreCase("wnortheast.png")) {
         			NewsImage = R.raw.wnortheast;
         		}
         		if(imgicon.equalsIgnoreCase("wcentral.png")) {
         			NewsImage = R.raw.wcentral;
         		}
         		if(imgicon.equalsIgnoreCase("weast.png")) {
         			NewsImage = R.raw.weast;
         		}
         		if(imgicon.equalsIgnoreCase("wsoutheast.png")) {
         			NewsImage = R.raw.wsoutheast;
         		}
         		if(imgicon.equalsIgnoreCase("wsouthwest.png")) {
         			NewsImage = R.raw.wsouthwest;
         		}
         		// Stored as a resource id, which SimpleAdapter sets as the image of the row's
         		// R.id.img view.
         		map.put("icon", NewsImage);
     			
     			mylist.add(map);
     		}
     		
     	
	        // Nothing reads this result; onPostExecute takes the rows from mylist.
	        return null;  	
	    }
       
    /**
     * Joins the text of every title element after the first, each underlined and followed by a
     * break, e.g. titles Feed, A, B give "<u>A</u><br/><u>B</u><br/>", and fewer than two titles
     * give "".
     */
    private String parseWeatherTopic(Document doc) {
    	String weatherTopic = "";
        NodeList topicNodes = doc.getElementsByTagName("title");
        if(topicNodes.getLength() >= 0) {
        	for (int i = 1; i < topicNodes.getLength(); i++) {
        		weatherTopic += "<u>" + topicNodes.item(i).getTextContent() + "</u><br/>";
            }
        } else {
        	weatherTopic = "No Title!";
        }
        return weatherTopic;
    }
    
	@Override
	protected void onPostExecute(String result) {
		// Dismissed before the activity check, so the dialog closes even when the fragment is
		// gone.
		pDialog.dismiss();
		// Destroyed while loading (rotated or left), it has no activity to show the rows in.
		if (getActivity() == null) return;
		SimpleAdapter adapter;
		
		// Binds Score to the subtitle, name to the title and icon to the picture of each
		// R.layout.main row.
		adapter = new SimpleAdapter(getActivity(), mylist, R.layout.main,
				new String[] { "Score", "name", "icon" }, new int[] {
						R.id.item_subtitle, R.id.item_title, R.id.img });

		adapter.setViewBinder(new SimpleAdapter.ViewBinder() {

            @Override
            public boolean setViewValue(View view, Object data, String textRepresentation) {

                // Every bound TextView gets its text as HTML, with pictures from getImageHTML;
                // returning false for the image view lets SimpleAdapter bind the icon id itself.
                if (view instanceof TextView) {
                    ((TextView) view).setText(Html.fromHtml(textRepresentation, getImageHTML(), null));
                    return true;
                } 
                return false;
            }
        });
		
		// Kept in the field, which onCreateView sets on the list that a return to this page creates.
		LasteasternFragment.this.adapter = adapter;
		// Sets the adapter on the current list, so the rows show at once if the view already
		// exists.
		listView.setAdapter(adapter);
		
		((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
	}
	}

    //AsyncTask to download images referenced in the list HTML
    private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
        /**
         * Fetches the picture at params[0] on a background thread; getImageHTML overrides
         * onPostExecute to cache the result.
         */
        @Override
        protected Drawable doInBackground(String... params) {
            if (params.length > 0) {
                String imageUrl = params[0];
                try {
                    InputStream stream = new URL(imageUrl).openStream();
                    Drawable drawable = Drawable.createFromStream(stream, "src name");
                    stream.close();
                    // A new Drawable has empty bounds, so without these 65 by 65 pixel bounds it
                    // would take no room in the text.
                    if (drawable != null) drawable.setBounds(0, 0, 65, 65);  //Change 65 if you want a larger or smaller image to display
                    return drawable;
                } catch (IOException e) {
                    Log.v("IOException", e.getMessage());
                    return null;
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Drawable result) {
            // Adds nothing to the base class; callers that need the picture override this.
            super.onPostExecute(result);
        }
    }
    
    /**
     * Joins the text of every description element after the first, each followed by a break, e.g.
     * Feed, Hot, Rain give "Hot<br/>Rain<br/>", and fewer than two give "".
     */
    private String parseWeatherDescription(Document doc) {
        String weatherDesc = "";
        NodeList descNodes = doc.getElementsByTagName("description");
        if(descNodes.getLength() >= 0) {
            for (int j = 1; j < descNodes.getLength(); j++) {
                weatherDesc += descNodes.item(j).getTextContent() + "<br/>";
            }
        } else weatherDesc = "No Description!";
        return weatherDesc;
    }  
    
    /**
     * Encodes src as ISO-8859-1 bytes and parses them as XML; on a setup, parse or read error it
     * shows the error in a toast and returns null, so callers must check.
     */
    private Document convertStringToDocument(String src) {
        Document doc = null;
        DocumentBuilder builder;
        try {
            builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = builder.parse(new ByteArrayInputStream(src.getBytes("ISO8859-1")));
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
     * Sends a GET and returns the body read as ISO-8859-1 with each line ended by a newline, e.g.
     * "a\r\nb" gives "a\nb\n"; with no body, or after a failure shown in a toast, it returns "".
     */
    private String QueryThaiWeather(String QUERY_STRING) {
        String resultString = "";
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(QUERY_STRING);
        try {
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
            	InputStream getResponse = resEntity.getContent();
                InputStreamReader inputReader = new InputStreamReader(getResponse, "ISO8859-1");
                BufferedReader bufferedReader = new BufferedReader(inputReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line + "\n");
                }
                resultString = stringBuilder.toString();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        	Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        	Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
        }
        return resultString;
    }
    
    /**
     * Returns the given group of the first match, or "" when nothing matches. Case is ignored, ^
     * and $ match at line ends, and . matches newlines. For example, "<b>(.*?)</b>" on
     * "<B>Hot</B>" with group 1 gives "Hot". A group number past the pattern's count throws, and a
     * group that took no part in the match gives null.
     */
    public String doRegexp(String what, String text, int group) {
		Pattern p;
		Matcher m;
		String filterName = "";
		p = Pattern.compile(what, Pattern.CASE_INSENSITIVE|Pattern.MULTILINE| Pattern.DOTALL);
		m = p.matcher(text);
		if (m.find()) {
			filterName = m.group(group);
		}
		return filterName;
	}
        
      }
