/*
 * Shows the recorder's video files as a list under a header row, fetched over HTTP with Volley and
 * mapped from XML, through JSON, into Gson beans. init clears the shared
 * VLCApplication.dvrVideoList, adds the header and binds an adapter to that same list. loadData
 * then fills the list from the device response and refreshes the adapter, dismissing the progress
 * HUD on success or error. Rows hold one of two bean types, depending on whether the response
 * carried several files or one, and both convert and the click handler test the type of each row.
 * Tapping the header opens LockVideoList; tapping a file asks for confirmation, then opens
 * PlayerActivity with its name.
 */
package com.alririx.WRSGM.module.dvr_files.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseFragment;
import com.alririx.WRSGM.common.adapter.CommonAdapter;
import com.alririx.WRSGM.common.adapter.ViewHolder;
import com.alririx.WRSGM.common.utils.XmlToJson;
import com.alririx.WRSGM.module.dvr_files.bean.OneVideoListInfo;
import com.alririx.WRSGM.module.dvr_files.bean.VideoListInfo;
import com.alririx.WRSGM.module.load_files.ui.PlayerActivity;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class VideoList extends BaseFragment {

    private ListView videoListView;
    private LinearLayout dvrVideoHeader;
    private CommonAdapter adapter;
    private String thumbnail_url;
    /**
     * Scratch values that convert overwrites for every row it binds; they carry nothing from one
     * row to the next.
     */
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean_List;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean_List;
    private String videoName;
    private int size;
    private NormalDialog dialog;
    private KProgressHUD kProgressHUD;
    /**
     * Labels for the dialog's two buttons, in the same order as the two listeners passed in
     * initEvents.
     */
    private String[] mStringBts;
    /**
     * Name of the most recently tapped file, read by the confirm listener when its button is
     * pressed.
     */
    private String name;
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean;

    @Override
    protected int setViewId() {
        return R.layout.video_list_layout;
    }

    @Override
    protected void findView(View view) {
        videoListView = view.findViewById(R.id.video_list);

    }

    @Override
    protected void init() {
        // The HUD stays up until one of the Volley callbacks in loadData dismisses it.
        showProgress(getResources().getString(R.string.nowGetData));
        mStringBts = new String[]{getString(R.string.queding), getString(R.string.quxiao)};
        // Clearing here gives loadData an empty list to append to, so rows from an earlier load
        // are not kept.
        VLCApplication.dvrVideoList.clear();
        dvrVideoHeader = (LinearLayout) View.inflate(getContext(), R.layout.dvr_video_list_header, null);
        // The header takes ListView position 0, which shifts every data row by one in the click
        // handler.
        videoListView.addHeaderView(dvrVideoHeader);
        // The adapter wraps the shared list itself, so calling notifyDataSetChanged after loadData
        // changes that list is enough to show the new rows.
        adapter = new CommonAdapter(getActivity(), VLCApplication.dvrVideoList, R.layout.video_item) {
            @Override
            public void convert(ViewHolder holder, int position, Object o) {
                // Each row is read as the bean type loadData stored for it. The shared noOneFile
                // may since have been set by another list's load.
                if (o instanceof VideoListInfo.LISTBean.ALLFileBean.FileBean) {
                    fileBean_List = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(position);
                    videoName = fileBean_List.getNAME();
                    size = fileBean_List.getSIZE();
                }else {
                    oneFileBean_List = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(position);
                    videoName = oneFileBean_List.getNAME();
                    size = oneFileBean_List.getSIZE();
                }
                // The thumbnail comes from a fixed device URL with the file name appended, so each
                // row's image depends only on its name.
                thumbnail_url = "http://192.168.1.254/CARDV/MOVIE/" +
                        videoName + "?custom=1&cmd=4001";
                holder.setImageByUrl(R.id.video_img, thumbnail_url,getActivity());
                holder.setText(R.id.video_name,videoName);
                // Integer division by 1024 truncates to whole KB before the double division. For
                // example, 5,000,000 bytes gives 4882 KB, which is 4.7675... MB and is shown as
                // 4.77MB after half-up rounding to two places.
                double scale_size = size / 1024 / 1024.0;
                BigDecimal bigDecimal = new BigDecimal(scale_size);
                double m_size = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                holder.setText(R.id.video_size,m_size+"MB");
            }
        };
        videoListView.setAdapter(adapter);
    }

    /**
     * Builds and shows a new two-button dialog on each call and replaces the dialog field; callers
     * attach the button listeners afterwards through that field.
     */
    private void showTipDialog(String message) {
        dialog = new NormalDialog(getContext());
        dialog.title(getString(R.string.tip));
        dialog.isTitleShow(true).cornerRadius(5).content(message)
                .contentGravity(Gravity.CENTER).btnTextSize(15.5f, 15.5f).widthScale(0.85f).btnText(mStringBts)
                .titleTextColor(getResources().getColor(R.color.color_theme))
                .titleLineColor(getResources().getColor(R.color.color_theme))
                .show();
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Creates a new non-cancellable spinner on each call and keeps it in kProgressHUD, which the
     * loadData callbacks dismiss.
     */
    private void showProgress(String s){
        kProgressHUD = KProgressHUD.create(getContext());
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(s)
                .setCancellable(false)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f);
        kProgressHUD.show();
    }

    @Override
    protected void initEvents() {
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row
                if (position == 0){
                    Intent intent = new Intent(getContext(),LockVideoList.class);
                    startActivity(intent);
                }else {
                    // Subtracts the header row to get the index into dvrVideoList.
                    position = position -1;
                    if (VLCApplication.dvrVideoList.get(position) instanceof VideoListInfo.LISTBean.ALLFileBean.FileBean) {
                        fileBean = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(position);
                        name = fileBean.getNAME();
                    }else {
                        oneFileBean = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrVideoList.get(position);
                        name = oneFileBean.getNAME();
                    }
                    showTipDialog(getString(R.string.lookVideoOnLine));
                    // The listeners follow the order of mStringBts: the first opens the player and
                    // the second only closes the dialog.
                    dialog.setOnBtnClickL(new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(), PlayerActivity.class);
                            // The same file name goes into both extras; phone is fixed at 0.
                            intent.putExtra("file_name",name);
                            intent.putExtra("video_play",name);
                            intent.putExtra("phone",0);
                            startActivity(intent);
                        }
                    },new OnBtnClickL() {
                        @Override
                        public void onBtnClick() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds the rows on each return so they match the shared list's current contents.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        // Volley delivers responses on the main thread, so the callbacks below can update views
        // directly.
        String url = "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=3015";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // The device answers in XML, which is turned into a JSON string so that
                        // Gson can map it and the substring checks below can run on it.
                        String jsonStr = XmlToJson.convertXml2Json(s).toString();
                        // If the text has none of these markers, nothing is added and the list
                        // stays empty.
                        if (jsonStr.contains("MOV") || jsonStr.contains("mov")
                                    || jsonStr.contains("MP4") || jsonStr.contains("TS") || jsonStr.contains("mp4")){
                                // An array of File objects means several files and is parsed with
                                // VideoListInfo, whose ALLFile is a list; any other shape is
                                // parsed as a single file with OneVideoListInfo.
                                if (jsonStr.contains("[{\"File\"")) {
                                    VLCApplication.noOneFile = true;
                                    Gson gson = new Gson();
                                    VideoListInfo videoListInfo = gson.fromJson(jsonStr, VideoListInfo.class);
                                    List<VideoListInfo.LISTBean.ALLFileBean> allFile = videoListInfo.getLIST().getALLFile();
                                    for (int i = 0; i < allFile.size(); i++) {
                                        VideoListInfo.LISTBean.ALLFileBean.FileBean videoListFile_fileBean = allFile.get(i).getFile();
                                        String name = videoListFile_fileBean.getNAME();
                                        // Entries whose path contains RO, and JPG images, are left
                                        // out of this list.
                                        if (!videoListFile_fileBean.getFPATH().contains("RO") && !name.contains("JPG") && !name.contains("jpg")) {
                                            VLCApplication.dvrVideoList.add(videoListFile_fileBean);
                                        }
                                    }
                                    // Reverses the whole shared list after appending, so the rows
                                    // show in the opposite of the device's order.
                                    Collections.reverse(VLCApplication.dvrVideoList);
                                } else {
                                    VLCApplication.noOneFile = false;
                                    Gson gson = new Gson();
                                    OneVideoListInfo oneVideoListInfo = gson.fromJson(jsonStr, OneVideoListInfo.class);
                                    OneVideoListInfo.LISTBean.ALLFileBean.FileBean videoListFile_fileBean =
                                            oneVideoListInfo.getLIST().getALLFile().getFile();
                                    String name = videoListFile_fileBean.getNAME();
                                    if (!videoListFile_fileBean.getFPATH().contains("RO") && !name.contains("JPG") && !name.contains("jpg")) {
                                        VLCApplication.dvrVideoList.add(videoListFile_fileBean);
                                    }
                                }
                            }
                        // Dismissal and refresh come after parsing, so the list is complete before
                        // it is drawn.
                        kProgressHUD.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure the list keeps what it already had (empty after init), and a
                        // toast reports the error.
                        kProgressHUD.dismiss();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), R.string.getDataFail,Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // Sends through the app-wide request queue; the request runs asynchronously and loadData
        // returns at once.
        VLCApplication.queue.add(stringRequest);
    }
}
