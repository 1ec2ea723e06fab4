/*
 * Drives the projects screen of a launched app, with mounted storage and no backend. Each test
 * starts from the launch in the @Before method and works through the real views: the add button
 * and its dialog, and each row's delete, browse and export buttons. It then checks the list, the
 * data held by the managers and the activities the app asks to start. Export and import are tested
 * as a round trip through a .QUO file, and import also through files written here.
 */
package com.welvibex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvibex.app.application.manager.ProjectsManager;
import com.welvibex.app.application.manager.SwitchBoardsManager;
import com.welvibex.app.bean.Project;
import com.welvibex.app.bean.QuotationBom;
import com.welvibex.app.bean.QuotationBomReference;
import com.welvibex.app.bean.QuotationDevice;
import com.welvibex.app.bean.QuotationItem;
import com.welvibex.app.bean.SwitchBoard;
import com.welvibex.app.bean.SwitchBoardItem;
import com.welvibex.app.bean.SwitchBoards;
import com.welvibex.app.ui.activity.impl.ProjectsActivity;
import com.welvibex.app.ui.activity.impl.QuotationActivity;
import com.welvibex.app.ui.fragment.impl.CreateProjectDialogFragment;
import com.welvibex.core.application.manager.PersistentContentManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectsTest {

    private ProjectsActivity projects;

    @Before
    public void launch() throws Exception {
        // Export writes under the external cache folder, as the export test checks, so storage is
        // marked mounted before the launch.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // No backend, so start-up uses its bundled data.
        AppHost.useNoServer();
        projects = AppHost.launch(null, ProjectsActivity.class);
    }

    @Test
    public void createListsTheProjectWithItsDates() {
        View row = create("Alpha");

        assertEquals("Alpha", ((TextView) row.findViewById(R.id.name)).getText().toString());
        // Only checks that the date fields are filled, since their text depends on the current
        // time and locale.
        assertTrue(((TextView) row.findViewById(R.id.create)).getText().length() > 0);
        assertTrue(((TextView) row.findViewById(R.id.update)).getText().length() > 0);
    }

    @Test
    public void emptyNameShowsItsErrorAndCreatesNothing() {
        CreateProjectDialogFragment dialog = openCreateDialog();
        ((EditText) dialog.getView().findViewById(R.id.input)).setText("   ");
        dialog.getView().findViewById(R.id.action_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(projects.getString(R.string.projects_dialog_create_error), ShadowToast.getTextOfLatestToast());
        // getProjects stays null rather than empty, and the dialog stays open for another try.
        assertNull(ProjectsManager.getDefault().getProjects());
        assertTrue(dialog.isAdded());
    }

    @Test
    public void deleteRemovesTheProjectAndItsSwitchBoards() {
        View row = create("Alpha");
        int id = ProjectsManager.getDefault().getProjects().get(0).id;
        // The boards are asked for before deleting, and the check below reads the saved key
        // switch_boards_<id> directly.
        SwitchBoardsManager.getDefault().getSwitchBoards(id);

        row.findViewById(R.id.action_delete).performClick();
        // The looper is run until the adapter reports no rows, up to the host's ten-second limit.
        AppHost.idleUntil(() -> list().getAdapter().getItemCount() == 0);

        assertEquals(0, list().getAdapter().getItemCount());
        assertNull(PersistentContentManager.getDefault().loadQuietly("switch_boards_" + id, SwitchBoards.class));
    }

    @Test
    public void openStartsTheQuotationScreenWithTheProject() {
        // The browse button asks for the quotation screen; opened follows that start and reads the
        // project it was given.
        create("Alpha").findViewById(R.id.action_browse).performClick();

        assertEquals("Alpha", opened(projects).name);
    }

    @Test
    @Config(qualifiers = "de-rDE") // a decimal comma locale; the name holds XML's special characters and a backslash
    public void exportSendsTheQuoFileAndImportGivesBackTheSameProject() {
        create("Alpha \"A&B\" 1\\2");
        Project project = ProjectsManager.getDefault().getProjects().get(0);
        SwitchBoards boards = SwitchBoardsManager.getDefault().getSwitchBoards(project.id);
        SwitchBoard board = boards.children.values().iterator().next();
        QuotationDevice device = new QuotationDevice("MCB 1P C16", 1);
        device.children = new ArrayList<>(Collections.singletonList(
                new QuotationBom("WX-MB1P16", "WX-MB1P16", "MCB 1P C 16 A", 1, 1)));
        // One device with a BOM line under Functional Unit, counted 3, and one catalogue reference
        // priced 4.5, counted 2. The round trip thus covers counts, nested BOMs and a decimal
        // value.
        add(board, "Functional Unit", device, 3);
        add(board, "Catalogue References", new QuotationBomReference("WX-DR1", "Door", null, 4.5, 0), 2);
        // Saved, so the export reads the boards with both added items.
        SwitchBoardsManager.getDefault().saveSwitchBoards(boards);

        row(0).findViewById(R.id.action_export).performClick();
        // The export asks for a share intent carrying its files as EXTRA_STREAM, the .QUO file
        // first.
        Intent send = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        File quo = new File(streams.get(0).getPath());
        // The file sits two levels under export, in a folder of its own, the same layout as the
        // start-up clean-up test uses.
        assertEquals(new File(AppHost.app().getExternalCacheDir(), "export"), quo.getParentFile().getParentFile());
        assertTrue(quo.getName().endsWith(".QUO") && quo.isFile());

        Project imported = importFile(Uri.fromFile(quo));

        assertTrue(imported.id != project.id);
        assertEquals(quo.getPath(), imported.path);
        assertEquals(project.name, imported.name);
        // Compared in whole seconds: 12:00:00.750 and 12:00:00.000 both give the same quotient.
        assertEquals(project.create.getTime() / 1000, imported.create.getTime() / 1000);
        SwitchBoard copy = SwitchBoardsManager.getDefault().getSwitchBoards(imported.id).children.values().iterator().next();
        assertEquals(board.name, copy.name);
        // The copy has the same categories; the items are then looked up by category and by the id
        // each was added under.
        assertEquals(board.children.keySet(), copy.children.keySet());
        SwitchBoardItem mcb = copy.children.get("Functional Unit").children.get("MCB 1P C16");
        assertEquals(3, mcb.count);
        assertEquals("WX-MB1P16", ((QuotationBom) mcb.source.children.get(0)).reference);
        SwitchBoardItem door = copy.children.get("Catalogue References").children.get("WX-DR1");
        assertEquals(2, door.count);
        // A delta of 0 asks for 4.5 exactly, so the price must come back unchanged under the
        // German locale.
        assertEquals(4.5, ((QuotationBomReference) door.source).price, 0);
    }

    @Test
    public void importedFileOpensItsProjectTheNextTime() throws Exception {
        // A minimal project file with a creation time and two switch boards, written to the app's
        // internal cache.
        File quo = new File(AppHost.app().getCacheDir(), "site.QUO");
        try (FileWriter writer = new FileWriter(quo)) {
            writer.write("<QProject name=\"Site\"><CreateTime>2016-05-01 10:00:00</CreateTime>"
                    + "<BomSelector><Swb Name=\"Main\"/><Swb Name=\"Sub\"/></BomSelector></QProject>");
        }
        Project first = importFile(Uri.fromFile(quo));
        assertEquals("Site", first.name);
        assertEquals(2, SwitchBoardsManager.getDefault().getSwitchBoards(first.id).children.size());

        // Importing the same file again is expected to reopen the first project, not add a second.
        Project again = importFile(Uri.fromFile(quo));

        assertEquals(first.id, again.id);
        assertEquals(1, ProjectsManager.getDefault().getProjects().size());
        // The screen made again from its saved state, as after a rotation, doesn't follow the link again.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A non-null saved Bundle makes the screen act as recreated, though its intent carries the
        // same file link.
        Robolectric.buildActivity(ProjectsActivity.class, ProjectsActivity.makeIntent(AppHost.app(), Uri.fromFile(quo))).setup(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity means the link was not followed again.
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
    }

    @Test
    public void unreadableFileShowsImportFailed() throws Exception {
        File bad = new File(AppHost.app().getCacheDir(), "bad.QUO");
        try (FileWriter writer = new FileWriter(bad)) {
            writer.write("not a quotation");
        }
        AppHost.launch(Uri.fromFile(bad), ProjectsActivity.class);
        // The failure toast can come after the launch returns, so the looper is run until one
        // appears.
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(AppHost.app().getString(R.string.app_import_quotation_failed), ShadowToast.getTextOfLatestToast());
        assertNull(ProjectsManager.getDefault().getProjects());
    }

    private CreateProjectDialogFragment openCreateDialog() {
        projects.findViewById(R.id.action_add).performClick();
        // The dialog comes through a fragment transaction, so the looper is run until the fragment
        // manager finds it by its tag.
        AppHost.idleUntil(() -> projects.getSupportFragmentManager().findFragmentByTag(CreateProjectDialogFragment.TAG) != null);
        return (CreateProjectDialogFragment) projects.getSupportFragmentManager().findFragmentByTag(CreateProjectDialogFragment.TAG);
    }

    /** Creates a project through the add button and its dialog; returns its row. */
    private View create(String name) {
        CreateProjectDialogFragment dialog = openCreateDialog();
        ((EditText) dialog.getView().findViewById(R.id.input)).setText(name);
        dialog.getView().findViewById(R.id.action_ok).performClick();
        AppHost.idleUntil(() -> !dialog.isAdded() && list().getAdapter().getItemCount() > 0);
        return row(0);
    }

    private RecyclerView list() {
        return (RecyclerView) projects.findViewById(R.id.list);
    }

    private View row(int position) {
        RecyclerView list = list();
        // Measured and laid out by hand at 480 by 800 so that the RecyclerView makes views for its
        // rows. getChildAt counts laid-out children, which match adapter positions while the list
        // is at its top.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(position);
    }

    private static void add(SwitchBoard board, String category, QuotationItem source, int count) {
        // Keyed by its source's id, which is how the export test finds the items again: the device
        // under MCB 1P C16 and the reference under WX-DR1.
        SwitchBoardItem item = new SwitchBoardItem(source.getId(), category);
        item.source = source;
        item.count = count;
        SwitchBoardsManager.addSwitchBoardItem(board, item, null);
    }

    /** Launches the app with a file to view and waits for the quotation screen it asks for. */
    private Project importFile(Uri data) {
        // The project reaches the quotation screen as a serializable extra, so reading it back
        // checks what the import handed on.
        return (Project) AppHost.launch(data, QuotationActivity.class).getIntent()
                .getSerializableExtra(QuotationActivity.EXTRA_PROJECT);
    }

    private Project opened(Activity from) {
        return (Project) AppHost.follow(from, QuotationActivity.class).getIntent()
                .getSerializableExtra(QuotationActivity.EXTRA_PROJECT);
    }
}
