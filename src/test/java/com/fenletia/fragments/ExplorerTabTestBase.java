package com.fenletia.fragments;

import static com.fenletia.TestSupport.findFragment;
import static com.fenletia.TestSupport.idle;

import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenletia.folderlock.MainActivity;
import com.fenletia.folderlock.R;

import org.robolectric.Robolectric;

/** What the tests of MainActivity's two explorer tabs share: the activity, the tab's explorer and lookups in its views. */
abstract class ExplorerTabTestBase {

    MainActivity activity;
    Fragment explorer;

    /** Opens MainActivity, which shows its File browser tab first. */
    void openFileBrowserTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        explorer = findFragment(activity, FileExplorer.class);
    }

    /** A tab shows the progress view until its scan has posted the list. */
    boolean progressGone() {
        return explorer.requireView().findViewById(R.id.importingFileContainer).getVisibility() != View.VISIBLE;
    }

    String text(int id) {
        return ((TextView) explorer.requireView().findViewById(id)).getText().toString();
    }

    /** The row of the list that shows name, or null. */
    View row(String name) {
        RecyclerView list = explorer.requireView().findViewById(R.id.fileExplorerRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.folderName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private View shownRow(String name) {
        View row = row(name);
        if (row == null) {
            throw new AssertionError("no row " + name);
        }
        return row;
    }

    void tap(String name) {
        shownRow(name).performClick();
        idle();
    }

    void longPress(String name) {
        shownRow(name).performLongClick();
        idle();
    }

    Menu toolbarMenu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }
}
