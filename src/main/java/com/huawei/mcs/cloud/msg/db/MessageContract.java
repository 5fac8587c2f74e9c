package com.huawei.mcs.cloud.msg.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.huawei.tep.utils.LogUtil2;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Content provider URIs and helpers for the platform SMS and MMS stores.
 */
public final class MessageContract
{
    /**
     * Contains all MMS and SMS messages over all threads.
     */
    public static final class MmsSmsContract implements BaseColumns
    {
        public static final Uri uri = Uri.parse("content://mms-sms/");
        
        public static final Uri conversationsUri = Uri.parse("content://mms-sms/conversations");
        
        public static final Uri byPhoneUri = Uri.parse("content://mms-sms/messages/byphone");
        
        public static final Uri undeliveredUri = Uri.parse("content://mms-sms/undelivered");
        
        public static final Uri draftUri = Uri.parse("content://mms-sms/draft");
        
        public static final Uri lockedUri = Uri.parse("content://mms-sms/locked");
        
        public static final Uri searchUri = Uri.parse("content://mms-sms/search");
        
    }
    
    /**
     * Columns for threads.
     */
    public interface ThreadColumns extends BaseColumns
    {
        
            
    }
    
    /**
     * Columns for multi-media (mms) messages.
     */
    public interface MmsColumns extends BaseColumns
    {
   
    }
    
    /**
     * Contains all MMS messages.
     */
    public static final class MmsContract implements MmsColumns
    {
        
        /**
         * Regex pattern for names and email addresses. <ul> <li><em>mailbox</em> = {@code name-addr}</li>
         * <li><em>name-addr</em> = {@code [display-name] angle-addr}</li> <li><em>angle-addr</em> = {@code [CFWS]
         * "<" addr-spec ">" [CFWS]}</li> </ul>
         */
        public static final Pattern nameAddressPattern = Pattern.compile("\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");
        
        /**
         * Helper method to extract email address from address string.
         */
        public static String extractAddress(String address)
        {
            // address must be non-null. The whole string must match: for display <addr>, group 2
            // returns addr, and anything else comes back unchanged.
            Matcher match = nameAddressPattern.matcher(address);
            return match.matches() ? match.group(2) : address;
        }
        
        /**
         * Pattern for quoted string support.
         */
        public static final Pattern quotedStringPattern = Pattern.compile("\\s*\"([^\"]*)\"\\s*");
        
        /**
         * Is the specified address an email address?
         * 
         * @param address the input address to be tested
         * @return true if address is an email address; false otherwise.
         */
        public static boolean isEmailAddress(String address)
        {
            // Null and empty addresses return false here, before extraction, which could not take
            // null.
            if (TextUtils.isEmpty(address))
            {
                return false;
            }
            
            // A display name is stripped first, so only the part inside angle brackets is tested.
            String input = extractAddress(address);
            return android.util.Patterns.EMAIL_ADDRESS.matcher(input).matches();
        }
        
        /**
         * The {@code content://} style URL for all MMSes.
         */
        public static final Uri uri = Uri.parse("content://mms");
        
        /**
         * The {@code content://} style URL for the reports of requested MMS delivery.
         */
        public static final Uri reportRequestUri = Uri.withAppendedPath(uri, "report-request");
        
        /**
         * The {@code content://} style URL for the status of MMS.
         */
        public static final Uri reportStatusUri = Uri.withAppendedPath(uri, "report-status");
        
        /**
         * Contains all MMS messages in the inbox.
         */
        public static final class InboxContract implements MmsColumns
        {
            /**
             * The {@code content://} style URL for this table.
             */
            public static final Uri inboxUri = Uri.parse("content://mms/inbox");
            
        }
        
        /**
         * Contains all sent MMS messages.
         */
        public static final class SentContract implements MmsColumns
        {
            /**
             * The {@code content://} style URL for this table.
             */
            public static final Uri sentUri = Uri.parse("content://mms/sent");
            
        }
        
        /**
         * Contains all MMS messages in the draft.
         */
        public static final class DraftsContract implements MmsColumns
        {
            /**
             * The {@code content://} style URL for this table.
             */
            public static final Uri draftsUri = Uri.parse("content://mms/drafts");
            
        }
        
        /**
         * Contains all pending outgoing MMS messages.
         */
        public static final class OutboxContract implements MmsColumns
        {
            /**
             * The {@code content://} style URL for this table.
             */
            public static final Uri outboxUri = Uri.parse("content://mms/outbox");
            
        }
    }
    
    /**
     * Contains all thread.
     */
    public static final class ThreadContract implements ThreadColumns
    {
        /**
         * The {@code content://} style URL for this table.
         */
        public static final Uri conversationsUri = Uri.withAppendedPath(MmsSmsContract.uri, "conversations");
        
        /**
         * The {@code content://} style URL for this table, by batch delete obsolete threads.
         */
        public static final Uri obsoleteUri = Uri.withAppendedPath(conversationsUri, "obsolete");
        
        /**
         * Only _ID is projected, so column 0 of the cursor is the thread ID.
         */
        private static final String[] idProjection =
        {
            BaseColumns._ID
        };
        
        private static final Uri threadIdUri = Uri.parse("content://mms-sms/threadID");
        
        /**
         * Helper function to get the thread ID for a recipient list.
         */
        public static long getOrCreateThreadId(Context context, String recipient)
        {
            // A single recipient is wrapped in a set so both entry points share one query.
            Set<String> recipients = new HashSet<String>();
            
            recipients.add(recipient);
            return getOrCreateThreadIdForRecipients(context, recipients);
        }
        
        /**
         * Helper function to get thread ID from a set of recipients in a {@link android.provider.Contacts.People#NUMBER
         * string} or {@link android.provider.Contacts.ContactMethodsColumns#CONTENT_ITEM_TYPE email address} form.
         * 
         * @param context the context object to use.
         * @param recipients the set of recipients.
         */
        public static long getOrCreateThreadIdForRecipients(Context context, Set<String> recipients)
        {
            Uri.Builder uriBuilder = threadIdUri.buildUpon();
            
            // The set drops duplicates, and HashSet order is unspecified, so the order of
            // recipient parameters can vary.
            for (String recipient : recipients)
            {
                // Email recipients are reduced to the bare address; phone numbers and other
                // strings are sent as given.
                if (MmsContract.isEmailAddress(recipient))
                {
                    recipient = MmsContract.extractAddress(recipient);
                }
                
                // Each recipient becomes its own repeated recipient query parameter.
                uriBuilder.appendQueryParameter("recipient", recipient);
            }
            
            // An empty set still queries, with no recipient parameters on the URI.
            Uri uri = uriBuilder.build();
            LogUtil2.verbose("Telephony", "getOrCreateThreadId uri: " + uri);
            
            Cursor cursor =
                context.getContentResolver().query(uri, idProjection, null, null, null);
            
            if (cursor != null)
            {
                // The cursor is closed in finally, even when a row is returned.
                try
                {
                    if (cursor.moveToFirst())
                    {
                        return cursor.getLong(0);
                    }
                    else
                    {
                        LogUtil2.error("Telephony", "getOrCreateThreadId returned no rows!");
                    }
                }
                finally
                {
                    cursor.close();
                }
            }
            
            // Reached on a null cursor or when no rows come back. No sentinel ID is ever returned;
            // the caller gets IllegalArgumentException.
            LogUtil2.error("Telephony", "getOrCreateThreadId failed with uri " + uri.toString());
            throw new IllegalArgumentException("Unable to find or allocate a thread ID.");
        }
        
    }
    
    /**
     * This class contains all MMS messages and SMS messages.
     */
    public static final class MessageSummaryContract
    {
        /**
         * The {@code content://} style URL for all message summaries.
         */
        public static final Uri summaryUri = Uri.parse("content://message_summary");
        
        public static final Uri smsUri = Uri.parse("content://message_summary/sms");
        
        public static final Uri mmsUri = Uri.parse("content://message_summary/mms");
        
        public static final Uri simSmsUri = Uri.parse("content://message_summary/simsms");
        
        public static final Uri groupUri = Uri.parse("content://message_summary/group");
        
        /**
         * Packs year, month, day and the raw time zone offset in hours into one int.
         */
        public static final int encodeDateToken(long timestamp)
        {
            // The default time zone is read on every call, so results follow the current device
            // setting.
            TimeZone tz = TimeZone.getDefault();
            // getRawOffset excludes daylight saving, and integer division truncates toward zero,
            // so +5:30 gives 5.
            int offset = tz.getRawOffset() / 3600000;
            GregorianCalendar gc = new GregorianCalendar(tz);
            gc.setTimeInMillis(timestamp);
            // Layout: offset in bits 0-4, day of month in bits 5-9, zero-based month in bits
            // 10-14, and year from bit 15 up. For example, day 17 packs as 17 << 5 = 544, and
            // January packs as month 0.
            return ((gc.get(Calendar.YEAR) << 15) | (gc.get(Calendar.MONTH) << 10)
                | (gc.get(Calendar.DATE) << 5) | (offset & 0x1F));
        }
    }
    
}
