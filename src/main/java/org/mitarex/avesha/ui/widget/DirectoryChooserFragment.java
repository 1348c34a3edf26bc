/*
 * Dialog for browsing and picking a directory, starting from the init_dir argument. onCreate sets
 * currentDir, onCreateView inflates the layout, and bindViews wires the controls and loads that
 * directory. Each loadDirectory call builds a fresh DirectoryAdapter. The adapter lists the
 * subdirectory names and watches the directory with a FileObserver, so the list refreshes as
 * entries are created, deleted or moved. Tapping an entry descends into it, the up icon moves to
 * the parent, OK hands currentDir to notifyResult, and cancel only dismisses.
 */
package org.mitarex.avesha.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mitarex.avesha.videocallid.R;

public class DirectoryChooserFragment extends BaseDialogFragment {
    private static final String TAG = DirectoryChooserFragment.class.getSimpleName();

    private ListView listView;
    private TextView pathView;
    private TextView emptyView;
    private File currentDir;

    @NonNull
    private static File getInitialDirectory(Bundle args) {
        String initDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (args != null) {
            initDir = args.getString("init_dir");
        }
        return new File(initDir);
    }

    /**
     * The old adapter's watcher is stopped first so that its observer and any refreshes it has
     * queued no longer run. The empty hint is shown when the new directory has no subdirectories,
     * for example a folder holding only files. currentDir is set last, after the list shows the
     * new directory.
     */
    private void loadDirectory(File dir) {
        DirectoryAdapter oldAdapter = (DirectoryAdapter) listView.getAdapter();
        if (oldAdapter != null) {
            oldAdapter.stopWatching();
        }
        DirectoryAdapter adapter = new DirectoryAdapter(getActivity(), dir);

        listView.setAdapter(adapter);
        pathView.setText(dir.getAbsolutePath());
        emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);

        currentDir = dir;
    }

    private void bindViews(View v) {

        listView = (ListView) v.findViewById(android.R.id.list);
        // Resolves the tapped name against the adapter's directory, so the path built here is the
        // child of what is on screen.
        listView.setOnItemClickListener((adapterView, view, position, l) -> {
                DirectoryAdapter adapter = (DirectoryAdapter) listView.getAdapter();
                File adapterDir = adapter.getCurrentDir();
                String name = adapter.getEntryName(position);
                File newDir = new File(adapterDir, name);
                loadDirectory(newDir);
        });

        pathView = (TextView) v.findViewById(android.R.id.text1);
        emptyView = (TextView) v.findViewById(android.R.id.hint);

        View upIcon = v.findViewById(android.R.id.icon);
        upIcon.setOnClickListener(button -> navigateUp());

        // button1 is wired to cancel and button2 to OK.
        View cancel = v.findViewById(android.R.id.button1);
        cancel.setOnClickListener(button -> cancel());

        View ok = v.findViewById(android.R.id.button2);
        ok.setOnClickListener(button -> selectCurrentDirectory());

        // Relies on onCreate having already set currentDir.
        loadDirectory(currentDir);
    }

    public static void show(FragmentActivity activity, File initDir) {
        final Bundle args = new Bundle();
        args.putString("init_dir", initDir.getAbsolutePath());
        showFragment(activity, DirectoryChooserFragment.class, TAG, args);
    }

    /**
     * At a filesystem root getParentFile returns null, so the list stays as it is.
     */
    protected void navigateUp() {
        DirectoryAdapter adapter = (DirectoryAdapter) listView.getAdapter();
        File dir = adapter.getCurrentDir();
        File parent = dir.getParentFile();
        if (parent != null) {
            loadDirectory(parent);
        }
    }

    /**
     * Reports whatever directory is currently loaded; it does not check whether it can be written
     * to.
     */
    protected void selectCurrentDirectory() {
        notifyResult(currentDir);
        dismissAllowingStateLoss();
    }

    protected void cancel() {
        dismissAllowingStateLoss();
    }


    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        currentDir = getInitialDirectory(getArguments());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AppCompatDialog dialog = new AppCompatDialog(getActivity(), getTheme());
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.fragment_directory_chooser, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Stops file watching when the view goes, since the adapter would otherwise go on
        // receiving file events and posting refreshes.
        if (listView != null && listView.getAdapter() != null) {
            ((DirectoryAdapter) listView.getAdapter()).stopWatching();
        }
        super.onDestroyView();
    }

    /**
     * Lists only subdirectory names of currentDir. The Handler is bound to the looper of the
     * thread that builds the adapter; here that is the thread running loadDirectory.
     */
    static class DirectoryAdapter extends BaseAdapter {
        private static final String TAG = DirectoryChooserFragment.class.getSimpleName() + "$a";
        private final LayoutInflater inflater;
        private File currentDir;
        private List<String> entryNames;
        private FileObserver observer;
        private final Handler handler;

        static final class ViewHolder {
            TextView label;

            ViewHolder(View v) {
                label = (TextView) v.findViewById(android.R.id.text1);
            }
        }

        DirectoryAdapter(Context context, File dir) {
            this.inflater = LayoutInflater.from(context);
            this.handler = new Handler();
            setDirectory(dir);
        }

        /**
         * FileObserver delivers events on its own thread, so the reload and notifyDataSetChanged
         * are posted through the handler rather than run in onEvent. Events with an empty path are
         * ignored.
         */
        private FileObserver createObserver(String path) {
            return new FileObserver(path, FileObserver.CREATE | FileObserver.DELETE
                    | FileObserver.MOVED_FROM | FileObserver.MOVED_TO) {
                @Override
                public void onEvent(int event, final String path) {
                    if (!TextUtils.isEmpty(path)) {
                        handler.post(() -> {
                                setDirectory(currentDir);
                                notifyDataSetChanged();
                        });
                    }
                }
            };
        }

        File getCurrentDir() {
            return currentDir;
        }

        /**
         * Passing null as the token removes every pending refresh before the observer itself is
         * stopped.
         */
        private void stopWatching() {
            handler.removeCallbacksAndMessages(null);
            if (observer != null) {
                observer.stopWatching();
            }
        }

        public String getEntryName(int index) {
            return entryNames.get(index);
        }

        /**
         * listFiles returns null for an unreadable path or one that is not a directory, which
         * leaves the list empty. Names are sorted with String ordering, which is case-sensitive,
         * so "B" comes before "a". The previous observer is stopped before a new one watches dir;
         * a refresh therefore swaps the observer for the same path.
         */
        void setDirectory(File dir) {
            entryNames = new ArrayList<>();
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        entryNames.add(file.getName());
                    }
                }
            }
            Collections.sort(entryNames);
            currentDir = dir;
            if (observer != null) {
                observer.stopWatching();
            }
            observer = createObserver(dir.getAbsolutePath());
            observer.startWatching();
        }

        @Override
        protected void finalize() throws Throwable {
            try {
                if (observer != null) {
                    observer.stopWatching();
                }
            } finally {
                super.finalize();
            }
        }

        @Override
        public int getCount() {
            return entryNames.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntryName(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder;
            if (v == null) {
                v = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                holder = new ViewHolder(v);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            String dir = getEntryName(position);
            holder.label.setText(dir);
            return v;
        }
    }
}
