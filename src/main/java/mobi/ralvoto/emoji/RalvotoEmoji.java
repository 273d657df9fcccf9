package mobi.ralvoto.emoji;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ralvoto.emoji.widget.EmojiKeyboard;

public class RalvotoEmoji extends Activity {
	EditText inputEditText = null;
	TextView headerTextView = null;
	TextView statusTextView = null;
	EmojiKeyboard  emojiKeyboard = null;
	
	ImageView emojiToggleImage;
	LinearLayout keyboardContainer;
	
	private Button faceButton = null;
	private Button gifButton = null;
	private Button clearButton = null;
	
	int selectedIndex = 0;
	boolean keyboardVisible = false;
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The layout has to be set before any findViewById below, or every lookup returns
	        // null.
	        setContentView(EmojiLayouts.main);
	        EmojiThemeManager.init(getApplicationContext());
	        // Resize lets the window shrink for the soft keyboard, and the hidden state keeps it
	        // closed until the user taps the input.
	        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
	        		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	       
	        headerTextView = (TextView) findViewById(EmojiViewIds.headerText);
	        inputEditText = (EditText) findViewById(EmojiViewIds.inputEdit);
	        emojiToggleImage= (ImageView)findViewById(EmojiViewIds.toggleImage); 
	        keyboardContainer = (LinearLayout)findViewById(EmojiViewIds.keyboardContainer);
	        statusTextView = (TextView) findViewById(EmojiViewIds.statusText);
	 
	        // -1 means nothing is selected yet; the field initializer of 0 is overwritten here.
	        selectedIndex= -1;
	        keyboardContainer.setVisibility(View.GONE);
	        
	        inputEditText.setOnClickListener(new EditTextClickListener(this));
	        inputEditText.addTextChangedListener(new EditTextWatcher(this));
		    emojiKeyboard = (EmojiKeyboard)findViewById(EmojiViewIds.emojiKeyboard);
		    // The keyboard writes into this EditText, so the lookup and binding must come after
		    // inputEditText is assigned.
		    emojiKeyboard.bindEditText(inputEditText);
		    
		    faceButton = (Button)findViewById(EmojiViewIds.faceButton); 
		    faceButton.setOnClickListener(new FaceButtonClickListener(this));
		    gifButton = (Button)findViewById(EmojiViewIds.gifButton);
		    gifButton.setOnClickListener(new GifButtonClickListener(this));
		    clearButton = (Button)findViewById(EmojiViewIds.clearButton);
		    clearButton.setOnClickListener(new ClearButtonClickListener(this));
		    emojiToggleImage.setOnClickListener(new ToggleImageClickListener(this));
   }
	 
	@Override
	protected void onDestroy() {
		// The manager is released before super.onDestroy so its resources go while the activity is
		// still alive.
		EmojiManager.getInstance().release();
		super.onDestroy();
	}
}
