/*
 * Loads the user's contacts, grouped by class, from the server and shows them in an expandable
 * list, along with a search box that filters a flat copy of them. getData posts the user id;
 * onResponse parses the JSON on the network thread into contactList and passes it to mHandler. On
 * the main thread, mHandler fills the adapter, expands the first group and turns each child into a
 * SortModel with a pinyin sort key, an index letter and spell tokens. Each text change runs search
 * over that flat list and shows the matches in a separate list, visible only while the box has
 * text. Tapping a child row or a search result opens ContactsDetailActivity with the same set of
 * extras.
 */
package com.peldenix.teacher.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.peldenix.teacher.BaseActivity;
import com.peldenix.teacher.MyApplication;
import com.peldenix.teacher.R;
import com.peldenix.teacher.adapters.ContactsAdapter;
import com.peldenix.teacher.adapters.SearchContactsAdapter;
import com.peldenix.teacher.beans.ContactsChildrenBean;
import com.peldenix.teacher.beans.ContactsParentsBean;
import com.peldenix.teacher.contacts.CharacterParser;
import com.peldenix.teacher.contacts.SortModel;
import com.peldenix.teacher.contacts.SortToken;
import com.peldenix.teacher.requestBeans.RequestBean;
import com.peldenix.teacher.utils.OkHttpUtils;
import com.peldenix.teacher.utils.ServiceHostUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 我的通讯录
 */
public class MyContactsActivity extends BaseActivity implements View.OnClickListener, Callback {
    private ExpandableListView contact_list;
    private ContactsAdapter contactsAdapter;//联系人适配器
    private ImageView contacts_back;
    private ImageView img_clear_name;
    private EditText et_name;

    private SearchContactsAdapter searchAdapter;
    /**
     * Shown instead of the grouped list while the search box has text.
     */
    private ListView search_list;//搜索列表
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private ArrayList<SortModel> searchListData;

    /**
     * The last parsed response, assigned on the network thread in onResponse. Child clicks index
     * into it, so it must match what contactsAdapter is showing.
     */
    private RequestBean<List<ContactsParentsBean>> contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_contacts);
        initView();
        setListener();
        getData();
    }

    private void initView() {
        contacts_back = (ImageView) findViewById(R.id.contacts_back);
        img_clear_name = (ImageView) findViewById(R.id.img_clear_name);
        search_list = (ListView) findViewById(R.id.search_list);
        et_name = (EditText) findViewById(R.id.et_name);
        contact_list = (ExpandableListView) findViewById(R.id.contact_list);
        contactsAdapter = new ContactsAdapter(this);
        searchAdapter = new SearchContactsAdapter(this);
        // Stays empty until mHandler fills it, so a search typed before the data arrives matches
        // nothing.
        searchListData = new ArrayList<SortModel>();
        characterParser = new CharacterParser();//根据汉字返回拼音
    }

    private void setListener() {
        contacts_back.setOnClickListener(this);
        img_clear_name.setOnClickListener(this);
        contact_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                // Group and child positions index straight into contactList's data, the same data
                // given to the adapter.
                ContactsChildrenBean bean = contactList.getData().get(groupPosition).getList().get(childPosition);
                Intent intent = new Intent();
                intent.setClass(MyContactsActivity.this, ContactsDetailActivity.class);
                intent.putExtra("userHeadUrl", bean.getHeadUrl());
                intent.putExtra("userId", bean.getAppuserid());
                intent.putExtra("userName", bean.getName());
                intent.putExtra("userNickName", bean.getNickName());
                intent.putExtra("userTelPhone", bean.getTelePhone());
                intent.putExtra("userGrade", bean.getGrade());
                // The class name comes from the parent group, not from the child bean.
                intent.putExtra("userClass", contactList.getData().get(groupPosition).getName());
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });
        search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the adapter's current filtered data, not searchListData.
                SortModel bean = searchAdapter.getData().get(i);
                Intent intent = new Intent();
                intent.setClass(MyContactsActivity.this, ContactsDetailActivity.class);
                intent.putExtra("userHeadUrl", bean.headUrl);
                intent.putExtra("userId", bean.id);
                intent.putExtra("userName", bean.name);
                intent.putExtra("userNickName", bean.nickName);
                intent.putExtra("userTelPhone", bean.number);
                intent.putExtra("userGrade", bean.grade);
                intent.putExtra("userClass", bean.className);
                startActivity(intent);
            }
        });
        et_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-reads the whole text on each change. Empty text only hides the result list;
                // the adapter keeps its last matches.
                String content = et_name.getText().toString();
                if (content.length() > 0) {
                    search_list.setVisibility(View.VISIBLE);
                    List<SortModel> fileterList = search(content);
                    // The cast holds because search always builds an ArrayList.
                    searchAdapter.setData((ArrayList<SortModel>)fileterList);
                } else {
                    search_list.setVisibility(View.GONE);
                }
            }
        });
    }

    private void getData() {
        try {
            // Any exception while building or sending the request is only printed, and the list
            // stays empty.
            RequestBody body = new FormEncodingBuilder().add("appuserid", MyApplication.getApplication().getUserInfo().getId()).build();
            OkHttpUtils.simplePost(ServiceHostUtils.getMyAddresslist(), body, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.contacts_back:
                onBackPressed();
                break;
            case R.id.img_clear_name:
                // Clearing the text also fires afterTextChanged, which hides the result list as
                // well.
                et_name.setText("");
                search_list.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // A network failure is only logged; no retry is made and nothing is shown to the user.
        Log.e("MyContactsActivity", "数据拉取失败");
    }

    @Override
    public void onResponse(Response response) throws IOException {

        if (response.isSuccessful()) {

            Gson gson = new Gson();
            Type type = new TypeToken<RequestBean<List<ContactsParentsBean>>>() {
            }.getType();
            // isSuccessful accepts any 2xx code, so a 2xx reply other than 200 lands here, is
            // discarded, and shows a toast.
            if (200 != response.code()) {
                response.body().close();
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(MyContactsActivity.this, "requestFail!", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                String jsonStr = response.body().string();
                contactList = gson.fromJson(jsonStr, type);
                Message message = new Message();
                message.what = 1;
                message.obj = contactList;
                mHandler.sendMessage(message);
            }
        } else {
            // A non-2xx reply is closed and dropped without any message.
            response.body().close();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    RequestBean<List<ContactsParentsBean>> data = (RequestBean<List<ContactsParentsBean>>) msg.obj;
                    // If the data is missing or empty, no adapter is set and the search list stays
                    // empty.
                    if (data.getData() != null && data.getData().size() > 0) {
                        contactsAdapter.setData(data.getData());
                        contact_list.setAdapter(contactsAdapter);
                        // Safe because the list has at least one group; only the first class
                        // starts open.
                        contact_list.expandGroup(0);

                        search_list.setAdapter(searchAdapter);
                        // Flattens every group's children into searchListData, tagging each one
                        // with its group's name as className.
                        for (int i = 0; i < data.getData().size(); i++) {
                            ContactsParentsBean parentsBean = data.getData().get(i);
                            if (parentsBean.getList() != null) {
                                for (int y = 0; y < parentsBean.getList().size(); y++) {
                                    ContactsChildrenBean childBean = parentsBean.getList().get(y);

                                    String id = childBean.getAppuserid();
                                    String name = childBean.getName();
                                    String headUrl = childBean.getHeadUrl();
                                    // The pinyin string of the name is used as the sort key and as
                                    // the source for the spell tokens.
                                    String sortKey = characterParser.getSelling(name);
                                    String number = childBean.getTelePhone();
                                    String nickName = childBean.getNickName();
                                    String grade = childBean.getGrade();
                                    String className = parentsBean.getName();
                                    SortModel model = new SortModel(id, name, sortKey, number, headUrl, nickName, grade, className);
                                    // Prefers the letter from the sort key. It is null only for a
                                    // null or blank key, and then falls back to getSortLetter on
                                    // the name, which gives "#" in that case.
                                    String sortLetters = getSortLetterBySortKey(sortKey);
                                    if (sortLetters == null) {
                                        sortLetters = getSortLetter(name);
                                    }
                                    model.sortLetters = sortLetters;
                                    model.sortToken = parseSortKey(sortKey);
                                    searchListData.add(model);
                                }
                            }
                        }
                    }
                }
                break;
            }


            super.handleMessage(msg);
        }
    };

    /**
     * Removes spaces, then splits on runs of CJK characters so only non-CJK pieces remain; each
     * piece adds its first character to simpleSpell and all of its characters to wholeSpell.
     * Example: "ab中cd" splits into "ab" and "cd", giving simpleSpell "ac" and wholeSpell "abcd",
     * while "guo jing" becomes one piece, "guojing", giving "g" and "guojing".
     */
    public SortToken parseSortKey(String sortKey) {
        String chReg = "[\\u4E00-\\u9FA5]+";
        SortToken token = new SortToken();
        if (sortKey != null && sortKey.length() > 0) {
            String[] enStrs = sortKey.replace(" ", "").split(chReg);
            for (String enStr : enStrs) {
                if (enStr.length() > 0) {
                    // 设置简拼(例如:郭靖 ->gj)
                    token.simpleSpell += enStr.charAt(0);
                    // 设置全拼(例如:ChongQing -> chongqing)
                    token.wholeSpell += enStr;
                }
            }
        }
        return token;
    }

    private List<SortModel> search(String str) {
        List<SortModel> filterList = // 最终要显示的数据列表
                new ArrayList<SortModel>();
        // Text starting with a digit, '+' or '/' is treated as a phone search; anything else is
        // matched against the name and spellings.
        if (str.matches("^([0-9]|[/+]).*")) {
            // Hyphens and whitespace are stripped, so "138-0 1" is searched as "13801" against
            // simpleNumber; the name is still matched against the raw text.
            String simpleStr = str.replaceAll("\\-|\\s", "");
            for (SortModel contact : searchListData) {
                // Contacts with no number or no name never match, in either branch.
                if (contact.number != null && contact.name != null) {
                    if (contact.simpleNumber.contains(simpleStr) || contact.name.contains(str)) {
                        if (!filterList.contains(contact)) {
                            filterList.add(contact);
                        }
                    }
                }
            }
        } else {
            // Case-insensitive match on the name, the sort key with its spaces removed, the
            // initials (simpleSpell) or the full spelling (wholeSpell); any one of them is enough.
            for (SortModel contact : searchListData) {
                if (contact.number != null && contact.name != null) {
                    if (
                                 (contact.name.toLowerCase(Locale.CHINESE)
                                    .contains(str.toLowerCase(Locale.CHINESE))) // 按姓名搜索
                            || (contact.sortKey.toLowerCase(Locale.CHINESE)
                                    .replace(" ", "").contains(str.toLowerCase(Locale.CHINESE))) // 按拼音搜索
                            || (contact.sortToken.simpleSpell.toLowerCase(Locale.CHINESE)
                                    .contains(str.toLowerCase(Locale.CHINESE))) // 汉字简拼搜索
                            || (contact.sortToken.wholeSpell.toLowerCase(Locale.CHINESE)
                                    .contains(str.toLowerCase(Locale.CHINESE))) // 汉字全拼搜索
                            ) {
                        // Each contact is visited once, and the contains check keeps the result
                        // free of repeats.
                        if (!filterList.contains(contact)) {
                            filterList.add(contact);
                        }
                    }
                }
            }
        }
        return filterList;
    }

    /**
     * 获取首字拼音
     */
    private String getSortLetter(String name) {
        // Falls back to "#" for a null name, an empty pinyin result, or a first character outside
        // A–Z.
        String letter = "#";

        if (name == null) {
            return letter;
        }
        // 汉字转换成拼音
        String pinyin = characterParser.getSelling(name);
        if (pinyin.length() == 0) {
            return letter;
        }
        // Takes the first character in upper case, for example "zhang san" gives "Z"; a digit or
        // symbol is not A–Z and leaves "#".
        String sortString = pinyin.substring(0, 1).toUpperCase(Locale.CHINESE);

        // 正则表达式，判断首字母是否是英文字母
        if (sortString.matches("[A-Z]")) {
            letter = sortString.toUpperCase(Locale.CHINESE);
        }

        return letter;
    }

    /**
     * 获取首字母
     */
    private String getSortLetterBySortKey(String sortKey) {
        // Returns null, not "#", for a null or blank key, so the caller knows to try the name
        // instead.
        String letter = null;
        if (sortKey == null || "".equals(sortKey.trim())) {
            return letter;
        }
        letter = "#";
        // 正则表达式，判断首字母是否是英文字母
        String sortString = sortKey.trim().substring(0, 1).toUpperCase(Locale.CHINESE);
        if (sortString.matches("[A-Z]")) {
            letter = sortString.toUpperCase(Locale.CHINESE);
        }

        return letter;
    }

}
