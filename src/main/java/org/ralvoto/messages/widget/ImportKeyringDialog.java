/*
 * Shows a centred, non-cancelable dialog that lists the entries of a UserIdListAdapter, with OK
 * and cancel buttons. onCreate inflates import_keyring_dialog and looks up its views. It runs on
 * the first show(), so showUserIds and showKeys call show() before they wire up the listeners and
 * the adapter. After the adapter is set, fitListHeight makes the list as tall as its rows.
 */
package org.ralvoto.messages.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.ralvoto.messages.util.MessageUtils2;
import org.ralvoto.messages7.R;

public final class ImportKeyringDialog extends Dialog {

	private LinearLayout container;
    private TextView cancelButton;
    private TextView okButton;
    private ListView listView;
    
    /** If block the back key. **/
	private boolean blockBackKey = true;

	public ImportKeyringDialog(Context context) {       
		super(context, R.style.rotation_load_dialog);
	}
	   
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.import_keyring_dialog);
        
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // The width is 100 less than MessageUtils2.getScreenWidth; for example, 720 gives 620.
        getWindow().getAttributes().width = MessageUtils2.getScreenWidth(this.getContext()) - 100;
        
        container = (LinearLayout) findViewById(R.id.key_ll);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        okButton = (TextView) findViewById(R.id.tv_sure);
        listView=(ListView)findViewById(R.id.key_listview);
        container.setBackgroundResource(R.drawable.white_delete_rounded_loading);
        setCancelable(false);
    }
    
    public final void showUserIds(UserIdListAdapter adapter, final View.OnClickListener listener, final View.OnClickListener cancelListener ){
    	show();
    	
    	cancelButton.setOnClickListener(cancelListener);
		okButton.setOnClickListener(listener);

		listView.setAdapter(adapter);
		listView.setVisibility(View.VISIBLE);
		
		fitListHeight(listView);
    }
    
    /**
     * Works exactly like showUserIds.
     */
    public final void showKeys(UserIdListAdapter imAdapter, final View.OnClickListener listener, final View.OnClickListener cancelListener ){
    	show();
    	
    	cancelButton.setOnClickListener(cancelListener);
		okButton.setOnClickListener(listener);

		listView.setAdapter(imAdapter);
		listView.setVisibility(View.VISIBLE);
		
		fitListHeight(listView);
    }

    @Override
	public final void dismiss() {
		super.dismiss();
	}
	
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && !blockBackKey) {
			// Dismisses only on a first back-key release and only while blockBackKey is false. The
			// event then still reaches Dialog's own handler.
			super.dismiss();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/** Sets the list height to the height of all its items plus a divider. */
	private static void fitListHeight(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
                return;
        }
        int totalHeight = 0;

        for (int i = 0; i < adapter.getCount(); i++) {
                // Each row is built fresh, with no recycled view. It is measured with spec 0,
                // which is UNSPECIFIED with size 0, so the row reports its natural height.
                View listViewItem = adapter.getView(i, null, list);
                listViewItem.measure(0, 0);
                totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams par = list.getLayoutParams();
        // Only one divider height is added in total: rows of 60, 60 and 80 with a divider of 2
        // give 202.
        par.height = totalHeight + list.getDividerHeight();

        list.setLayoutParams(par);
    }
}
