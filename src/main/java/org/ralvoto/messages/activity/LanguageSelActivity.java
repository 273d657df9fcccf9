/*
 * Lists the app languages and switches the app to the one tapped. a() builds one CommonSettingInfo
 * row for each entry in languageCodes and marks the current language with mDesc "true". It then
 * shows the rows through IosLikeListContainer and posts ScrollToTopRunnable on the handler after
 * 500 ms. A valid tap saves the code with MessageUtils2.setLanguage and moves the "true" mark.
 * Every tap finishes the screen, and finish clears the AvatarLoader cache and returns RESULT_OK.
 */
package org.ralvoto.messages.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.CommonSettingInfo;
import cn.belrotor.ioslikeui.IosLikeListContainer;
import cn.belrotor.ioslikeui.SettingInfo;

import java.util.ArrayList;
import java.util.List;

import org.ralvoto.messages.acc.util.AccHelper;
import org.ralvoto.messages.acc.util.AvatarLoader;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public class LanguageSelActivity extends AbsSettingsActivity implements AdapterView.OnItemClickListener{
	private IosLikeListContainer listContainer;
	private List languageInfos;
	private String currentLanguage ;
	
	private String[] languageNames;
	private String[] languageCodes;
	/**
	 * Stays 0 when no code matches the current language.
	 */
	private int selectedIndex;
	private final BaseLanguageSelHandler handler = new LanguageSelHandler(this,this);
	/**
	 * Also used as the list view's id, so onItemClick can check which list sent the click.
	 */
	private final int requestCode = 1001;
	@Override
	protected final void a() {
		setTitle(getResources().getString(R.string.em_gc_global_language));
		
		languageNames = AccHelper.getLanguageNames(this);
		languageCodes = AccHelper.getLanguageCodes(this);
		
		listContainer = new IosLikeListContainer(this);      	
    	languageInfos = new ArrayList();
    	//user currentLanguage localize
    	currentLanguage = MessageUtils2.getLanguage(this);
    	// Every code is listed. Names and codes must line up by index.
    	for(int i = 0; i < languageCodes.length; i++){
    		CommonSettingInfo info = new CommonSettingInfo(languageCodes[i], 
            		4, null, languageNames[i], "false", null);

    		// If nothing matches, no row is marked and selectedIndex keeps its default of 0.
    		if(currentLanguage.equals(languageCodes[i])){
        		selectedIndex = i;
    			info.mDesc = "true";
    		}
        	languageInfos.add(info);
    	}

		listContainer.genListView(languageInfos);
		listContainer.getListView().setOnItemClickListener(this);  
		listContainer.getListView().setId(requestCode);
		this.addView(listContainer);
        handler.postDelayed( new ScrollToTopRunnable( this ), 500 ); 
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String languageCode = ((SettingInfo)parent.getItemAtPosition(position)).getId();	
		// The click counts only if it comes from this list and the row's id matches the code at
		// that index; otherwise the screen finishes with no change.
		if(requestCode == parent.getId() && languageCode.equals(languageCodes[position])){
			MessageUtils2.setLanguage(this,languageCodes[position]);
		
			// Example: language 2 is marked and row 5 is tapped. Row 2 becomes "false", row 5
			// becomes "true", and selectedIndex becomes 5. If no row was marked, row 0 is set to
			// "false".
			CommonSettingInfo selected = (CommonSettingInfo)languageInfos.get(selectedIndex);
			CommonSettingInfo clicked = (CommonSettingInfo)languageInfos.get(position);
			selected.mDesc = "false";
			clicked.mDesc = "true";		
			listContainer.updateListView();
			selectedIndex = position;
		}
		// Runs on every tap, valid or not.
		finish();
	}

	@Override
	public void finish() {
		AvatarLoader.getInstance(this).clear();
		// RESULT_OK is returned on every finish, including Back and ignored clicks.
		setResult(RESULT_OK, new Intent());
		super.finish();
	}

    @Override
    public void setTitle(CharSequence title) {
        TextView tv = (TextView)findViewById(R.id.title);
        tv.setText(title);
        tv.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(R.dimen.ios_activity_title_size)));
        tv.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
        TextView titleAlpha = (TextView)findViewById(R.id.titleAlpha);
        titleAlpha.setText(title);
    }
}
