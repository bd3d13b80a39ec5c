/*
 * Orders model lists for their screens and stretches a ListView to its full content height.
 * sortList picks one comparator from the runtime type of the first element and sorts in place;
 * names go through nameOr and a locale Collator, dates through compareDates.
 * setListViewHeightBasedOnChildren measures every adapter row itself and writes the total into the
 * list's layout params, so it must run again whenever the rows change.
 */
package mobileclient.talviro.com.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mobileclient.talviro.com.model.calllog.CallLogEntry;
import mobileclient.talviro.com.model.calllog.EndUserCallLogEntry;
import mobileclient.talviro.com.model.conference.Conference;
import mobileclient.talviro.com.model.directory.EndUser;
import mobileclient.talviro.com.model.directory.ServiceNumber;
import mobileclient.talviro.com.model.queue.QueueAgent;
import mobileclient.talviro.com.model.queue.Skill;

public class ListUtil {

    /**
     * Sorts the list in place, in the order its screen shows it, and returns it. People, service
     * numbers and queues go by name in the alphabet of the app's language (an entry without a
     * name goes by its number or login), call logs newest first, reserved conferences soonest
     * first. Lists of other types keep their order.
     */
    public static <T> List<T> sortList(List<T> list, Context context) {
        // Null, empty and one-element lists come back untouched, before any Collator is built.
        if (list == null || list.size() < 2) {
            return list;
        }
        final Collator collator = Collator.getInstance(getLocale(context));
        // SECONDARY strength counts accents but not case, so "anna" and "Anna" compare equal and,
        // as Collections.sort is stable, keep their input order, while "Anne" and "Anné" differ.
        collator.setStrength(Collator.SECONDARY);

        // Every element must be of the first one's type: each comparator casts both sides, and one
        // foreign element throws ClassCastException during the sort.
        Object first = list.get(0);
        Comparator<Object> comparator = null;
        if (first instanceof EndUser) {
            comparator = (a, b) -> collator.compare(sortName((EndUser) a), sortName((EndUser) b));
        } else if (first instanceof ServiceNumber) {
            comparator = (a, b) -> collator.compare(
                    nameOr(((ServiceNumber) a).getName(), ((ServiceNumber) a).getNumber()),
                    nameOr(((ServiceNumber) b).getName(), ((ServiceNumber) b).getNumber()));
        } else if (first instanceof Skill) {
            comparator = (a, b) -> collator.compare(
                    nameOr(((Skill) a).getQueueName(), ((Skill) a).getServiceNumber()),
                    nameOr(((Skill) b).getQueueName(), ((Skill) b).getServiceNumber()));
        } else if (first instanceof QueueAgent) {
            comparator = (a, b) -> collator.compare(sortName((QueueAgent) a), sortName((QueueAgent) b));
        } else if (first instanceof CallLogEntry) {
            // Arguments are swapped for newest first, and compareDates then puts an entry without
            // a start at the top: a 10:00 call sorts before a 09:00 call.
            comparator = (a, b) -> compareDates(((CallLogEntry) b).getStart(), ((CallLogEntry) a).getStart());
        } else if (first instanceof EndUserCallLogEntry) {
            comparator = (a, b) -> compareDates(((EndUserCallLogEntry) b).getCallStart(), ((EndUserCallLogEntry) a).getCallStart());
        } else if (first instanceof Conference) {
            // Not swapped: soonest first, and a conference with no scheduled date goes last.
            comparator = (a, b) -> compareDates(((Conference) a).getScheduled(), ((Conference) b).getScheduled());
        }
        if (comparator != null) {
            Collections.sort(list, comparator);
        }
        return list;
    }

    /**
     * Gives a ListView that sits inside a scrolling layout the height of all its rows, dividers
     * and padding, so it shows every row instead of scrolling inside the page.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the first layout getWidth() is 0, so rows are measured without a width limit and
        // text that would wrap is measured on one line; afterwards each row gets the inner width.
        int widthSpec = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int totalHeight = listView.getPaddingTop() + listView.getPaddingBottom();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getView(i, null, listView);
            if (item == null) {
                continue;
            }
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, heightSpec);
            totalHeight += item.getMeasuredHeight();
        }
        // Dividers sit only between rows: three 48 px rows, a 1 px divider and 4 px top and bottom
        // padding give 8 + 144 + 2 = 154.
        if (count > 1) {
            totalHeight += listView.getDividerHeight() * (count - 1);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Without layout params the height is left as it is and only a new layout is requested.
        if (params != null) {
            params.height = totalHeight;
            listView.setLayoutParams(params);
        }
        listView.requestLayout();
    }

    private static Locale getLocale(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    private static String sortName(EndUser endUser) {
        return nameOr(NameUtil.formatNameForDisplay(endUser), endUser.getFullNumber());
    }

    private static String sortName(QueueAgent agent) {
        return nameOr(NameUtil.formatNameForDisplay(agent.getFirstName(), agent.getLastName()), agent.getLogin());
    }

    /**
     * A null fallback becomes "", so the Collator is never handed null; only the name is trimmed.
     */
    private static String nameOr(String name, String fallback) {
        if (name != null && !name.trim().equals("")) {
            return name.trim();
        }
        return fallback == null ? "" : fallback;
    }

    /**
     * Earlier first; a missing date comes last.
     */
    private static int compareDates(Date a, Date b) {
        if (a == null || b == null) {
            // (null, d) gives 1 and (d, null) gives -1, pushing the missing date after any real
            // one; two nulls tie.
            return a == b ? 0 : (a == null ? 1 : -1);
        }
        return a.compareTo(b);
    }
}
