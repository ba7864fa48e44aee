/*
 * Forwards radio group changes to a FileExplorer, passing the group and the checked id unchanged.
 * Kind 0 goes to the criteria handler and every other kind to the order handler.
 */
package com.fenletia.fragments;

import android.widget.RadioGroup;

public final class FileExplorerRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final FileExplorer explorer;

    public FileExplorerRadioListener(FileExplorer explorer, int kind) {
        this.kind = kind;
        this.explorer = explorer;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (kind) {
            case 0:
                explorer.onCriteriaChanged(group, checkedId);
                break;
            default:
                explorer.onOrderChanged(group, checkedId);
        }
    }
}
