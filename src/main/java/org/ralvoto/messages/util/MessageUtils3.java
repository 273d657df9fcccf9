/*
 * Helpers for read reports, message bodies and recipient addresses. sendReadReports finds unread
 * messages that match a filter and maps each message's m_id to its sender. It then asks the user
 * through a dialog whose listeners end by running the caller's callback. getMessageBody decodes a
 * cursor's body text using its stored charset. normalizeNumber strips phone separators and falls
 * back to isValidAddress for alias addresses.
 */
package org.ralvoto.messages.util;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ralvoto.messages.MessageConfig;
import org.ralvoto.messages.pdu.model.EncodedValue;
import org.ralvoto.messages.mms.pdu.PduStore;
import org.ralvoto.messages.provider.MmsAllUris;
import org.ralvoto.messages.provider.MmsUris;
import org.ralvoto.messages.provider.sqlite.SqliteWrapper;
import org.ralvoto.messages7.R;

public final class MessageUtils3
{
    /**
     * Characters that normalizeNumber drops. A + is among them, but a + seen before anything has
     * been kept is kept instead.
     */
    private final static char[] separators = 
    {
        '-', '.', ',', '(', ')', ' ', '/', '\\', '*', '#', '+'
    };
    
    /**
     * Keys are boxed Characters, so get(c) with a char autoboxes to a matching key.
     */
    static private HashMap separatorMap = new HashMap(separators.length);
    
    static 
    {
        for (int i = 0; i < separators.length; i++)
             separatorMap.put(separators[i], separators[i]);
    }
    
    public static void sendReadReports(Context context, Collection threadIds, Runnable callback)
    {
        // The three filter values are fixed here; thread ids, when given, are added as bound
        // arguments.
        StringBuilder where = new StringBuilder("m_type = 132 AND read = 0 AND rr = 128");
        String[] selectionArgs = null;
        // Null threadIds leaves off the thread filter and covers every thread. Each element must
        // be a Long.
        if (threadIds != null)
        {
            StringBuilder idsSelection = new StringBuilder();
            selectionArgs = new String[threadIds.size()];
            int i = 0;
            for (Iterator it = threadIds.iterator(); it.hasNext();)
            {
                long threadId = ((Long)it.next()).longValue();
                if (i > 0)
                    idsSelection.append(" OR ");
                idsSelection.append("thread_id=?");
                selectionArgs[i] = Long.toString(threadId);
                i++;
            }

            where.append((new StringBuilder()).append(" AND (").append(idsSelection.toString()).append(")").toString());
        }
        Cursor result = SqliteWrapper.query(context, context.getContentResolver(), MmsUris.CONTENT_URI, new String[] {
            "_id", "m_id"
        }, where.toString(), selectionArgs, null);
        // A null cursor ends the call without a dialog and without running the callback.
        if (result != null)
        {
            Map readReportsMap = new HashMap();
            try
            {
                if (result.getCount() == 0)
                {
                    // With no matching messages, the callback runs at once and no dialog appears;
                    // the finally block still closes the cursor.
                    if (callback != null)
                        callback.run();
                    return;
                } else
                {
                    Uri msgUri;
                    // The update clause runs after each body, so msgUri is set before the row's
                    // m_id is mapped to its sender. A repeated m_id keeps the last sender.
                    for (; result.moveToNext(); readReportsMap.put(result.getString(1), AddressUtils.getFrom(context, msgUri)))
                    {
                        long msgId = result.getLong(0);
                        msgUri = ContentUris.withAppendedId(MmsAllUris.CONTENT_URI, msgId);
                    }

                }
            }
            finally
            {
                result.close();
            }
            
            // Yes, No and cancel each end by running the callback, when there is one, and
            // dismissing the dialog.
            DialogInterface.OnClickListener positive = new ReadReportPositiveListener(readReportsMap, callback);
            DialogInterface.OnClickListener negative = new ReadReportNegativeListener(callback);
            DialogInterface.OnCancelListener cancel = new ReadReportCancelListener(callback);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setTitle(R.string.em_confirm);
            builder.setMessage(R.string.em_message_send_read_report);
            builder.setPositiveButton(R.string.em_yes, positive);
            builder.setNegativeButton(R.string.em_no, negative);
            builder.setOnCancelListener(cancel);
            builder.show();
        }
    }

    /**
     * Reads the body from column 4 and its charset code from column 5, so the cursor's projection
     * must place them there.
     */
    public final static String getMessageBody(Cursor cursorOfAllM_Columns)
    {
        String body = cursorOfAllM_Columns.getString(4);
        int encoding = cursorOfAllM_Columns.getInt(5);
        
        if (TextUtils.isEmpty(body)) 
        {
            body = "";
        } 
        else if (encoding != 0)
        { 
            // The charset tested is ISO-8859-1. Only bodies that fit it are decoded again through
            // EncodedValue with the stored charset; others are returned as read.
            final Charset utf8 = Charset.forName("iso-8859-1");
            if (utf8.newEncoder().canEncode(body))
            {
                EncodedValue encodedString = new EncodedValue(encoding, PduStore.getBytes(body));
                body = encodedString.getString();        
            }
        }
        return body;
    }

    /**
     * Always false while aliases are disabled. Otherwise the length must lie within the configured
     * alias bounds, the first character must be a letter, and the rest must be letters, digits or
     * dots. So a.b1 passes if 4 is in range, and 1ab fails on its first character.
     */
    public final static boolean isValidAddress(String number)
    {
        boolean result = false;
        
        if (MessageConfig.isAliasEnabled())
        {
            int len = (number == null) ? 0 : number.length();        
            if (len < MessageConfig.getAliasMinLength())            
                return result;
            if (len > MessageConfig.getAliasMaxLength()) 
                return result;
            if (!Character.isLetter(number.charAt(0)))
                return result;
    
            for (int i = 1; i < len; i++)
            {
                char c = number.charAt(i);
                if ((Character.isLetterOrDigit(c)) || (c == '.')) 
                    continue;
                result = false;
                return result;
            }
            result = true;
        }
        return result;
    }

    
    /**
     * Email addresses come back unchanged. Digits are kept and separators dropped, so +1 (555)
     * 123-4567 gives +15551234567. Any other character stops normalization; the original string is
     * then returned if it is a valid alias, else null.
     */
    public final static String normalizeNumber(String number)
    {
        if (!MessageUtils.isEmailAddress(number))
        {
            StringBuilder sb = new StringBuilder();
            boolean valid = true;
            for (int i = 0, len = number.length(); i < len; i++)
            {
                char c = number.charAt(i);                
                // A + counts only while nothing has been kept: (+1) gives +1, but 1+2 gives 12
                // because this later + is dropped as a separator.
                if ((c == '+') && (sb.length() == 0))
                {
                    sb.append(c);
                    continue;
                }                
                if (Character.isDigit(c))
                {
                    sb.append(c);
                    continue;
                }                
                Object controlNumber = separatorMap.get(c);                
                if (controlNumber == null) 
                {
                    valid = false;
                    break;
                }
             }
             if (valid) 
                 return sb.toString();
             if (!isValidAddress(number)) 
                 return null;
        }

        return number;
    }   
}
