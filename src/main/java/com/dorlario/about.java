/*
 * Shows an about page of twelve text blocks, in English or in the resources' other language,
 * chosen by the lang extra of the starting intent. onCreate reads both versions of each string and
 * finds the twelve text views. It then fills every view from one version.
 */
package com.dorlario;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

public class about extends Activity{

	TextView textabout;
	TextView aboutsymbol;
	TextView about1;
	TextView about2;
	TextView about3;
	TextView about4;
	TextView about5;
	TextView about6;
	TextView about7;
	TextView about8;
	TextView about9;
	TextView about10;
	ImageView icon1;
	ImageView icon2;
	ImageView icon3;
	ImageView icon4;
	ImageView icon5;
	ImageView icon6;
	ImageView icon7;
	ImageView icon8;
	ImageView icon9;
	ImageView icon10;
	
	
	ImageView image;

@Override
protected void onCreate(Bundle savedInstanceState) 
{
    super.onCreate(savedInstanceState);
   
    setContentView(R.layout.about);

    Resources res = getResources();

    // Each string goes through String.format with no arguments, so its text is read as a format:
    // %% becomes one percent sign and %n a line break, while a conversion such as %s, having no
    // argument, throws and stops the activity.
    String aboutText = String.format(res.getString(R.string.about_text));
    String aboutTextEn = String.format(res.getString(R.string.about_texten));
    String symbolText = String.format(res.getString(R.string.symbol));
    String symbolTextEn = String.format(res.getString(R.string.symbolen));
    String about1Text = String.format(res.getString(R.string.about1));
    String about1TextEn = String.format(res.getString(R.string.about1en));
    String about2Text = String.format(res.getString(R.string.about2));
    String about2TextEn = String.format(res.getString(R.string.about2en));
    String about3Text = String.format(res.getString(R.string.about3));
    String about3TextEn = String.format(res.getString(R.string.about3en));
    String about4Text = String.format(res.getString(R.string.about4));
    String about4TextEn = String.format(res.getString(R.string.about4en));
    String about5Text = String.format(res.getString(R.string.about5));
    String about5TextEn = String.format(res.getString(R.string.about5en));
    String about6Text = String.format(res.getString(R.string.about6));
    String about6TextEn = String.format(res.getString(R.string.about6en));
    String about7Text = String.format(res.getString(R.string.about7));
    String about7TextEn = String.format(res.getString(R.string.about7en));
    String about8Text = String.format(res.getString(R.string.about8));
    String about8TextEn = String.format(res.getString(R.string.about8en));
    String about9Text = String.format(res.getString(R.string.about9));
    String about9TextEn = String.format(res.getString(R.string.about9en));
    String about10Text = String.format(res.getString(R.string.about10));
    String about10TextEn = String.format(res.getString(R.string.about10en));
    
    // These ids must exist in R.layout.about, loaded by setContentView above; otherwise
    // findViewById gives null and setText below fails.
    textabout = (TextView) findViewById(R.id.about_content);
    aboutsymbol = (TextView) findViewById(R.id.about_symbol);
    
    about1 = (TextView) findViewById(R.id.about_content1);
    about2 = (TextView) findViewById(R.id.about_content2);
    about3 = (TextView) findViewById(R.id.about_content3);
    about4 = (TextView) findViewById(R.id.about_content4);
    about5 = (TextView) findViewById(R.id.about_content5);
    about6 = (TextView) findViewById(R.id.about_content6);
    about7 = (TextView) findViewById(R.id.about_content7);
    about8 = (TextView) findViewById(R.id.about_content8);
    about9 = (TextView) findViewById(R.id.about_content9);
    about10 = (TextView) findViewById(R.id.about_content10);
    
    
	// The starting intent must carry extras with a lang string; without it the value is null and
	// the comparison below throws. English matches in any case, e.g. english, and every other
	// value, even an empty one, shows the non-English texts.
	String string = getIntent().getExtras().getString("lang");
	if ((string.equalsIgnoreCase("English"))) { 
		
		textabout.setText(aboutTextEn);
		aboutsymbol.setText(symbolTextEn);
		about1.setText(about1TextEn);
		about2.setText(about2TextEn);
		about3.setText(about3TextEn);
		about4.setText(about4TextEn);
		about5.setText(about5TextEn);
		about6.setText(about6TextEn);
		about7.setText(about7TextEn);
		about8.setText(about8TextEn);
		about9.setText(about9TextEn);
		about10.setText(about10TextEn);
	
	}else {
		
		textabout.setText(aboutText);
		aboutsymbol.setText(symbolText);
		about1.setText(about1Text);
		about2.setText(about2Text);
		about3.setText(about3Text);
		about4.setText(about4Text);
		about5.setText(about5Text);
		about6.setText(about6Text);
		about7.setText(about7Text);
		about8.setText(about8Text);
		about9.setText(about9Text);
		about10.setText(about10Text);
	}
   
   
}
}
