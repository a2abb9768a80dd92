package com.alririx.WRSGM.module.load_files.ui;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alririx.WRSGM.base.BaseFragment;
import com.alririx.WRSGM.common.adapter.CommonAdapter;
import com.alririx.WRSGM.common.adapter.ViewHolder;
import com.alririx.WRSGM.module.files_manager.FileEditor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * What LoadFiles' video and photo tabs share: the files downloaded to the phone, newest name
 * first, read again on every resume so that downloads and deletions show.
 */
public abstract class PhoneFileList extends BaseFragment {
    private final int itemLayout;
    private final int[] ids;
    private ListView listView;
    protected final List<File> files = new ArrayList<>();
    private CommonAdapter<File> adapter;

    /**
     * @param ids the list, then in a row: picture, name and size
     */
    protected PhoneFileList(int itemLayout, int... ids) {
        this.itemLayout = itemLayout;
        this.ids = ids;
    }

    /**
     * The current app's folder dir (a CCKitUnit one), which its home screen sets as IPCAM/name
     * under the storage root; the same folder when these screens run without it.
     */
    static File folder(String dir, String name) {
        if (dir != null) {
            return new File(dir);
        }
        return new File(new File(Environment.getExternalStorageDirectory(), "IPCAM"), name);
    }

    /**
     * The files in dir whose name ends with one of the extensions (in any case), newest name first.
     */
    static List<File> read(File dir, String... extensions) {
        List<File> found = new ArrayList<>();
        File[] all = dir.listFiles();
        if (all != null) {
            Arrays.sort(all, Collections.reverseOrder());
            for (File file : all) {
                String name = file.getName().toLowerCase();
                for (String extension : extensions) {
                    if (name.endsWith(extension)) {
                        found.add(file);
                        break;
                    }
                }
            }
        }
        return found;
    }

    protected abstract List<File> readFiles();

    /**
     * The picture shown on the file's row.
     */
    protected abstract File picture(File file);

    /**
     * A tap on the row of position.
     */
    protected abstract void open(int position);

    @Override
    protected void findView(View view) {
        listView = view.findViewById(ids[0]);
    }

    @Override
    protected void init() {
        adapter = new CommonAdapter<File>(getActivity(), files, itemLayout) {
            @Override
            public void convert(ViewHolder holder, int position, File file) {
                holder.setImageByUrl(ids[1], "file://" + picture(file).getAbsolutePath(), getActivity());
                holder.setText(ids[2], file.getName());
                holder.setText(ids[3], FileEditor.sizeText(file.length()));
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(position);
            }
        });
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        files.clear();
        files.addAll(readFiles());
        adapter.notifyDataSetChanged();
    }
}
