/*
 * Settings screen that loads the shared CgtConfig into editable fields, offers four theme styles
 * in a spinner, and writes edits back after a confirm dialog. setLayout finds the views and fills
 * them from the config. It preselects the spinner item whose id matches the current theme and may
 * hide the contact entry. It also starts a background download of a QR code image, whose bitmap
 * arrives through baseHandler in handleMessage. addEventListener wires three clickable views to
 * one shared listener. Saving parses two integer fields first and aborts with a message if either
 * fails. It then copies the remaining fields, calls saveCgtConfig, and closes the screen only when
 * that call does not throw.
 */
package com.fenbenix.cgt.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenbenix.cgt.model.DictTypeModel;
import com.fenbenix.cgt.util.ActivityTools;
import com.fenbenix.cgt.util.ApplicationMain;
import com.fenbenix.cgt.util.BaseThread;
import com.fenbenix.cgt.util.Msg;
import com.fenbenix.cgt.util.MsgCallback;
import com.fenbenix.cgt.util.StringUtils;
import com.fenbenix.cgt.util.config.CgtConfig;
import com.fenbenix.cgt.util.config.ConfigLoader;
import com.fenbenix.cgt.view.TitleBar;
import com.fenbenix.peoplecg.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统设置
 */
public class FrmSetting extends BaseActivity {
    //region 控件listener
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // Dispatches by comparing the clicked view's identity with the three fields assigned in
        // setLayout.
        @Override
        public void onClick(View view) {
            if (view == layoutContactSetting) {
                Intent intent = new Intent(FrmSetting.this, FrmContact.class);
                startActivity(intent);
            } else if (view == layoutGPSSetting) {
                // Opens the system location settings rather than a screen of this app.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            } else if (view == btnSaveConfig) {
                Msg.confirm(FrmSetting.this, "确定要保存修改的配置文件？", "保存配置", new MsgCallback() {
                    @Override
                    public void callBack(Boolean result) {
                        // A null result or a cancel does nothing, and the config is left
                        // untouched.
                        if (result != null && result) {
                            CgtConfig cgtConfig = ApplicationMain.getInstance().getCgtConfig();

                            // Fields are written into the shared config object one by one; the GPS
                            // interval only once the page size has parsed too, so an aborted save
                            // leaves it as it was.
                            int gpsReportTimer;
                            try {
                                // Only a parse failure aborts, for example empty text, non-digits
                                // or a number beyond int range. Any text that parses to an int is
                                // accepted.
                                gpsReportTimer = Integer.parseInt(txtGpsReportTimer.getText().toString());
                            } catch (Exception e) {
                                Msg.showInfo(FrmSetting.this, "GPS位置回报时间间隔应输入正整数，请重试！");
                                return;
                            }

                            try {
                                // Unlike the GPS interval, the page size is written into the
                                // shared config as soon as it parses.
                                cgtConfig.setPageSize(Integer.parseInt(txtPagingSize.getText().toString()));
                            } catch (Exception e) {
                                Msg.showInfo(FrmSetting.this, "分页记录数应输入正整数，请重试！");
                                return;
                            }
                            cgtConfig.setGpsReportTimer(gpsReportTimer);

                            // The string fields are copied as typed, with no format check.
                            cgtConfig.setRequestUrl(txtUrl.getText().toString());
                            cgtConfig.setRequestPicUrl(txtPictureSubmitUrl.getText().toString());
                            cgtConfig.setMapServiceUrl(txtMapServiceUrl.getText().toString());
                            cgtConfig.setUploadEncoding(txtUploadEncoding.getText().toString());
                            cgtConfig.setTypeConfigEncoding(txtTypeConfigEncoding.getText().toString());
                            cgtConfig.setFullScreen(btnIsFullScreen.isChecked());

                            // The theme is stored as the integer parsed from the selected item's
                            // id. setLayout compares that same form against getNowTheme when it
                            // preselects an item.
                            DictTypeModel themeItem = (DictTypeModel) spinThemeSpin.getSelectedItem();
                            cgtConfig.setNowTheme(Integer.parseInt(themeItem.getId()));

                            boolean saveSuccess = false;
                            // If saving throws, every field above is already set on the shared
                            // config object. The screen stays open and keeps those values in
                            // memory.
                            try {
                                cgtConfig.saveCgtConfig();
                                saveSuccess = true;
                            } catch (Exception e) {
                                Msg.showInfo(FrmSetting.this, "保存配置失败！");
                            }

                            if (saveSuccess) {
                                Msg.showInfo(FrmSetting.this, "保存配置成功！");
                                finish();
                            }
                        }
                    }
                });
            }
        }
    };

    @Override
    protected void addEventListener() {
        // Uses views assigned in setLayout, so it must run after setLayout.
        layoutContactSetting.setOnClickListener(onClickListener);
        layoutGPSSetting.setOnClickListener(onClickListener);
        btnSaveConfig.setOnClickListener(onClickListener);
    }
    //endregion

    @Override
    protected void handleMessage(Message msg) {
        // The only message: the QR code image downloaded by the thread started in setLayout.
        imageView.setImageBitmap((Bitmap) msg.obj);
    }

    @Override
    protected void onCancelProgress(DialogInterface dialog) {

    }

    //region 控件
    private View layoutContactSetting, layoutGPSSetting, btnSaveConfig;
    /**
     * txtGpsReportTimer and txtPagingSize must hold integers for a save to go through; the other
     * fields hold free text.
     */
    private EditText txtUrl, txtPictureSubmitUrl, txtMapServiceUrl, txtPartLayerIndex, txtGridLayerIndex,
            txtGpsReportTimer, txtPagingSize, txtUploadEncoding, txtTypeConfigEncoding;
    private TextView labelSettingVersion;
    private ToggleButton btnIsFullScreen;
    //endregion

    @Override
    protected void setLayout() {
        initActivity();
        setContentView(R.layout.setting);

        // 标题栏
        TitleBar titlebar = (TitleBar) findViewById(R.id.titlebar);
        titlebar.setTitleText(R.string.module_setting);
        titlebar.setToHelpPanelId(R.id.layoutXtszHelp);

        // 控件对象
        layoutContactSetting = findViewById(R.id.layoutContactSetting);
        layoutGPSSetting = findViewById(R.id.layoutGPSSetting);
        btnSaveConfig = findViewById(R.id.btnSaveConfig);
        txtUrl = (EditText) findViewById(R.id.txtUrl);
        txtPictureSubmitUrl = (EditText) findViewById(R.id.txtPictureSubmitUrl);
        txtMapServiceUrl = (EditText) findViewById(R.id.txtMapServiceUrl);
        txtPartLayerIndex = (EditText) findViewById(R.id.txtPartLayerIndex);
        txtGridLayerIndex = (EditText) findViewById(R.id.txtGridLayerIndex);
        txtGpsReportTimer = (EditText) findViewById(R.id.txtGpsReportTimer);
        txtPagingSize = (EditText) findViewById(R.id.txtPagingSize);
        txtUploadEncoding = (EditText) findViewById(R.id.txtUploadEncoding);
        txtTypeConfigEncoding = (EditText) findViewById(R.id.txtTypeConfigEncoding);
        labelSettingVersion = (TextView) findViewById(R.id.labelSettingVersion);
        btnIsFullScreen = (ToggleButton) findViewById(R.id.btnIsFullScreen);
        spinThemeSpin = (Spinner) findViewById(R.id.spinThemeSpin);
        // Each entry pairs a style resource with its display label; the save handler and the
        // preselect loop read the style back from the item's id.
        List<DictTypeModel> dictTypeList = new ArrayList<>();
        dictTypeList.add(new DictTypeModel(R.style.theme_main, getString(R.string.input_setting_theme), null));
        dictTypeList.add(new DictTypeModel(R.style.theme_anim_scale, getString(R.string.input_setting_theme_scale), null));
        dictTypeList.add(new DictTypeModel(R.style.theme_anim_fade, getString(R.string.input_setting_theme_fade), null));
        dictTypeList.add(new DictTypeModel(R.style.theme_anim_zoom, getString(R.string.input_setting_theme_zoom), null));
        ArrayAdapter<DictTypeModel> adapter = ActivityTools.getInstance().getSpinAdapter(dictTypeList, this);
        spinThemeSpin.setAdapter(adapter);

        // 加载配置到控件上
        CgtConfig cgtConfig = ApplicationMain.getInstance().getCgtConfig();
        txtUrl.setText(cgtConfig.getRequestUrl());
        txtPictureSubmitUrl.setText(cgtConfig.getRequestPicUrl());
        txtMapServiceUrl.setText(cgtConfig.getMapServiceUrl());
        // Appending "" turns the int config values into text for the EditText.
        txtPartLayerIndex.setText(cgtConfig.getPartLayerIndex() + "");
        txtGridLayerIndex.setText(cgtConfig.getGridLayerIndex() + "");
        txtGpsReportTimer.setText(cgtConfig.getGpsReportTimer() + "");
        txtPagingSize.setText(cgtConfig.getPageSize() + "");
        txtUploadEncoding.setText(cgtConfig.getUploadEncoding());
        txtTypeConfigEncoding.setText(cgtConfig.getTypeConfigEncoding());
        btnIsFullScreen.setChecked(cgtConfig.isFullScreen());
        labelSettingVersion.setText("当前系统版本为：" + getVersionName());

        // 选中动画
        int count = spinThemeSpin.getCount();
        // Stops at the first item whose theme id equals the stored theme. If none matches, the
        // spinner keeps its initial selection.
        for (int i = 0; i < count; i++) {
            DictTypeModel themeItem = (DictTypeModel)spinThemeSpin.getItemAtPosition(i);
            if (Integer.parseInt(themeItem.getId()) == cgtConfig.getNowTheme()) {
                spinThemeSpin.setSelection(i, true);
                break;
            }
        }

        // The contact entry is hidden only when the extra is present and false; a missing extra or
        // true keeps it visible.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("NEEDSHOWCONTACTSETTING") && !bundle.getBoolean("NEEDSHOWCONTACTSETTING")) {
                layoutContactSetting.setVisibility(View.GONE);
            }
        }
        ConfigLoader configLoader = new ConfigLoader();// 读取二维码版本下载地址
        // The QR code image is fetched only when a download path is configured, on a worker
        // thread; handleMessage shows it.
        if (StringUtils.isNotBlank(configLoader.getBarcodePath())) {
            // imageView is assigned only on this branch. That matches handleMessage, because only
            // this branch sends a message.
            imageView = (ImageView) findViewById(R.id.imageView);
            final String barcodePath = configLoader.getBarcodePath();
            new BaseThread(baseHandler) {
                @Override
                public void runThread() {
                    // msg.obj is null when the download or decode fails, and setImageBitmap(null)
                    // then leaves the image view empty.
                    Message msg = obtainMessage();
                    msg.obj = returnBitMap(barcodePath);
                    sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * Stays null unless a barcode path is configured; it is read only in handleMessage.
     */
    private ImageView imageView;

    /**
     * Downloads and decodes the image synchronously. Returns null when the address is not a URL,
     * when connecting or reading throws IOException, and also when the data cannot be decoded as
     * a bitmap.
     */
    public Bitmap returnBitMap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            // An address that is not a valid URL returns null right away, without any network
            // access.
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return bitmap;
        }
        try {
            // Blocking network I/O: Android rejects it on the main thread, so call it only from a
            // worker thread, as setLayout does.
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            // The stream is closed only when decoding returns normally.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Assigned in setLayout and read by the save handler and the preselect loop.
     */
    private Spinner spinThemeSpin;

}
