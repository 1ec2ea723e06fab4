/*
 * Singleton in front of the projects database. It caches the project list and rebuilds it on the
 * first read after the helper reports a change, passing each change on to registered listeners.
 * Importing a spec inserts the project row, reads it back by file path to get its id, then copies
 * the spec's switchboards into a new SwitchBoards set saved through SwitchBoardsManager. Deleting
 * a project first lets SwitchBoardsManager handle that project's switchboards, then removes the
 * row.
 */
package com.welvibex.app.application.manager;

import android.app.Application;

import com.welvibex.app.bean.Project;
import com.welvibex.app.bean.Spec;
import com.welvibex.app.bean.SwitchBoard;
import com.welvibex.app.bean.SwitchBoards;
import com.welvibex.app.database.SchneiderBaseDatabaseHelper;
import com.welvibex.app.database.impl.ProjectsDatabaseHelper;
import com.welvibex.core.application.BaseManager;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ProjectsManager extends BaseManager {

    private static final ProjectsManager DEFAULT = new ProjectsManager();

    private ProjectsDatabaseHelper mDatabaseHelper;

    /**
     * Created on the first registration. The set ignores duplicates and notifies listeners in the
     * order they registered.
     */
    private Set<OnProjectsChangedListener> mOnProjectsChangedListener;

    private boolean mDirty;
    private List<Project> mProjects;

    private final SchneiderBaseDatabaseHelper.OnDatabaseChangedListener mOnDatabaseChangedListener = new SchneiderBaseDatabaseHelper.OnDatabaseChangedListener() {

        @Override
        public void onDatabaseChanged(SchneiderBaseDatabaseHelper helper) {
            // The dirty flag is set before listeners run, so a listener that calls getProjects
            // gets a fresh query.
            mDirty = true;

            if (mOnProjectsChangedListener != null) {
                for (OnProjectsChangedListener onProjectsChangedListener : mOnProjectsChangedListener) {
                    onProjectsChangedListener.onProjectsChanged(ProjectsManager.this);
                }
            }
        }

    };

    public static ProjectsManager getDefault() {
        return DEFAULT;
    }

    @Override
    protected void onCreate(Application application) {
        super.onCreate(application);

        mDirty = true;

        mDatabaseHelper = ProjectsDatabaseHelper.getInstance(application);
        mDatabaseHelper.registerOnDatabaseChangedListener(mOnDatabaseChangedListener);
    }

    public List<Project> getProjects() {
        if (mDirty) {
            mDirty = false;

            mProjects = mDatabaseHelper.query();
        }

        return mProjects;
    }

    public boolean create(String name) {
        // A project created by name has no file path, unlike an imported one.
        return mDatabaseHelper.insert(name, null);
    }

    public Project importSpec(Spec spec, String filePath) {
        Project project = null;

        // The spec's project and both dates must be non-null, since getTime is called on them
        // directly.
        final Date dateCreate = spec.project.create;
        final Date dateUpdate = spec.project.update;

        if (mDatabaseHelper.insert(spec.project.name, filePath, dateCreate.getTime(), dateUpdate.getTime())) {
            // The new row is found again by its file path to learn the id the database assigned.
            project = queryByPath(filePath);
            if ((project != null) && (spec.switchBoards != null)) {
                SwitchBoards switchBoards = null;

                // Each switchboard is keyed by the current counter, which then goes up by one.
                // With the counter at 0, three boards get keys 0, 1 and 2, and the counter ends at
                // 3.
                for (SwitchBoard switchBoard : spec.switchBoards) {
                    if (switchBoards == null) {
                        switchBoards = new SwitchBoards(project.id);
                    }
                    switchBoards.children.put(switchBoards.currentId++, switchBoard);
                }

                // The set is only created when the spec has at least one switchboard, so an empty
                // list saves nothing.
                if (switchBoards != null) {
                    SwitchBoardsManager.getDefault().saveSwitchBoards(switchBoards);
                }
            }
        }

        return project;
    }

    public boolean delete(int projectId) {
        // Switchboards are handled before the project row is deleted, even if the row deletion
        // then fails.
        SwitchBoardsManager.getDefault().onProjectDeleted(projectId);

        return mDatabaseHelper.delete(projectId);
    }

    public boolean update(int projectId) {
        return mDatabaseHelper.update(projectId);
    }

    public Project queryById(int projectId) {
        return mDatabaseHelper.queryById(projectId);
    }

    public Project queryByPath(String filePath) {
        return mDatabaseHelper.queryByPath(filePath);
    }

    public void registerOnProjectsChangedListener(OnProjectsChangedListener onProjectsChangedListener) {
        // Null is ignored, and registering the same listener twice has no effect.
        if (onProjectsChangedListener != null) {
            if (mOnProjectsChangedListener == null) {
                mOnProjectsChangedListener = new LinkedHashSet<>();
            }

            mOnProjectsChangedListener.add(onProjectsChangedListener);
        }
    }

    public void unregisterOnProjectsChangedListener(OnProjectsChangedListener onProjectsChangedListener) {
        if ((onProjectsChangedListener != null) && (mOnProjectsChangedListener != null)) {
            mOnProjectsChangedListener.remove(onProjectsChangedListener);
        }
    }

    public interface OnProjectsChangedListener {

        void onProjectsChanged(ProjectsManager projectsManager);

    }

}
