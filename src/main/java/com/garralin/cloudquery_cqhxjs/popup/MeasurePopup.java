/*
 * Shows a full-screen popup for entering land-parcel and house survey or registration data for one
 * task record, plus two Base64 signature images and scanned pictures. A constructor inflates the
 * layout, wires clicks and fills the fixed structure options. bindData must then run: it stores
 * the record, mode flags and data manager, and calls setupPage, which loads the JSON held in the
 * task fields f_zdkzxx and f_fwkzxx and the local scans. Saving turns the form back into
 * KZInfoBean JSON, writes it into the same task fields and updates the record through the data
 * manager. The host passes signatures in through setSignature and picked images through
 * setScanImages, and it receives scan, preview and save requests through MeasureCallback.
 */
package com.garralin.cloudquery_cqhxjs.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.SignActivity;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.JzdMeasureAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.OnlineScanImgAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.adapter.ScanImgAdapter;
import com.garralin.cloudquery_cqhxjs.configtask.db.ConfigTaskDataManager;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.JZDMeasuerBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.KZInfoBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_cqhxjs.configtask.db.bean.TaskField;
import com.garralin.cloudquery_cqhxjs.gallery.bean.Media;
import com.garralin.cloudquery_cqhxjs.util.CollectionUtil;
import com.garralin.cloudquery_cqhxjs.util.StringUtil;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;
import com.garralin.cloudquery_cqhxjs.image.Base64Codec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MeasurePopup extends PopupWindow implements View.OnClickListener {
    /**
     * Request codes sent to SignActivity as the "REQUESTCODE" extra. setSignature compares against
     * the same values to decide which signature field a returned image belongs to.
     */
    private static int QLR_SIGN_REQUEST = 111;
    private static int DCR_SIGN_REQUEST = 112;
    private TextView addScanTv;
    private RecyclerView scanRecycler;
    private LinearLayout houseEditLayout;
    private LinearLayout houseCertLayout;
    private TextView houseCertLabel;
    private EditText houseCertEdit;
    private TextView houseAreaLabel;
    private EditText houseAreaEdit;
    private TextView houseBoundaryCountLabel;
    private EditText houseBoundaryCountEdit;
    private TextView houseUnitLabel;
    private RecyclerView houseMeasureRecycler;
    private TextView houseScanCountLabel;
    private TextView addHouseScanTv;
    private RecyclerView houseScanRecycler;
    private View houseOwnerView;
    private TextView houseOwnerNameLabel;
    private TextView houseOwnerValue;
    private View floorCountView;
    private TextView floorCountLabel;
    private EditText floorCountEdit;
    private TextView floorIndexLabel;
    private EditText floorIndexEdit;
    private EditText ownedAreaEdit;
    private EditText houseUsageEdit;
    private EditText houseNatureEdit;
    private EditText buildingScaleEdit;
    private EditText houseDescEdit;
    /**
     * Id of the chosen house structure option. It is set by the selection popup or restored from
     * the stored fwjg value, and saveHouse writes it back.
     */
    private String selectedStructureId;
    private LinearLayout signLayout;
    private TextView qlrSignLabel;
    private ImageView qlrSignImage;
    private TextView dcrSignLabel;
    private ImageView dcrSignImage;
    /**
     * These adapters are created only in setupPage. Any save or text watcher that touches them
     * before bindData has run would hit a null reference.
     */
    private JzdMeasureAdapter landMeasureAdapter;
    private JzdMeasureAdapter houseMeasureAdapter;
    private ScanImgAdapter landScanAdapter;
    private ScanImgAdapter houseScanAdapter;
    private RecyclerView onlineLandScanRecycler;
    private RecyclerView onlineHouseScanRecycler;
    /**
     * The task record being edited. saveLand, saveHouse and setSignature change its TaskField
     * objects in place before the record is written through dataManager.
     */
    private ConfigTaskTuban configTuban;
    /**
     * Cache of selected task field values keyed by field name, filled in setupPage and kept in
     * step by the saves and setSignature. Its "f_id" entry is the key used for the media queries
     * and record updates.
     */
    private Map<String, String> taskFieldValues = new HashMap<>();
    /**
     * Label and hint texts for the two modes. The unprefixed set is used in registration mode and
     * the "勘丈" set in survey mode, as chosen in setupPage.
     */
    private String landAreaHint = "宗地面积(平方米):";
    private String houseAreaHint = "房屋面积(平方米):";
    private String landMeasureHint = "请录入测绘宗地信息";
    private String houseMeasureHint = "请录入测绘房屋信息";
    private String landBoundaryPointsHint = "宗地界址点(个):";
    private String houseBoundaryPointsHint = "房屋界址点(个):";
    private String landSurveyAreaHint = "宗地勘丈面积(平方米):";
    private String houseSurveyAreaHint = "房屋勘丈面积(平方米):";
    private String landSurveyMeasureHint = "请录入勘丈测绘宗地信息";
    private String houseSurveyMeasureHint = "请录入勘丈测绘房屋信息";
    private String landSurveyPointsHint = "宗地勘丈界址点(个):";
    private String houseSurveyPointsHint = "房屋勘丈界址点(个):";
    /**
     * Fixed list of house structure choices built by initStructures. setupPage flips each entry's
     * isSelect flag to match the stored structure id.
     */
    private List<SelectBean> structureOptions = new ArrayList<>();
    private Context context;
    private ViewGroup parentView;
    /**
     * Read only by findViews to pick the layout. The two-argument constructor leaves it at 0.
     */
    private int measureType;
    private ViewGroup contentView;
    private View titleBackView;
    private TextView titleText;
    private TextView saveText;
    private TextView landTabTitle;
    private TextView houseTabTitle;
    private LinearLayout landEditLayout;
    private LinearLayout landCertLayout;
    private TextView landCertLabel;
    private EditText landCertEdit;
    private TextView landAreaLabel;
    private EditText landAreaEdit;
    private EditText landOwnedAreaEdit;
    private EditText landUseEdit;
    private EditText landEastEdit;
    private EditText landWestEdit;
    private EditText landSouthEdit;
    private EditText landNorthEdit;
    private EditText landDescEdit;
    private TextView landBoundaryCountLabel;
    private EditText landBoundaryCountEdit;
    private TextView landUnitLabel;
    private RecyclerView landMeasureRecycler;
    private TextView landScanCountLabel;
    /**
     * Both flags are set by bindData. registrationMode changes labels, visible rows, scan hints
     * and whether certificate numbers are saved. landTabSelected picks the tab shown first.
     */
    private boolean registrationMode;
    private boolean landTabSelected;
    /**
     * May be null. In that case setupPage and showOnlineScans skip the media queries, and the
     * saves change the in-memory record without updating storage.
     */
    private ConfigTaskDataManager dataManager;
    private MeasureCallback callback;


    /**
     * Uses the standard layout, because measureType stays 0.
     */
    public MeasurePopup(Context context, ViewGroup sup) {
        super(context);
        this.context = context;
        parentView = sup;
        findViews();
        bindClicks();
        initStructures();
    }

    /**
     * measureType is assigned before findViews because findViews reads it to choose between the
     * two layouts. Reversing these lines would always inflate the standard layout.
     */
    public MeasurePopup(Context context, ViewGroup sup, int measureType) {
        super(context);
        this.context = context;
        this.measureType = measureType;
        parentView = sup;
        findViews();
        bindClicks();
        initStructures();
    }

    /**
     * Builds the page for the current mode and data. It runs from bindData, so each call to
     * bindData attaches another set of watchers and listeners to the same fields. Adapters are
     * created later in this method than the watchers, but before the stored counts are set, so the
     * count watchers can fire safely during loading.
     */
    private void setupPage() {
        // Registration mode shows the certificate rows and hides the per-segment length grids.
        // Survey mode does the reverse and uses the survey labels.
        if (registrationMode) {
            houseCertLayout.setVisibility(View.VISIBLE);
            landCertLayout.setVisibility(View.VISIBLE);
            titleText.setText("登记资料填写（证书信息）");
            landTabTitle.setText("宗地登记资料");
            houseTabTitle.setText("房屋登记资料");
            landAreaLabel.setText(landAreaHint);
            landAreaEdit.setHint(landMeasureHint);
            landBoundaryCountLabel.setText(landBoundaryPointsHint);
            houseAreaLabel.setText(houseAreaHint);
            houseAreaEdit.setHint(houseMeasureHint);
            houseBoundaryCountLabel.setText(houseBoundaryPointsHint);
            landMeasureRecycler.setVisibility(View.GONE);
            houseMeasureRecycler.setVisibility(View.GONE);
        } else {
            landCertLayout.setVisibility(View.GONE);
            houseCertLayout.setVisibility(View.GONE);
            titleText.setText("勘丈信息填写");
            landTabTitle.setText("宗地勘丈信息");
            houseTabTitle.setText("房屋勘丈信息");
            landAreaLabel.setText(landSurveyAreaHint);
            landAreaEdit.setHint(landSurveyMeasureHint);
            landBoundaryCountLabel.setText(landSurveyPointsHint);
            houseAreaLabel.setText(houseSurveyAreaHint);
            houseAreaEdit.setHint(houseSurveyMeasureHint);
            houseBoundaryCountLabel.setText(houseSurveyPointsHint);
            landMeasureRecycler.setVisibility(View.VISIBLE);
            houseMeasureRecycler.setVisibility(View.VISIBLE);
        }
        // Keeps the four area fields to at most two decimal places, with a normalized leading
        // zero.
        landAreaEdit.addTextChangedListener(new DecimalTextWatcher(landAreaEdit));
        houseAreaEdit.addTextChangedListener(new DecimalTextWatcher(houseAreaEdit));
        landOwnedAreaEdit.addTextChangedListener(new DecimalTextWatcher(landOwnedAreaEdit));
        ownedAreaEdit.addTextChangedListener(new DecimalTextWatcher(ownedAreaEdit));
        // Rebuilds the land segment rows each time the count text parses to more than 2. An empty
        // or non-numeric text throws NumberFormatException, which is caught and changes nothing.
        // Counts 1 and 2 leave the existing rows as they are. Every accepted edit replaces the
        // rows with fresh ones at 0.00, so any lengths already typed are lost.
        landBoundaryCountEdit.addTextChangedListener(new TextWatcher() {
            //宗地界址点变化
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String counts = s.toString();
                int count = 0;
                try {
                    count = Integer.parseInt(counts);
                    // Example: a count of 4 sets the unit label to "(T1-T4)" and builds the rows
                    // T1T2, T2T3, T3T4 and T4T1, each with the suffix "(米):" and a length of 0.00.
                    if (count > 2) {
                        StringBuffer unitText = new StringBuffer();
                        unitText.append("(T1-T" + count);
                        List<JZDMeasuerBean> fwbs = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            // The last row pairs the final point with T1 again, so a count of n
                            // always gives n rows.
                            if (i + 1 == count) {
                                fwbs.add(new JZDMeasuerBean("T" + (i + 1) + "T1(米):", 0.00));
                            } else {
                                fwbs.add(new JZDMeasuerBean("T" + (i + 1) + "T" + (i + 2) + "(米):", 0.00));

                            }
                        }
                        unitText.append(")");
                        landUnitLabel.setText(unitText.toString());
                        landMeasureAdapter.setDatas(fwbs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // When the field loses focus with text that counts as fewer than 3 (0 is the fallback
        // passed to StringUtil.getInt), the text is cleared, a toast is shown, the unit label is
        // reset and the grid is emptied. Clearing the text fires the watcher with "", which fails
        // to parse and is ignored.
        landBoundaryCountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false && landBoundaryCountEdit.getText() != null && !TextUtils.isEmpty(landBoundaryCountEdit.getText().toString())) {
                    if (StringUtil.getInt(landBoundaryCountEdit.getText().toString(), 0) < 3) {
                        landBoundaryCountEdit.setText("");
                        ToastUtil.showMsgInCenterLong(context, "界址点个数不能小于3");
                        landUnitLabel.setText("(个)");
                        ArrayList<JZDMeasuerBean> fwbs = new ArrayList<>();
                        landMeasureAdapter.setDatas(fwbs);
                    }
                }
            }
        });
        // Does the same as the land watcher with "F" point names. These row names end in "(米)"
        // with no trailing colon; for example, a count of 3 gives F1F2(米), F2F3(米) and F3F1(米).
        houseBoundaryCountEdit.addTextChangedListener(new TextWatcher() {
            //房屋界址点变化
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String counts = s.toString();
                int count = 0;
                try {
                    count = Integer.parseInt(counts);
                    if (count > 2) {
                        StringBuffer unitText = new StringBuffer();
                        unitText.append("(F1-F" + count);
                        List<JZDMeasuerBean> fwbs = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            if (i + 1 == count) {
                                fwbs.add(new JZDMeasuerBean("F" + (i + 1) + "F1(米)", 0.00));
                            } else {
                                fwbs.add(new JZDMeasuerBean("F" + (i + 1) + "F" + (i + 2) + "(米)", 0.00));

                            }
                        }
                        unitText.append(")");
                        houseUnitLabel.setText(unitText.toString());
                        houseMeasureAdapter.setDatas(fwbs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        // Applies the same rule for fewer than 3 points to the house count on focus loss.
        houseBoundaryCountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false && houseBoundaryCountEdit.getText() != null && !TextUtils.isEmpty(houseBoundaryCountEdit.getText().toString())) {
                    if (StringUtil.getInt(houseBoundaryCountEdit.getText().toString(), 0) < 3) {
                        houseBoundaryCountEdit.setText("");
                        ToastUtil.showMsgInCenterLong(context, "界址点个数不能小于3");
                        houseUnitLabel.setText("(个)");
                        ArrayList<JZDMeasuerBean> fwbs = new ArrayList<>();
                        houseMeasureAdapter.setDatas(fwbs);
                    }
                }
            }
        });
        // Opens a selection popup over structureOptions. The chosen bean's id goes into
        // selectedStructureId and its name is shown, ready for saveHouse to store.
        houseOwnerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigSelectPopup popup = new ConfigSelectPopup(context, null, 0, structureOptions);
                popup.setSelectListener(new ConfigSelectPopup.ConfigSelectListener() {
                    @Override
                    public void onSelect2(TaskField field, SelectBean bean) {
                        selectedStructureId = bean.id;
                        houseOwnerValue.setText(bean.name);
                    }
                });
                popup.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        });
        // Shows the segment length rows in a vertical grid with two columns.
        landMeasureRecycler.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        landMeasureAdapter = new JzdMeasureAdapter();
        landMeasureRecycler.setAdapter(landMeasureAdapter);
        houseMeasureRecycler.setLayoutManager(new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false));
        houseMeasureAdapter = new JzdMeasureAdapter();
        houseMeasureRecycler.setAdapter(houseMeasureAdapter);
        // Stored values are read only when a record was bound. The loop copies five named fields
        // into the cache, and each value is cast to String, so a non-String value would throw
        // ClassCastException.
        if (configTuban != null) {
            List<TaskField> taskFields = configTuban.getTaskFields();
            for (TaskField item : taskFields) {
                if (item.f_fieldname.equals("f_id")) {
                    taskFieldValues.put("f_id", (String) item.getValue());
                } else if (item.f_fieldname.equals("f_qlrqm")) {
                    taskFieldValues.put("f_qlrqm", (String) item.getValue());
                } else if (item.f_fieldname.equals("f_dcrqm")) {
                    taskFieldValues.put("f_dcrqm", (String) item.getValue());

                } else if (item.f_fieldname.equals("f_zdkzxx")) {
                    taskFieldValues.put("f_zdkzxx", (String) item.getValue());
                } else if (item.f_fieldname.equals("f_fwkzxx")) {
                    taskFieldValues.put("f_fwkzxx", (String) item.getValue());
                }
            }
            // A signature stored as Base64 replaces its tap-to-sign label with the decoded bitmap.
            // The string is decoded twice, once for the bytes and once for their length.
            if (!TextUtils.isEmpty(taskFieldValues.get("f_dcrqm")) && dcrSignImage != null) {
                String base64 = taskFieldValues.get("f_dcrqm");
                dcrSignLabel.setVisibility(View.GONE);
                dcrSignImage.setVisibility(View.VISIBLE);
                dcrSignImage.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(base64), 0, Base64Codec.decode(base64).length));
            }
            if (!TextUtils.isEmpty(taskFieldValues.get("f_qlrqm")) && qlrSignImage != null) {
                String base64 = taskFieldValues.get("f_qlrqm");
                qlrSignLabel.setVisibility(View.GONE);
                qlrSignImage.setVisibility(View.VISIBLE);
                qlrSignImage.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(base64), 0, Base64Codec.decode(base64).length));
            }

            // Fills the land tab from the stored f_zdkzxx JSON. A parse failure is reported in a
            // toast with the exception message, and the fields stay as they are.
            if (!TextUtils.isEmpty(taskFieldValues.get("f_zdkzxx"))) {
                String kzxx = taskFieldValues.get("f_zdkzxx");
                try {
                    KZInfoBean kzInfo = JSON.parseObject(kzxx, KZInfoBean.class);
                    if (kzInfo != null) {
                        // The certificate number is restored only in registration mode, matching
                        // saveLand, which writes it only in that mode.
                        if (registrationMode) {
                            landCertEdit.setText(kzInfo.getZsbh());
                        }
                        landAreaEdit.setText(kzInfo.getMj());
                        landBoundaryCountEdit.setText(kzInfo.getGs());
                        landOwnedAreaEdit.setText(kzInfo.getCzmj());
                        landUseEdit.setText(kzInfo.getZdqsxz());
                        landEastEdit.setText(kzInfo.getZdszd());
                        landWestEdit.setText(kzInfo.getZdszx());
                        landSouthEdit.setText(kzInfo.getZdszn());
                        landNorthEdit.setText(kzInfo.getZdszb());
                        landDescEdit.setText(kzInfo.getKzsm());
                        List<JZDMeasuerBean> been = kzInfo.getBeen();
                        if (been != null) {
                            // Stored rows are sorted by point number before display. The sort acts
                            // on the parsed list in place.
                            Collections.sort(been, new NameComparator());
                        }
                        landMeasureAdapter.setDatas(been);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
            if (!TextUtils.isEmpty(taskFieldValues.get("f_fwkzxx"))) {
                String fwInfo = taskFieldValues.get("f_fwkzxx");
                try {
                    KZInfoBean kzInfo = JSON.parseObject(fwInfo, KZInfoBean.class);
                    if (kzInfo != null) {
                        if (registrationMode) {
                            houseCertEdit.setText(kzInfo.getZsbh());
                        }
                        houseAreaEdit.setText(kzInfo.getMj());
                        houseBoundaryCountEdit.setText(kzInfo.getGs());
                        // Restores the structure id and marks only the matching option as
                        // selected. If no id matches, including when the stored value is absent,
                        // every option is unselected and the label keeps its layout text.
                        selectedStructureId = kzInfo.getFwjg();
                        for (SelectBean bean : structureOptions) {
                            if (bean.id.equals(selectedStructureId)) {
                                bean.isSelect = true;
                                houseOwnerValue.setText(bean.name);
                            } else {
                                bean.isSelect = false;
                            }
                        }
                        floorCountEdit.setText(kzInfo.getCs());
                        floorIndexEdit.setText(kzInfo.getSzcs());
                        ownedAreaEdit.setText(kzInfo.getCzmj());
                        houseUsageEdit.setText(kzInfo.getFwyt());
                        houseNatureEdit.setText(kzInfo.getFwxz());
                        buildingScaleEdit.setText(kzInfo.getJzxg());
                        houseDescEdit.setText(kzInfo.getKzsm());
                        List<JZDMeasuerBean> fwbs = kzInfo.getBeen();
                        if (fwbs != null) {
                            Collections.sort(fwbs, new NameComparator());
                        }
                        houseMeasureAdapter.setDatas(fwbs);
                    }
                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }
        // Local scan lists scroll horizontally, with land scans in one list and house scans in the
        // other.
        scanRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        landScanAdapter = new ScanImgAdapter(false);
        scanRecycler.setAdapter(landScanAdapter);
        houseScanRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        houseScanAdapter = new ScanImgAdapter(false);
        houseScanRecycler.setAdapter(houseScanAdapter);
        // Loads local media for this record. The gallery id is the record's f_id, the type is 202
        // or 203, and results are ordered newest first by f_time.
        if (dataManager != null) {
            // 202: 宗地图片类型, 203: 房屋图片类型
            String whereClass = "f_galleryid=? and f_typetype = ? ";
            String[] whereArgs = new String[]{taskFieldValues.get("f_id"), String.valueOf(202)};
            List<Media> landScans = dataManager.selectMedias(whereClass, whereArgs, "order by f_time desc", null, new StringBuffer());
            String landScanHint = "";
            if (registrationMode) {
                landScanHint = "宗地图扫描件(张):";
            } else {
                landScanHint = "宗地草图照片(张):";
            }
            // The count label shows the hint followed by the list size; for example, three land
            // scans in survey mode give "宗地草图照片(张):3". With no scans, only the hint is shown.
            if (CollectionUtil.isNotEmpty(landScans)) {
                landScanCountLabel.setText(landScanHint + landScans.size());
                landScanAdapter.setDatas(landScans);
            } else {
                landScanCountLabel.setText(landScanHint);
            }
            whereClass = "f_galleryid=? and f_typetype = ? ";
            whereArgs = new String[]{taskFieldValues.get("f_id"), String.valueOf(203)};
            List<Media> houseScans = dataManager.selectMedias(whereClass, whereArgs, "order by f_time desc", null, new StringBuffer());
            String houseScanHint = "";
            if (registrationMode) {
                houseScanHint = "房屋图扫描件(张):";
            } else {
                houseScanHint = "房屋草图照片(张):";
            }
            if (CollectionUtil.isNotEmpty(houseScans)) {
                houseScanCountLabel.setText(houseScanHint + houseScans.size());
                houseScanAdapter.setDatas(houseScans);
            } else {
                houseScanCountLabel.setText(houseScanHint);
            }
        }
        // Forwards the adapters' add and preview events to the host. Type 0 means land and 1 means
        // house, and previews here are marked as not online.
        landScanAdapter.setChoseScanListener(new ScanImgAdapter.ChoseScanListener() {
            @Override
            public void onChoseScan() {
                if (callback != null) {
                    callback.onSelectScan(0);
                }
            }

            @Override
            public void onShowImg(List<Media> datas, int position) {
                if (callback != null) {
                    callback.onShowImgs(datas, position, 0, false);
                }
            }
        });
        houseScanAdapter.setChoseScanListener(new ScanImgAdapter.ChoseScanListener() {
            @Override
            public void onChoseScan() {
                if (callback != null) {
                    callback.onSelectScan(1);
                }
            }

            @Override
            public void onShowImg(List<Media> datas, int position) {
                if (callback != null) {
                    callback.onShowImgs(datas, position, 1, false);
                }
            }
        });
        // Shows the tab chosen in bindData and sets the titles' selected state. onClick checks
        // that state to ignore taps on the tab that is already active.
        if (landTabSelected) {
            landEditLayout.setVisibility(View.VISIBLE);
            houseEditLayout.setVisibility(View.GONE);
            landTabTitle.setSelected(true);
            houseTabTitle.setSelected(false);
        } else {
            landEditLayout.setVisibility(View.GONE);
            houseEditLayout.setVisibility(View.VISIBLE);
            landTabTitle.setSelected(false);
            houseTabTitle.setSelected(true);
        }
    }

    /**
     * Inflates the layout for measureType (1 selects the plot layout; any other value selects the
     * standard one) and looks up every view by id. Then it makes the popup full screen and
     * focusable so its fields can take keyboard input. A semi-transparent black background dims
     * the screen behind it.
     */
    private void findViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        if (measureType == 1) {
            contentView = (ViewGroup) inflater.inflate(R.layout.pop_config_zjd_plot_measure_layout, null);
        } else {
            contentView = (ViewGroup) inflater.inflate(R.layout.pop_config_zjd_measure_layout, null);
        }
        titleBackView = contentView.findViewById(R.id.title_back);
        titleText = contentView.findViewById(R.id.title_tv);
        saveText = contentView.findViewById(R.id.title_right_tv);
        landTabTitle = contentView.findViewById(R.id.zdtitleTv);
        houseTabTitle = contentView.findViewById(R.id.fwtitleTv);
        landEditLayout = contentView.findViewById(R.id.editl1);
        landCertLayout = contentView.findViewById(R.id.zsbhl);
        landCertLabel = contentView.findViewById(R.id.zsbhTv);
        landCertEdit = contentView.findViewById(R.id.zsbhEt);
        landAreaLabel = contentView.findViewById(R.id.mjNameTV);
        landAreaEdit = contentView.findViewById(R.id.mjEt);
        landOwnedAreaEdit = contentView.findViewById(R.id.zdczmjEt);
        landUseEdit = contentView.findViewById(R.id.zdqsxzEt);
        landEastEdit = contentView.findViewById(R.id.zdszdEt);
        landWestEdit = contentView.findViewById(R.id.zdszxEt);
        landSouthEdit = contentView.findViewById(R.id.zdsznEt);
        landNorthEdit = contentView.findViewById(R.id.zdszbEt);
        landDescEdit = contentView.findViewById(R.id.kzsmEt);
        landBoundaryCountLabel = contentView.findViewById(R.id.jzdgsTV);
        landBoundaryCountEdit = contentView.findViewById(R.id.gsEt);
        landUnitLabel = contentView.findViewById(R.id.dwTv);
        landMeasureRecycler = contentView.findViewById(R.id.reycler);
        landScanCountLabel = contentView.findViewById(R.id.scanTv);
        addScanTv = contentView.findViewById(R.id.addScan);
        scanRecycler = contentView.findViewById(R.id.scanRecycler);
        houseEditLayout = contentView.findViewById(R.id.editl12);
        houseCertLayout = contentView.findViewById(R.id.zsbhl1);
        houseCertLabel = contentView.findViewById(R.id.zsbhTv1);
        houseCertEdit = contentView.findViewById(R.id.zsbhEt1);
        houseAreaLabel = contentView.findViewById(R.id.mjNameTV1);
        houseAreaEdit = contentView.findViewById(R.id.mjEt1);
        houseBoundaryCountLabel = contentView.findViewById(R.id.jzdgsTV1);
        houseBoundaryCountEdit = contentView.findViewById(R.id.gsEt1);
        houseUnitLabel = contentView.findViewById(R.id.dwTv1);
        houseMeasureRecycler = contentView.findViewById(R.id.reycler1);
        houseScanCountLabel = contentView.findViewById(R.id.scanTv1);
        addHouseScanTv = contentView.findViewById(R.id.addScan1);
        houseScanRecycler = contentView.findViewById(R.id.scanRecycler1);
        houseOwnerView = contentView.findViewById(R.id.view_fwjg);
        houseOwnerNameLabel = contentView.findViewById(R.id.name_fwjg);
        houseOwnerValue = contentView.findViewById(R.id.tv_fwjg);
        floorCountView = contentView.findViewById(R.id.view_cs);
        floorCountLabel = contentView.findViewById(R.id.name_cs);
        floorIndexLabel = contentView.findViewById(R.id.name_szcs);
        floorIndexEdit = contentView.findViewById(R.id.et_szcs);
        floorCountEdit = contentView.findViewById(R.id.et_cs);
        ownedAreaEdit = contentView.findViewById(R.id.fwczmjEt);
        houseUsageEdit = contentView.findViewById(R.id.fwytEt);
        houseNatureEdit = contentView.findViewById(R.id.fwxzEt);
        buildingScaleEdit = contentView.findViewById(R.id.jzxgEt);
        houseDescEdit = contentView.findViewById(R.id.kzsmEt1);
        onlineLandScanRecycler = contentView.findViewById(R.id.onlinescan);
        onlineHouseScanRecycler = contentView.findViewById(R.id.onlinescan1);
        signLayout = contentView.findViewById(R.id.sign);
        qlrSignLabel = contentView.findViewById(R.id.qlrSignTv);
        qlrSignImage = contentView.findViewById(R.id.qlrSignIv);
        dcrSignLabel = contentView.findViewById(R.id.dcrSignTv);
        dcrSignImage = contentView.findViewById(R.id.dcrSignIv);
        this.setContentView(contentView);
        // 设置窗口的宽高
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        // 设置窗口可获得焦点
        this.setFocusable(true);
        // 设置颜色
        this.setBackgroundDrawable(new ColorDrawable(0x80000000));
    }

    /**
     * All listed views share this popup's onClick, which branches on the view id. The right-hand
     * title text is turned into the visible "保存" save action here.
     */
    private void bindClicks() {
        titleBackView.setOnClickListener(this);
        landTabTitle.setOnClickListener(this);
        houseTabTitle.setOnClickListener(this);
        qlrSignLabel.setOnClickListener(this);
        dcrSignLabel.setOnClickListener(this);
        dcrSignImage.setOnClickListener(this);
        qlrSignImage.setOnClickListener(this);
        saveText.setVisibility(View.VISIBLE);
        saveText.setText("保存");
        saveText.setOnClickListener(this);
        addScanTv.setOnClickListener(this);
        addHouseScanTv.setOnClickListener(this);
    }

    /**
     * Saves land first, then house, and always returns true, so onClick always calls onSave when a
     * callback is set. Each of the two saves calls updateData with the whole record when
     * dataManager is present.
     */
    private boolean saveAll() {
        saveLand();
        saveHouse();
        return true;
    }

    /**
     * Builds the house KZInfoBean from the form and stores it as JSON in the f_fwkzxx field, then
     * updates the record matched by f_id.
     */
    private void saveHouse() {
        Map<JZDMeasuerBean, String> measures = houseMeasureAdapter.getMetas();
        List<JZDMeasuerBean> fwbs = new ArrayList<>();
        // When the adapter holds no edited lengths, the stored rows are kept. Any exception while
        // parsing or reading the stored JSON is caught, which leaves the list empty.
        if (measures == null || measures.size() == 0) {
            try {
                KZInfoBean kzInfo = JSON.parseObject(taskFieldValues.get("f_fwkzxx"), KZInfoBean.class);
                if (kzInfo.getBeen() != null) {
                    fwbs = kzInfo.getBeen();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Set<JZDMeasuerBean> items = measures.keySet();
            for (JZDMeasuerBean key : items) {
                String value = measures.get(key);
                try {
                    double area = Double.parseDouble(value);
                    fwbs.add(new JZDMeasuerBean(key.getName(), area));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        KZInfoBean kzInfo = new KZInfoBean();
        // Only registration mode saves the certificate number. If a count is entered and no rows
        // exist, it creates count rows at 0.00, such as F1F2(米), F2F3(米) and F3F1(米) for a count
        // of 3. Text that is not an integer makes parseInt throw out of this method uncaught.
        if (registrationMode) {
            kzInfo.setZsbh(houseCertEdit.getText() != null ? houseCertEdit.getText().toString() : null);
            if (!TextUtils.isEmpty(houseBoundaryCountEdit.getText())) {
                int count = Integer.parseInt(houseBoundaryCountEdit.getText().toString());
                if (count > 0) {
                    if (fwbs.size() == 0) {
                        for (int i = 0; i < count; i++) {
                            if (i + 1 == count) {
                                fwbs.add(new JZDMeasuerBean("F" + (i + 1) + "F1(米)", 0.00));
                            } else {
                                fwbs.add(new JZDMeasuerBean("F" + (i + 1) + "F" + (i + 2) + "(米)", 0.00));

                            }
                        }
                    }

                }
            }
        }
        // Each field is saved as the raw text of its EditText, so an empty field is saved as an
        // empty string.
        kzInfo.setMj(houseAreaEdit.getText() != null ? houseAreaEdit.getText().toString() : "0");
        kzInfo.setGs(houseBoundaryCountEdit.getText() != null ? houseBoundaryCountEdit.getText().toString() : "0");
        kzInfo.setCs(floorCountEdit.getText() != null ? floorCountEdit.getText().toString() : "0");
        kzInfo.setSzcs(floorIndexEdit.getText() != null ? floorIndexEdit.getText().toString() : "0");
        kzInfo.setCzmj(ownedAreaEdit.getText() != null ? ownedAreaEdit.getText().toString() : "0");
        kzInfo.setFwyt(houseUsageEdit.getText() != null ? houseUsageEdit.getText().toString() : "");
        kzInfo.setFwxz(houseNatureEdit.getText() != null ? houseNatureEdit.getText().toString() : "");
        kzInfo.setJzxg(buildingScaleEdit.getText() != null ? buildingScaleEdit.getText().toString() : "0");
        kzInfo.setKzsm(houseDescEdit.getText() != null ? houseDescEdit.getText().toString() : "0");
        kzInfo.setFwjg(StringUtil.getStringIgnoreCase(selectedStructureId, "null", ""));
        if (CollectionUtil.isNotEmpty(fwbs)) {
            Collections.sort(fwbs, new NameComparator());
        }
        kzInfo.setBeen(fwbs);
        // The serialized JSON is written to the log at info level under the tag "dev-->".
        String kzJson = JSON.toJSONString(kzInfo);
        Log.i("dev-->", kzJson);
        // Writes the JSON into the first field named f_fwkzxx and mirrors it into the cache. The
        // record is updated by f_id even if no such field exists, and in that case the new JSON is
        // not stored.
        if (!TextUtils.isEmpty(kzJson) && configTuban != null) {
            List<TaskField> fields = configTuban.getTaskFields();
            for (TaskField field : fields) {
                if (field.f_fieldname.equals("f_fwkzxx")) {
                    field.setValue(kzJson);
                    taskFieldValues.put("f_fwkzxx", (String) field.getValue());
                    break;
                }
            }
            String whereClass = "f_id=?";
            String[] whereArgs = new String[]{taskFieldValues.get("f_id")};
            if (dataManager != null) {
                dataManager.updateData(configTuban, whereClass, whereArgs);
            }
        }
    }

    /**
     * Mirrors saveHouse for the land tab: same row sources, same generation of zeroed rows in
     * registration mode (T1T2(米) … Tn T1 style names with "T"), and the JSON is stored in
     * f_zdkzxx.
     */
    private void saveLand() {
        Map<JZDMeasuerBean, String> measures = landMeasureAdapter.getMetas();
        List<JZDMeasuerBean> jzbs = new ArrayList<>();
        // With no edited lengths, the rows come from the stored f_zdkzxx JSON. Parse failures are
        // caught and leave the list empty.
        if (measures == null || measures.size() == 0) {
            try {
                KZInfoBean kzInfo = JSON.parseObject(taskFieldValues.get("f_zdkzxx"), KZInfoBean.class);
                if (kzInfo.getBeen() != null) {
                    jzbs = kzInfo.getBeen();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Set<JZDMeasuerBean> items = measures.keySet();
            for (JZDMeasuerBean key : items) {
                String value = measures.get(key);
                try {
                    double area = Double.parseDouble(value);
                    jzbs.add(new JZDMeasuerBean(key.getName(), area));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        KZInfoBean kzInfo = new KZInfoBean();
        if (registrationMode) {
            kzInfo.setZsbh(landCertEdit.getText() != null ? landCertEdit.getText().toString() : null);
            if (!TextUtils.isEmpty(landBoundaryCountEdit.getText())) {
                // Text that is not an integer throws NumberFormatException from here, and nothing
                // catches it in this method or in saveAll.
                int count = Integer.parseInt(landBoundaryCountEdit.getText().toString());
                if (count > 0) {
                    if (jzbs.size() == 0) {
                        StringBuffer unitText = new StringBuffer();
                        for (int i = 0; i < count; i++) {
                            if (i + 1 == count) {
                                jzbs.add(new JZDMeasuerBean("T" + (i + 1) + "T1(米)", 0.00));
                            } else {
                                jzbs.add(new JZDMeasuerBean("T" + (i + 1) + "T" + (i + 2) + "(米)", 0.00));

                            }
                        }
                    }
                }
            }
        }
        kzInfo.setMj(landAreaEdit.getText() != null ? landAreaEdit.getText().toString() : "0");
        kzInfo.setGs(landBoundaryCountEdit.getText() != null ? landBoundaryCountEdit.getText().toString() : "0");
        kzInfo.setCzmj(landOwnedAreaEdit.getText() != null ? landOwnedAreaEdit.getText().toString() : "0");
        kzInfo.setZdqsxz(landUseEdit.getText() != null ? landUseEdit.getText().toString() : "");
        kzInfo.setZdszd(landEastEdit.getText() != null ? landEastEdit.getText().toString() : "");
        kzInfo.setZdszx(landWestEdit.getText() != null ? landWestEdit.getText().toString() : "");
        kzInfo.setZdszn(landSouthEdit.getText() != null ? landSouthEdit.getText().toString() : "");
        kzInfo.setZdszb(landNorthEdit.getText() != null ? landNorthEdit.getText().toString() : "");
        kzInfo.setKzsm(landDescEdit.getText() != null ? landDescEdit.getText().toString() : "");
        if (CollectionUtil.isNotEmpty(jzbs)) {
            Collections.sort(jzbs, new NameComparator());
        }
        kzInfo.setBeen(jzbs);

        String kzJson = JSON.toJSONString(kzInfo);
        Log.i("dev-->", kzJson);
        // Stores the JSON only in the first f_zdkzxx field, then writes the whole record through
        // dataManager by f_id when a manager is bound.
        if (!TextUtils.isEmpty(kzJson) && configTuban != null) {
            List<TaskField> fields = configTuban.getTaskFields();
            for (TaskField field : fields) {
                if (field.f_fieldname.equals("f_zdkzxx")) {
                    field.setValue(kzJson);
                    taskFieldValues.put("f_zdkzxx", (String) field.getValue());
                    break;
                }
            }
            String whereClass = "f_id=?";
            String[] whereArgs = new String[]{taskFieldValues.get("f_id")};
            if (dataManager != null) {
                dataManager.updateData(configTuban, whereClass, whereArgs);
            }
        }
    }

    /**
     * Holds nine fixed options with ids "1" to "9". Both constructors call this before bindData,
     * so setupPage can match a stored structure id against the list.
     */
    private void initStructures() {
        structureOptions.clear();
        structureOptions.add(new SelectBean("1", "钢筋混凝土  ", false));
        structureOptions.add(new SelectBean("2", "混合", false));
        structureOptions.add(new SelectBean("3", "砖木", false));
        structureOptions.add(new SelectBean("4", "砖混", false));
        structureOptions.add(new SelectBean("5", "土木", false));
        structureOptions.add(new SelectBean("6", "土石", false));
        structureOptions.add(new SelectBean("7", "砖", false));
        structureOptions.add(new SelectBean("8", "土", false));
        structureOptions.add(new SelectBean("9", "其他", false));
    }

    /**
     * Receives a Base64 signature image for the given request code. Empty input, an unknown code
     * or a missing record leaves everything unchanged, so bindData must have run first. The image
     * is stored in the matching task field and the cache, then shown in place of its label.
     */
    public void setSignature(int request, String base64) {
        if (TextUtils.isEmpty(base64)) {
            return;
        }
        // The investigator signature goes to f_dcrqm and the owner signature to f_qlrqm. The
        // record is not written to storage here; that happens on the next save.
        if (request == DCR_SIGN_REQUEST) {
            if (configTuban != null) {
                List<TaskField> fields = configTuban.getTaskFields();
                for (TaskField field : fields) {
                    if (field.f_fieldname.equals("f_dcrqm")) {
                        field.setValue(base64);
                        taskFieldValues.put("f_dcrqm", base64);
                        break;
                    }
                }
                if (dcrSignImage != null) {
                    dcrSignImage.setVisibility(View.VISIBLE);
                    dcrSignLabel.setVisibility(View.GONE);
                    dcrSignImage.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(base64), 0, Base64Codec.decode(base64).length));
                }
            }
        } else if (request == QLR_SIGN_REQUEST) {
            if (configTuban != null) {
                List<TaskField> fields = configTuban.getTaskFields();
                for (TaskField field : fields) {
                    if (field.f_fieldname.equals("f_qlrqm")) {
                        field.setValue(base64);
                        taskFieldValues.put("f_qlrqm", base64);
                        break;
                    }
                }
                if (qlrSignImage != null) {
                    qlrSignImage.setVisibility(View.VISIBLE);
                    qlrSignLabel.setVisibility(View.GONE);
                    qlrSignImage.setImageBitmap(BitmapFactory.decodeByteArray(Base64Codec.decode(base64), 0, Base64Codec.decode(base64).length));
                }
            }
        }
    }

    /**
     * Replaces the local scan list for type 0 (land) or any other value (house) and updates the
     * count label. medias must not be null, because its size is read.
     */
    public void setScanImages(int type, List<Media> medias) {
        if (type == 0) {
            landScanAdapter.setDatas(medias);
            String landScanHint = "";
            if (registrationMode) {
                landScanHint = "宗地图扫描件(张):";
            } else {
                landScanHint = "宗地草图照片(张):";
            }
            landScanCountLabel.setText(landScanHint + medias.size());
        } else {
            houseScanAdapter.setDatas(medias);
            String houseScanHint = "";
            if (registrationMode) {
                houseScanHint = "房屋图扫描件(张):";
            } else {
                houseScanHint = "房屋草图照片(张):";
            }
            houseScanCountLabel.setText(houseScanHint + medias.size());
        }
    }

    /**
     * Must be called once after construction and before use. It stores the record, the mode flags
     * and the data manager, then builds the page through setupPage.
     */
    public void bindData(ConfigTaskTuban configTuban, boolean registrationMode, boolean isLandMode, ConfigTaskDataManager dataManager) {
        this.configTuban = configTuban;
        this.registrationMode = registrationMode;
        this.landTabSelected = isLandMode;
        this.dataManager = dataManager;
        setupPage();
    }

    public void setCallback(MeasureCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows online scans that are not already present locally. Each online item is checked by id
     * against the local list for its type (202 land, 203 house), and items of any other type are
     * ignored. For example, online land ids a and b with a local land id b show only a.
     */
    public void showOnlineScans(List<Media> onlineScans) {
        List<Media> localLandScans = null;
        List<Media> localHouseScans = null;
        if (dataManager != null) {
            String whereClass = "f_galleryid=? and f_typetype = ? ";
            String[] whereArgs = new String[]{taskFieldValues.get("f_id"), String.valueOf(202)};
            localLandScans = dataManager.selectMedias(whereClass, whereArgs, "order by f_time desc", null, new StringBuffer());

            whereClass = "f_galleryid=? and f_typetype = ? ";
            whereArgs = new String[]{taskFieldValues.get("f_id"), String.valueOf(203)};
            localHouseScans = dataManager.selectMedias(whereClass, whereArgs, "order by f_time desc", null, new StringBuffer());
        }
        // With an empty or null online list, neither online recycler is touched, so anything shown
        // earlier stays on screen.
        if (CollectionUtil.isNotEmpty(onlineScans)) {
            List<Media> landOnlineScans = new ArrayList<>();
            List<Media> houseOnlineScans = new ArrayList<>();
            for (Media item : onlineScans) {
                if (item.getTypeType() == 202) {
                    boolean isLocal = false;
                    if (CollectionUtil.isNotEmpty(localLandScans)) {
                        for (Media local : localLandScans) {
                            if (local.getId().equals(item.getId())) {
                                isLocal = true;
                                break;
                            }
                        }
                    }
                    if (isLocal == false) {
                        landOnlineScans.add(item);
                    }
                } else if (item.getTypeType() == 203) {
                    boolean isLocal = false;
                    if (CollectionUtil.isNotEmpty(localHouseScans)) {
                        for (Media local : localHouseScans) {
                            if (local.getId().equals(item.getId())) {
                                isLocal = true;
                                break;
                            }
                        }
                    }
                    if (isLocal == false) {
                        houseOnlineScans.add(item);
                    }
                }
            }
            // Each call attaches a new adapter. Taps on an online image call callback without a
            // null check, so setCallback must have been called before the user can preview.
            if (onlineLandScanRecycler != null) {
                onlineLandScanRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                OnlineScanImgAdapter scanImgAdapter = new OnlineScanImgAdapter();
                onlineLandScanRecycler.setAdapter(scanImgAdapter);
                scanImgAdapter.setDatas(landOnlineScans);
                scanImgAdapter.setChoseScanListener(new OnlineScanImgAdapter.ChoseScanListener() {
                    @Override
                    public void onChoseScan() {

                    }

                    @Override
                    public void onShowImg(List<Media> datas, int position) {
                        callback.onShowImgs(datas, position, 0, true);
                    }
                });
            }
            if (onlineHouseScanRecycler != null) {
                onlineHouseScanRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                OnlineScanImgAdapter scanImgAdapter = new OnlineScanImgAdapter();
                onlineHouseScanRecycler.setAdapter(scanImgAdapter);
                scanImgAdapter.setDatas(houseOnlineScans);
                scanImgAdapter.setChoseScanListener(new OnlineScanImgAdapter.ChoseScanListener() {
                    @Override
                    public void onChoseScan() {

                    }

                    @Override
                    public void onShowImg(List<Media> datas, int position) {
                        callback.onShowImgs(datas, position, 1, true);
                    }
                });
            }
        }
    }

    /**
     * Routes clicks by view id. Back dismisses the popup without saving, the title save button
     * saves everything and then notifies the host, and the tab titles switch the visible edit
     * layout.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                dismiss();
                break;
            case R.id.title_right_tv:
                boolean save = saveAll();
                if (save && callback != null) {
                    callback.onSave();
                }
                break;
            case R.id.zdtitleTv:
                // Switching happens only when the tapped tab is not already selected, so repeated
                // taps change nothing.
                if (landTabTitle.isSelected() == false) {
                    landTabTitle.setSelected(true);
                    houseTabTitle.setSelected(false);
                    landEditLayout.setVisibility(View.VISIBLE);
                    houseEditLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.fwtitleTv:
                if (houseTabTitle.isSelected() == false) {
                    landTabTitle.setSelected(false);
                    houseTabTitle.setSelected(true);
                    landEditLayout.setVisibility(View.GONE);
                    houseEditLayout.setVisibility(View.VISIBLE);
                }
                break;
            // The add buttons call onSelectScan with the same type codes as the scan adapters (0
            // land, 1 house).
            case R.id.addScan:
                if (callback != null) {
                    callback.onSelectScan(0);
                }
                break;
            case R.id.addScan1:
                if (callback != null) {
                    callback.onSelectScan(1);
                }
                break;
            case R.id.qlrSignIv:
            case R.id.qlrSignTv:
                // Opens SignActivity with the owner request code as the "REQUESTCODE" extra. The
                // result is applied only when the host calls setSignature with that code.
                Intent intent = new Intent(context, SignActivity.class);
                intent.putExtra("REQUESTCODE", QLR_SIGN_REQUEST);
                context.startActivity(intent);
                break;
            case R.id.dcrSignIv:
            case R.id.dcrSignTv:
                // Does the same for the investigator signature, using DCR_SIGN_REQUEST.
                intent = new Intent(context, SignActivity.class);
                intent.putExtra("REQUESTCODE", DCR_SIGN_REQUEST);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Orders segment rows by the point number after the first character of their names, then by
     * the first two characters. For example, "T1T2(米):" comes before "T2T3(米):", and "T10T1"
     * comes after "T9T10". Names sharing both, or of length 2 or less, compare equal. Because
     * Collections.sort is stable, such rows keep their incoming order.
     */
    private class NameComparator implements Comparator {
        /**
         * Identical names compare equal at once. Otherwise point numbers are compared first, and
         * equal numbers fall back to the two-character prefix; for example, "F1T2" sorts before
         * "T1T2" because "F1" is less than "T1". A null name would throw NullPointerException.
         */
        public int compareByNamePrefix(JZDMeasuerBean o1, JZDMeasuerBean o2) {
            String name1 = (o1).getName();
            String name2 = (o2).getName();
            int result = 0;
            if (name1.equals(name2)) {
                return result;
            } else {
                if (name1.length() > 2 && name2.length() > 2) {
                    result = Integer.compare(leadingNumber(name1), leadingNumber(name2));
                    if (result == 0) {
                        String prefix1 = name1.substring(0, 2);
                        String prefix2 = name2.substring(0, 2);
                        result = prefix1.compareTo(prefix2);
                    }
                }
            }
            return result;
        }

        /**
         * Reads the digits that start at index 1; for example, "T12T13(米)" gives 12, and a name
         * with no digit there gives 0. A run of digits too large for an int makes parseInt throw.
         */
        private int leadingNumber(String name) {
            int end = 1;
            while (end < name.length() && Character.isDigit(name.charAt(end))) {
                end++;
            }
            return end > 1 ? Integer.parseInt(name.substring(1, end)) : 0;
        }

        /**
         * Raw Comparator entry point. Any element that is not a JZDMeasuerBean makes the cast
         * throw ClassCastException.
         */
        @Override
        public int compare(Object o1, Object o2) {
            return compareByNamePrefix((JZDMeasuerBean) o1, (JZDMeasuerBean) o2);
        }
    }

    /**
     * Normalizes decimal input while it is typed. Each correction calls setText, which runs this
     * watcher again on the corrected text. Every correction shortens or completes the text, so the
     * repeated calls settle.
     */
    private class DecimalTextWatcher implements TextWatcher {

        private EditText editText;
        private int maxDecimals = 2; // 设置最大小数位数为2

        public DecimalTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 在文本改变之前调用
        }

        /**
         * Applies three rules in order: cut to two decimals, prefix a lone dot with 0, and drop
         * digits typed after a leading 0 that is not followed by a dot.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 当文本改变时调用
            if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > maxDecimals) {
                // Example: "3.456" has three digits after the dot, so it is cut to index 1 + 2 + 1
                // = 4, giving "3.45", and the cursor moves to the end.
                s = s.toString().subSequence(0, s.toString().indexOf(".") + maxDecimals + 1);
                editText.setText(s);
                editText.setSelection(s.length());
            }

            // Example: a lone "." becomes "0.", and the cursor is placed after the dot at index 2.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }

            if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                // Example: "05" becomes "0" and "00" becomes "0", while "0.5" passes because the
                // second character is the dot.
                if (!s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                    return;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 在文本改变之后调用
        }
    }

    /**
     * Host-side hooks. In every call, type 0 means land and 1 means house.
     */
    public interface MeasureCallback {
        /**
         * Called by the add buttons and the local scan adapters when the user wants to pick
         * images. The host is expected to return them through setScanImages with the same type.
         */
        public void onSelectScan(int position);

        /**
         * Asks the host to preview datas starting at position. isOnlinePreview is true only for
         * the online scan lists.
         */
        public void onShowImgs(List<Media> datas, int position, int type, boolean isOnlinePreview);

        /**
         * Called after saveAll, which at that point has written both land and house JSON into the
         * record.
         */
        public void onSave();
    }
}
