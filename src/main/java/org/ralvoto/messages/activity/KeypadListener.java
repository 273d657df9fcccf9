package org.ralvoto.messages.activity;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

import org.ralvoto.messages7.R;

/**
 * Click listener for the on-screen digit keypad of ChangeCloudPasswordActivity; it keeps the
 * activity's passwordList of Integer digits in step with the text of passwordEdit.
 */
public final class KeypadListener implements View.OnClickListener
{
    private final ImageView zeroKey, oneKey, twoKey, threeKey, fourKey, fiveKey, sixKey, sevenKey, eightKey, nineKey, deleteKey;
    final ChangeCloudPasswordActivity activity;
 
    /**
     * The byte parameter is ignored; it only makes this constructor visible to the package while
     * the one-argument constructor stays private.
     */
    KeypadListener(ChangeCloudPasswordActivity activity, byte unused)
    {
        this(activity);
    }

    /**
     * All eleven views must exist in the activity's current layout, or the setOnClickListener
     * calls throw a NullPointerException.
     */
    private KeypadListener(ChangeCloudPasswordActivity activity) 
    {
        this.activity = activity;
        zeroKey = (ImageView) activity.findViewById(R.id.zero);
        oneKey = (ImageView) activity.findViewById(R.id.one);
        twoKey = (ImageView) activity.findViewById(R.id.two);
        threeKey = (ImageView) activity.findViewById(R.id.three);
        fourKey = (ImageView) activity.findViewById(R.id.four);
        fiveKey = (ImageView) activity.findViewById(R.id.five);
        sixKey = (ImageView) activity.findViewById(R.id.six);
        sevenKey = (ImageView) activity.findViewById(R.id.seven);
        eightKey = (ImageView) activity.findViewById(R.id.eight);
        nineKey = (ImageView) activity.findViewById(R.id.nine);
        deleteKey = (ImageView) activity.findViewById(R.id.delete);
        zeroKey.setOnClickListener(this);
        // The tag is the digit as text; onClick matches it against each key's tag to find the
        // digit.
        zeroKey.setTag("0");
        oneKey.setOnClickListener(this);
        oneKey.setTag("1");
        twoKey.setOnClickListener(this);
        twoKey.setTag("2");
        threeKey.setOnClickListener(this);
        threeKey.setTag("3");
        fourKey.setOnClickListener(this);
        fourKey.setTag("4");
        fiveKey.setOnClickListener(this);
        fiveKey.setTag("5");
        sixKey.setOnClickListener(this);
        sixKey.setTag("6");
        sevenKey.setOnClickListener(this);
        sevenKey.setTag("7");
        eightKey.setOnClickListener(this);
        eightKey.setTag("8");
        nineKey.setOnClickListener(this);
        nineKey.setTag("9");
        // The delete key gets no tag, so onClick must test for it by identity before calling
        // getTag().
        deleteKey.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view)
    {
        if(view == deleteKey)
        {
        	// remove the digit before the cursor and rebuild the text from the digit list
        	EditText passwordEdit = activity.et_new;
        	ArrayList passwordList = activity.arrayList;
            // The digit to remove is the one just left of the cursor, so a cursor at 0 deletes
            // nothing.
            int position = passwordEdit.getSelectionEnd();
            position=position-1;
            if(position >= 0)
            {
                // Assumes passwordList index and text offset agree, one digit per character.
                passwordList.remove(position);
                StringBuffer sbText = new StringBuffer();
                for(int temp = 0; temp < passwordList.size() ; temp++)
                {
                    sbText.append(String.valueOf(((Integer)passwordList.get(temp)).intValue()));
                }
                // Setting the text puts the cursor at the end, so it is moved back to where the
                // removed digit was.
                passwordEdit.setText(sbText.toString());
                passwordEdit.setSelection(position);
            }
            return;
        }
        // at most four digits are accepted
        if(activity.arrayList.size() > 3)
        {
           return;
        }
        String tag=view.getTag().toString();
        // Stays 10 only if the tag matches no digit key; in that case 10 is still added to the
        // list and its two characters go into the text.
        int i=10;
        if(tag.equals(zeroKey.getTag()))
        {
        	i=0;
        }
        else if(tag.equals(oneKey.getTag()))
        {
        	i=1;
        }
        else if(tag.equals(twoKey.getTag()))
        {
        	i=2;
        }
        else if(tag.equals(threeKey.getTag()))
        {
        	i=3;
        }
        else if(tag.equals(fourKey.getTag()))
        {
        	i=4;
        }
        else if(tag.equals(fiveKey.getTag()))
        {
        	i=5;
        }
        else if(tag.equals(sixKey.getTag()))
        {
        	i=6;
        }
        else if(tag.equals(sevenKey.getTag()))
        {
        	i=7;
        }
        else if(tag.equals(eightKey.getTag()))
        {
        	i=8;
        }
        else if(tag.equals(nineKey.getTag()))
        {
        	i=9;
        }
        int addpos = activity.et_new.getSelectionStart();
        // The digit goes into the list at the cursor's start, so inserting mid-text keeps list
        // order the same as text order.
        activity.arrayList.add(addpos, i);
        Editable temp = activity.et_new.getEditableText();
        // A cursor at or past the end, or -1 for no selection, appends instead of inserting.
        if (addpos >= 0 && addpos < temp.length()) {
        	temp.insert(addpos, String.valueOf(i));
        }	else{
        	temp.append(String.valueOf(i));
        }
    }
}
