/*
 * Shows one region's weather feed as a tappable list and opens a detail screen for the row that is
 * touched. onCreate starts LoadFeed, which puts up a blocking progress dialog, reads every result
 * element of the feed through XMLfunctions on a background thread into mylist, and then, on the
 * main thread, wraps mylist in a SimpleAdapter for the ListView that onCreateView built. Row text
 * is rendered as HTML. Its img tags are fetched on demand by DownloadImageTask and kept in images,
 * and the rows are bound again as each picture arrives. The adapter field hands the finished rows
 * to any list view created later.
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

public class LastsoutheastFragmenten extends Fragment {

    /**
     * Created in LoadFeed.onPreExecute and shared with onDestroy, so both can close the same
     * dialog.
     */
    private ProgressDialog pDialog;
    String temptopic, tempdesc, tempurl;
    static String templang;
    int tlimit;
    AlertDialog.Builder builder;
    ListView listView;
    /**
     * One map per feed result, with keys Score, id, name, Link and icon; filled by doInBackground
     * and read by the adapter only after onPostExecute has wrapped it.
     */
    ArrayList<HashMap<String, Object>> mylist=new ArrayList<HashMap<String, Object>>();
    /**
     * Null until the first load finishes; onCreateView hands it to each new list so rows appear
     * without a reload.
     */
    ListAdapter adapter;

    private static final String KEY_CONTENT = "TestFragment:Content";
    String offlinesongname,offlineicon,offlinescore,offlinedesc;

    /**
     * Set in onCreate before LoadFeed is executed, and read by doInBackground on the worker
     * thread.
     */
    public String RSSFEEDOFCHOICE;


    // The pictures fetched so far by source, null while one is coming or when it failed.
    final HashMap<String, Drawable> images = new HashMap<String, Drawable>();

    /**
     * Builds the image loader that Html.fromHtml uses for img tags. Each image is fetched once on
     * its own DownloadImageTask. The drawable is null until it has come, or when the task fails.
     */
    public Html.ImageGetter getImageHTML(){
        Html.ImageGetter imageGetter = new Html.ImageGetter() {

            public Drawable getDrawable(String source) {
                // The main thread never waits for the network: the first call for a source starts its
                // download and gives no picture, and the rows are bound again once it has come.
                if (!images.containsKey(source)) {
                    // The null entry marks the source as pending, so binds made while the download
                    // runs find the key and start no second task; a failed download keeps its null
                    // and nothing here retries it.
                    images.put(source, null);
                    new DownloadImageTask() {
                        @Override
                        protected void onPostExecute(Drawable drawable) {
                            // Runs on the main thread, so the map is only touched there; notifying
                            // the adapter rebinds the rows, and their next getDrawable call finds
                            // the picture.
                            images.put(source, drawable);
                            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                    }.execute(source);
                }
                // On the first call this is null, and Html.fromHtml then shows its own placeholder
                // image.
                return images.get(source);
            }

        };
        return imageGetter;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		RSSFEEDOFCHOICE = "http://weatherfeed.example/dorlario/wsoutheast_en.xml";
		// Loading starts once per fragment instance, before any view exists; onPostExecute uses
		// listView, so it relies on onCreateView having run by the time the load ends.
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
        // Null on the first creation; on later creations it is the adapter left by the finished
        // load.
        listView.setAdapter(adapter);
        listView.setCacheColorHint(Color.parseColor("#ffffff"));
        listView.setTextFilterEnabled(true);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // SimpleAdapter's items are the maps in mylist, so this is the row's own map;
                // name, Link and Score hold strings.
                HashMap<String, String> o = (HashMap<String, String>) listView
                        .getItemAtPosition(position);
                Bundle bundle = new Bundle();
                String link = o.get("Link").toString();


                String name = o.get("name").toString();
                // Score still carries the quotes added in doInBackground; trim below strips only
                // outer whitespace, so a score of 31 is passed on as "31" with its quotes.
                String newspp = o.get("Score").toString();

                Toast.makeText(getActivity(), name,
                        Toast.LENGTH_SHORT).show();

                // The detail screen receives the row's name, link and quoted score under the
                // extras name, link and newspp.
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
     * For description elements holding A, B and C, the result is "B<br/>C<br/>"; with only one
     * element it is an empty string.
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
     * Encoding back to ISO-8859-1 restores each byte read as Latin-1 by QueryThaiWeather, so the
     * parser sees the original bytes and can apply the encoding the XML declares; characters above
     * U+00FF would become '?'. Any failure shows a toast and returns null.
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
     * Reads the whole response body as Latin-1 and ends every line with "\n"; a response with no
     * entity, or any protocol or I/O failure, gives an empty string.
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
     * Returns the given group of the first match, or "" when nothing matches; with DOTALL a dot
     * also spans line breaks. For example, pattern "<b>(.*?)</b>" on "x<b>Hi</b>" with group 1
     * gives "Hi"; a group number above the pattern's count throws IndexOutOfBoundsException.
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
     * onPreExecute runs on the main thread, doInBackground on a worker thread that fills mylist,
     * and onPostExecute back on the main thread to show the rows.
     */
    class LoadFeed extends AsyncTask<String, String, String> {

        private View view;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot close it; only onPostExecute or onDestroy dismiss
            // it.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Loading Southern(East Coast) weather..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

        }

        /**
         * Loads all feed entries from the URL into mylist
         * */
        protected String doInBackground(String... args) {

                // Fetching and parsing both happen here, off the main thread.
                Document doc = XMLfunctions.XMLfromString(XMLfunctions.getXML(RSSFEEDOFCHOICE));


                XMLfunctions.numResults(doc);

                {
                    //														---------grab all values in the XML file and put them in the list---------

                    NodeList nodes = doc.getElementsByTagName("result");
                    // Rows are appended in document order, one for each result element.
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


                        // The score is shown wrapped in double quotes; if the encoding step
                        // failed, scorestring stays null and the row shows "null" in quotes.
                        map.put("Score", "\"" + scorestring + "\"");
                        map.put("id",
                                XMLfunctions.getValue(elementt, "id"));
                        map.put("name", namestring);

                        map.put("Link",
                                XMLfunctions.getValue(elementt, "link"));
                        Integer icon;
                        // Stays the default when imgicon names none of the files checked below;
                        // the checks ignore case, and because the names differ, no more than one
                        // of them matches.
                        icon = R.raw.empty;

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


						// An Integer resource id, which SimpleAdapter binds to the ImageView
						// through setImageResource.
						map.put("icon", icon);
                        mylist.add(map);

                    }
                }


            return null;
        }

        /**
         * Titles from index 1 on are each underlined and ended with a break: for titles T0, T1 and
         * T2 this gives "<u>T1</u><br/><u>T2</u><br/>".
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
            // Binds Score to item_subtitle, name to item_title and icon to img in each row of the
            // main layout.
            SimpleAdapter listAdapter = new SimpleAdapter(getActivity(),
                    mylist, R.layout.main,
                    new String[] { "Score","name", "icon" }, new int[] {
                    R.id.item_subtitle,R.id.item_title, R.id.img });
            listAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Object data,
                                            String textRepresentation) {
                    // Text views render their value as HTML with the shared image loader;
                    // returning false for the ImageView leaves the icon to SimpleAdapter's default
                    // binding.
                    if (view instanceof TextView) {
                        ((TextView)view).setText(Html.fromHtml(textRepresentation, getImageHTML(), null));
                        return true;
                    } else
                        return false;
                }
            });


            // Kept in the field, which onCreateView sets on the list that a return to this page creates.
            adapter = listAdapter;
            // Shows the rows on the list that exists now; lists made later take them from the
            // adapter field.
            listView.setAdapter(listAdapter);
            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

        }

    }


    /**
     * Downloads one picture from the URL in its first argument; with no argument, or on an I/O
     * failure, the result is null.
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
                    // Html's image spans draw a drawable at its bounds, and a freshly decoded one
                    // has none, so each picture is sized to 65 by 65.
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
            // The base class does nothing with the picture; the subclass made in getImageHTML
            // overrides this to store it.
            super.onPostExecute(drawable);



        }
    }
}
