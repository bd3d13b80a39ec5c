package com.talviro.mobileclient.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talviro.mobileclient.datahandlers.DirectoryData;
import com.talviro.mobileclient.services.ClientInitializer;
import com.talviro.mobileclient.types.CallLogEntry;
import com.talviro.mobileclient.types.EndUser;
import com.talviro.mobileclient.types.EndUserAccess;
import com.talviro.mobileclient.types.EndUserCallLogEntry;
import com.talviro.mobileclient.types.ServiceNumber;
import com.talviro.mobileclient.types.Skill;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Searching, sorting and sizing of the lists the screens show, and the name of a number.
 */
public class ListUtils {

    /**
     * The items whose names or numbers contain the criteria, ignoring case; "" gives them all. A
     * number matches with or without its "+" and spaces.
     */
    public static <T> List<T> searchList(List<T> list, String criteria) {
        String wanted = criteria.trim().toLowerCase(Locale.getDefault());
        List<T> result = new ArrayList<T>();
        for (T item : list) {
            String text = text(item).toLowerCase(Locale.getDefault());
            if (text.contains(wanted) || text.replace(" ", "").contains(wanted.replace(" ", "").replace("+", "")))
                result.add(item);
        }
        return result;
    }

    /**
     * Sorts the list in place, alphabetically: contacts by last and first name, service numbers
     * by name, skills by queue name, access entries by number. Returns the same list.
     */
    public static <T> List<T> sortList(List<T> list) {
        final Collator collator = Collator.getInstance();
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(list, new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                return collator.compare(text(a), text(b));
            }
        });
        return list;
    }

    /**
     * The name of the colleague, phone contact or service number with this login or number, or
     * "" when none is known.
     */
    public static String getContactName(String number) {
        if (number == null || number.equals(""))
            return "";
        EndUser contact = DirectoryData.getOnlineContactUsingLogin(number);
        if (contact == null) {
            String fullNumber = "+" + NumberUtil.formatNumberForDatabase(number, ClientInitializer.country);
            contact = DirectoryData.getOnlineContactUsingFullNumber(fullNumber);
            if (contact == null && DirectoryData.getFullNumber(number) != null)
                contact = DirectoryData.getOnlineContactUsingFullNumber(DirectoryData.getFullNumber(number));
            if (contact == null)
                contact = DirectoryData.getPhoneContactUsingFullNumber(fullNumber);
            if (contact == null) {
                ServiceNumber serviceNumber = DirectoryData.getServiceNumber(fullNumber);
                return serviceNumber == null || serviceNumber.getName() == null ? "" : serviceNumber.getName();
            }
        }
        return join(contact.getFirstName(), contact.getLastName());
    }

    /**
     * Makes a list inside a scrolling screen as tall as all its rows, so it needs no scrolling
     * of its own.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        // Before the first layout the list has no width yet; the rows then take the width they need.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            if (row.getLayoutParams() == null)
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1)
                + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    // The names and numbers an item is shown, searched and sorted by.
    private static String text(Object item) {
        if (item instanceof EndUser) {
            EndUser user = (EndUser) item;
            return join(user.getLastName(), user.getFirstName(), user.getFullNumber(), user.getShortNumber());
        } else if (item instanceof ServiceNumber) {
            ServiceNumber number = (ServiceNumber) item;
            return join(number.getName(), number.getNumber());
        } else if (item instanceof Skill) {
            Skill skill = (Skill) item;
            return join(skill.getQueueName(), skill.getServiceNumber());
        } else if (item instanceof EndUserAccess) {
            EndUserAccess access = (EndUserAccess) item;
            return join(access.getNumber(), access.getShortNumber());
        } else if (item instanceof CallLogEntry) {
            CallLogEntry entry = (CallLogEntry) item;
            return join(entry.getFirstName(), entry.getLastName(), entry.getCidName(),
                    getContactName(entry.getANumber()), entry.getANumber());
        } else if (item instanceof EndUserCallLogEntry) {
            EndUserCallLogEntry entry = (EndUserCallLogEntry) item;
            return join(getContactName(entry.getPeerNumber()), entry.getPeerNumber());
        }
        return String.valueOf(item);
    }

    private static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part != null && !part.trim().equals(""))
                text.append(text.length() > 0 ? " " : "").append(part.trim());
        }
        return text.toString();
    }
}
