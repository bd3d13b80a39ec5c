/*
 * Shows the absence reasons as a ListView instead of a grid, reusing the parent's entry creation,
 * duration dialog and removal. When the cached list is older than 300000 ms, a load only starts a
 * refresh and adds no list; a later call, such as the one onEvent makes for event 201, builds it.
 * Unlike the grid, a click reads the current entry when it happens, and the list is built from the
 * full cached list with no hidden-id check in this code.
 */
package mobileclient.talviro.com.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Date;

import mobileclient.talviro.com.R;
import mobileclient.talviro.com.adapter.AbsenceReasonAdapter;
import mobileclient.talviro.com.model.absence.AbsenceEntry;
import mobileclient.talviro.com.model.absence.AbsenceReason;
import mobileclient.talviro.com.request.AbsenceEntries;
import mobileclient.talviro.com.request.AbsenceReasons;
import mobileclient.talviro.com.util.ListUtil;

public class AbsenceReasonsListFragment extends AbsenceReasonsFragment {
    @Override
    public void loadAbsenceReasons() {
        Date nowDate = new Date();

        // Shares the parent's throttle field, so a refresh started by either fragment class delays
        // the other's for five minutes.
        if (nowDate.getTime() - AbsenceReasons.LAST_UPDATED > 300000) {
            new AbsenceReasons(null, getActivity()).execute(215);
            AbsenceReasons.LAST_UPDATED = nowDate.getTime();
        } else {
            ListView listview = new ListView(getActivity());
            AbsenceReasonAdapter listViewArrayAdapter;
            listViewArrayAdapter = new AbsenceReasonAdapter(getActivity(), R.layout.list_absence_reason, AbsenceReasons.getAbsenceReasons(), false, false);
            listview.setAdapter(listViewArrayAdapter);
            setListOnClickListener(listview);
            absenceReasonsLayout.addView(listview);
            ListUtil.setListViewHeightBasedOnChildren(listview);
        }
    }

    public void setListOnClickListener(ListView listview) {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                AbsenceReason selected = (AbsenceReason) adapter.getItemAtPosition(position);
                // Read at click time. A click on id 0 with no current entry
                // does nothing.
                final AbsenceEntry currentAbsence = AbsenceEntries.getCurrentAbsenceEntry();

                // Id 0 removes the current entries only when one exists; tapping the reason
                // already current does nothing.
                if (selected.getId() == 0) {
                    if (currentAbsence != null)
                        removeCurrentAbsenceEntries();
                } else if ((currentAbsence != null) && (selected.getId() == currentAbsence.getReasonId())) {
                    // Already have selected
                } else {
                    // Create absence entry
                    if (selected.getDefaultDuration() != null)
                        createAbsence(selected, selected.getDefaultDuration());
                    else
                        createDurationSelectionDialog(selected);
                }
            }
        });
    }

}
