/*
 * Lists the photos stored on a device at a fixed local address and opens the tapped one in a
 * viewer. Rows are bound to the shared static VLCApplication.dvrPhotoList. A parallel list of file
 * names is handed to Phone_PhotoPlay together with the tapped position. loadData fetches the
 * listing only while the stored preference "isClickPhoto" is "off", then sets it to "on". After
 * that, later loads show whatever the shared list already holds. As in the video list, the XML
 * reply is converted to JSON and parsed either as several files or as one.
 */
package com.alririx.WRSGM.module.dvr_files.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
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
import com.alririx.WRSGM.common.utils.PreferenceUtil;
import com.alririx.WRSGM.common.utils.XmlToJson;
import com.alririx.WRSGM.module.dvr_files.bean.OneVideoListInfo;
import com.alririx.WRSGM.module.dvr_files.bean.VideoListInfo;
import com.alririx.WRSGM.module.load_files.ui.Phone_PhotoPlay;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class PhotoList extends BaseFragment {
    private ListView photoListView;

    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean_List;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean_List;

    private CommonAdapter adapter;
    private KProgressHUD kProgressHUD;

    private int size;
    private String photoName, thumbnail_url;

    /**
     * File names in displayed row order, passed whole to the viewer. They are filled only by a
     * fetch's success callback.
     */
    private List<String> photoList;

    @Override
    protected int setViewId() {
        return R.layout.photo_list_layout;
    }

    @Override
    protected void findView(View view) {
        photoListView = view.findViewById(R.id.photo_list);
    }

    @Override
    protected void init() {
        photoList = new ArrayList<>();

        // dvrPhotoList is a shared static. Each row is read as the bean class this fragment added,
        // as the shared noOneFile may since have been set by another list's load.
        adapter = new CommonAdapter(getActivity(), VLCApplication.dvrPhotoList, R.layout.photo_item) {
            @Override
            public void convert(ViewHolder holder, final int position, Object item) {

                if(item instanceof VideoListInfo.LISTBean.ALLFileBean.FileBean){
                    fileBean_List = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(position);
                    photoName = fileBean_List.getNAME();
                    size = fileBean_List.getSIZE();
                }else{
                    oneFileBean_List = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(position);
                    photoName =oneFileBean_List.getNAME();
                    size = oneFileBean_List.getSIZE();
                }

                // The thumbnail is requested by file name from the device's PHOTO folder.
                thumbnail_url = "http://192.168.1.254/CARDV/PHOTO/" + photoName + "?custom=1&cmd=4001";
                holder.setImageByUrl(R.id.photo_img, thumbnail_url, getActivity());

                holder.setText(R.id.photo_name, photoName);

                //保留2位小数
                double fileSize;
                // Integer division comes first. For example, 2,100,000 bytes gives 2050, then
                // 2.0019..., rounded to 2.00 and shown as "2.0MB".
                fileSize = size / 1024 / 1024.0;
                BigDecimal bd = new BigDecimal(fileSize);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);//保留两位小数，四舍五入
                fileSize = bd.doubleValue();
                holder.setText(R.id.photo_size, fileSize + "MB");
            }
        };

        photoListView.setAdapter(adapter);
    }

    private void showProgress(String label) {
        kProgressHUD = KProgressHUD.create(getContext());
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(label);
        kProgressHUD.setCancellable(false);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    @Override
    protected void initEvents() {
        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The viewer gets every name plus the clicked position. Because photoList is built
                // in the same order as the rows, the position picks the same photo.
                Intent intent = new Intent(getActivity(), Phone_PhotoPlay.class);
                intent.putExtra("photo_list", (Serializable) photoList);
                intent.putExtra("photo_position", position);
                intent.putExtra("tag", 1);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rows are redrawn from the shared static list each time the fragment resumes.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
        String isClick;
        // The fetch runs only while the preference reads "off"; it defaults to "off" when unset.
        // Once it reads "on", no request is made and the spinner is never shown.
        isClick = PreferenceUtil.getString("isClickPhoto", "off");
        if(isClick.equals("off")){

            showProgress(getResources().getString(R.string.nowGetData));
            // The shared list is cleared when the request is sent, so the response callback fills
            // it from empty.
            VLCApplication.dvrPhotoList.clear();

            StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=3015",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String json = XmlToJson.convertXml2Json(response).toString();

                            // If no "JPG" or "jpg" appears anywhere in the reply, both lists stay
                            // empty.
                            if (json.contains("JPG") || json.contains("jpg")) {
                                // An array after ALLFile means several files. Otherwise the
                                // single-object shape is parsed with OneVideoListInfo.
                                if (json.contains("[{\"File\"")) {

                                    //有多个数据
                                    VLCApplication.noOneFile = true;

                                    VideoListInfo videoListinfo = new Gson().fromJson(json, VideoListInfo.class);
                                    List<VideoListInfo.LISTBean.ALLFileBean> allFile = videoListinfo.getLIST().getALLFile();
                                    for (int i = 0; i < allFile.size(); i++) {
                                        VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = allFile.get(i).getFile();

                                        String fileName = fileBean.getNAME();
                                        // Photos are picked by file name alone. There is no path
                                        // check.
                                        if (fileName.contains("JPG") || fileName.contains("jpg")) {
                                            VLCApplication.dvrPhotoList.add(fileBean);
                                        }
                                    }

                                    //对照片列表倒序显示：
                                    Collections.reverse(VLCApplication.dvrPhotoList);

                                    // Names are collected after the reverse so they line up with
                                    // the rows. Each entry can be cast to VideoListInfo's bean
                                    // because the list was cleared on send and filled only by the
                                    // loop above.
                                    for(int i=0; i<VLCApplication.dvrPhotoList.size(); i++){
                                        VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(i);
                                        String name = fileBean.getNAME();
                                        photoList.add(name);
                                    }

                                } else {
                                    //只有一个数据
                                    VLCApplication.noOneFile = false;

                                    OneVideoListInfo oneVideoListInfo = new Gson().fromJson(json, OneVideoListInfo.class);
                                    OneVideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = oneVideoListInfo.getLIST().getALLFile().getFile();
                                    String fileName = fileBean.getNAME();
                                    if (fileName.contains("JPG") || fileName.contains("jpg")) {
                                        VLCApplication.dvrPhotoList.add(fileBean);
                                    }

                                    // Here the list holds at most the one entry just added.
                                    for(int i=0; i<VLCApplication.dvrPhotoList.size(); i++){
                                        OneVideoListInfo.LISTBean.ALLFileBean.FileBean fileBean1 = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.dvrPhotoList.get(i);
                                        String name = fileBean1.getNAME();
                                        photoList.add(name);
                                    }
                                }
                            }
                            // Both callbacks dismiss the spinner and refresh the rows, whatever
                            // the reply.
                            kProgressHUD.dismiss();
                            adapter.notifyDataSetChanged();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            kProgressHUD.dismiss();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), R.string.getDataFail, Toast.LENGTH_SHORT).show();
                        }
                    });
            VLCApplication.queue.add(stringRequest);
            // The flag is set right after queuing, before any reply. Later loadData calls skip the
            // fetch whether this request succeeds or fails.
            PreferenceUtil.commitString("isClickPhoto", "on");
        }
    }
}
