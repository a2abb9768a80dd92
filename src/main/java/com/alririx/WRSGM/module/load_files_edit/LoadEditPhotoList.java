package com.alririx.WRSGM.module.load_files_edit;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseFragment;
import com.alririx.WRSGM.common.adapter.CommonAdapter;
import com.alririx.WRSGM.common.adapter.ViewHolder;
import com.alririx.WRSGM.module.load_files.ui.Phone_PhotoList;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * LoadFilesEdit's photo tab: the photos on the phone (as Phone_PhotoList lists them), to select
 * and delete.
 */
public class LoadEditPhotoList extends BaseFragment implements View.OnClickListener {
    private ListView listView;
    private View selectAll, selectNone, delete;
    private final List<File> files = new ArrayList<>();
    private final List<File> selected = new ArrayList<>();
    private CommonAdapter<File> adapter;
    private NormalDialog dialog;

    @Override
    protected int setViewId() {
        return R.layout.load_edit_photo_list;
    }

    @Override
    protected void findView(View view) {
        listView = view.findViewById(R.id.load_edit_photo_list);
        selectAll = view.findViewById(R.id.load_edit_photo_selectall);
        selectNone = view.findViewById(R.id.load_edit_photo_selectnone);
        delete = view.findViewById(R.id.load_edit_photo_delete);
    }

    @Override
    protected void init() {
        files.addAll(Phone_PhotoList.readPhotos());
        adapter = new CommonAdapter<File>(getActivity(), files, R.layout.load_edit_photo_item) {
            @Override
            public void convert(ViewHolder holder, int position, File file) {
                holder.setImageByUrl(R.id.load_edit_photo_img, "file://" + file.getAbsolutePath(), getActivity());
                holder.setText(R.id.load_edit_photo_name, file.getName());
                holder.setText(R.id.load_edit_photo_size, new BigDecimal(file.length() / 1024 / 1024.0)
                        .setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "MB");
                boolean isSelected = selected.contains(file);
                holder.getView(R.id.load_edit_photo_select).setVisibility(isSelected ? View.VISIBLE : View.GONE);
                holder.getView(R.id.load_edit_photo_unselect).setVisibility(isSelected ? View.GONE : View.VISIBLE);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initEvents() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (!selected.remove(file)) {
                    selected.add(file);
                }
                adapter.notifyDataSetChanged();
            }
        });
        selectAll.setOnClickListener(this);
        selectNone.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == delete) {
            deleteSelected();
            return;
        }
        selected.clear();
        if (v == selectAll) {
            selected.addAll(files);
        }
        adapter.notifyDataSetChanged();
    }

    private void deleteSelected() {
        if (selected.isEmpty()) {
            Toast.makeText(getActivity(), R.string.pleaseSelectedFiles, Toast.LENGTH_SHORT).show();
            return;
        }
        dialog = new NormalDialog(getContext());
        dialog.title(getString(R.string.tip));
        dialog.isTitleShow(true).cornerRadius(5).content(getString(R.string.isDeleteSelecte))
                .contentGravity(Gravity.CENTER).btnTextSize(15.5f, 15.5f).widthScale(0.85f)
                .btnText(getString(R.string.queding), getString(R.string.quxiao))
                .titleTextColor(getResources().getColor(R.color.color_theme))
                .titleLineColor(getResources().getColor(R.color.color_theme))
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnBtnClickL(new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
                boolean allDeleted = true;
                for (File file : selected) {
                    if (file.delete()) {
                        files.remove(file);
                    } else {
                        allDeleted = false;
                    }
                }
                selected.clear();
                adapter.notifyDataSetChanged();
                Toast.makeText(getActivity(), allDeleted ? R.string.deleteSuccess : R.string.deleteFail,
                        Toast.LENGTH_SHORT).show();
            }
        }, new OnBtnClickL() {
            @Override
            public void onBtnClick() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void loadData() {
    }
}
