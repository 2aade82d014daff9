/*
 * Loads a regional weather feed and lists its entries, each row leading to a detail activity when
 * tapped. The flow runs in three steps: onCreate launches LoadFeed, whose worker thread turns each
 * result element read through XMLfunctions into a map in mylist, and whose main-thread finish
 * builds a SimpleAdapter over that list for the ListView from onCreateView. Row values are drawn
 * as HTML, and pictures named in img tags are downloaded by DownloadImageTask, cached in images by
 * source, and trigger a rebind when they land. The adapter field lets later views show the loaded
 * rows without fetching again.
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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LastsouthernwestFragment extends Fragment {

    /**
     * Shared by LoadFeed, which creates and shows it, and onDestroy, which closes it.
     */
    private ProgressDialog pDialog;
    String temptopic, tempdesc, tempurl;
    static String templang;
    int tlimit;
    AlertDialog.Builder builder;
    ListView listView;
    /**
     * Holds one map per result element, keyed Score, id, name, Link and icon; the worker thread
     * appends to it and the adapter reads it once onPostExecute has run.
     */
    ArrayList<HashMap<String, Object>> mylist=new ArrayList<HashMap<String, Object>>();
    /**
     * Remains null until a load completes; each view built after that starts with the loaded rows.
     */
    ListAdapter adapter;

    private static final String KEY_CONTENT = "TestFragment:Content";
    String offlinesongname,offlineicon,offlinescore,offlinedesc;

    /**
     * Given its value in onCreate just before LoadFeed starts; doInBackground fetches from it.
     */
    public String RSSFEEDOFCHOICE;


    // The pictures fetched so far by source, null while one is coming or when it failed.
    final HashMap<String, Drawable> images = new HashMap<String, Drawable>();

    /**
     * Supplies images for img tags in Html.fromHtml. Each source is fetched once on a new
     * DownloadImageTask. The result is null until it has come, or when the task fails.
     */
    public Html.ImageGetter getImageHTML(){
        Html.ImageGetter imageGetter = new Html.ImageGetter() {

            public Drawable getDrawable(String source) {
                // The main thread never waits for the network: the first call for a source starts its
                // download and gives no picture, and the rows are bound again once it has come.
                if (!images.containsKey(source)) {
                    // Putting null first records that a download is underway, so rebinding during
                    // the fetch starts no duplicate task; after a failure the null remains and no
                    // new attempt is made here.
                    images.put(source, null);
                    new DownloadImageTask() {
                        @Override
                        protected void onPostExecute(Drawable drawable) {
                            // This callback runs on the main thread, the only place the cache is
                            // written; the rebind that follows makes getDrawable return the stored
                            // picture.
                            images.put(source, drawable);
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                    }.execute(source);
                }
                // Null on a first request, in which case Html.fromHtml draws its own placeholder.
                return images.get(source);
            }

        };
        return imageGetter;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		RSSFEEDOFCHOICE = "http://weatherfeed.example/dorlario/wsouthwest.xml";
		// The feed is requested once per fragment instance, before any view exists; onPostExecute
		// then needs listView, which onCreateView must have created by then.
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

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle b) {

        listView = new ListView(getActivity());
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // The first time through this is null; after a load it already holds the rows.
        listView.setAdapter(adapter);
        listView.setCacheColorHint(Color.parseColor("#ffffff"));
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // Each item of the SimpleAdapter is a map from mylist, so this is the tapped row's
                // map.
                HashMap<String, String> o = (HashMap<String, String>) listView
                        .getItemAtPosition(position);
                Bundle bundle = new Bundle();
                String link = o.get("Link").toString();


                String name = o.get("name").toString();
                // This value keeps the quotes doInBackground wrapped around the score; trim only
                // drops outer whitespace, so a score of 25 leaves as "25" with its quotes.
                String newspp = o.get("Score").toString();

                Toast.makeText(getActivity(), name,
                        Toast.LENGTH_SHORT).show();

                // name, link and newspp go to the detail activity as extras.
                Intent intent = new Intent(getActivity(),
                        mainweather.class);

                bundle.putString("name", name);
                bundle.putString("link", link);
                bundle.putString("newspp", newspp.trim());
                intent.putExtras(bundle);

                startActivity(intent);

            }
        });
        LinearLayout layout = new LinearLayout(getActivity());

        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));



        layout.addView(listView);

        return layout;
    }




    /**
     * Given description elements A, B and C, the text becomes "B<br/>C<br/>"; a feed with a single
     * description yields an empty string.
     */
    private String parseWeatherDescription(Document niceDoc) {

        String descriptionFeed = ""; // stores the feed description info

        NodeList descriptionItems = niceDoc
                .getElementsByTagName("description");// extracts the sections
        // tagged with the
        // "description" tag
        if (descriptionItems.getLength() >= 0) {
            // The first child ([0]) is skipped.
            for (int i = 1; i < descriptionItems.getLength(); i++) {
                Node desc = descriptionItems.item(i);
                descriptionFeed += desc.getTextContent() + "<br/>";
            }
        } else {
            descriptionFeed = "No Description!";
        }

        return descriptionFeed;
    }



    /**
     * Latin-1 maps each char to one byte, so this undoes the decoding done in QueryThaiWeather and
     * lets the parser honour the encoding declared in the XML; chars above U+00FF turn into '?'.
     * On any failure a toast is shown and null returned.
     */
    private Document convertStringToDocument(String src) {
        Document dest = null;

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder parser;

        try {
            parser = dbFactory.newDocumentBuilder();
            dest = parser.parse(new ByteArrayInputStream(src.getBytes("ISO8859-1")));
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
            Toast.makeText(getActivity(), e1.toString(),
                    Toast.LENGTH_LONG).show();
        } catch (SAXException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(),
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(),
                    Toast.LENGTH_LONG).show();
        }
        return dest;
    }

    /**
     * Collects the body as Latin-1 text, ending every line with "\n"; with no entity or on a
     * protocol or I/O error the result is "".
     */
    private String QueryThaiWeather(String address) {
        String output = "";
        HttpClient client = new DefaultHttpClient();
        HttpGet getRequest = new HttpGet(address);
        try {
            HttpEntity getResponseEntity = client.execute(getRequest).getEntity();
            if (getResponseEntity != null) {

                InputStream inputStream = getResponseEntity.getContent();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "ISO8859-1");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder builder = new StringBuilder();
                for (String line = null; (line = bufferedReader.readLine()) != null;) {
                    builder.append(line + "\n");
                }
                output  = builder.toString();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(),
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(),
                    Toast.LENGTH_LONG).show();
        }




        return output;
    }

    /**
     * Gives back the chosen group of the first match, or "" if there is none; DOTALL lets a dot
     * cross line breaks. Pattern "id=(\d+)" on "id=42" with group 1 returns "42"; asking for a
     * group the pattern lacks throws IndexOutOfBoundsException.
     */
    public String doRegexp(String excludedString, String str, int groupsely) {
        String neww = "";
        Pattern pp = Pattern.compile(excludedString, Pattern.DOTALL | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);

        Matcher mp = pp.matcher(str);
        if (mp.find()) {
            neww = mp.group(groupsely);
        }
        return neww;
    }


    /**
     * Its three steps run on the main thread, then a worker thread that fills mylist, then the
     * main thread again to show the result.
     */
    class LoadFeed extends AsyncTask<String, String, String> {

        private View view;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog blocks the screen while the feed loads and cannot be cancelled by the
            // user.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("\u0e2d\u0e32\u0e01\u0e32\u0e28\u0e25\u0e48\u0e32\u0e2a\u0e38\u0e14\u0e20\u0e32\u0e04\u0e43\u0e15\u0e49\u0e1d\u0e31\u0e48\u0e07\u0e2d\u0e31\u0e19\u0e14\u0e32\u0e21\u0e31\u0e19 \u0e42\u0e1b\u0e23\u0e14\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Loads all feed entries from the URL into mylist
         * */
        protected String doInBackground(String... args) {

                // Network access and parsing both run here, away from the main thread.
                Document doc = XMLfunctions.XMLfromString(XMLfunctions.getXML(RSSFEEDOFCHOICE));


                XMLfunctions.numResults(doc);

                {
                    //														---------grab all values in the XML file and put them in the list---------

                    NodeList nodes = doc.getElementsByTagName("result");
                    // Each result element becomes one row, kept in document order.
                    for (int s = 0; s < nodes.getLength(); s++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        Node node = nodes.item(s);
                        Element elementt = (Element) node;

                        String scorestring = null;
                        String namestring = null;
                        try {
                            // the text arrives as Latin-1; re-decode its bytes as UTF-8
                            byte[] bnamestring = XMLfunctions.getValue(elementt, "name").getBytes("ISO8859_1");
                            namestring = new String(bnamestring, "UTF-8");
                            byte[] bscorestring = XMLfunctions.getValue(elementt, "score").getBytes("ISO8859_1");
                            scorestring = new String(bscorestring, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                        // Quotes are added around the score for display; when the decoding step
                        // failed, scorestring is null and the row shows "null" inside the quotes.
                        map.put("Score", "\"" + scorestring + "\"");
                        map.put("id",
                                XMLfunctions.getValue(elementt, "id"));
                        map.put("name", namestring);

                        map.put("Link",
                                XMLfunctions.getValue(elementt, "link"));
                        Integer icon;
                        // Used when imgicon names none of the files below. Comparison ignores
                        // case, and since the names all differ, at most one branch sets icon.
                        icon = R.raw.empty;

                        // The imgicon value is read again for every check; the last matching check
                        // decides the icon.
                        if (XMLfunctions.getValue(elementt, "imgicon").equalsIgnoreCase("wbkk.png")) {
                            icon = R.raw.wbkk;
                        }
                        if (XMLfunctions.getValue(elementt, "imgicon").equalsIgnoreCase("wnorth.png")) {
                            icon = R.raw.wnorth;
                        }
						if (XMLfunctions.getValue(elementt, "imgicon").equalsIgnoreCase("wnortheast.png")) {
							icon = R.raw.wnortheast;
						}
						if (XMLfunctions.getValue(elementt, "imgicon").equalsIgnoreCase("wcentral.png")) {
							icon = R.raw.wcentral;
						}
						if (XMLfunctions.getValue(elementt, "imgicon").equalsIgnoreCase("weast.png")) {
							icon = R.raw.weast;
						}
						if (XMLfunctions.getValue(elementt, "imgicon").equalsIgnoreCase("wsoutheast.png")) {
							icon = R.raw.wsoutheast;
						}
						if (XMLfunctions.getValue(elementt, "imgicon").equalsIgnoreCase("wsouthwest.png")) {
							icon = R.raw.wsouthwest;
						}


						// Stored as an Integer resource id, which SimpleAdapter sets on the
						// ImageView with setImageResource.
						map.put("icon", icon);
                        mylist.add(map);

                    }
                }


            return null;
        }

        /**
         * Every title after the first is underlined and followed by a break: titles T0, T1 and T2
         * give "<u>T1</u><br/><u>T2</u><br/>".
         */
        private String parseWeatherTopic(Document niceDoc) {

            String topicFeed = ""; // stores the feed topic info

            NodeList titleItems = niceDoc.getElementsByTagName("title"); // extracts
            // the
            // sections
            // tagged
            // with
            // the
            // "title"
            // tag
            if (titleItems.getLength() >= 0) {
                // The first child ([0]) is skipped.
                for (int i = 1; i < titleItems.getLength(); i++) {
                    Node title = titleItems.item(i);
                    topicFeed += "<u>" + title.getTextContent() + "</u><br/>";
                }
            } else {
                topicFeed = "No Title!";
            }

            return topicFeed;
        }









        /**
         * After completing background task Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {

            // dismiss the dialog after getting all entries
            pDialog.dismiss();
            // Destroyed while loading (rotated or left), it has no activity to show the rows in.
            if (getActivity() == null) return;
            // Maps Score to item_subtitle, name to item_title and icon to img within the main row
            // layout.
            SimpleAdapter listAdapter = new SimpleAdapter(getActivity(),
                    mylist, R.layout.main,
                    new String[] { "Score","name", "icon" }, new int[] {
                    R.id.item_subtitle,R.id.item_title, R.id.img });
            listAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    // Any TextView gets its value parsed as HTML with the image loader; false for
                    // other views hands them back to the default binding, which sets the icon.
                    if (view instanceof TextView) {
                        ((TextView)view).setText(Html.fromHtml(textRepresentation, getImageHTML(), null));
                        return true;
                    } else
                        return false;
                }
            });


            // Kept in the field, which onCreateView sets on the list that a return to this page creates.
            adapter = listAdapter;
            // Updates the list currently on screen; later lists receive the rows through the
            // adapter field.
            listView.setAdapter(listAdapter);
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

        }

    }


    /**
     * Fetches the picture at the URL given first; it yields null when no URL is passed or reading
     * fails.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {

        // This will run on a background thread
        @Override
        protected Drawable doInBackground(String... strings) {
            if (strings.length > 0) {

                String address = strings[0];
                Drawable imgDrawable = null;

                try {
                    URL url = new URL(address);
                    InputStream is = url.openStream();
                    imgDrawable = Drawable.createFromStream(is, "src name");
                    is.close();
                    // A decoded drawable starts with empty bounds, and Html's image spans draw
                    // within those bounds, so it is given a 65 by 65 size.
                    if (imgDrawable != null) imgDrawable.setBounds(0, 0, 65, 65);
                } catch (IOException e) {
                    Log.v("IOException", e.getMessage());
                }
                return imgDrawable;
            } else {
                return null;
            }
        }

        // This will run on the UI thread
        @Override
        protected void onPostExecute(Drawable drawable) {
            // Nothing is done with the result here; the subclass in getImageHTML overrides this
            // step to cache it.
            super.onPostExecute(drawable);



        }
    }
}
