/*
 * Lets the user search a key server and import chosen keys. a() builds the layout, with the
 * content below the title bar and a bar fixed to the bottom. It creates two RotationLoadDialog2
 * progress dialogs and wires the list, search box and buttons to helper listeners. searchKeys and
 * importKeys each put a Bundle and a Messenger into an Intent for PgpIntentService. Each then
 * shows its dialog with that Intent for cancelling and starts the service. Replies go to
 * queryCallback or importCallback, whose handlers share keys and keyIds with the other helpers.
 */
package org.ralvoto.messages.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.belrotor.ioslikeui.AbsSettingsActivity;
import cn.belrotor.ioslikeui.IosLikeConstant;

import java.util.ArrayList;

import org.ralvoto.messages.openpgp.service.PgpIntentService;
import org.ralvoto.messages.util.MessageUtils;
import org.ralvoto.messages.widget.RotationLoadDialog2;
import org.ralvoto.messages7.R;

public class ImportFromKeyServerActivity extends AbsSettingsActivity{
    
    LayoutInflater inflater = null; 
       
    // Button that imports the selected keys
    private TextView importSelectedView = null;
        
    private ListView keyList = null;
    
    Button searchButton = null;
    ImageView searchClearButton = null;
    EditText searchEdit = null;
    
    private FrameLayout listProgress = null;
    
    RotationLoadDialog2 importDialog = null;
    RotationLoadDialog2 queryDialog = null;
    
    /**
     * Package-visible and untyped; it is read and filled by the adapter and the handlers built
     * with this activity.
     */
    ArrayList keys = new ArrayList();

    // Key ids array
    final ArrayList keyIds = new ArrayList();
    /**
     * Set in a() and read by both dialog methods; the dialogs are created with it.
     */
    private Context context = null;
    String serverKeyword = null;
    private final View.OnClickListener importClickListener = new ImportSelectedClickListener( this );
    /**
     * Both handlers are created during construction and wrapped in a new Messenger on each
     * request.
     */
    final ActivityWeakHandler importCallback = new ImportProgressHandler( this, this );
    final ActivityWeakHandler queryCallback = new ImportSearchHandler( this, this );
    final BaseAdapter keyAdapter = new ImportKeysAdapter( this );    
    
    static void searchKeys( ImportFromKeyServerActivity activity, String keyword )
    {
        Bundle data = new Bundle();
        data.putString( "keyword", keyword );
        // The Messenger lets PgpIntentService post its results back to queryCallback on this
        // process.
        Messenger messenger = new Messenger( activity.queryCallback );
        Intent intent = new Intent( activity, PgpIntentService.class );
        intent.setAction( "org.ralvoto.messages.openpgp.intent.QUERY_KEY" );
        intent.putExtra( "data", data );
        intent.putExtra( "messenger", messenger );
        // The dialog is shown before the service starts and is given the same Intent, so its
        // cancel listener can refer to this request.
        activity.showQueryDialog( intent );
        activity.startService( intent );
    }

    static void importKeys( ImportFromKeyServerActivity activity, String keyServer )
    {
        Intent sourceIntent = activity.getIntent();
        // contactId is 0 when there is no intent or no CONTACT_ID extra.
        Long contactId = 0L;
        if( sourceIntent != null )
        {
            contactId = sourceIntent.getLongExtra( "CONTACT_ID", 0L );
        }
        Bundle data = new Bundle();
        // The ids sent are whatever keyIds holds at the moment of the call; an empty list is sent
        // as it is.
        data.putParcelableArrayList( "query_key_id", activity.keyIds );
        data.putString( "query_key_server", keyServer );
        // Only a positive id is forwarded. Example: CONTACT_ID 42 adds the key, while 0 or a
        // negative value leaves it out of the bundle.
        if( contactId > 0L )
        {
            data.putLong( "CONTACT_ID", contactId );
        }
        Intent intent = new Intent( activity, PgpIntentService.class );
        intent.setAction( "org.ralvoto.messages.openpgp.intent.QUERY_KEYRING" );
        intent.putExtra( "data", data );
        intent.putExtra( "messenger", new Messenger( activity.importCallback ) );
        activity.showImportDlg( intent );
        activity.startService( intent );
    }
   
    @Override
    protected final void a() {	   

        // Must be assigned before the dialogs below are built from this.context.
        context = this;
        inflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setTitle(context.getResources().getString(
                R.string.em_import_from_server));

        // Set the views
        View topView = LayoutInflater.from(this).inflate(R.layout.activity_import_from_key_server, null);     
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.MATCH_PARENT );   	
        // The top margin keeps the inflated content below the title bar.
        linearParams.topMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        addLinearView(topView,linearParams);  
        
       
        //set bottom view
		View bottomView = LayoutInflater.from(this).inflate(R.layout.import_keys_view_bottom, null);
		RelativeLayout main = (RelativeLayout) findViewById(R.id.ioslikeui_settings_main);	
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// The bottom bar has the title bar's height and is aligned to the bottom of the settings
		// root.
		params.height = IosLikeConstant.TITLE_BAR_HEIGHT;
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
		
		main.addView(bottomView, params);
						
        importDialog = new RotationLoadDialog2(this.context);
        queryDialog = new RotationLoadDialog2(this.context);

        // Init views
        keyList = (ListView)this.findViewById(R.id.key_list);
        importSelectedView = (TextView)this.findViewById(R.id.import_selected_key);
        searchButton = (Button)this.findViewById(R.id.search_btn);
        searchEdit = (EditText)this.findViewById(R.id.search_edit);
        searchClearButton = (ImageView)this.findViewById(R.id.search_clear);
        listProgress = (FrameLayout)this.findViewById(R.id.list_progress);
        
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listProgress.getLayoutParams();
    	// Lifting the progress overlay by the same height keeps it from covering the bottom bar.
    	layoutParams.bottomMargin = IosLikeConstant.TITLE_BAR_HEIGHT;
        
        keyList.setAdapter( keyAdapter );
        keyList.setOnItemClickListener( new ImportKeysItemClickListener(this) );
        searchButton.setOnClickListener( new SearchClickListener(this) );
        searchEdit.addTextChangedListener( new SearchTextWatcher(this) );
        searchClearButton.setOnClickListener( new ClearSearchClickListener(this) );
        importSelectedView.setOnClickListener( this.importClickListener );
        

        // Search starts disabled; nothing in a() turns it back on.
        searchButton.setEnabled( false );
    }
    
    public void showImportDlg( Intent cancelIntent )
    {
        // The cancel listener gets the service Intent of the import that is running.
        importDialog.showMessageWithAction(
                this.context.getString( R.string.em_importing_keyring ),
                new CancelProgressClickListener( this, cancelIntent ) );
    }

    public void showQueryDialog( Intent cancelIntent )
    {
        queryDialog.showMessageWithAction(
                this.context.getString( R.string.em_searching_keys ),
                new CancelSearchClickListener( this, cancelIntent ) );
    }
    
    @Override
    public void setTitle(CharSequence title) {
        // Both title and titleAlpha must exist in the base layout, because a() calls this before
        // adding its own views.
        TextView tv = (TextView)findViewById(R.id.title);
        tv.setText(title);
        tv.setTextSize(MessageUtils.pxToSp(this, getResources().getDimension(R.dimen.ios_activity_title_size)));
        tv.setTextColor(getResources().getColor(R.color.ios_navigation_bar_title_color));
        TextView titleAlpha = (TextView)findViewById(R.id.titleAlpha);
        titleAlpha.setText(title);
    }

}
