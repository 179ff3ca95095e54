/*
 * Connects a CreateCollectDialog to its views. It stores the required name field in the dialog and
 * routes clicks on the cancel and confirm buttons to the dialog's single onClick, which tells them
 * apart by view id. Both buttons use listeners that filter rapid repeat clicks. unbind() clears
 * the field and both listeners and may be called once; a second call throws IllegalStateException.
 */
package com.project.gugu.music.ui.dialog;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class CreateCollectDialog_ViewBinding implements Unbinder {
    private CreateCollectDialog target;

    private View textCancelView;
    private View textConfirmView;

    public CreateCollectDialog_ViewBinding(CreateCollectDialog target) {
        // Searches under the window's decor view, so setContentView must run first.
        this(target, target.getWindow().getDecorView());
    }

    public CreateCollectDialog_ViewBinding(final CreateCollectDialog target, View source) {
        this.target = target;

        View view;
        // A missing view with this id fails at once, and the error names the field.
        target.editCollectName = Utils.findRequiredViewAsType(source, R.id.edit_collect_name, "field " +
                        "'editCollectName'",
                MaterialEditText.class);
        view = Utils.findRequiredView(source, R.id.text_cancel, "method 'onClick'");
        textCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.text_confirm, "method 'onClick'");
        textConfirmView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        CreateCollectDialog target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a repeated unbind hit the check above.
        this.target = null;

        target.editCollectName = null;

        // Removing both listeners drops the buttons' references to the dialog.
        textCancelView.setOnClickListener(null);
        textCancelView = null;
        textConfirmView.setOnClickListener(null);
        textConfirmView = null;
    }
}
