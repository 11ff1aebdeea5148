/*
 * Shows the saved bookmarks in one ListView that switches between a words adapter and a sentences
 * adapter. onCreate builds the views, then BookmarksLoader creates AppData and runs initData on a
 * background thread. initData splits the beans by flag, sorts them by pinyin and fills both
 * adapters with first-letter sections; onPostExecute then shows the words list. The
 * words_sentence_isSelected field decides which list the item-click, sort and edit handlers act
 * on. The sort buttons re-sort and rebuild the chosen adapter, and the edit button sends the
 * chosen list to DeleteActivity, whose returned list onActivityResult sorts and displays.
 */
package com.ralvetec.tiantian.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralvetec.tiantian.R;
import com.ralvetec.tiantian.control.CSFactory;
import com.ralvetec.tiantian.control.ContentListElement;
import com.ralvetec.tiantian.control.CustomerListAdapter;
import com.ralvetec.tiantian.control.ListElement;
import com.ralvetec.tiantian.data.AppData;
import com.ralvetec.tiantian.data.BookmarksBean;
import com.ralvetec.tiantian.data.SearchRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * desc   : 收藏
 */
public class BookmarksActivity extends BaseActivity {
    /**
     * Request codes. BOOKMARKSEDIT_WORD and BOOKMARKSEDIT_SENTENCE are also sent to DeleteActivity
     * as the "flag" extra and matched again in onActivityResult.
     */
    private static final int BCTRESCORD = 0;
    /**
     * Request codes for the screens started from this one; the two edit codes also travel to
     * DeleteActivity as the "flag" extra.
     */
    private static final int MAKESENTENCE = 1;
    private static final int SEARCHRECORD = 2;
    public static final int BOOKMARKSEDIT_WORD = 3;
    public static final int BOOKMARKSEDIT_SENTENCE = 4;

    /**
     * Created in the loader's onPreExecute and dismissed in its onPostExecute.
     */
    private ProgressDialog m_Dialog;

    private Button m_back;
    private Button m_sort;
    private RelativeLayout m_sortLayout;
    private Button m_sortByChar;
    private Button m_sortByTime;
    private Button m_edit;
    private Button m_words;
    private Button m_sentence;

    /**
     * All bookmarks from AppData; initData copies flags 0 and 1 into the word list and flag 2 into
     * the sentence list, and drops any other flag.
     */
    private ArrayList<BookmarksBean> list_Bookmarks = new ArrayList<BookmarksBean>(); // 收藏表
    private ArrayList<BookmarksBean> list_Bookmarks_word = new ArrayList<BookmarksBean>(); // 收藏表
    private ArrayList<BookmarksBean> list_Bookmarks_sentence = new ArrayList<BookmarksBean>(); // 收藏表


    private ListView mListView;
    /**
     * Both adapters are created in initView and filled later by the format methods, which append;
     * every rebuild therefore clears the adapter first.
     */
    private CustomerListAdapter adapter_words = null;
    private CustomerListAdapter adapter_sentence = null;

    private EditText bookmarks_edittext;

    /**
     * Created in the loader's doInBackground and null until then; the word click handler needs it.
     */
    private AppData appData;

    /**
     * Set by the bottom-bar buttons; starts at 0, matching the words adapter shown when loading
     * ends.
     */
    private int words_sentence_isSelected = 0; // 0: 字词, 1: 文句

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置布局
        setContentView(R.layout.bookmarks);

        initView();

        // Keeps the soft keyboard hidden on entry even though the screen has an EditText.
        hidePad();

        // Loading runs off the main thread; the list stays without an adapter until onPostExecute.
        new BookmarksLoader().execute((Void) null);
    }

    /**
     * 实现隐藏键盘
     */
    private void hidePad() {
        // 隐藏键盘
        // 默认软键盘不显示
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 初始化所有组件
     */
    private void initView() {
        adapter_words = new CustomerListAdapter(this);
        adapter_sentence = new CustomerListAdapter(this);

        // 设置数据
        mListView = findViewById(R.id.bookmarks_listview);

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
                switch (words_sentence_isSelected) {
                    case 0:
                        // 获取内容，并获取汉字
                        ContentListElement element_words = (ContentListElement) adapter_words.getList().get(position);

                        SearchRecord record = new SearchRecord();

                        // Looks up a search record by the row's Chinese text: if one exists it
                        // opens SearchRecordActivity with the serialized record, otherwise
                        // BCTRescordActivity with the text as "cn".
                        record = appData.getSearchRecordFromBookmarks(element_words.getText1());

                        if (record != null) {
                            Intent newIntent = new Intent();

                            // Bundle对象，用来存放数据
                            Bundle bundle = new Bundle();

                            // 将Bundle添加到Intent
                            bundle.putSerializable("record", record);
                            newIntent.putExtras(bundle);


                            newIntent.setClass(CSFactory.getCurContext(),
                                    SearchRecordActivity.class);
                            startActivityForResult(newIntent, SEARCHRECORD);
                        } else {
                            Intent intent = new Intent();
                            intent.putExtra("cn", element_words.getText1());
                            intent.setClass(CSFactory.getCurContext(), BCTRescordActivity.class);
                            startActivityForResult(intent, BCTRESCORD);
                        }
                        break;
                    case 1:
                        // 获取内容，并获取汉字
                        ContentListElement element_sentence = (ContentListElement) adapter_sentence.getList().get(position);

                        // The pinyin comes from the first sentence bookmark whose Chinese text
                        // equals the row's text1; when none matches, null is sent as the "pinyin"
                        // extra.
                        String pinyin_sentence = null;
                        for (BookmarksBean bookmarksBean : list_Bookmarks_sentence) {
                            if (element_sentence.getText1().equals(bookmarksBean.getCn())) {
                                pinyin_sentence = bookmarksBean.getPinyin();
                                break;
                            }
                        }
                        Intent intent = new Intent();
                        // "tag" tells MakeSentenceActivity that it was opened from bookmarks;
                        // "sentence" carries the user's sentence shown as the row's second text.
                        intent.putExtra("tag", "Bookmarks");
                        intent.putExtra("word", element_sentence.getText1());
                        intent.putExtra("sentence", element_sentence.getText2());
                        intent.putExtra("pinyin", pinyin_sentence);
                        intent.setClass(CSFactory.getCurContext(), MakeSentenceActivity.class);
                        startActivityForResult(intent, MAKESENTENCE);
                        break;
                }

            }
        });

        m_sortLayout = findViewById(R.id.bookmarks_sort);
        m_sort = findViewById(R.id.bookmarsk_sort);
        m_sort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the sort panel: GONE becomes VISIBLE; VISIBLE or any other state becomes
                // GONE.
                if (m_sortLayout.getVisibility() == View.GONE) {
                    m_sortLayout.setVisibility(View.VISIBLE);
                    return;
                }
                m_sortLayout.setVisibility(View.GONE);
            }
        });

        m_sortByChar = findViewById(R.id.bookmarks_sort1);
        m_sortByChar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (words_sentence_isSelected) {
                    case 0:
                        // defaultSort re-sorts both lists, but only the selected adapter is
                        // cleared and rebuilt; setting the adapter again redraws the list.
                        defaultSort();
                        adapter_words.clear();
                        formatWordAdapter();
                        mListView.setAdapter(adapter_words);
                        break;
                    case 1:
                        defaultSort();
                        adapter_sentence.clear();
                        formatSentenceAdapter();
                        mListView.setAdapter(adapter_sentence);
                        break;
                }

            }
        });

        m_sortByTime = findViewById(R.id.bookmarks_sort2);
        m_sortByTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (words_sentence_isSelected) {
                    case 0:
                        // The time order is rebuilt without section headers, because
                        // formatWordAdapterByTime adds one flat list.
                        sortByTime();
                        adapter_words.clear();
                        formatWordAdapterByTime();
                        mListView.setAdapter(adapter_words);
                        break;
                    case 1:
                        sortByTime();
                        adapter_sentence.clear();
                        formatSentenceAdapterByTime();
                        mListView.setAdapter(adapter_sentence);
                        break;
                }
            }
        });

        m_edit = findViewById(R.id.bookmarks_edit);
        m_edit.setOnClickListener(new View.OnClickListener() {
            // 实现点击事件
            @Override
            public void onClick(View v) {
                switch (words_sentence_isSelected) {
                    case 0:
                        Intent intent_words = new Intent();

                        // 转参和转向
                        intent_words.putExtra("flag", BOOKMARKSEDIT_WORD);
                        // Sends the current word list; DeleteActivity gets the matching flag, and
                        // the same code comes back to onActivityResult.
                        intent_words.putParcelableArrayListExtra("list_Bookmarks", list_Bookmarks_word);

                        intent_words.setClass(CSFactory.getCurContext(), DeleteActivity.class);

                        startActivityForResult(intent_words, BOOKMARKSEDIT_WORD);
                        break;
                    case 1:
                        Intent intent_sentence = new Intent();

                        // 转参和转向
                        intent_sentence.putExtra("flag", BOOKMARKSEDIT_SENTENCE);
                        intent_sentence.putParcelableArrayListExtra("list_Bookmarks", list_Bookmarks_sentence);

                        intent_sentence.setClass(CSFactory.getCurContext(), DeleteActivity.class);

                        startActivityForResult(intent_sentence, BOOKMARKSEDIT_SENTENCE);
                        break;
                }

            }
        });
        // The bottom bar's word and sentence buttons set the selector and show that list.
        View bottom = findViewById(R.id.bookmarks_bottom);
        // The buttons are looked up by view tag inside the bottom bar.
        m_words = bottom.findViewWithTag("words");
        m_words.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                words_sentence_isSelected = 0;
                mListView.setAdapter(adapter_words);
            }
        });
        m_sentence = bottom.findViewWithTag("sentence");
        m_sentence.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                words_sentence_isSelected = 1;
                mListView.setAdapter(adapter_sentence);
            }
        });
        m_back = findViewById(R.id.bookmarsk_back);
        m_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns RESULT_OK to the activity that opened the bookmarks.
                setResult(RESULT_OK);
                finish();
            }
        });

        bookmarks_edittext = findViewById(R.id.bookmarks_edittext);
    }

    /**
     * 初始化所有数据
     */
    private void initData() {
        // Called from doInBackground, so the database read and the adapter filling happen on the
        // loader's worker thread.
        list_Bookmarks = appData.getAllBookmarks();

        for (BookmarksBean bookmarksBean : list_Bookmarks) {
            switch (bookmarksBean.getFlag()) {
                case 0:
                    list_Bookmarks_word.add(bookmarksBean);
                    break;
                case 1:
                    list_Bookmarks_word.add(bookmarksBean);
                    break;
                case 2:
                    list_Bookmarks_sentence.add(bookmarksBean);
                    break;
            }
        }

        // Sorting must come before formatting, because the grouping in the format methods only
        // merges adjacent beans with the same initial.
        defaultSort();

        formatWordAdapter();

        formatSentenceAdapter();

    }

    /**
     * Sorts both lists ascending by pinyin using case-sensitive String.compareTo; empty lists are
     * skipped.
     */
    private void defaultSort() {
        if (!list_Bookmarks_word.isEmpty()) {
            Collections.sort(list_Bookmarks_word,
                    new Comparator<BookmarksBean>() {
                        @Override
                        public int compare(BookmarksBean object1,
                                           BookmarksBean object2) {

                            return object1.getPinyin().compareTo(object2.getPinyin());
                        }
                    });
        }

        if (!list_Bookmarks_sentence.isEmpty()) {
            Collections.sort(list_Bookmarks_sentence,
                    new Comparator<BookmarksBean>() {
                        @Override
                        public int compare(BookmarksBean object1,
                                           BookmarksBean object2) {
                            return object1.getPinyin().compareTo(object2.getPinyin());
                        }
                    });
        }
    }

    /**
     * Sorts both lists newest first by reversing getTime().compareTo: when object1's time compares
     * lower, 1 is returned, so object2 is placed first; equal times return 0.
     */
    private void sortByTime() {
        if (!list_Bookmarks_word.isEmpty()) {
            Collections.sort(list_Bookmarks_word,
                    new Comparator<BookmarksBean>() {
                        @Override
                        public int compare(BookmarksBean object1,
                                           BookmarksBean object2) {

                            return object1.getTime().compareTo(object2.getTime()) < 0 ? 1 :
                                    (object1.getTime().compareTo(object2.getTime()) > 0 ? -1 : 0);
                        }
                    });
        }

        if (!list_Bookmarks_sentence.isEmpty()) {
            Collections.sort(list_Bookmarks_sentence,
                    new Comparator<BookmarksBean>() {
                        @Override
                        public int compare(BookmarksBean object1,
                                           BookmarksBean object2) {
                            return object1.getTime().compareTo(object2.getTime()) < 0 ? 1 :
                                    (object1.getTime().compareTo(object2.getTime()) > 0 ? -1 : 0);
                        }
                    });
        }
    }

    /**
     * Appends one section header and one group of rows per run of equal upper-case pinyin
     * initials, with the Chinese text and the English text on each row. Example: sorted pinyins
     * "an", "ba", "bo" give header A with one row and header B with two. An empty list adds
     * nothing.
     */
    private void formatWordAdapter() {
        if (!list_Bookmarks_word.isEmpty()) {
            boolean first = true;

            // 初始化结果集
            String temp = null;
            List<ListElement> elements = null;

            for (int i = 0; i < list_Bookmarks_word.size(); i++) {
                BookmarksBean bookmarksBean = list_Bookmarks_word.get(i);
                // An empty pinyin string would throw StringIndexOutOfBoundsException here.
                String py = bookmarksBean.getPinyin().substring(0, 1).toUpperCase();

                // 首次比较
                if (first) {
                    first = false;
                    temp = py;

                    elements = new ArrayList<ListElement>();
                    ContentListElement element = new ContentListElement(CSFactory.getCurContext());
                    element.setText1(bookmarksBean.getCn());
                    element.setText2(bookmarksBean.getEn());
                    elements.add(element);
                } else {
                    // A changed initial flushes the finished group into the adapter before a new
                    // group starts with this bean.
                    if (!temp.equals(py)) {
                        // 添加结果
                        adapter_words.addSectionHeaderItem(temp);
                        adapter_words.addList(elements);

                        // 初始化结果集
                        temp = py;
                        elements = new ArrayList<ListElement>();
                        ContentListElement element = new ContentListElement(CSFactory.getCurContext());
                        element.setText1(bookmarksBean.getCn());
                        element.setText2(bookmarksBean.getEn());
                        elements.add(element);
                    } else {
                        ContentListElement element = new ContentListElement(CSFactory.getCurContext());
                        element.setText1(bookmarksBean.getCn());
                        element.setText2(bookmarksBean.getEn());
                        elements.add(element);
                    }
                }

            }
            // 添加最后一组的结果
            adapter_words.addSectionHeaderItem(temp);
            // The last group is never flushed inside the loop, so it is added here.
            adapter_words.addList(elements);
        }
    }

    /**
     * Same grouping as formatWordAdapter, but the second text of each row is the user's sentence
     * rather than the English text.
     */
    private void formatSentenceAdapter() {
        if (!list_Bookmarks_sentence.isEmpty()) {
            boolean first = true;

            // 初始化结果集
            String temp = null;
            List<ListElement> elements = null;

            for (int i = 0; i < list_Bookmarks_sentence.size(); i++) {
                BookmarksBean bookmarksBean = list_Bookmarks_sentence.get(i);
                String py = bookmarksBean.getPinyin().substring(0, 1).toUpperCase();

                // 首次比较
                if (first) {
                    first = false;
                    temp = py;

                    elements = new ArrayList<ListElement>();
                    ContentListElement element = new ContentListElement(CSFactory.getCurContext());
                    element.setText1(bookmarksBean.getCn());
                    element.setText2(bookmarksBean.getUser_sentence());
                    elements.add(element);
                } else {
                    if (!temp.equals(py)) {
                        // 添加结果
                        adapter_sentence.addSectionHeaderItem(temp);
                        adapter_sentence.addList(elements);

                        // 初始化结果集
                        temp = py;
                        elements = new ArrayList<ListElement>();
                        ContentListElement element = new ContentListElement(CSFactory.getCurContext());
                        element.setText1(bookmarksBean.getCn());
                        element.setText2(bookmarksBean.getUser_sentence());
                        elements.add(element);
                    } else {
                        ContentListElement element = new ContentListElement(CSFactory.getCurContext());
                        element.setText1(bookmarksBean.getCn());
                        element.setText2(bookmarksBean.getUser_sentence());
                        elements.add(element);
                    }
                }

            }
            // 添加最后一组的结果
            adapter_sentence.addSectionHeaderItem(temp);
            adapter_sentence.addList(elements);
        }
    }

    /**
     * Adds every word bookmark as one flat list with no headers, keeping the list's current order,
     * which is the time order after sortByTime.
     */
    private void formatWordAdapterByTime() {
        if (!list_Bookmarks_word.isEmpty()) {
            List<ListElement> elements = new ArrayList<ListElement>();

            for (int i = 0; i < list_Bookmarks_word.size(); i++) {
                BookmarksBean bookmarksBean = list_Bookmarks_word.get(i);

                ContentListElement element = new ContentListElement(CSFactory.getCurContext());
                element.setText1(bookmarksBean.getCn());
                element.setText2(bookmarksBean.getEn());
                elements.add(element);
            }
            adapter_words.addList(elements);
        }
    }

    /**
     * Flat, headerless counterpart for sentences; the second text is the user's sentence.
     */
    private void formatSentenceAdapterByTime() {
        if (!list_Bookmarks_sentence.isEmpty()) {
            List<ListElement> elements = new ArrayList<ListElement>();

            for (int i = 0; i < list_Bookmarks_sentence.size(); i++) {
                BookmarksBean bookmarksBean = list_Bookmarks_sentence.get(i);

                ContentListElement element = new ContentListElement(CSFactory.getCurContext());
                element.setText1(bookmarksBean.getCn());
                element.setText2(bookmarksBean.getUser_sentence());
                elements.add(element);
            }
            adapter_sentence.addList(elements);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; on any other result the lists and adapters stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case BOOKMARKSEDIT_WORD:
                    adapter_words.clear();

                    // The list DeleteActivity returns under "Bookmarks_list" replaces the word
                    // list; it is then sorted by pinyin and rebuilt into a freshly cleared
                    // adapter.
                    list_Bookmarks_word = data.getParcelableArrayListExtra("Bookmarks_list");

                    defaultSort();

                    formatWordAdapter();

                    mListView.setAdapter(adapter_words);
                    break;
                case BOOKMARKSEDIT_SENTENCE:
                    adapter_sentence.clear();

                    // Same rebuild for sentences with the list DeleteActivity returns; defaultSort
                    // also re-sorts the word list, which is harmless because that list is not
                    // redrawn here.
                    list_Bookmarks_sentence = data.getParcelableArrayListExtra("Bookmarks_list");

                    defaultSort();

                    formatSentenceAdapter();

                    mListView.setAdapter(adapter_sentence);
                    break;
            }
        }
    }

    /**
     * Loads bookmarks off the main thread: the dialog is shown before the work, the data and both
     * adapters are built in the background, and the words list is shown with the dialog dismissed
     * afterwards.
     */
    class BookmarksLoader extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            m_Dialog = CSFactory.createProgressDialog(CSFactory.getCurContext(), null,
                    getString(R.string.loading), true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // AppData is built with the context that BaseActivity stored in CSFactory, which is
            // this activity while it is in front.
            appData = new AppData(CSFactory.getCurContext());

            initData();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Shows the words adapter first, matching the initial selector value 0.
            mListView.setAdapter(adapter_words);

            m_Dialog.dismiss();
        }
    }
}
