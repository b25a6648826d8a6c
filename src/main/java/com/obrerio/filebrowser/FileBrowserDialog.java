/*
 * Shows a grid of the folders, and in OPEN mode the files, under a starting path, and reports what
 * the user chooses to a listener. newInstance packs every option into the fragment's arguments
 * Bundle. onCreateDialog reads the mode, builds the views and the adapter, and shows the starting
 * folder. After that, showDirectory is the one place that changes the shown folder and refills the
 * adapter. A tap on a folder moves into it; a tap on a file, or the Select button in SELECT_DIR
 * mode, goes through select, which calls the listener with the tag from the arguments.
 */
package com.obrerio.filebrowser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog that browses the folders from a starting path. In OPEN mode it lists the files with the
 * given extension and hands a tapped one to the listener; in SELECT_DIR mode it hands back the
 * folder shown.
 */
public class FileBrowserDialog extends DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * Set only through setListener, not through the arguments; when it is null, select drops the
     * choice without a word.
     */
    private FileBrowserListener listener;
    private BrowserMode mode;
    /**
     * The folder being shown, written only by showDirectory; the back button and the Select button
     * both read it.
     */
    private File directory;
    private TextView pathView;
    /**
     * Created in onCreateDialog, so showDirectory must not run before that.
     */
    private ArrayAdapter<File> adapter;

    public static FileBrowserDialog newInstance(String title, String path, String extension,
                                                BrowserMode mode, String tag) {
        // A null exclusion array is read by showDirectory as an empty list.
        return newInstance(title, path, extension, mode, tag, null);
    }

    /**
     * A null title gives the mode's own; a null extension lists no files. The excluded paths,
     * such as the file being recorded, are not listed.
     */
    public static FileBrowserDialog newInstance(String title, String path, String extension,
                                                BrowserMode mode, String tag, String[] excluded) {
        // The Bundle keys written here must match the ones read in onCreateDialog, showDirectory
        // and select. The enum mode is stored with putSerializable.
        FileBrowserDialog dialog = new FileBrowserDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("path", path);
        args.putString("extension", extension);
        args.putSerializable("mode", mode);
        args.putString("tag", tag);
        args.putStringArray("excluded", excluded);
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(FileBrowserListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read first, because both the title and the file filter in showDirectory depend on the
        // mode.
        mode = (BrowserMode) getArguments().getSerializable("mode");
        View view = getActivity().getLayoutInflater().inflate(ResourceIds.Layouts.fb_dialog_file, null);
        pathView = (TextView) view.findViewById(ResourceIds.Ids.fb_text_path);
        view.findViewById(ResourceIds.Ids.fb_button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the root of the filesystem getParentFile returns null, so the back button
                // does nothing there.
                if (directory.getParentFile() != null) {
                    showDirectory(directory.getParentFile());
                }
            }
        });
        adapter = new ArrayAdapter<File>(getActivity(), ResourceIds.Layouts.fb_list_file) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when the GridView passes one, and inflates a new row
                // only when it does not.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext())
                        .inflate(ResourceIds.Layouts.fb_list_file, parent, false);
                File file = getItem(position);
                ((ImageView) row.findViewById(ResourceIds.Ids.fb_image_file_type)).setImageResource(
                        file.isDirectory() ? ResourceIds.Drawables.fb_folder : ResourceIds.Drawables.fb_file);
                ((TextView) row.findViewById(ResourceIds.Ids.fb_text_filename)).setText(file.getName());
                return row;
            }
        };
        GridView grid = (GridView) view.findViewById(ResourceIds.Ids.fb_grid_files);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
        // Must come after pathView and the adapter are set, since it fills both. A null "path"
        // argument would make new File throw NullPointerException.
        showDirectory(new File(getArguments().getString("path")));

        String title = getArguments().getString("title");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view)
                .setTitle(title != null ? title : getString(mode == BrowserMode.OPEN
                        ? ResourceIds.Strings.fb_open : ResourceIds.Strings.fb_directory))
                .setNegativeButton(ResourceIds.Strings.fb_cancel, null);
        // In OPEN mode there is no Select button; a choice is made only by tapping a file.
        if (mode == BrowserMode.SELECT_DIR) {
            builder.setPositiveButton(ResourceIds.Strings.fb_select, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Hands back whatever folder is shown at the moment of the press.
                    select(directory);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        File file = adapter.getItem(position);
        // Files show up only in OPEN mode, so in SELECT_DIR mode every tap lands on a folder.
        if (file.isDirectory()) {
            showDirectory(file);
        } else {
            select(file);
            // Closes the dialog after the listener has been called.
            dismiss();
        }
    }

    /**
     * Lists the folder's sub-folders, then its files with the extension, each group by name.
     */
    private void showDirectory(File dir) {
        directory = dir;
        pathView.setText(dir.getAbsolutePath());
        String extension = getArguments().getString("extension");
        String[] excludedArray = getArguments().getStringArray("excluded");
        // The excluded entries are matched against getAbsolutePath, so they must be given as
        // absolute paths to have any effect.
        List<String> excluded = excludedArray != null ? Arrays.asList(excludedArray)
                : Collections.<String>emptyList();
        // listFiles returns null when the folder cannot be read; the loop then walks an empty
        // array and the grid shows an empty list.
        File[] children = dir.listFiles();
        List<File> files = new ArrayList<>();
        for (File file : children != null ? children : new File[0]) {
            // Folders are always kept. A file is kept only in OPEN mode and only when
            // FileUtils.getExtension matches the extension, ignoring case. With a null extension
            // equalsIgnoreCase is always false, so no files are listed.
            boolean listed = file.isDirectory() || (mode == BrowserMode.OPEN
                    && FileUtils.getExtension(file.getName()).equalsIgnoreCase(extension));
            if (listed && !file.isHidden() && !excluded.contains(file.getAbsolutePath())) {
                files.add(file);
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Folders come before files. Within each group the order is by name, ignoring
                // case, so a folder "z" sorts before a file "a.x", and a file "alpha" before a
                // file "Beta".
                if (lhs.isDirectory() != rhs.isDirectory()) {
                    return lhs.isDirectory() ? -1 : 1;
                }
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        // Clear and addAll together replace the whole list, and the ArrayAdapter tells the grid to
        // redraw.
        adapter.clear();
        adapter.addAll(files);
    }

    private void select(File file) {
        if (listener != null) {
            // The tag from newInstance lets one listener tell apart several dialogs that share it.
            listener.onFileSelected(file, mode, getArguments().getString("tag"));
        }
    }
}
