package com.fenletia.fragments;

import androidx.appcompat.widget.SearchView;

import java.util.Locale;

/**
 * Search listener for the explorer list; both callbacks do nothing while isLongPressed is set.
 */
class FileExplorer$2$1 implements SearchView.OnQueryTextListener {
    final FileExplorer$2 this$1;

    public FileExplorer$2$1(FileExplorer$2 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // On typing, the filter runs only when the text is empty; non-empty text is filtered on
        // submit.
        if ((!this.this$1.this$0.isLongPressed) && newText != null && newText.isEmpty()) {
            String newTextLower = newText.toLowerCase(Locale.getDefault());
            if (this.this$1.this$0.fileManagerAdapter != null) {
                this.this$1.this$0.fileManagerAdapter.getFilter().filter(newTextLower);
                this.this$1.this$0.searchView.clearFocus();
            }
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!this.this$1.this$0.isLongPressed) {
            // The query is lowercased with the default locale before filtering.
            String queryLower = query.toLowerCase(Locale.getDefault());
            if (this.this$1.this$0.fileManagerAdapter != null) {
                this.this$1.this$0.fileManagerAdapter.getFilter().filter(queryLower);
                this.this$1.this$0.searchView.clearFocus();
            }
        }

        return true;
    }
}
