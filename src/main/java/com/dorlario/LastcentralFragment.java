/*
 * Downloads an XML feed in a background task when the fragment is created. Each result element
 * becomes a map holding a score, id, name, link and raw icon resource, and the maps are shown in a
 * list whose text cells are rendered as HTML. Images embedded in that HTML are fetched
 * asynchronously and cached by source. Tapping a row opens the mainweather activity with that
 * row's name, link and score. The adapter is kept in a field: the task builds it and sets it on
 * the current list, and onCreateView sets the field's adapter on every newly built list, so rows
 * appear whichever of the two happens last.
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

public class LastcentralFragment extends Fragment  {

    private static final String KEY_CONTENT = "TestFragment:Content";
    ListView listView ;
    ListAdapter adapter;
    AlertDialog.Builder builder;
    public String RSSFEEDOFCHOICE;
    private ProgressDialog pDialog;
    String tempdesc;
    String temptopic;
    String tempurl;
    /**
     * The backing data of the list; doInBackground appends one map per result element, and the
     * SimpleAdapter reads the same list object.
     */
    ArrayList<HashMap<String, Object>> mylist = new ArrayList<HashMap<String, Object>>();




    String offlinesongname;
    String offlineicon;
    String offlinedesc;
    int tlimit;
    String offlinescore;


    public LastcentralFragment() {
    }


    // The pictures fetched so far by source, null while one is coming or when it failed.
    final HashMap<String, Drawable> images = new HashMap<String, Drawable>();

    /**
     * Each call returns a new getter, but all of them share the images map, so a source is
     * downloaded once however many rows show it.
     */
    public Html.ImageGetter getImageHTML() {

        Html.ImageGetter imgGetter = new Html.ImageGetter() {

            public Drawable getDrawable(String source) {
                // The main thread never waits for the network: the first call for a source starts its
                // download and gives no picture, and the rows are bound again once it has come.
                if (!images.containsKey(source)) {
                    images.put(source, null);
                    new DownloadImageTask() {
                        @Override
                        protected void onPostExecute(Drawable drawable) {
                            // The drawable, null if the download failed, replaces the placeholder
                            // entry, and the rebind makes getDrawable run again for the rows that
                            // use this source; a null entry still counts as present, so a failed
                            // source is not fetched again.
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
         * DownloadImageTask is a private inner class that downLoads an image
         * from a website
         *
         */
        private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {
            public DownloadImageTask() {
            }

            @Override
            protected Drawable doInBackground(String... urls) {

                // Only the first URL is used; a malformed address is an IOException too, so it
                // also ends in a null drawable.
                Drawable anImage = null;
                if (urls.length > 0) {
                    String imageURLStr = urls[0];
                    try {
                        URL imageURL = new URL(imageURLStr);
                        String name = "src name";
                        InputStream stream = imageURL.openStream();
                        anImage = Drawable.createFromStream(
                                stream, name);
                        stream.close();
                        // Html lays an image out at its drawable's bounds, so every picture is
                        // given a fixed 65 by 65 pixel box.
                        if (anImage != null) anImage.setBounds(0, 0, 65, 65);
                        return anImage;
                    } catch (IOException e) {
                        Log.v("IOException", e.getMessage());
                        return null;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Drawable d) {
                super.onPostExecute(d);
            }
        }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Address of the feed that LoadFeed reads in the background.
        this.RSSFEEDOFCHOICE = "http://weather-feed.example/dorlario/wcentral.xml";

        // Load the feed in a background thread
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list is built in code; when the feed has not loaded yet the adapter field is still
        // null and the list stays empty until onPostExecute sets one.
        listView = new ListView(getActivity());
        listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        listView.setAdapter(adapter);
        listView.setCacheColorHint(Color.parseColor("#ffffff"));
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

                // getting values from selected ListItem
                HashMap data = (HashMap)listView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                final String link = data.get("Link").toString();
                final String name = data.get("name").toString();
                String score = data.get("Score").toString();
                Toast.makeText(getActivity(), name ,Toast.LENGTH_SHORT).show();
                //use Intent to switch to activity
                Intent intent = new Intent(getActivity(), mainweather.class);
                bundle.putString("name", name);
                bundle.putString("link", link);
                // trim removes only whitespace, so the quotes added around the score in
                // doInBackground reach the next activity, e.g. "\"30\"".
                bundle.putString("newspp", score.trim());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        LinearLayout linearLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        linearLayout.setLayoutParams(params);
        linearLayout.addView(listView);

        return linearLayout;
    }




static String templang;



    /**
     * Parse weather descriptions from RSS Feed
     */
    private String parseWeatherDescription(Document rssDoc) {

        String Desc = "";
        NodeList decList = rssDoc.getElementsByTagName("description");

        if (decList.getLength() >= 0) {
            // Counting starts at 1, so the first description element is skipped and each later one
            // is followed by a line break; three elements a, b and c give "b<br/>c<br/>".
            for (int i = 1; i < decList.getLength(); i++) {
                Desc += decList.item(i).getTextContent() + "<br/>";
            }
        } else {
            Desc = "No Description!";
        }
        return Desc;
    }
    /**
     * Convert String to XML Document
     *
     * @param xmlString
     */
    private Document convertStringToDocument(String xmlString) {
        // The string is encoded to ISO8859-1 bytes and parsed; if the parser cannot be created or
        // the parse fails, a toast shows the exception and null is returned.
        Document document = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        DocumentBuilder db;
        try {
            db = dbf.newDocumentBuilder();
            document = db.parse(new ByteArrayInputStream(xmlString.getBytes("ISO8859-1")));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),e.toString(), Toast.LENGTH_LONG).show();
        } catch (SAXException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),e.toString(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),e.toString(), Toast.LENGTH_LONG).show();
        }

        return document;
    }
    /**
     * The whole response body is decoded as ISO8859-1 and each line gets a "\n" appended; with no
     * entity or on a protocol or IO error the result is the empty string.
     */
    private String QueryThaiWeather(String sourceURL) {
        String result = "";
        //connect to specified URL and read all Weather data into String
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(sourceURL);
        try {
            HttpResponse response = client.execute(httpGet);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream input = entity.getContent();
                InputStreamReader reader = new InputStreamReader(input,"ISO8859-1");
                BufferedReader br = new BufferedReader(reader);
                StringBuilder sb = new StringBuilder();

                String line = null;
                while ((line = br.readLine()) != null) {
                    sb.append(line + "\n");
                }
                result = sb.toString();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),e.toString(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(),e.toString(), Toast.LENGTH_LONG).show();
        }
        return result;
    }

    /**
     * Basic High Level Regular Expression function. Returns the desired group
     * that has the group within the expression it is looking for
     * <p/>
     * Example: doRegexp("some text", "<.*>(some).*", 1);
     */
    public String doRegexp(String regex, String text, int group) {
        //Compile regular expression
        Pattern p = Pattern.compile(regex, Pattern.DOTALL
                | Pattern.MULTILINE | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(text);
        String returnString = "";
        //Does the regular expression have a positive search
        if (m.find() == true) {
            returnString = m.group(group);
        }

        return returnString;
    }


    /**
     * Background Async Task to load the feed items into the list
     */
    class LoadFeed extends AsyncTask<String, String, String> {
        private View mProgressContainer;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread inside execute, so pDialog exists as soon as
            // onCreate returns, which onDestroy relies on; the dialog cannot be cancelled, so the
            // page waits for the load.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("\u0e2d\u0e32\u0e01\u0e32\u0e28\u0e25\u0e48\u0e32\u0e2a\u0e38\u0e14\u0e20\u0e32\u0e04\u0e01\u0e25\u0e32\u0e07 \u0e42\u0e1b\u0e23\u0e14\u0e23\u0e2d\u0e2a\u0e31\u0e01\u0e04\u0e23\u0e39\u0e48..");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        /**
         * getting all feed items from url
         */
        protected String doInBackground(String... args) {
            // The feed is fetched and parsed through XMLfunctions, and each <result> element of
            // the document becomes one row.
            String xml = XMLfunctions.getXML(RSSFEEDOFCHOICE);

            Document doc = XMLfunctions.XMLfromString(xml);
            XMLfunctions.numResults(doc);

            NodeList nodes = doc.getElementsByTagName("result");

            //looping through all result nodes <result>
            for (int i = 0; i < nodes.getLength(); i++) {
                HashMap map = new HashMap();
                Element e = (Element) nodes.item(i);

                String nameText=XMLfunctions.getValue(e, "name");
                String scoreText= XMLfunctions.getValue(e, "score");

                String name = null;
                String score = null;

                try {
                    // The characters are taken back to ISO-8859-1 bytes and read as UTF-8, which
                    // recovers UTF-8 text that was decoded one byte per character: "é" read that
                    // way as "Ã©" comes back as "é"; if the charset were missing, name and score
                    // would stay null.
                    byte[] nameBytes=nameText.getBytes("ISO8859_1");
                    name = new String(nameBytes,"UTF-8");

                    byte[] scoreBytes=scoreText.getBytes("ISO8859_1");
                    score = new String(scoreBytes,"UTF-8");

                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }

                // The score is stored in double quotes, so "30" is shown as "30" with its quotes,
                // and a null score becomes "\"null\"".
                map.put("Score", "\"" + score + "\"");

                //Adding each child node to HashMap key => value

                map.put("id", XMLfunctions.getValue(e, "id"));
                map.put("name", name);
                map.put("Link", XMLfunctions.getValue(e, "link"));
                // R.raw.empty is the default; the imgicon file name, compared case-insensitively,
                // picks one of seven raw resources, e.g. "WNorth.png" selects R.raw.wnorth, and
                // any other name keeps the default.
                int icon = R.raw.empty;
                String imgicon = XMLfunctions.getValue(e, "imgicon");
                if (imgicon.equalsIgnoreCase("wbkk.png")) { icon = R.raw.wbkk; }
                if (imgicon.equalsIgnoreCase("wnorth.png")) { icon = R.raw.wnorth; }
                if (imgicon.equalsIgnoreCase("wnortheast.png")) { icon = R.raw.wnortheast; }
                if (imgicon.equalsIgnoreCase("wcentral.png")) { icon = R.raw.wcentral; }
                if (imgicon.equalsIgnoreCase("weast.png")) { icon = R.raw.weast; }
                if (imgicon.equalsIgnoreCase("wsoutheast.png")) { icon = R.raw.wsoutheast; }
                if (imgicon.equalsIgnoreCase("wsouthwest.png")) { icon = R.raw.wsouthwest; }

                map.put("icon", icon);

                mylist.add(map);
            }


            // The result is not used; onPostExecute reads mylist instead.
            return null;
        }
        /**
         * Get weather topics from the RSS document
         *
         * @param rssDoc
         */
        private String parseWeatherTopic(Document rssDoc) {

            // Works like parseWeatherDescription, but over title elements with each one
            // underlined: titles a, b and c give "<u>b</u><br/><u>c</u><br/>".
            String Desc = "";
            NodeList decList = rssDoc.getElementsByTagName("title");

            if (decList.getLength() >= 0) {
                for (int i = 1; i < decList.getLength(); i++) {
                    Desc += "<u>" + decList.item(i).getTextContent() + "</u><br/>";
                }
            } else {
                Desc = "No Title!";
            }
            return Desc;

        }
        /**
         * After completing background task Dismiss the progress dialog
         */
        protected void onPostExecute(String result) {
            // dismiss the dialog after getting all items
            pDialog.dismiss();
            // Destroyed while loading (rotated or left), it has no activity to show the rows in.
            if (getActivity() == null) return;
            // updating UI
            SimpleAdapter adapter = new SimpleAdapter(
                    getActivity(), mylist, R.layout.main,
                    new String[]{"Score","name",  "icon"}, new int[]{ R.id.item_subtitle,R.id.item_title, R.id.img});
            // updating listview
            adapter.setViewBinder(new SimpleAdapter.ViewBinder() { // render html
                // For each TextView, SimpleAdapter's text for the value (Score or name) is
                // rendered as HTML, and its <img> tags are resolved through getImageHTML;
                // returning false for other views, here the ImageView, leaves the icon resource ID
                // to SimpleAdapter's own image binding.
                @Override
                public boolean setViewValue(View view, Object data, String textRepresentation) {
                    if (view instanceof TextView) {
                        ((TextView) view).setText(Html.fromHtml(textRepresentation,getImageHTML(),null));
                        return true;
                    }
                    return false;
                }
            });

            // Kept in the field, which onCreateView sets on the list that a return to this page creates.
            LastcentralFragment.this.adapter = adapter;
            // listView is the list from the latest onCreateView, so the rows go to the list that
            // is on screen now.
            listView.setAdapter(adapter);
           ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();



        }

    }
}
