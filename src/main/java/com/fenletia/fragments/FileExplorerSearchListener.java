/*
 * Filters the explorer's list from its search view. A submitted query filters the adapter by its
 * lower-case text, and clearing the box to empty filters by the empty text. Either way the search
 * view then drops its focus. Neither happens while rows are being selected, nor before the adapter
 * exists.
 */
package com.fenletia.fragments;

import androidx.appcompat.widget.SearchView;

import java.util.Locale;

class FileExplorerSearchListener implements SearchView.OnQueryTextListener {
    final FileExplorerMenuProvider menuProvider;

    public FileExplorerSearchListener(FileExplorerMenuProvider menuProvider) {
        this.menuProvider = menuProvider;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing alone never filters. The list changes only on submit or once the box is emptied.
        if ((!this.menuProvider.explorer.isLongPressed) && newText != null && newText.isEmpty()) {
            String newTextLower = newText.toLowerCase(Locale.getDefault());
            if (this.menuProvider.explorer.fileManagerAdapter != null) {
                this.menuProvider.explorer.fileManagerAdapter.getFilter().filter(newTextLower);
                this.menuProvider.explorer.searchView.clearFocus();
            }
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!this.menuProvider.explorer.isLongPressed) {
            String queryLower = query.toLowerCase(Locale.getDefault());
            if (this.menuProvider.explorer.fileManagerAdapter != null) {
                this.menuProvider.explorer.fileManagerAdapter.getFilter().filter(queryLower);
                this.menuProvider.explorer.searchView.clearFocus();
            }
        }

        return true;
    }
}
