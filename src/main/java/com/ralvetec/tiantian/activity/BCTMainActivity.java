/*
 * Shows one page of the BCTBean list passed in the launching intent, sorted by pinyin and grouped
 * under first-letter section headers. onCreate reads the page index and the full list from the
 * extras, initView wires the back button and the list click that opens BCTRescordActivity, and
 * initData fills the adapter from the page that getBCT slices out. initView must run first because
 * initData adds rows to the adapter it creates. The adapter and the grouping scratch values temp
 * and elements are static, so every instance of this class shares them.
 */
package com.ralvetec.tiantian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.ContentListElement;
import com.ralvetec.tiantian.control.CustomerListAdapter;
import com.ralvetec.tiantian.control.ListElement;
import com.ralvetec.tiantian.conts.ImageConsts;
import com.ralvetec.tiantian.data.BCTBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * desc   : BCT回顾页面
 */
public class BCTMainActivity extends BaseActivity {
    /**
     * Request code used when starting BCTRescordActivity from a list click.
     */
    private static final int BCTMAIN = 0;

    private ProgressDialog m_Dialog;

    private ArrayList<BCTBean> list_BCT = new ArrayList<BCTBean>();
    private ArrayList<BCTBean> list_BCT_page = new ArrayList<BCTBean>();


    /**
     * Scratch state for the grouping loop in initData: the current initial and its collected rows;
     * both are reset at the start of each initData.
     */
    static String temp = null;
    static List<ListElement> elements = null;

    private ListView mListView;
    /**
     * Static, but replaced by a new adapter in every initView; the click listener reads whichever
     * adapter is current at click time.
     */
    private static CustomerListAdapter adapter = null;

    private Button backBtn; // 返回按钮
    private Button bookmarksBtn;

    /**
     * Zero-based page index read from the extras (default 0); getBCT multiplies it by
     * ImageConsts.range to find the page start.
     */
    private int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bctmain);

        Intent intent = getIntent();
        Log.e("intent", intent + "");
        Bundle bundle = intent.getExtras();

        position = bundle.getInt("position", 0);
        list_BCT = bundle.getParcelableArrayList("BCTBean");

        initView();

        initData();
    }

    /**
     * 初始化所有组件
     */
    private void initView() {
        // 返回按钮
        backBtn = findViewById(R.id.bct_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        adapter = new CustomerListAdapter(this);

        // 设置数据
        mListView = findViewById(R.id.bct_listView);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // 实现点击事件
            @Override
            public void onItemClick(AdapterView<?> parent, // The AdapterView
                                    // where the click
                                    // happened.
                                    View view, // The view within the AdapterView
                                    // that was clicked
                                    int position, // The position of the view in the
                                    // adapter.
                                    long id // The row id of the item that was
                                    // clicked
            ) {
                // 获取内容，并获取汉字
                ContentListElement element = (ContentListElement) adapter.getList().get(position);

                // The row's text1 is the Chinese text that initData set from BCTBean.getCn(),
                // passed on as the "cn" extra.
                Intent intent = new Intent();
                intent.putExtra("cn", element.getText1());
                intent.setClass(CSFactory.getCurContext(), BCTRescordActivity.class);
                startActivityForResult(intent, BCTMAIN);
            }
        });
    }

    /**
     * 初始化所有数据
     */
    private void initData() {
        list_BCT_page = getBCT();

        if (!list_BCT_page.isEmpty()) {
            // Sorts ascending by pinyin with String.compareTo, which is case-sensitive; the
            // grouping loop below needs equal initials to sit next to each other.
            Collections.sort(list_BCT_page, new Comparator<BCTBean>() {
                @Override
                public int compare(BCTBean object1, BCTBean object2) {

                    return object1.getPinyin().compareTo(object2.getPinyin());
                }
            });
        }

        boolean first = true;

        // 初始化结果集
        temp = null;
        elements = null;

        for (int i = 0; i < list_BCT_page.size(); i++) {
            BCTBean bctBean = list_BCT_page.get(i);

            // Section key is the upper-cased first pinyin character; an empty pinyin string would
            // throw StringIndexOutOfBoundsException here.
            String py = bctBean.getPinyin().substring(0, 1).toUpperCase();
            Log.e(py, py);
            // 首次比较
            if (first) {
                first = false;
                temp = py;

                elements = new ArrayList<ListElement>();
                ContentListElement element = new ContentListElement(CSFactory.getCurContext());
                element.setText1(bctBean.getCn());
                element.setText2(bctBean.getEn());
                elements.add(element);
            } else {
                // A new initial closes the current group: its header and rows go to the adapter
                // before a new group starts. Example pinyins "an", "ba", "bo" give header A with
                // one row, then header B with two rows.
                if (!temp.equals(py)) {
                    // 添加结果
                    adapter.addSectionHeaderItem(temp);
                    adapter.addList(elements);

                    // 初始化结果集
                    temp = py;
                    elements = new ArrayList<ListElement>();
                    ContentListElement element = new ContentListElement(CSFactory.getCurContext());
                    element.setText1(bctBean.getCn());
                    element.setText2(bctBean.getEn());
                    elements.add(element);
                } else {
                    ContentListElement element = new ContentListElement(CSFactory.getCurContext());
                    element.setText1(bctBean.getCn());
                    element.setText2(bctBean.getEn());
                    elements.add(element);
                }
            }

        }

        // 添加最后一组的结果
        adapter.addSectionHeaderItem(temp);
        // Flushes the last group, which the loop never flushes. For an empty page the loop does
        // not run, so a null header and a null list are passed here.
        adapter.addList(elements);
    }

    private ArrayList<BCTBean> getBCT() {

        ArrayList<BCTBean> result = new ArrayList<BCTBean>();

        // Page bounds are [position*range, (position+1)*range), with the end clipped to the list
        // size. Example: range 10, position 2, 25 items gives indices 20 to 24; a start past the
        // end returns an empty list.
        int end = (position + 1) * ImageConsts.range;

        if (end > list_BCT.size()) {
            end = list_BCT.size();
        }

        for (int i = position * ImageConsts.range; i < end; i++) {
            result.add(list_BCT.get(i));
        }

        return result;
    }

}
