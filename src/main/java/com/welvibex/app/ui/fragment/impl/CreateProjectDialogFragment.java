/*
 * A prompt dialog that creates a project. The base class has already trimmed the name and rejected
 * it if empty, so onConfirmed passes a non-empty name to the default ProjectsManager and then
 * closes the dialog.
 */
package com.welvibex.app.ui.fragment.impl;

import android.support.v4.app.FragmentManager;

import com.welvibex.app.R;
import com.welvibex.app.application.manager.ProjectsManager;
import com.welvibex.app.ui.fragment.SchneiderBasePromptDialogFragment;

public class CreateProjectDialogFragment extends SchneiderBasePromptDialogFragment {
    public static final String TAG = "com.welvibex.app.ui.fragment.impl.CreateProjectDialogFragment.TAG";

    @Override
    protected void onInitialize() {
        // These texts are set after the view exists, as setMessage and setHint require.
        setTitle(getString(R.string.projects_dialog_create_title));
        setMessage(getString(R.string.projects_dialog_create_message));
        setHint(getString(R.string.projects_dialog_create_hint));
        setError(getString(R.string.projects_dialog_create_error));
    }

    @Override
    protected void onConfirmed(String value) {
        ProjectsManager.getDefault().create(value);
        dismiss();
    }

    public void show(FragmentManager manager) {
        super.show(manager, TAG);
    }
}
