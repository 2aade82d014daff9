package com.dorlario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The detail of a tapped row: its name and score, then the items of the RSS document at its link.
 * The lists start it with the extras name, link and newspp.
 */
public class mainweather extends Activity {

	private ProgressDialog pDialog;
	TextView name, score, items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainweather);

		name = (TextView) findViewById(R.id.weather_name);
		score = (TextView) findViewById(R.id.weather_score);
		items = (TextView) findViewById(R.id.weather_items);

		Bundle extras = getIntent().getExtras();
		new LoadWeather().execute(extras.getString("name"), extras.getString("newspp"),
				extras.getString("link"));
	}

	/** Fetches each img source of the HTML on the calling thread, drawn at 65 by 65 as in the lists. */
	private final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			try {
				InputStream is = new URL(source).openStream();
				Drawable d = Drawable.createFromStream(is, "src name");
				is.close();
				if (d != null) d.setBounds(0, 0, 65, 65);
				return d;
			} catch (IOException e) {
				Log.v("IOException", String.valueOf(e.getMessage()));
				return null;
			}
		}
	};

	/**
	 * Each item's title, underlined, then its description. The channel's own title and description
	 * stand outside the items and are left out.
	 */
	static String parseItems(Document doc) {
		String html = "";
		NodeList list = doc.getElementsByTagName("item");
		for (int i = 0; i < list.getLength(); i++) {
			Element item = (Element) list.item(i);
			html += "<u>" + XMLfunctions.getValue(item, "title") + "</u><br/>"
					+ XMLfunctions.getValue(item, "description") + "<br/><br/>";
		}
		return html;
	}

	/** Loads the RSS document off the UI thread, then shows the texts rendered as HTML. */
	class LoadWeather extends AsyncTask<String, Void, CharSequence[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(mainweather.this);
			pDialog.setMessage("Loading..");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected CharSequence[] doInBackground(String... args) {
			String html = "";
			try {
				// getXML gives one char per byte; parsing those bytes lets the XML declaration's
				// encoding (UTF-8) decode the Thai text.
				byte[] rss = XMLfunctions.getXML(args[2]).getBytes("ISO8859_1");
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(rss));
				html = parseItems(doc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new CharSequence[] {
					Html.fromHtml(args[0], imageGetter, null),
					Html.fromHtml(args[1], imageGetter, null),
					Html.fromHtml(html, imageGetter, null) };
		}

		@Override
		protected void onPostExecute(CharSequence[] texts) {
			pDialog.dismiss();
			name.setText(texts[0]);
			score.setText(texts[1]);
			items.setText(texts[2]);
		}
	}
}
