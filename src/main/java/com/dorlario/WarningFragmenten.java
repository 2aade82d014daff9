/*
 * Shows a weather-warning RSS feed as a list inside a fragment, and opens a detail screen for the
 * row that is tapped. onCreate starts LoadFeed, which shows a progress dialog and parses the feed
 * into the shared mylist rows off the main thread. Back on the main thread, LoadFeed builds a
 * SimpleAdapter over those rows and sets it on the listView that onCreateView built. Text cells
 * are rendered as HTML through getImageHTML, whose picture downloads fill the images map and
 * rebind the list as each one arrives.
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

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class WarningFragmenten extends Fragment {



	  /**
	   * Each LoadFeed creates a new one before it loads, and it is dismissed when the load ends or
	   * the fragment is destroyed; it is null until the first load begins.
	   */
	  private ProgressDialog pDialog;

	
	// Offline Mode
	String offlinescore;
	String offlineicon;
	String offlinedesc;
	String offlinesongname;
	
	
	static String templang;
	
	
	String tempdesc;
	String temptopic;
	
	
	
	 
	 String tempurl;
	 public String RSSFEEDOFCHOICE;
	 int tlimit;
	 /**
	  * One map per feed result, with keys Score, id, name, Link and icon; LoadFeed appends to it
	  * off the main thread and the SimpleAdapter reads it afterwards, and nothing clears it, so a
	  * second load in the same instance adds its rows after the first.
	  */
	 ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();
		
		


		   // The pictures fetched so far by source, null while one is coming or when it failed.
		   final HashMap<String, Drawable> images = new HashMap<String, Drawable>();

		   /**
		    * Each image is fetched once through DownloadImageTask. Until it has come, or when the
		    * download failed, the getter gives null, and Html then draws no picture for that tag.
		    */
		   public Html.ImageGetter getImageHTML() {
			    return new Html.ImageGetter() {
			     public Drawable getDrawable(String source) {

			    		// The main thread never waits for the network: the first call for a source starts its
			    		// download and gives no picture, and the rows are bound again once it has come.
			    		if (!images.containsKey(source)) {
			    		    // A null entry marks the source as pending, so rebinding the same row
			    		    // before the download ends does not start a second download.
			    		    images.put(source, null);
			    		    new DownloadImageTask() {
			    		        @Override
			    		        protected void onPostExecute(Drawable drawable) {
			    		            // onPostExecute runs on the main thread, so this write and the
			    		            // rebind do not race the binding code; the rebind calls the
			    		            // getter again, and this time it finds the picture.
			    		            images.put(source, drawable);
			    		            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
			    		        }
			    		    }.execute(source);
			    		}
			    		return images.get(source);
			    	
			     }
			    };
			   }
		
	/**
	 * Fetches one picture by URL in the background for getImageHTML; only the first argument is
	 * used, and any I/O failure gives null.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {

		@Override
		protected Drawable doInBackground(String... urls) {
			if (urls.length > 0) {
				String url = urls[0];
				try {
					InputStream stream = new URL(url).openStream();
					Drawable draw = Drawable.createFromStream(stream, "src name");
					stream.close();
					// Html draws an image only when its bounds are set, so every picture is fixed
					// at 65 by 65 pixels whatever its natural size; createFromStream gives null
					// for data it cannot decode.
					if (draw != null) draw.setBounds(0,0,65,65);
					return draw;
				} catch (IOException e) {
					Log.v("IOException", e.getMessage());
					return null;
				}
			}
			return null;
		}

		/**
		 * Adds nothing to the base class; the subclass made in getImageHTML overrides it to store
		 * the result.
		 */
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
		}
	}
	
	
	


		private static final String KEY_CONTENT = "TestFragment:Content";
		
		ListView listView;
		ListAdapter adapter;
	    AlertDialog.Builder builder;
	
	



		public void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
			
			  // The feed LoadFeed fetches; it is set before the task starts because doInBackground
			  // reads it from another thread.
			  RSSFEEDOFCHOICE = "http://feeds.example/dorlario/wwarning_en.xml";
		
			  // Starting the load here runs it once per fragment instance, even when the view is
			  // rebuilt several times.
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
		    // Each time state is saved the fragment marks itself as visible to the user; nothing
		    // is written to outState beyond what the base class stores.
		    setUserVisibleHint(true); 
		}
		
				
				
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			listView = new ListView(getActivity());
			listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			// On first creation adapter is still null, so the list starts empty until LoadFeed
			// sets one; on a rebuilt view it is the adapter the last load kept.
			listView.setAdapter(adapter);
			listView.setCacheColorHint(Color.parseColor("#ffffff"));
			listView.setTextFilterEnabled(true);
			
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					
					// Getting values from selected ListItem
					
				    HashMap<String, String> o = (HashMap<String, String>) listView.getItemAtPosition(position);

				
				
				    Bundle bundle = new Bundle();
					String link = o.get("Link").toString();
					String title = o.get("name").toString();
					String score = o.get("Score").toString();
					
					Toast.makeText(getActivity(),title,Toast.LENGTH_SHORT).show();
					
					// The detail screen receives the row as three extras: name, link and newspp.
					Intent intent = new Intent(getActivity(), mainweather.class);
					
					
					// Using bundle to passing values to next intent
					bundle.putString("name",title);
					bundle.putString("link",link);
					// Score was stored wrapped in double quotes, and trim removes only surrounding
					// whitespace, so the quotes are passed on too; a score of 3 arrives as "3"
					// with its quotes.
					bundle.putString("newspp",score.trim());
	
				
					intent.putExtras(bundle);				
					startActivity(intent);
				
				
				}
			});

			
		
					

				// A full-size LinearLayout wraps the list and becomes the fragment's root view.
				LinearLayout view = new LinearLayout(getActivity());
				view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				
				
			 	 view.addView(listView);
				
				return view;
		}

	

		// extracting weather description
		private String parseWeatherDescription(Document doc) {
			// Joins the text of each description element after the first, each followed by an HTML
			// line break; starting at index 1 leaves out the first description in document order,
			// so descriptions Feed, A, B give A<br/>B<br/>.
			String strdesc = "";
			NodeList nl1 = doc.getElementsByTagName("description"); 
			if (nl1.getLength() >= 0) {
				for (int i=1; i<nl1.getLength(); i++) { 
					Node node2 = nl1.item(i); 
					strdesc += node2.getTextContent() + "<br/>";
				}
			} else {   
				strdesc = "No Description!";
			}
				
				return strdesc;
		}

		/**
		 * Parses a whole string as XML after encoding it as ISO-8859-1 bytes, so characters
		 * outside that set become question marks before parsing; on any failure it shows the error
		 * in a toast and returns null, which callers must check.
		 */
		private Document convertStringToDocument(String xml) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not expand entity references from the parsed text
			factory.setExpandEntityReferences(false);
			try {
				return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("ISO8859-1")));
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
			return null;
		}

		/**
		 * Downloads the body at url with a GET and returns it decoded as ISO-8859-1, with each
		 * line ending in a single newline whatever the server sent; after a toast it returns an
		 * empty string when there is no body or the request fails.
		 */
		private String QueryThaiWeather(String url) {
			String result = "";
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			try {
				HttpEntity entity = client.execute(get).getEntity();
				if (entity != null) {
					InputStream content = entity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(content, "ISO8859-1"));
					StringBuilder builder = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line + "\n");
					}
					return builder.toString();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
			}
			return result;
		}

		/**
		 * Returns the chosen group of the first match, or an empty string when nothing matches;
		 * the flags ignore case and let a dot cross line breaks, so pattern <b>(.*?)</b> on
		 * <B>x</B> with group 1 gives x, and a group number above the pattern's count throws.
		 */
		public String doRegexp(String regex, String text, int group) {
			Matcher matcher = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL).matcher(text);
			return matcher.find() ? matcher.group(group) : "";
		}
		


		/**
		 * Loads the feed into mylist in the background and binds it to the list on completion,
		 * with the progress dialog covering the whole load.
		 */
		class LoadFeed extends AsyncTask<String, String, String> {
			
			private View view;

			protected void onPreExecute() {
			  super.onPreExecute();
			    
			  pDialog = new ProgressDialog(getActivity());
			  pDialog.setMessage("Loading Warning News..");
			  pDialog.setIndeterminate(false);
			  // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses
			  // it.
			  pDialog.setCancelable(false);
			  pDialog.show();
			    
			}
		
			protected String doInBackground(String... args) {
				
				 // The feed URL is given to XMLfunctions and the result is parsed into a DOM
				 // document; each result element then becomes one row.
				 String xml = XMLfunctions.getXML(RSSFEEDOFCHOICE);
			     
			     Document doc = XMLfunctions.XMLfromString(xml);
			     XMLfunctions.numResults(doc);
			     
			        
			     NodeList nl = doc.getElementsByTagName("result");
			
			     for (int i = 0; i < nl.getLength(); i++)
			     {
			      
			      HashMap<String, Object> map = new HashMap<String, Object>();
			      Element e = (Element) nl.item(i);
			      
			      
			      String name = null;
			      String score = null;
			      try {
					// Each value is turned back into its ISO-8859-1 bytes and read again as UTF-8,
					// which repairs UTF-8 text that was decoded as Latin-1: é arrives as the two
					// characters Ã and ©, whose bytes C3 A9 decode to é.
					byte[] data = XMLfunctions.getValue(e, "name").getBytes("ISO8859_1");
					name = new String(data,"UTF-8");
					
					byte[] data2 = XMLfunctions.getValue(e, "score").getBytes("ISO8859_1");
					score = new String(data2,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			      
			      // The score is stored wrapped in double quotes; if the decoding above threw,
			      // this is the text null in quotes and name stays null.
			      map.put("Score","\"" + score + "\"");
			      map.put("id", XMLfunctions.getValue(e, "id"));
			      map.put("name", name);
			      map.put("Link", XMLfunctions.getValue(e, "link"));
			      
			      String imgicon = XMLfunctions.getValue(e, "imgicon");
			      
			      // A row whose imgicon matches none of the file names below, compared without
			      // regard to case, keeps the empty raw resource.
			      Integer icon = R.raw.empty;
			      
			      if(imgicon.equalsIgnoreCase("wbkk.png")) {
					icon = R.raw.wbkk;
				} 
			      
			      if(imgicon.equalsIgnoreCase("wnorth.png")) {
			    	icon = R.raw.wnorth;
			      }
			      
			      if(imgicon.equalsIgnoreCase("wnortheast.png")) {
			    	icon = R.raw.wnortheast;
			      }
			      
			      if(imgicon.equalsIgnoreCase("wcentral.png")) {
			    	icon = R.raw.wcentral;
			      }
			      
			      if(imgicon.equalsIgnoreCase("weast.png")) {
			    	icon = R.raw.weast;
			      }
			      
			      if(imgicon.equalsIgnoreCase("wsoutheast.png")) {
			    	icon = R.raw.wsoutheast;
			      }
			      
			      if(imgicon.equalsIgnoreCase("wsouthwest.png")) {
			    	icon = R.raw.wsouthwest;
			      }
			      
			      
			      map.put("icon", icon);
			       
			      // Rows are added from the background thread; the adapter built in onPostExecute
			      // reads the list only after this loop has ended.
			      mylist.add(map);
	
			     }
				
					return null;
			}
			
			// extracting weather topics
			private String parseWeatherTopic(Document doc) {
				// The same walk as the description parser, over title elements, with each title
				// underlined and followed by a break, so titles Feed, A give <u>A</u><br/>.
				String strdesc = "";
				NodeList nl1 = doc.getElementsByTagName("title"); 
				if (nl1.getLength() >= 0) {
					for (int i=1; i<nl1.getLength(); i++) { 
						Node node2 = nl1.item(i); 
						strdesc += "<u>" + node2.getTextContent() + "</u>" + "<br/>";
					}
				} else {   
					strdesc = "No Title!";
				}
					
					return strdesc;
			}

		    /**
		     * Runs on the main thread after the parsing loop, so the adapter can be built and set
		     * on listView here.
		     */
		    protected void onPostExecute(String result) {
		       
		        pDialog.dismiss();
		        // Destroyed while loading (rotated or left), it has no activity to show the rows in.
		        if (getActivity() == null) return;
		       
		       
		        
		        SimpleAdapter sAdap;
		        // In each R.layout.main row, Score goes to the subtitle, name to the title, and
		        // the icon resource id to the image view.
		        sAdap = new SimpleAdapter(getActivity(), mylist, R.layout.main,
		                        new String[] {"Score", "name","icon"}, new int[] {R.id.item_subtitle, R.id.item_title,R.id.img});
		        
		        sAdap.setViewBinder(new SimpleAdapter.ViewBinder() {
	 				@Override
	 				public boolean setViewValue(View view, Object data,
	 				String textRepresentation) {
	 				
	 				// Text cells are parsed as HTML, so tags in name or score format the text and
	 				// img tags load pictures through getImageHTML; returning false for any other
	 				// view leaves SimpleAdapter to bind the icon id to the image itself.
	 				if (view instanceof TextView) {
	 				
	 				((TextView) view).setText(Html.fromHtml(
	 				textRepresentation, getImageHTML(), null));
	 					return true;
	 					}
	 					return false;
	 					}
	 					});

		        
		        // Kept in the field, which onCreateView sets on the list that a return to this page creates.
		        adapter = sAdap;
		        listView.setAdapter(sAdap);
				
		        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		        		       
		    }

			
			
		}

}
