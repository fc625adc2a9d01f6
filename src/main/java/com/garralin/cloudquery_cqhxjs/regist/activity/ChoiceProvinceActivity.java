/*
 * Lets the user pick several provinces or several business types from a list and hands the picks
 * back to the calling screen. onCreate reads the "type" and "choice" extras, binds the views and
 * listeners, then initData fills dataList and marks the items already named in choice. Type 2
 * shows the list passed in the "data" extra through WorkTypeAdapter, with the search box and side
 * bar hidden. Any other type builds the province list, sorts it by pinyin and shows it through
 * ProvinceAdapter, where typing filters it and the side bar jumps to a letter. Row clicks toggle
 * isChose on the shared DataBean objects, and the completion button reads those flags back from
 * dataList to build the result.
 */
package com.garralin.cloudquery_cqhxjs.regist.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_cqhxjs.R;
import com.garralin.cloudquery_cqhxjs.regist.DataBean;
import com.garralin.cloudquery_cqhxjs.regist.PinYinComparator;
import com.garralin.cloudquery_cqhxjs.regist.PinyinUtil;
import com.garralin.cloudquery_cqhxjs.regist.SideBar;
import com.garralin.cloudquery_cqhxjs.regist.holder.ProvinceAdapter;
import com.garralin.cloudquery_cqhxjs.regist.holder.WorkTypeAdapter;
import com.garralin.cloudquery_cqhxjs.util.ActivityCollector;
import com.garralin.cloudquery_cqhxjs.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选省市和业务类型
 */
public class ChoiceProvinceActivity extends Activity {
    private EditText searchEdit;
    private ListView listView;
    private SideBar sideBar;
    private ProvinceAdapter provinceAdapter;
    private WorkTypeAdapter workTypeAdapter;
    /**
     * Full item list; the adapters and filteredList hold these same DataBean objects, so a toggle
     * made while a filtered list is shown is still seen here when the result is built.
     */
    private List<DataBean> dataList= new ArrayList<>();
    /**
     * Reused buffer for the result string, cleared at the start of each completion click.
     */
    private StringBuffer result=new StringBuffer();
    private int type;  //2 表示业务类型，其他表示省
    /**
     * Previous result in the form "names#codes", both parts comma-separated; only the part before
     * the first '#' is used to mark items.
     */
    private String choice; //已经选中的项
    /**
     * Current search result, or dataList itself once the search text is emptied; it is null until
     * the first text change, and then the side bar searches dataList.
     */
    private List<DataBean> filteredList;

    /**
     * Wires the side bar and the search box; onCreate calls it before initData, so both listeners
     * are in place before any data is shown.
     */
    private void setupListeners(){
        sideBar.setOnStrSelectCallBack(new SideBar.OnStrSelectCallBack() {
            @Override
            public void onStrSelect(int position, String str) {
                //该字母首次出现的位置
                if(dataList!=null ){
                    // Searches the list that is on screen, so the index passed to setSelection
                    // matches the adapter rows; e.g. rows with initials A, A, B and the letter "b"
                    // select row 2.
                    List<DataBean> shown = filteredList != null ? filteredList : dataList;
                    for (int i = 0; i <shown.size() ; i++) {
                        if(str.equalsIgnoreCase(shown.get(i).getFirstPinYin())){
                            listView.setSelection(i);
                            return;
                        }
                    }
                }

            }
        });

        //设置查询过滤
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including deletions, so clearing the box restores the full
                // list.
                filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * A name matches if it contains the text ignoring case, or if its pinyin starts with it; e.g.
     * "he" matches when the uppercased name contains "HE" or the uppercased pinyin begins with
     * "HE". The matches are then sorted and given to the province adapter.
     */
    private void filterData(String filterStr) {
        filteredList = new ArrayList<DataBean>();

        if (TextUtils.isEmpty(filterStr)) {
            // Empty text uses dataList itself rather than a copy, so the sort below reorders
            // dataList too.
            filteredList = dataList;
        } else  {
            for (DataBean dataBean : dataList) {
                String name = dataBean.getName();
                if (name.toUpperCase().indexOf(filterStr.toString().toUpperCase()) != -1 || PinyinUtil.toPinyin(name).toUpperCase()
                        .startsWith(filterStr.toString().toUpperCase()) ) {
                    filteredList.add(dataBean);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filteredList, new PinYinComparator());
        // Only the province adapter is updated; the search box that calls this is hidden in
        // business-type mode.
        provinceAdapter.setDataList(filteredList);
    }

    /**
     * 初始化省和工作数据
     */
    private void initData() {
        //初始化业务数据
        if(type==2){
            // Marks each item whose name exactly equals one of the previously chosen names; the
            // inner loop stops at the first match for each item.
            if(!TextUtils.isEmpty(choice)){
                String[] choiceList = choice.split("#")[0].split(",");
                for(int i=0;i<dataList.size();i++){
                    for (int j = 0; j <choiceList.length ; j++) {
                        if(dataList.get(i).getName().equals(choiceList[j])){
                            dataList.get(i).isChose = true;
                            break;
                        }
                    }
                }
            }
            // The adapter keeps this same list, so its click toggles change the flags the
            // completion button reads.
            workTypeAdapter=new WorkTypeAdapter(ChoiceProvinceActivity.this,dataList);
            listView.setAdapter( workTypeAdapter);
        }else { //初始化省份数据
            for (int i = 0; i <34 ; i++) { //共34个省市 创建每一个省市的对象
                // Each getProvince entry is split on '#' and its first two parts go to the
                // DataBean constructor; the index runs from 0 to 33.
                DataBean dataBean = new DataBean(PinyinUtil.getProvince(i).split("#")[0], PinyinUtil.getProvince(i).split("#")[1]);
                dataList.add(dataBean);
            }
            // Sorting comes before marking and before the adapter is made, so the side bar search
            // and the index headers work on pinyin order.
            Collections.sort(dataList, new PinYinComparator());
            //回显
            if(!TextUtils.isEmpty(choice)){
                String[] choiceList = choice.split("#")[0].split(",");
                for(int i=0;i<dataList.size();i++){
                    for ( int j = 0; j <choiceList.length ; j++) {
                        if(dataList.get(i).getName().equals(choiceList[j])){
                            dataList.get(i).isChose = true;
                            break;
                        }
                    }
                }
            }
            provinceAdapter=new ProvinceAdapter(ChoiceProvinceActivity.this, dataList);
            listView.setAdapter(provinceAdapter);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
        setContentView(R.layout.activity_choice_province);

        //类型(type) 2 表示业务类型，其他表示选省 ,已经选中的项（choice）
        type=Integer.parseInt(getIntent().getStringExtra("type"));
        // The "type" extra read just above must hold a decimal integer string; a missing or
        // non-numeric value makes Integer.parseInt throw.
        choice=getIntent().getStringExtra("choice");

        searchEdit=findViewById(R.id.friend_search);
        listView=findViewById(R.id.listView);
        sideBar=findViewById(R.id.sidebar);
        TextView titleComplete = findViewById(R.id.title_complete);
        TextView title = findViewById(R.id.title_name);
        ImageView ivBack = findViewById(R.id.title_iv_back);
        LinearLayout llSearch = findViewById(R.id.ll_search);
        //工作类型从上个页面获取业务类型数据
        if(type==2){
            sideBar.setVisibility(View.GONE);
            llSearch.setVisibility(View.GONE);
            title.setText("业务类型");
            // Business types come from the caller as a serializable list that replaces the empty
            // list made at field initialisation; only this mode reads the "data" extra.
            dataList=(List<DataBean>)getIntent().getSerializableExtra("data");
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                result.setLength(0);   //将长度设置为0清空StringBuffer
                // First pass collects the chosen names in list order, each followed by a comma.
                for(int i=0;i<dataList.size();i++){
                    if(dataList.get(i).isChose){
                        result.append(dataList.get(i).getName());
                        result.append(",");
                    }
                }
                // Worked example: chosen items A with code 1 and B with code 2 give "A,B,", then
                // "A,B" once the trailing comma is dropped, then "A,B#1,2," and finally "A,B#1,2".
                if(result.length()>0){
                    result.deleteCharAt(result.length()-1);
                    result.append("#");
                    for(int i=0;i<dataList.size();i++){
                        if(dataList.get(i).isChose){
                            result.append(dataList.get(i).getCode());
                            result.append(",");
                        }
                    }

                    if(result.length()>0){
                        result.deleteCharAt(result.length()-1);
                    }
                    Intent intent=new Intent();
                    Bundle bundle=new Bundle();
                    // The result key depends on the mode: "work" for business types, "province"
                    // otherwise.
                    if(type==2){
                        bundle.putString("work",result.toString().trim());
                    }else{
                        bundle.putString("province",result.toString().trim());
                    }

                    intent.putExtras(bundle);
                    setResult(RESULT_OK,intent);//返回待传的值
                    finish();
                }else {  //提示用户选择
                    if(type==2){ //表示业务类型
                        ToastUtil.showMsg(ChoiceProvinceActivity.this,"请选择业务类型！");
                    }else {
                        ToastUtil.showMsg(ChoiceProvinceActivity.this,"请选择省份！");
                    }

                }
            }
        });

        // initData must run after the views are found, because it sets the adapter on listView.
        setupListeners();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the addActivity call in onCreate.
        ActivityCollector.removeActivity(this);
    }
}
