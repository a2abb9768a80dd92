package com.alririx.WRSGM.module.files_manager;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.common.adapter.CommonAdapter;
import com.alririx.WRSGM.common.adapter.ViewHolder;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * What the file manager's edit screens share, for the camera's files (DvrFileEditor) and the
 * phone's (LoadEditList): rows with a picture, name, size and selection mark, a tap selecting or
 * deselecting a row, select-all and select-none buttons, and deleting the selected files after a
 * question.
 */
public abstract class FileEditor<T> {
    protected final Context context;
    protected final List<T> files;
    protected final List<T> selected = new ArrayList<>();
    protected final CommonAdapter<T> adapter;
    private final int deleteTip;
    private final int[] ids;
    private NormalDialog dialog;
    private final View.OnClickListener buttons = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButton(v);
        }
    };

    /**
     * @param deleteTip the question asked before deleting
     * @param ids       in order: the list and the select-all, select-none and delete buttons (0
     *                  when the screen calls delete itself), then in a row: picture, name, size,
     *                  selected mark and unselected mark; a subclass's own ids may follow
     */
    protected FileEditor(Context context, View root, List<T> files, int itemLayout, int deleteTip, final int... ids) {
        this.context = context;
        this.files = files;
        this.deleteTip = deleteTip;
        this.ids = ids;
        ListView listView = root.findViewById(ids[0]);
        adapter = new CommonAdapter<T>(context, files, itemLayout) {
            @Override
            public void convert(ViewHolder holder, int position, T item) {
                holder.setImageByUrl(ids[4], imageUrl(item), FileEditor.this.context);
                holder.setText(ids[5], name(item));
                holder.setText(ids[6], sizeText(size(item)));
                boolean isSelected = selected.contains(item);
                holder.getView(ids[7]).setVisibility(isSelected ? View.VISIBLE : View.GONE);
                holder.getView(ids[8]).setVisibility(isSelected ? View.GONE : View.VISIBLE);
                convertRow(holder, item);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                T file = FileEditor.this.files.get(position);
                if (!selected.remove(file)) {
                    selected.add(file);
                }
                adapter.notifyDataSetChanged();
            }
        });
        for (int i = 1; i <= 3; i++) {
            listen(root, ids[i]);
        }
    }

    /**
     * A size as the file manager's lists show it: whole KiB first, then MB to two places.
     */
    public static String sizeText(long bytes) {
        return new BigDecimal(bytes / 1024 / 1024.0).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB";
    }

    protected abstract String imageUrl(T file);

    protected abstract String name(T file);

    protected abstract long size(T file);

    /**
     * What a subclass adds to a row.
     */
    protected void convertRow(ViewHolder holder, T file) {
    }

    /**
     * Makes the button with this id (none when 0) call onButton.
     */
    protected void listen(View root, int id) {
        if (id != 0) {
            root.findViewById(id).setOnClickListener(buttons);
        }
    }

    /**
     * The select-all, select-none and delete buttons; a subclass handles its own first.
     */
    protected void onButton(View v) {
        if (v.getId() == ids[1]) {
            select(true);
        } else if (v.getId() == ids[2]) {
            select(false);
        } else {
            delete();
        }
    }

    private void select(boolean all) {
        selected.clear();
        if (all) {
            selected.addAll(files);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks, then deletes the selected files with deleteSelected.
     */
    public void delete() {
        if (selected.isEmpty()) {
            Toast.makeText(context, R.string.pleaseSelectedFiles, Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = new NormalDialog(context);
        dialog.title(context.getString(R.string.tip));
        dialog.isTitleShow(true).cornerRadius(5).content(context.getString(deleteTip))
                .contentGravity(Gravity.CENTER).btnTextSize(15.5f, 15.5f).widthScale(0.85f)
                .btnText(context.getString(R.string.queding), context.getString(R.string.quxiao))
                .titleTextColor(context.getResources().getColor(R.color.color_theme))
                .titleLineColor(context.getResources().getColor(R.color.color_theme))
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                deleteSelected();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes the selected files, each one deleted leaving files, then calls endDelete.
     */
    protected abstract void deleteSelected();

    protected void endDelete(boolean allDeleted) {
        selected.clear();
        adapter.notifyDataSetChanged();
        Toast.makeText(context, allDeleted ? R.string.deleteSuccess : R.string.deleteFail, Toast.LENGTH_SHORT).show();
    }
}
