/*
 * Shows the locked recordings held on a device at a fixed local address and lets the user open one
 * in the player. init shows a progress spinner, empties the shared static
 * VLCApplication.lockVideoList and binds an adapter to it. loadData fetches the file listing as
 * XML, converts it to JSON and parses it one of two ways, depending on whether it holds several
 * files or one. It keeps only entries under an "RO" path that are not JPG files. Both request
 * callbacks use the spinner and adapter created in init, so init must run before any reply
 * arrives.
 */
package com.alririx.WRSGM.module.dvr_files.ui;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alririx.WRSGM.R;
import com.alririx.WRSGM.base.BaseActivity;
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

public class LockVideoList extends BaseActivity {
    private ListView videoListView;

    private NormalDialog dialog;
    private String[] mStringBts;

    /**
     * Bean of the row tapped last. Only one of this and oneFileBean is set per tap, depending on
     * noOneFile.
     */
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean;
    /**
     * Name of the row tapped most recently. The dialog's confirm listener reads this field when it
     * is pressed, not a copy taken at tap time.
     */
    private String name;
    private String videoName, thumbnail_url;
    private int size;

    /**
     * Working beans for convert. Each rebinding of a row overwrites them, so they hold only the
     * last row drawn.
     */
    private VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean_List;
    private OneVideoListInfo.LISTBean.ALLFileBean.FileBean oneFileBean_List;

    private CommonAdapter adapter;
    private KProgressHUD kProgressHUD;

    @Override
    protected int setViewId() {
        return R.layout.lock_video_list;
    }

    @Override
    protected void findView() {
        videoListView = findViewById(R.id.lock_video_list);
    }

    @Override
    protected void init() {
        // The spinner cannot be cancelled by the user. Only loadData's success or error callback
        // dismisses it.
        showProgress(getResources().getString(R.string.nowGetData));
        // The list is emptied before the adapter is bound, so rows from an earlier visit do not
        // reappear while the request is pending.
        VLCApplication.lockVideoList.clear();

        // Order matters: the first text labels the button whose listener is passed first to
        // setOnBtnClickL (open the player), and the second labels the cancel button.
        mStringBts = new String[]{getString(R.string.queding), getString(R.string.quxiao)};

        adapter = new CommonAdapter(LockVideoList.this, VLCApplication.lockVideoList, R.layout.lock_video_item) {
            @Override
            public void convert(ViewHolder holder, final int position, Object item) {

                // noOneFile picks the cast. True means loadData stored VideoListInfo beans from a
                // multi-file listing, and false means OneVideoListInfo beans from a single-file
                // one.
                if(VLCApplication.noOneFile){
                    fileBean_List = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.lockVideoList.get(position);
                    videoName = fileBean_List.getNAME();
                    size = fileBean_List.getSIZE();
                }else{
                    oneFileBean_List = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.lockVideoList.get(position);
                    videoName = oneFileBean_List.getNAME();
                    size = oneFileBean_List.getSIZE();
                }

                // The thumbnail is requested by file name from the RO movie folder on the device.
                thumbnail_url = "http://192.168.1.254/CARDV/MOVIE/RO/" + videoName + "?custom=1&cmd=4001";

                holder.setImageByUrl(R.id.lock_video_img, thumbnail_url, LockVideoList.this);

                holder.setText(R.id.lock_video_name, videoName);

                //保留2位小数
                double fileSize;
                // size / 1024 is integer division, so leftover bytes are dropped before the 1024.0
                // division gives megabytes. For example, 1,572,864 becomes 1536 and then 1.5,
                // which is rounded to 1.50 and shown as "1.5MB" because doubleValue keeps no
                // trailing zero.
                fileSize = size / 1024 / 1024.0;
                BigDecimal bd = new BigDecimal(fileSize);
                bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);//保留两位小数，四舍五入
                fileSize = bd.doubleValue();
                holder.setText(R.id.lock_video_size, fileSize + "MB");
            }
        };

        videoListView.setAdapter(adapter);
    }

    private void showProgress(String label) {
        kProgressHUD = KProgressHUD.create(LockVideoList.this);
        kProgressHUD.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        kProgressHUD.setLabel(label);
        kProgressHUD.setCancellable(false);
        kProgressHUD.setAnimationSpeed(2);
        kProgressHUD.setDimAmount(0.5f);
        kProgressHUD.show();
    }

    //显示提示对话框
    private void showTipDialog(String content) {
        // A new dialog is built on every call and kept in the field, so the caller can attach
        // button listeners to this same instance right after it is shown.
        dialog = new NormalDialog(LockVideoList.this);
        dialog.title(getString(R.string.tip));
        dialog.isTitleShow(true)
                .cornerRadius(5)
                .content(content)
                .contentGravity(Gravity.CENTER)
                .btnTextSize(15.5f, 15.5f)
                .widthScale(0.85f)
                .btnText(mStringBts)
                .titleTextColor(getResources().getColor(R.color.color_theme))
                .titleLineColor(getResources().getColor(R.color.color_theme))
                .show();
        // Taps outside the dialog do not close it, so the user has to choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initEvents() {
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The tapped entry is cast using the same noOneFile rule as convert.
                if(VLCApplication.noOneFile){
                    fileBean = (VideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.lockVideoList.get(position);
                    name = fileBean.getNAME();
                }else{
                    oneFileBean = (OneVideoListInfo.LISTBean.ALLFileBean.FileBean) VLCApplication.lockVideoList.get(position);
                    name = oneFileBean.getNAME();
                }

                //判断是否立即查看这个视频
                showTipDialog(getString(R.string.lookVideoOnLine));

                // The first listener opens the player for the tapped file; the second only closes
                // the dialog.
                dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        // PlayerActivity gets the file name under two keys, plus the flags phone =
                        // 0 and isLock = 1.
                        Intent intent = new Intent(LockVideoList.this, PlayerActivity.class);
                        intent.putExtra("file_name", name);
                        intent.putExtra("video_play", name);
                        intent.putExtra("phone", 0);
                        intent.putExtra("isLock", 1);
                        startActivity(intent);
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                });

            }
        });
    }

    @Override
    protected void loadData() {
        // The device answers with XML. It is converted to JSON text before any matching or Gson
        // parsing.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "http://192.168.10.1:8082/api/getdeviceinfo/?custom=1&cmd=3015",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String json = XmlToJson.convertXml2Json(response).toString();
                        // The extension check runs on the whole JSON text. If no video extension
                        // appears anywhere, nothing is added and the list stays empty, but the
                        // spinner is still dismissed below.
                        if (json.contains("MOV") || json.contains("mov") || json.contains("MP4") || json.contains("TS") || json.contains("mp4")) {
                            // The text "[{\"File\"" means ALLFile is a JSON array of several
                            // files. Otherwise ALLFile is a single object, which Gson can only
                            // read into the OneVideoListInfo shape.
                            if (json.contains("[{\"File\"")) {

                                //有多个数据
                                VLCApplication.noOneFile = true;

                                VideoListInfo videoListinfo = new Gson().fromJson(json, VideoListInfo.class);
                                List<VideoListInfo.LISTBean.ALLFileBean> allFile = videoListinfo.getLIST().getALLFile();

                                for (int i = 0; i < allFile.size(); i++) {
                                    VideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = allFile.get(i).getFile();
                                    String name = fileBean.getNAME();
                                    // An entry is kept only if its FPATH contains "RO" and its
                                    // name contains neither "JPG" nor "jpg".
                                    if (fileBean.getFPATH().contains("RO") && !name.contains("JPG") && !name.contains("jpg")) {
                                        VLCApplication.lockVideoList.add(fileBean);
                                    }
                                }

                                //对视频列表倒序显示：
                                Collections.reverse(VLCApplication.lockVideoList);

                            } else {
                                //只有一个数据
                                VLCApplication.noOneFile = false;

                                OneVideoListInfo oneVideoListInfo = new Gson().fromJson(json, OneVideoListInfo.class);
                                OneVideoListInfo.LISTBean.ALLFileBean.FileBean fileBean = oneVideoListInfo.getLIST().getALLFile().getFile();
                                String fileName = fileBean.getNAME();
                                // The single entry gets the same RO-path and non-JPG filter as the
                                // multi-file branch.
                                if (fileBean.getFPATH().contains("RO") && !fileName.contains("JPG") && !fileName.contains("jpg")) {
                                    VLCApplication.lockVideoList.add(fileBean);
                                }
                            }
                        }

                        // The success path and the error path both dismiss the spinner and refresh
                        // the rows, so the spinner never stays up once the device replies or the
                        // request fails.
                        kProgressHUD.dismiss();
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        kProgressHUD.dismiss();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(LockVideoList.this, R.string.getDataFail, Toast.LENGTH_SHORT).show();
                    }
                });
        // The request goes on the app-wide Volley queue, which delivers both callbacks on the main
        // thread, where touching the adapter is allowed.
        VLCApplication.queue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // LockVideoEdit deletes from the shared list, so the rows are redrawn on the return.
        adapter.notifyDataSetChanged();
    }

    //返回点击事件
    public void closeLockVideoList(View view) {
        finish();
    }

    //编辑点击事件
    public void lockVideoEdit(View view) {
        startActivity(new Intent(LockVideoList.this, LockVideoEdit.class));
    }
}
