/*
 * Renders one ad in the banner layout: title, description, icon, main image and rating. Its
 * install button opens the ad's landing URL. The constructor inflates the layout once; setData
 * fills it and can be called again for another ad.
 */
package com.torvenix.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvenix.entity.AdContent;
import com.torvenix.util.AsynImageLoader;
import com.elraro.joke.R;

public class BannerView extends RelativeLayout {

	private Context context;
	
	private TextView title;
	private TextView description;
	private ImageView icon;
	private ImageView adImg;
	private Button install;
	private RatingBar ratingBar;
	
	public BannerView(Context context) {
		this(context,null);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The layout is inflated with a null parent, so its root's layout params are dropped, and
		// addView then adds it with default params.
		View view = LayoutInflater.from(context).inflate(R.layout.banner, null);
		title = (TextView) view.findViewById(R.id.title);
		description = (TextView) view.findViewById(R.id.ad_description);
		icon = (ImageView) view.findViewById(R.id.icon);
		adImg = (ImageView) view.findViewById(R.id.adImg);
		install = (Button) view.findViewById(R.id.install);
		ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
		addView(view);
	}
	
	public void setData(final AdContent adContent){
		title.setText(adContent.getTitle());
		description.setText(adContent.getDescription());
		// If getIcon() or getAdContent() returns null, the exception is caught here. The icon
		// failing also skips the main image load, while the text and rating are still set.
		try {
			AsynImageLoader.getInstance().showImageAsyn(icon, adContent.getIcon().getUrl(), R.drawable.ic_default_user);
			AsynImageLoader.getInstance().showImageAsyn(adImg, adContent.getAdContent().getUrl(), R.drawable.default_adv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ratingBar.setRating(adContent.getRating());
		// Each call replaces the listener, so the button always opens the URL of the ad set last.
		install.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An implicit VIEW intent: whichever app handles the URL opens it. If no app can
				// handle it, startActivity throws.
				Intent browserIntent = new Intent("android.intent.action.VIEW",
						Uri.parse(adContent.getLanding_url()));
		        context.startActivity(browserIntent);
			}
		});
	}

}
